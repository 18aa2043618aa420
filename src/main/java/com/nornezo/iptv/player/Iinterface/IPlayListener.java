package com.nornezo.iptv.player.Iinterface;

import com.media.IMediaListener;

/**
 * 播放器IMediaListener观察者
 */

public interface IPlayListener extends IMediaListener{
    /**
     * 用于视频广告/主频道 切换时 播放终止回调
     */
    void onSwitchPlay();

}
