package com.nornezo.iptv.player.Iinterface;

/**
 * 打点使用的监听事件
 */

public interface ILivePlayerListener {

    /**[1] 错误信息回报
     * @param view LivePlayerView
     * @param code 错误码
     * @param msg 错误数据 包括
     *            播放时出现的错误为 上报需要的 errCode1,errCode2,msg
     *            预览计算错误时为日志
     *
     */
    void onError(ILivePlayControl view, String code, String msg);

    /**
     * [2] 正常为空回调
     * @param view LivePlayerView
     * @param what Media监听回调
     * @param extra Media监听回调
     */
    void onInfo(ILivePlayControl view, int what, int extra);

    /**
     *[3] 计算预览信息并且回调 包括 当前时间和总时间信息
     * @param view LivePlayerView
     * @param currentTime 当前已经预览的时间
     * @param totalTime 总时间
     */
    void onPreView(ILivePlayControl view, long currentTime, long totalTime);

    /**
     * [4] 正常回调
     * @param view LivePlayerView
     */
    void onFreePlay(ILivePlayControl view, String msg);

    /**
     * [5] 正常回调
     * @param view LivePlayerView
     * @param state 播放器状态
     */
    void onStatusChanged(ILivePlayControl view, int state);

    /**
     * Values from the player's progress callback, passed through unchanged with the observer's
     * playerView.
     */
    void onProgress(ILivePlayControl view, int curPosition, int duration, int percent);
}
