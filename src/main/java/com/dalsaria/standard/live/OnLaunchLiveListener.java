package com.dalsaria.standard.live;

/**
 * Outcome of DalsaRiaLive.startLiveActivity: the player opened, or why not (4001 not in the area,
 * 4002 no appKey/appSecret, 4003 SDK switched off, 4004 no appChannel, 4005 area check failed,
 * otherwise the API host's code).
 */
public interface OnLaunchLiveListener {
    void onOpenLiveSuccess();

    void onOpenLiveFail(int errCode, String errMsg);
}
