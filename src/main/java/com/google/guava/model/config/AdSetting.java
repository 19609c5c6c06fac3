/*
 * Holds ad display settings read from JSON through Gson, each field bound to the key named in its
 * SerializedName.
 */
package com.google.guava.model.config;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class AdSetting {
    @Expose
    @SerializedName("ad_list")
    public Boolean adList;
    @Expose
    @SerializedName("popup")
    public Boolean popup;
    @Expose
    @SerializedName("random_ad")
    public Integer randomAd = 0;
    @Expose
    @SerializedName("random_finish")
    public Integer randomFinish;
    @Expose
    @SerializedName("random_selected")
    public Integer randomSelected;
    @Expose
    @SerializedName("random_start")
    public Integer randomStart;
    @Expose
    @SerializedName("used_ad")
    public Integer usedAd = 0;

    {
        // These defaults are set before Gson fills the object, so keys missing from the JSON keep
        // them: start 1, finish 5, selected 2, and both flags on.
        randomStart = 1;
        randomFinish = 5;
        randomSelected = 2;
        popup = true;
        adList = true;
    }
}
