package app.download.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Whether the box has a connected network. Nothing initialises it, so it takes the running
 * application as its context; without one it reports the network as available.
 */
public class ConnectivityChecker {

    private static final ConnectivityChecker INSTANCE = new ConnectivityChecker();

    public static ConnectivityChecker getInstance() {
        return INSTANCE;
    }

    public boolean isNetworkAvailable() {
        Context context = currentApplication();
        if (context == null) {
            return true;
        }
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
            return info != null && info.isConnected();
        } catch (SecurityException e) {
            return true;
        }
    }

    private static Context currentApplication() {
        try {
            return (Context) Class.forName("android.app.ActivityThread")
                    .getMethod("currentApplication").invoke(null);
        } catch (Exception e) {
            return null;
        }
    }
}
