/*
 * Serves the live-TV data requests for the hubei area. Category menus, channel lists, programme
 * lists and favourite and single-channel lookups all go to one shared CommonEpgApiTools, and each
 * subscription is recorded in the inherited disposableList so release can cancel it. Playback
 * fetches no stream address: getPlayUrl first makes sure the LivingSdkImp singleton is
 * initialised, then packs the request's ids and times into a play bean whose playUrl is that
 * bean's own JSON, which HuBeiPlayView.open parses back. The userId field is shared: initSdk sets
 * it, and getUserAccount reads it whenever the user is logged in.
 */
package com.dalsaria.standard.live.livemanager.area.hubei;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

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
import com.dalsaria.standard.live.report.ApplicationInfo;
import com.dalsaria.standard.live.util.CalendarUtil;
import com.dalsaria.standard.live.util.CommonSpUtil;
import com.dalsaria.standard.live.util.DBIdUtils;
import com.dalsaria.standard.live.util.FastJsonUtil;
import com.dalsaria.standard.live.util.NetUtil;
import com.dalsaria.standard.live.util.TimeUtil;
import com.dalsaria.standard.live.util.ToastUtils;
import com.dalsaria.standard.live.util.live.LiveJudgeUtil;
import com.dalsaria.xlog.XLog;
import com.ixrevan.living.sdk.api.LivingSdkImp;
import com.ixrevan.living.sdk.api.interfaces.InitCallBack;
import com.ixrevan.living.sdk.api.model.InitParams;

import io.reactivex.disposables.Disposable;

import java.util.List;

public class HuBeiLiveRequest extends BaseLiveRequest implements BaseLiveCallBack {
    private final static String TAG = HuBeiLiveRequest.class.getSimpleName();
    private final Context context;
    private final CommonEpgApiTools epgApiTools;
    /**
     * Last user id pushed to the SDK; it stays null until an initSdk call adopts a user, and
     * initSdk compares it with each new request to detect a changed login.
     */
    private String userId;

    public HuBeiLiveRequest(Context context) {
        this.context = context;
        epgApiTools = new CommonEpgApiTools();
        // Time the full-screen activity was last left; 0 is used when nothing has been stored.
        long lastExitFullActivityTime = CommonSpUtil.getLong(CommonSpUtil.SpKey.LAST_EXIT_FULL_ACTIVITY_TIME, 0L);

        boolean isSameDay = CalendarUtil.isSameDay(lastExitFullActivityTime, TimeUtil.getCurrentTimeMill());
        XLog.i(TAG, "isSameDay " + isSameDay + "  " + lastExitFullActivityTime);
        // Resets the per-channel try-time record to an empty string whenever the stored exit time
        // and the current time do not fall on the same day, so that record lasts at most one day.
        if (!isSameDay) {
            CommonSpUtil.putString(CommonSpUtil.SpKey.CHANNEL_TRY_TIME_INFO, "");
        }
    }

    @Override
    public void initSdk(BaseRequest baseRequest, LiveDataCallBack callBack) {
        XLog.i(TAG, "initSdk" + userId + "  " + baseRequest.getUserId() + "  " + LivingSdkImp.ins().isInitialized());
        if (!LivingSdkImp.ins().isInitialized()) {
            initHuBeiSdk(new OnHuBeiInitSdkCallBack() {
                @Override
                public void onSuccess() {
                    // userId must be set before updateHuBeiAccount, because getUserAccount reads
                    // this field for logged-in users.
                    userId = baseRequest.getUserId();
                    updateHuBeiAccount();
                    callBack.onSuccess(null);
                    XLog.i(TAG, "livingSdkImp init success");
                }

                @Override
                public void onFail() {
                    callBack.onFail(new CommonLiveExceptionEvent());
                }
            });
        } else {
            // Example: stored "a" and request "b" updates the account to "b" and reports success;
            // stored "a" and request "a" skips the update.
            if (TextUtils.isEmpty(userId) || !baseRequest.getUserId().equals(userId)) {
                userId = baseRequest.getUserId();
                updateHuBeiAccount();
                callBack.onSuccess(null);
            }
        }
    }

    private void updateHuBeiAccount() {
        // Pushes the current account and the VIP flag into the already initialised SDK.
        LivingSdkImp.ins().updateAccount(getUserAccount(), LiveJudgeUtil.isVip());
        XLog.i(TAG, getUserAccount() + "   " + LiveJudgeUtil.isVip());
    }

    private void initHuBeiSdk(OnHuBeiInitSdkCallBack onHuBeiInitSdkCallBack) {
        // The account is read before the init callback updates userId, so a first init carries the
        // previous userId, the device id, or the fallback; initSdk then corrects it through
        // updateHuBeiAccount.
        String accountId = getUserAccount();
        InitParams initParams = new InitParams();
        initParams.appId = "YOUR_HRTN_APP_ID";
        initParams.appSecret = "YOUR_HRTN_APP_SECRET";
        initParams.accountId = accountId;
        initParams.pType = "8";
        initParams.pLocation = "default";
        initParams.wifiMac = ApplicationInfo.getInstance().getWifiMac();
        initParams.wiredMac = NetUtil.getEthernetMacBySystem();
        initParams.channel = "YOUR_HRTN_CHANNEL";

        // The SDK answers a first init on its auth thread: the callers and the toast run on the
        // main thread.
        Handler main = new Handler(Looper.getMainLooper());
        LivingSdkImp.ins().init(context, initParams, new InitCallBack() {
            @Override
            public void onSuccess() {
                main.post(onHuBeiInitSdkCallBack::onSuccess);
            }

            @Override
            public void onFailed(FailedReason failedReason) {
                main.post(() -> {
                    onHuBeiInitSdkCallBack.onFail();
                    ToastUtils.show("SDK初始化失败");
                });
                XLog.i(TAG, "livingSdkImp init fail" + failedReason);
            }
        });

    }

    /**
     * Chooses the account sent to the SDK: the stored userId when logged in, otherwise the device
     * id. If the chosen value is null or empty, "test_account" is used, which happens for example
     * when the user is logged in before initSdk has set userId.
     */
    private String getUserAccount() {
        String accountId;
        if (CommonSpUtil.isLogin()) {
            accountId = userId;
        } else {
            accountId = DBIdUtils.getDeviceId(context);
        }
        if (TextUtils.isEmpty(accountId)) {
            accountId = "test_account";
        }
        return accountId;
    }

    @Override
    public void getCateMenuList(BaseRequest request, LiveDataCallBack callBack) {
        epgApiTools.getCateMenuList(new CommonEpgApiTools.OnCateMenuCallBack() {
            @Override
            public void getCateMenuList(List<CommonChannelSortBean> channelSortBeanList) {
                callBack.onSuccess(channelSortBeanList);
            }

            @Override
            public void onStart(Disposable disposable) {
                // Recorded so release can cancel the request; every list request below records its
                // subscription the same way.
                disposableList.add(disposable);
            }
        });
    }

    @Override
    public void getChannelList(LiveChannelListRequest listRequest, LiveDataCallBack callBack) {
        epgApiTools.getChannelList(listRequest, new CommonEpgApiTools.OnChannelListCallBack() {
            @Override
            public void getChannelList(CommonChannelListResponse commonChannelListResponse) {
                callBack.onSuccess(commonChannelListResponse);
            }

            @Override
            public void onStart(Disposable disposable) {
                disposableList.add(disposable);
            }
        });
    }

    @Override
    public void getProgramListByChannelId(LiveProgramListRequest listRequest, LiveDataCallBack callBack) {
        epgApiTools.getProgramListByChannelId(listRequest, new CommonEpgApiTools.OnProgramListCallBack() {
            @Override
            public void getProgramListByChannelId(List<CommonChannelProgramBean> commonChannelProgramBeanList) {
                callBack.onSuccess(commonChannelProgramBeanList);
            }

            @Override
            public void onStart(Disposable disposable) {
                disposableList.add(disposable);
            }
        });
    }


    @Override
    public void getCollectChannelList(LiveChannelListRequest listRequest, LiveDataCallBack callBack) {
        epgApiTools.getCollectChannelList(listRequest, new CommonEpgApiTools.OnChannelListCallBack() {
            @Override
            public void getChannelList(CommonChannelListResponse commonChannelListResponse) {
                callBack.onSuccess(commonChannelListResponse);
            }

            @Override
            public void onStart(Disposable disposable) {
                disposableList.add(disposable);
            }
        });
    }

    @Override
    public void getSingleChannelById(LiveChannelListRequest listRequest, LiveDataCallBack callBack) {
        epgApiTools.getSingleChannelById(listRequest, new CommonEpgApiTools.OnChannelListByChannelIdList() {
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


    @Override
    public void getPlayUrl(LivePlayUrlRequest playUrlRequest, LiveDataCallBack callBack) {
        XLog.i(TAG, "get playUrl " + LivingSdkImp.ins().isInitialized());
        if (!LivingSdkImp.ins().isInitialized()) {
            initHuBeiSdk(new OnHuBeiInitSdkCallBack() {
                @Override
                public void onSuccess() {
                    CommonChannelPlayBean playBean = getPlayBean(playUrlRequest);
                    callBack.onSuccess(playBean);
                }

                @Override
                public void onFail() {
                    callBack.onFail(new CommonLiveExceptionEvent());
                }
            });
        } else {
            callBack.onSuccess(getPlayBean(playUrlRequest));
        }
    }

    private CommonChannelPlayBean getPlayBean(LivePlayUrlRequest playUrlRequest) {
        // Copies the play type, both shift times, and the channel, category and programme ids into
        // a new bean.
        CommonChannelPlayBean channelPlayBean = new CommonChannelPlayBean();
        channelPlayBean.setPlayType(playUrlRequest.getPlayType());
        channelPlayBean.seteTimeShift(playUrlRequest.getEtime());
        channelPlayBean.setChannelId(playUrlRequest.getChannelId());
        channelPlayBean.setBTimeShift(playUrlRequest.getBtime());
        channelPlayBean.setCateId(playUrlRequest.getCateId());
        channelPlayBean.setEpgId(playUrlRequest.getEpgId());
        // The JSON is taken before playUrl is set, so it holds every copied field but no playUrl;
        // HuBeiPlayView.open turns this string back into a bean to choose live, playback or time
        // shift.
        channelPlayBean.setPlayUrl(FastJsonUtil.getInstance().toJson(channelPlayBean));
        return channelPlayBean;
    }

    @Override
    public void release() {
        // Disposes the EPG subscriptions recorded in disposableList; the SDK itself is left
        // initialised.
        cancelDisposableList();
    }

    @Override
    public String getAreaName() {
        return "hubei";
    }

    @Override
    public boolean isPassApiGetEpgInfo() {
        return true;
    }

    @Override
    public void pauseVideo(boolean isPause) {

    }

    /**
     * Internal init result, delivered on the main thread by initHuBeiSdk.
     */
    interface OnHuBeiInitSdkCallBack {
        void onSuccess();

        void onFail();
    }
}
