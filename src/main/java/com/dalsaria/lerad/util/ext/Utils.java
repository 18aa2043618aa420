package com.dalsaria.lerad.util.ext;

import android.app.Application;

/**
 * The running Application, for code that has no Context at hand.
 */
public final class Utils {

    private static volatile Application sApp;

    private Utils() {
    }

    public static void init(Application app) {
        sApp = app;
    }

    /**
     * The Application given to {@link #init(Application)}, else the process's current one.
     */
    public static Application getApp() {
        Application app = sApp;
        if (app != null) {
            return app;
        }
        try {
            app = (Application) Class.forName("android.app.ActivityThread")
                    .getMethod("currentApplication").invoke(null);
        } catch (Exception e) {
            throw new IllegalStateException("no Application yet", e);
        }
        if (app == null) {
            throw new IllegalStateException("no Application yet");
        }
        sApp = app;
        return app;
    }
}
