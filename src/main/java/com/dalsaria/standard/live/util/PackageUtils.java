/*
 * Reads two facts about the running app from the system: the version name, from the package
 * manager, and the current process name, found by matching this process id against the running
 * processes.
 */
package com.dalsaria.standard.live.util;

import android.app.ActivityManager.RunningAppProcessInfo;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Process;

import java.util.List;

/**
 * The app's own package facts.
 */
public class PackageUtils {

    public static String getVersionName(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            // A package without a versionName gives an empty string, and so does a failed lookup,
            // so this method never returns null.
            return info.versionName == null ? "" : info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    /**
     * The name of the process this runs in (the package name for the main process).
     */
    public static String getAppProcessName(Context context) {
        android.app.ActivityManager manager = (android.app.ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<RunningAppProcessInfo> processes = manager == null ? null : manager.getRunningAppProcesses();
        if (processes != null) {
            for (RunningAppProcessInfo process : processes) {
                // Only the entry whose pid equals this process's id is taken, so a secondary
                // process gets its own name.
                if (process.pid == Process.myPid()) {
                    return process.processName;
                }
            }
        }
        // When the process list is unavailable or has no entry for this pid, the package name is
        // returned.
        return context.getPackageName();
    }
}
