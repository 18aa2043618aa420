/*
 * Shows payment as a full-screen, transparent dialog whose only content is a PayWebView.
 * setLivePayInfo must be called before the dialog starts, because onStart reads webView.payInfo
 * and reports failure when it is null; otherwise it silently logs the user in with the ids from
 * that info. Key presses are forwarded to the page as JavaScript, while the back key cancels at
 * once during loading or page errors and otherwise only after several quick presses. The payment
 * callbacks installed on the web view pass only the first outcome to the caller's listener and
 * then close the dialog. Stopping the dialog blanks and clears the web view.
 */
package com.nornezo.iptv.pay;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Rect;
import android.os.Handler;
import android.view.Display;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;

import com.nornezo.iptv.Common.WErrdef;
import com.nornezo.iptv.interf.IPayInterface;
import com.nornezo.iptv.pay.bean.LivePayInfo;

import live.user.UserManager;
import live.pay.DismissPayDialogTask;
import live.pay.PayDialogDismissListener;
import live.pay.PayWebView;
import live.pay.UserKeyCallback;
import live.util.ErrorReporter;
import live.util.SdkLog;
import live.util.Statistics;

public class DialogPay extends Dialog {
    public PayWebView webView;
    /**
     * Number of back presses, each within 300 ms of the previous one, needed to force a cancel
     * when the page is loaded without error.
     */
    public int maxForceBackCount = 3; //最大发生back key事件次数
    public int backPressCount = 0; //发生back key事件计数
    /**
     * Reset to false by setLivePayInfo; the wrapper callbacks set it on the first outcome and
     * ignore every later one.
     */
    public boolean payFinished = false; //支付是否已经结束，支付结束仅回调一次，回调后忽略其它事件
    public IPayInterface payResult;
    /**
     * Posted on each counted back press and removed on the next one, so the count only accumulates
     * while presses keep coming within 300 ms.
     */
    public Runnable resetBackPressTask = new Runnable() {
        @Override
        public void run() {
            backPressCount = 0;
        }
    };
    /**
     * Created on the constructing thread, so the dialog must be built on a thread with a Looper;
     * it runs the delayed dismissals.
     */
    public Handler handler = new Handler();
    public DialogPay dialog = this;

    public DialogPay(Context context){
        super(context);

        // The window feature has to be requested before setContentView on the next lines, or
        // Android rejects it.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);

        webView = new PayWebView(context);
        setContentView(webView);

        //使用屏幕的具体宽和高铺满全屏
        Rect rect = getScreenSize(getContext());
        // Sizes the window to the whole display, measured by getScreenSize, so the web page fills
        // the screen.
        getWindow().setLayout(rect.width(), rect.height());

        setCancelable(true);
        setOnDismissListener(new PayDialogDismissListener(this));

        // Counted once per dialog constructed, not per show.
        Statistics.getInstance().reportPayClick();
    }

    /**
     * 强制back事件次数，默认3次
     * @param count
     */
    public void setMaxForceBackCount(int count){
        // With a count of 1, a single back press cancels even when the page is loaded.
        maxForceBackCount = count;
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        int keyCode = event.getKeyCode();
        int action = event.getAction();

        SdkLog.logInfo("dialogpay, dispatchKeyEvent, event: " + action + ";code: " + keyCode);

        if(action == KeyEvent.ACTION_DOWN) {
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                // Each press removes the pending reset first. With the default of 3 and a loaded
                // page, press one sets the count to 1 and re-arms the reset, press two within 300
                // ms makes it 2, and press three makes it 3 and cancels. While loading or after a
                // page error the check short-circuits before the counter is incremented.
                webView.removeCallbacks(resetBackPressTask);
                //页面加载中或出错时，点击back键立即响应，其它情况需要连续点击back才可触发
                if (webView.loading || webView.pageError || ++this.backPressCount == this.maxForceBackCount //执行强制返回
                        ) {
                        SdkLog.logError(WErrdef.getLogStr("0202", "0002", "用户取消支付"));

                        try{
                            // This calls the caller's listener directly, not the guarded wrapper
                            // built in setLivePayInfo.
                            if (payResult != null) {
                                payResult.onPayCanceled();
                            }
                            if (dialog != null){
                                // Dismissal is delayed 200 ms through DismissPayDialogTask rather
                                // than done inline.
                                handler.postDelayed(new DismissPayDialogTask(this),200);
                            }
                        }catch (Exception e){
                            e.printStackTrace();
                        }

                    return super.dispatchKeyEvent(event);
                }
                else{
                    // An uncounted press falls through to the key mapping below, so the page may
                    // still receive it.
                    webView.postDelayed(resetBackPressTask, 300);
                }
            }

            if(event.getAction() == KeyEvent.ACTION_DOWN) {
                // Keys the web view maps, marked by anything other than -1, become a script call
                // on the page and are consumed here; unmapped keys go to the default dialog
                // handling.
                int code = webView.mapKeyCode(keyCode);
                if (code != -1) {
                    String url = "javascript:" + webView.buildKeyDownScript(code);
                    webView.loadUrl(url);
                    return true;
                }
            }
        }

        return super.dispatchKeyEvent(event);
    }

    public Rect getScreenSize(Context context) {
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        Rect rect = new Rect(0, 0, display.getWidth(), display.getHeight());

        return rect;
    }

    @Override
    public void onStart() {
        super.onStart();

        // Null when setLivePayInfo was not called before show; failure is then reported and the
        // dialog is cancelled after 200 ms.
        if (webView.payInfo == null){
            SdkLog.logError("dialogpay，支付参数为空！");
            notifyPayFailed("0202", "0001", "支付参数为空！");
        }else {
            // The user id, set-top box id and province id come from the pay info, and
            // UserKeyCallback receives the result.
            UserManager.getInstance().silentLogin(webView.payInfo.getThirdUserId(),
                    webView.payInfo.getStbId(),
                    webView.payInfo.getProvinceId(),
                    new UserKeyCallback(this)
            );
        }


    }

    @Override
    public void onStop() {
        super.onStop();
        //停止加载并清空页面
        webView.stopLoading();
        // Loading about:blank after stopping drops the payment page, so a later show starts
        // without the previous page; clearCache(true) also removes disk files.
        webView.loadUrl("about:blank");
        webView.clearHistory();
        webView.clearCache(true);
    }


    public void setLivePayInfo(LivePayInfo payInfo, IPayInterface listener){
        payResult = listener;
        // Allows a reused dialog to report an outcome again for the new payment.
        payFinished = false;
        // The wrapper is handed to the web view; it records statistics, forwards to payResult and
        // closes the dialog, with "0" reported for success and "1" for cancel or failure.
        IPayInterface payInterface = new IPayInterface() {

            @Override
            public void onPayCanceled() {

                if (payFinished)
                    return;
                payFinished = true;

                Statistics.getInstance().reportPayFinished("1");

                // 取消支付
                SdkLog.logInfo("支付取消！");

                if (payResult != null) {
                    payResult.onPayCanceled();
                }
                dialog.cancel();

            }

            @Override
            public void onPayFailed(String errCode, String errMsg) {

                if (payFinished)
                    return;
                payFinished = true;

                Statistics.getInstance().reportPayFinished("1");

                // 支付失败
                SdkLog.logError("支付回调失败！ code = " + errCode + " , msg = " + errMsg);
                // The page's error code becomes the catalog with an empty ret, and notifyPayFailed
                // does the reporting and delayed cancel.
                DialogPay.forwardPayFailed(DialogPay.this, errCode, "",errMsg);
            }

            @Override
            public void onPaySuccess(String msg) {

                if (payFinished)
                    return;
                payFinished = true;

                Statistics.getInstance().reportPayFinished("0");

                SdkLog.logInfo("支付成功！ msg = " + msg);

                if (payResult != null) {
                    payResult.onPaySuccess(msg);
                }

                dialog.cancel();
            }
        };

        webView.payInfo = payInfo;
        webView.payInterface = payInterface;
    }
    /**
     * Static entry point that simply delegates to notifyPayFailed on the given dialog.
     */
    public static void forwardPayFailed(DialogPay payDialog, String catalog, String ret, String errMsg) {
        payDialog.notifyPayFailed(catalog,ret,errMsg);
    }
    public final void notifyPayFailed(String catalog,String ret,String errMsg) {
        try{
            // The error is reported under the payment module with the raw catalog and ret.
            ErrorReporter.getInstance().reportError("支付模块", catalog, ret,errMsg);

            if (payResult != null) {
                // The listener receives the combined code built by WErrdef.generalErrCode rather
                // than the two parts.
                payResult.onPayFailed(WErrdef.generalErrCode(catalog, ret), errMsg);
            }

            if (dialog != null){
                // The 200 ms delay lets the listener run before the dialog goes away; any
                // exception here is printed and swallowed.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        dialog.cancel();
                    }
                },200);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }
}
