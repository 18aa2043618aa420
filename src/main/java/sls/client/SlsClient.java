/*
 * Sets up and drives log uploads to SLS. start must run first: it validates the configuration,
 * builds the LogClient with either STS or fixed access-key credentials, and creates the
 * main-thread handler. sendLog posts an upload. When STS is in use and the token has expired,
 * sendLog instead parks the log in pendingLogs and requests a new token; StsTokenListener then
 * calls updateCredentials and posts each parked log. uploadLog wraps one log in a LogGroup and
 * dispatches it.
 */
package sls.client;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.nornezo.log_service_base.SLSLog;
import com.nornezo.log_service_base.model.Log;
import com.nornezo.log_service_base.model.LogGroup;
import com.nornezo.log_service_base.model.SLSConfig;
import com.nornezo.log_service_base.model.STSCacheBean;
import com.nornezo.stshelper.STSUtils;
import com.nornezo.stshelper.bean.CredentialsBean;
import com.nornezo.stshelper.bean.STSConfig;

import java.util.ArrayList;
import java.util.List;

import sls.auth.AccessKeyCredentials;
import sls.auth.CredentialsProvider;
import sls.auth.StsCredentials;
import sls.core.RequestDispatcher;
import sls.request.LogRequest;

public class SlsClient {

    public SLSConfig config;
    public ClientConfig clientConfig;
    public CredentialsProvider credentialProvider;
    public LogClient logClient;
    public STSUtils stsUtils;

    public Handler handler;

    public boolean useSts;
    public boolean started = false;

    public List<STSCacheBean> pendingLogs = new ArrayList<>();

    public void start(Context context, SLSConfig slsConfig, STSConfig stsConfig, boolean useSts, boolean isEnableLog, ClientConfig clientConfig) {
        // A null context, a null config or a config that fails its own check stops start before
        // any field is set.
        if (context == null || slsConfig == null || !slsConfig.check()) {
            throw new IllegalArgumentException("日志 SLS 参数有误！");
        }

        this.config = slsConfig;
        if (clientConfig == null) {
            this.clientConfig = new ClientConfig();
        } else {
            this.clientConfig = clientConfig;
        }

        this.useSts = useSts;

        // With STS, the client starts with a no-argument StsCredentials and receives real
        // credentials asynchronously through InitialStsListener.
        if (useSts) {
            credentialProvider = new StsCredentials();
            logClient = new LogClient(context.getApplicationContext(),slsConfig.project, slsConfig.endpoint,isEnableLog, credentialProvider, this.clientConfig);
            stsUtils = new STSUtils();

            stsUtils.init(context, stsConfig);
            stsUtils.getStsToken(new InitialStsListener(this));
        } else {
            // Without STS, the access key id and secret from stsConfig are used directly for every
            // request.
            credentialProvider = new AccessKeyCredentials(stsConfig.getAccessKeyId(), stsConfig.getAccessKeySecret());
            logClient = new LogClient(context.getApplicationContext(),slsConfig.project, slsConfig.endpoint,isEnableLog,credentialProvider, this.clientConfig);
            String key = stsConfig.getAccessKeyId();
            String secret = stsConfig.getAccessKeySecret();
            if (logClient != null) {
                logClient.setCredentialProvider(new AccessKeyCredentials(key, secret));
            }
        }
        handler = new Handler(Looper.getMainLooper());
        started = true;
        SLSLog.logInfo("SLS BASE VERSION = 1.0.11");
    }

    public final void updateCredentials(CredentialsBean bean){
        if(bean != null){
            if (logClient != null) {
                StsCredentials credentials = new StsCredentials(bean.getAccessKeyId(), bean.getAccessKeySecret(),bean.getSecurityToken());
                RequestDispatcher dispatcher = logClient.dispatcher;
                if (dispatcher != null) {
                    // Only the dispatcher's provider is replaced; the credentialProvider field
                    // still holds the object chosen in start.
                    dispatcher.credentialProvider = credentials;
                }
            }
        }
    }

    public final void sendLog(Log log, String ip) {
        // Each send that finds the token expired queues its log and asks for another token, so
        // several sends during expiry start several token requests.
        if (useSts && stsUtils.isTokenexpired()) {
            //如果用sts，需要确定sts的有效期，如果失效了，就进行请求获取新的token。
            STSCacheBean cachedLog = new STSCacheBean(log, ip);
            pendingLogs.add(cachedLog);
            stsUtils.getStsToken(new StsTokenListener(this));
        } else {
            handler.post(new SendLogTask(this, log, ip));
        }
    }

    public final void uploadLog(Log log, String ip){

        // The IP becomes the group's source; an empty or null IP is replaced by " no ip ".
        LogGroup logGroup = new LogGroup("sls", TextUtils.isEmpty(ip) ? " no ip ":ip);
        logGroup.PutLog(log);
        try {
            LogRequest request = new LogRequest(config.project, config.logStore, logGroup);
            // The upload callback is stored under this request before dispatch, so it is already
            // present when the result comes back.
            logClient.callbacks.put(request, new LogUploadCallback(this));
            logClient.dispatcher.dispatch(request, logClient.requestCallback);
        } catch (LogException e) {
            SLSLog.logError("upload failed , LogException");
            e.printStackTrace();
        }
    }
}
