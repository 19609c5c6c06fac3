/*
 * Gson model for Unity ad ids, kept as strings, plus a test_mode flag.
 */
package com.google.guava.model.config;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Unity {
    @Expose
    @SerializedName("app_id")
    public String appId;
    @Expose
    @SerializedName("interstitial_id")
    public String interstitialId;
    /**
     * A primitive boolean defaulting to false, so test mode is off unless the JSON enables it.
     */
    @Expose
    @SerializedName("test_mode")
    public boolean testMode = false;
    @Expose
    @SerializedName("video_id")
    public String videoId;
}
