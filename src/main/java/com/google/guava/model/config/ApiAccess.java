/*
 * Gson model for the scheme, host and path parts of an API endpoint, plus a stream_hd string; all
 * are plain strings left null when absent.
 */
package com.google.guava.model.config;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ApiAccess {
    @Expose
    @SerializedName("host")
    public String host;
    @Expose
    @SerializedName("path")
    public String path;
    @Expose
    @SerializedName("scheme")
    public String scheme;
    @Expose
    @SerializedName("stream_hd")
    public String streamHd;
}
