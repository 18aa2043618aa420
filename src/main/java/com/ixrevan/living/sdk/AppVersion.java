/*
 * Looks up the app's version code once through PackageManager and caches it in a static field for
 * later calls.
 */
package com.ixrevan.living.sdk;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

public class AppVersion {

    public static Integer versionCode = null;
    public static AuthInfo info = null;

    /**
     * Synchronized so concurrent first calls perform one lookup. A NameNotFoundException caches 0,
     * and every later call returns 0 without retrying.
     */
    public synchronized static int getVersionCode(Context context) {
        if (versionCode != null) {
            return versionCode;
        }

        try {
            //获取应用版本号
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            String versionName = packageInfo.versionName;
            versionCode = packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            versionCode = 0;
            e.printStackTrace();
        }

        return versionCode;
    }
}
