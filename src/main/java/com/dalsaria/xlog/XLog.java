package com.dalsaria.xlog;

/**
 * Static log front end. Until {@link #initialize(XLogDelegate)} is called it writes to
 * {@link XLogDelegateAndroid}. With DEBUG off (see {@link #setDEBUG(boolean)}) the verbose, debug
 * and info levels are dropped; warnings and errors are always written.
 */
public final class XLog {

    private static volatile XLogDelegate delegate = new XLogDelegateAndroid();
    private static volatile boolean debug = true;

    private XLog() {
    }

    /**
     * @param logDelegate the backend; null means {@link XLogDelegateAndroid}
     */
    public static void initialize(XLogDelegate logDelegate) {
        delegate = logDelegate != null ? logDelegate : new XLogDelegateAndroid();
    }

    public static void setDEBUG(boolean isDebug) {
        debug = isDebug;
    }

    public static boolean isDEBUG() {
        return debug;
    }

    public static void v(String tag, String msg) {
        if (debug) {
            delegate.v(tag, msg);
        }
    }

    public static void d(String tag, String msg) {
        if (debug) {
            delegate.d(tag, msg);
        }
    }

    public static void i(String tag, String msg) {
        if (debug) {
            delegate.i(tag, msg);
        }
    }

    public static void w(String tag, String msg) {
        delegate.w(tag, msg);
    }

    public static void w(String tag, Throwable tr) {
        delegate.w(tag, tr);
    }

    public static void e(String tag, String msg) {
        delegate.e(tag, msg);
    }

    public static void e(String tag, Throwable tr) {
        delegate.e(tag, tr == null ? null : tr.getMessage(), tr);
    }

    public static void e(String tag, String msg, Throwable tr) {
        delegate.e(tag, msg, tr);
    }
}
