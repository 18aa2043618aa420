/*
 * Appends the app's logcat output to files/log/live_log.log through one shared instance. start
 * runs `logcat -v time` on a daemon thread that copies its output into the file, and stop kills
 * that process. The start, stop and dump-thread hand-over all synchronize on the instance, so the
 * thread and process fields stay in step.
 */
package com.dalsaria.standard.live.util.collectlogcat;

import com.dalsaria.standard.live.DalsaRiaLive;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Copies the app's logcat into a file in the app's files directory, for the log upload.
 */
public class LogcatHelper {

    private static final LogcatHelper INSTANCE = new LogcatHelper();

    private File logFile;
    private Process process;
    private Thread dumpThread;

    public static LogcatHelper getInstance() {
        return INSTANCE;
    }

    public synchronized void start() {
        // A second start while a dump thread is running does nothing.
        if (dumpThread != null) {
            return;
        }
        File dir = new File(DalsaRiaLive.getInstance().getContext().getFilesDir(), "log");
        dir.mkdirs();
        logFile = new File(dir, "live_log.log");
        dumpThread = new Thread(() -> {
            // Append mode, so each new start adds to the same file instead of truncating it.
            try (OutputStream out = new FileOutputStream(logFile, true)) {
                Process p = Runtime.getRuntime().exec(new String[]{"logcat", "-v", "time"});
                synchronized (LogcatHelper.this) {
                    // If stop, or stop followed by start, ran before this thread registered its
                    // process, dumpThread no longer points here; the fresh logcat is killed so it
                    // cannot run on unowned.
                    if (dumpThread != Thread.currentThread()) {
                        p.destroy();
                        return;
                    }
                    process = p;
                }
                InputStream in = p.getInputStream();
                byte[] buf = new byte[4096];
                // Destroying the process closes its output, so read reaches the end of the stream
                // and the loop ends.
                for (int n; (n = in.read(buf)) > 0; ) {
                    out.write(buf, 0, n);
                }
            } catch (IOException ignored) {
                // no logcat on this system: the file stays as it is
            }
        }, "logcat-dump");
        // A daemon thread does not keep the process alive on exit.
        dumpThread.setDaemon(true);
        dumpThread.start();
    }

    public synchronized void stop() {
        if (process != null) {
            process.destroy();
            process = null;
        }
        // Clearing the thread lets start run again and tells a thread still starting up to quit.
        dumpThread = null;
    }

    /**
     * The log file, or null before logging was ever started.
     */
    public File getFile() {
        return logFile;
    }

    /**
     * Nothing happens unless deleteFile is true; logFile keeps its path after deletion.
     */
    public void logDelete(boolean deleteFile) {
        if (deleteFile && logFile != null && logFile.exists()) {
            logFile.delete();
        }
    }
}
