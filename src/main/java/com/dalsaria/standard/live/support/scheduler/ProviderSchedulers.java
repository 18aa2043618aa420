/*
 * Hands out RxJava schedulers for network, database and UI work through keys registered in the
 * shared SchedulerSelector. initialize registers the default factories, two built from
 * SchedulerBridge executors and one for the Android main thread. setAllSchedulers re-registers all
 * three keys to a single given scheduler. net, db and main only look up by key, so registration
 * has to happen before they are used.
 */
package com.dalsaria.standard.live.support.scheduler;

import io.reactivex.Scheduler;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

public final class ProviderSchedulers {
    /**
     * 网络操作线程
     */
    private static final int NET = 0x8739;
    /**
     * 数据库操作线程
     */
    private static final int DB = 0x1385;
    /**
     * ui线程
     */
    private static final int MAIN = 0x1783;

    private ProviderSchedulers() {
    }

    public static Scheduler net() {
        return SchedulerSelector.get().getScheduler(NET);
    }

    public static Scheduler db() {
        return SchedulerSelector.get().getScheduler(DB);
    }

    public static Scheduler main() {
        return SchedulerSelector.get().getScheduler(MAIN);
    }

    public static void initialize() {
        SchedulerSelector schedulerSelector = SchedulerSelector.get();
        schedulerSelector.putScheduler(NET, () -> Schedulers.from(SchedulerBridge.THREAD_POOL_EXECUTOR_NETWORK));
        schedulerSelector.putScheduler(DB, () -> Schedulers.from(SchedulerBridge.THREAD_POOL_EXECUTOR_DATABASE));
        schedulerSelector.putScheduler(MAIN, AndroidSchedulers::mainThread);
    }

    public static void setAllSchedulers(Scheduler scheduler) {
        SchedulerSelector schedulerSelector = SchedulerSelector.get();
        schedulerSelector.putScheduler(NET, () -> scheduler);
        schedulerSelector.putScheduler(DB, () -> scheduler);
        schedulerSelector.putScheduler(MAIN, () -> scheduler);
    }
}
