/*
 * Builds a RequestDispatcher from the endpoint, credentials and ClientConfig. When caching is on,
 * it also starts a daemon timer that runs CacheManager's network task at the configured interval.
 * The dispatcher, the Request-to-SendCallback map and the cache manager are public fields, and
 * getCallbacks exposes the map by a static call.
 */
package sls.client;

import android.content.Context;

import com.nornezo.log_service_base.SLSLog;

import java.util.Map;
import java.util.Timer;
import java.util.concurrent.ConcurrentHashMap;

import sls.auth.CredentialsProvider;
import sls.callback.SendCallback;
import sls.core.RequestDispatcher;

/**
 * The SLS client of one project and endpoint: sends through its dispatcher and, with caching on,
 * keeps failed log groups in the local store for CacheManager to resend.
 */
public class LogClient {
    public Context context;
    public String endpoint;
    public String project;
    public RequestDispatcher dispatcher;
    public Map<Request, SendCallback> callbacks = new ConcurrentHashMap<>();
    public CachingRequestCallback requestCallback;
    public ClientConfig.SendPolicy sendPolicy;
    public boolean cacheEnabled;
    public CacheManager cacheManager;

    public LogClient(Context context, String project, String endpoint, boolean isEnableLog,
                     CredentialsProvider credentialsProvider, ClientConfig config) {
        this.context = context;
        this.project = project;
        this.endpoint = endpoint;
        this.sendPolicy = config.sendPolicy;
        // A null cacheEnabled in the config counts as off.
        this.cacheEnabled = Boolean.TRUE.equals(config.cacheEnabled);
        if (isEnableLog) {
            SLSLog.enableLog();
        }
        this.dispatcher = new RequestDispatcher(endpoint, credentialsProvider, config);
        this.requestCallback = new CachingRequestCallback(this);
        if (cacheEnabled) {
            cacheManager = new CacheManager(this);
            cacheManager.checkIntervalMs = config.cacheIntervalMs;
            // A daemon timer does not keep the process alive; its first run comes one interval
            // after construction, then once per interval.
            cacheManager.timer = new Timer("sls-cache", true);
            cacheManager.timer.schedule(new CacheManager.NetworkTimerTask(cacheManager),
                    cacheManager.checkIntervalMs, cacheManager.checkIntervalMs);
        }
    }

    public void setCredentialProvider(CredentialsProvider provider) {
        // Only later dispatch calls see the new provider, because dispatch reads this field once
        // per request.
        dispatcher.credentialProvider = provider;
    }

    public static Map<Request, SendCallback> getCallbacks(LogClient client) {
        return client.callbacks;
    }
}
