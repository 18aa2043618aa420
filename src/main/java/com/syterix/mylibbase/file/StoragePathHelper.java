package com.syterix.mylibbase.file;

import android.os.Environment;

import java.io.File;

/**
 * Paths on the external storage.
 */
public class StoragePathHelper {

    public static boolean hasSDCard() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /** the external storage root, or "" when none is mounted */
    public static String getRootFilePath() {
        if (!hasSDCard()) {
            return "";
        }
        return Environment.getExternalStorageDirectory().getAbsolutePath();
    }

    /** sub under the external storage root, or "" when none is mounted */
    public static String getFullPath(String sub) {
        String root = getRootFilePath();
        if (root.length() == 0) {
            return "";
        }
        return root + File.separator + sub;
    }
}
