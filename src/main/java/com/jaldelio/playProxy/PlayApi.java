/*
 * Wraps the shared Traffic proxy for m3u8 playback: a static block initializes it once, and
 * getPlayUrl adds query parameters to the m3u8 URL, stores a user token and user agent in Global,
 * then asks the proxy for a local URL that it remembers in mProxyUrl. The seek overload
 * getPlayUrl(int) reuses that remembered URL, and stopProxyServer clears it along with the Log2
 * listener and query client. Messages from the proxy arrive through MyMsgListener, which turns
 * error messages into performError calls on the registered OnErrorListener. All state is static
 * and shared by every caller.
 */
package com.jaldelio.playProxy;

import app.m3u8.proxy.net.QueryClient;
import app.m3u8.proxy.net.MsgListener;
import app.m3u8.Log2;
import app.m3u8.Traffic;
import app.offline.stream.CpuAbi;
import app.offline.stream.StreamLevel;

import android.content.Context;

import java.util.Locale;

/**
 * m3u8代理服务.
 */
public class PlayApi {
    public static final int INFO_CODE_ALL_BITRATES = 401001; // 广播所有码率信息
    public static final int INFO_CODE_CURRENT_BITRATE = 401002; // 广播当前播放码率
    public static final int INFO_CODE_TS_DOMAIN = 401003; // 广播ts域名
    public static final int INFO_CODE_DOWNLOAD_SPEED = 401004; // 广播当前下载速度
    public static String mProxyUrl = ""; // 代理的url
    /**
     * Written only by the static initializer; when false, every getPlayUrl variant returns its
     * input instead of a proxy URL.
     */
    public static boolean mInitOk = false; // 是否初始化成功
    /**
     * Reset to false at the start of each online or offline play, so codes other than 1007 reach
     * the error listener once per play.
     */
    public static boolean mIsFailed = false; // 是否已经有一次失败通知，避免多次通知
    public static OnInfoListener mOnInfoListener; // 广播onInfo事件
    public static OnErrorListener mOnErrorListener; // 广播onError事件

    static {
        try {
            Traffic traffic = Traffic.Holder.instance;
            CpuAbi abi = CpuAbi.automatic;
            // If init throws, the catch leaves mInitOk false and the two Global settings below are
            // skipped, since they follow it inside the try.
            traffic.init();
            mInitOk = true;
            Global.m3u8Timeout = 10000;
            Global.vodM3u8OnDemand = true;
        } catch (Exception ex) {
            Log2.e("m3u8", "init failed: " + ex.toString());
            mInitOk = false;
        }
    }

    /**
     * 获取m3u8代理的url
     *
     * @param url m3u8的url
     * @param bitrate 码率索引，小于0时不指定
     * @param hxut 用户token
     * @param mid mid
     * @param vtype vtype
     * @param hxno hxno
     * @param platform platform
     * @param sign sign
     * @param start 从第几毫秒开始播放
     * @return 返回给播放器的url
     */
    public static String getPlayUrl(String url, int bitrate, String hxut, int mid, int vtype, int hxno, String sign, int platform, int start) {
        // A fresh listener and query client are installed on every call, replacing any left from
        // an earlier play; stopProxyServer sets both back to null.
        Log2.listener = new PlayApi.MyMsgListener();
        Log2.queryClient = new PlayApi.MyQueryClient();
        mIsFailed = false;
        Log2.i("m3u8", String.format(Locale.US, "getPlayUrl m3u8Url:%s, bitrateIndex:%d, start:%d", url, bitrate, start));
        Global.versionKeys.clear();
        Global.notifiedTsDomain = false;
        url = Log2.addParam(url, "pt", "2");
        url = Log2.addParam(url, "dt", "3");
        url = Log2.addParam(url, "ra", "1");
        // A negative index adds no bi parameter; for example -1 leaves the URL as is, while 0
        // appends bi=0.
        if (bitrate > -1) {
            url = Log2.addParam(url, "bi", String.valueOf(bitrate));
        }
        if (url.toLowerCase().indexOf("https://") == 0) {
            url = Log2.addParam(url, "https", "1");
        }
        PlayApi.setHuanxiUserToken(hxut, mid, vtype, hxno, sign, platform);
        // The literal "userId" is passed, so the user agent built on this path always ends in that
        // text.
        PlayApi.setHuanxiUserAgent("userId");
        Log2.i("m3u8", String.format(Locale.US, "play m3u8Url:%s", url));
        if (mInitOk) {
            // The start offset in milliseconds is handed to the proxy; the returned local URL is
            // kept so that a later seek can rebuild from it.
            url = Traffic.Holder.instance.startProxy(url, StreamLevel.RAWithLow, false, start, true);
            mProxyUrl = url;
        }
        return url;
    }

    /**
     * 获取本地下载的url
     * @param context
     * @param taskId
     * @return
     */
    public static String getPlayUrlOffline(Context context, String taskId) {
        // Unlike the online path, no listener is installed here; OfflineApi.resume runs before any
        // state is reset, and a null cache directory is passed to the proxy.
        OfflineApi.resume(context);
        mIsFailed = false;
        Log2.i("m3u8", String.format(Locale.US, "taskId: %s", taskId));
        Global.versionKeys.clear();
        if (mInitOk) {
            return Traffic.Holder.instance.startOfflineProxy(taskId, null);
        }
        return taskId;
    }

    /**
     * 停止代理
     */
    public static void stopProxyServer() {
        // After this, MyMsgListener is no longer the Log2 listener, and the emptied mProxyUrl
        // makes getPlayUrl(int) return an empty string until the next play.
        Log2.listener = null;
        Log2.queryClient = null;
        mProxyUrl = "";
        Traffic.Holder.instance.stop();
    }

    /**
     * 获取本地下载的url
     * @param context
     * @param taskId
     * @param cacheDirectory
     * @return
     */
    public static String getPlayUrlOffline(Context context, String taskId, String cacheDirectory) {
        OfflineApi.resume(context);
        mIsFailed = false;
        Log2.i("m3u8", String.format(Locale.US, "taskId: %s, cacheDirectory: %s", taskId, cacheDirectory));
        Global.versionKeys.clear();
        if (mInitOk) {
            return Traffic.Holder.instance.startOfflineProxy(taskId, cacheDirectory);
        } else {
            return taskId;
        }
    }

    /**
     * 按指定播放位置重新获取代理url
     * @param start 当前播放时间
     * @return 最终播放url
     */
    public static String getPlayUrl(int start) {
        Log2.i("m3u8", String.format(Locale.US, "getPlayUrl start:%d", start));
        String url = "";
        // With no remembered proxy URL the result is empty; otherwise vodSeekTo is appended, e.g.
        // start 30000 adds vodSeekTo=30000.
        if (!Log2.isEmpty(mProxyUrl)) {
            url = Log2.addParam(mProxyUrl, "vodSeekTo", String.valueOf(start));
        }
        Log2.i("m3u8", String.format(Locale.US, "m3u8Proxy url:%s", url));
        return url;
    }

    public static String getPlayUrl(String url, int bitrate, String hxut, int mid, int vtype, int hxno, String sign, int platform) {
        return PlayApi.getPlayUrl(url, bitrate, hxut, mid, vtype, hxno, sign, platform, 0);
    }

    /**
     * 广播错误
     * @param errCode
     */
    public static void performError(int errCode) {
        if (mOnErrorListener != null) {
            Log2.i("m3u8", String.format(Locale.US, "raised error:%d", errCode));
            mOnErrorListener.onError(errCode);
        }
    }

    /**
     * 广播代理的一些内部信息
     * @param infoCode INFO_CODE_ALL_BITRATES,INFO_CODE_CURRENT_BITRATE,INFO_CODE_TS_DOMAIN,INFO_CODE_DOWNLOAD_SPEED
     * @param obj
     */
    public static void performInfo(int infoCode, Object obj) {
        if (mOnInfoListener != null) {
            Log2.i("m3u8", String.format(Locale.US, "raised info:%d", infoCode));
            mOnInfoListener.onInfo(infoCode, obj);
        }
    }

    /**
     * 重置ra参数
     * @param number 低清晰度ts数量
     */
    public static void resetRa(int number) {
        Log2.i("m3u8", String.format(Locale.US, "resetRa lowTsCount:%d", number));
        Global.lowTsCount = number;
        Global.lowTsNumber = 0;
    }

    /**
     * 设置user-agent
     * @param userId 用户标识
     */
    public static void setHuanxiUserAgent(String userId) {
        Global.userAgent = String.format(Locale.US, "hx|android|%s|%s|%s", android.os.Build.MODEL, Global.proxyVersion, userId);
    }

    /**
     * 设置User-Token
     * @param hxut 用户token
     * @param mid
     * @param vtype
     * @param hxno
     * @param sign
     * @param platform
     */
    public static void setHuanxiUserToken(String hxut, int mid, int vtype, int hxno, String sign, int platform) {
        // The fields are joined as mid, vtype, hxno, platform, sign, then a bar and the token;
        // e.g. mid 5, vtype 1, hxno 2, platform 3, sign s and hxut t give android_5_1_2_3_s_|t.
        Global.setUserToken("android_" + String.valueOf(mid) + "_" + String.valueOf(vtype) + "_" + String.valueOf(hxno) + "_" + String.valueOf(platform)
                + "_" + sign + "_|" + hxut);
        Log2.i("m3u8", String.format(Locale.US, "setUserToken mid:%d, vtype:%d, hxno:%d, platform:%d", mid, vtype, hxno, platform));
    }

    /**
     * 设置onInfo回调
     * @param onInfoListener OnInfoListener
     */
    public static void setOnInfoListener(OnInfoListener onInfoListener) {
        mOnInfoListener = onInfoListener;
    }

    /**
     * 设置onError回调
     * @param onErrorListener
     */
    public static void setOnErrorListener(OnErrorListener onErrorListener) {
        mOnErrorListener = onErrorListener;
    }

    public interface OnInfoListener {
        void onInfo(int what, Object extra);
    }

    public interface OnErrorListener {
        void onError(int err);
    }

    private static class MyMsgListener implements MsgListener {
        @Override
        public void onMessage(int level, String key, String val) {
            if (level == 6) {
                // Only level-6 messages whose key is the m3u8_err_throw literal are handled;
                // Integer.parseInt throws on a non-numeric val and that exception leaves
                // onMessage.
                if (key != "m3u8_err_http" && key != "m3u8_err_udp" && key == "m3u8_err_throw") {
                    // 1007 每次都通知，其他错误只通知一次
                    if (Integer.parseInt(val) == 1007) {
                        performError(Integer.parseInt(val));
                    } else {
                        if (!mIsFailed) {
                            performError(Integer.parseInt(val));
                            mIsFailed = true;
                        }
                    }
                }
            }
            else if (level == 4 && key == "m3u8_info_throw_BufferEnd" && !Global.raisedStartPlayBuffer) {
                // 第一次BufferEnd
                Global.raisedStartPlayBuffer = true;
            }
        }
    }

    private static class MyQueryClient implements QueryClient {
        MyQueryClient() {
        }
    }
}
