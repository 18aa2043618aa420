/*
 * Collects every setting that BaseLogStatistic.init reads to build the upload client: target
 * project and log store, the device and app fields checked before start, credential mode, caching
 * and retry, HTTPS and proxy options, and heartbeat intervals. The four creatWith* methods each
 * fill the same eight identity fields and differ only in how they build the STSConfig and whether
 * the temporary-credential flag is switched off. Most setters return this so calls chain.
 * isParamError must report no error before init goes on, and getEndpoint adds a scheme when the
 * stored host lacks one.
 */
package com.nornezo.log_service_base.model;

import android.text.TextUtils;

import com.nornezo.log_service_base.SLSLog;
import com.nornezo.stshelper.bean.STSConfig;
import com.nornezo.stshelper.utils.STSLog;

public class LogStatisticConfig {
    public String endpoint = "cn-hangzhou.log.aliyuncs.com"; // 洋山请求地址
    /**
     * Empty by default, so isParamError fails until a creatWith* method or setter fills it; the
     * same holds for logStore.
     */
    public String project = ""; // 洋山 project
    public String logStore = ""; // 洋山 logStore

    public String terminal; // app 终端
    public String project_id; //  日志项目 id
    /**
     * isParamError requires exactly 9 characters here.
     */
    public String tvid9; //   tvid 前九位
    /**
     * isParamError requires more than 9 characters here, so a value equal in length to tvid9 is
     * rejected.
     */
    public String tvid; //    tvid
    public String app_version; //    app 版本号

    /**
     * Passed to the client at start; creatWithCustomSTS rejects null, but setStsConfig accepts it.
     */
    public STSConfig stsConfig;

    public String count_version; // 配置版本号，获取埋点配置的版本号
    /**
     * Passed to the client's start; creatWithoutSTS is the only builder here that turns it off,
     * the others keep the current value.
     */
    public boolean isSTSEnable = true; // 是否启用临时授权
    /**
     * When true, uploadLog asks remoteIpServer for the address instead of scanning local network
     * interfaces.
     */
    public boolean isRemoteIP = false; // 是否强制远程获取 IP
    public String remoteIpServer = "https://api.ipify.org?format=text"; // 远程 ip 地址
    /**
     * When true, init sets up the local database before the client starts; it is also copied into
     * the client config.
     */
    public boolean isCacheEnable = false; // 是否启用本地缓存
    /**
     * Handed to SLSDatabaseManager.init when caching is on, and copied into the client config at
     * init.
     */
    public boolean isInMemoryDatabase = true; // 是否使用内存中的数据库存储缓存数据
    /**
     * Copied to the client config's cache interval at init; 300000 ms equals 5 min.
     */
    public long retry_time_interval = 300000; // 数据上传重试间隔，单位 ms 默认 5min
    /**
     * Copied to the client config's maxRetry at init.
     */
    public int max_retries = 0;
    /**
     * Passed to the client's start together with the STS settings.
     */
    public boolean checkCertification = true;
    public boolean isHttpsEnable = true;   //默认使用https

    public boolean isPlayHeartEnable = false; // 是否启用播放心跳
    /**
     * Stored as given; getPlay_heart_time raises anything under 60000 ms to 60000.
     */
    public int play_heart_time = 180000; // 播放心跳间隔时间，默认 3min，最低 60s

    public boolean isUseHeartEnable = false; // 是否启用使用时长心跳
    /**
     * Stored as given; getUse_heart_time raises anything under 600000 ms (10 min) to 600000.
     */
    public int use_heart_time = 1800000; // 使用时长心跳间隔时间，默认 30min， 最低 10min

    public String policy = ""; //访问策略


    /**
     * Both proxy values are read by init and copied into the client config.
     */
    public String slsProxyHost; //SLS 代理 host
    public int slsProxyPort; //SLS 代理 port

    /**
     * Builds an STSConfig from tvid, tvid9 and the setWasuSTSServer flag, leaves isSTSEnable
     * unchanged, then fills the eight identity fields.
     */
    public LogStatisticConfig creatWithWasuSTS(String project, String logStore, String terminal, String project_id, String tvid9, String tvid, String app_version, String count_version) {
        setStsConfig(new STSConfig().setTvid(tvid).setTvid9(tvid9).setWasuSTSServer(true));
        this.project = project;
        this.logStore = logStore;
        this.terminal = terminal;
        this.project_id = project_id;
        this.tvid9 = tvid9;
        this.tvid = tvid;
        this.app_version = app_version;
        this.count_version = count_version;
        return this;
    }

    /**
     * Builds the STSConfig from an access key pair plus a role ARN; isSTSEnable keeps its current
     * value.
     */
    public LogStatisticConfig creatWithAliSTS(String keyId, String keySecret, String roleArn, String project, String logStore, String terminal, String project_id, String tvid9, String tvid, String app_version, String count_version) {
        setStsConfig(new STSConfig()
                .setAccessKeyId(keyId)
                .setAccessKeySecret(keySecret)
                .setRoleArn(roleArn));
        this.project = project;
        this.logStore = logStore;
        this.terminal = terminal;
        this.project_id = project_id;
        this.tvid9 = tvid9;
        this.tvid = tvid;
        this.app_version = app_version;
        this.count_version = count_version;
        return this;
    }

    /**
     * Uses the caller's STSConfig as it is; null throws IllegalArgumentException before any field
     * is changed, so the object stays as it was.
     */
    public LogStatisticConfig creatWithCustomSTS(STSConfig stsConfig, String project, String logStore, String terminal, String project_id, String tvid9, String tvid, String app_version, String count_version) {
        if (stsConfig == null) {
            throw new IllegalArgumentException("stsConfig can not be null !!!");
        }
        setStsConfig(stsConfig);
        this.project = project;
        this.logStore = logStore;
        this.terminal = terminal;
        this.project_id = project_id;
        this.tvid9 = tvid9;
        this.tvid = tvid;
        this.app_version = app_version;
        this.count_version = count_version;
        return this;
    }

    /**
     * Stores the key pair in an STSConfig with no role and switches isSTSEnable off, so the client
     * start receives false for temporary credentials.
     */
    public LogStatisticConfig creatWithoutSTS(String keyId, String keySecret, String project, String logStore, String terminal, String project_id, String tvid9, String tvid, String app_version, String count_version) {
        setStsConfig(new STSConfig()
                .setAccessKeyId(keyId)
                .setAccessKeySecret(keySecret));
        setSTSEnable(false);

        this.project = project;
        this.logStore = logStore;
        this.terminal = terminal;
        this.project_id = project_id;
        this.tvid9 = tvid9;
        this.tvid = tvid;
        this.app_version = app_version;
        this.count_version = count_version;
        return this;
    }

    /**
     * Checks in a fixed order and logs only the first failure it hits. project and logStore must
     * be non-empty, tvid9 exactly 9 characters, tvid longer than 9, and the other strings merely
     * non-null (empty passes). Example: tvid9 "123456789" with tvid "1234567890" passes, but tvid
     * "123456789" fails.
     */
    public boolean isParamError() {

        if (TextUtils.isEmpty(logStore) || TextUtils.isEmpty(project)) {
            STSLog.logError("SLS 参数错误！");
            return true;
        } else if (terminal == null) {
            STSLog.logError("terminal is null !");
            return true;
        } else if (project_id == null) {
            STSLog.logError("project_id is null !");
            return true;
        } else if (tvid9 == null || tvid9.length() != 9) {
            STSLog.logError("tvid9 error ! 请传入tvid前九位！");
            return true;
        } else if (tvid == null || tvid.length() <= 9) {
            STSLog.logError("tvid9 error ! 请检查tvid！");
            return true;
        } else if (app_version == null) {
            STSLog.logError("app_version is null ！");
            return true;
        } else if (count_version == null) {
            STSLog.logError("count_version is null ！");
            return true;
        } else {
            return false;
        }
    }


    /**
     * Accepts null without complaint; only creatWithCustomSTS checks for it.
     */
    public LogStatisticConfig setStsConfig(STSConfig stsConfig) {
        this.stsConfig = stsConfig;
        return this;
    }


    public String getEndpoint() {
        if (TextUtils.isEmpty(endpoint)) {
            SLSLog.logError("endpoint is empty !");
            return "";
        }

        if (!endpoint.startsWith("http")) {
            return isHttpsEnable ? "https://" + endpoint : "http://" + endpoint;
        }
        return endpoint;
    }

    public LogStatisticConfig setEndpoint(String endpoint) {
        this.endpoint = endpoint;
        return this;
    }

    public String getProject() {
        return project;
    }

    public LogStatisticConfig setProject(String project) {
        this.project = project;
        return this;
    }

    public String getLogStore() {
        return logStore;
    }

    public LogStatisticConfig setLogStore(String logStore) {
        this.logStore = logStore;
        return this;
    }

    public String getTerminal() {
        return terminal;
    }

    public LogStatisticConfig setTerminal(String terminal) {
        this.terminal = terminal;
        return this;
    }

    public String getProject_id() {
        return project_id;
    }

    public LogStatisticConfig setProject_id(String project_id) {
        this.project_id = project_id;
        return this;
    }

    public String getTvid9() {
        return tvid9;
    }

    public LogStatisticConfig setTvid9(String tvid9) {
        this.tvid9 = tvid9;
        return this;
    }

    public String getTvid() {
        return tvid;
    }

    public LogStatisticConfig setTvid(String tvid) {
        this.tvid = tvid;
        return this;
    }

    public String getApp_version() {
        return app_version;
    }

    public LogStatisticConfig setApp_version(String app_version) {
        this.app_version = app_version;
        return this;
    }

    public String getCount_version() {
        return count_version;
    }

    public LogStatisticConfig setCount_version(String count_version) {
        this.count_version = count_version;
        return this;
    }

    public boolean isSTSEnable() {
        return isSTSEnable;
    }

    public LogStatisticConfig setSTSEnable(boolean STSEnable) {
        isSTSEnable = STSEnable;
        return this;
    }

    public boolean isRemoteIP() {
        return isRemoteIP;
    }

    public LogStatisticConfig setRemoteIP(boolean remoteIP) {
        isRemoteIP = remoteIP;
        return this;
    }

    public String getRemoteIpServer() {
        return remoteIpServer;
    }

    public LogStatisticConfig setRemoteIpServer(String remoteIpServer) {
        this.remoteIpServer = remoteIpServer;
        return this;
    }

    public boolean isCacheEnable() {
        return isCacheEnable;
    }

    public LogStatisticConfig setCacheEnable(boolean cacheEnable) {
        isCacheEnable = cacheEnable;
        return this;
    }

    public boolean isInMemoryDatabase() {
        return isInMemoryDatabase;
    }

    public LogStatisticConfig setInMemoryDatabase(boolean inMemoryDatabase) {
        isInMemoryDatabase = inMemoryDatabase;
        return this;
    }


    public long getRetry_time_interval() {
        return retry_time_interval;
    }

    public LogStatisticConfig setRetry_time_interval(long retry_time_interval) {
        this.retry_time_interval = retry_time_interval;
        return this;
    }

    public int getMax_retries() {
        return max_retries;
    }

    public LogStatisticConfig setMax_retries(int max_retries) {
        this.max_retries = max_retries;
        return this;
    }

    public boolean isCheckCertification() {
        return checkCertification;
    }

    /**
     * Returns void, unlike most setters here, so it cannot sit inside a chain; setHttpsEnable and
     * setPolicy behave the same way.
     */
    public void setCheckCertification(boolean checkCertification) {
        this.checkCertification = checkCertification;
    }

    public boolean isHttpsEnable() {
        return isHttpsEnable;
    }

    public void setHttpsEnable(boolean httpsEnable) {
        isHttpsEnable = httpsEnable;
    }

    public boolean isPlayHeartEnable() {
        return isPlayHeartEnable;
    }

    public LogStatisticConfig setPlayHeartEnable(boolean playHeartEnable) {
        isPlayHeartEnable = playHeartEnable;
        return this;
    }

    public int getPlay_heart_time() {
        // Floors at 60000 ms: a stored 30000 reads as 60000, while the default 180000 reads
        // unchanged.
        return play_heart_time < 60 * 1000 ? 60 * 1000 : play_heart_time;
    }

    /**
     * No floor is applied when storing; the getter applies it on each read.
     */
    public LogStatisticConfig setPlayHeartTime(int play_heart_time) {
        this.play_heart_time = play_heart_time;
        return this;
    }

    public boolean isUseHeartEnable() {
        return isUseHeartEnable;
    }

    public LogStatisticConfig setUseHeartEnable(boolean useHeartEnable) {
        isUseHeartEnable = useHeartEnable;
        return this;
    }

    public int getUse_heart_time() {
        // Floors at 600000 ms: a stored 300000 reads as 600000, while the default 1800000 reads
        // unchanged.
        return use_heart_time < 600 * 1000 ? 600 * 1000 : use_heart_time;
    }

    /**
     * No floor is applied when storing; the getter applies it on each read.
     */
    public LogStatisticConfig setUseHeartTime(int use_heart_time) {
        this.use_heart_time = use_heart_time;
        return this;
    }

    public String getPolicy() {
        return policy;
    }

    public void setPolicy(String policy) {
        this.policy = policy;
    }

    public String getSlsProxyHost() {
        return slsProxyHost;
    }

    public LogStatisticConfig setSlsProxyHost(String proxyHost) {
        this.slsProxyHost = proxyHost;
        return this;
    }

    public int getSlsProxyPort() {
        return slsProxyPort;
    }

    public LogStatisticConfig setSlsProxyPort(int proxyPort) {
        this.slsProxyPort = proxyPort;
        return this;
    }

    public STSConfig getStsConfig() {
        return stsConfig;
    }
}
