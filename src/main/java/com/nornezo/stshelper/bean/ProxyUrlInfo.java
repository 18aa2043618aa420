package com.nornezo.stshelper.bean;

/**
 * Where an STS request goes: url, and when isProxy the real endpoint to name in the Host header.
 */
public class ProxyUrlInfo {
    public final boolean isProxy;
    public final String host;
    public final String url;

    public ProxyUrlInfo(boolean isProxy, String host, String url) {
        this.isProxy = isProxy;
        this.host = host;
        this.url = url;
    }
}
