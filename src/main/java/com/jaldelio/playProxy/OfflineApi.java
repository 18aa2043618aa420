package com.jaldelio.playProxy;

import android.content.Context;

import app.m3u8.Log2;
import app.m3u8.M3u8Downloader;
import app.m3u8.OfflineTaskStore;
import app.m3u8.http.HttpClient;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * Offline download entry: addTask saves a resource's index for download, resume starts the
 * downloader thread, PlayApi.getPlayUrlOffline plays a downloaded task through the proxy.
 */
public class OfflineApi {

    /** A path to delete and the error its deletion met (see DeleteFileTask). */
    public static class DeleteHolder {
        public String path;
        public Exception error;
    }

    /** Starts the downloader's polling thread once; later calls only refresh its context. */
    public static synchronized void resume(Context context) {
        M3u8Downloader downloader = M3u8Downloader.InstanceHolder.INSTANCE;
        downloader.context.set(context.getApplicationContext());
        if (downloader.downloadThread == null || !downloader.downloadThread.isAlive()) {
            downloader.downloadThread = downloader.new PollingThread("m3u8 download polling");
            downloader.downloadThread.setDaemon(true);
            downloader.downloadThread.start();
        }
    }

    /**
     * Reads the index m3u8 at m3u8Url (network: call off the main thread) and adds a task that
     * downloads its segments into saveDir/resourceId/bitrate. Returns the stored task (an existing
     * one with the same id is kept), or null when the index has no segment.
     */
    public static OfflineTask addTask(Context context, String taskId, String m3u8Url, String saveDir,
                                      String resourceId, int bitrate) throws Exception {
        String index = HttpClient.getString(m3u8Url, Global.m3u8Timeout, Global.m3u8RetryTimes);
        StringBuilder online = new StringBuilder();
        StringBuilder offline = new StringBuilder();
        List<String> tsList = new ArrayList<>();
        URL base = new URL(m3u8Url);
        for (String line : index.split("\r?\n")) {
            if (line.length() > 0 && !line.startsWith("#")) {
                String tsUrl = new URL(base, line.trim()).toString();
                tsList.add(tsUrl);
                online.append(tsUrl).append('\n');
                offline.append(Log2.getFileName(tsUrl)).append('\n');
            } else {
                online.append(line).append('\n');
                offline.append(line).append('\n');
            }
        }
        if (tsList.isEmpty()) {
            return null;
        }
        OfflineTask task = new OfflineTask(taskId, resourceId, bitrate, saveDir, tsList);
        String dir = OfflineTaskStore.getTaskDir(task);
        OfflineTaskStore.saveString(online.toString(), dir + "/online");
        OfflineTaskStore.saveString(offline.toString(), dir + "/offline");
        OfflineTaskStore.addTask(context, task);
        return OfflineTaskStore.findTask(context, taskId);
    }
}
