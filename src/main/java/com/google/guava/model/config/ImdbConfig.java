/*
 * Gson-mapped settings of the IMDb-style API, read under snake_case keys such as api_version and
 * auth_url, with every field marked @Expose.
 */
package com.google.guava.model.config;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * How the IMDb-style API is asked: its API version, where a request token is got, and the token
 * in use with the time (unix seconds) it expires.
 */
public class ImdbConfig {
    @Expose
    @SerializedName("api_version")
    public String apiVersion;
    @Expose
    @SerializedName("auth_url")
    public String authUrl;
    @Expose
    @SerializedName("token")
    public String token;
    /**
     * When the JSON has no expires key this stays 0, a unix time that any current clock is already
     * past.
     */
    @Expose
    @SerializedName("expires")
    public long expires;
}
