/*
 * Ties one DownloadEntry to a DownloadTask2 worker. start clears the pause flag and submits the
 * worker to the shared executor. The worker's listener callbacks become handler messages carrying
 * the entry: 1 cancelled, 2 progress, 3 paused and 4 completed. pause and cancel only set flags on
 * the entry and do not reach the worker directly.
 */
package com.dalsaria.downloader.core;

import android.os.Handler;
import android.os.Message;

import app.download.manager.DownloadConfig;
import app.download.util.ConnectivityChecker;

import com.dalsaria.downloader.entities.DownloadEntry;

import java.util.concurrent.ExecutorService;

public class DownloadTask implements DownloadTask2.DownloadListener{

    private DownloadEntry entry;
    private Handler handler;
    private ExecutorService executor;
    private DownloadConfig config;

    public DownloadTask(DownloadEntry entry,
                        Handler handler,
                        ExecutorService executor,
                        DownloadConfig config) {
        this.entry = entry;
        this.handler = handler;
        this.executor = executor;
        this.config = config;
    }

    /**
     * isSupportRange is reset to true before each run. An exception from submitting to the
     * executor is printed and swallowed, so start never throws.
     */
    private void prepare() {
        entry.isPaused = false;
        entry.isSupportRange = true;
        try {
            execute();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * sendMessage hands the entry to the handler's thread, so the service reads it there rather
     * than on the worker thread.
     */
    private void postState(DownloadEntry entry, int what) {
        Message message = handler.obtainMessage();
        message.what = what;
        message.obj = entry;
        handler.sendMessage(message);
    }

    public void start() {
        prepare();
    }

    public void execute() {
        executor.execute(new DownloadTask2(entry, this,config));
    }

      @Override
    public void onCancelled() {
        postState(entry, 1);
    }

    @Override
    public synchronized void onCompleted() {

        postState(entry, 4);
    }

    public void cancel() {
        entry.isCannceled = true;
    }

    public DownloadEntry getEntry() {
        return entry;
    }

    public void pause() {
        entry.isPaused = true;
    }

    @Override
    public synchronized void onProgress(int progress) {
        // Progress is reported only while the network is available and the total length is
        // non-zero, which also avoids a division by zero.
        if (ConnectivityChecker.getInstance().isNetworkAvailable()) {
            if (entry.totalLength == 0)
            {
                return;
            }

            // Clamping keeps progress at or below 100. For example, 512 of 2048 bytes gives 25.0,
            // and 3000 of 2048 is clamped to 100.0.
            if (entry.currentLength > entry.totalLength) {
                entry.currentLength = entry.totalLength;
            }

            entry.progress = (entry.currentLength
                    / (float) entry.totalLength) * 100;

            postState(entry, 2);
        }
    }

    @Override
    public synchronized void onPaused() {
        postState(entry, 3);
    }


}
