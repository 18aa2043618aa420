/*
 * Pairs one log record with the IP string it is sent with.
 */
package com.nornezo.log_service_base.model;

public class STSCacheBean {
    public Log log;
    public String ip;

    public STSCacheBean(Log log, String ip) {
        this.log = log;
        this.ip = ip;
    }
}
