/*
 * Gson model for the ad section of the app config, grouping per-network settings (AdSetting,
 * Admob, Facebook, Smaato, Unity) with API access details and on/off display flags.
 */
package com.google.guava.model.config;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class AdsConfig {

    @Expose
    @SerializedName("ad_setting")
    public AdSetting adSetting;
    @Expose
    @SerializedName("admob")
    public Admob admob;
    /**
     * A default on a boxed field applies only when the key is absent from the JSON, because Gson
     * overwrites any field whose key it reads.
     */
    @Expose
    @SerializedName("allow_download")
    public Boolean allowDownload = true;
    @Expose
    @SerializedName("api_access")
    public ApiAccess apiAccess;
    @Expose
    @SerializedName("client_id")
    public String clientId;
    @Expose
    @SerializedName("facebook")
    public Facebook facebook;
    /**
     * Defaults to false, so login is not required unless the config asks for it.
     */
    @Expose
    @SerializedName("need_login")
    public Boolean needLogin = false;

    /**
     * Off by default, unlike the show_* flags below, which start on.
     */
    @Expose
    @SerializedName("ad_dialog")
    public Boolean adDialog = false;
    @Expose
    @SerializedName("show_ad")
    public Boolean showAd = true;
    @Expose
    @SerializedName("show_banner")
    public Boolean showBanner = true;
    @Expose
    @SerializedName("show_menu")
    public Boolean showMenu = true;
    @Expose
    @SerializedName("show_rate")
    public Boolean showRate = true;
    @Expose
    @SerializedName("show_thumbnail")
    public Boolean showThumbnail = true;
    @Expose
    @SerializedName("smaato")
    public Smaato smaato;
    /**
     * Left null rather than empty when the key is missing, so callers must null-check before
     * iterating.
     */
    @Expose
    @SerializedName("stream_access")
    public List<String> streamAccess = null;
    @Expose
    @SerializedName("unity")
    public Unity unity;
}
