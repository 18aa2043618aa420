/*
 * Acts as the single entry point of a live-video SDK and gates when its full-screen player may
 * open. The init overloads store the app credentials and set up preferences, analytics, the HTTP
 * client, schedulers, the Room database and the player. They then fire background requests for the
 * base config and the SDK-enable flag. startLiveActivity checks the channel, the key and a cached
 * region result, falls back to a region check keyed by the device MAC, and ensures the base config
 * is present. openFullActivity then ensures the enable flag before starting FullPlayVideoActivity.
 * Every failure on the launch path goes to the listener's onOpenLiveFail with a 4001–4005 or
 * server code, and init must run before any launch.
 */
package com.dalsaria.standard.live;

import android.app.Activity;
import android.arch.persistence.room.Room;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.dalsaria.edeviceid.DeviceUtils;
import com.dalsaria.lerad.util.TextUtil;
import com.dalsaria.standard.live.activity.fullplay.FullPlayVideoActivity;
import com.dalsaria.standard.live.bean.HuNanLocalBean;
import com.dalsaria.standard.live.bean.IpShiftBean;
import com.dalsaria.standard.live.bean.LiveSdkEnableBean;
import com.dalsaria.standard.live.db.AppDatabase;
import com.dalsaria.standard.live.http.response.BaseHttpResponse;
import com.dalsaria.standard.live.http.response.CommonConfigBean;
import com.dalsaria.standard.live.http.service.HttpService;
import com.dalsaria.standard.live.livemanager.area.hunan.util.DateFormatUtil;
import com.dalsaria.standard.live.network.RequestUrlUtil;
import com.dalsaria.standard.live.network.basenet.HttpOnResultObserver;
import com.dalsaria.standard.live.network.basenet.HttpRequest;
import com.dalsaria.standard.live.network.subscribe.RxCompatException;
import com.dalsaria.standard.live.player.HqMediaPlayerManager;
import com.dalsaria.standard.live.player.constant.HqPlayerType;
import com.dalsaria.standard.live.player.constant.HqRenderType;
import com.dalsaria.standard.live.player.options.HqPlayerOption;
import com.dalsaria.standard.live.support.scheduler.ProviderSchedulers;
import com.dalsaria.standard.live.util.CalendarUtil;
import com.dalsaria.standard.live.util.CommonSpUtil;
import com.dalsaria.standard.live.util.ConfigUtil;
import com.dalsaria.standard.live.util.FastJsonUtil;
import com.dalsaria.standard.live.util.LiveCpUtil;
import com.dalsaria.standard.live.util.RxThreadUtils;
import com.dalsaria.standard.live.util.TimeUtil;
import com.dalsaria.standard.live.util.TimeUtilRequest;
import com.dalsaria.xlog.XLog;
import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.UMConfigure;

import io.reactivex.android.schedulers.AndroidSchedulers;

public class DalsaRiaLive {

    private static final String TAG = DalsaRiaLive.class.getSimpleName();
    private Context mContext;
    /**
     * True when a base config was already cached at init or a later requestBaseConfig got data.
     * Launch paths use it to choose between opening the player directly and fetching the config
     * first. Only init can set it back to false.
     */
    private boolean isRequestConfigSuccess;

    /**
     * volatile makes the double-checked locking in getInstance publish a fully constructed
     * instance to other threads.
     */
    private static volatile DalsaRiaLive dalsaRiaLive = null;

    private boolean isDebug = true;
    private String appKey;
    private String appSecret;
    private String appChannel;
    private String extraParam;
    private AppDatabase appDatabase;
    private Activity targetActivity;
    private OnLaunchLiveListener launchLiveListener;
    /**
     * Acts as a three-state gate in openFullActivity. Empty or null means unknown and triggers a
     * request, "0" blocks the launch with 4003, and any other non-empty value allows it.
     */
    private String liveEnableSdk;

    /**
     * channelId and cateId are set only by the four-argument startLiveActivity and cleared only by
     * release. A later two-argument launch therefore still forwards earlier values.
     */
    private String channelId;
    private String cateId;

    public static DalsaRiaLive getInstance() {
        if (dalsaRiaLive == null) {
            synchronized (DalsaRiaLive.class) {
                if (dalsaRiaLive == null) {
                    dalsaRiaLive = new DalsaRiaLive();
                }
            }
        }
        return dalsaRiaLive;
    }

    /**
     * sdk初始化
     *
     * @param context      context
     * @param appKey       appKey
     * @param appSecret    appSecret
     * @param appChannel   渠道
     * @param extraParam   扩展
     * @param idDebugLevel 是否调试环境
     */
    public void init(Context context, String appKey, String appSecret, String appChannel, String extraParam, boolean idDebugLevel) {
        // Each overload sets one optional field and delegates downward, ending in the
        // four-argument init. For example, this one sets isDebug and then calls the five-argument
        // form, which sets extraParam.
        this.isDebug = idDebugLevel;
        init(context, appKey, appSecret, appChannel, extraParam);
    }


    /**
     * Leaves extraParam at whatever value it held before.
     */
    public void init(Context context, String appKey, String appSecret, String appChannel, boolean idDebugLevel) {
        this.isDebug = idDebugLevel;
        init(context, appKey, appSecret, appChannel);
    }

    public void init(Context context, String appKey, String appSecret, String appChannel, String extraParam) {
        this.extraParam = extraParam;
        init(context, appKey, appSecret, appChannel);
    }

    /**
     * Preferences are initialised first because initUMeng and the cached-config check read them.
     * The HTTP client is built before prepareRequest because both background requests go through
     * HttpRequest.
     */
    public void init(Context context, String appKey, String appSecret, String appChannel) {
        this.mContext = context;
        this.appKey = appKey;
        this.appSecret = appSecret;
        this.appChannel = appChannel;
        CommonSpUtil.init(context);
        initUMeng();

        XLog.initialize(null);
        XLog.setDEBUG(false);

        initOkHttp();

        initSchedulers();

        initDB();

        initPlayer();

        // A config cached in preferences counts as loaded, so a launch can open the player without
        // waiting for the network.
        isRequestConfigSuccess = CommonSpUtil.getConfigBean() != null;

        prepareRequest();
    }

    private void initUMeng() {
        // Analytics start only after the stored user-agreement flag is true; a missing flag
        // defaults to false and skips initialisation.
        boolean isAgreen = CommonSpUtil.getBoolean(CommonSpUtil.SpKey.LOOK_USER_AGREEN, false);
        if (isAgreen) {
            UMConfigure.init(mContext, "YOUR_UMENG_APP_KEY", appChannel, UMConfigure.DEVICE_TYPE_BOX, "");
            MobclickAgent.setPageCollectionMode(MobclickAgent.PageMode.AUTO);
        }
    }

    /**
     * Never returns null; an unset channel yields an empty string.
     */
    public String getAppChannel() {
        if (appChannel != null) {
            return appChannel;
        }
        return "";
    }

    /**
     * Both calls pass false, so their results only update state and never open the player or
     * report failures. The config is refreshed here only when one is already cached; otherwise the
     * first launch fetches it through requestBaseConfig(true).
     */
    private void prepareRequest() {
        // 初始化校准时间
        TimeUtilRequest.initTime();
        // 请求基础配置文件
        if (isRequestConfigSuccess) {
            requestBaseConfig(false);
        }

        // 请求读取SDK是否能够使用
        requestLiveSdkEnable(false);
    }

    private void initPlayer() {
        // The player falls back in order from hardware IJK to software IJK to the system player,
        // rendering on a SurfaceView.
        HqMediaPlayerManager.getInstance().setHqPlayerOption(new HqPlayerOption.HqPlayerConfigBuilder()
                .setPlayerSequence(HqPlayerType.IJK_PLAYER_HARD, HqPlayerType.IJK_PLAYER_SOFT, HqPlayerType.SYSTEM_PLAYER)
                .setRenderType(HqRenderType.SURFACE_VIEW)
                .setLoopCount(100)
                .setShowPlayerInfo(false)
                .build());
    }

    public void initOkHttp() {
        HttpRequest.getInstance().setBaseUrl(RequestUrlUtil.getBaseUrl())
                .setDebug(true)
                .setOkHttpClient(HttpRequest.getInstance().createDefaultClient())
                .setRetrofit(HttpRequest.getInstance().createRetrofit());
    }

    private void initSchedulers() {
        ProviderSchedulers.initialize();
    }

    private void initDB() {
        // No migrations are registered, so fallbackToDestructiveMigration drops and recreates the
        // tables on any schema version change. allowMainThreadQueries lets callers query
        // synchronously on the UI thread.
        appDatabase = Room.databaseBuilder(mContext, AppDatabase.class, "dalsaria_live_data")
                .addMigrations()
                .allowMainThreadQueries()
                .fallbackToDestructiveMigration()
                .build();
    }

    /**
     * The listener and activity are stored in fields because the asynchronous callbacks and
     * openFullActivity report back through them.
     */
    public void startLiveActivity(final Activity activity, final OnLaunchLiveListener launchLiveListener) {
        try {
            this.launchLiveListener = launchLiveListener;
            this.targetActivity = activity;

            // 初始化校准时间
            TimeUtilRequest.initTime();

            // 判断是否需要登陆省份
            if (flagIpShift(launchLiveListener)) {
                // flagIpShift returns true once it has fully handled the launch, either by
                // reporting a failure or by opening the player, so no network check is made.
                return;
            }
            XLog.i(TAG, "startLiveActivity: no same day");
            String mac = DeviceUtils.getMac(activity);

            // Results are observed on the main thread so that the listener callbacks and
            // startActivity run on the UI thread.
            HttpRequest.getInstance()
                    .getApiService(HttpService.class)
                    .getIsHuNanLocal(mac)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new HttpOnResultObserver<BaseHttpResponse<HuNanLocalBean>>() {

                        @Override
                        protected void onResult(BaseHttpResponse<HuNanLocalBean> response) {
                            if (response != null && response.getData() != null) {
                                // The response is cached with the current time, and flagIpShift
                                // reuses it on later launches within the configured window.
                                IpShiftBean ipShiftBean = new IpShiftBean(TimeUtil.getCurrentTimeMill(), response.getData());
                                CommonSpUtil.putString(CommonSpUtil.SpKey.IP_SHIFT_REQUEST_DATA, FastJsonUtil.getInstance().toJson(ipShiftBean));
                                HuNanLocalBean huNanLocalBean = response.getData();
                                // A resultCode of 0 with isTrue 1 means the device is allowed.
                                // isTrue other than 1 reports 4001 with the server message, and a
                                // non-zero resultCode stores the message under AREA_TEXT and
                                // reports 4005.
                                if (huNanLocalBean.getResultCode() == 0) {
                                    if (huNanLocalBean.getIsTrue() == 1) {
                                        // Stores the splash background picture under AREA_TEXT, or
                                        // an empty string when there is none.
                                        CommonSpUtil.putString(CommonSpUtil.SpKey.AREA_TEXT, TextUtil.isEmpty(huNanLocalBean.getSplashBgPic()) ? "" : huNanLocalBean.getSplashBgPic());
                                        if (isRequestConfigSuccess) {
                                            openFullActivity();
                                        } else {
                                            // 请求基础配置
                                            requestBaseConfig(true);
                                        }
                                    } else {
                                        if (launchLiveListener != null) {
                                            launchLiveListener.onOpenLiveFail(4001, huNanLocalBean.getMessage());
                                        }
                                    }
                                } else {
                                    CommonSpUtil.putString(CommonSpUtil.SpKey.AREA_TEXT, TextUtil.isEmpty(huNanLocalBean.getMessage()) ? "" : huNanLocalBean.getMessage());
                                    if (launchLiveListener != null) {
                                        launchLiveListener.onOpenLiveFail(4005, huNanLocalBean.getMessage());
                                    }
                                }
                            } else {
                                if (launchLiveListener != null) {
                                    // A null response reports 4005 with no message, while a
                                    // response without data passes on the server's own code and
                                    // message.
                                    launchLiveListener.onOpenLiveFail(response == null ? 4005 : response.getCode(), response == null ? null : response.getMsg());
                                }
                            }
                        }

                        @Override
                        protected void onError(RxCompatException e) {
                            // An error delivered as a null exception reaches no listener.
                            if (launchLiveListener != null && e != null) {
                                launchLiveListener.onOpenLiveFail(e.getCode(), e.getMessage());
                            }
                        }
                    });
        } catch (Exception e) {
            // Synchronous exceptions, such as those from reading the MAC or building the request,
            // are reported as 4005.
            e.printStackTrace();
            if (launchLiveListener != null) {
                launchLiveListener.onOpenLiveFail(4005, e.getMessage());
            }
        }
    }

    /**
     * The ids are stored before delegating so that openFullActivity can attach them as intent
     * extras.
     */
    public void startLiveActivity(final Activity activity, final OnLaunchLiveListener launchLiveListener, String channelId, String cateId) {
        this.channelId = channelId;
        this.cateId = cateId;
        startLiveActivity(activity, launchLiveListener);
    }

    /**
     * Checks run in this order. An empty appChannel reports 4004 and a missing key or secret
     * reports 4002. A cached record with non-zero ipShiftTime younger than getIpShiftOutOfDate
     * seconds reports 4001. A cached allowed result no older than getIpShiftLostTimeSecond opens
     * the player. Only when all of these pass does it return false and let the network check run.
     */
    private boolean flagIpShift(final OnLaunchLiveListener launchLiveListener) {
        if (TextUtils.isEmpty(appChannel)) {
            if (launchLiveListener != null) {
                launchLiveListener.onOpenLiveFail(4004, "缺少appChannel字段");
            }
            return true;
        }
        if (!TextUtils.isEmpty(appKey) && !TextUtils.isEmpty(appSecret)) {
            String ipShiftJson = CommonSpUtil.getString(CommonSpUtil.SpKey.IP_SHIFT_REQUEST_DATA, "");
            if (!TextUtils.isEmpty(ipShiftJson)) {
                IpShiftBean ipShiftBean = FastJsonUtil.getInstance().fromJson(ipShiftJson, IpShiftBean.class);
                if (ipShiftBean != null && ipShiftBean.getIpShiftTime() != 0) {
                    // Converts the age from milliseconds to seconds. For example, an ipShiftTime
                    // 600,000 ms ago gives 600, which blocks the launch if the limit is above 600.
                    long spanTimeIpShift = (TimeUtil.getCurrentTimeMill() - ipShiftBean.getIpShiftTime()) / 1000;
                    if (spanTimeIpShift < ConfigUtil.getIpShiftOutOfDate()) {
                        XLog.i(TAG, "startLiveActivity: 二维码扫码 位置异常" + ipShiftBean.getIpShiftTime());
                        if (launchLiveListener != null) {
                            launchLiveListener.onOpenLiveFail(4001, "不在指定区域");
                        }
                        return true;
                    }
                } else if (ipShiftBean != null) {
                    // This branch is reached only when ipShiftTime is 0. For example, a
                    // requestTime 3,600,000 ms ago gives 3600, and the cached result is reused if
                    // the limit is at least 3600 (inclusive, unlike the strict check above).
                    long spanTime = (TimeUtil.getCurrentTimeMill() - ipShiftBean.getRequestTime()) / 1000;
                    if (ipShiftBean.getLocalBean() != null && ipShiftBean.getLocalBean().getIsTrue() == 1 && spanTime <= ConfigUtil.getIpShiftLostTimeSecond()) {
                        if (isRequestConfigSuccess) {
                            openFullActivity();
                        } else {
                            // 请求基础配置
                            requestBaseConfig(true);
                        }
                        XLog.i(TAG, "startLiveActivity: no lost time" + spanTime);
                        return true;
                    } else {
                        // A stale or disallowed cached result falls through to a fresh network
                        // region check.
                        XLog.i(TAG, "startLiveActivity: lost time" + spanTime);
                    }
                }
            }
        } else {
            if (launchLiveListener != null) {
                launchLiveListener.onOpenLiveFail(4002, "appKey未配置");
            }
            return true;
        }
        return false;
    }


    /**
     * Refreshes only when a cached config exists and its stored timestamp falls on a different
     * calendar day from now. Without a cache, nothing is requested.
     */
    public void tryRequestBaseConfig() {
        CommonConfigBean commonConfigBean = CommonSpUtil.getConfigBean();
        if (commonConfigBean != null) {
            XLog.i(TAG, "tryRequestBaseConfig: 11 " + " " + commonConfigBean.getTimesTamp());
            XLog.i(TAG, "tryRequestBaseConfig: 22 " + TimeUtil.getCurrentTimeMill());
        }
        if (commonConfigBean != null && !CalendarUtil.isSameDay(commonConfigBean.getTimesTamp(), TimeUtil.getCurrentTimeMill())) {
            requestBaseConfig(false);
        }
    }

    /**
     * @param isOpenLiveActivity 是否加载完配置文后打开直播
     */
    public void requestBaseConfig(final boolean isOpenLiveActivity) {
        // The request is keyed by today's date formatted through DateFormatUtil.
        HttpRequest.getInstance().getApiService(HttpService.class)
                .getChannelBaseConfig(DateFormatUtil.getYearMonthDay(TimeUtil.getCurrentTimeMill()))
                .compose(RxThreadUtils.observableToMain())
                .subscribe(new HttpOnResultObserver<BaseHttpResponse<CommonConfigBean>>() {
                    @Override
                    protected void onResult(BaseHttpResponse<CommonConfigBean> response) {
                        if (response != null && response.getData() != null) {
                            isRequestConfigSuccess = true;
                            // The server timestamp is in seconds and is scaled to milliseconds for
                            // the same-day test in tryRequestBaseConfig. The 1000L keeps the
                            // product in long range, since 1,700,000,000 × 1000 would overflow an
                            // int.
                            response.getData().setTimesTamp(response.getTimeStamp() * 1000L);
                            CommonSpUtil.putString(CommonSpUtil.SpKey.BASE_CONFIG_DATA, FastJsonUtil.getInstance().toJson(response.getData()));
                            // A response without data changes no stored state.
                            if (isOpenLiveActivity) {
                                openFullActivity();
                            }
                        } else if (isOpenLiveActivity && launchLiveListener != null) {
                            launchLiveListener.onOpenLiveFail(response == null ? 4005 : response.getCode(), response == null ? null : response.getMsg());
                        }
                    }

                    @Override
                    protected void onError(RxCompatException e) {
                        if (isOpenLiveActivity) {
                            if (launchLiveListener != null && e != null) {
                                launchLiveListener.onOpenLiveFail(e.getCode(), e.getMessage());
                            }
                        }
                    }
                });
    }

    // 探测直播能否使用
    public void requestLiveSdkEnable(final boolean isPrepareRequest) {
        // With isPrepareRequest true, a launch is waiting. On success this re-enters
        // openFullActivity, which now sees a non-empty flag and does not request again. On failure
        // the flag stays empty, so the next open will retry.
        HttpRequest.getInstance().getApiService(HttpService.class)
                .getLiveSdkEnable()
                .compose(RxThreadUtils.observableToMain())
                .subscribe(new HttpOnResultObserver<BaseHttpResponse<LiveSdkEnableBean>>() {
                    @Override
                    protected void onResult(BaseHttpResponse<LiveSdkEnableBean> response) {
                        // An empty enable value is treated the same as a missing response.
                        if (response != null && response.getData() != null && !TextUtils.isEmpty(response.getData().isEnable())) {
                            liveEnableSdk = response.getData().isEnable();
                            XLog.i(TAG, "requestLiveSdkEnable " + liveEnableSdk + "  " + isPrepareRequest);
                            if (isPrepareRequest) {
                                openFullActivity();
                            }
                        } else if (isPrepareRequest && launchLiveListener != null) {
                            launchLiveListener.onOpenLiveFail(4005, response == null ? null : response.getMsg());
                        }
                    }

                    @Override
                    protected void onError(RxCompatException e) {
                        if (isPrepareRequest) {
                            XLog.i(TAG, "isRequestEnableSdk onError");
                            if (launchLiveListener != null && e != null) {
                                // Errors on this path are always reported as 4005, whatever code
                                // the exception carries.
                                launchLiveListener.onOpenLiveFail(4005, e.getMessage());
                            }
                        }
                    }
                });
    }


    private void openFullActivity() {
        // An unknown flag defers the launch to requestLiveSdkEnable(true), which calls back here
        // once the flag is known.
        if (TextUtils.isEmpty(liveEnableSdk)) {
            requestLiveSdkEnable(true);
        } else if ("0".equals(liveEnableSdk)) {
            XLog.i(TAG, "isRequestEnableSdk no enable sdk");
            if (launchLiveListener != null) {
                launchLiveListener.onOpenLiveFail(4003, "直播SDK尚未开放");
            }
        } else {
            // After release, targetActivity is null, so nothing is started and the listener is not
            // called.
            if (targetActivity != null) {
                Intent intent = new Intent(targetActivity, FullPlayVideoActivity.class);
                // FLAG_ACTIVITY_NEW_TASK starts the player in a new task.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // cateId is sent only together with a non-empty channelId.
                if (!TextUtils.isEmpty(channelId)) {
                    intent.putExtra("channelId", channelId);
                    intent.putExtra("cateId", cateId);
                }

                targetActivity.startActivity(intent);
                if (launchLiveListener != null) {
                    // Success is reported as soon as the activity start is requested, not once
                    // playback begins.
                    launchLiveListener.onOpenLiveSuccess();
                }
            }
        }
    }

    public OnLaunchLiveListener getLaunchLiveListener() {
        return launchLiveListener;
    }

    public AppDatabase getAppDatabase() {
        return appDatabase;
    }

    public Context getContext() {
        return mContext;
    }

    public String getAppKey() {
        return appKey;
    }

    public String getAppSecret() {
        return appSecret;
    }

    public void setExtraParam(String extraParam) {
        this.extraParam = extraParam;
    }

    public String getExtraParam() {
        return extraParam;
    }

    /**
     * Returns an empty string when no user info is stored.
     */
    public String getUserId() {
        if (CommonSpUtil.getUserInfo() != null) {
            return CommonSpUtil.getUserInfo().getUserId();
        } else {
            return "";
        }
    }

    public boolean isDebug() {
        return isDebug;
    }

    public void setDebug(boolean debug) {
        isDebug = debug;
    }

    public void setAreaCp(int areaCp) {
        // The int is stored as its decimal string, so 43 becomes "43".
        LiveCpUtil.setAreaCp(Integer.toString(areaCp));
    }

    public void clearRequestData() {
        // Resets the flag to unknown so that the next openFullActivity requests it again.
        liveEnableSdk = "";
    }

    public void openLiveEnableSdk() {
        // Forces the gate open without asking the server.
        liveEnableSdk = "1";
    }


    /**
     * Drops only the per-launch references; init state, cached config and the enable flag are
     * kept.
     */
    public void release() {
        launchLiveListener = null;
        channelId = null;
        cateId = null;
        targetActivity = null;
    }
}
