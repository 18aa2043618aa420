package sls.client;

import java.util.ArrayList;

/**
 * 客户端配置参数
 */

public class ClientConfig {
    /** 最大重试次数 */
    public int maxRetry = 5;
    /** 连接超时时间ms */
    public int connectTimeoutMs = 15 * 1000;
    /** 发送超时时间ms */
    public int sendTimeoutMs = 15 * 1000;
    /** 线程池worker线程数 */
    public int threadCount = 1;
    /** 最大缓存数量 */
    public int maxCacheSize;
    /** 日志的 endPoint */
    public String endpoint;
    /** 日志发送策略 */
    public SendPolicy sendPolicy = SendPolicy.WWAN_OR_WIFI;

    /** 是否启用缓存 */
    public Boolean cacheEnabled = false;

    /** 是否需要检查网络 */
    public boolean networkCheckEnabled = true;

    /** 缓存检查周期，5分钟 */
    public long cacheIntervalMs = 5 * 60 * 1000;

    /**
     * Defaults: 5 retries, 15 s connect and send timeouts, one worker, any network, caching off, a
     * 300000 ms cache interval. maxCacheSize starts at 0 and endpoint at null.
     */
    public ClientConfig() {
        new ArrayList<>();
    }

    /** 日志发送策略 */
    public enum SendPolicy {
        /** 仅在 WIFI 下发送 */
        WIFI_ONLY,
        /** 在 无线网络/WIFI 下发送 */
        WWAN_OR_WIFI,
    }

}
