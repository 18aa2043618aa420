/*
 * Holds the endpoint, project and log store that the client uploads to, plus whether to look the
 * IP address up remotely and from which server.
 */
package com.nornezo.log_service_base.model;

import android.text.TextUtils;

public class SLSConfig {

    public String endpoint;
    public String project;
    public String logStore;
    public boolean isRemoteIP; // 是否通过外网服务获取 ip
    public String remoteIpServer; // 远程 ip 地址

    /**
     * Uses a fixed default endpoint, and remote IP lookup starts off.
     */
    public SLSConfig(String project, String logStore) {
        endpoint = "http://cn-hangzhou.sls.aliyuncs.com";
        isRemoteIP = false;
        remoteIpServer = "https://api.ipify.org?format=text";
        this.project = project;
        this.logStore = logStore;
    }

    public SLSConfig(String server, String project, String logStore) {
        endpoint = server;
        isRemoteIP = false;
        remoteIpServer = "https://api.ipify.org?format=text";
        this.project = project;
        this.logStore = logStore;
    }

    /**
     * True only when endpoint, project and logStore are all non-null and non-empty.
     */
    public boolean check() {
        return !TextUtils.isEmpty(endpoint) && !TextUtils.isEmpty(project) && !TextUtils.isEmpty(logStore);
    }
}
