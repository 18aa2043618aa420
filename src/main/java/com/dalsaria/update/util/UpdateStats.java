package com.dalsaria.update.util;

import android.content.Context;

import com.dalsaria.update.bean.UpdateInfo;

/**
 * Update statistics (dialog shown, button clicks, download failures). The statistics server is
 * not known, so they are only logged.
 * Actions: 0 shown (or market installed when market is true), 1 market, 2 update now, 3 skip, 4 cancel.
 */
public class UpdateStats {

    public static void report(Context context, UpdateInfo info, int action, boolean market) {
        record(context, info, action, market);
    }

    public static void record(Context context, UpdateInfo info, int action, boolean market) {
        UpdateLogger.logEvent("stats", "action=" + action + " market=" + market
                + " code=" + (info == null ? null : info.getCode()));
    }

    public static void reportFailure(Context context, String url, int code, String msg) {
        UpdateLogger.logEvent("stats", "download failed " + url + " " + code + " " + msg);
    }
}
