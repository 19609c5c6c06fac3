/*
 * Prepares calls to the title API. configureImdb makes sure the stored config holds a live token,
 * buildHeaders then signs each request URL with it, and the remaining helpers reshape URLs,
 * answers, ids and runtimes. The config is read from and written back to a PreferenceStore, and
 * ViewMovie builds and signs its request only from configureImdb's onSuccess.
 */
package com.google.guava.utility;

import android.content.Context;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.StringRequestListener;
import com.google.gson.Gson;
import com.google.guava.model.config.ImdbConfig;
import com.google.guava.model.imdb.ImageCrop;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Helpers of the IMDb-style API: its request token, the signed headers of each request, image
 * crops, ids and runtimes.
 */
public class RequestHelper {

    public interface ConfigCallback {
        void onFailure();

        void onSuccess();
    }

    /**
     * Makes sure a request token is held: a valid one is kept unless force is set, otherwise a new
     * one is asked for at the config's authUrl and stored.
     */
    public static void configureImdb(PreferenceStore store, boolean force, ConfigCallback callback) {
        ImdbConfig config = store.getImdbConfig();
        if (config == null || config.authUrl == null) {
            callback.onFailure();
            return;
        }
        // Expiry is in seconds, hence the division: expires 1000 with the clock at 999,500 ms (999
        // s) still counts as valid.
        if (!force && config.token != null && config.expires > System.currentTimeMillis() / 1000) {
            callback.onSuccess();
            return;
        }
        // Uncached, so every refresh reaches the server.
        AndroidNetworking.get(config.authUrl).doNotCacheResponse().build().getAsString(new StringRequestListener() {
            @Override
            public void onResponse(String response) {
                ImdbConfig fresh = null;
                try {
                    fresh = new Gson().fromJson(response, ImdbConfig.class);
                } catch (Exception ignored) {
                }
                if (fresh == null || fresh.token == null) {
                    callback.onFailure();
                    return;
                }
                // Only token and expiry are copied over, so the stored authUrl and the other
                // settings stay as they were.
                config.token = fresh.token;
                config.expires = fresh.expires;
                store.saveImdbConfig(config);
                callback.onSuccess();
            }

            @Override
            public void onError(ANError anError) {
                callback.onFailure();
            }
        });
    }

    /** The token and an HMAC-SHA256 of the URL under it, which the API checks. */
    public static HashMap<String, String> buildHeaders(Context context, String url, ImdbConfig config) {
        HashMap<String, String> headers = new HashMap<>();
        // A missing token is sent as an empty header; if building the signature throws, the
        // headers come back without X-Api-Signature.
        String token = config.token == null ? "" : config.token;
        headers.put("X-Api-Token", token);
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(token.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
            headers.put("X-Api-Signature", HashUtil.hex(mac.doFinal(url.getBytes(StandardCharsets.UTF_8))));
        } catch (Exception ignored) {
        }
        return headers;
    }

    /** The image scaled to the given width, its height kept in proportion. */
    public static ImageCrop cropImage(String url, int width, int height, int targetWidth) {
        ImageCrop crop = new ImageCrop();
        // Integer maths, multiplying before dividing: 1000×1500 scaled to 320 wide gives
        // 1500*320/1000 = 480; a zero width gives a square.
        int targetHeight = width > 0 ? height * targetWidth / width : targetWidth;
        crop.url = url + (url.contains("?") ? "&" : "?") + "w=" + targetWidth + "&h=" + targetHeight;
        return crop;
    }

    /** The JSON object of a template answer, without any wrapper around it. */
    public static String extractPayload(String body) {
        int start = body.indexOf('{');
        int end = body.lastIndexOf('}');
        // "cb({..});" gives "{..}"; text with no braces, or with a } before the first {, comes
        // back unchanged.
        return start >= 0 && end > start ? body.substring(start, end + 1) : body;
    }

    /** "/title/tt0111161/" or "/name/nm0000001/" becomes the bare id. */
    public static String toImdbId(String path) {
        if (path == null) return null;
        String[] parts = path.split("/");
        // split drops trailing empties and the loop skips blanks, so "/title/tt0111161/" yields
        // "tt0111161"; a path of only slashes comes back as given.
        for (int i = parts.length - 1; i >= 0; i--) {
            if (!parts[i].isEmpty()) return parts[i];
        }
        return path;
    }

    public static String formatRuntime(int minutes) {
        int hours = minutes / 60;
        // 142 gives "2h 22m", 60 gives "1h 00m", 45 gives "45m".
        return hours > 0 ? String.format("%dh %02dm", hours, minutes % 60) : minutes + "m";
    }
}
