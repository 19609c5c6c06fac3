/*
 * Gson model for update info: an app string, message, url and latestClientVersion, a boxed Integer
 * that is null when the key is absent.
 */
package com.google.guava.model.config;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Update {
    @Expose
    @SerializedName("app")
    public String app;
    @Expose
    @SerializedName("latest_client_version")
    public Integer latestClientVersion;
    @Expose
    @SerializedName("msg")
    public String msg;
    @Expose
    @SerializedName("url")
    public String url;
}
