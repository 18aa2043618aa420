package com.syterix.mylibbase.thread;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Names pool threads "prefix-N"; the threads are daemons so an idle pool never keeps the process
 * alive.
 */
public class MyDefaultThreadFactory implements ThreadFactory {
    private final AtomicInteger number = new AtomicInteger(1);
    private final String namePrefix;

    public MyDefaultThreadFactory(String namePrefix) {
        this.namePrefix = namePrefix;
    }

    @Override
    public Thread newThread(Runnable r) {
        Thread t = new Thread(r, namePrefix + "-" + number.getAndIncrement());
        t.setDaemon(true);
        return t;
    }
}
