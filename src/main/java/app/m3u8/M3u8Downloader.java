/*
 * Runs a background download loop for offline m3u8 tasks. PollingThread keeps asking
 * OfflineTaskStore for the next task, and when the network check passes it calls downloadTask to
 * fetch one segment into the task directory. downloadTask streams the segment under a per-second
 * speed cap, retries failures, and reports the result through updateTaskStatus, which advances or
 * fails the task and saves the store. The taskId field is shared across threads: it is set while a
 * segment is in flight, and cancelDownload clears it to stop the read loop, which then skips any
 * status update.
 */
package app.m3u8;

import app.m3u8.net.HttpClient;
import app.offline.stream.ResponseData;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.SystemClock;

import com.jaldelio.playProxy.Global;
import com.jaldelio.playProxy.OfflineTask;
import com.jaldelio.playProxy.OfflineTaskStatus;
import com.jaldelio.playProxy.ProxyError;

import java.io.Closeable;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

public class M3u8Downloader {
    /**
     * Holder idiom: INSTANCE is created when InstanceHolder is first loaded, and JVM class
     * initialization makes that creation thread-safe.
     */
    public static class InstanceHolder {
        public static final M3u8Downloader INSTANCE = new M3u8Downloader();
    }

    public AtomicReference<Context> context = new AtomicReference<>();
    public PollingThread downloadThread = null;
    /**
     * Cleared by cancelDownload; downloadTask checks it after every read and stops without
     * updating status when it is empty.
     */
    public AtomicReference<String> taskId = new AtomicReference<>(""); // empty-string means ready or inactive
    public AtomicBoolean paused = new AtomicBoolean(false);
    /**
     * The default of Integer.MAX_VALUE effectively turns throttling off.
     */
    public AtomicInteger speedLimit = new AtomicInteger(Integer.MAX_VALUE); // byte/s
    /**
     * Written by updateNetworkState on the polling thread before each download attempt.
     */
    public boolean networkAvailable = false;

    public class PollingThread extends Thread {
        public PollingThread(String name) {
            super(name);
        }

        @Override
        public void run() {
            boolean adjustFileExt = true;
            long lastSync = 0;
            while (true) {
                try {
                    if (adjustFileExt) {
                        // attempted only once, even if it fails
                        adjustFileExt = false;
                        OfflineTaskStore.adjustFileExtensions(context.get());
                    }
                    OfflineTask task = OfflineTaskStore.nextTaskToDownload(context.get());
                    // Network state is refreshed only when there is work, so networkAvailable can
                    // be stale while idle.
                    if (task != null)
                        updateNetworkState();
                    if (networkAvailable && task != null) {
                        downloadTask(M3u8Downloader.this, task);
                        // Resetting lastSync makes the next idle pass log its state at once
                        // instead of waiting a minute.
                        lastSync = 0;
                        continue;
                    }
                    long now = SystemClock.elapsedRealtime();
                    // Idle state is logged at most once per 60 s of elapsed realtime, while the
                    // loop itself polls every second.
                    if (now - lastSync > 60000L) {
                        if (task == null) {
                            Log2.info("m3u8", "no task");
                        } else if (!networkAvailable) {
                            NetworkInfo ni = Log2.getNetworkInfo(context.get());
                            int type = ConnectivityManager.TYPE_NONE;
                            if (ni != null)
                                type = ni.getType();
                            boolean isMobileData = type == ConnectivityManager.TYPE_MOBILE || type == ConnectivityManager.TYPE_MOBILE_DUN;
                            isMobileData = isMobileData || type == ConnectivityManager.TYPE_MOBILE_HIPRI;
                            isMobileData = isMobileData || type == ConnectivityManager.TYPE_MOBILE_MMS;
                            isMobileData = isMobileData || type == ConnectivityManager.TYPE_MOBILE_SUPL;
                            Log2.info("m3u8", String.format(Locale.US, "unavailable network, %b, %b, %b, %b", Log2.getNetworkInfo(context.get()) != null, isMobileData, Log2.getNetworkInfo(context.get()) != null && Log2.getNetworkInfo(context.get()).getType() == ConnectivityManager.TYPE_WIFI, paused.get()));
                        }
                        lastSync = now;
                    }
                    M3u8Downloader.this.sleep(1000);
                } catch (Exception e) {
                    Log2.warn("m3u8", "polling task failed: " + e.toString());
                    M3u8Downloader.this.sleep(1000);
                }
            }
        }
    }

    /**
     * Downloads the single segment URL that currentTsUrl reports for the task. It makes up to four
     * attempts, the first plus three retries, before marking the task failed.
     */
    public static void downloadTask(M3u8Downloader self, OfflineTask task) {
        self.taskId.set(task.getTaskId());
        task.setStatus(OfflineTaskStatus.running);

        String url = OfflineTaskStore.currentTsUrl(task);
        int retry = 0;
        Log2.info("m3u8", String.format(Locale.US, "ready download, taskId:%s, tsUrl:%s", task.getTaskId(), url));

        Exception error;
        long downloaded;
        long length;
        while (true) {
            error = null;
            InputStream is = null;
            FileOutputStream cacheFos = null;
            try {
                ResponseData response = HttpClient.request(url, Global.tsTimeout, 0);

                is = response.stream;
                String cacheFile = Log2.getFileName(url);
                String cachePath = OfflineTaskStore.getTaskDir(task) + "/" + cacheFile;
                length = response.length;
                // Opening a FileOutputStream truncates the file, so each retry rewrites the
                // segment from the start.
                cacheFos = new FileOutputStream(cachePath);
                // download
                byte[] bytes = new byte[32 * 1024];
                downloaded = 0;
                // total and start describe the current measuring window and are reset after each
                // report.
                int total = 0;
                long start = System.currentTimeMillis();
                while (true) {
                    int read = is.read(bytes);
                    if (read <= 0 || Log2.isEmpty(self.taskId.get())) {
                        break;
                    }
                    cacheFos.write(bytes, 0, read);
                    downloaded += read;

                    total += read;
                    long now = System.currentTimeMillis();
                    long frame = now - start;
                    // limit speed
                    if (total >= self.speedLimit.get()) {
                        int sleep = 1000 - (int) frame;
                        if (sleep > 0) {
                            self.sleep(sleep);
                            frame += sleep;
                            now += sleep;
                        }
                    }
                    // Speed and progress are reported only when a window reaches 1 s or the
                    // segment ends.
                    if (frame < 1000 && downloaded != length) {
                        continue;
                    }
                    if (Log2.isEmpty(self.taskId.get())) {
                        start = now;
                        total = 0;
                        continue;
                    }
                    long speed = (total) / Math.max(frame, 1) * 1000;
                    double progress = downloaded * 100.0 / length;
                    if (downloaded == length) {
                        // On the last chunk, pad the time so the final window's rate drops toward
                        // the limit. For example, a speed of 300000 against a limit of 100000
                        // gives (int)(3.0-1)=2, so the sleep is twice the window length. Below the
                        // limit the factor truncates to 0 and there is no sleep.
                        int mustSpend = (int) ((int) (speed * 1.0 / self.speedLimit.get() - 1) * frame);
                        if (mustSpend > 0) {
                            self.sleep(mustSpend);
                            speed = (total) / (frame+ mustSpend) * 1000;
                            now+= mustSpend;
                        }
                    }
                    task.setDownloadSpeed((int)speed);
                    Log2.debug("m3u8", String.format(Locale.US, "progress:%.2f%%, speed:%.3fMB/s", progress, speed * 1.0 / 1024 / 1024));
                    start = now;
                    total = 0;
                }
                //completed or cancelled
                is.close();
                cacheFos.close();
                // A cancelled download skips both the completeness check and the status update; a
                // non-positive length skips only the check.
                if (!Log2.isEmpty(self.taskId.get())) {
                    if (length > 0 && downloaded < length)
                        throw new IOException("segment incomplete: " + downloaded + "/" + length);
                    self.updateTaskStatus(task, null);
                }
                break;
            } catch (Exception e) {
                error = e;
                closeQuietly(is);
                closeQuietly(cacheFos);
            }
            if (Log2.isEmpty(self.taskId.get())) {
                break;
            } else if (retry > 2) {
                self.updateTaskStatus(task, error);
                break;
            } else {
                ++retry;
                Log2.info("m3u8", "download ts failed(retry " + String.valueOf(retry) + "): " + error.toString());
                self.sleep(1000);
            }
        }
        // Marks the downloader idle whatever the outcome.
        self.taskId.set("");
    }

    /**
     * The network counts as available only if some NetworkInfo exists, and a mobile-type
     * connection is rejected unless paused is true.
     */
    public final void updateNetworkState() {
        networkAvailable = Log2.getNetworkInfo(context.get()) != null;
        boolean isMobileData = false;
        NetworkInfo ni = Log2.getNetworkInfo(context.get());
        if (ni != null) {
            int type = ni.getType();
            isMobileData = type == ConnectivityManager.TYPE_MOBILE || type == ConnectivityManager.TYPE_MOBILE_DUN;
            isMobileData = isMobileData || type == ConnectivityManager.TYPE_MOBILE_HIPRI;
            isMobileData = isMobileData || type == ConnectivityManager.TYPE_MOBILE_MMS;
            isMobileData = isMobileData || type == ConnectivityManager.TYPE_MOBILE_SUPL;
        }
        if (networkAvailable && isMobileData && !paused.get()) {
            networkAvailable = false;
        }
    }

    /**
     * Negative durations are ignored. An interrupt only prints the stack trace and returns early,
     * leaving the thread's interrupt flag cleared.
     */
    public final void sleep(int ms) {
        if (ms < 0)
            return;

        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * On success, increments the downloaded-segment count without going past the total, and
     * finishes the task when the two meet; for example, 9/10 becomes 10/10 and the status becomes
     * finished. On failure, stores error code -8101 with the exception text. In both cases the
     * task store is saved.
     */
    public final void updateTaskStatus(OfflineTask task, Exception error) {
        String msg;
        if (error == null) {
            if (task.getTsDownloadedNum() < task.getTsTotalNum()) {
                task.setTsDownloadedNum(task.getTsDownloadedNum() + 1);
            }
            if (task.getTsDownloadedNum() == task.getTsTotalNum()) {
                task.setStatus(OfflineTaskStatus.finished);
                task.setFinishedDate(new Date());
            }
            msg = String.format(Locale.US, "download ts successful(update status): %d/%d", task.getTsDownloadedNum(), task.getTsTotalNum());
        } else {
            task.setProxyError(ProxyError.Create(-8101, error.toString()));
            task.setStatus(OfflineTaskStatus.failed);
            task.setFinishedDate(new Date());
            msg = "download ts failed(update status): " + error.toString();
        }
        Log2.info("m3u8", msg);
        OfflineTaskStore.saveTasks(context.get());
    }

    /**
     * Used on the failure path, where a second close error must not replace the original one.
     */
    private static void closeQuietly(Closeable c) {
        if (c == null)
            return;
        try {
            c.close();
        } catch (IOException ignored) {
        }
    }

    /**
     * Does nothing when idle. An empty argument cancels whatever is running; otherwise the IDs
     * must match, ignoring case.
     */
    public void cancelDownload(String taskId) {
        if (Log2.isEmpty(this.taskId.get()))
            return;
        if (Log2.isEmpty(taskId) || this.taskId.get().equalsIgnoreCase(taskId)) {
            Log2.info("m3u8", "cancel download ts, taskId:" + this.taskId);
            this.taskId.set("");
        }
    }
}
