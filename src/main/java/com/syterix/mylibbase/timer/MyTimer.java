package com.syterix.mylibbase.timer;

import com.syterix.mylibbase.thread.MyDefaultThreadFactory;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * One named timer thread holding at most one pending task: schedule replaces the pending task,
 * cancel drops it.
 */
public class MyTimer {
    private final ScheduledExecutorService executor;
    private ScheduledFuture<?> pending;

    public MyTimer(String name) {
        executor = Executors.newSingleThreadScheduledExecutor(new MyDefaultThreadFactory(name));
    }

    public synchronized void schedule(Runnable task, long delayMs) {
        cancel();
        pending = executor.schedule(task, Math.max(0, delayMs), TimeUnit.MILLISECONDS);
    }

    public synchronized void cancel() {
        if (pending != null) {
            pending.cancel(false);
            pending = null;
        }
    }
}
