package com.nornezo.iptv.player.Iinterface;

import com.media.IVideoView;
import com.nornezo.iptv.bean.LiveUrlOption;

/**
 * What the app may do with the SDK's live player: observe it, play a LiveUrlOption as live,
 * playback or time shift, and the usual controls.
 */
public interface ILivePlayControl {
    void addObserver(ILivePlayerListener listener);

    void removeObserver(ILivePlayerListener listener);

    void setLiveVideoPath(LiveUrlOption liveUrlOption);

    void setPlayBackVideoPath(LiveUrlOption liveUrlOption);

    void setSeekVideoPath(LiveUrlOption liveUrlOption);

    void setScaleType(IVideoView.ScaleType scaleType);

    void start();

    void pause();

    void seekTo(int msec);

    void stopPlayback();

    void release();

    boolean isPlaying();

    int getCurrentPosition();

    int getDuration();

    int getVideoWidth();

    int getVideoHeight();
}
