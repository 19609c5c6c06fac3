/*
 * Gson model for Smaato ids, stored as Long so numeric JSON values map directly and a missing id
 * stays null.
 */
package com.google.guava.model.config;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Smaato {
    @Expose
    @SerializedName("app_id")
    public Long appId;
    @Expose
    @SerializedName("interstitial_id")
    public Long interstitialId;
    @Expose
    @SerializedName("video_id")
    public Long videoId;
}
