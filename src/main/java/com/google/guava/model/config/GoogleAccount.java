/*
 * Holds an account's id, email and name under JSON keys of the same names, each marked @Expose so
 * Gson setups that skip unannotated fields still keep them.
 */
package com.google.guava.model.config;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class GoogleAccount {
    @Expose
    @SerializedName("id")
    public String id;
    @Expose
    @SerializedName("email")
    public String email;
    @Expose
    @SerializedName("name")
    public String name;
}
