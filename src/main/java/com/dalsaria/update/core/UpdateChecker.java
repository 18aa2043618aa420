package com.dalsaria.update.core;

import android.content.Context;
import android.text.TextUtils;

import com.dalsaria.downloader.entities.DownloadEntry;
import com.dalsaria.update.bean.UpdateInfo;
import com.dalsaria.update.util.UpdateLogger;

import app.download.DownloadManager;

/**
 * Starts the download of the new version, or of the market app when market is true.
 */
public class UpdateChecker {

    /**
     * @return true when a download was asked for, false when the update info names no url
     */
    public static boolean checkUpdate(Context context, UpdateInfo info, boolean market) {
        if (info == null) {
            return false;
        }
        DownloadEntry entry;
        if (market) {
            UpdateInfo.DangbeimarketBean bean = info.getDangbeimarket();
            if (bean == null || TextUtils.isEmpty(bean.dbsc_downurl)) {
                return false;
            }
            entry = new DownloadEntry(bean.dbsc_downurl);
            entry.reurl = bean.reurl;
            entry.reurl2 = bean.reurl2;
            entry.md5v = bean.md5v;
            entry.packName = bean.fillDbPackage("com.dangbeimarket");
        } else {
            if (TextUtils.isEmpty(info.getApkUrl())) {
                return false;
            }
            entry = new DownloadEntry(info.getApkUrl());
            entry.reurl = info.reurl;
            entry.reurl2 = info.reurl2;
            entry.md5v = info.md5v;
            entry.packName = context.getPackageName();
        }
        UpdateLogger.log("download " + entry.url);
        DownloadManager.getInstance(context).startTask(entry);
        return true;
    }
}
