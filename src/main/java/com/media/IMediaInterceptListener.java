/*
 * Mirrors IMediaListener's callbacks, each returning a boolean, but drops the play-limit and
 * SDK-error callbacks; onProgress and onAdStatusChanged get no MediaPlayer.
 */
package com.media;

import android.media.MediaPlayer;

/**
 * Sees each playback event before the observers; returning true consumes it.
 */
public interface IMediaInterceptListener {
    boolean onStart(MediaPlayer mp);

    boolean onPreparing(MediaPlayer mp);

    boolean onPrepareComplete(MediaPlayer mp);

    boolean onSeeking(MediaPlayer mp);

    boolean onSeekComplete(MediaPlayer mp);

    boolean onPause(MediaPlayer mp);

    boolean onResume(MediaPlayer mp);

    boolean onStop(MediaPlayer mp);

    boolean onCompletion(MediaPlayer mp);

    boolean onError(MediaPlayer mp, int what, int extra);

    boolean onInfo(MediaPlayer mp, int what, int extra);

    boolean onStatusChanged(MediaPlayer mp, int status);

    /**
     * Takes the same arguments as IMediaListener.onProgress: positions in ms and the buffer
     * percentage.
     */
    boolean onProgress(int position, int duration, int percent);

    boolean onAdStatusChanged(int status, int type);
}
