/*
 * Checks that XLazy runs its supplier only once when four threads call get at the same moment. All
 * four tasks wait on one latch, so their calls start together after countDown. Each result must be
 * the very instance the first task got, and the run counter must end at one. The five-second
 * timeouts on the futures turn a deadlock into a failure, and shutdownNow in finally stops the
 * pool either way.
 */
package com.dalsaria.xfunc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import com.dalsaria.xfunc.usage.XLazy;

import org.junit.Test;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public class XLazyTest {

    @Test
    public void computesOnceAcrossThreads() throws Exception {
        AtomicInteger runs = new AtomicInteger();
        CountDownLatch start = new CountDownLatch(1);
        XLazy<Object> lazy = new XLazy<>(() -> {
            runs.incrementAndGet();
            return new Object();
        });
        ExecutorService pool = Executors.newFixedThreadPool(4);
        try {
            Future<?>[] results = new Future<?>[4];
            for (int i = 0; i < results.length; i++) {
                results[i] = pool.submit(() -> {
                    start.await();
                    return lazy.get();
                });
            }
            start.countDown();
            Object first = results[0].get(5, TimeUnit.SECONDS);
            for (Future<?> result : results) {
                assertSame(first, result.get(5, TimeUnit.SECONDS));
            }
        } finally {
            pool.shutdownNow();
        }
        assertEquals(1, runs.get());
    }
}
