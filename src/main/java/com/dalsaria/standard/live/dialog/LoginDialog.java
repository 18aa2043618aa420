/*
 * Runs a QR code login inside a dialog. Each show requests a login code and draws or loads the QR
 * image. It then polls the server for a user token at the interval the server gave, and fetches a
 * fresh code when the total polling time runs out. In parallel, every five seconds it asks whether
 * this device's MAC is bound, and it opens an exit-app dialog if the bound cp differs from the
 * current one. The two timers live in timerDisposable and exitDisposable, and dismissing disposes
 * both. The context must be an RxAppCompatActivity, whose lifecycle also bounds every request.
 */
package com.dalsaria.standard.live.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.dalsaria.gonzalez.view.GonImageView;
import com.dalsaria.gonzalez.view.GonTextView;
import com.dalsaria.palaemon.view.DBButton;
import com.dalsaria.standard.live.DalsaRiaLive;
import com.dalsaria.standard.live.R;
import com.dalsaria.standard.live.bean.HuNanLocalBean;
import com.dalsaria.standard.live.bean.LoginCodeBean;
import com.dalsaria.standard.live.bean.UserToken;
import com.dalsaria.standard.live.http.response.BaseHttpResponse;
import com.dalsaria.standard.live.http.service.HttpService;
import com.dalsaria.standard.live.network.basenet.HttpOnResultObserver;
import com.dalsaria.standard.live.network.basenet.HttpRequest;
import com.dalsaria.standard.live.network.subscribe.RxCompatException;
import com.dalsaria.standard.live.report.ApplicationInfo;
import com.dalsaria.standard.live.util.BranchAreaManager;
import com.dalsaria.standard.live.util.ConfigUtil;
import com.dalsaria.standard.live.util.LiveCpUtil;
import com.dalsaria.standard.live.util.QRCodeUtil;
import com.dalsaria.standard.live.util.ResUtil;
import com.dalsaria.standard.live.util.imageproxy.LoadImageProxy;
import com.dalsaria.xlog.XLog;
import com.trello.rxlifecycle2.components.support.RxAppCompatActivity;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

import java.util.HashMap;
import java.util.concurrent.TimeUnit;

public class LoginDialog extends Dialog implements View.OnClickListener {

    private DBButton btnBack;

    private TextView tvOfficialLoginDisplay;

    private GonImageView ivQrCode;

    /**
     * Number of polling ticks since the current code arrived; reset to 0 for each new code.
     */
    private int timeCount;

    /**
     * Both come from the login code response and are counted in seconds: pollingTime is the gap
     * between token requests, and pollingAllTime is the total time before a new code is fetched.
     */
    private long pollingAllTime;
    private long pollingTime;

    /**
     * Handle of the token polling timer. It is disposed on dismiss, when a token response arrives,
     * when a new code arrives and when the polling time is used up.
     */
    private Disposable timerDisposable;

    private OnLoginTokenListener onLoginTokenListener;

    private Disposable exitDisposable;

    /**
     * The value sent with each token request; which response field fills it depends on the branch
     * checks in onResult.
     */
    private String ticket;

    private final RxAppCompatActivity activity;

    private GonTextView tvTitle;

    public LoginDialog(Context context) {
        super(context, R.style.DialogBase);
        setContentView(R.layout.dialog_login_db_layout);
        getWindow()
                .setWindowAnimations(R.style.FadeInAndOutAnimation);
        setCanceledOnTouchOutside(true);
        initView();
        initListener();
        // Throws ClassCastException for any other kind of context; the activity supplies
        // bindToLifecycle for every request this dialog makes.
        activity = (RxAppCompatActivity) context;
    }

    private void initView() {
        btnBack = findViewById(R.id.btn_back);
        ivQrCode = findViewById(R.id.iv_qr_code);
        tvOfficialLoginDisplay = findViewById(R.id.tv_official_login_display);
        tvTitle = findViewById(R.id.dialog_login_tv_title);
    }

    private void initListener() {
        btnBack.setOnClickListener(this);
        // Dismissing resets the QR image to its background drawable and stops both timers, so
        // nothing keeps polling after the dialog closes.
        setOnDismissListener(dialog -> {
            ivQrCode.setImageResource(R.drawable.dialog_login_code_bg);
            if (timerDisposable != null) {
                timerDisposable.dispose();
            }
            if (exitDisposable != null) {
                exitDisposable.dispose();
            }
        });
    }

    @Override
    public void show() {
        super.show();
        btnBack.requestFocus();
        // Every show fetches a fresh code; the official-account flag then decides whether the hint
        // line appears and which title string is used.
        requestLoginQrCode();
        tvOfficialLoginDisplay.setVisibility(ConfigUtil.isUserOfficialAccountLogin() ? View.VISIBLE : View.GONE);
        tvTitle.setText(ConfigUtil.isUserOfficialAccountLogin() ? R.string.wechat_login : R.string.scan_login);
    }

    private void requestLoginQrCode() {
        HashMap<String, String> params = new HashMap<>();
        // TV home builds add the app's extra parameter to the code request; other builds send an
        // empty map.
        if (BranchAreaManager.isTVHome()) {
            params.put("extra", DalsaRiaLive.getInstance().getExtraParam());
        }
        HttpRequest.getInstance().getApiService(HttpService.class)
                .getLoginQrCode(params)
                .compose(activity.bindToLifecycle())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new HttpOnResultObserver<BaseHttpResponse<LoginCodeBean>>() {
                    @Override
                    protected void onResult(BaseHttpResponse<LoginCodeBean> loginCodeBeanBaseHttpResponse) {
                        // A response that arrives after the dialog has closed is dropped, so no
                        // timers start for a hidden dialog.
                        if (!isShowing() || loginCodeBeanBaseHttpResponse == null || loginCodeBeanBaseHttpResponse.getData() == null) {
                            return;
                        }
                        LoginCodeBean loginCodeBean = loginCodeBeanBaseHttpResponse.getData();
                        if (null == loginCodeBean) {
                            return;
                        }

                        String url = loginCodeBean.getUrl();
                        ticket = loginCodeBean.getTicket();
                        // On non-BSL builds the ticket field is kept and the URL becomes a QR
                        // bitmap sized from 450 by 450 through ResUtil. On non-TV-home builds the
                        // ticket is then replaced by the key field, and BSL builds load the URL as
                        // a ready image. So a build that is neither TV home nor BSL draws the
                        // bitmap but polls with the key.
                        if (!BranchAreaManager.isBSL()) {
                            ticket = loginCodeBean.getTicket();
                            if (!TextUtils.isEmpty(url)) {

                                Bitmap bitmap = QRCodeUtil.createQrBlackBitmap(url, ResUtil.px2GonX(450), ResUtil.px2GonY(450));
                                if (null != bitmap) {
                                    ivQrCode.setImageBitmap(bitmap);
                                }
                            }
                        }
                        if (!BranchAreaManager.isTVHome()) {
                            ticket = loginCodeBean.getKey();
                            if (BranchAreaManager.isBSL()) {
                                LoadImageProxy.loadImage(getContext(), url, ivQrCode);
                            }
                        }
                        pollingTime = loginCodeBean.getPollingTime();
                        pollingAllTime = loginCodeBean.getPollingAllTime();
                        // Disposing the old timer before starting a new one keeps a single polling
                        // loop when codes are refreshed.
                        if (timerDisposable != null) {
                            timerDisposable.dispose();
                        }
                        // With pollingTime 0 or below, the source is Observable.never, which emits
                        // nothing and never completes, so no token is requested for that code.
                        timeCount = 0;
                        (pollingTime > 0 ? Observable.interval(pollingTime, TimeUnit.SECONDS) : Observable.<Long>never())
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe(new Observer<Long>() {
                                    @Override
                                    public void onSubscribe(Disposable d) {
                                        // The handle is stored at subscription, so onNext can
                                        // dispose its own timer.
                                        timerDisposable = d;
                                    }

                                    @Override
                                    public void onNext(Long aLong) {
                                        // Worked example: with pollingAllTime 120 and pollingTime
                                        // 3, ticks 1 to 39 each request a token, and tick 40 stops
                                        // polling and the bind check and asks for a new code. If
                                        // pollingAllTime is 0, ticks only count. The stop fires only
                                        // on exact equality with the integer quotient, so each new
                                        // code starts at 0.
                                        timeCount++;
                                        if (pollingAllTime == 0 || pollingTime == 0) {
                                            return;
                                        }
                                        if (timeCount == (pollingAllTime / pollingTime)) {
                                            // Both timers stop before requestLoginQrCode, whose
                                            // result starts them again.
                                            timerDisposable.dispose();
                                            if (exitDisposable != null) {
                                                exitDisposable.dispose();
                                            }
                                            requestLoginQrCode();
                                        } else {
                                            requestLoginToken(ticket);
                                        }
                                    }

                                    @Override
                                    public void onError(Throwable e) {

                                    }

                                    @Override
                                    public void onComplete() {
                                        requestLoginQrCode();
                                    }
                                });

                        //每5秒检查一次设备绑定的cp是否与当前cp一致
                        if (exitDisposable != null) {
                            // Disposing the earlier bind check first keeps a single five-second
                            // check running across code refreshes.
                            exitDisposable.dispose();
                        }
                        Observable.interval(5, TimeUnit.SECONDS)
                                .observeOn(AndroidSchedulers.mainThread())
                                .doOnSubscribe(disposable -> LoginDialog.this.exitDisposable = disposable)
                                .doOnNext(aLong -> requestIsBindMac())
                                .subscribe();
                    }

                    @Override
                    protected void onError(RxCompatException e) {

                    }
                });
    }

    private ShiftExitAppDialog mShiftExitAppDialog;

    /**
     * The exit dialog is created once with the activity and then reused; showing is skipped while
     * it is visible, so a mismatch found every five seconds does not stack dialogs.
     */
    private void showExitApp() {
        if (mShiftExitAppDialog == null) {
            mShiftExitAppDialog = new ShiftExitAppDialog(activity);
        }

        if (mShiftExitAppDialog.isShowing()) {
            return;
        }

        mShiftExitAppDialog.show();
    }

    //验证登录cp登陆是否一致
    private void getBindMac(HuNanLocalBean result) {
        if (result == null) {
            return;
        }
        // Only a result whose isTrue is 1 is compared; TextUtils.equals treats two nulls as equal,
        // so a missing bound cp and a missing current cp do not open the exit dialog.
        if (result.getIsTrue() == 1) {
            String bindCp = result.getCp();
            String currentCp = LiveCpUtil.getAreaCp();
            XLog.e("getBindMac", "bindCp : " + bindCp + " ; currentCp : " + currentCp);
            if (!TextUtils.equals(bindCp, currentCp)) {
                showExitApp();
            }
        }
    }

    private void requestIsBindMac() {
        String macAddress = ApplicationInfo.getInstance().getMacAddress();
        HttpRequest.getInstance()
                .getApiService(HttpService.class)
                .isBindMac(macAddress)
                .compose(activity.bindToLifecycle())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new HttpOnResultObserver<BaseHttpResponse<HuNanLocalBean>>() {
                    @Override
                    protected void onResult(BaseHttpResponse<HuNanLocalBean> hunanBeanBaseHttpResponse) {
                        // Non-zero codes and missing data are ignored, as are request errors, so a
                        // failed check never opens the exit dialog.
                        if (hunanBeanBaseHttpResponse == null || hunanBeanBaseHttpResponse.getData() == null
                                || hunanBeanBaseHttpResponse.getCode() != 0) {
                            return;
                        }

                        HuNanLocalBean huNanBean = hunanBeanBaseHttpResponse.getData();
                        if (null == huNanBean) {
                            return;
                        }
                        getBindMac(huNanBean);
                    }

                    @Override
                    protected void onError(RxCompatException e) {

                    }
                });
    }

    private void requestLoginToken(String key) {

        HashMap<String, String> params = new HashMap<>();

        // TV home sends the value as ticket, together with the extra parameter; other builds send
        // it as key, with appType 1.
        if (BranchAreaManager.isTVHome()) {
            params.put("ticket", key);
            params.put("extra", DalsaRiaLive.getInstance().getExtraParam());
        } else {
            params.put("key", key);
            params.put("appType", "1");
        }

        HttpRequest.getInstance().getApiService(HttpService.class)
                .getLoginToken(params)
                .compose(activity.bindToLifecycle())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new HttpOnResultObserver<BaseHttpResponse<UserToken>>() {
                    @Override
                    protected void onResult(BaseHttpResponse<UserToken> response) {
                        if (response == null || response.getCode() != 0 || response.getData() == null) {
                            return;
                        }
                        // A non-empty token is handed to the listener; the dialog does not close
                        // itself, so dismissing is left to the caller.
                        if (!TextUtils.isEmpty(response.getData().getToken())) {
                            if (onLoginTokenListener != null) {
                                onLoginTokenListener.onUserToken(response.getData().getToken());
                            }
                        }
                        // Any code-0 response with data stops polling, whether or not it carried a
                        // token.
                        if (timerDisposable != null) {
                            timerDisposable.dispose();
                        }
                    }

                    @Override
                    protected void onError(RxCompatException e) {

                    }
                });

    }

    public void setOnLoginTokenListener(OnLoginTokenListener onLoginTokenListener) {
        this.onLoginTokenListener = onLoginTokenListener;
    }

    @Override
    public void onClick(View v) {
        // Only the back button has this listener, so any click closes the dialog, and the dismiss
        // listener then stops both timers.
        dismiss();
    }

    public interface OnLoginTokenListener {
        void onUserToken(String token);
    }

}
