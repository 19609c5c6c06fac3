/*
 * Rewrites the static API endpoint templates and the store link format so that all of them point
 * at one chosen server.
 */
package com.google.guava.utility;

/**
 * Points the API endpoints at the server named by the "app.server" system property (a base URL
 * such as http://host:port); without it they stay as they are.
 */
public class AppSetup {
    public static void init() {
        String server = System.getProperty("app.server");
        // An empty value counts as unset; only requests built after this call can see the new
        // base.
        if (server == null || server.isEmpty()) {
            return;
        }
        // The %s slots are left for callers to fill, and the base is joined as it is, so a base
        // that ends in / gives a doubled slash.
        ApiEndpoints.configUrl = server + "/api/%s/config";
        ApiEndpoints.HD_DETAIL_URL = server + "/hd/detail";
        ApiEndpoints.HD_CHAPTER_URL = server + "/hd/chapter";
        ApiEndpoints.mostPopularUrl = server + "/imdb/%s/chart/popular";
        ApiEndpoints.titlesUrl = server + "/imdb/%s/titles?id=%s";
        ApiEndpoints.detailsUrl = server + "/imdb/%s/template?%s";
        ApiEndpoints.personUrl = server + "/imdb/%s/template?%s";
        ApiEndpoints.seasonsUrl = server + "/imdb/%s/seasons/%s";
        ApiEndpoints.castCrewUrl = server + "/imdb/%s/credits/%s";
        ApiEndpoints.galleryUrl = server + "/imdb/gallery/%s";
        ApiEndpoints.videosUrl = server + "/imdb/videos/%s";
        ApiEndpoints.searchUrl = server + "/imdb/search?q=%s";
        ApiEndpoints.subsceneHome = server + "/sub/";
        MessageStrings.storeUrlFormat = server + "/store?id=%s";
    }
}
