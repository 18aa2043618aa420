package com.dalsaria.update.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;

import com.dalsaria.update.Update;

import java.io.File;

/**
 * Package helpers of the update: channel, installed version, and the hand-off of a downloaded APK
 * to the system installer (through the app's FileProvider from Android 7 on).
 */
public class ApkInstaller {

    public static final String APK_MIME = "application/vnd.android.package-archive";
    /** FileProvider authority: package name + this suffix (declared in the manifest) */
    public static final String AUTHORITY_SUFFIX = ".update.fileprovider";

    private static Context appContext;

    /**
     * The channel from the application's meta-data "CHANNEL", or "" when none is set.
     */
    public static String getChannel(Context context) {
        try {
            ApplicationInfo ai = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            if (ai.metaData != null && ai.metaData.get("CHANNEL") != null) {
                return String.valueOf(ai.metaData.get("CHANNEL"));
            }
        } catch (Exception e) {
            UpdateLogger.log("channel: " + e);
        }
        return "";
    }

    /**
     * Keeps the application context used for the installer hand-off.
     */
    public static void prepare(Context context) {
        appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    /**
     * @return the installed versionCode of pkg, or -1 when it is not installed
     */
    public static int getVersionCode(Context context, String pkg) {
        try {
            return context.getPackageManager().getPackageInfo(pkg, 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return -1;
        }
    }

    /**
     * Hands the APK to the system installer; tells Update's install callback when that fails.
     */
    public static void install(Context context, File apk) {
        if (context == null) {
            context = appContext;
        }
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            Uri uri;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                uri = FileProvider.getUriForFile(context, context.getPackageName() + AUTHORITY_SUFFIX, apk);
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            } else {
                uri = Uri.fromFile(apk);
            }
            intent.setDataAndType(uri, APK_MIME);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (Exception e) {
            UpdateLogger.error("install " + apk + ": " + e);
            Update.getInstance().installFail();
        }
    }
}
