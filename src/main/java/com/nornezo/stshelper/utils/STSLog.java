package com.nornezo.stshelper.utils;

import android.util.Log;

/** Errors of the STS helper, to logcat under "STSLog". */
public class STSLog {
    public static void logError(String msg) {
        Log.e("STSLog", String.valueOf(msg));
    }
}
