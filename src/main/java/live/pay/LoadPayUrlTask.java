/*
 * Builds the pay page URL from the test-mode flag and the TV id on the web view's payInfo, stores
 * the user key on payInfo, then loads the page.
 */
package live.pay;

import com.nornezo.iptv.WasuSDK;

import live.util.SdkLog;

public class LoadPayUrlTask implements Runnable {
    public final UserKeyCallback owner;
    public final String userKey;

    public LoadPayUrlTask(UserKeyCallback owner, String userKey) {
        this.owner = owner;
        this.userKey = userKey;
    }

    @Override
    public void run() {
        //开始加载支付页
        //支付页参数通过浏览器参数来
        String url = WasuSDK.isTestModel ? "http://pay-test.example" : "http://pay.example";
        url += "/vipBiz/index?tvId=" + owner.dialogPay.webView.payInfo.getTvId();
        SdkLog.logInfo("webView url = " + url);
        // Set before loadUrl, since payInfo is the object that the page's getDeviceInfo call
        // serializes.
        owner.dialogPay.webView.payInfo.setUserKey(userKey);
        owner.dialogPay.webView.loadUrl(url);
    }
}
