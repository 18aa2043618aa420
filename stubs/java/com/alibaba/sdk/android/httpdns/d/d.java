/*
 * Stand-in for an internal class of the Aliyun HTTPDNS SDK (not on Maven Central), so that the
 * region-update request kept in the tree (httpdns.i.f) builds and runs: the client's settings (account, scheme, service IPs and port, timeout, worker).
 */
package com.alibaba.sdk.android.httpdns.d;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class d {
    private final String accountId;
    private final String scheme;
    private final String[] serverIps;
    private final int port;
    private final int timeout;
    private int current;
    private final ExecutorService worker = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "httpdns-region");
        t.setDaemon(true);
        return t;
    });

    public d(String accountId, String scheme, String[] serverIps, int port, int timeout) {
        this.accountId = accountId;
        this.scheme = scheme;
        this.serverIps = serverIps;
        this.port = port;
        this.timeout = timeout;
    }

    public String getAccountId() {
        return accountId;
    }

    /** Scheme of the service ("http" or "https"). */
    public String c() {
        return scheme;
    }

    /** The service address in use. */
    public synchronized String d() {
        return serverIps[current];
    }

    public int getPort() {
        return port;
    }

    public int getTimeout() {
        return timeout;
    }

    /** All service addresses. */
    public String[] a_9() {
        return serverIps;
    }

    /** How many extra attempts the current address gets before moving on. */
    public int b() {
        return 1;
    }

    /** Moves to the next service address; false when the list is used up and starts over. */
    public synchronized boolean next() {
        current = (current + 1) % serverIps.length;
        return current != 0;
    }

    public synchronized void reset() {
        current = 0;
    }

    public ExecutorService a_6() {
        return worker;
    }
}
