/*
 * Stand-in for the device's WebView under Robolectric (a renderer is not rebuilt): loadUrl fetches
 * an http page through the stand-in server, calls the WebViewClient's onPageStarted and, with the
 * page in, onPageFinished on the main thread, and keeps the page's text (its markup stripped) for
 * the TV box to print. Scripts (javascript: URLs, evaluateJavascript) are not run.
 */
package stubs.shadows;

import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWebView;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;

@Implements(WebView.class)
public class StandInWebView extends ShadowWebView {

    @RealObject
    private WebView webView;
    private volatile String text;

    /** The text of the page a WebView shows, or null before a page is in. */
    public static String text(View view) {
        Object shadow = Shadow.extract(view);
        return shadow instanceof StandInWebView ? ((StandInWebView) shadow).text : null;
    }

    @Implementation
    @Override
    protected void loadUrl(String url, Map<String, String> additionalHttpHeaders) {
        super.loadUrl(url, additionalHttpHeaders);
        if (!url.startsWith("http")) {
            return;
        }
        Handler main = new Handler(Looper.getMainLooper());
        main.post(() -> client().onPageStarted(webView, url, null));
        Thread fetch = new Thread(() -> {
            String page;
            try {
                HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                try (InputStream in = connection.getResponseCode() < 400 ? connection.getInputStream() : connection.getErrorStream()) {
                    page = in == null ? "" : new String(in.readAllBytes(), StandardCharsets.UTF_8);
                }
            } catch (IOException e) {
                page = e.toString();
            }
            String shown = page.replaceAll("(?is)<(script|style|head)\\b.*?</\\1>", " ").replaceAll("<[^>]*>", " ")
                    .replaceAll("\\s+", " ").trim();
            main.post(() -> {
                text = shown;
                pushEntryToHistory(url);
                client().onPageFinished(webView, url);
            });
        }, "webview-load");
        fetch.setDaemon(true);
        fetch.start();
    }

    private WebViewClient client() {
        return getWebViewClient() != null ? getWebViewClient() : new WebViewClient();
    }
}
