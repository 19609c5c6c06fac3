package com.google.guava.utility;

import android.content.Context;
import android.util.Base64;

import com.google.guava.model.config.ApiAccess;

public class ApiEndpoints {

    public static String encodedA = decodeBase64("");
    public static String encodedB = decodeBase64("");
    public static String encodedC = decodeBase64("");
    public static String encodedD = decodeBase64("");
    public static String encodedE = decodeBase64("");
    public static String personUrl = decodeBase64("");
    public static String encodedG = decodeBase64("");
    public static String searchUrl = decodeBase64("");

    static String encodedI = decodeBase64("");
    static String encodedJ = decodeBase64("");
    static String encodedK = decodeBase64("");

    public static String encodedL = decodeBase64("");
    public static String encodedM = decodeBase64("");
    public static String encodedN = decodeBase64("");
    public static String encodedO = decodeBase64("");
    public static String encodedP = decodeBase64("");
    public static String encodedQ = decodeBase64("");
    static String encodedR = decodeBase64("");

    // Templates of the app API and the IMDb-style API; AppSetup points them at a server.
    public static String configUrl;
    public static String mostPopularUrl;
    public static String titlesUrl;
    public static String detailsUrl;
    public static String seasonsUrl;
    public static String castCrewUrl;
    public static String galleryUrl;
    public static String videosUrl;
    public static String HD_DETAIL_URL;
    public static String HD_CHAPTER_URL;
    // The subtitle site whose answer SplashScreen records at start.
    public static String subsceneHome = "https://subscene.com";

    public static String buildUrl(Context c, PreferenceStore store, int endpoint) {
        ApiAccess apiAccess = store.getApiAccess();
        String host = apiAccess.host;
        String path = "";
        switch (endpoint) {
            case 0:
                path = apiAccess.path;
                break;
            case 1:
                path = apiAccess.streamHd;
                break;
        }
        String url = String.format(path, c.getPackageName());
        return apiAccess.scheme + "://" + host + url;
    }

    private static String decodeBase64(String str) {
        try {
            byte[] bytes = Base64.decode(str, Base64.DEFAULT);
            return new String(bytes);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }
}
