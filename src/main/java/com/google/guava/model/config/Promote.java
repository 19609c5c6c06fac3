/*
 * Holds the title, message, link and button text of a promotion, each read from the JSON key of
 * the same name.
 */
package com.google.guava.model.config;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Promote {
    @Expose
    @SerializedName("title")
    public String title;
    @Expose
    @SerializedName("message")
    public String message;
    @Expose
    @SerializedName("url")
    public String url;
    @Expose
    @SerializedName("button")
    public String button;
}
