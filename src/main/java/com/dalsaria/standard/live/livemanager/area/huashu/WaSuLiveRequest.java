/*
 * Supplies live-TV data for the Wasu area to the shared live manager: SDK start-up, category,
 * channel and program lists, and play descriptors. initSdk runs WasuLiveSDK init, which returns a
 * province id. That id is stored in CommonSpUtil and read back by getAreaName. The static
 * isSDKInitialized flag is set only when a non-empty province id comes back, so later initSdk
 * calls on any instance skip the SDK and only check for an account change. List requests go to
 * CommonEpgApiTools, and each request's Disposable is kept in disposableList so release can cancel
 * them. getPlayUrl never contacts the SDK: it packs the request fields into a JSON string.
 */
package com.dalsaria.standard.live.livemanager.area.huashu;

import android.content.Context;
import android.text.TextUtils;

import com.dalsaria.lerad.util.TextUtil;
import com.dalsaria.standard.live.R;
import com.dalsaria.standard.live.db.table.ChannelDetailBean;
import com.dalsaria.standard.live.db.table.CommonChannelSortBean;
import com.dalsaria.standard.live.livemanager.base.BaseLiveCallBack;
import com.dalsaria.standard.live.livemanager.base.BaseLiveRequest;
import com.dalsaria.standard.live.livemanager.bean.CommonChannelPlayBean;
import com.dalsaria.standard.live.livemanager.bean.CommonChannelProgramBean;
import com.dalsaria.standard.live.livemanager.bean.CommonLiveExceptionEvent;
import com.dalsaria.standard.live.livemanager.callback.LiveDataCallBack;
import com.dalsaria.standard.live.livemanager.epgapi.CommonEpgApiTools;
import com.dalsaria.standard.live.livemanager.request.BaseRequest;
import com.dalsaria.standard.live.livemanager.request.LiveChannelListRequest;
import com.dalsaria.standard.live.livemanager.request.LivePlayUrlRequest;
import com.dalsaria.standard.live.livemanager.request.LiveProgramListRequest;
import com.dalsaria.standard.live.livemanager.response.CommonChannelListResponse;
import com.dalsaria.standard.live.util.CalendarUtil;
import com.dalsaria.standard.live.util.CommonSpUtil;
import com.dalsaria.standard.live.util.DBIdUtils;
import com.dalsaria.standard.live.util.FastJsonUtil;
import com.dalsaria.standard.live.util.ResUtil;
import com.dalsaria.standard.live.util.TimeUtil;
import com.dalsaria.standard.live.util.ToastUtils;
import com.dalsaria.xlog.XLog;
import com.nornezo.iptv.WasuLiveSDK;
import com.nornezo.iptv.WasuSDK;

import io.reactivex.disposables.Disposable;

import java.util.List;

public class WaSuLiveRequest extends BaseLiveRequest implements BaseLiveCallBack {

    private static final String TAG = WaSuLiveRequest.class.getSimpleName();
    private final CommonEpgApiTools epgApiTools;
    private final Context context;
    /**
     * Account the SDK was last started or switched for; initSdk compares the incoming user id
     * against it to detect an account change.
     */
    private String userId;
    /**
     * Static, so one successful init covers every instance created later in the process; it is set
     * only in the two success branches of initWaSuSdk.
     */
    public static boolean isSDKInitialized = false;


    public WaSuLiveRequest(Context context) {
        this.context = context;
        epgApiTools = new CommonEpgApiTools();
        // The check runs in the constructor, so the trial record is reset when this request object
        // is created, not when the day changes; a missing stored time reads as 0.
        long lastExitTime = CommonSpUtil.getLong(CommonSpUtil.SpKey.LAST_EXIT_FULL_ACTIVITY_TIME, 0);
        //判断这个上次退出是不是今天
        boolean isSameDay = CalendarUtil.isSameDay(lastExitTime, TimeUtil.getCurrentTimeMill());
        XLog.i(TAG,"isSameDay "+isSameDay+"  "+lastExitTime);
        //不在同一天时清除记录保存的试看结束的频道Id
        if (!isSameDay) {
            CommonSpUtil.putString(CommonSpUtil.SpKey.CHANNEL_TRY_TIME_INFO, "");
        }
    }

    @Override
    public void initSdk(BaseRequest baseRequest, LiveDataCallBack<String> callBack) {
        // Three outcomes. The first call runs the SDK init and reports the province id. A later
        // call with an unset or different userId reports onSuccess(null). A later call with the
        // same userId invokes no callback at all, so callers must not wait for one.
        if (!isSDKInitialized) {
            XLog.i(TAG,"wasu sdk未初始化");
            initWaSuSdk(baseRequest.getUserId(), new OnWaSuInitSdkCallBack() {
                @Override
                public void onSuccess(String provinceId) {
                    // userId is recorded only after success, so a failed init leaves the
                    // account-change check as it was.
                    userId = baseRequest.getUserId();
                    callBack.onSuccess(provinceId);
                }

                @Override
                public void onFail(String message) {
                    // A null or empty message suppresses the failure entirely: callBack hears
                    // nothing.
                    if (!TextUtil.isEmpty(message)) {
                        CommonLiveExceptionEvent exceptionEvent = new CommonLiveExceptionEvent();
                        exceptionEvent.setErrorMessage(message);
                        callBack.onFail(exceptionEvent);
                    }
                }
            });
        } else {
            XLog.i(TAG,"wasu sdk已初始化");
            //当切换账号时
            if (TextUtils.isEmpty(userId) || !baseRequest.getUserId().equals(userId)) {
                userId = baseRequest.getUserId();
                callBack.onSuccess(null);
            }

        }
    }

    /**
     * Internal result channel between initWaSuSdk and initSdk. onSuccess carries the province id;
     * onFail carries a message that is forwarded to the caller.
     */
    interface OnWaSuInitSdkCallBack {
        void onSuccess(String provinceId);

        void onFail(String msg);
    }

    /**
     * 初始化华数SDK
     *
     * @param userId               the request's user id
     * @param onWaSuInitSdkCallBack 初始化结果的回调
     */
    private void initWaSuSdk(String userId, final OnWaSuInitSdkCallBack onWaSuInitSdkCallBack) {

        // Resets the SDK's own isInited flag before each init made here, so it agrees with
        // isSDKInitialized, which is always false when initSdk reaches this method.
        if (WasuLiveSDK.getInstance().isInited) {
            WasuLiveSDK.getInstance().isInited = false;
        }
        try {
            WasuLiveSDK.getInstance().init(context, userId, DBIdUtils.getDeviceId(context), new WasuSDK.onQueryResult<String>() {
                @Override
                public void onSuccess(String s) {
                    XLog.i(TAG, "success  provinceId==" + s);
                    //地区处理
                    if (!TextUtil.isEmpty(s)) {
                        CommonSpUtil.putString(CommonSpUtil.SpKey.WASU_PROVINCEID, s);
                        CommonSpUtil.putBoolean(CommonSpUtil.SpKey.IS_WASUAUTHED, true);
                        isSDKInitialized = true;
                        onWaSuInitSdkCallBack.onSuccess(s);
                    } else {
                        ToastUtils.show("不在指定区域");
                        onWaSuInitSdkCallBack.onFail("不在指定区域");
                    }
                }

                @Override
                public void onFailed(String s, String s1) {
                    XLog.i(TAG, "failed  s==" + s);
                    // When init fails, the SDK is asked for the province id directly. A non-empty
                    // answer is handled exactly like a successful init, so the failure code s is
                    // only logged and s1 is ignored.
                    WasuLiveSDK.getInstance().getProvinceId(new WasuSDK.onQueryResult<String>() {
                        @Override
                        public void onSuccess(String s) {
                            if (!TextUtil.isEmpty(s)) {
                                CommonSpUtil.putString(CommonSpUtil.SpKey.WASU_PROVINCEID, s);
                                CommonSpUtil.putBoolean(CommonSpUtil.SpKey.IS_WASUAUTHED, true);
                                isSDKInitialized = true;
                                onWaSuInitSdkCallBack.onSuccess(s);
                            } else {
                                onWaSuInitSdkCallBack.onFail("不在指定区域");
                            }
                        }

                        @Override
                        public void onFailed(String s, String s1) {
                            // Both the fallback's empty answer and its failure end in onFail with
                            // the region message; only this path also shows the init-failed toast.
                            onWaSuInitSdkCallBack.onFail("不在指定区域");
                            ToastUtils.show(R.string.sdk_initialize_failed);
                        }
                    });
                }
            });
        } catch (RuntimeException e) {
            // the SDK refuses this APK (its signing-certificate check) or a second init: no init
            XLog.e(TAG, "wasu sdk init refused: " + e.getMessage());
            // The caller gets the resource string here instead of the region message.
            // isSDKInitialized stays false, so the next initSdk tries again.
            onWaSuInitSdkCallBack.onFail(ResUtil.getString(R.string.sdk_initialize_failed));
        }
    }

    @Override
    public void getCateMenuList(BaseRequest baseRequest, final LiveDataCallBack callBack) {
        // Each list method forwards to CommonEpgApiTools and passes the result straight through.
        // onStart keeps the request's Disposable for release. None of these callbacks calls
        // callBack.onFail.
        epgApiTools.getCateMenuList(new CommonEpgApiTools.OnCateMenuCallBack() {
            @Override
            public void getCateMenuList(List<CommonChannelSortBean> cateMenuBeans) {
                callBack.onSuccess(cateMenuBeans);
            }

            @Override
            public void onStart(Disposable disposable) {
                disposableList.add(disposable);
            }
        });
    }


    @Override
    public void getChannelList(LiveChannelListRequest request, final LiveDataCallBack callBack) {
        // The whole CommonChannelListResponse is handed on unchanged, not just its channel list.
        epgApiTools.getChannelList(request, new CommonEpgApiTools.OnChannelListCallBack() {
            @Override
            public void getChannelList(CommonChannelListResponse response) {
                callBack.onSuccess(response);
            }

            @Override
            public void onStart(Disposable disposable) {
                disposableList.add(disposable);
            }
        });
    }


    @Override
    public void getProgramListByChannelId(LiveProgramListRequest request, final LiveDataCallBack callBack) {
        epgApiTools.getProgramListByChannelId(request, new CommonEpgApiTools.OnProgramListCallBack() {
            @Override
            public void getProgramListByChannelId(List<CommonChannelProgramBean> programBeans) {
                callBack.onSuccess(programBeans);
            }

            @Override
            public void onStart(Disposable disposable) {
                disposableList.add(disposable);
            }
        });
    }


    @Override
    public void getCollectChannelList(LiveChannelListRequest request, final LiveDataCallBack callBack) {
        // Reuses OnChannelListCallBack, so favourites arrive in the same response type as
        // getChannelList.
        epgApiTools.getCollectChannelList(request, new CommonEpgApiTools.OnChannelListCallBack() {
            @Override
            public void getChannelList(CommonChannelListResponse response) {
                callBack.onSuccess(response);
            }

            @Override
            public void onStart(Disposable disposable) {
                disposableList.add(disposable);
            }
        });
    }

    @Override
    public void getSingleChannelById(LiveChannelListRequest request, final LiveDataCallBack callBack) {
        // Unlike the two channel-list methods, this one delivers a plain List of
        // ChannelDetailBean.
        epgApiTools.getSingleChannelById(request, new CommonEpgApiTools.OnChannelListByChannelIdList() {
            @Override
            public void onChannelDetailList(List<ChannelDetailBean> channelDetailBeans) {
                callBack.onSuccess(channelDetailBeans);
            }

            @Override
            public void onStart(Disposable disposable) {
                disposableList.add(disposable);
            }
        });
    }

    /**
     * @param request 播放Url bean 的请求参数
     */
    @Override
    public void getPlayUrl(LivePlayUrlRequest request, LiveDataCallBack callBack) {
        // Works whether or not the SDK is initialized; the flag is only logged.
        XLog.i(TAG, "get playUrl "+isSDKInitialized);
        //直播播放url，封装json字符串
        callBack.onSuccess(getPlayBean(request));
    }


    /**
     * 整个直播的播放bean 都进行 json赋值
     */
    private CommonChannelPlayBean getPlayBean(LivePlayUrlRequest request) {

        CommonChannelPlayBean channelPlayBean = new CommonChannelPlayBean();
        //包类
        channelPlayBean.setPlayType(request.getPlayType());
        channelPlayBean.seteTimeShift(request.getEtime());
        channelPlayBean.setChannelId(request.getChannelId());
        channelPlayBean.setBTimeShift(request.getBtime());
        channelPlayBean.setCateId(request.getCateId());
        //json
        channelPlayBean.setPlayUrl(FastJsonUtil.getInstance().toJson(channelPlayBean));
        channelPlayBean.setEpgId(request.getEpgId());

        return channelPlayBean;
    }

    @Override
    public String getAreaName() {
        // Example: with stored province id "abc" the name is "WaSu-abc"; before any successful
        // init it is just "WaSu-".
        return "WaSu-" + CommonSpUtil.getString(CommonSpUtil.SpKey.WASU_PROVINCEID, "");
    }

    @Override
    public void release() {
        // Cancels only the EPG requests kept in disposableList; the SDK is not shut down and
        // isSDKInitialized stays set.
        cancelDisposableList();
    }

    /**
     * 是否直接用EPG地址走列表请求和节目单请求
     */
    @Override
    public boolean isPassApiGetEpgInfo() {
        return true;
    }

    /**
     * No-op for this area: a pause request has no effect at the request layer.
     */
    @Override
    public void pauseVideo(boolean isPause) {
    }
}
