/*
 * Static helpers for reading the app's version name, hidden Android system properties and the
 * device MAC address. isTest and isDebug are switched by two system properties.
 */
package com.obsavio.live.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.obsavio.lib_common.utils.NetworkUtils;

import java.lang.reflect.Method;

public class AppUtils {

    private static final String IS_TEST_KEY = "hunan.live.test";
    private static final String IS_DEBUG_KEY = "hunan.live.debug";

    public static String getVersionName(Context context) {
        PackageManager manager = context.getPackageManager();
        try {
            PackageInfo info = manager.getPackageInfo(context.getPackageName(), 0);
            return info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // Returns null when the package manager cannot find this app's own package.
        return null;
    }

    public static String getSystemParameters(String key) {
        try {
            Class<?> clazz = Class.forName("android.os.SystemProperties");
            Method method = clazz.getMethod("get", String.class, String.class);
            // SystemProperties is not public API, so it is reached by reflection. Its get is
            // static, so the receiver passed to invoke is ignored. Any reflection failure also
            // yields "unknown".
            return (String) method.invoke(clazz, key, "unknown");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "unknown";
    }

    public static boolean isTest() {
        String test = getSystemParameters(IS_TEST_KEY);
        // Only the exact value "1" counts, so an unset property reads as "unknown" and gives
        // false.
        return "1".equals(test);
    }

    public static boolean isDebug() {
        String test = getSystemParameters(IS_DEBUG_KEY);
        return "1".equals(test);
    }

    public static String getMac() {
        String macAddress = NetworkUtils.getMacAddressFromName("eth0", "-");

        if (TextUtils.isEmpty(macAddress)) {
            macAddress = NetworkUtils.getMacAddressFromName("wlan0", "-");
        }

        if (TextUtils.isEmpty(macAddress)) {
            macAddress = NetworkUtils.getMacAddressFromIp("-");
        }
        return macAddress.toUpperCase();
    }
}
