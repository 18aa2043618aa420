/*
 * Writes debug and error lines to logcat only while the static flag is set; String.valueOf turns a
 * null message into the text "null".
 */
package com.nornezo.ad.vast.util;

import android.util.Log;

/** Ad SDK logging to logcat, silenced unless enabled. */
public class LogUtil {
    public static boolean enabled = false;

    public static void d(String tag, String msg) {
        if (enabled) {
            Log.d(tag, String.valueOf(msg));
        }
    }

    public static void e(String tag, String msg) {
        if (enabled) {
            Log.e(tag, String.valueOf(msg));
        }
    }
}
