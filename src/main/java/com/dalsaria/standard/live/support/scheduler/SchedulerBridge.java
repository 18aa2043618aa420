/*
 * Holds the two executors the schedulers run on: four threads for network work and one for
 * database work. Its threads are named and made daemon so they do not keep the process alive.
 */
package com.dalsaria.standard.live.support.scheduler;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The thread pools behind the network and database schedulers.
 */
final class SchedulerBridge {

    /**
     * At most four network tasks run together; more wait in the pool's queue.
     */
    static final ExecutorService THREAD_POOL_EXECUTOR_NETWORK = Executors.newFixedThreadPool(4, factory("live-net"));
    /**
     * A single thread, so database tasks run one at a time in the order they were given.
     */
    static final ExecutorService THREAD_POOL_EXECUTOR_DATABASE = Executors.newSingleThreadExecutor(factory("live-db"));

    private SchedulerBridge() {
    }

    private static ThreadFactory factory(String name) {
        AtomicInteger count = new AtomicInteger();
        return r -> {
            // Threads are numbered per pool, for example live-net-1, live-net-2.
            Thread thread = new Thread(r, name + "-" + count.incrementAndGet());
            thread.setDaemon(true);
            return thread;
        };
    }
}
