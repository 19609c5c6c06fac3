// Small working replacement for Fast Android Networking, which no registry serves: the request
// builders that the app calls, run for real on OkHttp off the main thread, answering on the main
// thread. Only the members that the app uses are here.
package com.androidnetworking;

import android.content.Context;

import com.androidnetworking.common.ANRequest;

import okhttp3.OkHttpClient;

public final class AndroidNetworking {
    private static OkHttpClient client = new OkHttpClient();

    private AndroidNetworking() {
    }

    public static void initialize(Context context) {
        client = new OkHttpClient();
    }

    public static OkHttpClient getClient() {
        return client;
    }

    public static ANRequest.GetRequestBuilder get(String url) {
        return new ANRequest.GetRequestBuilder(url, "GET");
    }

    /**
     * Here HEAD reuses GetRequestBuilder, whereas the library has a separate HeadRequestBuilder.
     */
    public static ANRequest.GetRequestBuilder head(String url) {
        return new ANRequest.GetRequestBuilder(url, "HEAD");
    }

    public static ANRequest.PostRequestBuilder post(String url) {
        return new ANRequest.PostRequestBuilder(url);
    }
}
