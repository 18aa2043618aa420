/*
 * Describes how to launch another app in an `AppInfo` and then launches it. `jsonToAppInfo` fills
 * an `AppInfo` from JSON, and `open` turns it into one Intent and starts it as an activity, a
 * broadcast or a service. `url` is never read from JSON, so it takes effect only when a caller
 * sets it directly. `open` reports success only when the start call returns without throwing.
 */
package com.syterix.mylibbase;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.syterix.mylibprintlog.ConfigureLog4J;
import com.syterix.mylibprintlog.Logger;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class OpenAppUtils {
    private final static Logger Log = Logger.getLogger(OpenAppUtils.class);

    /**
     * Codes matched by the switch in `open`.
     */
    public static final int OPEN_TYPE_ACTIVITY = 0;//默认为activity方式打开
    public static final int OPEN_TYPE_BROADCAST = 1;//以广播形式打开
    public static final int OPEN_TYPE_SERVICE = 2;//以服务形式打开

    /**
     * Mutable holder; a null or empty field means "not set", and `open` skips it.
     */
    public static class AppInfo {
        public String appPackageName = null;
        public String activityName = null;
        public String action = null;
        public String url = null;
        public int openType = OPEN_TYPE_ACTIVITY;
        /**
         * Added on top of `FLAG_ACTIVITY_NEW_TASK`, which `open` always sets first.
         */
        public int[] flags = null;
        /**
         * `open` forwards only Integer, String, JSONObject, JSONArray and Boolean values; values
         * of any other type are dropped.
         */
        public Map<String, Object> params = null;//打开参数 如intent.put(key, value)
        public String category = null;//跳转category
    }

    /**
     * Returns null when `obj` is null or `appPackageName` is absent or empty. For example,
     * {"appPackageName":"p","openType":1} yields an `AppInfo` for package p with `openType` 1 and
     * every other field null.
     */
    public static AppInfo jsonToAppInfo(JSONObject obj) {
        AppInfo appInfo = null;
        if (null != obj) {
            String appPackageName = JSONUtils.getString(obj, "appPackageName", null);
            Log.info("jsonToAppInfo appPackageName=" + appPackageName);
            if (!TextUtils.isEmpty(appPackageName)) {
                appInfo = new AppInfo();
                appInfo.appPackageName = appPackageName;
                appInfo.activityName = JSONUtils.getString(obj, "activityName", null);
                appInfo.action = JSONUtils.getString(obj, "action", null);
                appInfo.openType = JSONUtils.getInt(obj, "openType", OPEN_TYPE_ACTIVITY);
                JSONArray jsonArrayFlags = JSONUtils.getJSONArray(obj, "flags", null);
                if (null != jsonArrayFlags) {
                    // An empty array leaves `flags` null rather than a zero-length array.
                    if (jsonArrayFlags.length() > 0) {
                        appInfo.flags = new int[jsonArrayFlags.length()];
                        for (int i = 0; i < jsonArrayFlags.length(); i++) {
                            // `FLAG_ACTIVITY_NEW_TASK` is passed as the fallback value for entry
                            // i.
                            int flag = JSONUtils.getInt(jsonArrayFlags, i, Intent.FLAG_ACTIVITY_NEW_TASK);
                            appInfo.flags[i] = flag;
                        }
                    }
                }
                JSONObject paramObj = JSONUtils.getJSONObject(obj, "params", null);
                if (null != paramObj) {
                    Map<String, Object> paramMap = new HashMap<String, Object>();
                    for (Iterator it = paramObj.keys(); it.hasNext(); ) {
                        String key = (String) it.next();
                        // `opt` keeps the raw JSON value, so a number may arrive as Integer, Long
                        // or Double. Only the Integer case survives `open`.
                        Object value = paramObj.opt(key);
                        Log.info("jsonToAppInfo key=" + key + "; value=" + value);
                        paramMap.put(key, value);
                    }
                    appInfo.params = paramMap;
                }
                appInfo.category = JSONUtils.getString(obj, "category", null);
            }
        }
        return appInfo;
    }

    /**
     * Returns false when `mContext` or `appInfo` is null, or when building or starting the intent
     * throws.
     */
    public static boolean open(Context mContext, AppInfo appInfo) {
        Log.info("mContext=" + mContext + " appInfo=" + appInfo);
        boolean isSuccess = false;
        if (null != mContext && null != appInfo) {
            Log.info("appPackageName=" + appInfo.appPackageName + " activityName=" + appInfo.activityName + " action=" + appInfo.action + " url=" + appInfo.url + " openType=" + appInfo.openType + " flags=" + appInfo.flags);
            Intent intent = new Intent();
            // An explicit component takes priority; with only a package, the package's launch
            // intent is used instead.
            if (!TextUtils.isEmpty(appInfo.activityName) && !TextUtils.isEmpty(appInfo.appPackageName)) {//activityName不为空 且 appPackageName不为空时
                ComponentName componentName = new ComponentName(appInfo.appPackageName, appInfo.activityName);
                intent.setComponent(componentName);
            } else if (!TextUtils.isEmpty(appInfo.appPackageName)) {//appPackageName不为空
                // When the package has no launch intent, this returns null and the blank intent is
                // kept. The target then depends only on the action, category and url set below.
                Intent intent2 = mContext.getPackageManager().getLaunchIntentForPackage(appInfo.appPackageName);
                if (null != intent2) {
                    intent = intent2;
                }
            }
            if (!TextUtils.isEmpty(appInfo.category)) {
                intent.addCategory(appInfo.category);
            }
            if (null != appInfo.params) {
                for (Map.Entry<String, Object> param : appInfo.params.entrySet()) {
                    String key = param.getKey();
                    Object value = param.getValue();
                    if (value instanceof Integer) {
                        intent.putExtra(key, (Integer) value);
                        Log.info("Integer params key=" + key + " value=" + value);
                    } else if (value instanceof String) {
                        intent.putExtra(key, (String) value);
                        Log.info("String params key=" + key + " value=" + value);
                    } else if (value instanceof JSONObject) {
                        // JSON objects and arrays travel as their string form, so the receiver
                        // must parse them back.
                        intent.putExtra(key, ((JSONObject) value).toString());
                        Log.info("JSONObject params key=" + key + " value=" + value);
                    } else if (value instanceof JSONArray) {
                        intent.putExtra(key, ((JSONArray) value).toString());
                        Log.info("JSONArray params key=" + key + " value=" + value);
                    } else if (value instanceof Boolean) {
                        intent.putExtra(key, (Boolean) value);
                        Log.info("Boolean params key=" + key + " value=" + value);
                    }
                }
            }
            // Runs after the launch intent is chosen, so a given action replaces the action that
            // intent carried.
            if (!TextUtils.isEmpty(appInfo.action)) {
                intent.setAction(appInfo.action);
            }
            if (!TextUtils.isEmpty(appInfo.url)) {
                // A url with no action defaults to `ACTION_VIEW`. With an action of "a" and a url,
                // the intent keeps "a" and only gains the data URI.
                if (TextUtils.isEmpty(appInfo.action)) {
                    intent.setAction(Intent.ACTION_VIEW);
                }
                Uri uri = Uri.parse(appInfo.url);
                intent.setData(uri);
            }
            // `setFlags` replaces any flags the launch intent carried. `FLAG_ACTIVITY_NEW_TASK` is
            // always included, which lets a non-Activity context start an activity.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            if (null != appInfo.flags) {
                for (int flag : appInfo.flags) {
                    intent.addFlags(flag);
                }
            }
            try {
                // An openType outside 0–2 matches no case. Nothing is started and isSuccess stays
                // false.
                switch (appInfo.openType) {
                    case OPEN_TYPE_ACTIVITY:
                        mContext.startActivity(intent);
                        break;
                    case OPEN_TYPE_BROADCAST:
                        mContext.sendBroadcast(intent);
                        break;
                    case OPEN_TYPE_SERVICE:
                        mContext.startService(intent);
                        break;
                    default:
                        throw new IllegalArgumentException("unknown openType=" + appInfo.openType);
                }
                isSuccess = true;
            } catch (Exception e) {
                // Covers the default case's exception as well as any failure from the start calls;
                // every one of them leaves `isSuccess` false.
                ConfigureLog4J.printStackTrace(e,Log);
            }
        }
        Log.info("open isSuccess=" + isSuccess);
        return isSuccess;
    }
}
