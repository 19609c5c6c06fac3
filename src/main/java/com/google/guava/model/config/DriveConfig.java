/*
 * Gson model for Drive access settings: a header list, host, key and web user agent string, all
 * null unless present in the JSON.
 */
package com.google.guava.model.config;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class DriveConfig {
    @Expose
    @SerializedName("header")
    public List<String> header = null;
    @Expose
    @SerializedName("host")
    public String host;
    @Expose
    @SerializedName("key")
    public String key;
    @Expose
    @SerializedName("ua_web")
    public String uaWeb;
}
