/*
 * Entry point of the live SDK, and init must run once before the SDK is used, because a second
 * call throws. init checks its arguments and compares the host app's signing SHA-1 with an
 * allow-list. It then copies debug switches from system properties into FunctionConfig and static
 * fields, sets up device info and statistics, detects ExoPlayer, and settles the region. When no
 * location is passed, the region comes from an IP lookup whose result is reported and then handed
 * to the caller's onQueryResult. Otherwise the given location is reported directly. getUTCTimeStr
 * is an independent static helper.
 */
package com.nornezo.iptv;

import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import com.nornezo.decode.DecryptUtil;
import com.nornezo.iptv.Common.FunctionConfig;
import com.nornezo.iptv.bean.InitConfig;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

import live.api.LiveRequests;
import live.user.ServerConfig;
import live.user.UserManager;
import live.util.SystemPropertyReader;
import live.util.SdkLog;
import live.util.SignatureVerifier;
import live.util.Statistics;

/**
 * 直播SDK外部调用类
 */
public class WasuSDK {
    public static boolean IS_HTTPDNS_ENABLE = true;

    public InitConfig mInitConfig;
    public boolean isInited = false;
    /**
     * Set by init only when the ExoPlayer class can be loaded; it stays false otherwise.
     */
    public boolean exoAvailable = false;

    /**
     * 全局Context
     */
    public Context mContext;

    /**
     * 是否是测试模式
     */
    public static boolean isTestModel;

    // 重置okhttp客户端
    public void reInitOkHttp() {
        // Nulls both static client fields on LiveRequests, so the change affects every user of
        // those fields in the process.
        LiveRequests.defaultClient = null;
        LiveRequests.noRedirectClient = null;
    }

    public Context getContext() {
        return mContext;
    }

    public void init(Context context, String userId, String thirdtVId, String location, InitConfig config, final onQueryResult<String> callback) {
        // Checked first, so a repeated call throws before touching any state.
        if(isInited) {
            throw new RuntimeException("sdk has bean inited !");
        }
        if (context == null) {
            throw new IllegalArgumentException("context can not be null");
        }
        // Keeping the application context avoids holding on to an Activity. The signature check,
        // Statistics and the Toast still receive the original context.
        mContext = context.getApplicationContext();//使用全局Context
        mInitConfig = config;

        // Only a null config is accepted, and anything else throws. As a result, getInitConfig
        // returns null after any successful init.
        if(config != null) {
            throw new RuntimeException("请勿传入 config ！");
        }

        new HashMap<String, Object>();

        // 校验apk签名的SHA-1，多个合法值以#分隔
        SignatureVerifier sv = new SignatureVerifier(context,
                "6C:F6:5F:1A:3D:03:3F:7E:0C:C4:74:5E:36:03:77:C0:9D:93:0E:06#79:2B:AE:F4:17:6C:74:B8:77:23:47:A0:0C:20:0B:57:EE:A1:15:54");
        boolean signValid = false;
        // The check needs both the computed SHA-1 (held in sv.md5) and the allow-list. If either
        // is empty, signValid stays false and init throws below.
        if (!TextUtils.isEmpty(sv.md5) && !TextUtils.isEmpty(sv.key)) {
            String[] allowed = sv.key.split("#");
            sv.md5 = sv.md5.trim();
            SdkLog.logInfo("当前apk获得的sha1 = " + sv.md5);
            if (allowed != null && allowed.length > 0) {
                for (int i = 0; i < allowed.length; i++) {
                    // Exact string match, and only the computed value is trimmed, so case and
                    // colon layout must match an entry precisely.
                    if (!TextUtils.isEmpty(allowed[i]) && sv.md5.equals(allowed[i])) {
                        signValid = true;
                        break;
                    }
                }
            }
        } else {
            SdkLog.logError("未给定真实的签名 SHA-1 值");
        }
        if (!signValid) {
            throw new RuntimeException("sign error!");
        }

        // Each switch follows the same rule: "1" turns it on, "2" turns it off, and an empty or
        // other value leaves the current setting. The first two keys are dotted and the rest use
        // underscores.
        SystemPropertyReader propertyReader = new SystemPropertyReader();
        String log_debug = propertyReader.getSystemProperty("debug.wasulive.logdebug");
        if (!TextUtils.isEmpty(log_debug)) {
            if (log_debug.equals("1")) {
                FunctionConfig.LOG_DEBUG = true;
                SdkLog.logInfo("ConfigUtils读取到配置，LOG_DEBUG 打开");
            } else if (log_debug.equals("2")) {
                FunctionConfig.LOG_DEBUG = false;
                SdkLog.logInfo("ConfigUtils读取到配置，LOG_DEBUG 关闭");
            }
        }
        String protection = propertyReader.getSystemProperty("debug.wasulive.protection");
        if (!TextUtils.isEmpty(protection)) {
            if (protection.equals("1")) {
                FunctionConfig.PROVINCEID_PROTECTION = true;
                SdkLog.logInfo("ConfigUtils读取到配置，PROVINCEID_PROTECTION 打开");
            } else if (protection.equals("2")) {
                FunctionConfig.PROVINCEID_PROTECTION = false;
                SdkLog.logInfo("ConfigUtils读取到配置，PROVINCEID_PROTECTION 关闭");
            }
        }
        String debug_wasulive_testmode = propertyReader.getSystemProperty("debug_wasulive_testmode");
        if (!TextUtils.isEmpty(debug_wasulive_testmode)) {
            if (debug_wasulive_testmode.equals("1")) {
                // Test mode is static, so it persists across SdkManager instances and later shows
                // a Toast at the end of init.
                isTestModel = true;
                SdkLog.logInfo("ConfigUtils读取到配置，TestModel 打开");
            } else if (debug_wasulive_testmode.equals("2")) {
                isTestModel = false;
                SdkLog.logInfo("ConfigUtils读取到配置，TestModel 关闭");
            }
        }
        String debug_wasulive_uploaderror = propertyReader.getSystemProperty("debug_wasulive_uploaderror");
        if (!TextUtils.isEmpty(debug_wasulive_uploaderror)) {
            if (debug_wasulive_uploaderror.equals("1")) {
                FunctionConfig.UPLOAD_ERROR = true;
                SdkLog.logInfo("ConfigUtils读取到配置，UploadError 打开");
            } else if (debug_wasulive_uploaderror.equals("2")) {
                FunctionConfig.UPLOAD_ERROR = false;
                SdkLog.logInfo("ConfigUtils读取到配置，UploadError 关闭");
            }
        }
        String debug_wasulive_httploglevel = propertyReader.getSystemProperty("debug_wasulive_httploglevel");
        if (!TextUtils.isEmpty(debug_wasulive_httploglevel)) {
            // Copied verbatim with no check of its value.
            FunctionConfig.HTTP_LOG_LEVEL = debug_wasulive_httploglevel;
            SdkLog.logInfo("ConfigUtils读取到配置，httploglevel = " + FunctionConfig.HTTP_LOG_LEVEL);
        }

        UserManager.getInstance().initDeviceInfo();

        Statistics.getInstance().init2(context);


        // Detects ExoPlayer on the classpath. A missing class only prints a stack trace and leaves
        // exoAvailable false.
        try {
            Class.forName("com.google.android.exoplayer2.ExoPlayer");
            exoAvailable = true;
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }


        SdkLog.logInfo("init = " + userId + " , stbId = " + thirdtVId + " , location = " + location);

        //兼容location为空
        if(TextUtils.isEmpty(location)) {
            //初始化获取地区
            LiveRequests.getIpProvider().forceUpdateIP(new onQueryResult() {
                @Override
                public void onSuccess(Object data) {
                    String provinceId = (String) data;
                    // An empty province id is still treated as success: it is logged, reported and
                    // passed to the callback.
                    if (TextUtils.isEmpty(provinceId)) {
                        SdkLog.logInfo("init is success! but provinceId is empty , ip = " +
                                LiveRequests.getIpProvider().getIp() + ", stbId = " + thirdtVId);
                    }
                    reportLocation(userId, thirdtVId, provinceId);

                    if (callback != null) {
                        callback.onSuccess(provinceId);
                    }
                }

                @Override
                public void onFailed(String code, String msg) {
                    SdkLog.logError("init 预登录获取省份信息失败！");
                    // The lookup's code and message are forwarded unchanged to the caller.
                    if (callback != null) {
                        callback.onFailed(code, msg);
                    }
                }
            },false);
        } else {
            //使用传入的地区
            SdkLog.logInfo("直接传入地区进行初始化,location = " + location);
            // With a supplied location the callback is not invoked at all.
            reportLocation(userId, thirdtVId, location);
        }


        SdkLog.logInfo("SDK VERSION = 6.4");
        // Set before the asynchronous IP lookup finishes, so a second init throws even while that
        // lookup is pending.
        isInited = true;
        if(isTestModel) {
            Toast.makeText(context, "当前在demo_sdk测试环境" , Toast.LENGTH_SHORT).show();
        }

        // Failures from DecryptUtil.init are logged or printed and swallowed, so init still
        // completes.
        if (!TextUtils.isEmpty(ServerConfig.encoded)) {
            try {
                DecryptUtil.init(ServerConfig.encoded);
            } catch (NoSuchMethodError e) {
                SdkLog.logError("兼容旧版 Decrypt");
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * 是否集成exoplayer库
     */
    public boolean isExoContain() {
        return exoAvailable;
    }

    /**
     * Used by init for both the looked-up and the supplied region.
     */
    public final void reportLocation(String userKey, String stbId, String location) {
        Statistics.getInstance().reportLoad(userKey, stbId, location);
    }

    /**
     * 内部调用时使用
     */
    public InitConfig getInitConfig()  {
        return mInitConfig;
    }

    /**
     * Subtracts the default zone and DST offsets so that formatting in the local zone prints UTC
     * wall-clock time. For example, 20:00 in UTC+8 with no DST prints as 12:00. A format failure
     * returns null, but an invalid pattern throws from the SimpleDateFormat constructor, outside
     * the try.
     */
    public static String getUTCTimeStr(Date date, String format){
        SimpleDateFormat sdf = new SimpleDateFormat(format);
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        int zoneOffset = cal.get(java.util.Calendar.ZONE_OFFSET);
        int dstOffset = cal.get(java.util.Calendar.DST_OFFSET);
        cal.add(java.util.Calendar.MILLISECOND, -(zoneOffset + dstOffset));
        date = cal.getTime();

        String utcStr;
        try {
            utcStr = sdf.format(date);
        } catch (Exception e) {
            utcStr = null;
            e.printStackTrace();
        }
        return utcStr;
    }

    /**
     * Callback for asynchronous results: exactly one of onSuccess or onFailed is called per query
     * in init's lookup.
     */
    public static abstract interface onQueryResult<T> {
        public void onSuccess(T data);
        public void onFailed(String errCode, String errMsg);
    }
}
