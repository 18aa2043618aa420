package live.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

/**
 * Short descriptions of the wired and Wi-Fi links for network error reports.
 */
public class NetworkInfoProvider {
    public static NetworkInfoProvider instance;

    /** "connected"/"disconnected" for the Ethernet link, "" when unknown. */
    public String getLanInfo(Context context) {
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = cm.getNetworkInfo(ConnectivityManager.TYPE_ETHERNET);
            return info == null ? "none" : (info.isConnected() ? "connected" : "disconnected");
        } catch (Exception e) {
            return "";
        }
    }

    /** SSID and signal level of the Wi-Fi link, or "off"; "" when unknown. */
    public String getWifiInfo(Context context) {
        try {
            WifiManager wm = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            if (wm == null || !wm.isWifiEnabled()) {
                return "off";
            }
            WifiInfo info = wm.getConnectionInfo();
            return info == null ? "none" : info.getSSID() + ",rssi=" + info.getRssi();
        } catch (Exception e) {
            return "";
        }
    }
}
