/*
 * Hosts the web pay page and bridges it to native code. The constructor configures the settings
 * and installs three helpers: a client that keeps link navigation in this view and tracks loading,
 * a chrome client that flags error titles, and a JavaScript bridge named WR_Term. The page reads
 * device and TV info through the bridge and reports its outcome through setPayResult or closePage,
 * both of which forward to payInterface. Key presses can be replayed into the page with mapKeyCode
 * and buildKeyDownScript.
 */
package live.pay;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.alibaba.fastjson.JSON;
import com.nornezo.iptv.Common.WErrdef;
import com.nornezo.iptv.interf.IPayInterface;
import com.nornezo.iptv.pay.bean.LivePayInfo;

import live.api.LiveRequests;
import live.text.StringUtils2;
import live.user.UserManager;
import live.util.SdkLog;

public class PayWebView extends WebView {
    /**
     * Serialized to JSON for the page by getDeviceInfo; its TV id goes into the pay URL, and the
     * user key is stored on it before the page loads.
     */
    public LivePayInfo payInfo;
    /**
     * Receives pay outcomes; while it is null, setPayResult logs and drops the result and
     * closePage does nothing.
     */
    public IPayInterface payInterface;
    /**
     * True from onPageStarted until onPageFinished; onReceivedError also sets it to true.
     */
    public boolean loading = false;

    /**
     * Set only by PayWebChromeClient when a title looks like an error page; nothing in this class
     * resets it.
     */
    public boolean pageError = false;

    /**
     * Lets the inner bridge class post work to this view.
     */
    public PayWebView self = this;

    public class PayWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Loading the URL here and returning true keeps links and redirects inside this view
            // instead of handing them to another app.
            view.loadUrl(url);
            return true;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            loading = false;
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            loading = true;
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            handler.cancel();  // 证书无效时不继续加载
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            loading = true;
        }
    }

    public PayWebView(Context context) {
        super(context);
        // A fully transparent background with software rendering, so the page draws over whatever
        // lies behind the view.
        this.setBackgroundColor(0x00000000);
        this.setLayerType(View.LAYER_TYPE_SOFTWARE, null);

        WebSettings webSettings = this.getSettings();

        //页面自适应设置
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setJavaScriptEnabled(true);

        //禁用缓存
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);

        webSettings.setNeedInitialFocus(false);
        webSettings.setSupportMultipleWindows(true);
        webSettings.setAppCacheEnabled(true);

        //字符集设置
        webSettings.setDefaultTextEncodingName("UTF-8");

        webSettings.setBuiltInZoomControls(true);
        webSettings.setAllowFileAccess(true);
        webSettings.setSupportZoom(false);
        webSettings.setDatabaseEnabled(true);
        webSettings.setDomStorageEnabled(true);

        this.setWebViewClient(new PayWebViewClient());
        // Page scripts reach the annotated methods of PayJsBridge as window.WR_Term.
        this.addJavascriptInterface(new PayJsBridge(), "WR_Term");
        self.setWebChromeClient(new PayWebChromeClient(this));
    }

    /**
     * Returns a script that builds a generic bubbling, cancelable keydown event with keyCode,
     * charCode and which all set to keyCode, then dispatches it on document.body; for example, 13
     * gives a keydown that the page sees as Enter.
     */
    public String buildKeyDownScript(int keyCode) {
        StringBuilder builder = new StringBuilder();
        builder.append("var event = document.createEvent('Events');");
        builder.append("event.initEvent('keydown',true,true);");
        builder.append("event.view = document.defaultView;");
        builder.append("event.altKey = false;");
        builder.append("event.ctrlKey = false;");
        builder.append("event.shiftKey = false;");
        builder.append("event.metaKey = false;");
        builder.append("event.keyCode = ").append(keyCode).append(";");
        builder.append("event.charCode = ").append(keyCode).append(";");
        builder.append("event.which = ").append(keyCode).append(";");
        builder.append("document.body.dispatchEvent(event);");
        return builder.toString();
    }

    //将安卓键值转换为网页中使用的键值，不支持的键返回-1
    public int mapKeyCode(int key) {
        int code = -1;
        // 13 and 37 to 40 are the usual DOM keyCodes for Enter and the arrows; previous and rewind
        // share one code, as do next and fast forward.
        switch (key) {
            case KeyEvent.KEYCODE_ENTER:
            case KeyEvent.KEYCODE_DPAD_CENTER:
                code = 13;
                break;
            case KeyEvent.KEYCODE_DPAD_UP:
                code = 38;
                break;
            case KeyEvent.KEYCODE_DPAD_DOWN:
                code = 40;
                break;
            case KeyEvent.KEYCODE_DPAD_LEFT:
                code = 37;
                break;
            case KeyEvent.KEYCODE_DPAD_RIGHT:
                code = 39;
                break;
            case KeyEvent.KEYCODE_BACK:
                code = 340;
                break;
            case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
            case KeyEvent.KEYCODE_MEDIA_REWIND:
                code = 372;
                break;
            case KeyEvent.KEYCODE_MEDIA_NEXT:
            case KeyEvent.KEYCODE_MEDIA_FAST_FORWARD:
                code = 373;
                break;
            case KeyEvent.KEYCODE_VOLUME_UP:
                code = 101;
                break;
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                code = 102;
                break;
        }
        return code;
    }

    public class PayJsBridge {
        @JavascriptInterface
        public String getDeviceInfo() {
            try {
                // If serialization throws, the page gets an empty string rather than an exception.
                String json = JSON.toJSONString(payInfo);
                SdkLog.logEncrypted("payInfo=",json);
                return json;
            } catch (Exception e) {
                SdkLog.logError("getDeviceInfo error !");
                e.printStackTrace();
            }
            return "";
        }

        @JavascriptInterface
        public String getTVID(){
            UserManager userManager = UserManager.getInstance();
            // Reads the stored TV id from UserManager, not from payInfo.
            return userManager.getInfo("key_tvid");
        }

        @JavascriptInterface
        public void setPayResult(int code, final int tag, final String msg) {
            SdkLog.logInfo("setPayResult , code = " + code + " , tag = " + tag + " , msg = " + msg);
            // Checked on the bridge thread before posting; a result that arrives with no listener
            // is logged and lost.
            if (payInterface == null) {
                SdkLog.logError("setPayResult ,interface is null!");
                return;
            }

            // The tag chooses the outcome: 1 is success with msg, 2 is failure with code as text,
            // 3 is cancel, and 4 is a session timeout that clears stored preferences and then
            // cancels; any other tag is a failure whose code is wrapped under 0299.
            Runnable task = new Runnable() {
                @Override
                public void run() {
                    switch (tag) {
                        case 1://支付成功
                            payInterface.onPaySuccess(msg);
                            break;
                        case 2://支付失败
                            payInterface.onPayFailed(""+code, msg);
                            break;
                        case 3://支付取消
                            payInterface.onPayCanceled();
                            break;
                        case 4://会话超时
                            LiveRequests.clearPreferences();//清除
                            payInterface.onPayCanceled();
                            break;
                        default:
                            SdkLog.logInfo(StringUtils2.newBuilder("支付出现未知错误！code = ").
                                    append(code).append(" , msg = ").append(msg).toString());
                            payInterface.onPayFailed(WErrdef.generalErrCode("0299",""+code),msg);
                            break;
                    }
                }
            };
            // Posting makes the listener calls run on the view's UI thread.
            self.post(task);
        }

        @JavascriptInterface
        public void showMsg(String msg) {
            SdkLog.logInfo("showMsg: " + msg);
        }

        @JavascriptInterface
        public void closePage() {
            SdkLog.logInfo("wr closePage");
            // Unlike setPayResult, this calls the listener directly on the bridge thread and
            // reports the close as a failure with an empty inner code.
            if(payInterface!=null){
                payInterface.onPayFailed(WErrdef.generalErrCode("0299",""),"页面主动关闭");
            }
        }
    }
}
