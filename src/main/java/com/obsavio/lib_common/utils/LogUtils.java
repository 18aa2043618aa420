/*
 * Wraps android.util.Log behind a global debug switch and logs under either a default tag or one
 * the caller gives. Most methods append the calling thread and source location, found by walking
 * the current stack. Most methods log only while debug is on, but the tagged e overloads always
 * log. The logd overloads skip the location suffix.
 */
package com.obsavio.lib_common.utils;

import android.util.Log;

public class LogUtils {

    private static final String APP_TAG = "obsavio";
    /**
     * This is off by default, so only the tagged error overloads reach Logcat until setDebug(true)
     * is called.
     */
    private static boolean isDebug = false;

    public static void setDebug(boolean debug) {
        isDebug = debug;
    }

    /**
     * Walks the stack from the top and skips native frames and frames in Thread and LogUtils, so
     * the first frame left is the code that called into LogUtils. Returns null if no frame is
     * left.
     */
    private static String getFunctionName() {
        String result = null;

        StackTraceElement[] sts = Thread.currentThread().getStackTrace();
        for (StackTraceElement st : sts) {
            if (st.isNativeMethod())
                continue;
            if (st.getClassName().equals(Thread.class.getName()))
                continue;
            if (st.getClassName().equals(LogUtils.class.getName()))
                continue;
            // Produces, for example, "[ Thread:main, at a.B.run(B.java:12) ]".
            result = "[ Thread:" + Thread.currentThread().getName() + ", at "
                    + st.getClassName() + "." + st.getMethodName()
                    + "(" + st.getFileName() + ":" + st.getLineNumber() + ")"
                    + " ]";
            break;
        }

        return result;
    }

    public static void logd(String msg) {
        if (isDebug)
            Log.d(APP_TAG, msg);
    }

    public static void logd(String tag, String msg) {
        if (isDebug)
            Log.d(tag, msg);
    }

    public static void v(String msg) {
        if (isDebug)
            Log.v(APP_TAG, getMsgFormat(msg));
    }

    public static void v(String tag, String msg) {
        if (isDebug)
            Log.v(tag, getMsgFormat(msg));
    }

    public static void d(String msg) {
        if (isDebug)
            Log.d(APP_TAG, getMsgFormat(msg));
    }

    public static void d(String tag, String msg) {
        if (isDebug)
            Log.d(tag, getMsgFormat(msg));
    }

    public static void i(String msg) {
        if (isDebug)
            Log.i(APP_TAG, getMsgFormat(msg));
    }

    public static void i(String tag, String msg) {
        if (isDebug)
            Log.i(tag, getMsgFormat(msg));
    }

    public static void w(String msg) {
        if (isDebug)
            Log.w(APP_TAG, getMsgFormat(msg));
    }

    public static void w(String tag, String msg) {
        if (isDebug)
            Log.w(tag, getMsgFormat(msg));
    }

    public static void e(String msg) {
        if (isDebug)
            Log.e(APP_TAG, getMsgFormat(msg));
    }

    /**
     * Unlike e(String), this logs even when debug is off.
     */
    public static void e(String tag, String msg) {
        Log.e(tag, getMsgFormat(msg));
    }

    public static void e(String tag, String msg, Throwable tr) {
        Log.e(tag, getMsgFormat(msg), tr);
    }

    private static String getMsgFormat(String msg) {
        // A null location ends the message with "null" through string concatenation.
        return msg + " ;" + getFunctionName();
    }

}
