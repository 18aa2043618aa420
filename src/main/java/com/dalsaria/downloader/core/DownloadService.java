/*
 * Runs downloads with a cap on how many run at once and keeps a first-in, first-out queue of
 * entries waiting for a slot. Commands arrive as intent extras: a single entry with an action code
 * goes to handleAction, and a list with an action goes to dispatchBatch. enqueue starts a
 * DownloadTask while fewer than the configured maximum are running and queues the entry otherwise.
 * Tasks report back through the handler, and its finishing cases call onTaskFinished, which frees
 * the slot and promotes one waiting entry. Status changes are saved to EntryStore, while cancelled
 * entries are removed from it.
 */
package com.dalsaria.downloader.core;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import app.download.manager.DownloadConfig;
import app.download.DownloadManager;
import app.download.manager.db.EntryStore;

import com.dalsaria.downloader.entities.DownloadEntry;
import com.dalsaria.downloader.entities.DownloadStatus;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingDeque;

public class DownloadService extends Service {
    public  Context context;
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
           // msg.obj is the entry object held by the posting task, which can be a different
           // instance from one passed to the service.
           DownloadEntry entry = (DownloadEntry) msg.obj;

            // states posted by DownloadTask: 1 cancelled, 2 progress, 3 paused, 4 completed
            switch (msg.what) {
                case 4:
                    onTaskFinished(entry);
                    break;

                case 6:
                    onTaskFinished(entry);
                    break;

                // Repeating cancelEntry here deletes the file and drops the entry from the store
                // even when the task cancelled on its own, before the slot is freed.
                case 1:
                    cancelEntry(entry);
                    onTaskFinished(entry);
                    break;

                case 3:
                    // A resumed entry's new task has cleared isPaused, so a late paused message of
                    // the old task is dropped.
                    if (!entry.isPaused)
                        return;
                    // If the task already left the map, pauseEntry takes its else branch here, so
                    // the entry leaves the queue and its paused status is saved.
                    pauseEntry(entry);
                    onTaskFinished(entry);
                    break;
            }

            // Progress is stored only while downloading, so a late progress message cannot
            // overwrite a paused or cancelled status; a cancelled entry stays removed.
            if (msg.what == 2) {
                if (entry.status == DownloadStatus.downloading)
                    storage.update(entry);

            } else if (msg.what != 1) {
                storage.update(entry);
            }
        }
    };
    private ExecutorService executor;
    private EntryStore storage;

    /**
     * A running entry only has its task removed and its pause flag set, and its status is saved
     * later when the task posts its paused message. An entry that is not running is taken off the
     * queue, marked paused unless already completed, and saved at once.
     */
    private void pauseEntry(DownloadEntry entry) {
        DownloadTask task = downloadTasks.remove(entry.id);
        if (task != null) {
            task.pause();
        } else {
            waitingEntries.remove(entry);
            if (entry.status != DownloadStatus.completed) {
                entry.status = DownloadStatus.paused;
            }

            storage.update(entry);
        }
    }

    /**
     * 添加进下载队列，等待开始下载
     */
    private void startEntry(DownloadEntry entry) {
        enqueue(entry);
    }

    /**
     * 创建下载任务并执行
     */
    private synchronized void createTask(DownloadEntry entry) {
        if (downloadTasks == null || entry == null
                || downloadTasks.containsKey(entry.id)) {
            return;
        }

        DownloadConfig config = DownloadManager.getInstance(context).getConfig();
        DownloadTask task = new DownloadTask(entry, handler, executor, config);
        task.start();
        downloadTasks.put(entry.id, task);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        context=this.getApplicationContext();
        // The cached pool adds threads on demand, so the real limit on concurrent downloads is the
        // maxTasks check in enqueue.
        executor = Executors.newCachedThreadPool();
        storage = EntryStore.create(getApplicationContext());
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            DownloadEntry entry = (DownloadEntry) intent.getSerializableExtra("key_download_entry");
            // The deserialized intent copy is replaced by the stored entry with the same id, so
            // the status and lengths saved earlier are used.
            if (entry != null && storage.contains(entry.id))
                entry = storage.get(entry.id);

            // An action of -1, the value used when the extra is absent, matches no case and does
            // nothing.
            int action = intent.getIntExtra("key_download_action", -1);
            handleAction(action, entry);
        }

        if (intent != null) {
            // The same action extra is read again, so one intent can carry both a single entry and
            // a batch.
            List<DownloadEntry> entries = (List<DownloadEntry>) intent.getSerializableExtra("key_download_all_entry");
            int action = intent.getIntExtra("key_download_action", -1);

            if (entries != null && entries.size() > 0)
                dispatchBatch(action, entries);
        }

        // With START_STICKY the system can restart the service with a null intent, and both null
        // checks make that call a no-op.
        return Service.START_STICKY;
    }

    /**
     * Cancel only sets the task's flag. Then at most one waiting entry is taken from the head of
     * the queue and handed to enqueue, which starts it if a slot is free.
     */
    private void onTaskFinished(DownloadEntry entry) {
        DownloadTask task = downloadTasks.remove(entry.id);
        if (task != null)
            task.cancel();

        DownloadEntry waitingEntry = waitingEntries.poll();
        if (waitingEntry != null) {
            enqueue(waitingEntry);
        }
    }

    private void startAll(List<DownloadEntry> entries) {
        if (entries == null) return;
        for (DownloadEntry entry : entries) {
            enqueue(entry);
        }
    }

    private void dispatchBatch(int action, List<DownloadEntry> entries) {
        switch (action) {
            case 7:
                startAll(entries);
                break;

            case 8:
                cancelAll(entries);
                break;
        }
    }

    /**
     * Cancelled entries were already removed from the store, so this restarts stored paused and
     * waiting ones. Any beyond the cap go back to the waiting queue.
     */
    private void restoreAll() {
        ArrayList<DownloadEntry> entries = storage.getAll();
        if (entries != null) {

            for (DownloadEntry entry : entries) {

                if (entry.status != DownloadStatus.completed)
                    enqueue(entry);
            }
        }
    }

    /**
     * Codes 1 and 3 both end in enqueue, because startEntry only enqueues. Codes outside 1 to 6
     * are ignored.
     */
    private void handleAction(int action, DownloadEntry entry) {
        switch (action) {
            case 1:
                enqueue(entry);
                break;

            case 2:
                pauseEntry(entry);
                break;

            case 3:
                startEntry(entry);
                break;

            case 4:
                cancelEntry(entry);
                break;

            case 5:
                pauseAll();
                break;

            case 6:
                restoreAll();
                break;
        }
    }

    /**
     * The file is deleted first, then the entry is removed from whichever of the running map or
     * waiting queue holds it.
     */
    private void cancelEntry(DownloadEntry entry) {
        if (entry == null) return;

        deleteDownloadFile(entry.url);

        DownloadTask task = downloadTasks.remove(entry.id);

        if (task != null) {
            //如果运行中，取消任务
            task.cancel();
            // The task's own entry can be a different object with the same id, so it is marked
            // cancelled too.
            if (task.getEntry() != null) {
                task.getEntry().status = DownloadStatus.cancelled;
            }
        } else {
            //如果在等待队列，移除队列
            waitingEntries.remove(entry);
        }

        entry.status = DownloadStatus.cancelled;

        storage.remove(entry);
    }

    private void cancelAll(List<DownloadEntry> entries) {
        if (entries == null) return;

        for (DownloadEntry entry : entries) {
            cancelEntry(entry);
        }
    }

    /**
     * Waiting entries are drained and saved as paused here. Running tasks only get their pause
     * flag set, and their map is cleared without saving. Their paused messages later reach
     * pauseEntry's else branch, which saves them.
     */
    private void pauseAll() {
        while (waitingEntries.iterator().hasNext()) {
            DownloadEntry entry = waitingEntries.poll();
            entry.status = DownloadStatus.paused;

            storage.update(entry);
        }

        for (Map.Entry<String, DownloadTask> entry : downloadTasks.entrySet()) {
            entry.getValue().pause();
        }
        downloadTasks.clear();
    }

    /**
     * Static, so running tasks and the queue outlive one service instance within the process; map
     * keys are entry ids.
     */
    private static HashMap<String, DownloadTask> downloadTasks = new HashMap<String, DownloadTask>();
    private static LinkedBlockingDeque<DownloadEntry> waitingEntries = new LinkedBlockingDeque<DownloadEntry>();

    /**
     * 将任务压入下载队列或开始下载
     */
    private void enqueue(DownloadEntry entry) {

        // Example: with maxTasks 3 and three running, a fourth entry joins the queue tail as
        // waiting; with two running, it starts at once. An entry already queued only has its
        // status corrected and is not added twice.
        if (downloadTasks.size() >= DownloadManager.getInstance(context).getConfig().getMaxTasks()) {
            if (waitingEntries.contains(entry)) {
                if (entry.status != DownloadStatus.waiting) {
                    entry.status = DownloadStatus.waiting;
                    storage.update(entry);
                }
            } else {
                waitingEntries.offer(entry);
                entry.status = DownloadStatus.waiting;
                storage.update(entry);
            }
        } else {
            createTask(entry);
        }
    }

    /**
     * 删除文件
     */
    private void deleteDownloadFile(String url) {
        // The file path comes from the config's mapping of the url; nothing happens when no file
        // exists.
        File file = DownloadManager.getInstance(context).getConfig().getFile(url,context);
        if (file.exists()) {
            file.delete();
        }

    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }


}
