/*
 * Root Gson model of the remote app configuration, with top-level URLs, contacts and class names
 * beside nested sections for ads, Drive, IMDb, movies, promotion, subtitles and updates, each
 * mapped to its own class. No field has a default, so every object and string stays null until
 * Gson finds its key.
 */
package com.google.guava.model.config;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class AppConfig {
    @Expose
    @SerializedName("about_url")
    public String aboutUrl;
    @Expose
    @SerializedName("ads_config")
    public AdsConfig adsConfig;
    @Expose
    @SerializedName("banner_url")
    public String bannerUrl;
    @Expose
    @SerializedName("drive_config")
    public DriveConfig driveConfig;
    @Expose
    @SerializedName("email")
    public String email;
    @Expose
    @SerializedName("fb_class")
    public String fbClass;
    @Expose
    @SerializedName("fb_messenger")
    public String fbMessenger;
    @Expose
    @SerializedName("fb_pages")
    public String fbPages;
    @Expose
    @SerializedName("ig_class")
    public String igClass;
    @Expose
    @SerializedName("ig_report")
    public String igReport;
    @Expose
    @SerializedName("imdb_config")
    public ImdbConfig imdbConfig;
    @Expose
    @SerializedName("ip")
    public String ip;
    @Expose
    @SerializedName("movie_config")
    public MovieConfig movieConfig;
    @Expose
    @SerializedName("promote")
    public Promote promote;
    /**
     * A list of strings left null when the key is missing, so callers must check it before
     * iterating.
     */
    @Expose
    @SerializedName("ssl_pinning")
    public List<String> sslPinning;
    @Expose
    @SerializedName("statistics_url")
    public String statisticsUrl;
    @Expose
    @SerializedName("subscene_config")
    public SubsceneConfig subsceneConfig;
    @Expose
    @SerializedName("update")
    public Update update;
}
