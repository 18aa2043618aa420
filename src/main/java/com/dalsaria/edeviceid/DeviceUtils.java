package com.dalsaria.edeviceid;

import android.content.Context;
import android.provider.Settings;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.FileReader;
import java.net.NetworkInterface;
import java.security.MessageDigest;
import java.util.Locale;

/**
 * Device identifiers sent to the servers.
 */
public final class DeviceUtils {

    private static final String TAG = "DeviceUtils";
    /** Used when the box has neither eth0, wlan0 nor an ANDROID_ID. */
    static final String FALLBACK_MAC = "00:00:00:00:00:00";

    private static volatile String sMac;

    private DeviceUtils() {
    }

    /**
     * The box's MAC address as upper-case hex pairs joined by colons: eth0 first, then wlan0. A box
     * with neither gets an address made from its ANDROID_ID, else {@link #FALLBACK_MAC}. The first
     * result is kept, so the id stays the same for the life of the process.
     */
    public static String getMac(Context context) {
        String mac = sMac;
        if (mac != null) {
            return mac;
        }
        mac = interfaceMac("eth0");
        if (TextUtils.isEmpty(mac)) {
            mac = interfaceMac("wlan0");
        }
        if (TextUtils.isEmpty(mac)) {
            mac = macFromAndroidId(context);
        }
        if (TextUtils.isEmpty(mac)) {
            mac = FALLBACK_MAC;
        }
        sMac = mac;
        return mac;
    }

    /**
     * An id tied to the hardware: the MD5 (upper-case hex) of the MAC address and the CPU serial.
     */
    public static String getDeviceIdByHardware(Context context) {
        return md5(getMac(context) + "|" + cpuSerial());
    }

    private static String interfaceMac(String name) {
        try {
            NetworkInterface networkInterface = NetworkInterface.getByName(name);
            if (networkInterface == null) {
                return null;
            }
            byte[] bytes = networkInterface.getHardwareAddress();
            if (bytes == null || bytes.length == 0) {
                return null;
            }
            StringBuilder sb = new StringBuilder();
            for (byte b : bytes) {
                if (sb.length() > 0) {
                    sb.append(':');
                }
                sb.append(String.format(Locale.US, "%02X", b));
            }
            return sb.toString();
        } catch (Exception e) {
            LogUtil.e(TAG, "mac of " + name + ": " + e);
            return null;
        }
    }

    private static String macFromAndroidId(Context context) {
        if (context == null) {
            return null;
        }
        String androidId;
        try {
            androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        } catch (Exception e) {
            return null;
        }
        if (TextUtils.isEmpty(androidId)) {
            return null;
        }
        String hex = md5(androidId);
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < 12; i += 2) {
            if (sb.length() > 0) {
                sb.append(':');
            }
            sb.append(hex, i, i + 2);
        }
        return sb.toString();
    }

    private static String cpuSerial() {
        try (BufferedReader reader = new BufferedReader(new FileReader("/proc/cpuinfo"))) {
            String line;
            while ((line = reader.readLine()) != null) {
                if (line.startsWith("Serial")) {
                    return line.substring(line.indexOf(':') + 1).trim();
                }
            }
        } catch (Exception e) {
            LogUtil.e(TAG, "cpu serial: " + e);
        }
        return "";
    }

    private static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                sb.append(String.format(Locale.US, "%02X", b));
            }
            return sb.toString();
        } catch (Exception e) {
            return text;
        }
    }
}
