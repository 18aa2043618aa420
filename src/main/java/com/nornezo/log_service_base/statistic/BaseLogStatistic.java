/*
 * Wraps an upload client. init validates the config once, copies its settings into an SLSConfig
 * and a ClientConfig, optionally sets up the local database, starts the client and stamps a
 * session id from the clock. uploadLog then sends each Log with an IP address, fetched
 * asynchronously from a remote server when configured, or else read from local network interfaces
 * and kept in NetUtil.localIp. getLogWithCommonArgs builds a Log whose "args" field merges
 * per-call JSON with commonArgs. Until init succeeds, client is null and uploadLog drops logs.
 */
package com.nornezo.log_service_base.statistic;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;
import com.nornezo.log_service_base.SLSLog;
import com.nornezo.log_service_base.db.SLSDatabaseManager;
import com.nornezo.log_service_base.model.Log;
import com.nornezo.log_service_base.model.LogStatisticConfig;
import com.nornezo.log_service_base.model.SLSConfig;

import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;

import sls.client.ClientConfig;
import sls.client.LogResultListener;
import sls.client.SlsClient;
import sls.net.RemoteIpFetcher;
import sls.util.NetUtil;

public class BaseLogStatistic {

    /**
     * slsclient
     */
    public SlsClient client;

    /**
     * 数据上报配置
     */
    public LogStatisticConfig statisticConfig;

    /**
     * 数据统计公参
     */
    public String commonArgs;

    /**
     * Set to the clock in milliseconds at the end of init.
     */
    public long session_id;

    /**
     * Guards init so its setup runs once per instance; nothing in this class resets it.
     */
    public boolean initialized = false;

    public LogStatisticConfig getConfig() {
        return statisticConfig;
    }

    /**
     * init：初始化数据统计
     *
     * @param config config 数据统计配置
     */
    public void init(Context context, LogStatisticConfig config) {
        // A null context, or a config that fails isParamError, throws before the initialized flag
        // is touched, so a corrected config can still be passed later.
        if (context == null) {
            throw new RuntimeException("LogStatistic context can not be null !");
        }
        if (config == null || config.isParamError()) {
            throw new RuntimeException("LogStatistic config error !");
        }

        // 防止多次实例化
        if (initialized) {
            SLSLog.logError("do not init twice!");
            return;
        } else {
            initialized = true;
        }

        statisticConfig = config;

        client = new SlsClient();

        SLSConfig slsConfig = new SLSConfig(config.getEndpoint(), statisticConfig.getProject(), statisticConfig.getLogStore());
        slsConfig.isRemoteIP = statisticConfig.isRemoteIP();
        slsConfig.remoteIpServer = statisticConfig.getRemoteIpServer();

        ClientConfig clientConfig = new ClientConfig();
        clientConfig.maxRetry = config.getMax_retries();
        clientConfig.cacheEnabled = config.isCacheEnable();
        clientConfig.networkCheckEnabled = config.isInMemoryDatabase();

        clientConfig.endpoint = statisticConfig.getSlsProxyHost();
        clientConfig.maxCacheSize = statisticConfig.getSlsProxyPort();

        clientConfig.cacheIntervalMs = config.getRetry_time_interval();

        // The local log store keeps refused uploads only when caching is on.
        if (config.isCacheEnable()) {
            SLSDatabaseManager.init(context, config.isInMemoryDatabase());
        }
        // The client's started field, set by this start, is what uploadLog checks before sending.
        client.start(context, slsConfig, config.getStsConfig(),
                config.isSTSEnable(), config.isCheckCertification(), clientConfig);

        session_id = System.currentTimeMillis();

    }

    @Deprecated
    public void setCommonArgs(String param) {
        commonArgs = param;
    }

    public void setSLSlogEnable(boolean enable) {
        if (enable) {
            SLSLog.enableLog();
        } else {
            SLSLog.disableLog();
        }
    }

    /**
     * sls 数据上报
     *
     * @param log 需要上报的数据
     */
    public void uploadLog(Log log) {
        // A log is dropped without sending when init has not run, when log is null, when the
        // client has not started, or when the content map is empty.
        if (client == null) {
            SLSLog.logError("初始化有误，跳过上报");
            return;
        }
        if (log == null) {
            SLSLog.logError("log is null ，跳过上报");
            return;
        }
        if (client.started && log.GetContent().size() != 0) {

            // The remote lookup is asynchronous: the listener holds the client and the log and
            // does the send itself, so this method returns before the upload. If fetch throws, the
            // log is sent at once with an empty IP.
            if (client.config.isRemoteIP && !TextUtils.isEmpty(client.config.remoteIpServer)) {
                try {
                    // The shared fetcher is created on first use and reused afterwards.
                    if (RemoteIpFetcher.instance == null) {
                        RemoteIpFetcher.instance = new RemoteIpFetcher();
                    }
                    RemoteIpFetcher.instance.fetch(client.config.remoteIpServer, new LogResultListener(client, log));
                } catch (Exception e) {
                    SLSLog.logInfo("获取IP 失败！！");
                    e.printStackTrace();
                    client.sendLog(log, "");
                }
            } else {
                String ip;
                // The scan runs once per process: localIp is set to "n/a" before scanning, so if
                // nothing is found or a SocketException occurs, later calls reuse "n/a" instead of
                // scanning again.
                if (TextUtils.isEmpty(NetUtil.localIp)) {
                    NetUtil.localIp = "n/a";
                    try {
                        outer:
                        for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements(); ) {
                            NetworkInterface intf = en.nextElement();
                            for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses(); enumIpAddr.hasMoreElements(); ) {
                                InetAddress inetAddress = enumIpAddr.nextElement();
                                if (inetAddress instanceof Inet6Address) {
                                    continue;
                                }
                                if (!"127.0.0.1".equals(inetAddress.getHostAddress())) {
                                    NetUtil.localIp = inetAddress.getHostAddress();
                                    break outer;
                                }
                            }
                        }
                    } catch (SocketException e) {
                        SLSLog.logInfo("get Ip error! SocketException");
                        e.printStackTrace();
                    }
                    ip = NetUtil.localIp;
                } else {
                    ip = NetUtil.localIp;
                }
                client.sendLog(log, ip);
            }
        }
    }

    /**
     * 根据传入 args 获取带公参的 Log 对象
     *
     * @param subArgs 独立参数
     * @return 带公参的 Log 对象
     */
    public Log getLogWithCommonArgs(String subArgs) {
        Log log = new Log();
        try {
            // commonJson is put after subJson, so the common value wins on duplicate keys.
            // Example: sub {"a":1,"b":2} with common {"b":9} gives {"a":1,"b":9}.
            if (!TextUtils.isEmpty(subArgs) && !TextUtils.isEmpty(commonArgs)) {
                JSONObject subJson = JSONObject.parseObject(subArgs);
                JSONObject commonJson = JSONObject.parseObject(commonArgs);
                JSONObject args = new JSONObject();
                args.putAll(subJson);
                args.putAll(commonJson);
                log.PutContent("args", args.toJSONString());
            } else if (!TextUtils.isEmpty(commonArgs)) {
                log.PutContent("args", commonArgs);
            } else if (!TextUtils.isEmpty(subArgs)) {
                log.PutContent("args", subArgs);
            }
        } catch (Exception e) {
            SLSLog.logError("处理 args 公参失败！！！");
            e.printStackTrace();
        }
        return log;
    }


}
