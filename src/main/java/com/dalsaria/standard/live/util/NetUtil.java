/*
 * Reports network facts: the Ethernet MAC read through DeviceInfoUtils with the SDK's context, and
 * the kind of active connection.
 */
package com.dalsaria.standard.live.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Network facts sent with feedback and to the HuBei SDK.
 */
public class NetUtil {

    /**
     * Public and static; no code here sets it, so it stays null until something else does.
     */
    public static String localIp;

    public static String getEthernetMacBySystem() {
        return DeviceInfoUtils.getEthernetMacAddress(com.dalsaria.standard.live.DalsaRiaLive.getInstance().getContext());
    }

    /**
     * "ethernet", "wifi", "mobile", or "none" when offline.
     */
    public static String getNetworkState(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        // No connectivity service, no active network or one not yet connected all give "none".
        if (info == null || !info.isConnected()) {
            return "none";
        }
        switch (info.getType()) {
            case ConnectivityManager.TYPE_ETHERNET:
                return "ethernet";
            case ConnectivityManager.TYPE_WIFI:
                return "wifi";
            default:
                // Any connected type other than Ethernet or Wi-Fi, such as Bluetooth or VPN, is
                // also reported as "mobile".
                return "mobile";
        }
    }
}
