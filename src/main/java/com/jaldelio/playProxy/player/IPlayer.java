/*
 * Declares the player contract the proxy uses: source setup, asynchronous prepare, playback
 * control, display and volume, and four listener types that each receive the player that raised
 * the event.
 */
package com.jaldelio.playProxy.player;

import android.view.SurfaceHolder;

/** The MediaPlayer-like calls of the proxy's players. */
public interface IPlayer {
    void setVolume(float leftVolume, float rightVolume);

    void setLooping(boolean looping);

    boolean isLooping();

    void setOnInfoListener(OnInfoListener listener);

    void setOnErrorListener(OnErrorListener listener);

    void setOnPreparedListener(OnPreparedListener listener);

    void setOnCompletionListener(OnCompletionListener listener);

    void release();

    int getVideoWidth();

    int getVideoHeight();

    int getDuration();

    int getCurrentPosition();

    void setDisplay(SurfaceHolder holder);

    void stop();

    void pause();

    void start();

    void seekTo(int msec);

    /**
     * This form takes channel, user and area ids along with the url; the other form takes only the
     * url.
     */
    void setDataSource(String url, String channelId, String userId, String areaId);

    void setDataSource(String url);

    void prepareAsync();

    void setAudioIdentifier(int audioType);

    /**
     * Each listener gets the IPlayer that raised the event, so one listener can serve several
     * players.
     */
    interface OnPreparedListener {
        void onPrepared(IPlayer mp);
    }

    interface OnCompletionListener {
        void onCompletion(IPlayer mp);
    }

    interface OnInfoListener {
        boolean onInfo(IPlayer mp, int what, int extra);
    }

    interface OnErrorListener {
        boolean onError(IPlayer mp, int what, int extra);
    }
}
