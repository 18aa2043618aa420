/*
 * Serves the same EPG calls as HeBeiLiveRequest by handing each to CommonEpgApiTools and storing
 * every Disposable it gets in the inherited disposableList, which release cancels. Play URLs are
 * also fetched through CommonEpgApiTools: getPlayUrl first turns the play type and times into a
 * string parameter map whose action comes from PlayType. The constructor clears the stored channel
 * try-time info when the last exit was not today. It also replaces the player's global ijk option
 * list with a single frame-drop option, so that option applies to whatever HqMediaPlayerManager
 * plays afterward.
 */
package com.dalsaria.standard.live.livemanager.area.henan;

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
import com.dalsaria.standard.live.player.HqMediaPlayerManager;
import com.dalsaria.standard.live.player.options.IjkOptionBean;
import com.dalsaria.standard.live.util.CalendarUtil;
import com.dalsaria.standard.live.util.CommonSpUtil;
import com.dalsaria.standard.live.util.TimeUtil;
import com.dalsaria.standard.live.util.live.LiveJudgeUtil;
import com.dalsaria.xlog.XLog;

import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class HeNanLiveRequest extends BaseLiveRequest implements BaseLiveCallBack {
    private static final String TAG = HeNanLiveRequest.class.getSimpleName();

    private final CommonEpgApiTools epgApiTools;
    /**
     * Last user id for which initSdk fired the callback; a repeat call with the same id gets no
     * callback.
     */
    private String userId;

    public HeNanLiveRequest(Context context) {
        epgApiTools = new CommonEpgApiTools();
        // Same check as in HeBeiLiveRequest: a stored exit time of 0, or one from another day,
        // clears the try-time info.
        long lastExitTime = CommonSpUtil.getLong(CommonSpUtil.SpKey.LAST_EXIT_FULL_ACTIVITY_TIME, 0L);
        boolean sameDay = CalendarUtil.isSameDay(lastExitTime, TimeUtil.getCurrentTimeMill());
        XLog.i(TAG, "isSameDay " + sameDay + "  " + lastExitTime);
        if (!sameDay) {
            CommonSpUtil.putString(CommonSpUtil.SpKey.CHANNEL_TRY_TIME_INFO, "");
        }
        setIjkOptions();
    }


    /**
     * There is no proxy or SDK state to stop, so pausing and resuming do nothing here.
     */
    @Override
    public void pauseVideo(boolean isPause) {

    }

    private void setIjkOptions() {
        // The old list is emptied in place before it is replaced, so any holder of that list also
        // sees it empty; options set elsewhere are dropped, not merged.
        if (HqMediaPlayerManager.getInstance().getIjkOptionBeans() != null)
            HqMediaPlayerManager.getInstance().getIjkOptionBeans().clear();

        List<IjkOptionBean> list = new ArrayList<>();
        // option category 4: player
        IjkOptionBean framedrop = new IjkOptionBean(4, "framedrop", 1L);
        list.add(framedrop);

        HqMediaPlayerManager.getInstance().setIjkOptionBeans(list);
    }

    @Override
    public void initSdk(BaseRequest baseRequest, LiveDataCallBack callBack) {
        XLog.i(TAG, "initSdk" + userId + "  " + baseRequest.getUserId());
        // The callback fires only on the first call or when the user id changes, and it runs
        // before userId is updated.
        if (TextUtils.isEmpty(userId) || !baseRequest.getUserId().equals(userId)) {
            callBack.onSuccess(null);
            userId = baseRequest.getUserId();
        }

    }


    @Override
    public void getCateMenuList(BaseRequest baseRequest, LiveDataCallBack callBack) {
        epgApiTools.getCateMenuList(new CommonEpgApiTools.OnCateMenuCallBack() {
            @Override
            public void getCateMenuList(List<CommonChannelSortBean> liveSortInfoEntities) {
                callBack.onSuccess(liveSortInfoEntities);
            }

            @Override
            public void onStart(Disposable disposable) {
                // Registered so release can cancel a request that is still running.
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
            public void getProgramListByChannelId(List<CommonChannelProgramBean> commonChannelProgramBeans) {
                callBack.onSuccess(commonChannelProgramBeans);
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

    @Override
    public void getPlayUrl(LivePlayUrlRequest livePlayUrlRequest, LiveDataCallBack callBack) {
        // channelId is always sent; a play type that matches none of the three branches sends
        // channelId alone, with no action.
        HashMap<String, String> params = new HashMap();
        params.put("channelId", livePlayUrlRequest.getChannelId());
        if (LiveJudgeUtil.isLive(livePlayUrlRequest.getPlayType())) {
            // Only live has a VIP split: VIP users get the plain live action with no start time,
            // and all others get the try action plus a start time.
            if (LiveJudgeUtil.isVip()) {
                params.put("action", PlayType.LIVE);
            } else {
                params.put("action", PlayType.LIVETRY);
                // The ternary takes Btime only if the type also passes isPlayBack; otherwise
                // starttime is the current time in milliseconds as a decimal string.
                String timeStr = Long.toString(LiveJudgeUtil.isPlayBack(livePlayUrlRequest.getPlayType()) ? livePlayUrlRequest.getBtime() : System.currentTimeMillis());
                params.put("starttime", timeStr);
            }
        } else if (LiveJudgeUtil.isPlayBack(livePlayUrlRequest.getPlayType())) {
            params.put("action", PlayType.REVIEW);
            // Length is the programme span in whole seconds: a Btime of 1,000,000 ms and an Etime
            // of 4,600,000 ms give "3600".
            String timeLength = Long.toString((livePlayUrlRequest.getEtime() - livePlayUrlRequest.getBtime()) / 1000);
            params.put("length", timeLength);
            // The ternary repeats the check that entered this branch, so starttime is Btime in
            // milliseconds.
            String timeStr = Long.toString(LiveJudgeUtil.isPlayBack(livePlayUrlRequest.getPlayType()) ? livePlayUrlRequest.getBtime() : System.currentTimeMillis());
            params.put("starttime", timeStr);
        } else if (LiveJudgeUtil.isTimeShift(livePlayUrlRequest.getPlayType())) {
            params.put("action", PlayType.TIMESHIFT);
            // Time shift passes Btime in milliseconds unchanged, unlike HeBeiLiveRequest, which
            // sends an offset in seconds.
            params.put("starttime", Long.toString(livePlayUrlRequest.getBtime()));
        }
        epgApiTools.getPlayUrl(livePlayUrlRequest, params, new CommonEpgApiTools.OnPlayUrlCallBack() {
            @Override
            public void getPlayUrl(CommonChannelPlayBean commonChannelPlayBean) {
                // Success is forwarded only when callBack is set; failures from the request are
                // passed on unchanged.
                if (callBack != null)
                    callBack.onSuccess(commonChannelPlayBean);
            }

            @Override
            public void onFail(CommonLiveExceptionEvent event) {
                callBack.onFail(event);
            }

            @Override
            public void onStart(Disposable disposable) {
                disposableList.add(disposable);
            }
        });

    }

    @Override
    public void release() {
        // There is no proxy or player state here, so release only cancels pending requests.
        cancelDisposableList();
    }

    @Override
    public String getAreaName() {
        // Area key this implementation reports.
        return "henan";
    }

    @Override
    public boolean isPassApiGetEpgInfo() {
        return true;
    }

}
