/*
 * Requests the subtitle site's home page with the configured or default user agent and turns its
 * Set-Cookie headers into a single Cookie header value.
 */
package com.google.guava.utility;

import android.content.Context;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.OkHttpResponseListener;
import com.google.guava.model.config.SubsceneConfig;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Response;

/**
 * Gets the cookies that the subtitle site sets on its home page.
 */
public class CookieHelper {

    public interface CookieCallback {
        void onCookies(String cookies);
    }

    /** Calls back with the "name=value; ..." cookie header, or nothing when the site fails. */
    public static void refreshCookies(Context context, SubsceneConfig config, CookieCallback callback) {
        // The response is not cached, so each call gets the cookies the site sets now rather than
        // stored ones.
        AndroidNetworking.get(config.home)
                .setUserAgent(config.ua != null ? config.ua : AppUtils.defaultUserAgent(context))
                .doNotCacheResponse()
                .build()
                .getAsOkHttpResponse(new OkHttpResponseListener() {
                    @Override
                    public void onResponse(Response response) {
                        List<String> cookies = new ArrayList<>();
                        for (String header : response.headers("Set-Cookie")) {
                            // Only the name=value part before the first semicolon is kept: "a=1;
                            // Path=/" gives "a=1", and two such headers join as "a=1; b=2".
                            cookies.add(header.split(";", 2)[0]);
                        }
                        // The body is never read, so the response is closed here to release it.
                        response.close();
                        // The callback is skipped when no cookie is set and also when the request
                        // fails, so callers must not wait on it.
                        if (!cookies.isEmpty()) {
                            callback.onCookies(android.text.TextUtils.join("; ", cookies));
                        }
                    }

                    @Override
                    public void onError(ANError anError) {
                    }
                });
    }
}
