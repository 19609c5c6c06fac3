/*
 * Sends a HEAD request for a link and reports the final URL, Content-Length and Content-Type to
 * one callback. Every failure path reports null, 0 and null, so callers test the URL for null.
 */
package com.google.guava.utility;

import android.content.Context;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.ANRequest;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.OkHttpResponseListener;

import okhttp3.Response;

/**
 * Asks a link's host what is behind it, without fetching the body.
 */
public class UrlProbe {

    public interface ProbeCallback {
        void onResult(String finalUrl, long size, String mime);
    }

    /** Calls back with the URL after redirects, the length and the type; null, 0 and null on failure. */
    public static void probeUrl(Context context, String url, String cookies, ProbeCallback callback) {
        ANRequest.GetRequestBuilder request = AndroidNetworking.head(url);
        request.setUserAgent(AppUtils.defaultUserAgent(context));
        if (cookies != null) {
            request.addHeaders("Cookie", cookies);
        }
        request.build().getAsOkHttpResponse(new OkHttpResponseListener() {
            @Override
            public void onResponse(Response response) {
                // Closing first releases the connection; the status and headers read below are
                // already held by the response.
                response.close();
                if (!response.isSuccessful()) {
                    callback.onResult(null, 0L, null);
                    return;
                }
                // A missing Content-Length gives 0, the same size a failure reports.
                String length = response.header("Content-Length");
                // response.request() is the last request sent, so after redirects this is the
                // address that answered.
                callback.onResult(response.request().url().toString(),
                        length == null ? 0L : Long.parseLong(length), response.header("Content-Type"));
            }

            @Override
            public void onError(ANError anError) {
                callback.onResult(null, 0L, null);
            }
        });
    }
}
