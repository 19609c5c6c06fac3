/*
 * Gson model for the subtitle site settings: URLs for home, get, view and post requests, request
 * headers, user agent, cookies, and script strings for search, view and download.
 */
package com.google.guava.model.config;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class SubsceneConfig {
    @Expose
    @SerializedName("cookies")
    public String cookies;
    @Expose
    @SerializedName("get_url")
    public String getUrl;
    @Expose
    @SerializedName("header")
    public List<String> header = null;
    @Expose
    @SerializedName("home")
    public String home;
    @Expose
    @SerializedName("js_download")
    public String jsDownload;
    @Expose
    @SerializedName("js_search")
    public String jsSearch;
    @Expose
    @SerializedName("js_view")
    public String jsView;

    /**
     * A boxed Integer with no default, so it is null when the key is absent and must be checked
     * before unboxing.
     */
    @Expose
    @SerializedName("method")
    public Integer method;
    /**
     * Primitive, so it stays false unless the JSON sets it.
     */
    @Expose
    @SerializedName("need_cookies")
    public boolean needCookies = false;

    @Expose
    @SerializedName("post_ct")
    public String postCt;
    @Expose
    @SerializedName("post_data")
    public String postData;
    @Expose
    @SerializedName("post_url")
    public String postUrl;
    @Expose
    @SerializedName("ua")
    public String ua;
    @Expose
    @SerializedName("view_url")
    public String viewUrl;
}
