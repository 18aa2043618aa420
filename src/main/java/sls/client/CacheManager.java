/*
 * Re-sends logs that an earlier failed upload stored in the local SLS database. resendCachedLogs
 * reads every stored record, dispatches each record whose endpoint matches the client's, and
 * relies on CachedLogCallback to delete a record once it is sent. NetworkTimerTask triggers the
 * resend: it checks connectivity and the client's send policy before calling resendCachedLogs.
 */
package sls.client;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import com.nornezo.log_service_base.db.SLSDatabaseManager;
import com.nornezo.log_service_base.db.bean.LogEntity;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import sls.request.CacheRequest;

public class CacheManager {

    /** 缓存检查周期，5分钟*/
    public long checkIntervalMs = 5 * 60 * 1000;
    public Timer timer;

    public LogClient client;

    /**
     *
     * @param client 客户端
     */
    public CacheManager(LogClient client) {
        this.client = client;
    }

    public final void resendCachedLogs() {
        List<LogEntity> list = SLSDatabaseManager.logEntityDao().queryRecordFromDB();
        for (LogEntity entity : list) {
            // Records stored for a different endpoint stay in the database and are skipped here.
            if (client.endpoint.equals(entity.getEndPoint())) {
                try {
                    // A new callback is made for each record, so a success deletes exactly the
                    // record that was sent.
                    CachedLogCallback callback = new CachedLogCallback(this, entity);
                    CacheRequest cacheRequest = new CacheRequest(entity.getProject(), entity.getStore(), entity.getJsonString());
                    client.dispatcher.dispatch(cacheRequest, callback);
                } catch (LogException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public void finalize() throws Throwable {
        super.finalize();
        // Cancels any timer when the manager is collected, so its scheduled tasks stop.
        if (this.timer != null) {
            this.timer.cancel();
            this.timer = null;
        }
        Log.d("CacheManager", "CacheManager finalize");
    }

    /**
     * 定时任务
     */
    static class NetworkTimerTask extends TimerTask {

        /**
         * Held weakly so a scheduled task does not keep the manager alive; once the manager is
         * collected, each run returns at once.
         */
        public WeakReference<CacheManager> managerRef;

        public NetworkTimerTask(CacheManager manager) {
            super();
            this.managerRef = new WeakReference<>(manager);
        }

        @Override
        public void run() {
            if (managerRef.get() == null) {
                return;
            }
            ConnectivityManager manager = (ConnectivityManager) managerRef.get().client.context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = manager.getActiveNetworkInfo();
            if (info == null || !info.isConnectedOrConnecting()) {
                //网络不可用，不执行发送
                return;
            }

            //WiFi网络
            boolean needSend = false;
            // WIFI_ONLY sends only when the active network is Wi-Fi; WWAN_OR_WIFI sends on any
            // network that is connected or connecting.
            if(managerRef.get().client.sendPolicy == ClientConfig.SendPolicy.WIFI_ONLY
                    && info.getType() == ConnectivityManager.TYPE_WIFI){
                needSend = true;
            }
            //任意网络
            else if(managerRef.get().client.sendPolicy == ClientConfig.SendPolicy.WWAN_OR_WIFI){
                needSend = true;
            }
            //需要时尝试发送缓存中的日志
            if (needSend) {
                //尝试发送缓存中的日志
                managerRef.get().resendCachedLogs();
            }

        }
    }
}
