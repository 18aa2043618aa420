/*
 * Fluent settings object: each setter returns this so a config can be built in one chain, and each
 * getter returns its field unchanged. STSUtils reads isWasuSTSServer to pick between the tvid
 * token request and AssumeRole, and checkWasuParam validates the fields the tvid request needs.
 */
package com.nornezo.stshelper.bean;

import android.text.TextUtils;

/**
 * Settings of the STS token request: Aliyun AssumeRole (endpoint, key pair, role ARN) or, with
 * wasuSTSServer, the tvid token server (endpoint, tvid, tvid9). Optional proxy address and port.
 */
public class STSConfig {
    public String endPoint;
    public String accessKeyId;
    public String accessKeySecret;
    public String roleArn;
    public String tvid;
    public String tvid9;
    /**
     * False by default, which selects AssumeRole.
     */
    public boolean wasuSTSServer;
    /**
     * HTTPS stays on unless switched off.
     */
    public boolean httpsEnable = true;
    public String proxyAddr;
    /**
     * Zero until setProxy is called.
     */
    public int proxyPort;

    public STSConfig setEndPoint(String endPoint) {
        this.endPoint = endPoint;
        return this;
    }

    public STSConfig setAccessKeyId(String accessKeyId) {
        this.accessKeyId = accessKeyId;
        return this;
    }

    public STSConfig setAccessKeySecret(String accessKeySecret) {
        this.accessKeySecret = accessKeySecret;
        return this;
    }

    public STSConfig setRoleArn(String roleArn) {
        this.roleArn = roleArn;
        return this;
    }

    public STSConfig setTvid(String tvid) {
        this.tvid = tvid;
        return this;
    }

    public STSConfig setTvid9(String tvid9) {
        this.tvid9 = tvid9;
        return this;
    }

    public STSConfig setWasuSTSServer(boolean wasuSTSServer) {
        this.wasuSTSServer = wasuSTSServer;
        return this;
    }

    public STSConfig setHttpsEnable(boolean httpsEnable) {
        this.httpsEnable = httpsEnable;
        return this;
    }

    /**
     * Address and port are always set together, replacing both earlier values.
     */
    public STSConfig setProxy(String proxyAddr, int proxyPort) {
        this.proxyAddr = proxyAddr;
        this.proxyPort = proxyPort;
        return this;
    }

    public String getEndPoint() {
        return endPoint;
    }

    public String getAccessKeyId() {
        return accessKeyId;
    }

    public String getAccessKeySecret() {
        return accessKeySecret;
    }

    public String getRoleArn() {
        return roleArn;
    }

    public String getTvid() {
        return tvid;
    }

    public String getTvid9() {
        return tvid9;
    }

    public boolean isWasuSTSServer() {
        return wasuSTSServer;
    }

    public boolean isHttpsEnable() {
        return httpsEnable;
    }

    public String getProxyAddr() {
        return proxyAddr;
    }

    public int getProxyPort() {
        return proxyPort;
    }

    /** The tvid token server needs its endpoint, the tvid and its first nine characters. */
    public boolean checkWasuParam() {
        // TextUtils.isEmpty rejects null and empty strings, and then tvid must begin with tvid9.
        // For example, tvid ABCDEFGHIJK with tvid9 ABCDEFGHI passes, while the same tvid with
        // tvid9 XBCDEFGHI fails.
        return !TextUtils.isEmpty(endPoint) && !TextUtils.isEmpty(tvid) && !TextUtils.isEmpty(tvid9)
                && tvid.startsWith(tvid9);
    }
}
