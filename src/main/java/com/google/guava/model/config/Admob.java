/*
 * Gson maps the banner_id, interstitial_id and video_id keys onto these fields. @Expose matters
 * only to a Gson instance set to require it.
 */
package com.google.guava.model.config;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * IDs are kept as strings. A missing key leaves the field null.
 */
public class Admob {
    @Expose
    @SerializedName("banner_id")
    public String bannerId;
    @Expose
    @SerializedName("interstitial_id")
    public String interstitialId;
    @Expose
    @SerializedName("video_id")
    public String videoId;
}
