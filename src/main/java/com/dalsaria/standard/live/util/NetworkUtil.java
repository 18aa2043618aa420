/*
 * Reports whether the device has a connected network by asking the system connectivity service,
 * through the context that DalsaRiaLive holds, for the active network.
 */
package com.dalsaria.standard.live.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.dalsaria.standard.live.DalsaRiaLive;

/**
 * Whether the box is online.
 */
public class NetworkUtil {

    public static boolean isNetworkAvailable() {
        Context context = DalsaRiaLive.getInstance().getContext();
        // Without a context the system cannot be asked, so the device counts as offline.
        if (context == null) {
            return false;
        }
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing service and no active network both give null, and null counts as offline.
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
