package com.dalsaria.standard.live.report.callback;

/**
 * Told when a boot report with the SDK's state went out.
 */
public interface BootCallBack extends BaseCallBack {
    void isBootSdkStatus();
}
