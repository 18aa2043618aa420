/*
 * Loads the livingsdk native library on class load, exposes native signing, and detects the main
 * thread.
 */
package com.ixrevan.living.sdk.api;

import android.os.Looper;

public class LiveSdkTool {

    static {
        System.loadLibrary("livingsdk");
    }

    public static native String getSign(String params);

    public static boolean isMainThread() {
        return Looper.getMainLooper() == Looper.myLooper();
    }
}
