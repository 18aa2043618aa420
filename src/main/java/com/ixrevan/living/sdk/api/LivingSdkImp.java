/*
 * Process-wide entry point that holds SDK authentication and device parameters, runs
 * initialization, and forwards catalog requests. init copies InitParams and device details into
 * the shared AuthInfo, then hands it to the LivingController singleton on a new background thread.
 * Progress is tracked in a volatile state field that moves from uninitialized to initializing,
 * then to initialized or failed. Repeat init calls succeed at once when already initialized, are
 * ignored while an attempt is running, and may retry after a failure. updateAccount changes the
 * account on the main thread and notifies the previewing player when VIP status flips.
 */
package com.ixrevan.living.sdk.api;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.ixrevan.living.sdk.api.interfaces.CategoryListener;
import com.ixrevan.living.sdk.api.interfaces.InitCallBack;
import com.ixrevan.living.sdk.api.interfaces.PlayCallback;
import com.ixrevan.living.sdk.api.interfaces.ProgramListener;
import com.ixrevan.living.sdk.api.model.InitParams;
import com.ixrevan.living.sdk.LiveLog;
import com.ixrevan.living.sdk.AppVersion;
import com.ixrevan.living.sdk.PlayerViewPreviewCallback;
import com.ixrevan.living.sdk.LivingController;
import com.ixrevan.living.sdk.PreviewCenter;
import com.ixrevan.living.sdk.SdkMarker;
import com.ixrevan.living.sdk.ResultCallback;
import com.ixrevan.living.sdk.AuthInfo;

public class LivingSdkImp {
    private static final int STATE_UNINITIALIZED = 0;
    private static final int STATE_INITIALIZING = 1;
    private static final int STATE_INITIALIZED = 2;
    private static final int STATE_INITIALIZE_FAILED = 3;
    /**
     * Written by the result callbacks on the worker thread and read from other threads, hence
     * volatile.
     */
    private volatile int initializeState = STATE_UNINITIALIZED;
    /**
     * Shared mutable parameter block: filled by init, changed by updateAccount on the main thread,
     * and passed to the controller.
     */
    public final AuthInfo sdkParams = new AuthInfo();
    private InitCallBack initCallBack;
    private Context context;

    private Handler uiHandler = new Handler(Looper.getMainLooper());
    /**
     * Volatile so the double-checked locking in ins() never publishes a partly constructed
     * instance.
     */
    private static volatile LivingSdkImp instance;
    private static final String TAG = "LivingSdkImp";

    private LivingSdkImp() {
    }

    /**
     * Returns instance of this class.
     *
     * @return instance
     */
    public static LivingSdkImp ins() {
        // The first check skips locking once created; the second, inside the lock, stops two
        // racing threads from each creating an instance.
        if (instance == null) {
            synchronized (LivingSdkImp.class) {
                if (instance == null) {
                    instance = new LivingSdkImp();
                }
            }
        }
        return instance;
    }

    /**
     * 初始化TV
     *
     * @param context           context
     * @param initParams        认证信息
     * @param initCallBack      初始化结果回调
     */
    public synchronized void init(Context context, final InitParams initParams, final InitCallBack initCallBack) {
        if (context == null) {
            throw new IllegalArgumentException("context must not be null!");
        }
        if (initParams == null) {
            throw new IllegalArgumentException("initParams must not be null!");
        }
        // 确认初始化结果
        if (isInitialized()) {
            if (Looper.getMainLooper() == Looper.myLooper()) {
                if (initCallBack != null) {
                    initCallBack.onSuccess();
                }
            } else {
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (null != initCallBack) {
                            initCallBack.onSuccess();
                        }
                    }
                });
            }
            return;
        }
        // A call made while an attempt is running only records its callback here and returns
        // without starting a second attempt.
        this.initCallBack = initCallBack;
        if (initializeState == STATE_INITIALIZING) {
            return;
        }
        // The application context is kept so no Activity is retained by this singleton.
        this.context = context.getApplicationContext();
        initializeState = STATE_INITIALIZING;
        sdkParams.isVip = initParams.isVip;
        sdkParams.accountId = initParams.accountId;
        sdkParams.appId = initParams.appId;
        sdkParams.appSecret = initParams.appSecret;
        sdkParams.pType = initParams.pType;
        sdkParams.sn = initParams.sn;
        sdkParams.deviceId = initParams.deviceId;
        // Colons are stripped, e.g. "AA:BB:CC" becomes "AABBCC"; a null or empty MAC becomes "".
        sdkParams.wifiMac = TextUtils.isEmpty(initParams.wifiMac) ? "" : initParams.wifiMac.replace(":", "");
        sdkParams.wiredMac = TextUtils.isEmpty(initParams.wiredMac) ? "" : initParams.wiredMac.replace(":", "");
        sdkParams.channel = initParams.channel;
        sdkParams.ip = initParams.ip;

        sdkParams.sdkVersionCode = 1;
        sdkParams.sdkVersionName = "1.0.0";
        // Spaces are removed from the model name, and the literal "<NULL>" in any case is stored
        // as "".
        String model = Build.MODEL.replace(" ", "");
        if (model == null || model.equalsIgnoreCase("<NULL>")) {
            model = "";
        }
        // 手机型号
        sdkParams.model = model;
        // 手机系统版本号
        sdkParams.osVersion = Build.VERSION.SDK_INT + "";
        sdkParams.versionCode = AppVersion.getVersionCode(context) + "";
        // 包名
        sdkParams.packageName = context.getPackageName();
        // 版本号
        sdkParams.versionCode = AppVersion.getVersionCode(context) + "";
        LiveLog.debug(TAG, "init " + sdkParams.toString());
        // Authentication runs on a fresh thread; its result callbacks are not posted to uiHandler,
        // so they arrive on whatever thread the controller uses.
        new Thread(new Runnable() {
            @Override
            public void run() {
                LivingController.getInstance().init(sdkParams, new ResultCallback() {
                    @Override
                    public void onFailed(String resultMsg) {
                        // The failed state lets a later init call start over, because only the
                        // initialized and initializing states short-circuit.
                        initializeState = STATE_INITIALIZE_FAILED;
                        if (initCallBack != null) {
                            initCallBack.onFailed(InitCallBack.FailedReason.AUTH_FAILED);
                        }
                    }

                    @Override
                    public void onSuccess() {
                        initializeState = STATE_INITIALIZED;
                        if (initCallBack != null) {
                            initCallBack.onSuccess();
                        }
                    }
                });
            }
        }).start();
    }

    /**
     * 获取直播分类列表
     */
    public void getCategoryList(CategoryListener callBack) {
        // Delegates directly, with no check that init has succeeded.
        LivingController.getInstance().requestCategories(callBack);
    }

    /**
     * 获取回看列表
     */
    public void getProgramsList(String channelId, String date, ProgramListener callBack) {
        LivingController.getInstance().loadPrograms(channelId, date, callBack);
    }

    public boolean isInitialized() {
        return initializeState == STATE_INITIALIZED;
    }

    /**
     * 更新账户类型
     *
     * @param accountId 账户ID
     * @param isVip     是否是VIP账户  true：VIP账户  false：预览账户
     */
    public synchronized void updateAccount(final String accountId, final boolean isVip) {
        // Posted so the parameter change and the preview notification happen on the main thread,
        // in order with the player's posted commands.
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                boolean lastVip = sdkParams.isVip;
                sdkParams.accountId = accountId;
                sdkParams.isVip = isVip;
                LiveLog.debug(TAG, "updateAccount lastVip=" + lastVip + ", " + sdkParams.toString());
                // The player is notified only when the VIP flag actually changes: going from VIP
                // to non-VIP calls onPreviewMode(true), and the reverse calls
                // onPreviewMode(false).
                if (lastVip != isVip) {
                    PreviewCenter previewCenter = PreviewCenter.getInstance();
                    boolean isPreview = !isVip;
                    if (previewCenter.previewActive) {
                        SdkMarker listener = previewCenter.previewListener;
                        if (listener != null) {
                            // The preview listener is cast to PlayerViewPreviewCallback to reach
                            // the view's current play callback.
                            PlayerViewPreviewCallback previewCallback = (PlayerViewPreviewCallback) listener;
                            LiveLog.debug("PlayerView", "onPreviewModeChanged isPreview=" + isPreview);
                            PlayCallback callback = previewCallback.playerView.playCallback;
                            if (callback != null) {
                                callback.onPreviewMode(isPreview);
                            }
                        }
                    }
                }

            }
        });
    }
}
