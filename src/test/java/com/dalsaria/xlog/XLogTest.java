/*
 * Checks XLog's DEBUG switch by installing a proxy delegate that records each call as the method
 * name followed by its arguments. A Throwable argument is shown by its simple class name, so
 * e("T", new IllegalStateException("boom")) is recorded as "e T boom IllegalStateException". With
 * DEBUG off, i is dropped while both forms of e reach the delegate; turning DEBUG on lets i
 * through again. XLog's state is static, so tearDown turns DEBUG back on and clears the delegate.
 */
package com.dalsaria.xlog;

import static org.junit.Assert.assertEquals;

import org.junit.After;
import org.junit.Test;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

public class XLogTest {

    private final List<String> calls = new ArrayList<>();

    @After
    public void tearDown() {
        XLog.setDEBUG(true);
        XLog.initialize(null);
    }

    @Test
    public void debugOffDropsInfoButKeepsErrors() {
        XLog.initialize(recorder());
        XLog.setDEBUG(false);

        XLog.i("T", "info");
        XLog.e("T", "error");
        XLog.e("T", new IllegalStateException("boom"));

        assertEquals(2, calls.size());
        assertEquals("e T error", calls.get(0));
        assertEquals("e T boom IllegalStateException", calls.get(1));

        XLog.setDEBUG(true);
        XLog.i("T", "info");
        assertEquals("i T info", calls.get(2));
    }

    private XLogDelegate recorder() {
        return (XLogDelegate) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[]{XLogDelegate.class},
                (proxy, method, args) -> {
                    StringBuilder sb = new StringBuilder(method.getName());
                    // Each argument is appended after a space, so two arguments give three words.
                    for (Object arg : args) {
                        sb.append(' ').append(arg instanceof Throwable ? arg.getClass().getSimpleName() : arg);
                    }
                    calls.add(sb.toString());
                    return null;
                });
    }
}
