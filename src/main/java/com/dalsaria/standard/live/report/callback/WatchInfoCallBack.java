package com.dalsaria.standard.live.report.callback;

/**
 * Told how a watched programme went: playing, completed, failed, no guide, or the screen closed.
 */
public interface WatchInfoCallBack extends BaseCallBack {
    void isPlaying();

    void isComplete();

    void isPlayError();

    void isGetProgramInfoError();

    void isActivityOnDestroy();
}
