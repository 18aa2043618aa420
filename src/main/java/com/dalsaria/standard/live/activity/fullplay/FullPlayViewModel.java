/*
 * Holds the full-screen play screen's state in two forms. Four LiveData streams (operation events,
 * subscription list, second-level menu channel and collected channel ids) can be published to by
 * anyone. Two plain references, the player view and the current play data, are read when asked
 * for. Each stream setter uses postValue, so it may be called from any thread, and observers get
 * the value later on the main thread.
 */
package com.dalsaria.standard.live.activity.fullplay;

import android.arch.lifecycle.MutableLiveData;
import android.arch.lifecycle.ViewModel;

import com.dalsaria.standard.live.bean.LocalChannelSubScribeBean;
import com.dalsaria.standard.live.db.table.ChannelDetailBean;
import com.dalsaria.standard.live.event.play.FullOperateParam;
import com.dalsaria.standard.live.livemanager.bean.CommonChannelPlayBean;
import com.dalsaria.standard.live.player.view.PlayVideoView;

import java.util.List;

/**
 * @desc 公共点播播放处理
 */
public class FullPlayViewModel extends ViewModel {
    /**
     * Carries full-screen operation requests to observers. As with the other streams, if several
     * values are posted before the main thread runs, observers only see the last one.
     */
    private final MutableLiveData<FullOperateParam> liveDataFullOperate = new MutableLiveData<>();
    /**
     * 订阅信息
     */
    private final MutableLiveData<List<LocalChannelSubScribeBean>> localSubScribeList = new MutableLiveData<>();
    /**
     * 二级菜单频道数据
     */
    private final MutableLiveData<ChannelDetailBean> channelSecondSelect = new MutableLiveData<>();
    /**
     * 是否收藏列表
     */
    private final MutableLiveData<List<String>> liveDataCollectChannelIdList = new MutableLiveData<>();

    /**
     * Returns the mutable stream itself, so callers can also call setValue on it directly. Unlike
     * the postValue setter below, setValue must run on the main thread.
     */
    public MutableLiveData<FullOperateParam> getLiveDataFullOperate() {
        return liveDataFullOperate;
    }

    public void setLiveDataFullOperate(FullOperateParam operateParam) {
        liveDataFullOperate.postValue(operateParam);
    }

    public MutableLiveData<List<LocalChannelSubScribeBean>> getLocalSubScribeList() {
        return localSubScribeList;
    }

    public void setLocalSubScribeList(List<LocalChannelSubScribeBean> subscribeList) {
        localSubScribeList.postValue(subscribeList);
    }

    public MutableLiveData<ChannelDetailBean> getChannelSecondSelect() {
        return channelSecondSelect;
    }

    public void setChannelSecondSelect(ChannelDetailBean secondSelectChannel) {
        channelSecondSelect.postValue(secondSelectChannel);
    }

    public MutableLiveData<List<String>> getLiveDataCollectChannelIdList() {
        return liveDataCollectChannelIdList;
    }

    public void setLiveDataCollectChannelIdList(List<String> channelList) {
        liveDataCollectChannelIdList.postValue(channelList);
    }

    /**
     * This is a plain field, not LiveData, so changing it notifies nobody; the two queries below
     * read it at call time. It stays null until setPlayVideoView is called.
     */
    private PlayVideoView playVideoView;
    //公共播放view数据
    private CommonChannelPlayBean commonChannelPlayBean;

    /**
     * 获取当前播放时间
     */
    public long getCurrentPlayTime() {
        // With no view set, this reports 0 instead of failing, and isPlaying likewise reports
        // false.
        return playVideoView != null ? playVideoView.getCurrentTime() : 0;
    }

    public void setPlayVideoView(PlayVideoView playVideoView) {
        this.playVideoView = playVideoView;
    }

    public CommonChannelPlayBean getCommonChannelPlayBean() {
        return commonChannelPlayBean;
    }

    public void setCommonChannelPlayBean(CommonChannelPlayBean commonChannelPlayBean) {
        this.commonChannelPlayBean = commonChannelPlayBean;
    }

    public boolean isPlaying() {
        return playVideoView != null && playVideoView.isPlaying();
    }

}
