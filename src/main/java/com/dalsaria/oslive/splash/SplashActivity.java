/*
 * Runs the launch screen that decides whether the device's network location may watch live
 * channels, then hands off to the live player. Start-up runs in order: the permission request,
 * base config from the presenter, then ipLocation. ipLocation either reuses a cached area verdict
 * from CommonSpUtil or asks the presenter for a fresh check, whose answer returns through
 * ipCheckResult. A pass opens the player, directly or after WaSu SDK init. A fail shows an exit
 * dialog or a ShiftDialog, which can start a five-second poll answered by ipEnableState. The
 * cached verdict under IP_SHIFT_REQUEST_DATA and AREA_TEXT is shared by every branch and wiped
 * whenever showErrorDialog runs.
 */
package com.dalsaria.oslive.splash;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;

import com.dalsaria.gonzalez.view.GonImageView;
import com.dalsaria.gonzalez.view.GonTextView;
import com.dalsaria.lerad.util.PermissionUtil;
import com.dalsaria.lerad.util.TextUtil;
import com.dalsaria.oslive.LiveApplication;
import com.dalsaria.oslive.R;
import com.dalsaria.oslive.splash.mvp.SplashContract;
import com.dalsaria.oslive.splash.mvp.SplashPresenter;
import com.dalsaria.standard.live.DalsaRiaLive;
import com.dalsaria.standard.live.OnLaunchLiveListener;
import com.dalsaria.standard.live.base.activity.BaseMvpActivity;
import com.dalsaria.standard.live.bean.HuNanLocalBean;
import com.dalsaria.standard.live.bean.IpShiftBean;
import com.dalsaria.standard.live.bean.IpShiftInfo;
import com.dalsaria.standard.live.dialog.BaseDialog;
import com.dalsaria.standard.live.dialog.ShiftDialog;
import com.dalsaria.standard.live.http.response.CommonConfigBean;
import com.dalsaria.standard.live.util.CommonSpUtil;
import com.dalsaria.standard.live.util.ConfigUtil;
import com.dalsaria.standard.live.util.FastJsonUtil;
import com.dalsaria.standard.live.util.LiveCpUtil;
import com.dalsaria.standard.live.util.ResUtil;
import com.dalsaria.standard.live.util.TimeUtil;
import com.dalsaria.standard.live.util.ToastUtils;
import com.dalsaria.standard.live.util.imageproxy.LoadImageProxy;
import com.dalsaria.standard.live.util.live.LiveJudgeUtil;
import com.dalsaria.update.Update;
import com.dalsaria.xlog.XLog;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

import java.util.concurrent.TimeUnit;

public class SplashActivity extends BaseMvpActivity<SplashPresenter> implements SplashContract.ISplashIView, ShiftDialog.ShiftListener, DialogInterface.OnDismissListener {

    /**
     * Read from the launch URI query in initData and passed unchanged to the player launch; both
     * stay null when the activity was opened without a data URI.
     */
    private String channelId = null;
    private String cateId = null;

    private GonTextView tvAreaText;
    private GonImageView ivChongqingSplashLogo;
    private GonImageView ivSplashBg;

    private final String TAG = SplashActivity.class.getSimpleName();

    private BaseDialog errorDialog;
    private ShiftDialog mShiftDialog;
    /**
     * Set only by getBaseConfigInfo when the config carries a non-empty logo; otherwise still null
     * when the check callbacks load it into the logo view.
     */
    private String chongqingSplashLogo;
    /**
     * Set before the launch call and cleared only in onOpenLiveFail, so after a failed launch a
     * later area answer may open the player again.
     */
    private boolean isLiveStarting;

    @Override
    protected SplashPresenter getPresenter() {
        return new SplashPresenter();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_db_splash;
    }

    @Override
    protected void initView() {
        super.initView();
        tvAreaText = findViewById(R.id.db_splash_area_text);
        ivChongqingSplashLogo = findViewById(R.id.db_splash_logo);
        ivSplashBg = findViewById(R.id.db_splash_bg);
    }

    @Override
    protected void initData() {
        // A URI such as ?channelId=5&cateId=%207 gives channelId "5" and cateId "7" after
        // trimming; missing parameters stay null.
        if (getIntent().getData() != null) {
            Uri data = getIntent().getData();
            channelId = data.getQueryParameter("channelId");
            cateId = data.getQueryParameter("cateId");
            if (!TextUtils.isEmpty(cateId))
                cateId = cateId.trim();
        }
        // Config and the area check wait on the permission answer; onRequestPermissionsResult
        // continues the chain even when the permission is refused.
        permissionCheck();
    }

    @Override
    protected void initListener() {

    }

    /**
     * 进行ip地址校验
     */
    private void ipLocation() {
        // An empty string here means no stored check, either on a first launch or after
        // clearLocalShiftData.
        String ipCheckData = CommonSpUtil.getString(CommonSpUtil.SpKey.IP_SHIFT_REQUEST_DATA, "");
        if (!TextUtils.isEmpty(ipCheckData)) {
            XLog.i(TAG, "经过ip校验");
            IpShiftBean ipShiftBean = FastJsonUtil.getInstance().fromJson(ipCheckData, IpShiftBean.class);

            // An ipShiftTime of 0 means the stored check recorded no drift. A null bean from
            // unreadable JSON also lands here but cannot pass the inner test, so it falls through
            // to a fresh check.
            if (ipShiftBean == null || ipShiftBean.getIpShiftTime() == 0) {
                // Seconds since the stored request: a request stored 90000 ms ago gives 90, and
                // the cache is reused only if the configured lost-time limit is at least 90.
                long intervalTime = ipShiftBean == null ? 0 : (TimeUtil.getCurrentTimeMill() - ipShiftBean.getRequestTime()) / 1000;
                if (ipShiftBean != null &&
                        ipShiftBean.getLocalBean() != null &&
                        ipShiftBean.getLocalBean().getIsTrue() == 1 &&
                        (intervalTime <= ConfigUtil.getIpShiftLostTimeSecond())) {
                    XLog.i(TAG, "ip未漂移 时限之内 不需要重新请求接口");
                    XLog.e("ipShift", "ip漂移，静默时间之内 ... ");
                    // Shows the area text saved by the last passing check, so no network call is
                    // needed on this path.
                    tvAreaText.setText(CommonSpUtil.getString(CommonSpUtil.SpKey.AREA_TEXT, ""));
                    //判断是否是哇速地区，初始化sdk
                    if (LiveCpUtil.isWaSu()) {
                        mPresenter.initSdk();
                    } else {
                        XLog.i(TAG, "走到这里了 1111111111");
                        ivSplashBg.setBackground(ResUtil.getDrawable(LiveJudgeUtil.isYouXianBg() ? R.drawable.bg_youxian : R.drawable.bg_kuandai));
                        startLiveActivity();
                    }
                } else {
                    XLog.i(TAG, "ip未漂移 时限之外 重新鉴定");
                    ipShiftCheck();
                }

            } else {
                // A recorded drift blocks the player for the configured window. With a 300 s
                // window, drift stored 120 s ago shows the error without any network call, while
                // drift stored 400 s ago triggers a new check.
                if ((TimeUtil.getCurrentTimeMill() - ipShiftBean.getIpShiftTime()) / 1000 < ConfigUtil.getIpShiftOutOfDate()) {
                    XLog.i(TAG, "ip漂移 静默时间之内");
                    showErrorDialog("不在指定区域");
                } else {
                    XLog.i(TAG, "ip漂移 静默时间已过 重新鉴定");
                    ipShiftCheck();
                }
            }
        } else {
            XLog.i(TAG, "未经过ip校验");
            ipShiftCheck();
        }
    }

    /**
     * 请求接口 判断ip是否发生漂移
     */
    private void ipShiftCheck() {
        mPresenter.normalIpDriftCheck();
    }

    /**
     * 权限检查
     */
    private void permissionCheck() {
        // Runtime permission requests exist only from API 23; older devices were granted it at
        // install and go straight to the config request.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!PermissionUtil.hasPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE))
                requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
            else
                requestBaseConfig();
        } else
            requestBaseConfig();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Denial, or a result for any other request code, only shows a toast; start-up continues
        // either way.
        if ((requestCode != 1) || ((grantResults.length <= 0) || (grantResults[0] != PackageManager.PERMISSION_GRANTED))) {
            ToastUtils.show(R.string.do_not_have_permission);
        }
        requestBaseConfig();
    }

    private void checkUpdateVersion() {
        // Runs after finish() on launch success, so the update dialog attaches to whatever
        // activity is on top; nothing is checked when there is none.
        Activity topActivity = LiveApplication.getApplication().getTopActivity();
        if (topActivity != null) {
            Update update = new Update(topActivity, "YOUR_UPDATE_APP_KEY");
            update.setChannel(DalsaRiaLive.getInstance().getAppChannel());
            update.showLog(false);
            update.startUpdate(false);
            update.setUpdateLisener(new Update.UpdateCallback() {
                @Override
                public void onUpdateDialogDismiss() {
                    // Finishes on dismiss only when the captured top activity is a SplashActivity,
                    // i.e. the update dialog was shown over this screen.
                    if (SplashActivity.this.getClass().equals(topActivity.getClass())) {
                        finish();
                    }
                }

                @Override
                public void onUpdateDialogShow() {
                }

                @Override
                public void whetherUpdate(boolean isupdate) {

                }
            });
        }
    }

    /**
     * 进入直播页面，失败时提示错误
     */
    private void startLiveActivity() {
        // The area check can answer twice on a first launch (user info and base config both start
        // one); the player is opened once.
        if (isLiveStarting) {
            return;
        }
        isLiveStarting = true;
        DalsaRiaLive.getInstance().startLiveActivity(this, new OnLaunchLiveListener() {
            @Override
            public void onOpenLiveSuccess() {
                // Finishing before the update check keeps the splash screen out of the back stack
                // once the player is open.
                finish();
                checkUpdateVersion();
            }

            @Override
            public void onOpenLiveFail(int errCode, String errMsg) {
                isLiveStarting = false;
                // Error code 4001 is reported to the presenter as an out-of-area result before the
                // dialog is shown.
                if (errCode == 4001) {
                    mPresenter.reportIpDriftData("不在指定区域");
                }
                if (TextUtils.isEmpty(errMsg)) {
                    errMsg = getString(R.string.no_limit_area_no_see);
                }
                XLog.e("ipShift", "漂移，校验IP地址失败 ... ");
                showErrorDialog(errMsg);
                checkUpdateVersion();
            }
        }, this.channelId, this.cateId);
    }

    private void showErrorDialog(String message) {
        // Clearing the cache makes the next launch run a fresh check instead of reusing this
        // failed result; the area is read before, as the cleared cache no longer names it.
        boolean isWaSu = LiveCpUtil.isWaSu();
        clearLocalShiftData();

        if (isWaSu) {
            // Only one exit dialog is kept; a previous one is closed before it is replaced.
            if (errorDialog != null) {
                errorDialog.dismiss();
            }
            errorDialog = new BaseDialog.Builder(this)
                    .setTitle(message)
                    .setCancelButton(getString(R.string.os_exit), (dialog, which) -> finish())
                    .setBgAlpha(false)
                    .build();
            // Back cannot dismiss it, so the exit button, which finishes the activity, is the only
            // way out.
            errorDialog.setCancelable(false);
            errorDialog.show();
        } else {
            // Other areas ask the presenter for drift details; the answer arrives in
            // ipShiftResponse.
            mPresenter.requestIpShiftInfo(message);
        }
    }

    /**
     * 清除静默记录，下次重新进入重新请求接口
     */
    private void clearLocalShiftData() {
        // Emptying both keys sends the next ipLocation down its "not checked" branch.
        CommonSpUtil.putString(CommonSpUtil.SpKey.IP_SHIFT_REQUEST_DATA, "");
        CommonSpUtil.putString(CommonSpUtil.SpKey.AREA_TEXT, "");
    }

    public void requestBaseConfig() {
        mPresenter.requestBaseConfig();
    }

    @Override
    public void waSuSDKInitSuccess(String page) {
        // Hands the page from the SDK init to the presenter, which continues the WaSu start-up.
        mPresenter.switchWaSuProvinceToCp(page);
    }

    @Override
    public void waSuSDKInitFailed(String msg) {
        XLog.e("ipShift", "wasu sdk init error ... ");
        showErrorDialog(msg);
    }

    @Override
    public void ipCheckResult(HuNanLocalBean huNanLocalBean, IpShiftBean ipShiftBean) {
        // resultCode 0 means the check answered and isTrue 1 means the device is in the allowed
        // area. The response is cached so ipLocation can reuse it within the lost-time window.
        if (huNanLocalBean.getResultCode() == 0) {
            CommonSpUtil.putString(CommonSpUtil.SpKey.IP_SHIFT_REQUEST_DATA, FastJsonUtil.getInstance().toJson(ipShiftBean));
            if (huNanLocalBean.getIsTrue() == 1) {
                ipShiftBean.setIpShiftTime(0);
                CommonSpUtil.putString(CommonSpUtil.SpKey.AREA_TEXT, TextUtil.isEmpty(huNanLocalBean.getSplashBgPic()) ? "" : huNanLocalBean.getSplashBgPic());
                ivSplashBg.setBackground(LiveJudgeUtil.isYouXianBg() ? ResUtil.getDrawable(R.drawable.bg_youxian) : ResUtil.getDrawable(R.drawable.bg_kuandai));
                tvAreaText.setText(CommonSpUtil.getString(CommonSpUtil.SpKey.AREA_TEXT, ""));
                if (LiveCpUtil.isWaSu()) {
                    mPresenter.initSdk();
                } else {
                    XLog.i(TAG, "走到这里了 222222222");
                    startLiveActivity();
                }
            } else {
                // A completed check outside the area only toasts the server message; neither a
                // dialog nor the player follows on this path.
                ToastUtils.show(huNanLocalBean.getMessage());
            }
            // The logo view is shown only for ChongQing; the image comes from chongqingSplashLogo,
            // which is null when base config had none.
            ivChongqingSplashLogo.setVisibility(LiveCpUtil.isChongQing() ? View.VISIBLE : View.GONE);
            LoadImageProxy.loadImage(SplashActivity.this, chongqingSplashLogo, ivChongqingSplashLogo);
        } else {
            // Stamping the drift time lets ipLocation refuse quickly on the next launch. The stamp
            // survives only when the message is empty, since showErrorDialog below clears the
            // cache.
            ipShiftBean.setIpShiftTime(TimeUtil.getCurrentTimeMill()); // 添加 静默时间
            CommonSpUtil.putString(CommonSpUtil.SpKey.IP_SHIFT_REQUEST_DATA, FastJsonUtil.getInstance().toJson(ipShiftBean));
            ivChongqingSplashLogo.setVisibility(LiveCpUtil.isChongQing() ? View.VISIBLE : View.GONE);
            ivSplashBg.setBackground(LiveJudgeUtil.isYouXianBg() ? ResUtil.getDrawable(R.drawable.bg_youxian) : ResUtil.getDrawable(R.drawable.bg_kuandai));
            CommonSpUtil.putString(CommonSpUtil.SpKey.AREA_TEXT, TextUtil.isEmpty(huNanLocalBean.getMessage()) ? "" : huNanLocalBean.getMessage());
            tvAreaText.setText(CommonSpUtil.getString(CommonSpUtil.SpKey.AREA_TEXT, ""));

            if (!TextUtil.isEmpty(huNanLocalBean.getMessage())) {
                XLog.e("ipShift", "ip认证失败 ... ");
                showErrorDialog(huNanLocalBean.getMessage());
            }
        }
    }

    @Override
    public void getBaseConfigInfo(CommonConfigBean commonConfigBean) {
        // A null config or empty logo keeps the current value.
        if (commonConfigBean != null && !TextUtil.isEmpty(commonConfigBean.getChongQingSplashLogo())) {
            chongqingSplashLogo = commonConfigBean.getChongQingSplashLogo();
        }
        // The area check starts only after base config has answered.
        ipLocation();
    }

    @Override
    public void waSuSDKAlreadyInit() {
        ivSplashBg.setBackground(ResUtil.getDrawable(LiveJudgeUtil.isYouXianBg() ? R.drawable.bg_youxian : R.drawable.bg_kuandai));
        XLog.i(TAG, "走到这里了 333333333");
        startLiveActivity();
    }


    @Override
    public void ipShiftResponse(IpShiftInfo ipShiftInfo, String message, boolean shouldShowIpShift) {
        // When no drift choice is offered, the same non-cancelable exit dialog as in
        // showErrorDialog is shown; otherwise the ShiftDialog displays the returned info.
        if (!shouldShowIpShift) {
            if (errorDialog != null) {
                errorDialog.dismiss();
            }
            errorDialog = new BaseDialog.Builder(this)
                    .setTitle(message)
                    .setCancelButton(getString(R.string.os_exit), (dialog, which) -> finish())
                    .setBgAlpha(false)
                    .build();
            errorDialog.setCancelable(false);
            errorDialog.show();
        } else {
            // One ShiftDialog is reused, so its listeners are set only once.
            if (mShiftDialog == null) {
                mShiftDialog = new ShiftDialog(this);
                mShiftDialog.setShiftListener(this);
                mShiftDialog.setOnDismissListener(this);
            }
            mShiftDialog.setIpShiftInfo(ipShiftInfo);
            mShiftDialog.show();
        }
    }

    @Override
    public void ipEnableState(HuNanLocalBean huNanLocalBean, IpShiftBean ipShiftBean) {
        // Answer to each poll tick started by statusSearch, handled like ipCheckResult.
        if (huNanLocalBean.getResultCode() == 0) {
            CommonSpUtil.putString(CommonSpUtil.SpKey.IP_SHIFT_REQUEST_DATA, FastJsonUtil.getInstance().toJson(ipShiftBean));
            if (huNanLocalBean.getIsTrue() == 1) {
                // Polling stops only on a passing answer.
                if (shiftDisposable != null) {
                    shiftDisposable.dispose();
                }
                ipShiftBean.setIpShiftTime(0);
                CommonSpUtil.putString(CommonSpUtil.SpKey.AREA_TEXT, TextUtil.isEmpty(huNanLocalBean.getSplashBgPic()) ? "" : huNanLocalBean.getSplashBgPic());
                ivSplashBg.setBackground(LiveJudgeUtil.isYouXianBg() ? ResUtil.getDrawable(R.drawable.bg_youxian) : ResUtil.getDrawable(R.drawable.bg_kuandai));
                tvAreaText.setText(CommonSpUtil.getString(CommonSpUtil.SpKey.AREA_TEXT, ""));
                if (LiveCpUtil.isWaSu()) {
                    mPresenter.initSdk();
                } else {
                    // Outside WaSu, the SDK is enabled before the player is opened.
                    DalsaRiaLive.getInstance().openLiveEnableSdk();
                    XLog.i(TAG, "走到这里了 444444444");
                    startLiveActivity();
                }
            }
            ivChongqingSplashLogo.setVisibility(LiveCpUtil.isChongQing() ? View.VISIBLE : View.GONE);
            LoadImageProxy.loadImage(SplashActivity.this, chongqingSplashLogo, ivChongqingSplashLogo);
            // Any answered check closes the shift dialog, even when isTrue is not 1; polling keeps
            // running in that case.
            if (mShiftDialog != null && mShiftDialog.isShowing()) {
                mShiftDialog.dismiss();
            }
            XLog.e("ipShift", "poll success ....  ");
        } else {
            // A failed answer records the drift time and updates the text but shows no dialog; the
            // poll keeps running.
            ipShiftBean.setIpShiftTime(TimeUtil.getCurrentTimeMill()); // 添加 静默时间
            CommonSpUtil.putString(CommonSpUtil.SpKey.IP_SHIFT_REQUEST_DATA, FastJsonUtil.getInstance().toJson(ipShiftBean));
            ivChongqingSplashLogo.setVisibility(LiveCpUtil.isChongQing() ? View.VISIBLE : View.GONE);
            ivSplashBg.setBackground(LiveJudgeUtil.isYouXianBg() ? ResUtil.getDrawable(R.drawable.bg_youxian) : ResUtil.getDrawable(R.drawable.bg_kuandai));
            CommonSpUtil.putString(CommonSpUtil.SpKey.AREA_TEXT, TextUtil.isEmpty(huNanLocalBean.getMessage()) ? "" : huNanLocalBean.getMessage());
            tvAreaText.setText(CommonSpUtil.getString(CommonSpUtil.SpKey.AREA_TEXT, ""));
            XLog.e("ipShift", "poll faile ....  ");
        }


    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the live SDK when this screen goes, including after a successful launch.
        DalsaRiaLive.getInstance().release();
        // Both dialogs are closed so none is left attached to the destroyed activity.
        if (errorDialog != null) {
            errorDialog.dismiss();
        }
        if (mShiftDialog != null && mShiftDialog.isShowing()) {
            mShiftDialog.dismiss();
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {

    }

    /**
     * Current poll from statusSearch; kept so a new poll or a passing answer can stop the old one.
     */
    private Disposable shiftDisposable;

    @Override
    public void exitApp() {
        finish();
    }

    @Override
    public void statusSearch() {
        XLog.e("ipShift", "statusSearch start ... ");
        // Disposing first keeps at most one poll running when the search is started again.
        if (shiftDisposable != null) {
            shiftDisposable.dispose();
        }
        // interval first fires after 5 s and then every 5 s. bindToLifecycle ends the stream with
        // the activity, and observeOn delivers each tick on the main thread before the presenter
        // call.
        shiftDisposable = Observable.interval(STATUS_SEARCH_TIME_SECONDS, TimeUnit.SECONDS).compose(bindToLifecycle())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnNext(aLong -> mPresenter.ipEnableState())
                .subscribe();
    }

    /**
     * Seconds between the area-status polls in statusSearch.
     */
    public static final int STATUS_SEARCH_TIME_SECONDS = 5;

}
