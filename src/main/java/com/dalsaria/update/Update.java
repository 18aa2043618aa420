/*
 * Asks a server whether a newer build of the app exists and shows an update dialog when one is
 * offered. The Activity constructor stores the application context, initialises the downloader and
 * channel, registers itself as the shared instance and starts a background ping. startUpdate then
 * reads the installed version code and posts the request, and its callback passes the parsed reply
 * to handleUpdateInfo. That method weighs the server code, the update flag and a stored skip
 * entry, launches UpdateDialog with the reply and reports the outcome through the static
 * UpdateCallback. Install results are forwarded by separate public methods, and a two-thread
 * executor runs the ping and the reading of its output.
 */
package com.dalsaria.update;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import com.dalsaria.edeviceid.DeviceUtils;
import com.dalsaria.update.bean.UpdateInfo;
import com.dalsaria.update.http.HttpClient;
import com.dalsaria.update.parser.JsonParser;
import com.dalsaria.update.util.ApkInstaller;
import com.dalsaria.update.util.Encoder;
import com.dalsaria.update.util.ScreenUtils;
import com.dalsaria.update.util.Signer;
import com.dalsaria.update.util.UpdateConstants;
import com.dalsaria.update.util.UpdateLogger;
import com.dalsaria.update.util.UpdateStats;
import com.dalsaria.update.view.UpdateDialog;

import app.download.DownloadManager;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class Update {
    /**
     * Bundle key under which the system-app flag travels to UpdateDialog alongside the server
     * reply.
     */
    public static final String KEY_IS_SYSTEM_APP = "IS_SYSTEM_APP";

    /**
     * The public constructor sets this, so getInstance returns the configured object once an
     * Update has been built with an Activity. Before that, getInstance creates a bare one with no
     * context or activity.
     */
    private static Update instance;

    public Application context;
    /**
     * Placeholder until startUpdate reads the installed version code; handleUpdateInfo compares
     * the server code against this value.
     */
    private int localVersionCode = 9999;
    private String appKey = "";
    /**
     * Stored by startUpdate; it lets the second branch of handleUpdateInfo open the dialog even
     * when the offered code appears in the skip entry.
     */
    private boolean forceUpdate = false;
    private boolean isSystemApp;

    /**
     * Static, so a listener registered through setUpdateLisener on any instance is the one the
     * HTTP callback calls.
     */
    public static UpdateCallback updateCallback;
    private InstallCallback installCallback;
    /**
     * A weak reference, so this helper does not keep the Activity alive; get() returns null once
     * the Activity has been collected.
     */
    public WeakReference<Activity> activity;
    public String channel = "";
    /**
     * Defaults to the device model and is sent as the model parameter of the update request.
     */
    public String mode = Build.MODEL;

    /**
     * readPingOutput overwrites this with the first non-empty line that ping prints; until then it
     * keeps its initial text.
     */
    public static String pingHost ="empty";

    public interface UpdateCallback {
        public void whetherUpdate(boolean r);

        public void onUpdateDialogShow();

        public void onUpdateDialogDismiss();
    }

    public void setUpdateLisener(UpdateCallback updateCallback) {
        this.updateCallback = updateCallback;
    }

    public interface InstallCallback {
        public void installSucess();

        public void installFail();
    }

    public void setInstallLinsener(InstallCallback installCallback) {
        this.installCallback = installCallback;
    }

    /**
     * @return the activity
     */
    public Activity getActivity() {
        // Returns null when the referent has been cleared.
        if (this.activity.get() != null) {
            return this.activity.get();
        }
        return null;
    }

    private Update(){
    }

    /**
     * Two threads: one task runs the ping command and queues a second task that reads the
     * command's output.
     */
    private static final ExecutorService executor = Executors.newFixedThreadPool(2);

    /**
     * Registers this object as the shared instance, so it must run before getInstance is relied
     * on. The application context is kept for starting activities and reading preferences, and it
     * outlives the Activity.
     */
    public Update(Activity activity, String _appKey) {
        instance = this;
        this.context = activity.getApplication();
        this.appKey = _appKey;
        this.activity = new WeakReference<Activity>(activity);
        ScreenUtils.init(context);
        DownloadManager.getInstance(context).initDownloader(UpdateConstants.downloadTag);
        channel = ApkInstaller.getChannel(context);
        // 有替身服务器时（StandInServer 设置 stubs.server）只 ping 它的主机
        String standIn = System.getProperty("stubs.server");
        // getHost keeps only the host part of the property's URL, because ping takes a bare host
        // name.
        this.pingHost(standIn != null ? Uri.parse(standIn).getHost() : "update.vendor.example");
    }

    /**
     * 单例
     *
     * @return
     */
    public static Update getInstance() {
        if (instance == null) {
            instance = new Update();
        }
        return instance;
    }

    /**
     * 向服务端请求，传递版本信息
     */
    public void startUpdate(boolean forceUpdate) {
        // Order matters here: prepare runs before the version code is read, and localVersionCode
        // must be set before the request because the reply is compared against it.
        this.forceUpdate = forceUpdate;
        //初始化
        ApkInstaller.prepare(context);
        localVersionCode = ApkInstaller.getVersionCode(context, context.getPackageName());
        //向服务器端请求数据
        requestUpdateInfo(appKey, String.valueOf(localVersionCode), channel);

        UpdateLogger.log("SDK_INT:" + android.os.Build.VERSION.SDK_INT);
        UpdateLogger.log("targetSdkVersion:" + context.getApplicationInfo().targetSdkVersion);
    }

    /**
     * 向服务端请求更新数据
     *
     * @param appKey
     * @param versionCode
     * @param channel
     */
    private void requestUpdateInfo(String appKey, String versionCode, String channel) {

        Map<String, String> param = new HashMap<>();
        try {
            // Each value is encoded separately. If one encode throws, the puts after it in this
            // block are skipped, only the message is logged, and the request is still sent.
            param.put("appkey", Encoder.encode(appKey));
            param.put("code", Encoder.encode(versionCode));
            param.put("channel", Encoder.encode(channel));
            param.put("sdkversion", Encoder.encode("2.2.3"));
        } catch (Exception e) {
            UpdateLogger.log(e.getMessage());
        }
        try {
            // The Activity is read through the weak reference. If this lookup or its encoding
            // throws, the device id and model parameters are left out and the request still goes
            // ahead.
            String deviceEid=DeviceUtils.getDeviceIdByHardware(activity.get());
            param.put("deviceEid", Encoder.encode(deviceEid));
            param.put("model", Encoder.encode(this.getMode()));
        } catch (Exception e) {
            UpdateLogger.log(e.getMessage());
        }

        // The token signs the raw, unencoded values joined in order. For example, appKey abc,
        // version 12 and channel tv give the signed text abc12tv.
        param.put("token", Signer.sign(appKey + versionCode + channel));

        HttpClient.post("http://update.vendor.example/api/updatea", param, new HttpClient.Callback() {
            @Override
            public <T> void onSuccess(T data) {
                // A null parsed result is treated as no update, so the caller still receives
                // whetherUpdate(false).
                if (data == null) {
                    if (updateCallback != null)
                        updateCallback.whetherUpdate(false);
                    UpdateLogger.log("更新信息为空");
                    return;
                }
                // The parsed result is cast here; anything other than an UpdateInfo would throw
                // ClassCastException.
                handleUpdateInfo((UpdateInfo) data);
            }

            @Override
            public void onResponse(String result) {
                // Only logs the raw body; the decision is made in onSuccess.
                UpdateLogger.log("获取更新信息 response:" + result);
            }

            @Override
            public void onError(String err) {
                // The error and failure paths both report no update to the listener, and only this
                // one logs the message.
                UpdateLogger.log("获取更新信息 err:" + err);
                if (updateCallback != null)
                    updateCallback.whetherUpdate(false);
            }

            @Override
            public void onFailure(String message) {
                if (updateCallback != null)
                    updateCallback.whetherUpdate(false);
            }
        }, new JsonParser());
    }

    /**
     * 处理更新
     *
     * @param updateInfo
     */
    private void handleUpdateInfo(UpdateInfo updateInfo) {
        // The received info is reported before any decision is made, whichever branch follows.
        UpdateStats.report(context, updateInfo, 0, false);
        SharedPreferences sharedPreferences = context.getSharedPreferences("isSkip", Context.MODE_PRIVATE);
        // An empty default means no skip entry has been stored.
        String skipcode = sharedPreferences.getString("skip", "");
        UpdateLogger.logEvent("onClick", "toUpadteDialog" + skipcode);
        // The first branch needs a server code newer than the installed one, an update flag of
        // exactly Yes, and no skip entry. parseInt throws NumberFormatException on a non-numeric
        // code. For example, with local 100, server 105 and an empty entry, the dialog opens.
        if (Integer.parseInt(updateInfo.getCode()) > localVersionCode && updateInfo.getUpdate().equals("Yes") && skipcode.length() == 0) {
            Intent intent = new Intent(context, UpdateDialog.class);
            // This flag is required because the dialog is started from the application context
            // rather than from an Activity.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            Bundle bundle = new Bundle();
            // UpdateInfo and its nested bean are Serializable, so the whole reply can travel in
            // the extras.
            bundle.putSerializable("apkMessage", updateInfo);
            bundle.putBoolean(KEY_IS_SYSTEM_APP, isSystemApp);
            intent.putExtras(bundle);
            context.startActivity(intent);

            if (updateCallback != null)
                updateCallback.whetherUpdate(true);
        } else if (Integer.parseInt(updateInfo.getCode()) > localVersionCode && updateInfo.getUpdate().equals("Yes") && (!skipcode.contains(String.valueOf(updateInfo.getCode())) || forceUpdate)) {
            Intent intent = new Intent(context, UpdateDialog.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            Bundle bundle = new Bundle();
            bundle.putSerializable("apkMessage", updateInfo);
            bundle.putBoolean(KEY_IS_SYSTEM_APP, isSystemApp);
            intent.putExtras(bundle);
            context.startActivity(intent);

            if (updateCallback != null)
                updateCallback.whetherUpdate(true);
        } else {
            // Reached when the code is not newer, the flag is not Yes, or the code was skipped
            // without force; the listener hears false.
            if (updateCallback != null)
                updateCallback.whetherUpdate(false);
        }
    }


    public void setSystemApp(boolean systemApp) {
        isSystemApp = systemApp;
    }

    /**
     * 设置是否显示Log
     *
     * @param b
     */
    public void showLog(Boolean b) {
        UpdateLogger.setEnabled(b);
    }


    public String getChannel() {
        // Re-reads the channel from the installer whenever the stored value is null or empty, for
        // example after setChannel with an empty string.
        if(TextUtils.isEmpty(channel))
            channel=ApkInstaller.getChannel(context);
        return channel;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    public String getMode() {
        return this.mode;
    }

    public void setMode(String mode) {
        this.mode = mode;
    }


    /**
     * 将updateDialog关闭
     */
    public void dismissUpdateDialog() {
        try {
            // Any failure while closing the dialog is printed and swallowed.
            UpdateSession.getInstance().close(UpdateDialog.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 安装成功
     */
    public void installSucess() {
        // Forwards the result to the listener set by setInstallLinsener and does nothing when none
        // is set; installFail below works the same way.
        if (installCallback != null)
            installCallback.installSucess();
    }

    /**
     * 安装失败
     */
    public void installFail() {
        if (installCallback != null)
            installCallback.installFail();
    }

    public void exit() {
        // Finishes the Activity if it is still referenced, then System.exit(0) ends the whole
        // process.
        if (getActivity() != null)
            getActivity().finish();
        System.exit(0);
    }



    public void pingHost(final String host) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // -c 1 sends a single echo request and -w 2 caps the run at two seconds. A
                    // second executor task reads the output, so this one returns at once.
                    Process process = Runtime.getRuntime().exec( "ping -c 1 -w 2 "+host );
                    readPingOutput(process);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }



    // Keeps the first non-empty line of the ping output, then drains the error stream
    private void readPingOutput(final Process process){
        if (executor != null) {
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    BufferedReader reader = null;
                    BufferedReader err = null;
                    try {
                        StringBuilder sb =new StringBuilder();
                        reader = new BufferedReader( new InputStreamReader(process.getInputStream()));
                        err = new BufferedReader( new InputStreamReader(process.getErrorStream()));

                        String line ;
                        // Stops at the first non-empty line and stores it in the static pingHost.
                        // If stdout ends without such a line, pingHost keeps its earlier value.
                        while ((line = reader.readLine ()) != null)
                        {
                            if(!TextUtils.isEmpty(line))
                            {
                                pingHost=line;
                                break;
                            }else {
                                sb.append(line);
                            }
                        }
                        // Once stdout is done, the error stream is read to its end before the
                        // finally block runs.
                        while ((line = err.readLine ()) != null)
                        {
                            sb.append(line);
                        }
                    }
                    catch(Exception e)
                    {
                        e.printStackTrace();
                    }
                    finally
                    {
                        try { if (reader != null) reader.close(); } catch (Exception e) { e.printStackTrace(); }
                        try { if (err != null) err.close(); } catch (Exception e) { e.printStackTrace(); }
                        // This runs even after an exception, so the ping process is torn down in
                        // every outcome of the try block.
                        process.destroy();
                    }
                }
            });
        }
    }
}
