/*
 * Finds the application through ActivityThread by reflection, then posts the toast to the main
 * looper, so callers on worker threads need no context of their own.
 */
package com.syterix.mylibbase;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

/**
 * Shows a toast from any thread, using the running application's context.
 */
public class MyToast {

    public static void show(final String text, final int duration) {
        final Application app = currentApplication();
        // Without an application, for example when the reflection fails, the toast is skipped and
        // no error is raised.
        if (app == null) {
            return;
        }
        // Toast needs a looper thread, hence the post to the main looper; the toast therefore
        // appears later, not when show returns.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(app, text, duration).show();
            }
        });
    }

    private static Application currentApplication() {
        try {
            return (Application) Class.forName("android.app.ActivityThread")
                    .getMethod("currentApplication").invoke(null);
        } catch (Exception e) {
            return null;
        }
    }
}
