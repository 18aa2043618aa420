package com.dalsaria.edeviceid;

import android.util.Log;

/**
 * Logging of the device-id library.
 */
public final class LogUtil {

    private LogUtil() {
    }

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }
}
