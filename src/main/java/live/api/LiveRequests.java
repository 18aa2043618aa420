/*
 * Static helpers shared by the live SDK's network code: parameter signing and encryption helpers,
 * one lazily built OkHttp client with DNS, logging and retry setup, access to the "wasu_live_sdk"
 * SharedPreferences file, and the channel play query. getIpProvider lazily picks one IP provider
 * for the process, and queryChannelProgram uses it to resolve the province id before building its
 * URL. Requests built with newRetryRequestBuilder carry the tag that RetryInterceptor, installed
 * by createHttpClientBuilder, reads to decide on retries.
 */
package live.api;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Base64;

import com.nornezo.httpdns.AbsHttpDns;
import com.nornezo.httpdns.AliyunHttpDns;
import com.nornezo.httpdns.OkHttpDnsImpl;
import com.nornezo.iptv.Common.Contants;
import com.nornezo.iptv.Common.FunctionConfig;
import com.nornezo.iptv.Common.WErrdef;
import com.nornezo.iptv.WasuLiveSDK;
import com.nornezo.iptv.WasuSDK;
import com.nornezo.iptv.bean.ParentRetryRequestParam;
import com.nornezo.iptv.interf.IPInterface;
import com.nornezo.iptv.obmp.bean.ObmpResultBean;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import live.dns.ResolvingDns;
import live.obmp.ObmpPlayCallback;
import live.retry.RetryInterceptor;
import live.util.EditorCompat;
import live.util.ErrorHandler;
import live.util.OkHttpLogger;
import live.util.SdkLog;

import okhttp3.ConnectionPool;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.logging.HttpLoggingInterceptor;

public class LiveRequests {
    public static String redirectUrl;
    public static String currentChannelId;
    public static String currentChannelName;

    public static OkHttpClient defaultClient; // 普通client
    public static OkHttpClient noRedirectClient;

    /**
     * 描述：签名
     *
     * @param params    参数
     * @param appSecret 秘钥
     */
    public static String signParams(Map<String, String> params, String appSecret) {
        // Keys are sorted so the result does not depend on map order; null or empty values are
        // skipped and the secret is always appended last. For {b=2, a=1, c=""} with secret s, the
        // signed text is a=1&b=2&key=s.
        List<String> keys = new ArrayList<String>(params.keySet());
        Collections.sort(keys);
        StringBuffer sb = new StringBuffer();
        for (String key : keys) {
            if (TextUtils.isEmpty(params.get(key))) continue;
            sb.append(key).append("=").append(params.get(key)).append("&");
        }
        sb.append("key=").append(appSecret);
        String signSource = sb.toString();
        String sign = "";
        if (!TextUtils.isEmpty(signSource)) {
            try {
                MessageDigest md5 = MessageDigest.getInstance("MD5");
                // The text is encoded with the platform default charset, and the 16 digest bytes
                // become 32 lowercase hex characters.
                byte[] digest = md5.digest(signSource.getBytes());
                for (byte b : digest) {
                    int unsignedByte = b & 0xff;
                    String hexPair = Integer.toHexString(unsignedByte);
                    // Integer.toHexString drops leading zeros, so byte 0x0a would give "a";
                    // padding keeps every byte at exactly two characters.
                    if (hexPair.length() == 1) hexPair = "0" + hexPair;
                    sign += hexPair;
                }
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
            }
        }
        return sign;

    }

    // 隔2取一，然后反转 例: "05128142370520" 处理后为"2034810"
    public static String takeEvenCharsReversed(String str) {
        // Keeps characters at indices 0, 2, 4 and so on; an odd-length input keeps its last
        // character, so "abcde" gives "ace" and then "eca", and an empty input gives an empty
        // string.
        StringBuffer newString = new StringBuffer();
        int len = str.length();

        // 隔2取一
        for (int i = 0; i < len; i++) {
            if (i % 2 == 0) {
                newString.append(str.charAt(i));
            }
        }
        // 上述隔2取一的结果反转
        return newString.reverse().toString();
    }

    /**
     * 使用HmacSHA256进行加密的函数
     *
     * @param content 待加密的文本
     * @param key     加密时使用的密钥
     * @return Base64编码的签名，失败时为空字符串
     */
    public static String signHmacSha256(String content, String key) {
        String signature = "";
        try {
            //获取hmac_sha256的mac对象
            Mac sha256_HMAC = Mac.getInstance("HmacSHA256");

            // The key uses the platform default charset while the content is UTF-8. NO_WRAP keeps
            // line breaks out of the Base64 result, and any exception yields the empty string
            // instead of propagating.
            SecretKeySpec sha256SecretKey =
                    new SecretKeySpec(key.getBytes(), "HmacSHA256");
            //初始化mac对象
            sha256_HMAC.init(sha256SecretKey);
            //进行hmac_sha256加密
            byte[] bytes = sha256_HMAC.doFinal(content.getBytes("UTF-8"));
            //将加密后的字节数组转换为64进制的字符串
            signature = android.util.Base64.encodeToString(bytes, android.util.Base64.NO_WRAP);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return signature;
    }

    /**
     * 公共参数，需要重试
     */
    public static Request.Builder newRetryRequestBuilder() {
        // 设置重试
        ParentRetryRequestParam requestParam = new ParentRetryRequestParam().setRetryCount(1);
        // 构建请求
        return new Request.Builder().tag(ParentRetryRequestParam.class, requestParam);
    }

    public static IpProviderImpl ipProvider;

    /**
     * 初始化ip接口
     */
    public static synchronized IpProviderImpl getIpProvider() {
        // Synchronized so concurrent first callers share one instance. Whether an InitConfig
        // exists at this first call fixes the implementation for the process: a config supplied
        // later does not switch to the getHsIp variant.
        if (ipProvider == null) {
            if (WasuLiveSDK.getInstance().getInitConfig() != null) {
                SdkLog.logInfo("初始化AcmeIP接口！");
                ipProvider = new InitConfigIpProvider();
            } else {
                SdkLog.logInfo("初始化标准IP接口！");
                ipProvider = new IpProviderImpl();
            }
        }
        return ipProvider;
    }


    /**
     * 获取应用版本名称
     */
    public static String getAppVersionName() {
        try {
            PackageInfo packageInfo = WasuLiveSDK.getInstance().getContext().
                    getPackageManager().
                    getPackageInfo(WasuLiveSDK.getInstance().getContext().getPackageName(), 0);
            return packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            SdkLog.logError("获取版本名称失败");
            e.printStackTrace();
            return "";
        }
    }

    /**
     * 缓存一个值
     */
    public static void putPreference(String key, String value) {
        if (WasuLiveSDK.getInstance().getContext() == null) {
            SdkLog.logError("SPUtils put error! context is null !");
            return;
        }
        if (TextUtils.isEmpty(key)) {
            SdkLog.logError("SPUtils can not put key null!");
            return;
        }
        try {
            SharedPreferences.Editor editor = WasuLiveSDK.getInstance().getContext().getSharedPreferences("wasu_live_sdk", Context.MODE_PRIVATE).edit();
            // A null value is stored as an empty string, which getPreference would return for a
            // missing key too.
            if (value == null) {
                value = "";
            }
            editor.putString(key, value);
            EditorCompat.applyEditor(editor);
        } catch (Exception e) {
            SdkLog.logError("SPUtils putString error!");
            e.printStackTrace();
        }
    }

    /**
     * 清空缓存
     */
    public static void clearPreferences() {
        SdkLog.logInfo("SPUtils clear use default context !");
        if (WasuLiveSDK.getInstance().getContext() == null) {
            SdkLog.logError("SPUtils clear error! context is null !");
            return;
        }
        // mac is read before clear() and written back afterwards together with regist=1, so only
        // these two keys survive; if mac was never stored it comes back as an empty entry.
        String mac = getPreference("mac");
        SharedPreferences.Editor editor = WasuLiveSDK.getInstance().getContext().getSharedPreferences("wasu_live_sdk", Context.MODE_PRIVATE).edit();
        editor.clear();
        EditorCompat.applyEditor(editor);
        putPreference("regist", "1"); // 默认是注册过的
        putPreference("mac", mac);
    }

    /**
     * 获取普通client
     */
    public static OkHttpClient getHttpClient() {
        // Built on first use and then reused by every request sent through getHttpClient, so its
        // connection pool, DNS and interceptors apply across the SDK.
        if (defaultClient == null) {
            defaultClient = createHttpClientBuilder().build();
        }
        return defaultClient;
    }


    /**
     * 获取client构造
     */
    public static OkHttpClient.Builder createHttpClientBuilder() {
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        // 最多16个空闲连接，保活5分钟
        builder.connectionPool(new ConnectionPool(16, 5L, TimeUnit.MINUTES));

        // An exception anywhere in this block is only printed, and the builder is returned with
        // whatever was configured before it. A failure elsewhere in DNS setup would therefore also
        // leave out logging and the retry interceptor.
        try {
            //1.DNS配置
            if (WasuSDK.IS_HTTPDNS_ENABLE) {
                AbsHttpDns absHttpDns = new AliyunHttpDns(WasuLiveSDK.getInstance().getContext(),
                        new String[]{"media.example", "develop.devhost.example"});
                // ResolvingDns wraps the HTTPDNS resolver, which is given the two host names, and
                // records each lookup result; the IPv4 preference flag is passed through.
                OkHttpDnsImpl okHttpDnsImpl = new ResolvingDns(absHttpDns, FunctionConfig.IS_PREFER_IPV4);
                builder.dns(okHttpDnsImpl);
                // patch() keeps the system resolver first; replacing Dns.SYSTEM may then fail
                // (final field) without taking the interceptors below with it.
                try {
                    okHttpDnsImpl.patch();
                } catch (Exception e) {
                    SdkLog.logError("Dns.SYSTEM patch failed: " + e);
                }
            }

            //1.3 日志配置
            if (!TextUtils.isEmpty(FunctionConfig.HTTP_LOG_LEVEL)) {
                OkHttpLogger okHttpLogger = new OkHttpLogger();
                HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor(okHttpLogger);
                // "1" logs request and response lines, "2" adds headers, "3" adds bodies; any
                // other non-empty value installs the interceptor at NONE, which logs nothing.
                switch (FunctionConfig.HTTP_LOG_LEVEL) {
                    case "1":
                        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BASIC);
                        break;
                    case "2":
                        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.HEADERS);
                        break;
                    case "3":
                        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
                        break;
                    default:
                        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.NONE);
                        break;
                }
                builder.addInterceptor(loggingInterceptor);
            }
            SdkLog.logInfo("okhttp输出级别：" + FunctionConfig.HTTP_LOG_LEVEL);
            // Added after the logger, so it runs inside it: the logger sees each call once as the
            // app made it, while retries happen further down the chain.
            builder.addInterceptor(new RetryInterceptor());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return builder;
    }

    /**
     * 加密
     * 先base64编码，然后aes加密
     */
    public static String aesEncryptBase64(String key, String cleartext)
            throws Exception {
        // The cleartext is Base64-encoded with DEFAULT flags, which insert line breaks, and those
        // Base64 bytes are what gets encrypted; the ciphertext is Base64-encoded the same way.
        String mCleartext = Base64.encodeToString(cleartext.getBytes(), Base64.DEFAULT);
        // 构造上传的数据
        char padChar = '0';
        int len = key.length();
        // Shorter keys are right-padded with '0', so "abc" becomes "abc" plus 29 zeros, a 32-byte
        // key for ASCII input. Longer keys are used as-is, so their byte length must itself be a
        // valid AES key size or init throws.
        if (len < 32) {
            StringBuilder sb = new StringBuilder();
            sb.append(key);
            for (int i = 0; i < 32 - len; i++) {
                sb.append(padChar);
            }
            key = sb.toString();
        }
        byte[] raw = key.getBytes();
        byte[] byMCleartext = mCleartext.getBytes("utf-8");

        SecretKeySpec seckey = new SecretKeySpec(raw, "AES");
        Cipher cipher = Cipher.getInstance("AES");
        cipher.init(Cipher.ENCRYPT_MODE, seckey);
        byte[] encrypted = cipher.doFinal(byMCleartext);
        byte[] resultBytes = Base64.encode(encrypted, Base64.DEFAULT);
        return new String(resultBytes, Charset.defaultCharset());
    }

    /**
     * 获取缓存的一个值
     */
    public static String getPreference(String requestKey) {
        if (WasuLiveSDK.getInstance().getContext() == null) {
            SdkLog.logError("SPUtils get error! context is null !");
            return "";
        }
        if (TextUtils.isEmpty(requestKey)) {
            SdkLog.logError("SPUtils get error! context is null !");
            return "";
        }
        try {
            SharedPreferences prefs = WasuLiveSDK.getInstance().getContext().getSharedPreferences("wasu_live_sdk", Context.MODE_PRIVATE);
            // Missing keys, a null context, an empty key and read errors all yield "" rather than
            // null.
            return prefs.getString(requestKey, "");
        } catch (Exception e) {
            SdkLog.logError("SPUtils getString error!");
            e.printStackTrace();
            return "";
        }
    }


    /**
     * 直播查询
     */
    public static void queryChannelProgram(final Context context, final String channelId, final String orgProvinceId, final int playMode,
                                           final String thirdUserId, final String stbId, final WasuSDK.onQueryResult<ObmpResultBean> callback) {
        // Without a callback there is nowhere to deliver a result, so nothing is requested; an
        // empty channelId fails at once with a code built from 0299 and 0001.
        if (callback == null) return;
        if (TextUtils.isEmpty(channelId)) {
            SdkLog.logError("ObmpUtils error ! channelId can not be null");
            callback.onFailed(WErrdef.generalErrCode("0299", "0001"), "ObmpUtils error ! channelId can not be null");
            return;
        }
        // The id may be a third-party override, the cached UPM value or the caller's own.
        // Resolving it can start a background IP refresh, which this query does not wait for.
        final String realProvinceId = getIpProvider().getCachedProvinceId(orgProvinceId);

        Map<String, String> params = new HashMap<>();
        params.put("channelId", channelId);
        params.put("provinceId", realProvinceId);
        // Only LIVEMODEL_BACK maps to servicetype 1; every other play mode is sent as 0.
        if (playMode == Contants.LIVEMODEL_BACK) {
            // 回看
            params.put("servicetype", "1");
        } else {
            params.put("servicetype", "0");
        }
        // Test mode uses a fixed address; otherwise the system property wasu.obmp.url can replace
        // the production host, and the same path is appended in both cases.
        String url = (WasuSDK.isTestModel ? "http://203.0.113.10" : System.getProperty("wasu.obmp.url", "https://ali-epg.obmp.media.example")) + "/liveepg/queryUnifiedPlay";
        Uri uri = Uri.parse(url);
        url = ErrorHandler.getInstance().buildUrl(uri, params);
        SdkLog.logEncrypted("obmpUrl = ", url);

        Request request = newRetryRequestBuilder().url(url).get().build();
        // Both the resolved and the original province id go to ObmpPlayCallback, which handles the
        // reply on OkHttp's callback thread.
        getHttpClient().newCall(request).enqueue(new ObmpPlayCallback(callback, context, playMode, thirdUserId, stbId, realProvinceId, orgProvinceId, channelId));
    }
}
