/*
 * Renders an HTML string in an off-screen WebView with JavaScript and DOM storage on, then reads a
 * value back through a JavaScript bridge and hands it to a callback. loadHtml wires the bridge and
 * the client before loading. When the page finishes, the client runs script that passes the page's
 * content variable to the bridge's processHTML. The bridge calls the callback and then schedules
 * the WebView's destruction, so each WebView serves one read.
 */
package com.google.guava.utility;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.webkit.JavascriptInterface;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.io.ByteArrayInputStream;

public class HtmlLoader {

    @SuppressLint("SetJavaScriptEnabled")
    public static void loadHtml(Context context, String html, String baseUrl, HtmlCallback callback) {
        // A WebView must be created on the main thread, so loadHtml has to be called from it.
        WebView web = new WebView(context);
        web.getSettings().setJavaScriptEnabled(true);
        web.getSettings().setDomStorageEnabled(true);
        // The name HTMLOUT must match the window.HTMLOUT object that the script in onPageFinished
        // calls.
        web.addJavascriptInterface(new JsBridge(web, callback), "HTMLOUT");
        web.setWebViewClient(new HtmlViewClient());
        web.loadDataWithBaseURL(baseUrl, html, "text/html", "UTF-8", null);
    }

    private static class HtmlViewClient extends WebViewClient {
        @Override
        public void onPageFinished(WebView view, String url) {
            // Passes the page's global content variable, not the raw markup. If the page defines
            // no such variable, the script throws and the callback is never called.
            view.loadUrl("javascript:window.HTMLOUT.processHTML(content)");
        }

        // every sub-resource request is answered with an empty body
        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
            return emptyResponse();
        }
    }

    private static WebResourceResponse emptyResponse() {
        return new WebResourceResponse("text/plain", "utf-8",
                new ByteArrayInputStream("".getBytes()));
    }

    private static class JsBridge {
        private final WebView web;
        private final HtmlCallback callback;

        private JsBridge(WebView web, HtmlCallback callback) {
            this.web = web;
            this.callback = callback;
        }

        @JavascriptInterface
        public void processHTML(String html) {
            // This runs on the WebView's JavaScript bridge thread, not the main thread, so the
            // callback must not touch views directly.
            callback.onHtmlReceived(html);
            // the page is read once; the WebView is destroyed on the main thread it belongs to
            new Handler(Looper.getMainLooper()).post(web::destroy);
        }
    }

    public interface HtmlCallback {
        void onHtmlReceived(String html);
    }
}
