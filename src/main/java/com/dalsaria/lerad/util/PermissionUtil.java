package com.dalsaria.lerad.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.content.ContextCompat;

/**
 * Runtime-permission checks.
 */
public final class PermissionUtil {

    private PermissionUtil() {
    }

    /**
     * Whether this app holds the permission (granted at install or at run time).
     */
    public static boolean hasPermission(Context context, String permission) {
        return context != null
                && ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }
}
