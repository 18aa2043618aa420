/*
 * Sends download commands to DownloadService as Intents carrying an action code, through a
 * process-wide singleton. Construction starts the service once with no extras. After that,
 * startTask, startTasks and startAllTasks hand entries to the service, and both start methods
 * share one throttle, so calls that arrive within the downloader's action interval are dropped
 * silently. The downloader is created lazily with the first directory name it receives, and
 * observers are attached to and removed from the EntryStore for the same context.
 */
package app.download;

import android.content.Context;
import android.content.Intent;

import app.download.manager.DownloadConfig;
import app.download.store.EntryObserver;
import app.download.store.EntryStore;

import com.dalsaria.downloader.core.DownloadService;
import com.dalsaria.downloader.entities.DownloadEntry;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class DownloadManager {

    private Context context;

    // 上次下载动作发起的时间戳
    private long lastActionTime = 0;

    private static DownloadManager instance;

    /**
     * Set once by initDownloader; a later call with a different dir keeps the first one.
     */
    private DownloadCallback downloader;

    public void initDownloader(String dir) {
        if (downloader == null) {
            downloader = new DownloadCallback.Builder(context).setName(dir).build();
        }
    }

    public DownloadCallback getDownloader() {
        if (downloader == null) {
            initDownloader("DalsariaDownload");
        }
        return downloader;
    }

    /**
     * Returns the same object as getDownloader, so it also triggers the default-named
     * initialization.
     */
    public DownloadConfig getConfig() {
        return (DownloadConfig) getDownloader();
    }

    /**
     * 距上次下载操作超过间隔时间才允许执行，并记录本次时间
     *
     * @return true:允许下载操作 false:不允许执行下载操作
     */
    private boolean allowAction() {
        long now = System.currentTimeMillis();
        // Only accepted calls move lastActionTime; e.g. with a 500 ms interval and a last action
        // at 1000, a call at 1400 is refused and one at 1600 is accepted.
        if (now - lastActionTime > getDownloader().actionInterval()) {
            lastActionTime = now;
            return true;
        }
        return false;
    }

    /**
     * Keeps the context from the first call; contexts passed later are ignored.
     */
    public static synchronized DownloadManager getInstance(Context context) {
        if (instance == null) {
            instance = new DownloadManager(context);
        }
        return instance;
    }

    private DownloadManager(Context context) {
        this.context = context;
        Intent intent = new Intent(context, DownloadService.class);
        context.startService(intent);
    }

    public void startTask(DownloadEntry entry) {
        if (!allowAction()) {
            return;
        }

        Intent intent = new Intent(context, DownloadService.class);
        intent.putExtra("key_download_entry", entry);
        intent.putExtra("key_download_action", 1);
        context.startService(intent);
    }

    public void startTasks(List<DownloadEntry> entries) {
        if (!allowAction()) {
            return;
        }

        Intent intent = new Intent(context, DownloadService.class);
        // The cast requires a serializable List, such as the ArrayList built by startAllTasks.
        intent.putExtra("key_download_all_entry", (Serializable) entries);
        intent.putExtra("key_download_action", 7);
        context.startService(intent);
    }

    public void registerObserver(EntryObserver observer) {
        EntryStore.of(context).addObserver(observer);
    }

    public void removeObserver(EntryObserver observer) {
        EntryStore.of(context).deleteObserver(observer);
    }

    public void startAllTasks() {

        // Entries are copied in the map's iteration order; a null map sends nothing, while an
        // empty one still sends an empty batch if the throttle allows it.
        LinkedHashMap<String, DownloadEntry> dataSource = EntryStore.of(context).entries();
        if (dataSource != null) {
            List<DownloadEntry> entryList = new ArrayList<>(dataSource.size());
            for (Map.Entry<String, DownloadEntry> entryEntry : dataSource.entrySet()) {
                entryList.add(entryEntry.getValue());
            }
            startTasks(entryList);
        }
    }

}
