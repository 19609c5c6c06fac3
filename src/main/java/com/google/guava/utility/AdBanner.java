/*
 * Sets up a WebView for a banner page and starts loading it straight away, so nothing has to be
 * called afterwards.
 */
package com.google.guava.utility;

import android.content.Context;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Loads the app's web banner into a WebView; the client, when given, handles its links.
 */
public class AdBanner {
    public AdBanner(Context context, String url, WebView webView, WebViewClient client) {
        webView.getSettings().setJavaScriptEnabled(true);
        // Without a client, the WebView keeps its default handling of navigation.
        if (client != null) {
            webView.setWebViewClient(client);
        }
        webView.loadUrl(url);
    }
}
