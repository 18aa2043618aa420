/*
 * Runs full-screen channel playback as the view side of an MVP pair: FullPlayPresenter does the
 * requests and calls back into the IFullPlayIView methods here, which cache channel lists, play
 * beans and user state and drive PlayVideoView. A channel change goes from switchChannelDetailBean
 * to requestPlayUrl, then getPlayUrl (tempPlayBean), then startPlay and the player callbacks.
 * onVideoPrepared and onVideoPlaying copy tempPlayBean into currentChannelPlayBean and resolve
 * currentChannelDetailBean from the cached lists. The menu, settings, banner, time shift bar and
 * progress bar are shown one at a time through showCurrentViewHideOther, and each hides itself
 * with a Runnable posted on its own view. Remote keys, touch flings, EventBus and RxBus events and
 * the settings LiveData all feed the same switching, trial-timer, login and recharge paths. The
 * first channel is chosen after onAuthSuccess, and onDestroy removes callbacks and dialogs and
 * saves the last channel.
 */
package com.dalsaria.standard.live.activity.fullplay;

import android.Manifest;
import android.app.Dialog;
import android.arch.lifecycle.ViewModelProviders;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.support.constraint.ConstraintLayout;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.alibaba.sdk.android.oss.OSS;
import com.alibaba.sdk.android.oss.internal.OSSAsyncTask;
import com.dalsaria.downloader.core.DownloadService;
import com.dalsaria.edeviceid.DeviceUtils;
import com.dalsaria.gonzalez.view.GonImageView;
import com.dalsaria.gonzalez.view.GonTextView;
import com.dalsaria.lerad.util.LauncherUtils;
import com.dalsaria.lerad.util.ext.Utils;
import com.dalsaria.standard.live.DalsaRiaLive;
import com.dalsaria.standard.live.R;
import com.dalsaria.standard.live.activity.fullplay.mvp.FullPlayContract;
import com.dalsaria.standard.live.activity.fullplay.mvp.FullPlayPresenter;
import com.dalsaria.standard.live.activity.member.RechargeMemberActivity;
import com.dalsaria.standard.live.base.activity.BaseActivity;
import com.dalsaria.standard.live.base.activity.BaseMvpActivity;
import com.dalsaria.standard.live.bean.CpConfigInfo;
import com.dalsaria.standard.live.bean.FeedBackTimeInfo;
import com.dalsaria.standard.live.bean.LocalChannelSubScribeBean;
import com.dalsaria.standard.live.bean.OSUserInfoBean;
import com.dalsaria.standard.live.bean.ShoppingChannelBean;
import com.dalsaria.standard.live.bean.SubscribeChannelBean;
import com.dalsaria.standard.live.bean.SubscribeLocationBean;
import com.dalsaria.standard.live.bean.UserInfoBean;
import com.dalsaria.standard.live.broadcast.ReceiverHelp;
import com.dalsaria.standard.live.constant.CommonConstant;
import com.dalsaria.standard.live.db.table.ChannelDetailBean;
import com.dalsaria.standard.live.db.table.CommonChannelSortBean;
import com.dalsaria.standard.live.dialog.BaseDialog;
import com.dalsaria.standard.live.dialog.DialogCancelCollect;
import com.dalsaria.standard.live.dialog.DialogChannelNotification;
import com.dalsaria.standard.live.dialog.DialogReLocation;
import com.dalsaria.standard.live.dialog.DialogSubscribeChannel;
import com.dalsaria.standard.live.dialog.DialogTrySeeOver;
import com.dalsaria.standard.live.dialog.DialogUserAgreement;
import com.dalsaria.standard.live.dialog.DialogUserGuide;
import com.dalsaria.standard.live.dialog.ExitDialog;
import com.dalsaria.standard.live.dialog.LoginDialog;
import com.dalsaria.standard.live.event.background.SDKBackGroundEvent;
import com.dalsaria.standard.live.event.feedback.FeedBackEvent;
import com.dalsaria.standard.live.event.play.FullOperateParam;
import com.dalsaria.standard.live.event.play.JumpRechargeEvent;
import com.dalsaria.standard.live.event.play.PersonCenterClickAvatarEvent;
import com.dalsaria.standard.live.event.play.PlayVideoSettingEvent;
import com.dalsaria.standard.live.event.play.SingleOutLoginEvent;
import com.dalsaria.standard.live.event.play.UserSubscribeEvent;
import com.dalsaria.standard.live.event.user.UserInfoChangeEvent;
import com.dalsaria.standard.live.event.vip.UserStateChangeEvent;
import com.dalsaria.standard.live.http.request.SubscribeChannelRequest;
import com.dalsaria.standard.live.http.response.BaseHttpResponse;
import com.dalsaria.standard.live.http.response.CommonConfigBean;
import com.dalsaria.standard.live.instance.LiveDataInstance;
import com.dalsaria.standard.live.livemanager.area.hubei.HuBeiPlayView;
import com.dalsaria.standard.live.livemanager.bean.CommonChannelPlayBean;
import com.dalsaria.standard.live.livemanager.bean.CommonChannelProgramBean;
import com.dalsaria.standard.live.livemanager.bean.EpgBean;
import com.dalsaria.standard.live.livemanager.bean.TryChannelBean;
import com.dalsaria.standard.live.network.basenet.HttpOnResultObserver;
import com.dalsaria.standard.live.network.interceptor.SwitchBackUpInterceptor;
import com.dalsaria.standard.live.network.subscribe.RxCompatException;
import com.dalsaria.standard.live.player.HqMediaPlayerManager;
import com.dalsaria.standard.live.player.OnPlayerStateListener;
import com.dalsaria.standard.live.player.view.PlayVideoView;
import com.dalsaria.standard.live.report.DataReportModel;
import com.dalsaria.standard.live.report.DataReportUtil;
import com.dalsaria.standard.live.support.rxbus.RxBus2;
import com.dalsaria.standard.live.support.rxbus.RxBusSubscription;
import com.dalsaria.standard.live.support.scheduler.ProviderSchedulers;
import com.dalsaria.standard.live.util.ActivityManager;
import com.dalsaria.standard.live.util.BranchAreaManager;
import com.dalsaria.standard.live.util.CalendarUtil;
import com.dalsaria.standard.live.util.ChannelSettingEnum;
import com.dalsaria.standard.live.util.CollectionUtil;
import com.dalsaria.standard.live.util.CommonSpUtil;
import com.dalsaria.standard.live.util.ConfigUtil;
import com.dalsaria.standard.live.util.DBIdUtils;
import com.dalsaria.standard.live.util.FastJsonUtil;
import com.dalsaria.standard.live.util.KeyCodeUtil;
import com.dalsaria.standard.live.util.LiveCpUtil;
import com.dalsaria.standard.live.util.NetUtil;
import com.dalsaria.standard.live.util.PackageUtils;
import com.dalsaria.standard.live.util.ResUtil;
import com.dalsaria.standard.live.util.TimeUtil;
import com.dalsaria.standard.live.util.ToastUtils;
import com.dalsaria.standard.live.util.TrySeeTimerUtil;
import com.dalsaria.standard.live.util.collectlogcat.ALiYunManager;
import com.dalsaria.standard.live.util.collectlogcat.LogcatHelper;
import com.dalsaria.standard.live.util.imageproxy.LoadImageProxy;
import com.dalsaria.standard.live.util.live.LiveJudgeUtil;
import com.dalsaria.standard.live.util.live.LivePlayUtil;
import com.dalsaria.standard.live.view.LiveUserHelpView;
import com.dalsaria.standard.live.view.NetSpeedLoadingView;
import com.dalsaria.standard.live.view.channel.ChannelInfoView;
import com.dalsaria.standard.live.view.channel.ChannelSettingView;
import com.dalsaria.standard.live.view.channel.NumberKeySwitchChannelView;
import com.dalsaria.standard.live.view.channel.TrySeeDisplayView;
import com.dalsaria.standard.live.view.channel.WillVisitDisplayView;
import com.dalsaria.standard.live.view.player.PlayMenuView;
import com.dalsaria.standard.live.view.player.playback.PlayBackProgressView;
import com.dalsaria.standard.live.view.player.timeshift.TimeShiftControllerView;
import com.dalsaria.standard.live.websocket.LongConnectManager;
import com.dalsaria.xlog.XLog;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * @Description: FullPlayVideo Activity -> MVP
 */
public class FullPlayVideoActivity extends BaseMvpActivity<FullPlayPresenter> implements FullPlayContract.IFullPlayIView,
        DialogUserAgreement.OnClickTypeListener, DialogTrySeeOver.OnBackListener {

    private static final String TAG = FullPlayVideoActivity.class.getSimpleName();

    /**
     * Milliseconds a player error waits before delayShowErrorRunnable checks the player again; a
     * stream that is playing again by then produces no error dialog.
     */
    private static final int DELAY_SHOW_ERROR_TIME = 5000;

    /**
     * Milliseconds the playback progress bar stays up after the last seek or play action before
     * hideProgressViewRunnable hides it.
     */
    private static final int HIDE_PROGRESS_CONTROLLER_TIME = 5000;

    /**
     * Milliseconds the channel banner stays up; showChannelInfoVisible removes and reposts
     * hideInfoViewRunnable on every call, so repeated calls extend the time instead of stacking
     * hides.
     */
    private static final int CHANNEL_INFO_SHOW_TIME = 5000;

    /**
     * Milliseconds before hideControllerView closes the time shift controller after the last step
     * or play/pause action.
     */
    private static final int HIDE_PLAYBACK_CONTROLLER_TIME = 5000;

    /**
     * Channel lists keyed by category id, filled by getChannelListByCateId and, under
     * collectCateId, by getChannelCollectList. Up/down switching, neighbour preloading and
     * setCurrentChannelDetail all search these lists, so a category whose list never arrived
     * yields no neighbour and no list bean.
     */
    private final HashMap<String, List<ChannelDetailBean>> channelDetailBeanListHashMap = new HashMap<>();

    /**
     * Throttle records for feedback, keyed by "device" or by a channel id; each list holds one
     * FeedBackTimeInfo per distinct content, carrying the time that content was last sent.
     */
    private final HashMap<String, List<FeedBackTimeInfo>> feedBackTimeMap = new HashMap<>();

    private PlayVideoView liveVideoView;

    private ConstraintLayout rootLayout;

    private GonTextView tvDebugFlag;

    private GonImageView ivSupplierIcon, ivShoppingChannelAd;

    /**
     * switchChannelDetailBean is the channel being switched to or requested;
     * currentChannelDetailBean is the one resolved by setCurrentChannelDetail once playback is
     * confirmed. getPlayFail sets the former back to the latter, so a failed switch does not leave
     * the menu pointing at a channel that never played.
     */
    private ChannelDetailBean switchChannelDetailBean, currentChannelDetailBean;

    /**
     * tempPlayBean holds the bean from the last getPlayUrl; updatePlayViewState copies it into
     * currentChannelPlayBean only when the player reports prepared or playing. Checks on what is
     * actually on screen use currentChannelPlayBean, while retry and error decisions use
     * tempPlayBean, the last request.
     */
    private CommonChannelPlayBean currentChannelPlayBean, tempPlayBean;

    private ExitDialog exitDialog;

    /**
     * Both are built lazily. playErrorDialog sets itself to null on dismiss, so its button label
     * is chosen again for the next error; backCompleteDialog is built once and reused until
     * closeAllDialog drops it.
     */
    private BaseDialog playErrorDialog, backCompleteDialog;

    private LiveUserHelpView userHelpView;

    private TrySeeDisplayView trySeeDisplayView;

    private WillVisitDisplayView visitDisplayView;

    private PlayMenuView playMenuView;

    private DialogTrySeeOver dialogTrySeeOver;

    private ChannelInfoView channelInfoView;

    private ChannelSettingView channelSettingView;

    private TimeShiftControllerView timeShiftControllerView;

    private DialogUserGuide dialogUserGuide;

    private DialogUserAgreement dialogUserAgreement;

    private PlayBackProgressView progressView;

    private LoginDialog loginDialog;

    /**
     * Both RxBus2 subscriptions are made in initEvent and released in unRegisterRxBus during
     * onDestroy.
     */
    private RxBusSubscription<PlayVideoSettingEvent> playVideoSettingEventRxBusSubscription;

    private RxBusSubscription<UserStateChangeEvent> registerOrder;

    private DialogSubscribeChannel dialogSubscribeChannel;

    private DialogChannelNotification dialogChannelNotification;

    private DialogReLocation dialogReLocation;

    private AudioManager audioManager;

    // 圈圈加载View
    private NetSpeedLoadingView netSpeedLoadingView;

    private DialogCancelCollect dialogCancelCollect;

    private NumberKeySwitchChannelView numberKeySwitchChannelView;

    /**
     * Trial countdown. cancelSeeTimer only stops it and keeps the object, while cancelTrySeeView
     * and cancelOnlyTrySee also set it to null so startTrySeeTimer builds a new one.
     */
    private TrySeeTimerUtil seeTimeUtil;

    /**
     * Base configuration: loaded from shared preferences in getIntentData and replaced by the
     * server copy in getRequestBaseConfig. It supplies the trial length, date ranges, default
     * channel, logo and agreement text.
     */
    private CommonConfigBean commonConfig;

    /**
     * isPlayBackCompleted is set when playback reaches its end and makes the next seek reopen the
     * URL instead of seeking a finished player. isBackingLive keeps onKeyDown's BACK-to-live
     * branch from running again until onVideoPlaying clears it.
     */
    private boolean isPlayBackCompleted, isBackingLive;

    /**
     * isRequestChannelMenu and isRequestChannelList record that the first menu and channel list
     * replies arrived; firstExpandChannelMenu needs both. isFirstAuth makes onAuthSuccess run the
     * startup requests only the first time.
     */
    private boolean isRequestChannelMenu, isRequestChannelList, isFirstAuth = true;

    /**
     * isKeyReleased is cleared by switchChannel and set again by any ACTION_UP in
     * dispatchKeyEvent, so a held up or down key switches one channel instead of one per key
     * repeat.
     */
    private boolean isAuthSuccess = false, isKeyReleased = true;

    /**
     * lastPlayBackSecond is the time shift offset last requested, so startTimeShiftRunnable skips
     * an offset that did not change. totalTime is the playback duration used to scale drags on the
     * seek bar. startSeekTime marks when a run of left/right seeking began.
     */
    private long lastPlayBackSecond, totalTime, startSeekTime;

    //首次进入时是否展开频道菜单
    private boolean isExpandMenu, isShowing, isNoFirstEnterConnect;

    /**
     * firstPlayChannelId and firstPlayCateId name the channel asked for at launch.
     * smallRoutineCode is non-empty while a location check blocks playback, which makes startPlay
     * and the silence timer do nothing. firstDefaultCateId is the first menu category, used when
     * no default channel is configured.
     */
    private String firstPlayChannelId = "", firstPlayCateId, smallRoutineCode, firstDefaultCateId;

    /**
     * isPlayPreparing gates the left/right controls in showShiftOrPlayBack: requestPlayUrl sets it
     * true only for time shift requests, and onVideoPlaying sets it true. isFirstRequestPlayUrl
     * makes the first getChannelDetail after playUriChannel request the URL by the launch ids.
     */
    private boolean isPlayPreparing, isFirstRequestPlayUrl;

    /**
     * isDownUpChannel makes getChannelDetail delay the URL request by 500 ms for up/down switches.
     * isNoShowChannelInfo suppresses the channel banner; startPlay clears it after skipping the
     * banner once. isUserPausePlay keeps the silence timer from re-requesting a stream the user
     * paused.
     */
    private boolean isDownUpChannel, isNoShowChannelInfo, isUserPausePlay;

    //长链接wsId上传及多账号登录状态
    private boolean isUploadWsIdSuccess, isMoreAccountLogin;

    //购物频道广告vo
    private List<ShoppingChannelBean> mShoppingChannelAdList;

    /**
     * Launcher user info parsed in synchronizeLoginStateToServer; getOsLoginToken stores its id
     * once the server login succeeds, so the same account is not synced again.
     */
    private OSUserInfoBean osUserInfoBean;

    /**
     * Obtained in getPresenter. It carries operation commands observed in initListener, plus the
     * current play bean, the video view and the local subscription list.
     */
    private FullPlayViewModel playViewModel;

    /**
     * Time of the last decoder switch; choosing the decoder already in use within 2000 ms of it is
     * ignored.
     */
    private long clickPlayMediaCodeTime;

    /**
     * The log upload started by reportLog; onDestroy cancels it.
     */
    private OSSAsyncTask task;

    /**
     * logPath is the remote object key of the last log upload, sent to the server after the upload
     * reports success. collectCateId is the category id under which the favourites list is cached.
     */
    private String logPath, collectCateId;

    /**
     * Time the play error dialog was last shown or its button pressed; executePlayErrorOperate
     * does not show it again within 6 s of this time.
     */
    private long playerErrorTimeMill;

    /**
     * Besides returning a new presenter, this obtains the activity-scoped FullPlayViewModel into
     * playViewModel as a side effect.
     */
    @Override
    protected FullPlayPresenter getPresenter() {
        playViewModel = ViewModelProviders.of(this).get(FullPlayViewModel.class);
        return new FullPlayPresenter();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_full_play_video_db_layout;
    }

    /**
     * The installed function-key callback returns false for every event, so no function key is
     * consumed through it.
     */
    @Override
    protected void init() {
        super.init();
        setFnKeyCallback(new BaseActivity.FnKeyCallback(this) {
            @Override
            public boolean dispatchFnKeyEvent(KeyEvent event) {
                return false;
            }
        });
    }

    /**
     * Binds the layout views and gives playMenuView the presenter so it can issue its own
     * requests. The debug flag is visible only when DalsaRiaLive reports a debug build.
     */
    @Override
    protected void initView() {
        super.initView();
        liveVideoView = findViewById(R.id.video_view);
        ivSupplierIcon = findViewById(R.id.iv_supplier_icon);
        rootLayout = findViewById(R.id.video_cl_container);
        channelInfoView = findViewById(R.id.channel_info_view);
        channelSettingView = findViewById(R.id.channel_setting_view);
        timeShiftControllerView = findViewById(R.id.play_back_view);
        playMenuView = findViewById(R.id.play_menu_view);
        progressView = findViewById(R.id.play_progress_view);
        netSpeedLoadingView = findViewById(R.id.fl_lotti);
        ivShoppingChannelAd = findViewById(R.id.full_play_iv_bottom_ad);
        tvDebugFlag = findViewById(R.id.activity_full_play_video_tv_debug_flag);
        playMenuView.setMPresenter(mPresenter);
        tvDebugFlag.setVisibility(DalsaRiaLive.getInstance().isDebug() ? View.VISIBLE : View.GONE);
    }

    /**
     * Startup order: keep the screen on, open the long connection and network receiver, read
     * intent and cached config, take audio focus, set up the player, sync login when isOSLive,
     * then start the presenter requests, logging, boot report and CP config request.
     */
    @Override
    protected void initData() {
        //开启屏幕常亮
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        //开启长链接
        LongConnectManager.getInstance().openWebSocket();
        //注册网络监听
        ReceiverHelp.get().registerReceiver(DalsaRiaLive.getInstance().getContext());
        collectCateId = getResources().getString(R.string.channel_collect_cat_id);
        // Set before any request, because startPlay drops every play URL that arrives while
        // isShowing is false.
        isShowing = true;
        getIntentData();
        requestAudioFocus();
        initPlayer();
        if (BranchAreaManager.isOSLive()) {
            synchronizeLoginStateToServer();
        }
        request();
        startLogThread();
        DataReportUtil.getInstance().setDebugMode(false);
        DataReportUtil.getInstance().bootReport(FullPlayVideoActivity.this, ConfigUtil.getReportingInterval(),
                "live_init", "init");
        CommonSpUtil.putString(CommonSpUtil.SpKey.LAST_EXIT_AREA_CP, LiveCpUtil.getAreaCp());
        initCpInfo();
    }

    private void initCpInfo() {
        // 通过playMenuView的消息队列延后请求CP配置
        playMenuView.post(() -> mPresenter.requestCpConfigInfo());
    }

    /**
     * Requests lasting focus with a null listener, so focus changes are not observed here.
     * onDestroy abandons focus with the same null listener.
     */
    private void requestAudioFocus() {
        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        audioManager.requestAudioFocus(null, AudioManager.USE_DEFAULT_STREAM_TYPE, AudioManager.AUDIOFOCUS_GAIN);
    }

    private void getIntentData() {
        isExpandMenu = getIntent().getBooleanExtra("isExpandMenu", false);
        isExpandMenu = true;
        // Cached config is loaded here so code that reads commonConfig, such as getPlayUrl and
        // prepareRequestAllChannel, has values before the server config arrives.
        commonConfig = CommonSpUtil.getConfigBean();
    }

    /**
     * Applies the saved aspect setting and decoder choice before any stream is opened, then hands
     * the video view to the view model.
     */
    private void initPlayer() {
        setPlayScreenSize();
        switchPlayer(ConfigUtil.getPlayerEncodeType());
        playViewModel.setPlayVideoView(liveVideoView);
    }

    /**
     * Starts log capture only when both storage permissions are already granted. Otherwise capture
     * waits until reportLog requests them and onRequestPermissionsResult starts it.
     */
    private void startLogThread() {
        if (checkPermission(permissions)) {
            LogcatHelper.getInstance().start();
        }
    }

    /**
     * 检测权限
     */
    private boolean checkPermission(String[] permissions) {
        // Only the first two entries of permissions are checked, which are the read and the write
        // storage permission.
        return (ContextCompat.checkSelfPermission(FullPlayVideoActivity.this, permissions[0]) == PackageManager.PERMISSION_GRANTED
                        && ContextCompat.checkSelfPermission(FullPlayVideoActivity.this, permissions[1])
                                   == PackageManager.PERMISSION_GRANTED);
    }

    /**
     * Order matters: checkPermission reads index 0 and index 1 of this array.
     */
    private final String[] permissions = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
    };
    /**
     * Request code that onRequestPermissionsResult matches to start log capture.
     */
    private static final int PERMISSION_CODE = 100;

    /**
     * 开始提权
     */
    private void initPermissions() {
        ActivityCompat.requestPermissions(FullPlayVideoActivity.this, permissions, PERMISSION_CODE);
    }

    /**
     * Log capture starts only when every returned result is granted. Any denial, or an empty
     * result array as returned for a cancelled request, shows the no-permission toast instead.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == PERMISSION_CODE) {
            if (grantResults.length > 0) {
                for (int grantResult : grantResults) {
                    if (PackageManager.PERMISSION_GRANTED != grantResult) {
                        ToastUtils.show(R.string.do_not_have_permission);
                        return;
                    }
                }
                LogcatHelper.getInstance().start();
                ToastUtils.show(R.string.upload_log_success);
            } else {
                ToastUtils.show(R.string.do_not_have_permission);
            }
        }
    }

    /**
     * 同步第三方登录(欧视)
     *
     * @return 是否同步了登录状态
     */
    private boolean synchronizeLoginStateToServer() {
        String userId = LauncherUtils.getUserId(this);
        // A launcher user id that is empty or "-1" counts as not logged in on the launcher.
        boolean privacyLogin = !TextUtils.isEmpty(userId) && !"-1".equals(userId);
        // Id of the launcher account last synced to the server; getOsLoginToken writes it and
        // logout clears it.
        String savedOSUserId = CommonSpUtil.getString(CommonSpUtil.SpKey.OS_LOGIN_USER_ID, "");
        XLog.i(TAG, "synchronizeLoginStateToServer  " + privacyLogin + "  " + savedOSUserId);

        if (privacyLogin) { //已在第三方隐私登录
            //获取用户信息
            String userInfoJson = LauncherUtils.getUserInfo(DalsaRiaLive.getInstance().getContext());
            if (!TextUtils.isEmpty(userInfoJson)) {
                osUserInfoBean = FastJsonUtil.getInstance().fromJson(userInfoJson, OSUserInfoBean.class);
                if (osUserInfoBean != null) {
                    //登录过的账号不再登录
                    if (TextUtils.isEmpty(savedOSUserId) || !savedOSUserId.equals(osUserInfoBean.getId())) {
                        // Syncs only when no account was synced before or a different account is
                        // logged in now; the reply comes back in getOsLoginToken. Returning true
                        // tells onResume not to restore playback itself.
                        mPresenter.synchronizeOSLoginState(osUserInfoBean.getId(), osUserInfoBean.getNickname(),
                                osUserInfoBean.getHeadimgUrl());
                        return true;
                    }
                }
            }
        } else if (!privacyLogin) { //未在第三方隐私登录，退出服务端登录状态
            // The launcher has no user but this app still holds a server login: token, user info
            // and synced id are cleared, the logout is posted on EventBus, and the menu is closed.
            if (CommonSpUtil.isLogin()) { // 已登录服务端账号，需退出服务端登录状态
                CommonSpUtil.putString(CommonSpUtil.SpKey.USER_TOKEN, "");
                CommonSpUtil.putString(CommonSpUtil.SpKey.USER_INFO, "");
                CommonSpUtil.putString(CommonSpUtil.SpKey.OS_LOGIN_USER_ID, "");
                EventBus.getDefault().post(new UserInfoChangeEvent(UserInfoChangeEvent.USER_OUT_LOGIN, null));
                hidePlayMenuView();
                return true;
            }
        }
        // false means nothing changed: the same account was already synced, the launcher user info
        // was missing or did not parse, or both sides were already logged out.
        return false;
    }

    /**
     * 初始化请求
     */
    private void request() {
        // Shows the loading spinner, which hideSpeedLoadingView removes once a video plays, an
        // error is handled or onAuthFail runs.
        mPresenter.initSdk();
        mPresenter.requestShoppingAdUrl();
        // The exit QR code is requested only when isTVHome; getQuitCode applies it if the exit
        // dialog is open.
        if (BranchAreaManager.isTVHome()) {
            mPresenter.requestQuitCode();
        }
        netSpeedLoadingView.showNetSpeedLoadView();
    }

    @Override
    protected void initListener() {
        // Prepared and playing both call updatePlayViewState to promote tempPlayBean. Completion
        // and errors decide between showing a dialog and requesting the URL again.
        liveVideoView.setOnPlayStateListener(new OnPlayerStateListener() {
            @Override
            public void onVideoPrepared() {
                // Sized again after preparation because FIT_SCREEN takes the size from the video's
                // own width and height.
                setPlayScreenSize();
                updatePlayViewState();
                initPlayerProgressView();
                // isWaSu starts the trial timer at prepare; every other CP starts it at playing.
                if (LiveCpUtil.isWaSu()) {
                    flagTrySeeTimer();
                }
            }

            @Override
            public void onVideoPlaying() {
                // Reaching playing ends a back-to-live, enables the left/right controls and clears
                // the completed flag, so a later seek does not reopen the URL.
                isBackingLive = false;
                isPlayPreparing = true;
                isPlayBackCompleted = false;
                updatePlayViewState();
                // Shows or removes the replay badge according to the newly promoted
                // currentChannelPlayBean.
                flagShowReplayInfoView();
                if (!LiveCpUtil.isWaSu()) {
                    flagTrySeeTimer();
                }
                showShoppingChannelAd();

                hideSpeedLoadingView();
                cancelLoadingDialog();
                hidePlayControllerView();
                // A stream that recovers closes the error dialog shown for its earlier failure.
                if (playErrorDialog != null && playErrorDialog.isShowing()) {
                    playErrorDialog.dismiss();
                }

                //数据上报
                if (currentChannelDetailBean != null && currentChannelPlayBean != null) {
                    // Watch reporting starts only when the player is actually playing and both
                    // beans are known; closeLastDisposable ends it on completion, error or
                    // destroy.
                    if (playMenuView != null && liveVideoView != null && liveVideoView.isPlaying()) {
                        DataReportUtil.getInstance().watchInfoReport(FullPlayVideoActivity.this,
                                ConfigUtil.getReportingInterval(), liveVideoView,
                                currentChannelDetailBean.getCategoryId(), playMenuView.getCateName(currentChannelDetailBean.getCategoryId()),
                                currentChannelDetailBean, currentChannelPlayBean,
                                "live_media_play",
                                "play_detail", LivePlayUtil.getProgramStartTime(currentChannelPlayBean));
                    }
                }
            }

            @Override
            public void onVideoCompleted() {
                // Playback that ends offers a return to live. A live stream that ends, judged on
                // tempPlayBean, is requested again through retryRequestPlayUrl.
                if (LiveJudgeUtil.isPlayBack(currentChannelPlayBean)) {
                    isPlayBackCompleted = true;
                    // Built once and reused for later completions; its button starts backLive and
                    // then dismisses the dialog.
                    if (backCompleteDialog == null) {
                        backCompleteDialog = new BaseDialog.Builder(FullPlayVideoActivity.this)
                                                     .setTitle(getString(R.string.live_back_completed_tips))
                                                     .setCancelButton(R.string.back_to_live, (dialog, which) -> {
                                                         backLive();
                                                         dialog.dismiss();
                                                     }).build();
                    }
                    backCompleteDialog.show();
                } else if (LiveJudgeUtil.isLive(tempPlayBean)) { // 直播播放完毕后，重新请求接口
                    retryRequestPlayUrl();
                }

                hideSpeedLoadingView();
                if (DataReportModel.getInstance().getWatchInfoCallBack() != null) {
                    DataReportModel.getInstance().getWatchInfoCallBack().isComplete();
                }
                // Ends the current watch-report task, since nothing is playing any more.
                closeLastDisposable();
            }

            @Override
            public void onVideoPlayError(int errorCode, String errorMessage) {
                XLog.i(TAG, "onError: " + errorCode + " " + errorMessage);
                // On isWaSu(), error 205 ends the trial, as the HuBei SDK's preview gate does. Any
                // other error is checked again after DELAY_SHOW_ERROR_TIME, and only a player still
                // stopped then counts as failed.
                if (LiveCpUtil.isWaSu() && errorCode == 205 || LiveCpUtil.isHuBei() && errorCode == HuBeiPlayView.PREVIEW_OVER) {
                    // the countdown view goes first: cancelTrySeeView also closes the trial-over dialog
                    cancelTrySeeView();
                    showDialogTrySeeOver();
                } else {
                    // Removing first keeps one pending check, so a burst of errors is judged 5000
                    // ms after the last of them rather than after the first.
                    liveVideoView.removeCallbacks(delayShowErrorRunnable);
                    liveVideoView.postDelayed(delayShowErrorRunnable, DELAY_SHOW_ERROR_TIME);
                }
                if (DataReportModel.getInstance().getWatchInfoCallBack() != null) {
                    DataReportModel.getInstance().getWatchInfoCallBack().isPlayError();
                }
            }

            @Override
            public void onVideoSeekTo(boolean finished) {
                XLog.i(TAG, "onVideoSeekTo " + finished);
                // An unfinished seek shows the spinner. Any seek stops the trial countdown;
                // flagTrySeeTimer restarts it from the stored played time when the stream plays
                // again, or on prepare for isWaSu.
                if (!finished) {
                    showSpeedLoading();
                }
                cancelSeeTimer();
            }
        });

        liveVideoView.setOnPlayVideoViewTouchListener(new PlayVideoView.OnPlayVideoViewTouchListener() {
            @Override
            public void playVideoSingleTap() {
                // A tap toggles the channel menu; opening it also requests fresh menu data.
                if (playMenuView.isShowing()) {
                    hidePlayMenuView();
                } else {
                    requestMenuData();
                    showCurrentViewHideOther(playMenuView);
                }
            }

            @Override
            public void onFling(int type) {
                // FLING_UP switches with isDown=false, FLING_DOWN with isDown=true, and
                // FLING_LEFT_OR_RIGHT opens playback or time shift controls. The menu and settings
                // block all three.
                switch (type) {
                    case PlayVideoView.FLING_UP:
                        if (!playMenuView.isShowing() && !channelSettingView.isShowing()) {
                            switchChannel(false);
                        }
                        break;
                    case PlayVideoView.FLING_DOWN:
                        if (!playMenuView.isShowing() && !channelSettingView.isShowing()) {
                            switchChannel(true);
                        }
                        break;
                    case PlayVideoView.FLING_LEFT_OR_RIGHT:
                        if (!playMenuView.isShowing() && !channelSettingView.isShowing()) {
                            // Users without VIP are sent to the recharge screen instead of
                            // seeking.
                            if (!LiveJudgeUtil.isVip()) {
                                jumpRechargeMemberActivity();
                                return;
                            }
                            // In playback a fling opens the progress bar at the current position
                            // and arms its auto-hide; other play types go to showShiftOrPlayBack
                            // as a forward step.
                            if (LiveJudgeUtil.isPlayBack(currentChannelPlayBean)) {
                                if (View.GONE == progressView.getVisibility()) {
                                    progressView.setShow(true);
                                    progressView.setTotalTime(liveVideoView.getTotalTime());
                                    progressView.showProgress(liveVideoView.getCurrentTime());
                                    // Left false, so the next hidePlayerProgressView schedules a
                                    // seek to the bar's position.
                                    isFirstPressLeftOrRight = false;
                                }
                                //重置自动隐藏seekbar的计时器
                                progressView.removeCallbacks(hideProgressViewRunnable);
                                progressView.postDelayed(hideProgressViewRunnable, HIDE_PROGRESS_CONTROLLER_TIME);
                            } else {
                                showShiftOrPlayBack(true);
                            }
                        }
                        break;
                    default:
                        break;
                }
            }
        });

        // Touch play button: same pause/resume as the playback branch of
        // continuePlayOrPauseOperate. Pausing cancels the auto-hide so the bar stays while paused;
        // resuming arms it again.
        progressView.setOnClickPlayButtonListener(() -> {
            if (LiveJudgeUtil.isPlayBack(currentChannelPlayBean) && progressView.isShowing()) {
                progressView.removeCallbacks(hideProgressViewRunnable);
                if (liveVideoView.isPlaying()) {
                    pauseVideo(true);
                    progressView.setImagePlayState(false);
                    isUserPausePlay = true;
                    hideSpeedLoadingView();
                } else {
                    isUserPausePlay = false;
                    liveVideoView.start();
                    progressView.setImagePlayState(true);
                    progressView.postDelayed(hideProgressViewRunnable, HIDE_PROGRESS_CONTROLLER_TIME);
                }
            }
        });

        // The drag listeners are attached only when the view has a seek bar.
        if (progressView.getPlayerSeekBar() != null) {
            progressView.setOnActionUpListener(new PlayBackProgressView.OnActionUpListener() {
                @Override
                public void onActionDown() {
                    // While the finger is down, the auto-hide, any pending seek and the bar's own
                    // timer are stopped so nothing interrupts the drag.
                    progressView.removeCallbacks(hideProgressViewRunnable);
                    liveVideoView.removeCallbacks(seekToRunnable);
                    progressView.closeTimer();
                }

                @Override
                public void onActionMove(long move) {
                    // move is scaled by totalTime / 100: move 25 with totalTime 1,800,000 ms gives
                    // 450,000 ms, which is only shown on the bar; no seek happens until the finger
                    // lifts.
                    long processTime = move * totalTime / 100;
                    progressView.getPlayerSeekBar().setProgress(processTime);
                    progressView.showProgress(processTime);
                }

                @Override
                public void onActionUp() {
                    // Lifting the finger applies the drag through hidePlayerProgressView, which
                    // schedules the seek and the auto-hide.
                    progressView.setShow(true);
                    hidePlayerProgressView();
                }
            });
        }

        timeShiftControllerView.setOnTimeShiftTouchListener(new TimeShiftControllerView.OnTimeShiftTouchListener() {
            @Override
            public void onTouchTimeShit(boolean isRight) {
                showTimeShiftView(isRight);
            }

            @Override
            public void onClickScreenCenter() {
                continuePlayOrPauseOperate();
            }
        });

        // Settings reach this LiveData both from the settings view and, through postValue in
        // initEvent, from RxBus events, so every case runs on the main thread.
        channelSettingView.getSettingLiveData().observe(this, playerSetting -> {
            switch (playerSetting) {
                case FULL_SCREEN://全屏播放
                case FIT_SCREEN://适应屏幕播放
                case FOUR_TO_THREE://四三播放
                case SIXTEEN_TO_NINE://十六九播放
                    // An aspect choice is stored first, then setPlayScreenSize applies it at once.
                    CommonSpUtil.putInt(CommonSpUtil.SpKey.SCREEN_SIZE_KEY, playerSetting.getType());
                    setPlayScreenSize();
                    break;
                case PLAYER_HARD_DECODE://切换解码方式
                case PLAYER_SOFT_DECODE:
                case PLAYER_SYSTEM_DECODE:
                    // Choosing the decoder already in use within 2000 ms of the last switch is
                    // ignored; after 2000 ms the same choice reopens the stream anyway.
                    if (ConfigUtil.getPlayerEncodeType() == playerSetting.getType()
                                && TimeUtil.getCurrentTimeMill() - clickPlayMediaCodeTime <= 2000) {
                        return;
                    }
                    // Keeps the channel banner from showing when the stream reopens below.
                    isNoShowChannelInfo = true;
                    clickPlayMediaCodeTime = TimeUtil.getCurrentTimeMill();
                    CommonSpUtil.putInt(CommonSpUtil.SpKey.CHANNEL_PLAYER_TYPE, playerSetting.getType());
                    EventBus.getDefault().post(new FullOperateParam(FullOperateParam.PLAYER_TYPE_CHANGE_EVENT));
                    // Sets the player index now; recoverBeforePlayState then requests the stream
                    // again so it opens with the new setting.
                    switchPlayer(playerSetting.getType());
                    if (!channelSettingView.isShowing()) {
                        channelSettingView.refreshData();
                    }
                    XLog.i("--setting--", "type::" + playerSetting.getType());
                    // For playback the position and URL are saved first, so initPlayerProgressView
                    // seeks back to that position once the reopened stream is prepared.
                    if (LiveJudgeUtil.isPlayBack(currentChannelPlayBean)) { // 回放
                        progressView.setLiveBackLastPlayPosition(liveVideoView.getCurrentTime());
                        progressView.setLiveBackLastPlayUrl(currentChannelPlayBean.getPlayUrl());
                    }
                    recoverBeforePlayState();
                    break;
                case SETTING_DEFINITION://切换清晰度
                    String videoDefinitionType = ConfigUtil.getVideoDefinitionType();
                    // Choosing the definition that is already stored does nothing.
                    if (!TextUtils.isEmpty(videoDefinitionType) && videoDefinitionType.equals(playerSetting.getContent())) {
                        return;
                    }
                    isNoShowChannelInfo = true;
                    CommonSpUtil.putString(CommonSpUtil.SpKey.VIDEO_DEFINITION_SETTING, playerSetting.getContent());

                    if (!channelSettingView.isShowing()) {
                        channelSettingView.refreshData();
                    }
                    XLog.i("--setting--", "type::" + playerSetting.getType());
                    if (LiveJudgeUtil.isPlayBack(currentChannelPlayBean)) { // 回放
                        progressView.setLiveBackLastPlayPosition(liveVideoView.getCurrentTime());
                        progressView.setLiveBackLastPlayUrl(currentChannelPlayBean.getPlayUrl());
                    }
                    recoverBeforePlayState();
                    break;
                case ADD_FAVORITE://收藏频道
                    // Collecting needs login and then VIP. A channel that is already collected
                    // asks for confirmation to cancel instead of collecting again.
                    if (CommonSpUtil.isLogin()) {
                        if (LiveJudgeUtil.isVip()) {
                            if (currentChannelDetailBean != null) {
                                if (currentChannelDetailBean.getIsCollect() == 1) {
                                    showCancelCollectDialog();
                                } else {
                                    mPresenter.requestCollectChannel(true,
                                            currentChannelDetailBean.getCategoryId(),
                                            currentChannelDetailBean.getChannelId(),
                                            "1");
                                }
                            }
                        } else {
                            ToastUtils.show(R.string.please_buy_member_again_collect);
                            jumpRechargeMemberActivity();
                        }
                    } else {
                        ToastUtils.show(R.string.please_login_again_collect);
                        showLoginDialog();
                    }
                    // The settings panel closes whichever branch ran.
                    channelSettingView.showSettingView(false);
                    break;
                case PROGRAM_LIST://显示节目单
                    requestMenuData();
                    showCurrentViewHideOther(playMenuView);
                    break;
                case QUESTION_FEED:
                    //上传问题反馈信息
                    FeedBackEvent feedBackEvent = new FeedBackEvent();
                    feedBackEvent.setContent(playerSetting.getContent());
                    feedBackEvent.setMessage("problem");
                    // getFeedBackEvent handles this on a background thread and sends the same text
                    // for a channel at most once every 5 minutes.
                    EventBus.getDefault().post(feedBackEvent);
                    break;
                default:
                    break;
            }
        });

        // Commands from the menu and other views, passed through the shared view model.
        playViewModel.getLiveDataFullOperate().observe(this, param -> {
            if (param == null) {
                return;
            }
            if (param.getCommand() == FullOperateParam.PROGRAM_SUBSCRIBE_EVENT) {
                // Only live programs can be subscribed; extra 1 is the live flag and extra 2 the
                // prepared request.
                boolean isLive = (boolean) param.getExtraData1();
                if (isLive) {
                    SubscribeChannelRequest request = (SubscribeChannelRequest) param.getExtraData2();
                    requestSubscribe(request);
                } else {
                    ToastUtils.show(R.string.coming_soon);
                }
            } else if (param.getCommand() == FullOperateParam.GET_PROTOCOL_COMMAND) {
                // Catch-up needs login and then VIP; each failure leads to the login dialog or the
                // recharge screen.
                if (!CommonSpUtil.isLogin()) {
                    ToastUtils.show(getString(R.string.please_login_again_play_back));
                    showLoginDialog();
                    return;
                }
                if (!LiveJudgeUtil.isVip()) {
                    ToastUtils.show(getString(R.string.please_recharge_member_and_look_back));
                    jumpRechargeMemberActivity();
                    return;
                }

                showCurrentViewHideOther(liveVideoView);

                // The chosen program becomes the switch channel's EPG, so requestPlayUrl sends
                // that program's start and end times.
                CommonChannelProgramBean programBean = (CommonChannelProgramBean) param.getExtraData1();
                switchChannelDetailBean = (ChannelDetailBean) param.getExtraData2();
                fillPlayBackInfoData(switchChannelDetailBean.getChannelId(), programBean, true);
                updateSwitchDetailViewModel();
                //获取回放URL
                requestPlayUrl(switchChannelDetailBean, LiveJudgeUtil.PLAY_TYPE_PLAY_BACK);
            } else if (param.getCommand() == FullOperateParam.GET_PROGRAM_LIST) {
                if (param.getExtraData1() instanceof ChannelDetailBean) {
                    ChannelDetailBean channelDetailBean = (ChannelDetailBean) param.getExtraData1();
                    // The guide window is the configured date range that contains the current
                    // EPG's start. Date bounds are seconds and EPG stamps milliseconds, so btime
                    // 1,000 and etime 2,000 cover stamps 1,000,000 to 2,000,000. Another channel,
                    // or no matching range, leaves 0 and 0.
                    long startTime = 0, endTime = 0;
                    if (currentChannelDetailBean != null
                                && channelDetailBean.getChannelId().equals(currentChannelDetailBean.getChannelId())
                                && commonConfig != null
                                && !CollectionUtil.isEmpty(commonConfig.getDate())
                                && currentChannelDetailBean.getCurrentEpg() != null) {
                        for (CommonConfigBean.DateBean dateBean : commonConfig.getDate()) {
                            EpgBean epgBean = currentChannelDetailBean.getCurrentEpg();
                            if (epgBean.getStartTimeStamp() >= dateBean.getBtime() * 1000
                                        && epgBean.getStartTimeStamp() <= dateBean.getEtime() * 1000) {
                                startTime = dateBean.getBtime();
                                endTime = dateBean.getEtime();
                                break;
                            }
                        }
                    }
                    XLog.i(TAG, "GET_PROGRAM_LIST" + startTime + "  " + endTime);
                    requestProgramList(channelDetailBean.getChannelId(), startTime, endTime);
                }
            } else if (param.getCommand() == FullOperateParam.GET_CHANNEL_DETAIL) {
                // Choosing a channel in the menu closes the overlays, fills its current program,
                // publishes it, then requests its guide and live URL.
                showCurrentViewHideOther(liveVideoView);
                if (param.getExtraData1() instanceof ChannelDetailBean) {
                    switchChannelDetailBean = (ChannelDetailBean) param.getExtraData1();
                    LivePlayUtil.fillChannelDetailProgramInfo(switchChannelDetailBean);
                    updateSwitchDetailViewModel();
                    requestProgramList(switchChannelDetailBean.getChannelId(), 0, 0);
                    //获取直播URL
                    requestPlayUrl(switchChannelDetailBean, LiveJudgeUtil.PLAY_TYPE_LIVE);
                }
            } else if (param.getCommand() == FullOperateParam.GET_PROGRAM_DATE_LIST_EVENT) {
                ChannelDetailBean channelDetailBean = (ChannelDetailBean) param.getExtraData1();
                CommonConfigBean.DateBean date = (CommonConfigBean.DateBean) param.getExtraData2();
                if (channelDetailBean != null) {
                    requestProgramList(channelDetailBean.getChannelId(), date.getBtime(), date.getEtime());
                }
            } else if (param.getCommand() == FullOperateParam.REFRESH_CURRENT_PLAY_CHANNEL_INFO) {
                // Makes the given bean both the switch and the current channel without requesting
                // a new URL.
                switchChannelDetailBean = (ChannelDetailBean) param.getExtraData1();
                currentChannelDetailBean = switchChannelDetailBean;
                updateSwitchDetailViewModel();
            }
        });

        // Starts the silence watchdog; bindToLifecycle ends it with the activity.
        startRetryRequestPlayUrlTimer();
    }

    /**
     * 移除UserHelpView
     */
    private void removeUserHelpView() {
        // Shows the supplier logo again, which showUserHelpView hid.
        ivSupplierIcon.setVisibility(View.VISIBLE);
        if (userHelpView != null) {
            rootLayout.removeView(userHelpView);
            userHelpView = null;
        }
    }

    /**
     * 隐藏加载转圈View
     */
    private void hideSpeedLoadingView() {
        netSpeedLoadingView.hideNetSpeedLoadingView();
    }

    /**
     * 恢复播放状态并延时隐藏进度条
     */
    private void hidePlayControllerView() {
        // Runs when playback resumes: both play icons are reset, any controller still showing gets
        // its auto-hide armed, and the user-paused flag is cleared.
        progressView.setImagePlayState(true);
        timeShiftControllerView.setImagePlayState(true);
        if (progressView.isShowing()) {
            progressView.postDelayed(hideProgressViewRunnable, HIDE_PROGRESS_CONTROLLER_TIME);
        }
        if (timeShiftControllerView.isShowing()) {
            timeShiftControllerView.postDelayed(hideControllerView, HIDE_PLAYBACK_CONTROLLER_TIME);
        }
        isUserPausePlay = false;
    }

    /**
     * 同步当前切换的频道信息
     */
    private void updateSwitchDetailViewModel() {
        // Publishes the switch channel to the shared LiveDataInstance so other views see the same
        // selection.
        LiveDataInstance.getInstance().setSwitchDetailBean(switchChannelDetailBean);
    }

    /**
     * 开启计时器，无声音请求新地址
     */
    private void startRetryRequestPlayUrlTimer() {
        // Every getRetryPlayTime() seconds, a live, viewable, unpaused channel that produces no
        // audio gets a second check after the same delay, and only silence at both points requests
        // the URL again. With 10 s: silent at the 10 s tick, checked again at 20 s, retried then.
        Observable.interval(ConfigUtil.getRetryPlayTime(), TimeUnit.SECONDS)
                .compose(bindToLifecycle())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new HttpOnResultObserver<Long>() {
                    @Override
                    protected void onResult(Long aLong) {
                        XLog.i(TAG, "startRetryRequestPlayUrlTimer " + isMusicActive() + " " + isUserPausePlay);
                        // Empty smallRoutineCode means no location block; a paid channel needs
                        // VIP; isShowing stops the checks while the screen is stopped.
                        if (currentChannelDetailBean != null
                                    && TextUtils.isEmpty(smallRoutineCode)
                                    && (LiveJudgeUtil.isFree(currentChannelDetailBean.getIsPay())
                                                || LiveJudgeUtil.isVip())
                                    && isShowing
                                    && liveVideoView != null
                                    && LiveJudgeUtil.isLive(currentChannelPlayBean)
                                    && !isUserPausePlay) {
                            XLog.i(TAG, " startRetryRequestPlayUrlTimer read delay request " + isMusicActive() + " " + liveVideoView.isPlaying());
                            if (!isMusicActive()) {
                                liveVideoView.postDelayed(delayNoMusicPlayTryRunnable, ConfigUtil.getRetryPlayTime() * 1000L);
                            }
                        }
                    }

                    @Override
                    protected void onError(RxCompatException e) {

                    }
                });
    }

    /**
     * 无声音时重新请求播放地址
     */
    private final Runnable delayNoMusicPlayTryRunnable = new Runnable() {
        @Override
        public void run() {
            // Second silence check; retryRequestPlayUrl still applies its own live-only and
            // retry-count limits.
            XLog.i(TAG, " startRetryRequestPlayUrlTimer start  request " + isMusicActive() + " " + liveVideoView.isPlaying());
            if (!isMusicActive()) {
                retryRequestPlayUrl();
            }
        }
    };

    /**
     * 无声音检测
     */
    public boolean isMusicActive() {
        try {
            // true means sound is present, so isWaSu, a missing AudioManager and any exception
            // never trigger a silence retry.
            if (LiveCpUtil.isWaSu()) {
                return true;
            }
            if (audioManager == null) {
                return true;
            }
            boolean musicActive = audioManager.isMusicActive();
            // Audio while the spinner shows means the stream is playing, so the spinner is hidden
            // here.
            if (musicActive && netSpeedLoadingView.isShowing()) {
                hideSpeedLoadingView();
            }
            return musicActive;
        } catch (Exception e) {
            e.printStackTrace();
            return true;
        }
    }

    /**
     * 延时检测播放状态，未播放则执行错误处理
     */
    private final Runnable delayShowErrorRunnable = new Runnable() {
        @Override
        public void run() {
            // Runs DELAY_SHOW_ERROR_TIME after the last error; a player that plays again within
            // that time is left alone.
            if (liveVideoView != null) {
                Log.i(TAG, "run: " + liveVideoView.isPlaying());
                if (!liveVideoView.isPlaying()) {
                    executePlayErrorOperate();
                }
            }
        }
    };

    private void executePlayErrorOperate() {
        // Failure handling: stop the trial view, show the error dialog at most once every 6 s,
        // request a live URL again, and clear spinner, ad and watch reporting.
        cancelTrySeeView();
        if (playErrorDialog == null) {
            // The label is chosen when the dialog is built, from tempPlayBean: live offers the
            // next channel, playback or time shift offers a return to live. The dialog sets itself
            // to null on dismiss so the label is chosen again next time.
            boolean isSwitchNext = !LiveJudgeUtil.isPlayBackOrTimeShift(tempPlayBean);
            playErrorDialog = new BaseDialog.Builder(this)
                                      .setTitle(getString(R.string.program_disorder_error))
                                      .setCancelButton(isSwitchNext ? R.string.switch_next_channel : R.string.back_to_live,
                                              (dialog, which) -> {
                                                  // Pressing the button also restarts the 6 s quiet
                                                  // period.
                                                  playerErrorTimeMill = TimeUtil.getCurrentTimeMill();
                                                  if (isSwitchNext) {
                                                      switchChannel(false);
                                                  } else {
                                                      backLive();
                                                  }
                                                  dialog.dismiss();
                                              }).build();
            playErrorDialog.setOnDismissListener(dialog -> playErrorDialog = null);
        }
        // Example: shown at t = 0 and dismissed, a new error at t = 4 s shows nothing, while one
        // at t = 7 s shows the dialog again.
        if (!playErrorDialog.isShowing() && (TimeUtil.getCurrentTimeMill() - playerErrorTimeMill >= 6 * 1000)) {
            playerErrorTimeMill = TimeUtil.getCurrentTimeMill();
            playErrorDialog.show();
        }

        // retryRequestPlayUrl acts only when tempPlayBean is live.
        retryRequestPlayUrl();

        hideSpeedLoadingView();
        hideShopChannelAd();
        if (DataReportModel.getInstance().getWatchInfoCallBack() != null) {
            DataReportModel.getInstance().getWatchInfoCallBack().isGetProgramInfoError();
        }
        closeLastDisposable();
    }

    // 最大重试次数
    private static final int MAX_RETRY_PLAY_TIME = 10;

    /**
     * Counts live URL retries. The check passes for counts 0 through 10, so at most 11 retries run
     * before getChannelDetail sets it back to 0.
     */
    private int retryPlayTime = 0;

    /**
     * true from requestPlayUrl(bean, type) until getPlayUrl or getPlayFail; retryRequestPlayUrl
     * does nothing while a request is outstanding.
     */
    private boolean isRequestPlayUrl;

    /**
     * 重新请求播放地址
     */
    private void retryRequestPlayUrl() {
        XLog.i(TAG, "retryRequestPlayUrl " + retryPlayTime);
        if (LiveJudgeUtil.isLive(tempPlayBean) && !isRequestPlayUrl && retryPlayTime <= MAX_RETRY_PLAY_TIME) {
            retryPlayTime++;
            // Retries the channel most recently switched to, as live.
            requestPlayUrl(switchChannelDetailBean, LiveJudgeUtil.PLAY_TYPE_LIVE);
        }
    }

    /**
     * 指定频道展示广告
     */
    private void showShoppingChannelAd() {
        // Shows the first configured ad whose channel id matches the switch channel and hides the
        // image when none matches; a match with an empty picture keeps the view visible without
        // loading a new image.
        if (switchChannelDetailBean == null || CollectionUtil.isEmpty(CommonSpUtil.getShoppingChannelAdBean())) {
            return;
        }
        boolean needShowAd = false;
        List<ShoppingChannelBean> shoppingAdList = CommonSpUtil.getShoppingChannelAdBean();
        for (int i = 0; i < shoppingAdList.size(); i++) {
            ShoppingChannelBean shoppingChannelAdBean = shoppingAdList.get(i);
            if (shoppingChannelAdBean != null && shoppingChannelAdBean.getChannelId().equals(switchChannelDetailBean.getChannelId())) {
                needShowAd = true;
                if (View.VISIBLE != ivShoppingChannelAd.getVisibility()) {
                    ivShoppingChannelAd.setVisibility(View.VISIBLE);
                }
                if (!TextUtils.isEmpty(shoppingChannelAdBean.getPic())) {
                    LoadImageProxy.loadImage(this, shoppingChannelAdBean.getPic(), ivShoppingChannelAd);
                }
                break;
            }
        }

        if (!needShowAd) {
            ivShoppingChannelAd.setVisibility(View.GONE);
        }
    }

    /**
     * 预约直播
     */
    private void requestSubscribe(SubscribeChannelRequest request) {
        // Needs login, then VIP. The reply comes back in getSubscribeChannelInfo, which may resend
        // this same request with confirm set.
        if (CommonSpUtil.isLogin()) {
            if (LiveJudgeUtil.isVip()) {
                mPresenter.requestChannelSubscribe(request);
            } else {
                ToastUtils.show(R.string.please_recharge_member_and_subscribe);
                jumpRechargeMemberActivity();
            }
        } else {
            ToastUtils.show(R.string.please_login_again_subscribe);
            showLoginDialog();
        }
    }

    /**
     * 标记试看时间
     */
    private void flagTrySeeTimer() {
        // Free channels never count trial time; paid channels count it for guests and for users
        // without VIP; VIP users never count it. An open trial-over dialog then updates its button
        // for the current login state.
        if (!CommonSpUtil.isLogin()) {
            if (currentChannelDetailBean != null && LiveJudgeUtil.isFree(currentChannelDetailBean.getIsPay())) {
                cancelTrySeeView();
            } else {
                startTrySeeTimer();
            }
        } else if (!LiveJudgeUtil.isVip()) {
            if (currentChannelDetailBean != null && LiveJudgeUtil.isFree(currentChannelDetailBean.getIsPay())) {
                cancelTrySeeView();
            } else {
                startTrySeeTimer();
            }
        } else {
            cancelTrySeeView();
        }
        if (dialogTrySeeOver != null && dialogTrySeeOver.isShowing()) {
            dialogTrySeeOver.setButtonText(CommonSpUtil.isLogin());
        }
    }

    /**
     * 隐藏TrySeeView
     */
    private void cancelTrySeeView() {
        // Differs from cancelOnlyTrySee only in also closing the trial-over dialog.
        closeDialogTrySeeOver();
        if (trySeeDisplayView != null) {
            trySeeDisplayView.setVisibility(View.GONE);
        }
        if (seeTimeUtil != null) {
            seeTimeUtil.cancel();
            seeTimeUtil = null;
        }
    }

    /**
     * 隐藏TrySeeView
     */
    private void cancelOnlyTrySee() {
        if (trySeeDisplayView != null) {
            trySeeDisplayView.setVisibility(View.GONE);
        }
        if (seeTimeUtil != null) {
            seeTimeUtil.cancel();
            seeTimeUtil = null;
        }
    }

    /**
     * 关闭使用完毕提示
     */
    private void closeDialogTrySeeOver() {
        if (dialogTrySeeOver != null && dialogTrySeeOver.isShowing()) {
            dialogTrySeeOver.dismiss();
        }
    }

    /**
     * 显示回看的信息view,频道号，播放时间
     */
    private void flagShowReplayInfoView() {
        // The replay badge is created once and stays until the play type is live again.
        if (LiveJudgeUtil.isPlayBackOrTimeShift(currentChannelPlayBean)) {
            if (visitDisplayView == null) {
                visitDisplayView = new WillVisitDisplayView(getBaseContext());
                ConstraintLayout.LayoutParams params = new ConstraintLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                // rightToRight = 0 pins the view's right edge to the parent, since
                // ConstraintLayout.LayoutParams.PARENT_ID is 0.
                params.rightToRight = 0;
                rootLayout.addView(visitDisplayView);
                visitDisplayView.setLayoutParams(params);
                visitDisplayView.show();
            }
        } else {
            removeReplayInfoView();
        }
    }

    /**
     * 去除回看信息View
     */
    private void removeReplayInfoView() {
        if (visitDisplayView != null) {
            rootLayout.removeView(visitDisplayView);
            visitDisplayView = null;
        }
    }

    /**
     * 显示取消收藏对话框
     */
    private void showCancelCollectDialog() {
        // The dialog is reused; its OK listener is replaced each time so it always cancels ("0")
        // the channel current now. Callers check currentChannelDetailBean for null first.
        if (dialogCancelCollect == null) {
            dialogCancelCollect = new DialogCancelCollect(FullPlayVideoActivity.this);
        } else if (dialogCancelCollect.isShowing()) {
            dialogCancelCollect.dismiss();
        }
        String channelName = null;
        // A blank channel name is passed to the dialog as null.
        if (!TextUtils.isEmpty(currentChannelDetailBean.getName())) {
            channelName = currentChannelDetailBean.getName();
        }
        dialogCancelCollect.setOnOKListener(channelName, v -> {
            mPresenter.requestCollectChannel(true, currentChannelDetailBean.getCategoryId(),
                    currentChannelDetailBean.getChannelId(),
                    "0");
            dialogCancelCollect.dismiss();
        });
        showDialog(dialogCancelCollect);
    }

    /**
     * 显示试看使用完毕对话框
     */
    private void showDialogTrySeeOver() {
        // Pauses, then closes the subscription and notification dialogs. The trial-over dialog is
        // not shown while the login dialog is open, but the help view is shown in both cases.
        pauseVideo(false);
        if (dialogTrySeeOver == null) {
            dialogTrySeeOver = new DialogTrySeeOver(this);
            dialogTrySeeOver.setOnDialogKeyListener(new DialogTrySeeOver.OnDialogListener() {
                @Override
                public void onSwitchUp(boolean upSwitch) {
                    // The dialog's up direction maps to switchChannel(false), the same as the up
                    // key.
                    switchChannel(!upSwitch);
                }

                @Override
                public void onVipClickListener() {
                    jumpRechargeMemberActivity();
                }
            });
            dialogTrySeeOver.setOnBackListener(this);
        }
        if (dialogSubscribeChannel != null && dialogSubscribeChannel.isShowing()) {
            dialogSubscribeChannel.dismiss();
        }
        if (dialogChannelNotification != null && dialogChannelNotification.isShowing()) {
            dialogChannelNotification.dismiss();
        }
        if (loginDialog != null && loginDialog.isShowing()) {
            showUserHelpView();
        }
        if (loginDialog == null || !loginDialog.isShowing()) {
            showDialog(dialogTrySeeOver);
            showUserHelpView();
        }
    }


    /**
     * 控制显示正在播放频道信息
     */
    private void showChannelInfoVisible(boolean isVisible) {
        // While the help view covers the screen a request to show the banner hides it instead; the
        // hide timer is restarted on every call.
        if (userHelpView != null && isVisible) {
            channelInfoView.showChannelInfoView(false);
        } else {
            channelInfoView.showChannelInfoView(isVisible);
        }
        channelInfoView.setTextPlayContent(switchChannelDetailBean, progressView.getPercent());
        channelInfoView.removeCallbacks(hideInfoViewRunnable);
        channelInfoView.postDelayed(hideInfoViewRunnable, CHANNEL_INFO_SHOW_TIME);
        updateSwitchDetailViewModel();
    }

    /**
     * On return, a stopped stream is either ended as a finished trial or restored, unless the
     * login sync changed state; user info and the ws id upload are refreshed too.
     */
    @Override
    protected void onResume() {
        super.onResume();
        isShowing = true;
        boolean switchOnline = false;
        if (BranchAreaManager.isOSLive() && !isMoreAccountLogin) {
            switchOnline = synchronizeLoginStateToServer();
        }
        // onStop paused the player, so this branch runs after a normal return to the screen.
        if (!liveVideoView.isPlaying() && currentChannelDetailBean != null) {
            switchChannelDetailBean = currentChannelDetailBean;
            currentTryChannelBean = LivePlayUtil.getTryChannelBean(currentChannelDetailBean.getChannelId());
            // A user without VIP whose trial on this channel is used up goes straight to the
            // trial-over dialog instead of reopening the stream.
            if (!LiveJudgeUtil.isVip() && currentTryChannelBean != null && currentTryChannelBean.isTryFinish()) {
                trySeeEndOperate();
            } else if (!switchOnline){
                recoverBeforePlayState();
            }
        }
        if (CommonSpUtil.isLogin()) { //获取用户信息
            mPresenter.requestUserInfo();
        }
        if (!isUploadWsIdSuccess) { // 上传id到长链
            uploadWsId();
        }
    }

    /**
     * Pausing here also stops the trial countdown, so time off screen is not counted against the
     * trial.
     */
    @Override
    protected void onStop() {
        super.onStop();
        isShowing = false;
        stopOperate();
    }

    private TryChannelBean currentTryChannelBean;

    /**
     * 停止播放及试看计时
     */
    private void stopOperate() {
        // isShowing false also makes startPlay drop any URL that arrives afterwards.
        isShowing = false;
        pauseVideo(false);
        cancelSeeTimer();
    }

    /**
     * 取消RxBus注册
     */
    private void unRegisterRxBus() {
        RxBus2.get().unregister(PlayVideoSettingEvent.class, playVideoSettingEventRxBusSubscription);
        RxBus2.get().unregister(UserStateChangeEvent.class, registerOrder);
    }

    /**
     * Exit, error, back-complete and login dialogs are also set to null so they are rebuilt next
     * time; the rest are only dismissed.
     */
    private void closeAllDialog() {
        //取消dialog
        if (dialogCancelCollect != null && dialogCancelCollect.isShowing()) {
            dialogCancelCollect.dismiss();
        }
        if (dialogUserAgreement != null && dialogUserAgreement.isShowing()) {
            dialogUserAgreement.dismiss();
        }
        if (dialogSubscribeChannel != null && dialogSubscribeChannel.isShowing()) {
            dialogSubscribeChannel.dismiss();
        }
        closeDialogTrySeeOver();
        if (dialogReLocation != null && dialogReLocation.isShowing()) {
            dialogReLocation.dismiss();
        }
        if (exitDialog != null) {
            exitDialog.dismiss();
            exitDialog = null;
        }
        if (playErrorDialog != null) {
            playErrorDialog.dismiss();
            playErrorDialog = null;
        }
        if (backCompleteDialog != null) {
            backCompleteDialog.dismiss();
            backCompleteDialog = null;
        }
        if (loginDialog != null) {
            loginDialog.dismiss();
            loginDialog = null;
        }
    }

    /**
     * ACTION_UP allows up/down switching again. With no overlay open, key-downs go straight to
     * onKeyDown instead of to focused views; while netWorkErrorView exists, only BACK is taken
     * this way.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        //按键抬起后才允许再次上下切台
        if (event.getAction() == KeyEvent.ACTION_UP) {
            isKeyReleased = true;
        }
        if (event.getAction() == KeyEvent.ACTION_DOWN && isInterceptEvent()
                    && (netWorkErrorView == null || event.getKeyCode() == KeyEvent.KEYCODE_BACK)) {
            XLog.i(TAG, "dispatchKeyEvent " + "不分发 直接消费");
            onKeyDown(event.getKeyCode(), event);
            return false;
        }
        return super.dispatchKeyEvent(event);
    }

    public boolean isInterceptEvent() {
        return !playMenuView.isShowing() && !channelSettingView.isShowing() && !progressView.isShowing() && !timeShiftControllerView.isShowing();
    }

    /**
     * Branches run in order and the first match consumes the key, so BACK closes the innermost
     * thing first: banner or settings, then menu, time shift bar, progress bar, then playback or
     * time shift returns to live, and only then the exit dialog.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        XLog.i(TAG, "onKeyDown" + keyCode);
        // Digit keys build a channel number. The entry view reports a chosen channel, which is
        // played only when it differs from the current one, then removes itself.
        if (KeyCodeUtil.isDigitalEvent(event.getKeyCode())) {
            if (numberKeySwitchChannelView == null) {
                numberKeySwitchChannelView = new NumberKeySwitchChannelView(this);
                ConstraintLayout.LayoutParams params = new ConstraintLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT);
                numberKeySwitchChannelView.setLayoutParams(params);
                rootLayout.addView(numberKeySwitchChannelView);
                numberKeySwitchChannelView.setOnSwitchChannelCallBack(switchDetailBean -> {
                    if (currentChannelDetailBean == null || (switchDetailBean != null
                            && !currentChannelDetailBean.getChannelId().equals(switchDetailBean.getChannelId()))) {
                        playViewModel.setLiveDataFullOperate(new FullOperateParam(FullOperateParam.GET_CHANNEL_DETAIL, switchDetailBean));
                    }
                    rootLayout.removeView(numberKeySwitchChannelView);
                    numberKeySwitchChannelView = null;
                });
            }
            rootLayout.bringToFront();
            numberKeySwitchChannelView.onInputNumber(KeyCodeUtil.getDigitalByKeyEvent(event.getKeyCode()));
        }

        if (!channelSettingView.isShowing() && !playMenuView.isShowing()) {
            // With no menu or settings open, OK toggles play/pause or, when no controller is
            // showing, opens the menu.
            if (keyCode == KeyEvent.KEYCODE_ENTER || keyCode == KeyEvent.KEYCODE_DPAD_CENTER) {
                continuePlayOrPauseOperate();
                return true;
            }
        }
        // MENU toggles the settings panel; opening it also asks whether the switch channel is
        // collected, for logged-in users.
        if (keyCode == KeyEvent.KEYCODE_MENU) {
            if (!channelSettingView.isShowing()) {
                showCurrentViewHideOther(channelSettingView);
                if (switchChannelDetailBean != null && CommonSpUtil.isLogin()) {
                    mPresenter.requestIsCollect(switchChannelDetailBean.getChannelId());
                }
            } else {
                channelSettingView.showSettingView(false);
            }
            return true;
        }

        if (!playMenuView.isShowing() && keyCode == KeyEvent.KEYCODE_BACK) {
            if (channelInfoView.isShowing()) {
                showChannelInfoVisible(false);
                return true;
            } else if (channelSettingView.isShowing()) {
                channelSettingView.showSettingView(false);
                return true;
            }
        }

        if (isKeyReleased && !playMenuView.isShowing() && !channelSettingView.isShowing()) {
            if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {
                switchChannel(false);
                return true;
            } else if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
                switchChannel(true);
                return true;
            }
        }

        if (playMenuView.isShowing() && event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            hidePlayMenuView();
            return true;
        }

        // Left opens time shift or playback rewind for VIP users; others see a toast and are sent
        // to recharge, guests included.
        if (!channelSettingView.isShowing() && !playMenuView.isShowing()) {
            if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
                if (CommonSpUtil.isLogin()) {
                    if (LiveJudgeUtil.isVip()) {
                        showShiftOrPlayBack(false);
                    } else {
                        ToastUtils.show(getString(R.string.please_buy_member_again_play_back));
                        jumpRechargeMemberActivity();
                    }
                } else {
                    ToastUtils.show(getString(R.string.please_login_again_play_shift));
                    jumpRechargeMemberActivity();
                }
                return true;
            } else if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
                // Right while a trial countdown is visible goes straight to recharge.
                if (trySeeDisplayView != null && trySeeDisplayView.getVisibility() == View.VISIBLE) {
                    if (!CommonSpUtil.isLogin()) {
                        ToastUtils.show(R.string.please_login_and_buy_member);
                    }
                    jumpRechargeMemberActivity();
                    return true;
                }
                if (CommonSpUtil.isLogin()) {
                    if (LiveJudgeUtil.isVip()) {
                        showShiftOrPlayBack(true);
                    } else {
                        jumpRechargeMemberActivity();
                    }
                } else {
                    ToastUtils.show(getString(R.string.please_login_and_buy_member));
                    jumpRechargeMemberActivity();
                }
                return true;
            }
        }

        if (timeShiftControllerView.isShowing()) {
            if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
                timeShiftControllerView.setShow(false);
                return true;
            }
        }

        if (progressView.isShowing() && event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            progressView.setShow(false);
            return true;
        }

        // BACK in playback or time shift closes the bar if the stream plays with it open,
        // otherwise returns to live. While a return is already under way this branch is skipped
        // and BACK reaches the exit dialog.
        if (keyCode == KeyEvent.KEYCODE_BACK && LiveJudgeUtil.isPlayBackOrTimeShift(currentChannelPlayBean)
                    && !isBackingLive) {
            if (liveVideoView.isPlaying() && progressView.isShowing()) {
                progressView.setShow(false);
            } else {
                ToastUtils.show(R.string.fullplay_enter_live);
                backLive();
            }
            return true;
        }

        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (exitDialog == null) {
                exitDialog = new ExitDialog(this);
            }
            // The listener is set on every show; confirming ends through finishActivity, which
            // stops playback first.
            exitDialog.setDialogExitListener(this::finishActivity);
            exitDialog.show();
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 播放与暂停操作
     */
    private void continuePlayOrPauseOperate() {
        // Three modes: playback with its bar open pauses or resumes the player; an open time shift
        // bar pauses, or resumes by requesting live again or restarting time shift at the bar's
        // offset; otherwise the channel menu opens.
        if (LiveJudgeUtil.isPlayBack(currentChannelPlayBean) && progressView.isShowing()) {
            progressView.removeCallbacks(hideProgressViewRunnable);
            if (liveVideoView.isPlaying()) {
                pauseVideo(true);
                progressView.setImagePlayState(false);
                isUserPausePlay = true;
                hideSpeedLoadingView();
            } else {
                isUserPausePlay = false;
                liveVideoView.start();
                progressView.setImagePlayState(true);
                progressView.postDelayed(hideProgressViewRunnable, HIDE_PROGRESS_CONTROLLER_TIME);
            }
        } else if (timeShiftControllerView.isShowing() && currentChannelDetailBean != null) {
            timeShiftControllerView.removeCallbacks(hideControllerView);
            if (liveVideoView.isPlaying()) {
                pauseVideo(true);
                timeShiftControllerView.setImagePlayState(false);
                isUserPausePlay = true;
                hideSpeedLoadingView();
            } else {
                // Resuming live asks for a fresh URL instead of starting the paused player, so
                // play continues at the live edge.
                if (LiveJudgeUtil.isLive(currentChannelPlayBean)) {
                    isNoShowChannelInfo = true;
                    requestPlayUrl(currentChannelDetailBean, LiveJudgeUtil.PLAY_TYPE_LIVE);
                } else if (LiveJudgeUtil.isTimeShift(currentChannelPlayBean)) {
                    startRequestTimeShift();
                }
                timeShiftControllerView.setImagePlayState(true);
                timeShiftControllerView.postDelayed(hideControllerView, HIDE_PLAYBACK_CONTROLLER_TIME);
                isUserPausePlay = false;
            }
        } else {
            requestMenuData();
            showCurrentViewHideOther(playMenuView);
        }
    }

    /**
     * 时移回看操作
     *
     * @param isRight 是否快进
     */
    private void showShiftOrPlayBack(boolean isRight) {
        // Ignored until isPlayPreparing is true, which holds after playing starts or during a time
        // shift request, so left/right presses while a live or playback URL is pending do nothing.
        if (isPlayPreparing) {
            if (LiveJudgeUtil.isPlayBack(currentChannelPlayBean)) {
                showPlayerProgressView(isRight);
            } else {
                showTimeShiftView(isRight);
            }
            if (channelInfoView.isShowing()) {
                channelInfoView.setShowing(false);
            }
        }
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Releasing left or right applies the progress bar's seek and resets the time shift step
        // speed.
        if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT || keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
            hidePlayerProgressView();
            if (timeShiftControllerView.isShowing()) {
                timeShiftControllerView.recoverStepSpeed();
            }
        }
        return super.onKeyUp(keyCode, event);
    }

    /**
     * Clearing the EPG makes the next getChannelDetail post a live request instead of playback.
     * isBackingLive stays true until the stream plays.
     */
    private void backLive() {
        isBackingLive = true;
        if (currentChannelDetailBean != null) {
            removeReplayInfoView();
            currentChannelDetailBean.setCurrentEpg(null);
            requestChannelDetail(currentChannelDetailBean.getChannelId(), currentChannelDetailBean.getCategoryId());
            requestProgramList(currentChannelDetailBean.getChannelId(), 0, 0);
        }
        if (progressView.isShowing()) {
            progressView.setShow(false);
        }
    }

    /**
     * 切换频道
     *
     * @param isDown 是否请求下一个频道
     */
    private void switchChannel(boolean isDown) {
        // Hides the progress bar and blocks further switching until the key is released.
        progressView.setShow(false);
        isKeyReleased = false;
        //是否反向播放
        boolean reverseTabChannel = CommonSpUtil.getBoolean(CommonSpUtil.SpKey.REVERSE_TAB_CHANNEL, false);
        //当前为回看节目时切换上下节目
        if (switchChannelDetailBean != null && switchChannelDetailBean.getCurrentEpg() != null) {
            // While a catch-up program plays, up/down first move through that channel's programs:
            // status 2 with a replay plays it as playback, status 1 goes back to live. Any other
            // neighbour, or none, falls through to a channel switch.
            String channelId = switchChannelDetailBean.getChannelId();
            String epgId = switchChannelDetailBean.getCurrentEpg().getEpgId();
            CommonChannelProgramBean playBeanEpg;

            if (isDown) {
                if (reverseTabChannel) {
                    playBeanEpg = LivePlayUtil.getNextProgramBeanByEpgId(channelId, epgId);
                } else {
                    playBeanEpg = LivePlayUtil.getLastProgramBeanByEpgId(channelId, epgId);
                }
            } else {
                if (reverseTabChannel) {
                    playBeanEpg = LivePlayUtil.getLastProgramBeanByEpgId(channelId, epgId);
                } else {
                    playBeanEpg = LivePlayUtil.getNextProgramBeanByEpgId(channelId, epgId);
                }
            }

            if (playBeanEpg != null) {
                // 是回看，并且有回看地址
                if (playBeanEpg.getStatus() == 2 && !"0".equals(playBeanEpg.getIsreplay())) {
                    fillPlayBackInfoData(channelId, playBeanEpg, true);
                    liveVideoView.removeCallbacks(delayRequestLiveUrlRunnable);
                    // Up/down presses use a 500 ms delay, and each press removes the pending
                    // request, so quick presses request only the last program.
                    liveVideoView.postDelayed(delayRequestLiveUrlRunnable, isDownUpChannel ? 500 : 0);
                    return;
                } else if (playBeanEpg.getStatus() == 1) {
                    fillPlayBackInfoData(channelId, playBeanEpg, false);
                    ToastUtils.show(R.string.fullplay_enter_live);
                    // Removes any pending program request before going back to live.
                    liveVideoView.removeCallbacks(delayRequestLiveUrlRunnable);
                    backLive();
                    return;
                }
            }
        }
        ChannelDetailBean playChannelBean;
        // Neighbours come from the cached list of the switch channel's category.
        List<ChannelDetailBean> detailBeanList = channelDetailBeanListHashMap.get(getCurrentCateId());
        if (isDown) {
            if (reverseTabChannel) {
                playChannelBean = LivePlayUtil.getNextChannelInfo(switchChannelDetailBean, detailBeanList);
            } else {
                playChannelBean = LivePlayUtil.getLastChannelInfo(switchChannelDetailBean, detailBeanList);
            }
        } else {
            if (reverseTabChannel) {
                playChannelBean = LivePlayUtil.getLastChannelInfo(switchChannelDetailBean, detailBeanList);
            } else {
                playChannelBean = LivePlayUtil.getNextChannelInfo(switchChannelDetailBean, detailBeanList);
            }
        }
        // Wrap-around: with no neighbour, a step that used getLastChannelInfo lands on the list's
        // last entry, and one that used getNextChannelInfo on its first.
        if (!CollectionUtil.isEmpty(detailBeanList) && playChannelBean == null) {
            if (isDown) {
                if (reverseTabChannel) {
                    playChannelBean = detailBeanList.get(0);
                } else {
                    playChannelBean = detailBeanList.get(detailBeanList.size() - 1);
                }
            } else {
                if (reverseTabChannel) {
                    playChannelBean = detailBeanList.get(detailBeanList.size() - 1);
                } else {
                    playChannelBean = detailBeanList.get(0);
                }
            }
        }
        // 播放频道
        if (playChannelBean != null) {
            // Marks an up/down switch, so getChannelDetail delays the URL request by 500 ms.
            isDownUpChannel = true;
            // Calls the view callback directly with the cached list bean instead of asking the
            // presenter, so the switch happens without waiting for a reply.
            getChannelDetail(playChannelBean);
            preloadProgramInfo(isDown, playChannelBean);
            requestProgramList(playChannelBean.getChannelId(), 0, 0);
            cancelTrySeeView();
            closeDialogTrySeeOver();
            if (timeShiftControllerView.getVisibility() == View.VISIBLE) {
                timeShiftControllerView.setShow(false);
            }
        } else {
            // No list or no neighbour: the current channel's detail is requested again.
            ToastUtils.show(R.string.live_no_program_data);
            if (currentChannelDetailBean != null) {
                requestChannelDetail(currentChannelDetailBean.getChannelId(), currentChannelDetailBean.getCategoryId());
            }
        }
    }

    /**
     * 填充、点播回播放信息
     */
    private void fillPlayBackInfoData(String mChannelId, CommonChannelProgramBean playBeanEpg, boolean isJump) {
        // Copies the program into a new EpgBean and sets current and next program names on
        // switchChannelDetailBean, which must not be null. The EPG itself is set only when isJump,
        // so a call without isJump updates the labels and leaves the next request live.
        EpgBean epgBean = new EpgBean();
        CommonChannelProgramBean nextBean = null;
        if (playBeanEpg != null) {
            nextBean = LivePlayUtil.getNextProgramBeanByEpgId(mChannelId, playBeanEpg.getEpgId());
            epgBean.setEpgId(playBeanEpg.getEpgId());
            epgBean.setEpgName(playBeanEpg.getName());
            epgBean.setStartTimeStamp(playBeanEpg.getStartTimeStamp());
            epgBean.setEndTimeStamp(playBeanEpg.getEndTimeStamp());
            switchChannelDetailBean.setCurrentProgramBean(playBeanEpg);
        }
        if (nextBean != null) {
            switchChannelDetailBean.setNextProgramName(nextBean.getName());
            XLog.i(TAG, "nextName" + nextBean.getName());
        }
        if (isJump) {
            switchChannelDetailBean.setCurrentEpg(epgBean);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onJumpRechargeMember(JumpRechargeEvent event) {
        jumpRechargeMemberActivity();
    }

    /**
     * On isOSLive the recharge screen opens only for a launcher-logged-in user not flagged by
     * single sign-out; anyone else gets the login screen from jumpOsLogin. In every case playback
     * and the trial timer stop and the menu and banner close.
     */
    private void jumpRechargeMemberActivity() {
        if (BranchAreaManager.isOSLive()) {
            String userId = LauncherUtils.getUserId(this);
            boolean privacyLogin = !TextUtils.isEmpty(userId) && !"-1".equals(userId);
            if (privacyLogin && !isMoreAccountLogin) { // 欧视隐私登录
                startActivity(new Intent(this, RechargeMemberActivity.class));
            } else { // 未在欧视隐私登录,登录欧视
                jumpOsLogin();
            }
        } else { // 非欧视
            startActivity(new Intent(this, RechargeMemberActivity.class));
        }
        //停止播放
        stopOperate();
        hidePlayMenuView();
        if (channelInfoView.isShowing()) {
            channelInfoView.setShowing(false);
        }
    }

    /**
     * 跳转欧视登录
     */
    private void jumpOsLogin() {
        try {
            // An implicit intent action; when nothing handles it startActivity throws
            // ActivityNotFoundException, which the catch below absorbs.
            Intent intent = new Intent("com.dalsaria.leard.user.login");
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("loginSuccessReturn", true);
            intent.putExtra("showPhoneBind", false);
            startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 只显示传入的视图
     */
    private void showCurrentViewHideOther(View currentView) {
        // Each overlay is told whether it is the chosen one, so at most one stays visible;
        // choosing the menu leaves the banner as it is.
        if (currentView != playMenuView) {
            channelInfoView.setShowing(currentView == channelInfoView);
        }
        channelSettingView.showSettingView(currentView == channelSettingView);
        timeShiftControllerView.setShow(currentView == timeShiftControllerView, isUserPausePlay, liveVideoView.isPlaying());
        playMenuView.setPlayMenuVisibility(getCurrentCateId(), currentView == playMenuView);
        progressView.setShow(currentView == progressView);
    }

    /**
     * 开启时移任务
     */
    private void startRequestTimeShift() {
        // An offset of 0 seconds is the live edge, so this returns to live instead of requesting
        // time shift.
        if (timeShiftControllerView.getPlayBackSecond() == 0) {
            isNoShowChannelInfo = true;
            backLive();
        } else {
            netSpeedLoadingView.setVisibility(View.GONE);
            String epgId = "";
            if (currentChannelDetailBean != null && currentChannelDetailBean.getCurrentEpg() != null) {
                epgId = currentChannelDetailBean.getCurrentEpg().getEpgId();
            }
            long btimeShift;
            long etimeShift;
            btimeShift = timeShiftControllerView.getCurrentPlayBackMillSecond();
            etimeShift = TimeUtil.getCurrentTimeMill();

            // 使用seekTo实现时移功能
            if (LiveCpUtil.isSupportSeekToRealizeTimeShift()) {
                // Seeks inside the live buffer: position = totalTime - (now - start). With
                // totalTime 3,600,000 ms and a start 600,000 ms ago it seeks to 3,000,000.
                // tempPlayBean is then relabelled as time shift with the new start.
                long totalTime = liveVideoView.getTotalTime();
                long seekPosition = totalTime - (TimeUtil.getCurrentTimeMill() - btimeShift);
                XLog.i(TAG, "timeShift" + totalTime + "  " + seekPosition);
                liveVideoView.seekTo(seekPosition);
                tempPlayBean.setBTimeShift(btimeShift);
                tempPlayBean.seteTimeShift(TimeUtil.getCurrentTimeMill());
                tempPlayBean.setPlayType(LiveJudgeUtil.PLAY_TYPE_TIME_SHIFT);
            } else {
                // Otherwise a new URL is requested covering the range from the chosen start to
                // now.
                requestPlayUrl(currentChannelDetailBean.getCategoryId(), currentChannelDetailBean.getChannelId(),
                        LiveJudgeUtil.PLAY_TYPE_TIME_SHIFT, epgId, btimeShift, etimeShift);
            }
        }
        // Recorded so startTimeShiftRunnable can skip an offset that has not changed.
        lastPlayBackSecond = timeShiftControllerView.getPlayBackSecond();
    }

    /**
     * 快进快退时移频道
     *
     * @param isFastForward 是否快进
     */
    private void showTimeShiftView(boolean isFastForward) {
        // Needs a channel whose maximum shift is positive; the controller's program list is
        // reloaded only when the channel differs from the one it shows.
        if (currentChannelDetailBean == null) {
            return;
        }
        if (getMaxTimeShift() <= 0) {
            ToastUtils.showInterval(R.string.the_channel_not_support_time_shift);
            return;
        }
        long maxTimeShift = getMaxTimeShift();
        if (timeShiftControllerView.getShowChannelId() == null
                    || !timeShiftControllerView.getShowChannelId().equals(currentChannelDetailBean.getChannelId())) {
            List<CommonChannelProgramBean> listBeans = LiveDataInstance.getInstance().getProgramListByChannelId(currentChannelDetailBean.getChannelId());
            timeShiftControllerView.setProgramBeanList(listBeans, currentChannelDetailBean.getChannelId(), maxTimeShift);
        }
        // Absolute time now on screen: stream start plus player position. For live, requestPlayUrl
        // set that start to the request time.
        long currentPlayTime = currentChannelPlayBean.getBTimeShift() + liveVideoView.getCurrentTime();
        XLog.i(TAG, "currentPlayTime" + currentChannelPlayBean.getBTimeShift() + "  " + liveVideoView.getCurrentTime());
        timeShiftControllerView.fastForward(isFastForward, maxTimeShift, currentPlayTime);
        timeShiftControllerView.removeCallbacks(startTimeShiftRunnable);
        // Each step reposts the request 600 ms later, so steps less than 600 ms apart produce a
        // single request.
        if (timeShiftControllerView.isShowing()) {
            timeShiftControllerView.postDelayed(startTimeShiftRunnable, 600);
        }
        showCurrentViewHideOther(timeShiftControllerView);
        hidePlayBackViewRunnable();
    }

    Runnable hideInfoViewRunnable = new Runnable() {
        @Override
        public void run() {
            channelInfoView.setShowing(false);
        }
    };

    Runnable startTimeShiftRunnable = new Runnable() {
        @Override
        public void run() {
            XLog.i(TAG, "startPlayBackRunnable " + lastPlayBackSecond + "  " + timeShiftControllerView.getPlayBackSecond());
            // An unchanged offset needs no request.
            if (lastPlayBackSecond == timeShiftControllerView.getPlayBackSecond()) {
                return;
            }
            startRequestTimeShift();
        }
    };

    /**
     * 获取最大时移时间
     */
    private long getMaxTimeShift() {
        // A null or non-numeric value makes Long.parseLong throw NumberFormatException, giving 0,
        // which showTimeShiftView treats as a channel without time shift.
        long maxTimeShift = 0;
        try {
            if (currentChannelDetailBean != null) {
                maxTimeShift = Long.parseLong(currentChannelDetailBean.getMaxShiftTime());
            }
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        return maxTimeShift;
    }

    /**
     * 点播显示进度条
     */
    private void initPlayerProgressView() {
        // Runs on prepare for playback only. isHeBei takes the duration from the bean's end minus
        // start rather than from the player. A saved position, from a decoder or definition change
        // or a reopen after completion, is sought once and cleared.
        if (LiveJudgeUtil.isPlayBack(currentChannelPlayBean)) {
            totalTime = liveVideoView.getTotalTime();
            if (LiveCpUtil.isHeBei()) {
                totalTime = currentChannelPlayBean.geteTimeShift() - currentChannelPlayBean.getBTimeShift();
            }
            XLog.i(TAG, "totalTime" + totalTime);
            progressView.openSuccess(totalTime);
            if (progressView.getLiveBackLastPlayPosition() > 0) {
                liveVideoView.seekTo(progressView.getLiveBackLastPlayPosition());
                progressView.setLiveBackLastPlayPosition(0);
            }
        }
    }

    /**
     * 是否是第一次按左右键
     */
    private boolean isFirstPressLeftOrRight;

    /**
     * 手动显示进度条
     */
    private void showPlayerProgressView(boolean isRight) {
        // The first press only opens the bar at the current position; later presses seek. When
        // seeking continues more than 3 s after it began, startSeek gets again = true; within 3 s
        // it gets false.
        boolean again = false;
        if (View.GONE == progressView.getVisibility()) {
            progressView.setShow(true);
            progressView.setTotalTime(liveVideoView.getTotalTime());
            progressView.showProgress(liveVideoView.getCurrentTime());
            isFirstPressLeftOrRight = true;
        } else {
            isFirstPressLeftOrRight = false;
        }
        if (!isFirstPressLeftOrRight) {
            if (!progressView.isStartSeeking()) {
                startSeekTime = TimeUtil.getCurrentTimeMill();
            } else if (TimeUtil.getCurrentTimeMill() - startSeekTime <= 3 * 1000) {
                again = false;
            } else {
                again = true;
            }
            progressView.startSeek(isRight, again);
        }
        progressView.setImagePlayState(liveVideoView.isPlaying());
        if (timeShiftControllerView.isShowing()) {
            timeShiftControllerView.setShow(false);
        }
    }

    /**
     * 隐藏进度条
     */
    private void hidePlayerProgressView() {
        // Runs on key release or finger lift. After a first press nothing is sought and the flag
        // is just cleared; otherwise the seek runs 500 ms later, or, when playback had completed,
        // the URL is reopened at the chosen position. The auto-hide restarts in both cases.
        if (progressView.isShowing()) {
            long currentPro = progressView.getCurrentProgress();
            XLog.i(TAG, "currentPro::" + currentPro);
            XLog.i(TAG, "hidePlayerProgressView " + liveVideoView.isPlaying() + "  " + isFirstPressLeftOrRight);
            if (!isFirstPressLeftOrRight) {
                liveVideoView.removeCallbacks(seekToRunnable);
                if (isPlayBackCompleted) {
                    isNoShowChannelInfo = true;
                    progressView.setLiveBackLastPlayPosition(currentPro);
                    progressView.setLiveBackLastPlayUrl(currentChannelPlayBean.getPlayUrl());
                    requestPlayUrl(currentChannelDetailBean, LiveJudgeUtil.PLAY_TYPE_PLAY_BACK);
                    isPlayBackCompleted = false;
                } else {
                    liveVideoView.postDelayed(seekToRunnable, 500);
                }
            } else {
                isFirstPressLeftOrRight = false;
            }
            progressView.removeCallbacks(hideProgressViewRunnable);
            progressView.postDelayed(hideProgressViewRunnable, HIDE_PROGRESS_CONTROLLER_TIME);
        }
    }

    /**
     * 延迟执行seekTo
     */
    private final Runnable seekToRunnable = new Runnable() {
        @Override
        public void run() {
            // Seeks to the bar's position and ends the bar's seek mode.
            liveVideoView.seekTo(progressView.getCurrentProgress());
            progressView.stopSeek();
        }
    };

    private final Runnable hideProgressViewRunnable = new Runnable() {
        @Override
        public void run() {
            progressView.setShow(false);
        }
    };

    /**
     * Avatar tap: logged-in users go to recharge, guests to login.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAvatarClickListener(PersonCenterClickAvatarEvent event) {
        if (CommonSpUtil.isLogin()) {
            jumpRechargeMemberActivity();
        } else {
            showLoginDialog();
        }
    }

    /**
     * isOSLive hands login to the screen opened by jumpOsLogin; otherwise one LoginDialog is
     * reused and its token goes to loginSuccess.
     */
    private void showLoginDialog() {
        hideSpeedLoadingView();
        if (BranchAreaManager.isOSLive()) {
            jumpOsLogin();
        } else {
            if (loginDialog == null) {
                loginDialog = new LoginDialog(this);
                loginDialog.setOnLoginTokenListener(token -> {
                    loginDialog.dismiss();
                    loginSuccess(token);
                });
            }
            if (!loginDialog.isShowing()) {
                if (playMenuView.isShowing()) {
                    hidePlayMenuView();
                }
                loginDialog.show();
            }
        }
    }

    /**
     * 登录成功
     *
     * @param loginToken token
     */
    private void loginSuccess(String loginToken) {
        // The token is stored before user info is requested, and getUserInfo completes the login.
        // The loading dialog shown here is cancelled when a stream plays or a URL request fails.
        if (!BranchAreaManager.isOSLive()) {
            ToastUtils.show(R.string.login_success);
        }
        showLoadingDialog();
        CommonSpUtil.putString(CommonSpUtil.SpKey.USER_TOKEN, loginToken);
        uploadWsId();
        mPresenter.requestUserInfo();
    }

    /**
     * 上传长链连接获得的wsId
     */
    private void uploadWsId() {
        // Skipped while no ws id exists yet; onResume tries again until uploadWsIdSuccess runs.
        String deviceId = DBIdUtils.getDeviceId(DalsaRiaLive.getInstance().getContext());
        String wsId = LiveDataInstance.getInstance().getWsId();
        if (!TextUtils.isEmpty(wsId)) {
            mPresenter.uploadWsId(deviceId, wsId);
        }
    }

    /**
     * The first success runs the startup requests once; every later success, such as after initSdk
     * on reconnect or login change, returns to live.
     */
    @Override
    public void onAuthSuccess() {
        isAuthSuccess = true;
        if (isFirstAuth) {
            playLocalChannel();
            requestMenuData();
            mPresenter.requestBaseConfig();
            isFirstAuth = false;
            prepareRequestAllChannel();
        } else {
            backLive();
        }
    }

    // 本地缺少全部频道数据时请求接口
    public void prepareRequestAllChannel() {
        // Reads the all-channels category from the local database and requests it from the server
        // when it is empty or isChannelInfoLost reports missing data.
        if (commonConfig != null) {
            List<ChannelDetailBean> allChannels = DalsaRiaLive.getInstance().getAppDatabase().getChannelListBeanDao().getChannelListByCateId(commonConfig.getAllCategoryId());
            if (CollectionUtil.getSize(allChannels) == 0 || LivePlayUtil.isChannelInfoLost(allChannels)) { // 如果数据为空需要请求接口
                XLog.i(TAG, "start request all channel");
                mPresenter.requestChannelListByCateId(commonConfig.getAllCategoryId());
            }
        }
    }

    @Override
    public void onAuthFail() {
        ToastUtils.show(R.string.data_request_auth_fail_please_reopen);
        isAuthSuccess = false;
        hideSpeedLoadingView();
    }

    @Override
    public void getOsLoginToken(String token) {
        // Remembers the launcher account that just synced, so synchronizeLoginStateToServer does
        // not sync it again.
        if (osUserInfoBean != null) {
            CommonSpUtil.putString(CommonSpUtil.SpKey.OS_LOGIN_USER_ID, osUserInfoBean.getId());
        }
        loginSuccess(token);
    }

    /**
     * 获取用户信息
     *
     * @param result 结果集
     */
    @Override
    public void getUserInfo(UserInfoBean result) {
        if (result != null) {
            // Read before USER_INFO is overwritten; if isVip() turns true after the write,
            // playback is restored below.
            boolean isPreVip = LiveJudgeUtil.isVip();
            CommonSpUtil.putString(CommonSpUtil.SpKey.USER_INFO, FastJsonUtil.getInstance().toJson(result));
            EventBus.getDefault().post(new UserInfoChangeEvent(UserInfoChangeEvent.USER_INT_LOGIN, result));

            // 华数CP保存第三方用户ID
            if (LiveCpUtil.isWaSu()) {
                CommonSpUtil.putString(CommonSpUtil.SpKey.OS_LOGIN_WASU_THIRD_ID, "dalsaria_user_" + result.getId());
            }
            //用户信息更新后重新判断试看计时
            if (dialogTrySeeOver != null && dialogTrySeeOver.isShowing()) {
                // Trial state is checked again only while a trial view or the trial-over dialog is
                // up.
                flagTrySeeTimer();
            } else if (trySeeDisplayView != null && trySeeDisplayView.isShowing()) {
                flagTrySeeTimer();
            }

            if (!isPreVip && LiveJudgeUtil.isVip()) {
                recoverBeforePlayState();
            }
        }
    }

    /**
     * Handles a channel detail from the presenter, and is also called directly by switchChannel.
     * The first call also resolves the current channel and may expand the menu.
     */
    @Override
    public void getChannelDetail(ChannelDetailBean detailBean) {
        if (switchChannelDetailBean == null) {
            switchChannelDetailBean = detailBean;
            setCurrentChannelDetail();
            firstExpandChannelMenu();
        } else {
            switchChannelDetailBean = detailBean;
        }
        // 填充当前播放节目信息
        LivePlayUtil.fillChannelDetailProgramInfo(switchChannelDetailBean);

        // Resets the time shift bar to the new channel's maximum.
        timeShiftControllerView.initPlayBackSecond(getMaxTimeShift());

        if (!CollectionUtil.isEmpty(mShoppingChannelAdList)) {
            // Refreshes the shopping ads when the first entry is older than the cache duration in
            // seconds: requested 600,000 ms ago with a 300 s duration gives 600 >= 300, so it
            // refreshes.
            if ((TimeUtil.getCurrentTimeMill() - mShoppingChannelAdList.get(0).getShoppingAdRequestTime()) / 1000 >= ConfigUtil
                                                                                                                              .getShoppingChannelCacheDuration()) {
                mPresenter.requestShoppingAdUrl();
            }
        }

        // Normal path: remove any pending request and post a new one, 500 ms for up/down switches,
        // 0 otherwise. After playUriChannel the first call requests live by the launch ids
        // instead.
        if (!isFirstRequestPlayUrl) {
            liveVideoView.removeCallbacks(delayRequestLiveUrlRunnable);
            liveVideoView.postDelayed(delayRequestLiveUrlRunnable, isDownUpChannel ? 500 : 0);
        } else {
            isFirstRequestPlayUrl = false;
            requestPlayUrl(firstPlayCateId, firstPlayChannelId, LiveJudgeUtil.PLAY_TYPE_LIVE, "", 0, 0);
        }

        if (!isNoShowChannelInfo) {
            showChannelInfoVisible(true);
        }
        // A new channel detail starts a fresh retry budget.
        retryPlayTime = 0;
    }

    /**
     * Finds the cached list bean for the playing channel in its category, copying EPG and program
     * labels from the switch bean for playback; without a match it uses the switch bean. Using the
     * list bean lets later changes such as the collect flag appear in the lists.
     */
    private void setCurrentChannelDetail() {
        if (currentChannelPlayBean != null) {
            List<ChannelDetailBean> detailBeanList = channelDetailBeanListHashMap.get(currentChannelPlayBean.getCateId());
            boolean isFindCurrentChannel = false;
            if (!CollectionUtil.isEmpty(detailBeanList)) {
                for (ChannelDetailBean detailBean : detailBeanList) {
                    if (currentChannelPlayBean.getChannelId().equals(detailBean.getChannelId())) {
                        currentChannelDetailBean = detailBean;
                        if (LiveJudgeUtil.isPlayBack(currentChannelPlayBean) && switchChannelDetailBean != null) {
                            currentChannelDetailBean.setCurrentEpg(switchChannelDetailBean.getCurrentEpg());
                            currentChannelDetailBean.setCurrentProgramBean(switchChannelDetailBean.getCurrentProgramBean());
                            currentChannelDetailBean.setNextProgramName(switchChannelDetailBean.getNextProgramName());
                        }
                        isFindCurrentChannel = true;
                        break;
                    }
                }
            }
            if (!isFindCurrentChannel) {
                currentChannelDetailBean = switchChannelDetailBean;
            }
        } else {
            currentChannelDetailBean = switchChannelDetailBean;
        }
    }

    /**
     * 延时请求播放地址
     */
    private final Runnable delayRequestLiveUrlRunnable = new Runnable() {
        @Override
        public void run() {
            // A channel that carries an EPG is requested as playback (PLAY_TYPE_PLAY_BACK). Without
            // one it is requested as live (PLAY_TYPE_LIVE). isDownUpChannel is cleared so that the
            // next switch not made by up or down starts without delay.
            boolean isHaveEpg = !(switchChannelDetailBean.getCurrentEpg() == null);
            requestPlayUrl(switchChannelDetailBean, isHaveEpg ? LiveJudgeUtil.PLAY_TYPE_PLAY_BACK : LiveJudgeUtil.PLAY_TYPE_LIVE);
            isDownUpChannel = false;
        }
    };

    /**
     * 首次进入时展开频道菜单
     */
    private void firstExpandChannelMenu() {
        // Needs the menu, the channel list and a channel, so whichever reply comes last triggers
        // it. After 500 ms the menu opens only if the agreement was read and the screen is
        // showing. isExpandMenu is cleared so this happens once.
        if (isExpandMenu && isRequestChannelList && isRequestChannelMenu && switchChannelDetailBean != null) {
            Observable.timer(500, TimeUnit.MILLISECONDS)
                    .observeOn(AndroidSchedulers.mainThread())
                    .compose(bindToLifecycle())
                    .subscribe(new HttpOnResultObserver<Long>() {
                        @Override
                        protected void onResult(Long aLong) {
                            if (isShowAgreeDialogOrActivityOnPause()) {
                                showCurrentViewHideOther(playMenuView);
                            }
                        }

                        @Override
                        protected void onError(RxCompatException e) {

                        }
                    });
            isExpandMenu = false;
        }
    }

    /**
     * 获取频道节目单
     */
    @Override
    public void getProgramListInfo(String mChannelId, List<CommonChannelProgramBean> mResults) {
        // Gives the guide to the menu's current category and refreshes current-program data in the
        // cached lists.
        playMenuView.setChannelListThirdData(playMenuView.getCurrentCateId(), mResults);
        // 维护currentProgram
        LivePlayUtil.refreshMapCurrentPlayProgramBean(getCurrentCateId(), mChannelId, channelDetailBeanListHashMap);
        // the live channel switched to (by number, or back from catch-up) is not always a bean of
        // those lists: it and its banner take the guide too
        if (switchChannelDetailBean != null && switchChannelDetailBean.getCurrentEpg() == null
                && switchChannelDetailBean.getChannelId().equals(mChannelId)) {
            LivePlayUtil.fillChannelDetailProgramInfo(switchChannelDetailBean);
            if (channelInfoView.isShowing()) {
                channelInfoView.setTextPlayContent(switchChannelDetailBean, progressView.getPercent());
            }
        }
    }

    /**
     * 预请求当前CHANNEL的前后频道的当前节目
     */
    private void preloadProgramInfo(boolean down, ChannelDetailBean channelDetailBean) {
        // Requests guides for the two channels past the target in the travel direction: when down
        // differs from the reverse flag getLastChannelInfo is used twice, otherwise
        // getNextChannelInfo twice. A null neighbour skips its request.
        boolean reverseTabChannel = CommonSpUtil.getBoolean(CommonSpUtil.SpKey.REVERSE_TAB_CHANNEL, false);
        List<ChannelDetailBean> detailBeanList = channelDetailBeanListHashMap.get(getCurrentCateId());
        ChannelDetailBean beforeChannelDetailBean = null;
        if (down != reverseTabChannel) {
            beforeChannelDetailBean = LivePlayUtil.getLastChannelInfo(channelDetailBean, detailBeanList);
        } else {
            beforeChannelDetailBean = LivePlayUtil.getNextChannelInfo(channelDetailBean, detailBeanList);
        }
        ChannelDetailBean afterChannelDetailBean = null;
        if (down != reverseTabChannel) {
            afterChannelDetailBean = LivePlayUtil.getLastChannelInfo(beforeChannelDetailBean, detailBeanList);
        } else {
            afterChannelDetailBean = LivePlayUtil.getNextChannelInfo(beforeChannelDetailBean, detailBeanList);
        }
        if (beforeChannelDetailBean != null) {
            mPresenter.requestLastNextProgramList(beforeChannelDetailBean.getChannelId(), 0, 0);
        }
        if (afterChannelDetailBean != null) {
            mPresenter.requestLastNextProgramList(afterChannelDetailBean.getChannelId(), 0, 0);
        }
    }

    /**
     * 上一个或下一个频道的当前播放进行获取
     */
    @Override
    public void getLastNextProgramList(String mChannelId, List<CommonChannelProgramBean> mResults) {
        // Only refreshes current-program data in the cached lists; the guide is not shown.
        LivePlayUtil.refreshMapCurrentPlayProgramBean(getCurrentCateId(), mChannelId, channelDetailBeanListHashMap);
    }

    @Override
    public void getChannelCollectList(List<ChannelDetailBean> mResults) {
        // Favourites are cached under collectCateId; the menu is refreshed with whichever category
        // it currently shows.
        channelDetailBeanListHashMap.put(collectCateId, mResults);
        List<ChannelDetailBean> detailBeans = channelDetailBeanListHashMap.get(playMenuView.getCurrentCateId());
        playMenuView.setChannelSecondListData(playMenuView.getCurrentCateId(), detailBeans);
    }

    /**
     * Caches the list, refreshes the menu, picks the first channel if none was chosen, and marks
     * the list as loaded for firstExpandChannelMenu.
     */
    @Override
    public void getChannelListByCateId(String cateId, List<ChannelDetailBean> mResults) {
        channelDetailBeanListHashMap.put(cateId, mResults);
        List<ChannelDetailBean> detailBeans = channelDetailBeanListHashMap.get(playMenuView.getCurrentCateId());
        playMenuView.setChannelSecondListData(playMenuView.getCurrentCateId(), detailBeans);
        firstEnterDefaultPlayChannel();
        isRequestChannelList = true;
        firstExpandChannelMenu();
    }

    /**
     * Set once a first channel or first category has been chosen, from launch ids, saved channel
     * or config, so later replies do not restart playback elsewhere.
     */
    private boolean isRequestDefaultChannelInfo = false;
    private boolean isRequestDefaultCateList = false;

    /**
     * 首次进入默认播放频道信息
     */
    private void firstEnterDefaultPlayChannel() {
        // Runs until a first channel is chosen: the config's default channel wins, else the first
        // channel of the first menu category, which needs that list to be cached already.
        if (!isRequestDefaultChannelInfo && commonConfig != null) {
            if (commonConfig.getDefaultChannel() != null) {
                requestChannelDetail(commonConfig.getDefaultChannel().getChannelId(),
                        commonConfig.getDefaultChannel().getCateId());
                requestProgramList(commonConfig.getDefaultChannel().getChannelId(), 0, 0);
                isRequestDefaultChannelInfo = true;
                XLog.i(TAG, "play Config first");
            } else {
                playFirstCateListChannel();
            }
        }
    }

    /**
     * Callers pass 0 and 0 when no date range applies; subscriptions are fetched only for
     * logged-in users.
     */
    private void requestProgramList(String channelId, long btime, long etime) {
        mPresenter.requestProgramListInfo(channelId, btime, etime);
        if (CommonSpUtil.isLogin()) {
            mPresenter.requestLocalSubScribeList(channelId);
        }
    }

    private void requestChannelDetail(String channelId, String categoryId) {
        mPresenter.requestChannelDetail(channelId, categoryId);
    }

    private void requestMenuData() {
        mPresenter.requestChannelMenu();
    }

    /**
     * EventBus commands from the menu. Collect toggling needs login and VIP; menu visibility
     * reloads favourites when the menu opens for a logged-in user.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onGetMessage(FullOperateParam operateParam) {
        if (operateParam.getCommand() == FullOperateParam.CHANNEL_SECOND_CANCEL_FAVORITE) {
            if (CommonSpUtil.isLogin()) {
                if (LiveJudgeUtil.isVip()) {
                    ChannelDetailBean channelDetailBean = (ChannelDetailBean) operateParam.getExtraData1();
                    boolean isFromCollectList = (boolean) operateParam.getExtraData2();
                    // The request cancels ("0") when it comes from the collect list or the channel is
                    // already collected. Otherwise it collects ("1").
                    String collectValue = isFromCollectList || channelDetailBean.getIsCollect() == 1 ? "0" : "1";
                    mPresenter.requestCollectChannel(true,
                            channelDetailBean.getCategoryId(),
                            channelDetailBean.getChannelId(),
                            collectValue);
                } else {
                    ToastUtils.show(R.string.please_buy_member_again_collect);
                    jumpRechargeMemberActivity();
                }
            } else {
                ToastUtils.show(R.string.please_login_again_collect);
                showLoginDialog();
            }
        } else if (operateParam.getCommand() == FullOperateParam.HIDE_CHANNEL_LIST_EVENT) {
            hidePlayMenuView();
        } else if (operateParam.getCommand() == FullOperateParam.PLAY_MENU_VISIBLE_STATE_EVENT) {
            boolean isMenuShow = (boolean) operateParam.getExtraData1();
            if (isMenuShow && CommonSpUtil.isLogin()) {
                mPresenter.requestChannelCollectList(true);
            }
        }
    }

    /**
     * 播放Menu中的默认频道
     */
    private void playFirstCateListChannel() {
        // Plays the first cached channel of the first menu category as live; before that list
        // arrives nothing happens and a later reply calls this again.
        List<ChannelDetailBean> detailBeanList = channelDetailBeanListHashMap.get(firstDefaultCateId);
        if (detailBeanList != null && detailBeanList.size() > 0) {
            XLog.i(TAG, "play menu first");
            switchChannelDetailBean = detailBeanList.get(0);
            isRequestDefaultChannelInfo = true;
            requestProgramList(switchChannelDetailBean.getChannelId(), 0, 0);
            setCurrentChannelDetail();
            requestPlayUrl(switchChannelDetailBean, LiveJudgeUtil.PLAY_TYPE_LIVE);
        }
    }

    @Override
    public void getChannelMenu(List<CommonChannelSortBean> mResults) {
        isRequestChannelMenu = true;
        // Only the first non-empty menu reply requests its first category's channels.
        if (!isRequestDefaultCateList && !CollectionUtil.isEmpty(mResults)) {
            firstDefaultCateId = mResults.get(0).getCateId();
            mPresenter.requestChannelListByCateId(firstDefaultCateId);
            isRequestDefaultCateList = true;
        }
        playMenuView.setChannelMenu(getCurrentCateId(), mResults);
        firstExpandChannelMenu();
    }

    private String getCurrentCateId() {
        // Empty string while no channel has been chosen.
        return switchChannelDetailBean != null ? switchChannelDetailBean.getCategoryId() : "";
    }

    /**
     * isCollect is "1" or "0" and Integer.parseInt stores it in the current channel's flag.
     * Cancelling the current channel inside the favourites category moves it back to its own
     * category so switching continues there. The favourites list is always reloaded.
     */
    @Override
    public void getRequestCollectChannelSuccess(String channelId, String isCollect, boolean isShowToast) {
        if (currentChannelDetailBean != null) {
            currentChannelDetailBean.setIsCollect(Integer.parseInt(isCollect));
        }
        if ("1".equals(isCollect)) {
            if (isShowToast) {
                ToastUtils.show(getString(R.string.channel_favorite_success));
            }
            if (switchChannelDetailBean != null && playMenuView != null) {
                DataReportUtil.getInstance().collectionReport(this, switchChannelDetailBean,
                        switchChannelDetailBean.getCategoryId(), playMenuView.getCateName(switchChannelDetailBean.getCategoryId()),
                        "live_focus",
                        "focus",
                        "click",
                        LivePlayUtil.getProgramStartTime(currentChannelPlayBean));
            }
        } else {
            if (isShowToast) {
                ToastUtils.show(getString(R.string.channel_cancel_favorite_success));
                // 是收藏频道并且是要被取消的频道
                if (currentChannelDetailBean != null
                            && currentChannelDetailBean.getChannelId().equals(channelId)
                            && collectCateId.equals(currentChannelDetailBean.getCategoryId())) {
                    currentChannelDetailBean.setCategoryId(currentChannelDetailBean.getBelongCateId());
                    switchChannelDetailBean = currentChannelDetailBean;
                    updateSwitchDetailViewModel();
                    playMenuView.refreshPlayState(getCurrentCateId());
                }
                if (playMenuView.isShowChannelList()) {
                    // 通知从收藏列表移除Item
                    EventBus.getDefault().post(new FullOperateParam(FullOperateParam.CHANNEL_SECOND_CANCEL_FAVORITE_SUCCESS, channelId));
                }
            }
        }

        mPresenter.requestChannelCollectList(true);
    }

    @Override
    public void getRequestBaseConfig(CommonConfigBean commonConfig) {
        // The server config replaces the cached one; a null reply sets the field to null.
        this.commonConfig = commonConfig;
        if (this.commonConfig != null) {
            firstEnterDefaultPlayChannel();
            flagUserAgreeDialog();
            if (!TextUtils.isEmpty(commonConfig.getLogo())) {
                LoadImageProxy.loadImage(this, commonConfig.getLogo(), ivSupplierIcon);
            }
        }
    }

    @Override
    public void feedBackSuccess() {
        ToastUtils.show(R.string.thank_for_upload);
    }

    @Override
    public void feedBackDeviceSuccess() {
        ToastUtils.show(R.string.device_upload_success);
    }

    @Override
    public void feedBackLogSuccess() {
        ToastUtils.show(R.string.log_upload_success);
    }

    /**
     * 获取播放地址成功回调
     */
    @Override
    public void getPlayUrl(CommonChannelPlayBean commonChannelPlayBean) {
        // An empty URL is not played, but the outstanding request is still marked finished below.
        if (!TextUtils.isEmpty(commonChannelPlayBean.getPlayUrl())) {
            //直播和点播
            tempPlayBean = commonChannelPlayBean;
            if (this.commonConfig != null) {
                // Trial length in seconds, 5 * 60 = 300 s when no config exists; startTrySeeTimer
                // multiplies it by 1000.
                tempPlayBean.setTryTimes(this.commonConfig.getTryTime());
            } else {
                tempPlayBean.setTryTimes(5 * 60);
            }
            startPlay(tempPlayBean);
        }
        hideShopChannelAd();
        isRequestPlayUrl = false;
    }

    private void hideShopChannelAd() {
        if (ivShoppingChannelAd.getVisibility() == View.VISIBLE) {
            ivShoppingChannelAd.setVisibility(View.GONE);
        }
    }

    /**
     * 请求播放地址失败
     */
    @Override
    public void getPlayFail() {
        // Puts the switch channel back to the one still playing, so switching and the menu stay on
        // the working channel.
        ToastUtils.show(R.string.data_request_play_url_fail_please_retry);
        hideSpeedLoadingView();
        cancelLoadingDialog();
        isRequestPlayUrl = false;
        switchChannelDetailBean = currentChannelDetailBean;
        updateSwitchDetailViewModel();
    }


    /**
     * Called on both prepared and playing.
     */
    private void updatePlayViewState() {
        //刷新播放状态ui
        playMenuView.refreshPlayState(getCurrentCateId());
        currentChannelPlayBean = tempPlayBean;
        playViewModel.setCommonChannelPlayBean(currentChannelPlayBean);
        setCurrentChannelDetail();
    }

    /**
     * 重新定位提示
     */
    private void showReLocationDialog() {
        pauseVideo(false);
        // Built once, with the location code known at that time; its back action finishes the
        // activity and it cannot be cancelled. The other dialogs close first.
        if (dialogReLocation == null) {
            String posErrorPrompt = commonConfig != null ? commonConfig.getPosErrorPrompt() : getResources().getString(R.string.check_your_location_error_repeat_scan_login);
            dialogReLocation = new DialogReLocation(this, smallRoutineCode, posErrorPrompt);
            dialogReLocation.setOnBackListener(this::finishActivity);
            dialogReLocation.setCancelable(false);
        }
        if (dialogSubscribeChannel != null && dialogSubscribeChannel.isShowing()) {
            dialogSubscribeChannel.dismiss();
        }
        if (dialogChannelNotification != null && dialogChannelNotification.isShowing()) {
            dialogChannelNotification.dismiss();
        }
        closeDialogTrySeeOver();
        if (dialogReLocation != null && !dialogReLocation.isShowing()) {
            showDialog(dialogReLocation);
        }
    }

    @Override
    public void getSubscribeChannelInfo(BaseHttpResponse<SubscribeChannelBean> baseHttpResponse,
                                        SubscribeChannelRequest request) {
        // Code 0 confirms and posts the new state; code 106 opens a dialog whose OK sets confirm
        // to 1 and sends the request again; any other code shows the server message.
        if (baseHttpResponse.getCode() == 0) {
            if (request.isCancel() == 0) {
                ToastUtils.show(R.string.live_popupwindow_make_success);
            } else {
                ToastUtils.show(R.string.live_popupwindow_make_cancel_success);
            }
            EventBus.getDefault().post(new UserSubscribeEvent(request.getEpgId(), request.isCancel() == 0));
        } else if (baseHttpResponse.getCode() == 106) {
            if (dialogSubscribeChannel != null) {
                dialogSubscribeChannel.dismiss();
            }
            dialogSubscribeChannel = new DialogSubscribeChannel(baseHttpResponse.getData(), request, this);
            dialogSubscribeChannel.setOnSubscribeListener(v -> {
                //确认后再次预约
                request.setConfirm(1);
                dialogSubscribeChannel.dismiss();
                requestSubscribe(request);
            });
            showDialog(dialogSubscribeChannel);
        } else {
            ToastUtils.show(baseHttpResponse.getMsg());
        }
    }

    @Override
    public void getIsCollect(boolean isCollect) {
        if (currentChannelDetailBean != null) {
            currentChannelDetailBean.setIsCollect(isCollect ? 1 : 0);
        }
        channelSettingView.setFavoriteText(isCollect);
    }

    @Override
    public void getLocalSubScribeListInfo(List<LocalChannelSubScribeBean> localChannelSubScribeBeanList) {
        playViewModel.setLocalSubScribeList(localChannelSubScribeBeanList);
    }

    @Override
    public void isIPShift(String smallRoutineCode) {
        // Storing the code blocks startPlay and the silence timer until an RxBus location event
        // clears it.
        this.smallRoutineCode = smallRoutineCode;
        pauseVideo(false);
        showReLocationDialog();
    }

    /**
     * 获取指定频道展示广告成功
     *
     * @param shoppingChannelBeenList 指定频道广告集合
     */
    @Override
    public void getShoppingChannelAd(List<ShoppingChannelBean> shoppingChannelBeenList) {
        // An empty reply keeps the previous list.
        if (!CollectionUtil.isEmpty(shoppingChannelBeenList)) {
            mShoppingChannelAdList = shoppingChannelBeenList;
        }
    }

    /**
     * 隐藏播放菜单
     */
    private void hidePlayMenuView() {
        if (playMenuView != null && playMenuView.isShowing()) {
            playMenuView.setPlayMenuVisibility(getCurrentCateId(), false);
        }
    }

    /**
     * 播放频道
     *
     * @param commonChannelPlayBean 播放频道对象
     */
    private void startPlay(CommonChannelPlayBean commonChannelPlayBean) {
        XLog.i(TAG, "startPlay: " + isShowing);
        // Dropped while stopped or location-blocked; recoverBeforePlayState in onResume asks for
        // the URL again.
        if (commonChannelPlayBean == null || !isShowing || !TextUtils.isEmpty(smallRoutineCode)) {
            return;
        }

        if (isNoShowChannelInfo) {
            isNoShowChannelInfo = false;
        } else {
            showChannelInfo(commonChannelPlayBean);
        }

        // A user without VIP on a channel that allows no trial: the player stops and the help view
        // shows instead.
        if (!LiveJudgeUtil.isVip()
                    && (switchChannelDetailBean != null && LiveJudgeUtil.isPayNoCanSee(switchChannelDetailBean.getIsPay()))) {
            cancelTrySeeView();
            showUserHelpView();
            liveVideoView.stop();
            currentChannelDetailBean = switchChannelDetailBean;
            hideSpeedLoadingView();
            return;
        }

        removeUserHelpView();

        int encodeType = ConfigUtil.getPlayerEncodeType();
        if (LiveJudgeUtil.isLive(commonChannelPlayBean)) {
            // Live playback resets the time shift bar to the channel's maximum.
            timeShiftControllerView.initPlayBackSecond(getMaxTimeShift());
        }
        LiveDataInstance.getInstance().setCommonChannelPlayBean(commonChannelPlayBean);
        liveVideoView.open(commonChannelPlayBean.getPlayUrl(), encodeType);
    }

    /**
     * 展示用户操作帮助信息
     */
    private void showUserHelpView() {
        hideSpeedLoadingView();
        // A hidden trial countdown is stopped; a visible one keeps running.
        if (trySeeDisplayView != null && trySeeDisplayView.getVisibility() != View.VISIBLE) {
            cancelOnlyTrySee();
        }

        ivSupplierIcon.setVisibility(View.GONE);
        if (userHelpView == null) {
            userHelpView = new LiveUserHelpView(this);
            ConstraintLayout.LayoutParams params = new ConstraintLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
            userHelpView.setLayoutParams(params);
            // Index 1 places the help view above the root layout's first child and below the later
            // ones.
            rootLayout.addView(userHelpView, 1);
        }
        userHelpView.setCurrentProgramName(switchChannelDetailBean);
    }

    /**
     * 显示播放加载loadingView
     */
    private void showSpeedLoading() {
        // No spinner while the help view covers the screen.
        if (userHelpView != null && userHelpView.getVisibility() == View.VISIBLE) {
            return;
        }

        netSpeedLoadingView.showNetSpeedLoadView();
    }

    /**
     * 显示频道信息
     *
     * @param commonChannelPlayBean commonChannelPlayBean
     */
    private void showChannelInfo(CommonChannelPlayBean commonChannelPlayBean) {
        if (switchChannelDetailBean != null && commonChannelPlayBean != null &&
                    (LiveJudgeUtil.isLive(commonChannelPlayBean) || LiveJudgeUtil.isPlayBack(commonChannelPlayBean))) {
            showChannelInfoVisible(true);
        }
    }

    /**
     * 获取 播放 全局地址
     *
     * @param channelDetailBean 播放频道信息
     * @param playType          播放类型
     */
    private void requestPlayUrl(ChannelDetailBean channelDetailBean, String playType) {
        // Live uses now for both times; playback and time shift use the EPG's start and end, or 0
        // and "" when the bean has no EPG.
        if (channelDetailBean != null) {
            long btimeShift = 0;
            long etimeShift = 0;
            String epgId = "";
            boolean isPlayBackOrTimeShift = LiveJudgeUtil.isPlayBackOrTimeShift(playType);
            if (isPlayBackOrTimeShift) {
                //时移或者回看
                if (channelDetailBean.getCurrentEpg() != null) {
                    epgId = channelDetailBean.getCurrentEpg().getEpgId();
                    btimeShift = channelDetailBean.getCurrentEpg().getStartTimeStamp();
                    etimeShift = channelDetailBean.getCurrentEpg().getEndTimeStamp();
                }
            } else {
                //直播
                btimeShift = TimeUtil.getCurrentTimeMill();
                etimeShift = TimeUtil.getCurrentTimeMill();
            }
            isRequestPlayUrl = true;
            requestPlayUrl(channelDetailBean.getCategoryId(), channelDetailBean.getChannelId(), playType, epgId, btimeShift, etimeShift);
        }
    }


    /**
     * 获取 播放 全局地址
     *
     * @param cateId     频道分类ID
     * @param channelId  频道ID
     * @param playType   播放类型
     * @param epgId      节目ID
     * @param btimeShift 开始时间
     * @param etimeShift 结束时间
     */
    private void requestPlayUrl(String cateId, String channelId, String playType, String epgId, long btimeShift, long etimeShift) {
        showSpeedLoading();
        // isHeBei releases the player before every request.
        if (LiveCpUtil.isHeBei()) {
            liveVideoView.release();
        }
        // A live channel with its own URL that is not flagged isSdkPlay skips the network: a bean
        // is built here and getPlayUrl runs at once.
        if (switchChannelDetailBean != null && LiveJudgeUtil.isLive(playType) && !switchChannelDetailBean.isSdkPlay()) {
            CommonChannelPlayBean commonChannelPlayBean = new CommonChannelPlayBean();
            commonChannelPlayBean.setCateId(cateId);
            commonChannelPlayBean.setChannelId(channelId);
            commonChannelPlayBean.setPlayType(playType);
            commonChannelPlayBean.setBTimeShift(btimeShift);
            commonChannelPlayBean.seteTimeShift(etimeShift);
            commonChannelPlayBean.setPlayUrl(switchChannelDetailBean.getPlayUrl());
            getPlayUrl(commonChannelPlayBean);
        } else {
            mPresenter.requestPlayUrl(cateId, channelId, epgId, playType, btimeShift, etimeShift);
        }
        hideShopChannelAd();
        // true only for time shift requests; live and playback stay false until onVideoPlaying.
        isPlayPreparing = LiveJudgeUtil.isTimeShift(playType);
    }

    /**
     * 如果是试看倒计时
     */
    private void startTrySeeTimer() {
        // Resumes from the stored played time: with tryTime 300,000 ms and 60,000 ms played, the
        // timer runs for 240,000 ms. A trial already used up ends at once.
        if (currentChannelDetailBean != null && !LiveJudgeUtil.isPayNoCanSee(currentChannelDetailBean.getIsPay())) {
            currentTryChannelBean = LivePlayUtil.getTryChannelBean(currentChannelDetailBean.getChannelId());
            if (currentTryChannelBean != null) {
                XLog.i(TAG, "startTrySeeTimer: " + (currentTryChannelBean.getHavePlayTime() / 1000) + "秒 " + currentChannelDetailBean.getName());
            }
            if (currentTryChannelBean != null && currentTryChannelBean.isTryFinish()) {
                trySeeEndOperate();
            } else if (currentChannelPlayBean != null) {
                if (trySeeDisplayView == null) {
                    trySeeDisplayView = new TrySeeDisplayView(getBaseContext());
                    rootLayout.addView(trySeeDisplayView);
                    ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) trySeeDisplayView.getLayoutParams();
                    params.rightToRight = 0;
                    params.topToTop = 0;
                    params.bottomToBottom = 0;
                    trySeeDisplayView.setLayoutParams(params);
                }
                if (currentTryChannelBean == null) {
                    currentTryChannelBean = new TryChannelBean();
                    currentTryChannelBean.setChannelId(currentChannelPlayBean.getChannelId());
                    // getTryTimes is seconds and is stored here as milliseconds.
                    currentTryChannelBean.setTryTime(currentChannelPlayBean.getTryTimes() * 1000);
                    currentTryChannelBean.setTryFinish(false);
                }

                cancelSeeTimer();
                if (seeTimeUtil == null) {
                    seeTimeUtil = new TrySeeTimerUtil();
                }
                trySeeDisplayView.setLeftTime((int) (currentTryChannelBean.getHavePlayTime() / 1000));
                // Shown 100 ms later, and only if the channel is still paid, the user is not a
                // logged-in VIP and no help view covers it.
                trySeeDisplayView.postDelayed(() -> {
                    if (trySeeDisplayView != null && !LiveJudgeUtil.isFree(currentChannelDetailBean.getIsPay())
                                && !(CommonSpUtil.isLogin() && LiveJudgeUtil.isVip()) && userHelpView == null) {
                        trySeeDisplayView.setVisibility(View.VISIBLE);
                    }
                }, 100);

                seeTimeUtil.startCountTryTimer(new TrySeeTimerUtil.OnTickListener() {
                    @Override
                    public void onTick(long time) {
                        // time is what remains; played = tryTime - time is saved on every tick, so
                        // leaving and returning continues the count.
                        long havePlayTime = currentTryChannelBean.getTryTime() - time;
                        currentTryChannelBean.setHavePlayTime(havePlayTime);
                        LivePlayUtil.putTryChannelInfo(currentTryChannelBean);
                        trySeeDisplayView.setLeftTime(time);
                        closeDialogTrySeeOver();
                    }

                    @Override
                    public void onFinish() {
                        // The end of the trial runs through the view's message queue.
                        trySeeDisplayView.post(() -> {
                            trySeeDisplayView.setLeftTime(0L);
                            currentTryChannelBean.setTryFinish(true);
                            currentTryChannelBean.setHavePlayTime(currentTryChannelBean.getTryTime());
                            LivePlayUtil.putTryChannelInfo(currentTryChannelBean);
                            trySeeEndOperate();
                        });
                    }
                }, currentTryChannelBean.getTryTime() - currentTryChannelBean.getHavePlayTime());
            }
        }
    }

    private void trySeeEndOperate() {
        cancelTrySeeView();
        pauseVideo(false);
        showDialogTrySeeOver();
    }

    /**
     * isOperate is true only from the play/pause actions in continuePlayOrPauseOperate and the
     * progress bar's play button.
     */
    private void pauseVideo(boolean isOperate) {
        liveVideoView.pause();
        mPresenter.pauseVideo(isOperate);
    }

    /**
     * 显示指定时间隐藏时移控制条
     */
    private void hidePlayBackViewRunnable() {
        timeShiftControllerView.removeCallbacks(hideControllerView);
        timeShiftControllerView.postDelayed(hideControllerView, HIDE_PLAYBACK_CONTROLLER_TIME);
    }

    Runnable hideControllerView = new Runnable() {
        @Override
        public void run() {
            timeShiftControllerView.setShow(false);
        }
    };

    /**
     * 单点登录退出监听
     */
    @Override
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSingleOutLogin(SingleOutLoginEvent singleOutLoginEvent) {
        // Clears credentials locally, requires a new ws id upload, and flags the account so
        // onResume stops syncing login and recharge goes to the jumpOsLogin screen.
        CommonSpUtil.putString(CommonSpUtil.SpKey.USER_TOKEN, "");
        CommonSpUtil.putString(CommonSpUtil.SpKey.USER_INFO, "");
        EventBus.getDefault().post(new UserInfoChangeEvent(UserInfoChangeEvent.USER_OUT_LOGIN, null));
        //需重新上传wsId
        isUploadWsIdSuccess = false;
        isMoreAccountLogin = true;
    }

    /**
     * SDK前后台状态变化
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSdkBackgroundEvent(SDKBackGroundEvent event) {
        // "1" maps to USING and anything else to BACKGROUND, for both report holders.
        if (event.getSdkStatus().equals("1")) {
            DataReportModel.getInstance().setSdkStatus(CommonConstant.BootReport.USING);
            DataReportUtil.getInstance().setSDKStatus(CommonConstant.BootReport.USING);
        } else {
            DataReportModel.getInstance().setSdkStatus(CommonConstant.BootReport.BACKGROUND);
            DataReportUtil.getInstance().setSDKStatus(CommonConstant.BootReport.BACKGROUND);
        }
    }

    /**
     * 用户登录状态发生变化，刷新菜单与长链接
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUserLoginChange(UserInfoChangeEvent event) {
        // Any login change reinitialises the SDK and the menu. The long connection reconnects when
        // the token belongs to another user or on logout, and logout resets the definition to the
        // first option.
        mPresenter.initSdk();
        requestMenuData();

        if (CommonSpUtil.isLogin()) {
            if (!LongConnectManager.getInstance().isSameUser(CommonSpUtil.getToken())) {
                LongConnectManager.getInstance().retryConnect();
            }
        } else {
            // 重连长链接
            LongConnectManager.getInstance().retryConnect();
            CommonSpUtil.putString(CommonSpUtil.SpKey.OS_LOGIN_USER_ID, "");
            CommonSpUtil.putString(CommonSpUtil.SpKey.VIDEO_DEFINITION_SETTING, ConfigUtil.getFirstDefinition());
        }
    }

    /**
     * 上传日志 设备问题反馈
     */
    @Subscribe(threadMode = ThreadMode.ASYNC)
    public void getFeedBackEvent(FeedBackEvent feedBackEvent) {
        // Runs on an EventBus background thread, so toasts go through runOnUiThread. Device and
        // problem feedback send the same content at most once per 5 * 60 * 1000 = 300,000 ms.
        String msg = feedBackEvent.getMessage();
        if (msg.equals("device")) {
            // Device feedback is keyed by the message "device" itself.
            FeedBackTimeInfo currentFeedBackTimeInfo = getCurrentFeedBackTimeInfo(feedBackEvent.getMessage(), feedBackEvent.getContent());
            if (TimeUtil.getCurrentTimeMill() - currentFeedBackTimeInfo.getRequestTimeZone() >= 5 * 60 * 1000) {
                currentFeedBackTimeInfo.setContent(feedBackEvent.getContent());
                currentFeedBackTimeInfo.setRequestTimeZone(TimeUtil.getCurrentTimeMill());
                mPresenter.requestFeedBack(feedBackEvent.getContent(), DBIdUtils.getDeviceId(getBaseContext()));
            } else {
                runOnUiThread(() -> ToastUtils.show(R.string.device_have_upload_success));
            }
        } else if (msg.equals("problem") && currentChannelDetailBean != null) { //直播问题反馈
            if (!TextUtils.isEmpty(feedBackEvent.getContent())) {
                // Problem feedback is keyed by channel id, so the same text from another channel
                // is still sent.
                FeedBackTimeInfo currentFeedBackTimeInfo = getCurrentFeedBackTimeInfo(currentChannelDetailBean.getChannelId(),
                        feedBackEvent.getContent());
                if (TimeUtil.getCurrentTimeMill() - currentFeedBackTimeInfo.getRequestTimeZone() >= 5 * 60 * 1000) {
                    currentFeedBackTimeInfo.setContent(feedBackEvent.getContent());
                    currentFeedBackTimeInfo.setRequestTimeZone(TimeUtil.getCurrentTimeMill());
                    String packageName = PackageUtils.getAppProcessName(this);
                    String mac = DeviceUtils.getMac(getBaseContext());
                    String netState = NetUtil.getNetworkState(this);
                    String userID = CommonSpUtil.getUserInfo() != null ? CommonSpUtil.getUserInfo().getId() : "";
                    String channelId = switchChannelDetailBean != null ? switchChannelDetailBean.getChannelId() : "";
                    mPresenter.requestFeedBackDevice(feedBackEvent.getContent(),
                            mac,
                            Build.MODEL,
                            Build.BRAND,
                            channelId,
                            userID,
                            netState,
                            mPresenter.getAreaName(),
                            packageName);
                } else {
                    runOnUiThread(() -> ToastUtils.show(R.string.problem_has_been_feedback));
                }
            }
        } else if (msg.equals("crash_log")) {//直播日志上传第一步
            // First step of a log upload; a later "reportLogSuccess" event deletes the local log
            // and sends logPath to the server.
            reportLog();
        } else if (msg.equals("reportLogSuccess")) {//日志上传完成
            if (currentChannelDetailBean != null) {
                LogcatHelper.getInstance().logDelete(true);
                String packageName = PackageUtils.getAppProcessName(this);
                String mac = DeviceUtils.getMac(getBaseContext());
                String netState = NetUtil.getNetworkState(this);
                String userID = CommonSpUtil.getUserInfo() != null ? CommonSpUtil.getUserInfo().getId() : "";
                String channelId = currentChannelDetailBean != null ? currentChannelDetailBean.getChannelId() : "";
                mPresenter.requestCrashLogFeedBack(mac,
                        Build.MODEL,
                        Build.BRAND,
                        channelId,
                        userID,
                        netState,
                        mPresenter.getAreaName(),
                        packageName,
                        logPath);
            }
        }
    }

    /**
     * Returns the record whose content matches under the key, adding a new one when none matches;
     * the list is put back so a newly created list is kept.
     */
    private FeedBackTimeInfo getCurrentFeedBackTimeInfo(String message, String content) {
        List<FeedBackTimeInfo> feedBackTimeInfoList = feedBackTimeMap.get(message);
        FeedBackTimeInfo timeInfo = null;
        if (!CollectionUtil.isEmpty(feedBackTimeInfoList)) {
            for (FeedBackTimeInfo info : feedBackTimeInfoList) {
                if (!TextUtils.isEmpty(info.getContent()) && info.getContent().equals(content)) {
                    timeInfo = info;
                    break;
                }
            }
        } else {
            feedBackTimeInfoList = new ArrayList<>();
        }
        if (timeInfo == null) {
            timeInfo = new FeedBackTimeInfo();
            feedBackTimeInfoList.add(timeInfo);
        }
        feedBackTimeMap.put(message, feedBackTimeInfoList);
        return timeInfo;
    }

    @Override
    public void uploadWsIdSuccess() {
        isUploadWsIdSuccess = true;
    }

    @Override
    public void uploadWsIdFail() {
        isUploadWsIdSuccess = false;
    }

    /**
     * 获取退出码
     */
    @Override
    public void getQuitCode() {
        if (exitDialog != null && exitDialog.isShowing()) {
            exitDialog.setExitQrCodeContent();
        }
    }

    /**
     * 获取各Cp播放配置信息
     */
    @Override
    public void getCpInfoListSuccess(List<CpConfigInfo> cpInfoBeanList) {
        // An empty reply keeps the previous CP list; the menu's CP names are refreshed after a
        // change.
        if (cpInfoBeanList == null || cpInfoBeanList.size() == 0) {
            return;
        }
        LiveCpUtil.setCpListInfo(cpInfoBeanList);
        playMenuView.post(() -> playMenuView.initShiftCpName());
    }

    /**
     * 日志上传
     */
    private void reportLog() {
        // No log file means capture never started, so permissions are requested and the upload
        // waits. A missing or empty file shows a toast, and only one upload runs at a time.
        if (LogcatHelper.getInstance().getFile() == null) {
            initPermissions();
            return;
        }
        if (!LogcatHelper.getInstance().getFile().exists() || LogcatHelper.getInstance().getFile().length() == 0) {
            runOnUiThread(() -> ToastUtils.show(R.string.no_log_data));
            return;
        }
        //正在上传的时候，不让提交日志
        if (!ALiYunManager.getInstance().isUploading()) {
            runOnUiThread(() -> ToastUtils.show(R.string.log_start));
            // Key is "android/" + date + "/" + current milliseconds + "_log.log"; capture stops
            // once the upload starts.
            logPath = "android/" + CalendarUtil.getDate(TimeUtil.getCurrentTimeMill()) + "/" + TimeUtil.getCurrentTimeMill() + "_log.log";
            //初始化OSS上传对象
            OSS mOSS = ALiYunManager.getInstance().initOSS(getApplicationContext());
            task = ALiYunManager.getInstance().reportLog(mOSS, "oslogs", logPath, LogcatHelper.getInstance().getFile().getAbsolutePath());
            LogcatHelper.getInstance().stop();
        } else {
            runOnUiThread(() -> ToastUtils.show(R.string.log_uploading));
        }
    }

    @Override
    public void onDialogBack() {
        finishActivity();
    }


    /**
     * Every dialog shown through here also shows the user agreement on top while it is unread.
     */
    private void showDialog(Dialog baseDialog) {
        baseDialog.show();
        flagUserAgreeDialog();
    }

    @Override
    public void onClickAgreeAndContinue() {
        showDialogUserGuide();
    }

    private void finishActivity() {
        stopOperate();
        finish();
    }


    /**
     * Stops counting but keeps the object, so startTrySeeTimer can reuse it.
     */
    private void cancelSeeTimer() {
        if (seeTimeUtil != null) {
            seeTimeUtil.cancel();
        }
    }

    @Override
    protected void onNetWorkConnected() {
        // The first connected callback at startup is ignored; later ones restore playback after
        // auth, or rerun initSdk when auth had failed, and reconnect the long connection.
        if (isNoFirstEnterConnect) {
            if (isAuthSuccess) {
                recoverBeforePlayState();
            } else {
                mPresenter.initSdk();
            }
            //重连长链接
            if (!LongConnectManager.getInstance().isConnect()) {
                LongConnectManager.getInstance().retryConnect();
            }
        } else {
            isNoFirstEnterConnect = true;
        }
    }

    private void playLocalChannel() {
        // Launch channel priority: intent extras, then URI query parameters if either id is
        // missing, then the configured default for users without VIP. With a channel id,
        // playUriChannel runs; without one, the channelDetailBean extra or the channel saved by
        // onDestroy is played, as playback when it has an EPG and as live otherwise.
        firstPlayChannelId = getIntent().getStringExtra("channelId");
        firstPlayCateId = getIntent().getStringExtra("cateId");
        if (getIntent().getData() != null) { // 获取Uri参数
            Uri uri = getIntent().getData();
            if (TextUtils.isEmpty(firstPlayChannelId) || TextUtils.isEmpty(firstPlayCateId)) {
                firstPlayChannelId = uri.getQueryParameter("channelId");
                firstPlayCateId = uri.getQueryParameter("cateId");
                if (!TextUtils.isEmpty(firstPlayCateId)) {
                    firstPlayCateId = firstPlayCateId.trim();
                }
            }
        }
        CommonConfigBean configBean = CommonSpUtil.getConfigBean();
        //未指定频道时使用配置的默认频道
        if ((TextUtils.isEmpty(firstPlayChannelId) || TextUtils.isEmpty(firstPlayCateId))
                    && configBean != null && configBean.getDefaultChannel() != null && !LiveJudgeUtil.isVip()) {
            firstPlayChannelId = configBean.getDefaultChannel().getChannelId();
            firstPlayCateId = configBean.getDefaultChannel().getCateId();
        }
        XLog.i(TAG, "playLocalChannel: " + firstPlayChannelId + "  " + firstPlayCateId);
        XLog.i(TAG, FastJsonUtil.getInstance().toJson(configBean));
        if (!TextUtils.isEmpty(firstPlayChannelId)) {
            playUriChannel();
        } else {
            String detailJson = CommonSpUtil.getString(CommonSpUtil.SpKey.LAST_PLAY_CHANNEL_INFO, "");
            if (getIntent().hasExtra("channelDetailBean")) {
                switchChannelDetailBean = (ChannelDetailBean) getIntent().getSerializableExtra("channelDetailBean");
            } else if (!TextUtils.isEmpty(detailJson)) {
                switchChannelDetailBean = FastJsonUtil.getInstance().fromJson(detailJson, ChannelDetailBean.class);
            }
            if (switchChannelDetailBean != null) {
                // Marks the default choices as done so later replies do not override the restored
                // channel.
                isRequestDefaultCateList = true;
                isRequestDefaultChannelInfo = true;
                setCurrentChannelDetail();
                mPresenter.requestChannelListByCateId(switchChannelDetailBean.getCategoryId());
                if (switchChannelDetailBean.getCurrentEpg() != null) {//回看的
                    CommonConfigBean.DateBean currentDateBean = (CommonConfigBean.DateBean) getIntent().getSerializableExtra("currentDateBean");
                    if (currentDateBean != null) {
                        requestProgramList(switchChannelDetailBean.getChannelId(), currentDateBean.getBtime(),
                                currentDateBean.getEtime());
                    } else {
                        requestProgramList(switchChannelDetailBean.getChannelId(), 0, 0);
                    }
                    requestPlayUrl(switchChannelDetailBean, LiveJudgeUtil.PLAY_TYPE_PLAY_BACK); //播放点播地址
                } else { //直播的
                    requestProgramList(switchChannelDetailBean.getChannelId(), 0, 0);
                    requestPlayUrl(switchChannelDetailBean, LiveJudgeUtil.PLAY_TYPE_LIVE);
                }
            }
        }
    }

    private void flagUserAgreeDialog() {
        // Shown until LOOK_USER_AGREEN is set; showDialogUserAgree does nothing while the config
        // is null.
        boolean isLookAgreement = CommonSpUtil.getBoolean(CommonSpUtil.SpKey.LOOK_USER_AGREEN, false);
        if (isLookAgreement) {
            return;
        }
        showDialogUserAgree(commonConfig);
    }

    private void showDialogUserAgree(CommonConfigBean data) {
        if (data == null) {
            return;
        }
        // Reused; an open dialog is dismissed and shown again, and this activity is registered
        // again for its clicks.
        if (dialogUserAgreement == null) {
            dialogUserAgreement = new DialogUserAgreement(this, data.getUserAgreement());
        } else if (dialogUserAgreement.isShowing()) {
            dialogUserAgreement.dismiss();
        }
        dialogUserAgreement.setOnClickTypeListener(this);
        dialogUserAgreement.show();
    }

    private void showDialogUserGuide() {
        if (dialogUserGuide == null) {
            dialogUserGuide = new DialogUserGuide(this);
        } else if (dialogUserGuide.isShowing()) {
            dialogUserGuide.dismiss();
        }
        dialogUserGuide.show();
    }

    public boolean isShowAgreeDialogOrActivityOnPause() {
        boolean isLookAgreement = CommonSpUtil.getBoolean(CommonSpUtil.SpKey.LOOK_USER_AGREEN, false);
        // true when the agreement was read and the screen is showing.
        return isLookAgreement && isShowing;
    }

    @Override
    protected void initEvent() {
        // Setting events are pushed into the settings LiveData with postValue, reaching the same
        // observer as choices made in the settings view.
        playVideoSettingEventRxBusSubscription = RxBus2.get().register(PlayVideoSettingEvent.class);
        playVideoSettingEventRxBusSubscription
                .getProcessor()
                .observeOn(ProviderSchedulers.main())
                .subscribe(playVideoSettingEventRxBusSubscription.new AbstractRestrictedSubscriber<PlayVideoSettingEvent>() {
                    @Override
                    public void onNextCompat(PlayVideoSettingEvent playVideoSettingEvent) {
                        channelSettingView.getSettingLiveData().postValue(playVideoSettingEvent.getSettingValue());
                    }
                });

        registerOrder = RxBus2.get().register(UserStateChangeEvent.class);
        registerOrder.getProcessor()
                .observeOn(ProviderSchedulers.main())
                .subscribe(registerOrder.new AbstractRestrictedSubscriber<UserStateChangeEvent>() {
                    @Override
                    public void onNextCompat(UserStateChangeEvent userStateChangeEvent) {
                        // State 3 carries a subscribed program: ignored when that channel already
                        // plays live, otherwise a notification dialog offers to switch to it.
                        if (userStateChangeEvent.getUserState() == 3) {
                            SubscribeChannelBean subscribeChannelBean = (SubscribeChannelBean) userStateChangeEvent.getExtraData();
                            if (LiveJudgeUtil.isLive(currentChannelPlayBean) && subscribeChannelBean.getChannelId().equals(currentChannelPlayBean.getChannelId())) {
                                return;
                            }
                            if (dialogChannelNotification != null && dialogChannelNotification.isShowing()) {
                                dialogChannelNotification.dismiss();
                            }
                            dialogChannelNotification = new DialogChannelNotification(subscribeChannelBean, FullPlayVideoActivity.this);
                            dialogChannelNotification.setOnChannelPlayListener(channelBean -> {
                                requestChannelDetail(channelBean.getChannelId(), channelBean.getCateId());
                                requestProgramList(channelBean.getChannelId(), 0, 0);
                                dialogChannelNotification.dismiss();
                            });
                            showDialog(dialogChannelNotification);
                        } else if (userStateChangeEvent.getUserState() == 4) {
                            SubscribeLocationBean locationBean = (SubscribeLocationBean) userStateChangeEvent.getExtraData();
                            // State 4 carries a location result: isTrue 1 lifts the block, clears
                            // the stored time, retries and closes dialogs; any other value stores
                            // the time, reports 4001 to the launch listener and finishes.
                            if (locationBean.isTrue() == 1) { //新地址可用
                                smallRoutineCode = null;
                                if (dialogReLocation != null) {
                                    dialogReLocation.clearIpShiftTimeSP();
                                }
                                retryRequestPlayUrl();
                                closeAllDialog();
                            } else {
                                if (dialogReLocation != null) {
                                    dialogReLocation.writeIpShiftTimeToSp();
                                }
                                if (DalsaRiaLive.getInstance().getLaunchLiveListener() != null) {
                                    DalsaRiaLive.getInstance().getLaunchLiveListener().onOpenLiveFail(4001, "不在指定区域");
                                }
                                finishActivity();
                            }
                        } else if (userStateChangeEvent.getUserState() == 1) { //vip充值成功后刷新用户信息
                            // State 1 refreshes user info only while the screen is showing.
                            if (isShowing) {
                                ToastUtils.show(getString(R.string.pay_success));
                                mPresenter.requestUserInfo();
                            }
                        }
                    }
                });
    }

    /**
     * 设置播放view大小
     */
    private void setPlayScreenSize() {
        // Defaults to 16:9. FULL uses the window size, FIT the video's size, and the ratio modes
        // pass 16 and 9 or 4 and 3 to changeViewSize; an unknown type leaves the size unchanged. A
        // hidden settings panel is refreshed and the change is posted.
        int screenType = CommonSpUtil.getInt(CommonSpUtil.SpKey.SCREEN_SIZE_KEY, ChannelSettingEnum.SIXTEEN_TO_NINE.getType());
        if (screenType == ChannelSettingEnum.FULL_SCREEN.getType()) {
            liveVideoView.changeViewSize(ResUtil.getWindowWidth(), ResUtil.getWindowHeight());
        } else if (screenType == ChannelSettingEnum.FIT_SCREEN.getType()) {
            liveVideoView.changeViewSize(liveVideoView.getVideoWidth(), liveVideoView.getVideoHeight());
        } else if (screenType == ChannelSettingEnum.SIXTEEN_TO_NINE.getType()) {
            liveVideoView.changeViewSize(16, 9);
        } else if (screenType == ChannelSettingEnum.FOUR_TO_THREE.getType()) {
            liveVideoView.changeViewSize(4, 3);
        }
        if (!channelSettingView.isShowing()) {
            channelSettingView.refreshData();
        }
        EventBus.getDefault().post(new FullOperateParam(FullOperateParam.PLAY_RATIO_CHANGE_EVENT));
    }

    /**
     * 播放指定的指定频道
     */
    private void playUriChannel() {
        // Marks the defaults as handled and requests detail, channel list and guide for the launch
        // channel; isFirstRequestPlayUrl makes getChannelDetail request the URL by these ids.
        isRequestDefaultCateList = true;
        isRequestDefaultChannelInfo = true;
        requestChannelDetail(firstPlayChannelId, firstPlayCateId);
        mPresenter.requestChannelListByCateId(firstPlayCateId);
        requestProgramList(firstPlayChannelId, 0, 0);
        mPresenter.requestProgramListInfo(firstPlayChannelId, 0, 0);
        isFirstRequestPlayUrl = true;
    }

    /**
     * 重新获取播放时的的信息，状态
     */
    private void recoverBeforePlayState() {
        // Playback resumes from the player's current position. Time shift resumes at the same
        // absolute time, and on isChongQing() returns to live instead.
        // A URL that came while the screen was hidden (startPlay dropped it) is asked for again.
        CommonChannelPlayBean currentChannelPlayBean = this.currentChannelPlayBean != null ? this.currentChannelPlayBean : tempPlayBean;
        if (currentChannelPlayBean == null || currentChannelDetailBean == null) {
            return;
        }
        if (LiveJudgeUtil.isLive(currentChannelPlayBean)) {
            XLog.i(TAG,"恢复当前播放");
            requestPlayUrl(currentChannelDetailBean, LiveJudgeUtil.PLAY_TYPE_LIVE);
        } else if (LiveJudgeUtil.isPlayBack(currentChannelPlayBean)) {
            // Saves the player position so initPlayerProgressView resumes there after the reopen.
            progressView.setLiveBackLastPlayPosition(liveVideoView.getCurrentTime());
            progressView.setLiveBackLastPlayUrl(currentChannelPlayBean.getPlayUrl());
            requestPlayUrl(currentChannelDetailBean, LiveJudgeUtil.PLAY_TYPE_PLAY_BACK);
        } else if (LiveJudgeUtil.isTimeShift(currentChannelPlayBean)) {
            if (LiveCpUtil.isChongQing()) {
                backLive();
                return;
            }
            // Converts back to absolute time for the bar: stream start plus player position.
            long currentPlayTime = currentChannelPlayBean.getBTimeShift() + liveVideoView.getCurrentTime();
            timeShiftControllerView.setCurrentPlayBackMillSecond(currentPlayTime);
            startRequestTimeShift();
        }
    }

    @Override
    protected void onNetWorkDisconnected() {
        // Pauses and marks the next connected callback as a reconnect.
        pauseVideo(false);
        isNoFirstEnterConnect = true;
    }

    /**
     * 移除播放器的等待线程
     */
    private void removeAllCallBack() {
        // Removes every delayed Runnable this activity posts on its views, so none runs after
        // destroy.
        liveVideoView.removeCallbacks(delayRequestLiveUrlRunnable);
        liveVideoView.removeCallbacks(delayShowErrorRunnable);
        liveVideoView.removeCallbacks(delayNoMusicPlayTryRunnable);
        liveVideoView.removeCallbacks(seekToRunnable);
        progressView.removeCallbacks(hideProgressViewRunnable);
        channelInfoView.removeCallbacks(hideInfoViewRunnable);
        timeShiftControllerView.removeCallbacks(hideControllerView);
        timeShiftControllerView.removeCallbacks(startTimeShiftRunnable);
    }

    /**
     * 更换播发器
     */
    private void switchPlayer(int type) {
        // Hard decode maps to index 0, soft to 1, system to 2; any other type uses 0.
        int serialIndex = 0;
        if (type == ChannelSettingEnum.PLAYER_HARD_DECODE.getType()) {
            serialIndex = 0;
        } else if (type == ChannelSettingEnum.PLAYER_SOFT_DECODE.getType()) {
            serialIndex = 1;
        } else if (type == ChannelSettingEnum.PLAYER_SYSTEM_DECODE.getType()) {
            serialIndex = 2;
        }
        HqMediaPlayerManager.getInstance().setCurrentPlayerSequenceIndex(serialIndex);
    }

    /**
     * 关闭上一次的数据上报任务
     */
    private void closeLastDisposable() {
        DataReportUtil.getInstance().closeLastDisposal();
    }

    /**
     * 销毁
     */
    @Override
    protected void onDestroy() {
        // Releases the player, log capture, receiver and long connection, and removes callbacks,
        // dialogs, RxBus subscriptions and timers.
        super.onDestroy();
        liveVideoView.release();
        LogcatHelper.getInstance().stop();
        //注销网络监听
        ReceiverHelp.get().unRegisterReceiver(DalsaRiaLive.getInstance().getContext());
        removeAllCallBack();
        LiveDataInstance.getInstance().clearLiveData();
        LongConnectManager.getInstance().disConnect();
        closeAllDialog();
        unRegisterRxBus();
        cancelSeeTimer();
        hideSpeedLoadingView();
        // The channel is saved with its EPG cleared, so playLocalChannel later resumes it as live.
        if (currentChannelDetailBean != null) {
            currentChannelDetailBean.setCurrentEpg(null);
            CommonSpUtil.putString(CommonSpUtil.SpKey.LAST_PLAY_CHANNEL_INFO, FastJsonUtil.getInstance().toJson(currentChannelDetailBean));
        }
        if (task != null) {
            task.cancel();
            task = null;
        }
        SwitchBackUpInterceptor.errorRequestTime = 0;//重置错误次数
        if (DataReportModel.getInstance().getWatchInfoCallBack() != null) {
            DataReportModel.getInstance().getWatchInfoCallBack().isActivityOnDestroy();
        }
        closeLastDisposable();
        DataReportModel.getInstance().release();
        // Same null listener as in requestAudioFocus.
        audioManager.abandonAudioFocus(null);
        DalsaRiaLive.getInstance().clearRequestData();
        CommonSpUtil.putLong(CommonSpUtil.SpKey.LAST_EXIT_FULL_ACTIVITY_TIME, TimeUtil.getCurrentTimeMill());
        stopService(new Intent(Utils.getApp(), DownloadService.class));
        ActivityManager.getInstance().exitProcessApp(this);
    }

}
