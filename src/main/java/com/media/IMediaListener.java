package com.media;

import android.media.MediaPlayer;

/**
 * Observer of a video view's playback: state steps, errors and infos (what, extra), progress in ms
 * with the buffer percentage, the SDK's play limits and errors, and ad status.
 */
public interface IMediaListener {
    void onStart(MediaPlayer mp);

    void onPreparing(MediaPlayer mp);

    void onPrepareComplete(MediaPlayer mp);

    void onSeeking(MediaPlayer mp);

    void onSeekComplete(MediaPlayer mp);

    void onPause(MediaPlayer mp);

    void onResume(MediaPlayer mp);

    void onStop(MediaPlayer mp);

    void onCompletion(MediaPlayer mp);

    void onError(MediaPlayer mp, int what, int extra);

    void onInfo(MediaPlayer mp, int what, int extra);

    void onStatusChanged(MediaPlayer mp, int status);

    void onProgress(int position, int duration, int percent);

    void onWasuPlayLimit(int code, String msg);

    void onWasuError(int code, String msg);

    void onAdStatusChanged(int status, int type);
}
