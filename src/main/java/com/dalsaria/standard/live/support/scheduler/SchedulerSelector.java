/*
 * Caches schedulers by int key. putScheduler registers how to build a scheduler, and getScheduler
 * builds it on first request and then hands back the same one until the key is registered again.
 * Both methods are synchronized, so a supplier runs at most once per registration.
 */
package com.dalsaria.standard.live.support.scheduler;

import android.util.SparseArray;

import io.reactivex.Scheduler;

import java.util.concurrent.Callable;

/**
 * Schedulers by key; each is built from its supplier on first use and then reused.
 */
public final class SchedulerSelector {

    private static final SchedulerSelector INSTANCE = new SchedulerSelector();

    private final SparseArray<Callable<Scheduler>> suppliers = new SparseArray<>();
    private final SparseArray<Scheduler> schedulers = new SparseArray<>();

    private SchedulerSelector() {
    }

    public static SchedulerSelector get() {
        return INSTANCE;
    }

    public synchronized void putScheduler(int key, Callable<Scheduler> supplier) {
        suppliers.put(key, supplier);
        // Drops the cached scheduler so the next getScheduler builds one from the new supplier.
        schedulers.remove(key);
    }

    public synchronized Scheduler getScheduler(int key) {
        Scheduler scheduler = schedulers.get(key);
        if (scheduler == null) {
            Callable<Scheduler> supplier = suppliers.get(key);
            if (supplier == null) {
                // Thrown when nothing was registered for this key, whatever the key.
                throw new IllegalStateException("ProviderSchedulers.initialize() has not run");
            }
            try {
                scheduler = supplier.call();
            } catch (Exception e) {
                // A failing supplier is wrapped and nothing is cached, so the next call tries the
                // supplier again.
                throw new IllegalStateException(e);
            }
            schedulers.put(key, scheduler);
        }
        return scheduler;
    }
}
