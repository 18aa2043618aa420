package com.dalsaria.update.util;

import android.util.Log;

/**
 * Log of the update SDK; only errors are written unless it is enabled (Update.showLog).
 */
public class UpdateLogger {

    private static final String TAG = "DalsariaUpdate";
    private static volatile boolean enabled = false;

    public static void setEnabled(Boolean b) {
        enabled = b != null && b;
    }

    public static void log(String msg) {
        if (enabled) Log.i(TAG, String.valueOf(msg));
    }

    public static void logEvent(String event, String msg) {
        if (enabled) Log.i(TAG, event + ": " + msg);
    }

    public static void logWithTag(String tag, String msg) {
        if (enabled) Log.i(TAG + "-" + tag, String.valueOf(msg));
    }

    public static void record(String event, String msg) {
        if (enabled) Log.d(TAG, event + ": " + msg);
    }

    public static void error(String msg) {
        Log.e(TAG, String.valueOf(msg));
    }
}
