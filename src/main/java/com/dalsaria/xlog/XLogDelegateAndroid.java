/*
 * Adapts the XLogDelegate calls to android.util.Log, mapping each level method to the Log method
 * of the same letter. The two-argument forms of i, d, e, w and v drop a null message before
 * reaching Log. Every overload that takes a Throwable, and every wtf form, forwards its arguments
 * unchanged.
 */
package com.dalsaria.xlog;

import android.util.Log;

/**
 * <xmp>
 * XLogDelegateAndroid: Provide {@link Log} methods.
 * </xmp>
 */
public class XLogDelegateAndroid implements XLogDelegate {

    @Override
    public void i(String tag, String msg) {
        // A null message returns at once and nothing is logged; the Throwable overloads below skip
        // this check.
        if (isEmpty(msg)) {
            return;
        }
        Log.i(tag, msg);
    }

    @Override
    public void i(String tag, String msg, Throwable tr) {
        Log.i(tag, msg, tr);
    }

    @Override
    public void d(String tag, String msg) {
        if (isEmpty(msg)) {
            return;
        }
        Log.d(tag, msg);
    }

    @Override
    public void d(String tag, String msg, Throwable tr) {
        Log.d(tag, msg, tr);
    }

    @Override
    public void e(String tag, String msg) {
        if (isEmpty(msg)) {
            return;
        }
        Log.e(tag, msg);
    }

    @Override
    public void e(String tag, String msg, Throwable tr) {
        Log.e(tag, msg, tr);
    }

    @Override
    public void w(String tag, String msg) {
        if (isEmpty(msg)) {
            return;
        }
        Log.w(tag, msg);
    }

    @Override
    public void w(String tag, String msg, Throwable tr) {
        Log.w(tag, msg, tr);
    }

    @Override
    public void w(String tag, Throwable tr) {
        Log.w(tag, tr);
    }

    @Override
    public void v(String tag, String msg) {
        if (isEmpty(msg)) {
            return;
        }
        Log.v(tag, msg);
    }

    @Override
    public void v(String tag, String msg, Throwable tr) {
        Log.v(tag, msg, tr);
    }

    /**
     * The wtf forms have no null check, so a null message still reaches Log.wtf.
     */
    @Override
    public void wtf(String tag, String msg) {
        Log.wtf(tag, msg);
    }

    @Override
    public void wtf(String tag, String msg, Throwable tr) {
        Log.wtf(tag, msg, tr);
    }

    @Override
    public void wtf(String tag, Throwable tr) {
        Log.wtf(tag, tr);
    }

    /**
     * Only null counts as empty here; an empty string "" returns false and is still logged.
     */
    private boolean isEmpty(String msg) {
        return msg == null;
    }
}
