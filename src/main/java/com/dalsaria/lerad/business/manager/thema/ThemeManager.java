/*
 * Stores and restores the current theme as a ThemeInfo serialized to JSON through SettingsUtils,
 * and builds ThemeInfo values from files on disk. Type 2 is kept apart from all other types:
 * saveThemeInfo sends type 2 to saveCustomThemeInfo and everything else to
 * saveDefaultOrBuildInThemeInfo, and each of those refuses the other kind, so both paths end in
 * the one write in saveCurrentThemeInfo. Types 1 and 3 take their path from the first file found
 * under a fixed directory, and their version from that file read as an APK package archive.
 */
package com.dalsaria.lerad.business.manager.thema;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.dalsaria.lerad.entity.theme.ThemeInfo;
import com.dalsaria.lerad.util.SettingsUtils;
import com.google.gson.Gson;

import java.io.File;

public class ThemeManager {
    private static final String SPRING_THEME_PATH = "system/springTheme";
    public  static final String THEME_DARK_PATH = "system/theme/theme_dark";
    private static final String THEME_PATH = "system/theme/";

    /**
     * One Gson instance serves both writing and reading, so the JSON shape saved is the shape
     * getCurrentThemeInfo decodes.
     */
    private Gson mGson = new Gson();

    /**
     * Returns whatever ThemeInfo the JSON last written by saveCurrentThemeInfo decodes to; type
     * and path are not checked here.
     */
    public ThemeInfo getCurrentThemeInfo(Context ctx) {
        String jsonStr = SettingsUtils.getThemeInfo(ctx);
        return mGson.fromJson(jsonStr, ThemeInfo.class);
    }

    public void saveThemeInfo(Context ctx, ThemeInfo theme) {
        if (theme.getType() != 2) {
            saveDefaultOrBuildInThemeInfo(ctx, theme);
        } else {
            saveCustomThemeInfo(ctx, theme);
        }
    }

    /**
     * Builds the ThemeInfo from disk via buildDefaultOrBuildInThemeInfo, then saves it; type 2 is
     * ignored, since that builder has no branch for it and type 2 values come from
     * buildCustomThemeInfo instead.
     */
    public void saveDefaultOrBuildInThemeInfo(Context ctx, int type) {
        if (type == 2) {
            return;
        }
        ThemeInfo theme = buildDefaultOrBuildInThemeInfo(ctx, type);
        String json = mGson.toJson(theme);
        saveCurrentThemeInfo(ctx, json);
    }

    public void saveDefaultOrBuildInThemeInfo(Context ctx, ThemeInfo theme) {
        if (theme.getType() == 2) {
            return;
        }
        String json = mGson.toJson(theme);
        saveCurrentThemeInfo(ctx, json);
    }

    public void saveCustomThemeInfo(Context ctx, ThemeInfo theme) {
        if (theme.getType() != 2) {
            return;
        }
        String json = mGson.toJson(theme);
        saveCurrentThemeInfo(ctx, json);
    }

    private void saveCurrentThemeInfo(Context ctx, String json) {
        SettingsUtils.updateTheme(ctx, json);
    }

    /**
     * The result is always type 2; its version is "" when path does not exist or is not a readable
     * package archive.
     */
    public ThemeInfo buildCustomThemeInfo(Context ctx, int innerType, String name, String path) {
        ThemeInfo themeInfo = new ThemeInfo();
        themeInfo.setType(2);
        themeInfo.setThemePath(path);
        themeInfo.setInnerType(innerType);
        themeInfo.setThemeName(name);
        themeInfo.setVersion(apkVersionName(ctx,path));
        return themeInfo;
    }

    /**
     * Type 0 gets only its type set; types 1 and 3 get the first file under THEME_PATH or
     * SPRING_THEME_PATH plus its version; any other type returns a ThemeInfo with no field set by
     * this method, so its type keeps the ThemeInfo default.
     */
    public ThemeInfo buildDefaultOrBuildInThemeInfo(Context ctx, int type) {
        ThemeInfo themeInfo = new ThemeInfo();
        if(type == 0){
            themeInfo.setType(type);
        }else if (type == 1) {
            themeInfo.setType(type);
            themeInfo.setThemePath(getBuildInThemePath(THEME_PATH));
            themeInfo.setVersion(apkVersionName(ctx,themeInfo.getThemePath()));
        } else if (type == 3) {
            themeInfo.setType(type);
            themeInfo.setThemePath(getBuildInThemePath(SPRING_THEME_PATH));
            themeInfo.setVersion(apkVersionName(ctx,themeInfo.getThemePath()));
        }
        return themeInfo;
    }

    /**
     * True only for type 1 or 3 whose directory exists and lists at least one entry; listFiles
     * returns null on an I/O error, which counts as invalid. Entries counted here include
     * subdirectories, while getBuildInThemePath skips them.
     */
    public boolean isThemeValid(int theme) {
        if (theme == 1) {
            File file = new File(THEME_PATH);
            if (file.exists()) {
                File[] files = file.listFiles();
                if (files == null || files.length == 0) {
                    return false;
                } else {
                    return true;
                }
            } else {
                return false;
            }
        } else if (theme == 3) {
            File file = new File(SPRING_THEME_PATH);
            if (file.exists()) {
                File[] files = file.listFiles();
                if (files == null || files.length == 0) {
                    return false;
                } else {
                    return true;
                }
            } else {
                return false;
            }
        }
        return false;
    }


    /**
     * Returns the path of the first entry that is not a directory, in File.list order, which is
     * unsorted; returns "" when the directory is missing or holds only subdirectories.
     */
    private String getBuildInThemePath(String basePath) {
        File file = new File(basePath);
        if (file.exists() && file.isDirectory()) {
            String[] apks = file.list();
            for (String apk : apks) {
                File apkFile = new File(basePath + File.separator + apk);
                if (!apkFile.isDirectory()) {
                    return apkFile.getPath();
                }
            }
        }
        return "";
    }

    /**
     * GET_ACTIVITIES is requested but only versionName is read; getPackageArchiveInfo returns null
     * for a file it cannot parse, which falls through to "".
     */
    private String apkVersionName(Context context, String absPath) {
        if(!new File(absPath).exists()){
            return "";
        }
        PackageManager pm = context.getPackageManager();
        PackageInfo pkg = pm.getPackageArchiveInfo(absPath, PackageManager.GET_ACTIVITIES);
        if (pkg != null) {
            return pkg.versionName;
        }
        return "";
    }

}
