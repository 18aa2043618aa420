/*
 * Singleton entry point for a live-video SDK that runs authorisation and play-URL requests over
 * RxJava and reports every result through listener interfaces. init() fetches the EPG index, then
 * pushes key-server settings from it into CAProxy. requestAppAuth() stores the user id, license
 * and token from a signed app-auth call. requestAuthGetPlayUrl() chains a signed live-auth check
 * into a play-address request and returns a URL, converted through CAProxy when the stream is
 * marked encrypted. Every subscription goes into one shared CompositeDisposable and playback
 * details go to one PlayerReportedUtils; init() rebuilds both and release() tears them down.
 */
package com.obsavio.live;

import com.alibaba.fastjson.JSON;
import com.hotel.sdk.CAProxy;
import com.obsavio.lib_common.utils.HMac256Utils;
import com.obsavio.lib_common.utils.LogUtils;
import com.obsavio.lib_common.utils.ObjectUtils;
import com.obsavio.live.config.Config;
import com.obsavio.live.interfaces.OnAppAuthListener;
import com.obsavio.live.interfaces.OnInitListener;
import com.obsavio.live.interfaces.OnPlayAuthListener;
import com.obsavio.live.interfaces.OnPlayerListener;
import com.obsavio.live.mvp.model.EPGIndexModel;
import com.obsavio.live.mvp.model.LiveAAAModel;
import com.obsavio.live.mvp.model.PlayAddressModel;
import com.obsavio.live.mvp.model.StartAAAModel;
import com.obsavio.live.mvp.model.entity.EPGIndexEntity;
import com.obsavio.live.mvp.model.entity.LiveAAAEntity;
import com.obsavio.live.mvp.model.entity.LiveDrmKeyserverInfo;
import com.obsavio.live.mvp.model.entity.PlayAddressEntity;
import com.obsavio.live.mvp.model.entity.StartAAAEntity;
import com.obsavio.live.mvp.model.parameter.AAAParameter;
import com.obsavio.live.mvp.model.parameter.BaseAAADataParameter;
import com.obsavio.live.mvp.model.parameter.BaseEpgParameter;
import com.obsavio.live.mvp.model.parameter.LiveAAADataParameter;
import com.obsavio.live.mvp.model.parameter.PlayAddressParameter;
import com.obsavio.live.retrofit.RetrofitManager;
import com.obsavio.live.retrofit.exception.ServiceException;
import com.obsavio.live.utils.AppUtils;
import com.obsavio.live.utils.PlayerReportedUtils;

import io.reactivex.Observable;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.util.Map;

import okhttp3.ResponseBody;

/**
 * ObsaVio 直播SDK核心类.
 */
public class ObsaVio {

    private static final String TAG = "ObsaVio";

    /**
     * Volatile so getInstance()'s unlocked first read sees a fully constructed object; release()
     * sets it back to null, so the next getInstance() call builds a new instance.
     */
    private volatile static ObsaVio obsaVio;
    private CompositeDisposable compositeDisposable;
    private OnAppAuthListener onAppAuthListener;
    private OnPlayAuthListener onPlayAuthListener;
    private PlayerReportedUtils playerReportedUtils;

    public static ObsaVio getInstance() {
        // Double-checked locking: the outer check skips the lock once the instance exists, and the
        // inner check stops two threads that both saw null from each creating an instance.
        if (obsaVio == null) {
            synchronized (ObsaVio.class) {
                if (obsaVio == null) {
                    obsaVio = new ObsaVio();
                }
            }
        }
        return obsaVio;
    }

    /**
     * Runs once per instance, so a new instance created after release() calls RetrofitManager
     * init() again and re-reads the debug flag for LogUtils.
     */
    private ObsaVio() {
        RetrofitManager.getInstance().init();
        LogUtils.setDebug(AppUtils.isDebug());
    }

    /**
     * 使用前初始化参数
     * @param subProjectId      子项目ID
     * @param onInitListener    初始化回调接口
     */
    public void init(String subProjectId, final OnInitListener onInitListener) {
        LogUtils.i(TAG, "init: " +
                Config.VERSION + "; isTest: " + AppUtils.isTest() + "; isDebug: " + AppUtils.isDebug());

        // CAProxy is initialised here on every init() call, before the EPG response arrives;
        // setCAProxyParam only runs later, inside the success callback.
        CAProxy.CAProxyInit();

        //子项目ID
        Config.SUB_PROJECT_ID = subProjectId;
        // A new container is made on every init(), after the previous one is disposed.
        // addDisposable skips tracking when it is null,
        // so requests made before init() or after release() still run but cannot be cancelled.
        if (compositeDisposable != null) {
            compositeDisposable.dispose();
        }
        compositeDisposable = new CompositeDisposable();
        // The previous reporting helper is released before it is replaced, so
        // getOnPlayerListener() only ever hands out the newest one.
        if (playerReportedUtils != null) {
            playerReportedUtils.release();
        }
        playerReportedUtils = new PlayerReportedUtils();

        // 获取EPG配置
        EPGIndexModel epgIndexModel = new EPGIndexModel();
        BaseEpgParameter baseEpgParameter = new BaseEpgParameter();
        // On success the EPG index is stored in Config first, because the key-server JSON is then
        // read back from Config's params map. onInitSuccess fires only after CAProxy has received
        // those params.
        Disposable disposable = epgIndexModel.getEPGIndex(baseEpgParameter)
                .subscribe(new Consumer<EPGIndexEntity>() {
                    @Override
                    public void accept(EPGIndexEntity epgIndexEntity) {
                        Config.setEpgIndexEntity(epgIndexEntity);
                        // The value under "live_drm_keyserver_info" is cast to String and parsed
                        // by fastjson into LiveDrmKeyserverInfo, whose getters feed
                        // setCAProxyParam.
                        String live_drm_keyserver_info = (String) Config.getEpgParamsConfigManage().getEpgParamsMap().get("live_drm_keyserver_info");
                        LiveDrmKeyserverInfo liveDrmKeyserverInfo = JSON.parseObject(live_drm_keyserver_info, LiveDrmKeyserverInfo.class);
                        setCAProxyParam(liveDrmKeyserverInfo);
                        if (onInitListener != null) {
                            onInitListener.onInitSuccess();
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) {
                        LogUtils.e(TAG, "requestApiConfig Error =" + throwable.getMessage(), throwable);
                        String message =  throwable.getMessage();
                        // A ServiceException carries its own server code, while any other
                        // Throwable, such as a network or parse error, is reported as "0116".
                        // Every error handler in this class uses the same mapping.
                        String code = (throwable instanceof ServiceException) ?
                                ((ServiceException) throwable).code : "0116";

                        if (onInitListener != null) {
                            onInitListener.onInitFailure(code, message);
                        }
                    }
                });

        addDisposable(disposable);
    }

    /**
     * 从EPG配置设置CAProxy参数
     */
    private void setCAProxyParam(LiveDrmKeyserverInfo liveDrmKeyserverInfo) {
        CAProxy.CAProxySetParam("user", liveDrmKeyserverInfo.getUser());
        CAProxy.CAProxySetParam("terminal", liveDrmKeyserverInfo.getTerminal());
        CAProxy.CAProxySetParam("verification", liveDrmKeyserverInfo.getVerification());
        CAProxy.CAProxySetParam("aus_main", liveDrmKeyserverInfo.getAus_main());
    }

    /**
     * 设置APP AAA鉴权回调接口
     * @param onAppAuthListener APP鉴权回调
     */
    public void setOnAppAuthListener(OnAppAuthListener onAppAuthListener) {
        this.onAppAuthListener = onAppAuthListener;
    }

    /**
     * 设置播放鉴权回调接口
     * @param onPlayAuthListener 播放鉴权回调
     */
    public void setOnPlayAuthListener(OnPlayAuthListener onPlayAuthListener) {
        this.onPlayAuthListener = onPlayAuthListener;
    }

    /**
     * APP AAA鉴权
     * @param userToken 用户token
     */
    public void requestAppAuth(final String userToken) {
        // The token is saved to Config before the request is sent, so the success callback reports
        // whichever token the most recent call stored.
        LogUtils.d(TAG, "requestAppAuth");

        // 保存用户token
        Config.USER_TOKEN = userToken;

        StartAAAModel startAAAModel = new StartAAAModel();
        AAAParameter aaaParameter = new AAAParameter();
        BaseAAADataParameter baseAAADataParameter = new BaseAAADataParameter();
        // The data JSON is set before signing because the signature is computed over the parameter
        // object turned into a map, so the data string must be part of what is signed.
        aaaParameter.setData(JSON.toJSONString(baseAAADataParameter));
        aaaParameter.setSign(HMac256Utils.signWithHmac256(ObjectUtils.toMap1(aaaParameter), HMac256Utils.SECRET_KEY));
        Disposable disposable = startAAAModel.getAppAuth(aaaParameter)
                .subscribe(new Consumer<StartAAAEntity>() {
                    @Override
                    public void accept(StartAAAEntity startAAAEntity) {
                        // The user id and license go to Config and the server token goes to
                        // CAProxy. The listener is given the caller's user token, not the server
                        // token.
                        Config.USER_ID = startAAAEntity.getUser_id();
                        Config.LICENSE = startAAAEntity.getLicense();
                        CAProxy.CAProxySetParam("token", startAAAEntity.getToken());

                        if (onAppAuthListener != null) {
                            onAppAuthListener.onAuthSuccess(Config.USER_TOKEN);
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) {
                        LogUtils.e(TAG,"requestAppAuth Error =" + throwable.getMessage(), throwable);
                        String message = throwable.getMessage();
                        String code = (throwable instanceof ServiceException)
                                ? ((ServiceException) throwable).code : "0116";
                        onAppAuthFailure(code, message);
                    }
                });

        addDisposable(disposable);
    }

    /**
     * Logs the failure and forwards it; nothing is delivered if no app-auth listener has been set.
     */
    private void onAppAuthFailure(String errorCode, String errorMsg) {
        LogUtils.i(TAG, "onAppAuthListener Error = " + errorMsg);
        if (onAppAuthListener != null) {
            onAppAuthListener.onAuthFailure(errorCode, errorMsg);
        }
    }

    /**
     * 播放鉴权
     * @param videoId 视频ID
     * @param videoType 视频类型
     * @param starTime 开始时间
     * @param endTime 结束时间
     */
    public void requestAuthGetPlayUrl(final String videoId, final String videoType, final String starTime, final String endTime) {
        // Two chained requests: live auth first, then the play address only if auth allows it.
        // starTime and endTime are not sent with the auth request and are only carried through to
        // requestPlayAddress.
        LogUtils.d(TAG, "requestAuthGetPlayUrl videoId:" + videoId);

        final LiveAAAModel liveAAAModel = new LiveAAAModel();
        final AAAParameter aaaParameter = new AAAParameter();
        LiveAAADataParameter liveAAADataParameter = new LiveAAADataParameter();
        // The video id is sent to the auth service as the tv_channel field.
        liveAAADataParameter.setTv_channel(videoId);
        liveAAADataParameter.setVideoType(videoType);
        aaaParameter.setData(JSON.toJSONString(liveAAADataParameter));
        aaaParameter.setSign(HMac256Utils.signWithHmac256(ObjectUtils.toMap1(aaaParameter), HMac256Utils.SECRET_KEY));

        // 直播鉴权
        Disposable disposable = liveAAAModel.getLiveAuth(aaaParameter)
                .subscribe(new Consumer<LiveAAAEntity>() {
                    @Override
                    public void accept(LiveAAAEntity liveAAAEntity) {
                        // Only "pass" and "half" go on to fetch the play address; any other type,
                        // including null, ends with error code "0107". For example, "half" calls
                        // requestPlayAddress with hasQuan "half" and marks the report as non-VIP
                        // with "0", while "pass" marks it "1".
                        if ("pass".equals(liveAAAEntity.getType())
                                || "half".equals(liveAAAEntity.getType())) {
                            // 获取播放地址
                            requestPlayAddress(videoId, videoType, starTime, endTime,
                                    liveAAAEntity.getType(),
                                    liveAAAEntity.getTryTimes(),
                                    liveAAAEntity.getAuthTimestamp(),
                                    liveAAAEntity.getPlayAuthSign());

                            if (playerReportedUtils != null) {
                                playerReportedUtils.setIsVip("pass".equals(liveAAAEntity.getType()) ? "1" : "0");
                            }
                        } else {
                            // 无权益
                            onPlayAuthFailure(videoId, "0107", "\u6ca1\u6709\u6743\u76ca");
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) {
                        LogUtils.e(TAG,"requestLiveAuth Error =" + throwable.getMessage(), throwable);
                        String message = throwable.getMessage();
                        String code = (throwable instanceof ServiceException)
                                ? ((ServiceException) throwable).code : "0116";
                        // Failures carry the requested videoId so the listener can tell which of
                        // several requests failed.
                        onPlayAuthFailure(videoId, code, message);
                    }
                });

        addDisposable(disposable);
    }

    /**
     * 获取播放地址
     * @param videoId 视频ID
     * @param videoType 视频类型
     * @param starTime 开始时间
     * @param endTime 结束时间
     * @param hasQuan 权益类型，"pass"：有权益，"half"：部分权益
     * @param tryTimes 试看次数
     * @param authTimestamp 鉴权时间戳
     * @param playAuthSign 播放鉴权签名
     */
    private void requestPlayAddress(final String videoId,
                                    final String videoType,
                                    final String starTime,
                                    final String endTime,
                                    final String hasQuan,
                                    final int tryTimes,
                                    final String authTimestamp,
                                    final String playAuthSign) {
        // Unlike the two AAA calls, this parameter is not signed here; it forwards the
        // authTimestamp and playAuthSign that the live-auth response returned.
        LogUtils.d(TAG, "requestPlayAddress");

        PlayAddressModel playAddressModel = new PlayAddressModel();
        PlayAddressParameter playAddressParameter = new PlayAddressParameter();
        playAddressParameter.setVideoId(videoId);
        playAddressParameter.setVideoType(videoType);
        playAddressParameter.setBeginTime(starTime);
        playAddressParameter.setEndTime(endTime);
        playAddressParameter.setAuthTimestamp(authTimestamp);
        playAddressParameter.setPlayAuthSign(playAuthSign);
        Disposable disposable = playAddressModel.getPlayAddress(playAddressParameter)
                .subscribe(new Consumer<PlayAddressEntity>() {
                    @Override
                    public void accept(PlayAddressEntity playAddressEntity) {
                        // The play URL is only built when a play listener is set; the report
                        // update below runs either way.
                        if (onPlayAuthListener != null) {
                            String playAddress = playAddressEntity.getPlayAddress();
                            // With encryption "on" the address goes through
                            // CAProxy.convertPlayUrl; any other value, or null, passes the server
                            // address through unchanged.
                            String playUrl = isStartCAProxy(playAddressEntity.getEncryption()) ? CAProxy.convertPlayUrl(playAddress) : playAddress;
                            onPlayAuthListener.onPlayUrlSuccess(videoId, hasQuan, tryTimes, playUrl);
                        }
                        // 日志上报
                        if (playerReportedUtils != null) {
                            // The report always records the raw server address, even when the
                            // listener received a CAProxy-converted URL.
                            playerReportedUtils.setPlayUrl(playAddressEntity.getPlayAddress());
                            playerReportedUtils.setPlayType(videoType);
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) {
                        LogUtils.e(TAG,"requestPlayAddress Error =" + throwable.getMessage(), throwable);
                        String message = throwable.getMessage();
                        String code = (throwable instanceof ServiceException)
                                ? ((ServiceException) throwable).code : "0116";
                        onPlayAuthFailure(videoId, code, message);
                    }
                });

        addDisposable(disposable);
    }

    private boolean isStartCAProxy(String encryption) {
        // The constant is compared first, so a null encryption value returns false instead of
        // throwing.
        return  "on".equals(encryption);
    }

    /**
     * Shared by the auth-denied, auth-error and play-address-error paths, so the play listener
     * receives all three the same way.
     */
    private void onPlayAuthFailure(String videoId, String errorCode, String errorMsg) {
        LogUtils.e(TAG, "onPlayAuthFailure Error = " + errorMsg);
        if (onPlayAuthListener != null) {
            onPlayAuthListener.onPlayUrlFailure(videoId, errorCode, errorMsg);
        }
    }

    /**
     * Disposing the container, which init() and release() both do, cancels every tracked request
     * at once and stops their callbacks.
     */
    private void addDisposable(Disposable disposable) {
        if (compositeDisposable != null) {
            compositeDisposable.add(disposable);
        }
    }

    /**
     * Hands out the reporting helper as the player listener; it is null before the first init()
     * and after release().
     */
    public OnPlayerListener getOnPlayerListener() {
        return playerReportedUtils;
    }

    public Observable<ResponseBody> getCategorysById(Map<String, Object> parameter) {
        // These three calls pass straight through to the Retrofit service and return the raw body.
        // They are not added to compositeDisposable, so the caller subscribes, parses and disposes
        // them.
        return RetrofitManager.getInstance().getRequest().getCategorysById(parameter);
    }

    public Observable<ResponseBody> getChannelsList(Map<String, Object> parameter) {
        return RetrofitManager.getInstance().getRequest().getChannelsList(parameter);
    }

    public Observable<ResponseBody> getPlaybillsByChannelId(Map<String, Object> parameter) {
        return RetrofitManager.getInstance().getRequest().getPlaybillsByChannelId(parameter);
    }

    public void release() {
        // Teardown order: CAProxy exits, the reporter is released, pending subscriptions are
        // disposed so no callback reaches the listeners, and then the listeners and singleton are
        // cleared.
        CAProxy.CAProxyExit();
        if (playerReportedUtils != null) {
            playerReportedUtils.release();
            playerReportedUtils = null;
        }
        if (compositeDisposable != null) {
            compositeDisposable.dispose();
            compositeDisposable = null;
        }
        onAppAuthListener = null;
        onPlayAuthListener = null;
        // Code still holding the old reference can keep calling it, but getInstance() will now
        // construct a separate instance.
        obsaVio = null;
    }
}
