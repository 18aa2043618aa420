/*
 * Measures and empties the app's internal and external cache directories. Both walk the tree
 * recursively, and a missing or null directory counts as empty.
 */
package com.dalsaria.standard.live.util;

import android.content.Context;

import java.io.File;
import java.util.Locale;

/**
 * The app's cache directory: its size for the settings page, and clearing it.
 */
public class CleanDataUtils {

    public static String getTotalCacheSize(Context context) {
        // getExternalCacheDir can return null when external storage is missing; folderSize counts
        // that as 0.
        long size = folderSize(context.getCacheDir()) + folderSize(context.getExternalCacheDir());
        return formatSize(size);
    }

    public static void clearAllCache(Context context) {
        // Removes what is inside each cache directory but leaves the directories themselves.
        deleteDir(context.getCacheDir());
        deleteDir(context.getExternalCacheDir());
    }

    private static long folderSize(File file) {
        if (file == null || !file.exists()) {
            return 0;
        }
        if (file.isFile()) {
            return file.length();
        }
        long size = 0;
        // listFiles returns null when the directory cannot be read; that directory then counts as
        // 0.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                size += folderSize(child);
            }
        }
        return size;
    }

    private static void deleteDir(File dir) {
        if (dir == null || !dir.exists()) {
            return;
        }
        File[] children = dir.listFiles();
        if (children != null) {
            for (File child : children) {
                if (child.isDirectory()) {
                    // A subdirectory is emptied first, because delete only removes an empty
                    // directory.
                    deleteDir(child);
                }
                // A failed delete is ignored, so some files may remain and still count in the
                // size.
                child.delete();
            }
        }
    }

    /**
     * Picks the largest unit that keeps the value at or above 1, with two decimals: 500 gives
     * "500B", 1536 gives "1.50KB", 3145728 gives "3.00MB".
     */
    static String formatSize(long size) {
        if (size < 1024) {
            return size + "B";
        } else if (size < 1024 * 1024) {
            // Locale.CHINA gives a dot as the decimal separator whatever the device language.
            return String.format(Locale.CHINA, "%.2fKB", size / 1024f);
        } else if (size < 1024L * 1024 * 1024) {
            return String.format(Locale.CHINA, "%.2fMB", size / 1024f / 1024f);
        }
        return String.format(Locale.CHINA, "%.2fGB", size / 1024f / 1024f / 1024f);
    }
}
