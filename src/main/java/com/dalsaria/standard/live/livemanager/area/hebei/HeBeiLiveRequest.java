/*
 * Serves channel categories, channel lists, program guides, collect channel lists and
 * single-channel details by handing each call to CommonEpgApiTools, and builds play URLs through
 * ProxyApi's local proxy. Every EPG call stores the Disposable it gets in onStart in the inherited
 * disposableList, so release can cancel requests still running. The proxy is shared static state:
 * the constructor installs an error listener that stops the server, and getPlayUrl stops any
 * running server before it asks for a new URL. release clears that listener and stops the server
 * only when this object has asked for a URL.
 */
package com.dalsaria.standard.live.livemanager.area.hebei;

import android.content.Context;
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
import com.dalsaria.standard.live.util.CalendarUtil;
import com.dalsaria.standard.live.util.CommonSpUtil;
import com.dalsaria.standard.live.util.ConfigUtil;
import com.dalsaria.standard.live.util.TimeUtil;
import com.dalsaria.standard.live.util.live.LiveJudgeUtil;
import com.dalsaria.xlog.XLog;
import com.jaldelio.playProxy.ProxyApi;

import io.reactivex.disposables.Disposable;

import java.util.List;

public class HeBeiLiveRequest extends BaseLiveRequest implements BaseLiveCallBack {
    private static final String TAG = HeBeiLiveRequest.class.getSimpleName();
    /**
     * Passed unchanged as the open id argument of every ProxyApi.getPlayUrl call below.
     */
    private final String OPEN_ID = "YOUR_OPEN_ID";
    private final Context context;
    private final CommonEpgApiTools epgApiTools;
    /**
     * User id from the last initSdk call that fired the callback; it is null until then, so the
     * first call always reports success.
     */
    private String userId;
    /** Set once this object asked ProxyApi for a URL: only then is the shared proxy its own. */
    private boolean proxyUsed;

    public HeBeiLiveRequest(Context context) {
        this.context = context;
        epgApiTools = new CommonEpgApiTools();

        // The exit time defaults to 0 when none was stored, and the same-day check compares it
        // with now; on any other day the stored channel try-time info is cleared.
        long lastExitTime = CommonSpUtil.getLong(CommonSpUtil.SpKey.LAST_EXIT_FULL_ACTIVITY_TIME, 0L);
        boolean sameDay = CalendarUtil.isSameDay(lastExitTime, TimeUtil.getCurrentTimeMill());
        XLog.i(TAG, "isSameDay " + sameDay + "  " + lastExitTime);
        if (!sameDay) {
            CommonSpUtil.putString(CommonSpUtil.SpKey.CHANNEL_TRY_TIME_INFO, "");
        }
        // The listener is set on ProxyApi itself, not on this object, so it stays in place after
        // this instance is done until release clears it, which only happens after getPlayUrl ran;
        // any reported error code is logged and the server stopped.
        ProxyApi.setOnErrorListener(errorCode -> {
            XLog.e(TAG, "ProxyApi errorCode" + errorCode);
            ProxyApi.stopProxyServer();
        });
    }

    @Override
    public void pauseVideo(boolean isPause) {
        XLog.i(TAG, "pauseVideo");
        // Only a resume (isPause false) stops the proxy server; a pause just logs.
        if (!isPause) {
            ProxyApi.stopProxyServer();
        }
    }

    @Override
    public void initSdk(BaseRequest baseRequest, LiveDataCallBack callBack) {
        XLog.i(TAG, "initSdk" + userId + "  " + baseRequest.getUserId());
        // The callback fires only on the first call or when the request carries a different user
        // id; a repeat with the same id returns without calling callBack at all, and the stored id
        // is updated only after onSuccess returns.
        if (TextUtils.isEmpty(userId) || !baseRequest.getUserId().equals(userId)) {
            callBack.onSuccess(null);
            userId = baseRequest.getUserId();
        }

    }

    @Override
    public void getCateMenuList(BaseRequest baseRequest, LiveDataCallBack callBack) {
        epgApiTools.getCateMenuList(new CommonEpgApiTools.OnCateMenuCallBack() {
            @Override
            public void getCateMenuList(List<CommonChannelSortBean> list) {
                callBack.onSuccess(list);
            }

            @Override
            public void onStart(Disposable disposable) {
                // Kept so release can dispose this request if it has not finished.
                disposableList.add(disposable);
            }
        });
    }

    @Override
    public void getChannelList(LiveChannelListRequest request, LiveDataCallBack callBack) {
        epgApiTools.getChannelList(request, new CommonEpgApiTools.OnChannelListCallBack() {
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
    public void getProgramListByChannelId(LiveProgramListRequest request, LiveDataCallBack callBack) {
        epgApiTools.getProgramListByChannelId(request, new CommonEpgApiTools.OnProgramListCallBack() {
            @Override
            public void getProgramListByChannelId(List<CommonChannelProgramBean> list) {
                callBack.onSuccess(list);
            }

            @Override
            public void onStart(Disposable disposable) {
                disposableList.add(disposable);
            }
        });
    }

    @Override
    public void getCollectChannelList(LiveChannelListRequest request, LiveDataCallBack callBack) {
        epgApiTools.getCollectChannelList(request, new CommonEpgApiTools.OnChannelListCallBack() {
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
    public void getSingleChannelById(LiveChannelListRequest request, LiveDataCallBack callBack) {
        // Same pattern: the result list is forwarded as it is, and the disposable is kept for
        // release.
        epgApiTools.getSingleChannelById(request, new CommonEpgApiTools.OnChannelListByChannelIdList() {

            @Override
            public void onChannelDetailList(List<ChannelDetailBean> list) {
                callBack.onSuccess(list);
            }

            @Override
            public void onStart(Disposable disposable) {
                disposableList.add(disposable);
            }
        });

    }

    @Override
    public void getPlayUrl(LivePlayUrlRequest livePlayUrlRequest, LiveDataCallBack callBack) {

        // Any proxy left from a previous URL is stopped before a new one is requested, and
        // proxyUsed is set even if no URL results, so release will still clear the listener.
        ProxyApi.stopProxyServer();
        proxyUsed = true;

        String playUrl = "";

        String videoDefinitionType = ConfigUtil.getVideoDefinitionType();
        // The rate type is 1 only when the configured definition type is exactly "2"; null, empty
        // or any other value such as "1" leaves 0.
        int videoRateType = 0;

        if (!TextUtils.isEmpty(videoDefinitionType) && videoDefinitionType.equals("2")) {
            videoRateType = 1;
        }
        XLog.i(TAG, "videoRateType " + videoRateType);

        if (LiveJudgeUtil.isLive(livePlayUrlRequest.getPlayType())) {
            // Live asks for the current stream: the fourth argument is 0 and no time range is
            // passed.
            playUrl = ProxyApi.getPlayUrl(context, OPEN_ID, livePlayUrlRequest.getChannelId(), 0, videoRateType);
            XLog.i(TAG, "getPlayUrl live");
        } else if (LiveJudgeUtil.isPlayBack(livePlayUrlRequest.getPlayType())) {
            // Playback bounds go to the proxy in whole seconds: a Btime of 1,700,000,000,500 ms
            // becomes 1,700,000,000.
            int btime = (int) (livePlayUrlRequest.getBtime() / 1000L);
            int etime = (int) (livePlayUrlRequest.getEtime() / 1000L);
            playUrl = ProxyApi.getPlayUrl(context, OPEN_ID, livePlayUrlRequest.getChannelId(), btime, etime, videoRateType);
            XLog.i(TAG, "getPlayUrl playback" + btime + "  " + etime);
        } else if (LiveJudgeUtil.isTimeShift(livePlayUrlRequest.getPlayType())) {
            // Time shift sends how far back from now to start, in seconds: the millisecond gap is
            // cast to int and then divided, so now minus a Btime 90,500 ms earlier gives 90.
            int btime = (int) (TimeUtil.getCurrentTimeMill() - livePlayUrlRequest.getBtime()) / 1000;
            XLog.i(TAG, "getPlayUrl shift" + btime);
            playUrl = ProxyApi.getPlayUrl(context, OPEN_ID, livePlayUrlRequest.getChannelId(), btime, videoRateType);
            XLog.i(TAG, "getPlayUrl shift");
        }

        // A play type other than "1", "2" or "3" leaves playUrl empty and ends in onFail.
        XLog.i(TAG, "getPlayUrl" + playUrl + "  ");
        if (!TextUtils.isEmpty(playUrl)) {
            CommonChannelPlayBean commonChannelPlayBean = new CommonChannelPlayBean();
            commonChannelPlayBean.setChannelId(livePlayUrlRequest.getChannelId());
            commonChannelPlayBean.setPlayType(livePlayUrlRequest.getPlayType());
            // The play bean carries a fixed try-times value of 500 and keeps Btime and Etime in
            // milliseconds as received.
            commonChannelPlayBean.setTryTimes(500);
            commonChannelPlayBean.setPlayUrl(playUrl);
            commonChannelPlayBean.setCateId(livePlayUrlRequest.getCateId());
            commonChannelPlayBean.setBTimeShift(livePlayUrlRequest.getBtime());
            commonChannelPlayBean.seteTimeShift(livePlayUrlRequest.getEtime());
            // Success is delivered only when callBack is not null.
            if (callBack != null)
                callBack.onSuccess(commonChannelPlayBean);
        } else {
            CommonLiveExceptionEvent event = new CommonLiveExceptionEvent();
            // The failure event's message states in Chinese that the play address is empty.
            event.setErrorMessage("播放地址为空");
            callBack.onFail(event);
        }

    }


    @Override
    public void release() {
        // Pending EPG requests are cancelled first. When this object used the proxy, the listener
        // is then cleared so later proxy errors no longer reach it, and the server is stopped.
        cancelDisposableList();
        if (proxyUsed) {
            ProxyApi.setOnErrorListener(null);
            ProxyApi.stopProxyServer();
        }
    }

    @Override
    public String getAreaName() {
        // Area key this implementation reports.
        return "hebei";
    }

    @Override
    public boolean isPassApiGetEpgInfo() {
        return true;
    }
}
