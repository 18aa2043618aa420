/*
 * Wraps a native proxy library loaded through JNI, with static calls to initialise, start, stop,
 * configure and shut it down. A static flag records whether initialisation was requested, so
 * isInit() and Exit() run the native init or exit at most once per cycle. convertPlayUrl rewrites
 * a stream URL so that it points at the local proxy on 127.0.0.1.
 */
package com.hotel.sdk;

import android.util.Log;

import com.obsavio.lib_common.utils.EncodeUtils;

public class CAProxy {

    static {
        // A load failure is only logged, so the class still loads; any later native call would
        // then throw UnsatisfiedLinkError.
        try {
            System.loadLibrary("CAProxy-jni");
        } catch (UnsatisfiedLinkError e) {
            Log.e("CAProxy", "WARNING: Could not load library libCAProxy_jni.so!");
        }
    }

    public static final String LOCAL_PROXY_PLAY_HOST = "http://127.0.0.1:43603/";

    public static native boolean CAProxyInit();

    /**
     * Set by isInit() and cleared by Exit(); the native functions do not touch it.
     */
    public static boolean isInit = false;

    public native static boolean CAProxyExit();

    public native static boolean CAProxyStart(String proxy_host, String token);

    public native static boolean CAProxyStop();

    public native static boolean CAProxySetParam(String key, String value);


    /**
     * Initializes the native proxy if needed.
     *
     * @return whether it was already initialized before this call
     */
    public static boolean isInit() {
        // The flag is set whatever CAProxyInit returns.
        boolean wasInit = CAProxy.isInit;
        if (!wasInit) {
            CAProxyInit();
            CAProxy.isInit = true;
        }
        return wasInit;
    }

    /**
     * Shuts down the native proxy if it was initialized.
     */
    public static void Exit() {
        if (isInit == true) {
            CAProxyExit();
            isInit = false;
        }
    }

    public static String convertPlayUrl(String uri) {

        StringBuilder builder = new StringBuilder();
        if (uri.contains("//")) {
            String[] arr = uri.split("//", 2);
            builder = new StringBuilder();
            builder.append(LOCAL_PROXY_PLAY_HOST + "chsProxy/");
            if (arr[1].contains("/")) {
                // String.split drops trailing empty strings, so "h/" yields one element and only
                // the prefix is appended.
                String[] subArr = arr[1].split("/");
                if (subArr.length > 1) {
                    builder.append(EncodeUtils.base64Encode2String((arr[0]
                            + "//" + subArr[0] + "/").getBytes()));
                    for (int i = 1; i < subArr.length; i++) {
                        builder.append("/" + subArr[i]);
                    }
                }
            }
        }
        return builder.toString();
    }
}
