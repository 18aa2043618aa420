/*
 * Receives the user key that the pay page needs. A failure is logged and forwarded as a pay
 * failure through DialogPay. A success posts LoadPayUrlTask to the web view so the page loads on
 * its UI thread.
 */
package live.pay;

import com.nornezo.iptv.WasuSDK;
import com.nornezo.iptv.pay.DialogPay;

import live.util.SdkLog;

public class UserKeyCallback implements WasuSDK.onQueryResult {
    public final DialogPay dialogPay;

    public UserKeyCallback(DialogPay dialogPay) {
        this.dialogPay = dialogPay;
    }

    @Override
    public void onFailed(String retcode, String extraMsg) {
        SdkLog.logError("dialogpay, 支付获取userKey 失败！ retcode = " + retcode + " , extraMsg = " + extraMsg);
        DialogPay.forwardPayFailed(dialogPay, retcode, "", extraMsg);
    }

    @Override
    public void onSuccess(Object o) {
        //可以构建页面参数
        String userKey = (String) o;
        dialogPay.webView.post(new LoadPayUrlTask(this, userKey));
    }
}
