// Stand-in for the WebView's page renderer, which Robolectric does not have: when a page is
// loaded it reports the load finished, and it runs the one kind of script the subtitle site's
// config injects, `var content = document.getElementById('ID').textContent;`, so that
// `window.HTMLOUT.processHTML(content)` hands the element's text to the page's JS interface. It
// runs no other script. Registered for every test in robolectric.properties.
package standin;

import android.os.Handler;
import android.os.Looper;
import android.webkit.WebView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowWebView;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Pulls the matched element's text from each loaded page and hands it to the named interface when
 * asked.
 */
@Implements(WebView.class)
public class StandInRenderer extends ShadowWebView {
    private static final Pattern SCRIPT = Pattern.compile("var content = document\\.getElementById\\('([\\w-]+)'\\)\\.textContent;");
    @RealObject
    private WebView realWebView;
    private String content;

    @Implementation
    @Override
    protected void loadDataWithBaseURL(String baseUrl, String data, String mimeType, String encoding, String historyUrl) {
        super.loadDataWithBaseURL(baseUrl, data, mimeType, encoding, historyUrl);
        Matcher script = SCRIPT.matcher(data);
        content = null;
        if (script.find()) {
            Matcher element = Pattern.compile("id=\"" + script.group(1) + "\"[^>]*>(.*?)</", Pattern.DOTALL).matcher(data);
            if (element.find()) content = element.group(1).replace("\\u003c", "<");
        }
        new Handler(Looper.getMainLooper()).post(() -> {
            if (getWebViewClient() != null) getWebViewClient().onPageFinished(realWebView, baseUrl);
        });
    }

    @Implementation
    @Override
    protected void loadUrl(String url) {
        super.loadUrl(url);
        Matcher call = Pattern.compile("^javascript:window\\.(\\w+)\\.(\\w+)\\(content\\)$").matcher(url);
        if (call.find() && content != null) {
            Object bridge = getJavascriptInterface(call.group(1));
            try {
                java.lang.reflect.Method method = bridge.getClass().getMethod(call.group(2), String.class);
                method.setAccessible(true);
                // Runs at once on the caller's thread and skips the @JavascriptInterface check
                // that a real WebView makes.
                method.invoke(bridge, content);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        }
    }
}
