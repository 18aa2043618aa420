/*
 * Fetches category menus, channel lists, program guides and play URLs through EgpService and
 * converts each response into the app's own beans. Each public method follows the same path: it
 * returns early on a null callback, builds query parameters where the endpoint takes them, and
 * applies observableToMain. It then converts the body, in a map step or in onResult, and passes
 * the Disposable to onStart and the converted value to the callback. The three channel-list
 * methods share translateChannelBeanList, and getPlayUrl uses translatePlayUrl to pick one URL
 * from the nested protocol list. The only state kept is the egpService handle, so no request
 * depends on an earlier one.
 */
package com.dalsaria.standard.live.livemanager.epgapi;

import android.text.TextUtils;

import com.dalsaria.standard.live.R;
import com.dalsaria.standard.live.db.table.ChannelDetailBean;
import com.dalsaria.standard.live.db.table.CommonChannelSortBean;
import com.dalsaria.standard.live.http.response.BaseHttpResponse;
import com.dalsaria.standard.live.livemanager.bean.CommonChannelPlayBean;
import com.dalsaria.standard.live.livemanager.bean.CommonChannelProgramBean;
import com.dalsaria.standard.live.livemanager.bean.CommonLiveExceptionEvent;
import com.dalsaria.standard.live.livemanager.epgapi.api.EgpService;
import com.dalsaria.standard.live.livemanager.epgapi.epgbean.CateMenuListResponse;
import com.dalsaria.standard.live.livemanager.epgapi.epgbean.ChannelListResponse;
import com.dalsaria.standard.live.livemanager.epgapi.epgbean.PlayUrlBeanResponse;
import com.dalsaria.standard.live.livemanager.epgapi.epgbean.ProgramListResponse;
import com.dalsaria.standard.live.livemanager.request.LiveChannelListRequest;
import com.dalsaria.standard.live.livemanager.request.LivePlayUrlRequest;
import com.dalsaria.standard.live.livemanager.request.LiveProgramListRequest;
import com.dalsaria.standard.live.livemanager.response.CommonChannelListResponse;
import com.dalsaria.standard.live.livemanager.util.DES;
import com.dalsaria.standard.live.network.basenet.HttpOnResultObserver;
import com.dalsaria.standard.live.network.basenet.HttpRequest;
import com.dalsaria.standard.live.network.subscribe.RxCompatException;
import com.dalsaria.standard.live.util.CollectionUtil;
import com.dalsaria.standard.live.util.LiveCpUtil;
import com.dalsaria.standard.live.util.ResUtil;
import com.dalsaria.standard.live.util.RxThreadUtils;
import com.dalsaria.standard.live.util.TimeUtil;
import com.dalsaria.xlog.XLog;

import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Wraps the EgpService calls and turns each response into the app's common beans, delivered
 * through a callback. Every method returns before any request when its callback is null. Only
 * getPlayUrl has a failure callback. The other callbacks get nothing on error.
 */
public class CommonEpgApiTools {
    private static final String TAG = CommonEpgApiTools.class.getSimpleName();

    /**
     * Obtained once in the constructor from the HttpRequest singleton and used by every request
     * method.
     */
    private final EgpService egpService;

    public CommonEpgApiTools() {
        egpService = HttpRequest.getInstance().getApiService(EgpService.class);
    }


    /**
     * onStart hands the caller the request's Disposable, which the caller can use to cancel the
     * request before its result arrives.
     */
    public interface BaseEgpCallBack {
        void onStart(Disposable d);
    }

    public interface OnCateMenuCallBack extends BaseEgpCallBack {
        void getCateMenuList(List<CommonChannelSortBean> sortBeans);
    }

    /**
     * Takes no parameters. Each category's id and name become one CommonChannelSortBean, in the
     * order the server lists them.
     */
    public void getCateMenuList(final OnCateMenuCallBack onEpgGetCallBack) {
        XLog.i(TAG, "start getCateMenuList");
        if (onEpgGetCallBack == null) {
            return;
        }
        egpService.getCateMenuList()
                .compose(RxThreadUtils.observableToMain())
                .subscribe(new HttpOnResultObserver<BaseHttpResponse<CateMenuListResponse>>() {
                    @Override
                    protected void onResult(BaseHttpResponse<CateMenuListResponse> cateMenuListResponse) {
                        // A null body, null data or empty list is called back as an empty list.
                        final List<CommonChannelSortBean> sortBeans = new ArrayList<>();
                        if (cateMenuListResponse != null
                                && cateMenuListResponse.getData() != null
                                && !CollectionUtil.isEmpty(cateMenuListResponse.getData().getList())) {
                            for (CateMenuListResponse.CateMenuBean cateMenuBean : cateMenuListResponse.getData().getList()) {
                                CommonChannelSortBean sortBean = new CommonChannelSortBean();
                                sortBean.setCateId(cateMenuBean.getCategoryId());
                                sortBean.setName(cateMenuBean.getCategoryName());
                                sortBeans.add(sortBean);
                            }
                        }
                        onEpgGetCallBack.getCateMenuList(sortBeans);
                    }

                    @Override
                    protected void onStart(Disposable d) {
                        onEpgGetCallBack.onStart(d);
                    }

                    @Override
                    protected void onError(RxCompatException e) {

                    }
                });
    }


    public interface OnChannelListCallBack extends BaseEgpCallBack {
        void getChannelList(CommonChannelListResponse result);
    }

    /**
     * 获取频道列表
     */
    public void getChannelList(LiveChannelListRequest request, final OnChannelListCallBack onChannelListCallBack) {
        XLog.i(TAG, "start getChannelList");
        if (onChannelListCallBack == null) {
            return;
        }
        HashMap<String, String> params = new HashMap<>();
        params.put("categoryId", request.getCateId());
        // The map step comes after observableToMain, so the conversion runs downstream of whatever
        // thread switch that transformer applies.
        egpService.getChannelList(params)
                .compose(RxThreadUtils.<BaseHttpResponse<ChannelListResponse>>observableToMain())
                .map(channelListResponse -> {
                    // The category id is read from the request again at response time, and the
                    // result always carries it, even when the server returns no channels.
                    final String cateId = request.getCateId();
                    final CommonChannelListResponse finalResponse = new CommonChannelListResponse();
                    finalResponse.setCateId(cateId);
                    if (channelListResponse != null
                            && channelListResponse.getData() != null
                            && !CollectionUtil.isEmpty(channelListResponse.getData().getList())) {
                        // setChannelDetailBeans is called only when the server list is non-empty.
                        // Otherwise the response keeps whatever list CommonChannelListResponse
                        // starts with.
                        final List<ChannelDetailBean> channelDetailBeans = translateChannelBeanList(channelListResponse.getData().getList(), cateId);
                        finalResponse.setChannelDetailBeans(channelDetailBeans);
                    }
                    return finalResponse;
                })
                .subscribe(new HttpOnResultObserver<CommonChannelListResponse>() {
                    @Override
                    protected void onResult(CommonChannelListResponse commonChannelListResponse) {
                        onChannelListCallBack.getChannelList(commonChannelListResponse);
                    }

                    @Override
                    protected void onStart(Disposable d) {
                        onChannelListCallBack.onStart(d);
                    }

                    @Override
                    protected void onError(RxCompatException e) {

                    }
                });
    }


    public interface OnProgramListCallBack extends BaseEgpCallBack {
        void getProgramListByChannelId(List<CommonChannelProgramBean> channelProgramBeanList);
    }

    /**
     * 获取频道节目列表
     */
    public void getProgramListByChannelId(LiveProgramListRequest request, final OnProgramListCallBack programListCallBack) {
        XLog.i(TAG, "start getProgramListByChannelId");
        if (programListCallBack == null) {
            return;
        }
        HashMap<String, String> params = new HashMap<>();
        params.put("channelId", request.getChannelId());
        params.put("btime", Long.toString(request.getStartTime()));
        params.put("etime", Long.toString(request.getEndTime()));
        egpService.getProgramList(params)
                .compose(RxThreadUtils.<BaseHttpResponse<ProgramListResponse>>observableToMain())
                .map(programListResponse -> {
                    final List<CommonChannelProgramBean> channelProgramBeanList = new ArrayList<>();
                    if (programListResponse != null
                            && programListResponse.getData() != null
                            && !CollectionUtil.isEmpty(programListResponse.getData().getList())) {

                        for (ProgramListResponse.ProgramBean programBean : programListResponse.getData().getList()) {
                            CommonChannelProgramBean channelProgramBean = new CommonChannelProgramBean();
                            channelProgramBean.setChannelId(request.getChannelId());
                            channelProgramBean.setEpgId(programBean.getEpgId());
                            channelProgramBean.setName(programBean.getEpgName());
                            channelProgramBean.setStartTimeStamp(programBean.getStartTime());
                            channelProgramBean.setEndTimeStamp(programBean.getEndTime());
                            //状态
                            int status;
                            // The clock is read again for each program, so a long list can see the
                            // time move between entries. The program times must be in the same
                            // unit as TimeUtil.getCurrentTimeMill for these comparisons to hold.
                            long currentTimeMill = TimeUtil.getCurrentTimeMill();
                            // Status 0 means upcoming, 1 means airing and 2 means ended, and both
                            // ends count as airing. For example, with start 1000 and end 2000, now
                            // 999 gives 0, now 2000 gives 1 and now 2001 gives 2.
                            if (currentTimeMill < programBean.getStartTime()) {
                                status = 0;
                            } else if (currentTimeMill >= programBean.getStartTime() && currentTimeMill <= programBean.getEndTime()) {
                                status = 1;
                            } else {
                                status = 2;
                            }
                            channelProgramBean.setStatus(status);
                            channelProgramBeanList.add(channelProgramBean);
                        }
                    }
                    return channelProgramBeanList;
                })
                .subscribe(new HttpOnResultObserver<List<CommonChannelProgramBean>>() {
                    @Override
                    protected void onResult(List<CommonChannelProgramBean> channelProgramBeans) {
                        programListCallBack.getProgramListByChannelId(channelProgramBeans);
                    }

                    @Override
                    protected void onStart(Disposable d) {
                        programListCallBack.onStart(d);
                    }

                    @Override
                    protected void onError(RxCompatException e) {

                    }
                });


    }

    /**
     * 获取收藏频道列表
     */
    public void getCollectChannelList(LiveChannelListRequest request, final OnChannelListCallBack channelListCallBack) {
        XLog.i(TAG, "start getCollectChannelList");
        if (channelListCallBack == null) {
            return;
        }
        HashMap<String, String> params = new HashMap<>();
        StringBuffer channelStringBuffer = new StringBuffer();
        // The '|'-separated id list is rewritten with commas and a trailing comma, so "a|b"
        // becomes "a,b,". A null or empty list sends an empty channelId.
        if (!TextUtils.isEmpty(request.getChannelIdList())) {
            String[] channelIds = request.getChannelIdList().split("\\|");
            for (String channelId : channelIds) {
                channelStringBuffer
                        .append(channelId)
                        .append(",");
            }
        }
        params.put("channelId", channelStringBuffer.toString());
        egpService.getChannelList(params)
                .compose(RxThreadUtils.<BaseHttpResponse<ChannelListResponse>>observableToMain())
                .map(channelListResponse -> {
                    final String cateId = request.getCateId();
                    final CommonChannelListResponse finalResponse = new CommonChannelListResponse();
                    finalResponse.setCateId(cateId);
                    if (channelListResponse != null
                            && channelListResponse.getData() != null
                            && !CollectionUtil.isEmpty(channelListResponse.getData().getList())) {
                        final List<ChannelDetailBean> channelDetailBeans = translateChannelBeanList(channelListResponse.getData().getList(), cateId);
                        // The ids are split again here because the map step runs later than the
                        // parameter building above.
                        final String[] channelIds = request.getChannelIdList().split("\\|");
                        String[] cateIds = null;
                        if (!TextUtils.isEmpty(request.getCateIdList())) {
                            cateIds = request.getCateIdList().split("\\|");
                        }
                        // Categories pair with channel ids by position. For channelIdList "a|b|c"
                        // and cateIdList "x|y", channel a gets x, b gets y, and c falls back to
                        // the request's cateId.
                        for (int i = 0; i < channelIds.length; i++) {
                            String channelId = channelIds[i];
                            String curCateId = null;
                            // i <= cateIds.length - 1 is the same test as i < cateIds.length, so a
                            // shorter category list never indexes past its end.
                            if (cateIds != null && i <= cateIds.length - 1) {
                                curCateId = cateIds[i];
                            }
                            for (ChannelDetailBean item : channelDetailBeans) {
                                if (channelId.equals(item.getChannelId())) {
                                    if (curCateId != null) {
                                        item.setBelongCateId(curCateId);
                                    } else {
                                        item.setBelongCateId(cateId);
                                    }
                                    // Only the first detail bean whose id matches is tagged.
                                    // Returned channels that match no requested id keep their
                                    // belongCateId unset.
                                    break;
                                }
                            }
                        }
                        finalResponse.setChannelDetailBeans(channelDetailBeans);
                    }
                    return finalResponse;
                })
                .subscribe(new HttpOnResultObserver<CommonChannelListResponse>() {
                    @Override
                    protected void onResult(CommonChannelListResponse commonChannelListResponse) {
                        channelListCallBack.getChannelList(commonChannelListResponse);
                    }

                    @Override
                    protected void onStart(Disposable d) {
                        channelListCallBack.onStart(d);
                    }

                    @Override
                    protected void onError(RxCompatException e) {

                    }
                });
    }


    public interface OnChannelListByChannelIdList extends BaseEgpCallBack {
        void onChannelDetailList(List<ChannelDetailBean> channelDetailBeans);
    }

    /**
     * 获取单个频道详情
     */
    public void getSingleChannelById(LiveChannelListRequest request, final OnChannelListByChannelIdList channelListCallBack) {
        XLog.i(TAG, "start getSingleChannelById");
        if (channelListCallBack == null) {
            return;
        }
        HashMap<String, String> params = new HashMap<>();
        params.put("channelId", request.getChannelIdList());

        egpService.getChannelList(params)
                .compose(RxThreadUtils.<BaseHttpResponse<ChannelListResponse>>observableToMain())
                .map(channelListResponse -> {
                    final List<ChannelDetailBean> finalResponse = new ArrayList<>();
                    if (channelListResponse != null
                            && channelListResponse.getData() != null
                            && !CollectionUtil.isEmpty(channelListResponse.getData().getList())) {
                        // Channels are tagged with the request's cateId as their categoryId. With
                        // no channels, the fresh empty list from above is returned instead of
                        // null.
                        return translateChannelBeanList(channelListResponse.getData().getList(), request.getCateId());
                    }
                    return finalResponse;
                })
                .subscribe(new HttpOnResultObserver<List<ChannelDetailBean>>() {
                    @Override
                    protected void onResult(List<ChannelDetailBean> channelDetailBeans) {
                        channelListCallBack.onChannelDetailList(channelDetailBeans);
                    }

                    @Override
                    protected void onStart(Disposable d) {
                        channelListCallBack.onStart(d);
                    }

                    @Override
                    protected void onError(RxCompatException e) {

                    }
                });
    }


    /**
     * Each subscription ends in exactly one of these two calls. A missing or invalid response, an
     * empty URL and a transport error all go to onFail.
     */
    public interface OnPlayUrlCallBack extends BaseEgpCallBack {
        void getPlayUrl(CommonChannelPlayBean channelPlayBean);

        void onFail(CommonLiveExceptionEvent event);
    }

    /**
     * 获取频道播放链接信息
     */
    public void getPlayUrl(final LivePlayUrlRequest playUrlRequest, HashMap<String, String> params, final OnPlayUrlCallBack onPlayUrlCallBack) {
        XLog.i(TAG, "start getPlayUrl");
        if (onPlayUrlCallBack == null) {
            return;
        }
        egpService.getPlayUrl(params)
                .compose(RxThreadUtils.<BaseHttpResponse<PlayUrlBeanResponse>>observableToMain())
                .subscribe(new HttpOnResultObserver<BaseHttpResponse<PlayUrlBeanResponse>>() {
                    @Override
                    protected void onResult(BaseHttpResponse<PlayUrlBeanResponse> playUrlBeanResponse) {
                        // A nonzero code or missing data is a failure with the server's message.
                        if (playUrlBeanResponse != null
                                && playUrlBeanResponse.getData() != null
                                && playUrlBeanResponse.getCode() == 0) {
                            // translatePlayUrl returns null when the protocol or transcode list is
                            // null or empty. Such a null URL skips decoding and reaches the
                            // empty-URL failure below.
                            String playUrl = translatePlayUrl(playUrlBeanResponse.getData().getProtocol());
                            //非重庆为加密串   需要解密 (emptiness is checked on the decoded URL)
                            if (!LiveCpUtil.isChongQing() && !TextUtils.isEmpty(playUrl)) {
                                // If decodeValue yields an empty string, the emptiness check below
                                // also treats it as a failure.
                                playUrl = DES.decodeValue(playUrl);
                            }
                            if (!(TextUtils.isEmpty(playUrl))) {
                                final CommonChannelPlayBean commonChannelPlayBean = new CommonChannelPlayBean();
                                commonChannelPlayBean.setChannelId(playUrlRequest.getChannelId());
                                commonChannelPlayBean.setPlayType(playUrlRequest.getPlayType());
                                commonChannelPlayBean.setPlayUrl(playUrl);
                                commonChannelPlayBean.setCateId(playUrlRequest.getCateId());
                                // The time-shift bounds come from the request, not the response.
                                // tryTimes and epgId stay at their defaults.
                                commonChannelPlayBean.setBTimeShift(playUrlRequest.getBtime());
                                commonChannelPlayBean.seteTimeShift(playUrlRequest.getEtime());
                                onPlayUrlCallBack.getPlayUrl(commonChannelPlayBean);
                            } else {
                                CommonLiveExceptionEvent exceptionEvent = new CommonLiveExceptionEvent();
                                // The message comes from a string resource, unlike the failure
                                // below, which uses the server's text.
                                exceptionEvent.setErrorMessage(ResUtil.getString(R.string.db_live_playurl_is_empty));
                                onPlayUrlCallBack.onFail(exceptionEvent);
                            }
                        } else {
                            CommonLiveExceptionEvent exceptionEvent = new CommonLiveExceptionEvent();
                            // A null response body produces a failure event whose message is null.
                            exceptionEvent.setErrorMessage(playUrlBeanResponse == null ? null : playUrlBeanResponse.getMsg());
                            onPlayUrlCallBack.onFail(exceptionEvent);
                        }
                    }

                    @Override
                    protected void onError(RxCompatException e) {
                        CommonLiveExceptionEvent exceptionEvent = new CommonLiveExceptionEvent();
                        // Transport and parsing errors reach the caller with the exception's own
                        // message.
                        exceptionEvent.setErrorMessage(e.getMessage());
                        onPlayUrlCallBack.onFail(exceptionEvent);
                    }

                    @Override
                    protected void onStart(Disposable d) {
                        onPlayUrlCallBack.onStart(d);
                    }
                });
    }


    /**
     * 数据转化
     */
    private List<ChannelDetailBean> translateChannelBeanList(List<ChannelListResponse.ChannelBean> channelBeans, String cateId) {
        final List<ChannelDetailBean> channelDetailBeans = new ArrayList<>();
        for (ChannelListResponse.ChannelBean sourceBean : channelBeans) {
            ChannelDetailBean detailBean = new ChannelDetailBean();
            detailBean.setName(sourceBean.getChannelName());
            detailBean.setShowLimitedFree(sourceBean.isShowLimitedFree());
            detailBean.setIcon(sourceBean.getLogo());
            // A channel number that is not a decimal integer makes parseInt throw. Inside the map
            // step the stream then ends in an error, so onResult is never reached and no list is
            // delivered.
            detailBean.setNum(Integer.parseInt(sourceBean.getChannelNumber()));
            detailBean.setChannelId(sourceBean.getChannelId());

            detailBean.setIsReplay(sourceBean.isReplay());
            // The maximum time shift is stored as its decimal string, so 7200 becomes "7200".
            detailBean.setMaxShiftTime(Long.toString(sourceBean.getMaxTimeShift()));

            // With no current program, the program name and id are left unset rather than cleared.
            if (sourceBean.getCurrentEpg() != null) {
                detailBean.setCurrentProgramName(sourceBean.getCurrentEpg().getEpgName());
                detailBean.setProgramId(sourceBean.getCurrentEpg().getEpgId());
            }
            detailBean.setCategoryId(cateId);
            detailBean.setIsPay(sourceBean.getIsPay());
            detailBean.setSdkPlay(sourceBean.isSdkPlay());
            // The channel's play URL is taken from the HLS field of the source bean.
            detailBean.setPlayUrl(sourceBean.getHlsurl());
            channelDetailBeans.add(detailBean);
        }
        return channelDetailBeans;
    }

    /**
     * 转化播放链接
     */
    public static String translatePlayUrl(List<PlayUrlBeanResponse.ProtocolBean> protocolBeanList) {
        String playUrl = null;
        if (protocolBeanList != null
                && protocolBeanList.size() > 0) {
            final PlayUrlBeanResponse.ProtocolBean protocolBean = protocolBeanList.get(0);
            List<PlayUrlBeanResponse.ProtocolBean.TranscodeBean> transcodeList = protocolBean.getTranscode();
            if (transcodeList != null && transcodeList.size() > 0) {
                final PlayUrlBeanResponse.ProtocolBean.TranscodeBean transcodeBean = transcodeList.get(0);
                playUrl = transcodeBean.getUrl();
            }
        }
        return playUrl;
    }
}
