/*
 * Reports the kind of active network and reads interface MAC addresses as hex text. getNetworkType
 * reaches the ConnectivityManager through the running Application, found by reflection, so callers
 * pass no Context. Both MAC lookups share format to turn the hardware address into text.
 */
package com.obsavio.lib_common.utils;

import android.annotation.SuppressLint;
import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;

public class NetworkUtils {

    public enum NetworkType {
        NETWORK_ETHERNET,
        NETWORK_WIFI,
        NETWORK_5G,
        NETWORK_4G,
        NETWORK_3G,
        NETWORK_2G,
        NETWORK_UNKNOWN,
        NETWORK_NO
    }

    /** The active network's kind, read through the running application's ConnectivityManager. */
    @SuppressLint("MissingPermission")
    public static NetworkType getNetworkType() {
        Application app = currentApplication();
        // If reflection yields no Application, the kind is reported as unknown, not as no network.
        if (app == null) {
            return NetworkType.NETWORK_UNKNOWN;
        }
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        // No active network, or one that is not available, counts as NETWORK_NO.
        if (info == null || !info.isAvailable()) {
            return NetworkType.NETWORK_NO;
        }
        switch (info.getType()) {
            case ConnectivityManager.TYPE_ETHERNET:
                return NetworkType.NETWORK_ETHERNET;
            case ConnectivityManager.TYPE_WIFI:
                return NetworkType.NETWORK_WIFI;
            case ConnectivityManager.TYPE_MOBILE:
                // NR is 5G and LTE is 4G; GPRS, EDGE and CDMA are 2G; every other subtype, unknown
                // included, is 3G.
                switch (info.getSubtype()) {
                    case TelephonyManager.NETWORK_TYPE_NR:
                        return NetworkType.NETWORK_5G;
                    case TelephonyManager.NETWORK_TYPE_LTE:
                        return NetworkType.NETWORK_4G;
                    case TelephonyManager.NETWORK_TYPE_GPRS:
                    case TelephonyManager.NETWORK_TYPE_EDGE:
                    case TelephonyManager.NETWORK_TYPE_CDMA:
                        return NetworkType.NETWORK_2G;
                    default:
                        return NetworkType.NETWORK_3G;
                }
            // Any other transport type, such as Bluetooth, is unknown.
            default:
                return NetworkType.NETWORK_UNKNOWN;
        }
    }

    /** The hardware address of the named interface, bytes joined by separator; "" if none. */
    public static String getMacAddressFromName(String name, String separator) {
        try {
            // A name with no interface gives null here, which format turns into an empty string.
            return format(NetworkInterface.getByName(name), separator);
        } catch (Exception e) {
            return "";
        }
    }

    /** The hardware address of the interface holding the first non-loopback address. */
    public static String getMacAddressFromIp(String separator) {
        try {
            // Interfaces are tried in enumeration order, and the first with a non-loopback address
            // and a non-empty hardware address wins; an error or no match gives an empty string.
            for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress address : Collections.list(ni.getInetAddresses())) {
                    if (!address.isLoopbackAddress()) {
                        String mac = format(ni, separator);
                        if (!mac.isEmpty()) {
                            return mac;
                        }
                    }
                }
            }
        } catch (Exception e) {
            LogUtils.e("NetworkUtils", "mac from ip: " + e);
        }
        return "";
    }

    private static String format(NetworkInterface ni, String separator) throws Exception {
        byte[] mac = ni == null ? null : ni.getHardwareAddress();
        if (mac == null || mac.length == 0) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        // The separator goes only between bytes, and each byte is two lower-case hex digits, so
        // bytes 0xAA, 0xBB, 0xEF with ":" give aa:bb:ef.
        for (byte b : mac) {
            if (sb.length() > 0) {
                sb.append(separator);
            }
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }

    private static Application currentApplication() {
        try {
            // currentApplication is a hidden ActivityThread method, so it is called by reflection;
            // any failure returns null.
            return (Application) Class.forName("android.app.ActivityThread")
                    .getMethod("currentApplication").invoke(null);
        } catch (Exception e) {
            return null;
        }
    }
}
