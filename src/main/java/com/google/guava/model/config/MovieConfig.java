/*
 * Gson model for movie service settings such as device id, app version, and the player and private
 * key, IV and token strings.
 */
package com.google.guava.model.config;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class MovieConfig {
    @Expose
    @SerializedName("app_device_id")
    public String appDeviceId;
    @Expose
    @SerializedName("app_version")
    public String appVersion;
    /**
     * A primitive boolean, so it can never be null; true stays unless the JSON supplies a value.
     */
    @Expose
    @SerializedName("default_ua")
    public boolean defaultUa = true;
    @Expose
    @SerializedName("player_iv")
    public String playerIv;
    @Expose
    @SerializedName("player_key")
    public String playerKey;
    @Expose
    @SerializedName("private_iv")
    public String privateIv;
    @Expose
    @SerializedName("private_key")
    public String privateKey;
    @Expose
    @SerializedName("private_token")
    public String privateToken;
}
