/*
 * Gathers facts about the running app and the device for reports. Package facts are read again
 * from the PackageManager on each call, using the context held by DalsaRiaLive; device facts are
 * passed through from DBIdUtils and DeviceInfoUtils.
 */
package com.dalsaria.standard.live.report;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.dalsaria.standard.live.DalsaRiaLive;
import com.dalsaria.standard.live.util.DBIdUtils;
import com.dalsaria.standard.live.util.DeviceInfoUtils;

import java.security.SecureRandom;

/**
 * The app and box facts sent with requests and reports, read from the SDK's context.
 */
public class ApplicationInfo {

    /**
     * One shared instance; it holds no state apart from the random source.
     */
    private static final ApplicationInfo INSTANCE = new ApplicationInfo();
    private static final String CHARS = "abcdefghijklmnopqrstuvwxyz0123456789";
    private final SecureRandom random = new SecureRandom();

    public static ApplicationInfo getInstance() {
        return INSTANCE;
    }

    private Context context() {
        return DalsaRiaLive.getInstance().getContext();
    }

    /**
     * Returns null when the package cannot be found; the version getters turn that into "" and
     * "0".
     */
    private PackageInfo packageInfo() {
        try {
            return context().getPackageManager().getPackageInfo(context().getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    public String getPackageName() {
        return context().getPackageName();
    }

    public String getVersionName() {
        PackageInfo info = packageInfo();
        return info == null || info.versionName == null ? "" : info.versionName;
    }

    public String getVersionCode() {
        PackageInfo info = packageInfo();
        // versionCode is the int field, turned into text, for example 12 becomes "12".
        return info == null ? "0" : String.valueOf(info.versionCode);
    }

    public String getMacAddress() {
        return DBIdUtils.getMac(context());
    }

    public String getWifiMac() {
        return DBIdUtils.getWifiMac(context());
    }

    /**
     * Unlike the other getters, this uses the context it is given, not the SDK's.
     */
    public String getDeviceIP(Context context) {
        return DeviceInfoUtils.getDeviceIP(context);
    }

    public String getCpuSerial() {
        return DeviceInfoUtils.getCPUSerialSync();
    }

    /**
     * length random lower-case letters and digits.
     */
    public String getCharAndNum(int length) {
        // Each character comes from the 36 in CHARS, picked by SecureRandom; a length of 0 gives
        // "", and a negative length makes the StringBuilder constructor throw.
        StringBuilder builder = new StringBuilder(length);
        for (int i = 0; i < length; i++) {
            builder.append(CHARS.charAt(random.nextInt(CHARS.length())));
        }
        return builder.toString();
    }
}
