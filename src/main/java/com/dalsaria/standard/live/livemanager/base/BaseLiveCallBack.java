/*
 * Declares the contract that each area's live back end fulfils. Every data call takes a request
 * object and answers later through a LiveDataCallBack instead of returning a value, so callers
 * receive results in onSuccess and failures in onFail.
 */
package com.dalsaria.standard.live.livemanager.base;

import com.dalsaria.standard.live.db.table.ChannelDetailBean;
import com.dalsaria.standard.live.db.table.CommonChannelSortBean;
import com.dalsaria.standard.live.livemanager.bean.CommonChannelPlayBean;
import com.dalsaria.standard.live.livemanager.bean.CommonChannelProgramBean;
import com.dalsaria.standard.live.livemanager.callback.LiveDataCallBack;
import com.dalsaria.standard.live.livemanager.request.BaseRequest;
import com.dalsaria.standard.live.livemanager.request.LiveChannelListRequest;
import com.dalsaria.standard.live.livemanager.request.LivePlayUrlRequest;
import com.dalsaria.standard.live.livemanager.request.LiveProgramListRequest;
import com.dalsaria.standard.live.livemanager.response.CommonChannelListResponse;

import java.util.List;

/**
 * What every area's live SDK offers the app: auth, menu, channels, programmes and play URLs.
 */
public interface BaseLiveCallBack {

    /**
     * true when the programme guide comes with the channel lists (no separate EPG call).
     */
    boolean isPassApiGetEpgInfo();

    String getAreaName();

    void release();

    /**
     * initSdk takes only the base request and answers with a String. The other data calls take
     * request subclasses that add channel, programme or time fields.
     */
    void initSdk(BaseRequest baseRequest, LiveDataCallBack<String> callBack);

    void getCateMenuList(BaseRequest baseRequest, LiveDataCallBack<List<CommonChannelSortBean>> callBack);

    /**
     * Channel lists and collected-channel lists share the same request and response types, so a
     * caller can handle both answers in one way.
     */
    void getChannelList(LiveChannelListRequest request, LiveDataCallBack<CommonChannelListResponse> callBack);

    void getCollectChannelList(LiveChannelListRequest request, LiveDataCallBack<CommonChannelListResponse> callBack);

    /**
     * Uses the channel-list request but answers with a list of ChannelDetailBean rows rather than
     * a CommonChannelListResponse.
     */
    void getSingleChannelById(LiveChannelListRequest request, LiveDataCallBack<List<ChannelDetailBean>> callBack);

    void getProgramListByChannelId(LiveProgramListRequest request, LiveDataCallBack<List<CommonChannelProgramBean>> callBack);

    void getPlayUrl(LivePlayUrlRequest request, LiveDataCallBack<CommonChannelPlayBean> callBack);

    /**
     * Unlike the data calls, pauseVideo and release take no callback and return nothing, so the
     * caller gets no completion signal.
     */
    void pauseVideo(boolean isPause);
}
