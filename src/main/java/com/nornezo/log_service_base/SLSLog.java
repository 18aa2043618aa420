package com.nornezo.log_service_base;

import android.util.Log;

/**
 * Log switch of the SLS upload library: messages go to logcat under "SLSLog" while enabled.
 */
public class SLSLog {
    public static final String TAG = "SLSLog";
    public static boolean enabled = false;

    public static void enableLog() {
        enabled = true;
    }

    public static void disableLog() {
        enabled = false;
    }

    public static void logInfo(String msg) {
        if (enabled) {
            Log.i(TAG, String.valueOf(msg));
        }
    }

    public static void logError(String msg) {
        if (enabled) {
            Log.e(TAG, String.valueOf(msg));
        }
    }
}
