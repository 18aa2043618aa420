/*
 * Watches page titles and sets the owning PayWebView's pageError flag when a title looks like a
 * server error page.
 */
package live.pay;

import android.text.TextUtils;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

public class PayWebChromeClient extends WebChromeClient {
    public final PayWebView view;

    public PayWebChromeClient(PayWebView payWebView) {
        super();
        this.view = payWebView;
    }

    @Override
    public void onReceivedTitle(WebView view1, String title) {
        super.onReceivedTitle(view1, title);
        if (!TextUtils.isEmpty(title)) {
            // Only the 404 check needs the whole title to match, ignoring case; the other phrases
            // match anywhere in the title and are case-sensitive.
            if (title.compareToIgnoreCase("404 NOT FOUND") == 0 ||
                    title.indexOf("page cannot be found") >= 0 ||
                    title.indexOf("502 Bad Gateway") >= 0 ||
                    title.indexOf("找不到网页") >= 0 || title.indexOf("HTTP Status") >= 0) {
                this.view.pageError = true;
            }
        }
    }
}
