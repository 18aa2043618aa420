package com.dalsaria.standard.live.report.callback;

/**
 * Told when a collect report went out.
 */
public interface CollectCallBack extends BaseCallBack {
    void isCollectProgram();
}
