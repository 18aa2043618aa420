/*
 * Implements the live data callbacks for the Chongqing area. The constructor clears the stored
 * channel try-time info when the last full-screen exit was not on the current day. It also
 * configures the shared media player: the player sequence is ExoPlayer, ExoPlayer, then the system
 * player, with TextureView rendering on F1/F3 devices and SurfaceView otherwise. Each data method
 * delegates to CommonEpgApiTools, passes the result to the given LiveDataCallBack, and adds the
 * Disposable reported in onStart to the inherited disposableList; release cancels that list.
 * getPlayUrl builds its query parameters from the request's play type.
 */
package com.dalsaria.standard.live.livemanager.area.chongqing;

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
import com.dalsaria.standard.live.player.constant.HqPlayerType;
import com.dalsaria.standard.live.player.constant.HqRenderType;
import com.dalsaria.standard.live.player.options.HqPlayerOption;
import com.dalsaria.standard.live.util.CalendarUtil;
import com.dalsaria.standard.live.util.CommonSpUtil;
import com.dalsaria.standard.live.util.DeviceInfoUtils;
import com.dalsaria.standard.live.util.TimeUtil;
import com.dalsaria.standard.live.util.live.LiveJudgeUtil;
import com.dalsaria.xlog.XLog;

import io.reactivex.disposables.Disposable;

import java.util.HashMap;
import java.util.List;

public class ChongQingLiveRequest extends BaseLiveRequest implements BaseLiveCallBack {
    private static final String TAG = ChongQingLiveRequest.class.getSimpleName();
    /**
     * Holds the user id from the last initSdk call that fired the callback; it stays null until
     * the first call.
     */
    private String userId;
    /**
     * Created once in the constructor and used by every data request of this object.
     */
    private final CommonEpgApiTools epgApiTools;

    public ChongQingLiveRequest(Context context) {
        epgApiTools = new CommonEpgApiTools();

        //时移检查非当天时间就清空保存的信息
        long lastExitFullActivityTime = CommonSpUtil.getLong(CommonSpUtil.SpKey.LAST_EXIT_FULL_ACTIVITY_TIME, 0L);
        boolean sameDay = CalendarUtil.isSameDay(lastExitFullActivityTime, TimeUtil.getCurrentTimeMill());
        XLog.i(TAG, "isSameDay " + sameDay + "  " + lastExitFullActivityTime);
        // Only a different day clears the stored try-time info; a restart on the same day keeps
        // it.
        if (!sameDay) {
            CommonSpUtil.putString(CommonSpUtil.SpKey.CHANNEL_TRY_TIME_INFO, "");
        }

        HqRenderType renderType = HqRenderType.SURFACE_VIEW;
        // F1 and F3 devices render through TextureView; every other device keeps the SurfaceView
        // default.
        if (DeviceInfoUtils.isF1() || DeviceInfoUtils.isF3()) {
            renderType = HqRenderType.TEXTURE_VIEW;
        }
        XLog.i(TAG, "renderType" + renderType);
        // The option is set on the shared HqMediaPlayerManager singleton, so building this object
        // changes the player setup for all later playback.
        HqMediaPlayerManager.getInstance()
                .setHqPlayerOption(
                        new HqPlayerOption.HqPlayerConfigBuilder()
                                .setPlayerSequence(HqPlayerType.EXO_PLAYER, HqPlayerType.EXO_PLAYER, HqPlayerType.SYSTEM_PLAYER)
                                .setShowPlayerInfo(false)
                                .setRenderType(renderType)
                                .build());
    }

    @Override
    public boolean isPassApiGetEpgInfo() {
        // A fixed value for this area, independent of any state.
        return true;
    }

    @Override
    public void initSdk(BaseRequest baseRequest, LiveDataCallBack callBack) {
        XLog.i(TAG, "initSdk" + userId + "  " + baseRequest.getUserId());
        // Calls back only when no user id is stored yet or the request's id differs from it. The
        // callback runs before the new id is stored. Example: first call with u1 calls back and
        // stores u1; a second u1 does nothing and never calls back; then u2 calls back again.
        if (TextUtils.isEmpty(userId) || !baseRequest.getUserId().equals(userId)) {
            callBack.onSuccess(null);
            userId = baseRequest.getUserId();
        }
    }

    @Override
    public void getCateMenuList(BaseRequest request, LiveDataCallBack callBack) {
        // Each EPG call reports its Disposable through onStart; adding it to disposableList lets
        // release cancel a request that is still pending.
        epgApiTools.getCateMenuList(new CommonEpgApiTools.OnCateMenuCallBack() {
            @Override
            public void getCateMenuList(List<CommonChannelSortBean> commonChannelSortBeanList) {
                callBack.onSuccess(commonChannelSortBeanList);
            }

            @Override
            public void onStart(Disposable disposable) {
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
    public void getCollectChannelList(LiveChannelListRequest request, LiveDataCallBack callBack) {
        // The favourites list reuses the channel-list callback type, so callers receive the same
        // CommonChannelListResponse as from getChannelList.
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
            public void onChannelDetailList(List<ChannelDetailBean> channelDetailBeanList) {
                callBack.onSuccess(channelDetailBeanList);
            }

            @Override
            public void onStart(Disposable disposable) {
                disposableList.add(disposable);
            }
        });
    }

    /**
     * Pausing has no effect for this area.
     */
    @Override
    public void pauseVideo(boolean pause) {

    }

    @Override
    public void getPlayUrl(LivePlayUrlRequest request, LiveDataCallBack callBack) {
        HashMap<String, String> map = new HashMap<>();
        //普通参数
        map.put("channelId", request.getChannelId());
        // epgId is added only when present; channelId is always added, even if null.
        if (!TextUtils.isEmpty(request.getEpgId())) {
            map.put("epgId", request.getEpgId());
        }
        // btime is added for playback or time-shift, and etime only for playback. Example: live
        // with no epgId sends just channelId; time-shift adds btime; a playback type that passes
        // both checks sends channelId, btime and etime.
        if (LiveJudgeUtil.isPlayBackOrTimeShift(request.getPlayType())) {
            //特殊参数
            map.put("btime", Long.toString(request.getBtime()));
        }
        if (LiveJudgeUtil.isPlayBack(request.getPlayType())) {
            //特殊参数
            map.put("etime", Long.toString(request.getEtime()));
        }


        epgApiTools.getPlayUrl(request, map, new CommonEpgApiTools.OnPlayUrlCallBack() {
            @Override
            public void getPlayUrl(CommonChannelPlayBean commonChannelPlayBean) {
                // On success the play bean is passed on unchanged; with no callback the result is
                // dropped.
                if (callBack != null) {
                    callBack.onSuccess(commonChannelPlayBean);
                }
            }

            @Override
            public void onFail(CommonLiveExceptionEvent commonLiveExceptionEvent) {
                callBack.onFail(commonLiveExceptionEvent);
            }

            @Override
            public void onStart(Disposable disposable) {
                disposableList.add(disposable);
            }
        });
    }

    @Override
    public void release() {
        // Cancels every Disposable collected from onStart across all request methods of this
        // object.
        cancelDisposableList();
    }


    @Override
    public String getAreaName() {
        return "chongqing";
    }

}
