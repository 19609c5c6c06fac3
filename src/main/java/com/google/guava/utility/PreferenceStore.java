package com.google.guava.utility;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.google.guava.model.config.AdsConfig;
import com.google.guava.model.config.ApiAccess;
import com.google.guava.model.config.AppConfig;
import com.google.guava.model.config.DriveConfig;
import com.google.guava.model.config.GoogleAccount;
import com.google.guava.model.config.ImdbConfig;
import com.google.guava.model.config.MovieConfig;
import com.google.guava.model.config.SubsceneConfig;

import java.lang.reflect.Type;
import java.util.List;

public class PreferenceStore {

    private final SharedPreferences prefs;
    private final SharedPreferences.Editor editor;
    private final Gson gson;

    public PreferenceStore(Context context) {
        prefs = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
        editor = prefs.edit();
        gson = new Gson();
        if (!prefs.contains("rateshow")) {
            editor.putBoolean("rateshow", true);
        }
        if (!prefs.contains("ratetime")) {
            editor.putLong("ratetime", System.currentTimeMillis());
        }
        if (!prefs.contains("tos")) {
            editor.putBoolean("tos", true);
        }
        if (!prefs.contains("sub_cookies")) {
            editor.putString("sub_cookies", "");
        }
        if (!prefs.contains("google_account")) {
            editor.putString("google_account", "");
        }
        editor.apply();
    }

    public void setGoogleAccount(GoogleAccount googleAccount) {
        editor.putString("google_account", gson.toJson(googleAccount));
        editor.apply();
    }

    public AdsConfig getAdsConfig() {
        return gson.fromJson(prefs.getString("ads_config", ""), AdsConfig.class);
    }

    public ApiAccess getApiAccess() {
        return gson.fromJson(prefs.getString("api_access", ""), ApiAccess.class);
    }

    public String getBannerUrl() {
        return prefs.getString("banner_url", "");
    }

    public boolean isSubsceneEnabled() {
        return prefs.getBoolean("subscene", true);
    }

    public String getClientId() {
        return prefs.getString("client_id", "");
    }

    public DriveConfig getDriveConfig() {
        return gson.fromJson(prefs.getString("drive_config", ""), DriveConfig.class);
    }

    public String getEmail() {
        return prefs.getString("email", "");
    }

    public String getFbClass() {
        return prefs.getString("fb_class", "");
    }

    public String getFbMessenger() {
        return prefs.getString("fb_messenger", "");
    }

    public String getFbPages() {
        return prefs.getString("fb_pages", "");
    }

    public boolean isTosAccepted() {
        return prefs.getBoolean("tos", true);
    }

    public String getGoogleAccount() {
        return prefs.getString("google_account", "");
    }

    public String getIgClass() {
        return prefs.getString("ig_class", "");
    }

    public String getIgReport() {
        return prefs.getString("ig_report", "");
    }

    public ImdbConfig getImdbConfig() {
        return gson.fromJson(prefs.getString("imdb_config", ""), ImdbConfig.class);
    }

    public MovieConfig getMovieConfig() {
        return gson.fromJson(prefs.getString("movie_config", ""), MovieConfig.class);
    }

    public Boolean isNeedLogin() {
        return prefs.getBoolean("need_login", true);
    }

    public Boolean isRateShown() {
        return prefs.getBoolean("rateshow", true);
    }

    public Long getRateTime() {
        long cur = System.currentTimeMillis();
        return prefs.getLong("ratetime", cur);
    }

    public void updateRateTime() {
        long cur = System.currentTimeMillis();
        editor.putLong("ratetime", cur);
        editor.apply();
    }

    public void declineTos() {
        editor.putBoolean("tos", false);
        editor.apply();
    }

    public List<String> getSslPinning() {
        Type listType = new TypeToken<List<String>>() {
        }.getType();
        return gson.fromJson(prefs.getString("ssl_pinning", ""), listType);
    }

    public String getStatisticsUrl() {
        return prefs.getString("statistics_url", "");
    }

    public String getSubCookies() {
        return prefs.getString("sub_cookies", "");
    }

    public SubsceneConfig getSubsceneConfig() {
        return gson.fromJson(prefs.getString("subscene_config", ""), SubsceneConfig.class);
    }

    public void saveAppConfig(AppConfig appConfig) {
        editor.putString("ads_config", gson.toJson(appConfig.adsConfig));
        editor.putString("drive_config", gson.toJson(appConfig.driveConfig));
        editor.putString("imdb_config", gson.toJson(appConfig.imdbConfig));
        editor.putString("subscene_config", gson.toJson(appConfig.subsceneConfig));
        editor.putString("movie_config", gson.toJson(appConfig.movieConfig));
        editor.putString("fb_pages", appConfig.fbPages);
        editor.putString("fb_messenger", appConfig.fbMessenger);
        editor.putString("ig_report", appConfig.igReport);
        editor.putString("fb_class", appConfig.fbClass);
        editor.putString("ig_class", appConfig.igClass);
        editor.putString("email", appConfig.email);
        editor.putString("banner_url", appConfig.bannerUrl);
        editor.putString("about_url", appConfig.aboutUrl);
        editor.putString("statistics_url", appConfig.statisticsUrl);
        editor.putString("api_access", gson.toJson(appConfig.adsConfig.apiAccess));
        editor.putBoolean("need_login", appConfig.adsConfig.needLogin);
        editor.putString("client_id", appConfig.adsConfig.clientId);
        Type listType = new TypeToken<List<String>>() {
        }.getType();
        String sslPinning = gson.toJson(appConfig.sslPinning, listType);
        editor.putString("ssl_pinning", sslPinning);
        editor.apply();
    }

    public void saveImdbConfig(ImdbConfig imdbConfig) {
        editor.putString("imdb_config", gson.toJson(imdbConfig));
        editor.apply();
    }

    public void setSubCookies(String subCookies) {
        editor.putString("sub_cookies", subCookies);
        editor.apply();
    }

    public String getAboutUrl() {
        return prefs.getString("about_url", "");
    }

    public void setRateShown(Boolean value) {
        editor.putBoolean("rateshow", value);
        editor.apply();
    }

    public void setSubsceneEnabled(boolean value) {
        editor.putBoolean("subscene", value);
        editor.apply();
    }
}
