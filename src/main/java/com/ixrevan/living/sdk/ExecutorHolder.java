/*
 * Lazily builds one shared thread pool and returns that same instance on every call.
 */
package com.ixrevan.living.sdk;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class ExecutorHolder {

    public static volatile ExecutorService executor;

    public static ExecutorService getExecutor() {
        if (null == executor) {
            synchronized (ExecutorHolder.class) {
                if (null == executor) {
                    long timeoutMillis = SdkConfig.getTimeoutMillis();
                    LinkedBlockingQueue<Runnable> objectLinkedBlockingQueue = new LinkedBlockingQueue<>(1024);
                    ThreadPoolExecutor.CallerRunsPolicy callerRunsPolicy = new ThreadPoolExecutor.CallerRunsPolicy();
                    // With a 1024-slot queue, threads beyond the 4 core ones start only once the
                    // queue is full; past 128 threads, the submitting thread runs the task itself.
                    executor = new LoggingThreadPoolExecutor(4, 128, timeoutMillis, TimeUnit.MILLISECONDS, objectLinkedBlockingQueue, callerRunsPolicy);
                }
            }
        }
        return executor;
    }
}
