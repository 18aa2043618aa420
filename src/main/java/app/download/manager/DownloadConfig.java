package app.download.manager;

import android.content.Context;

import app.download.DownloadCallback;

import java.io.File;

/**
 * The downloader settings the service reads: how many downloads run at once, and the file of a url.
 */
public class DownloadConfig extends DownloadCallback {

    /** 同时下载的最大任务数 */
    private static final int MAX_TASKS = 3;

    public DownloadConfig(Context context, String name) {
        super(context, name);
    }

    public int getMaxTasks() {
        return MAX_TASKS;
    }

    /**
     * The same file as getFile(url) and getDownloadedFile(url, context), without creating it.
     */
    public File getFile(String url, Context context) {
        return getDownloadedFile(url, context);
    }
}
