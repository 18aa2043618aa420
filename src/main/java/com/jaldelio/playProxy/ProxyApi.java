/*
 * Drives channel playback through the shared Traffic proxy and reports play statistics over HTTP.
 * getPlayUrl records the play's parameters in static fields, installs a message listener, starts a
 * one-second timer and sends a start report before returning the proxy URL; stopProxyServer sends
 * a stop report, stops the timer and proxy, and resets the counters. The timer samples download
 * speed into a min and max and, every _bilogOnlineStatusInterval seconds, sends a playing report
 * and an online-status report. Every report is queued on the single-thread _logPool, so reports go
 * out in the order they are made and sending never blocks the caller.
 */
package com.jaldelio.playProxy;

import app.m3u8.proxy.net.HttpSender;
import app.m3u8.proxy.net.MsgListener;
import app.m3u8.Log2;
import app.m3u8.Traffic;
import app.offline.stream.CpuAbi;
import app.m3u8.proxy.stream.ItvContent;
import app.offline.stream.StreamLevel;

import android.content.Context;
import android.net.Uri;
import android.os.SystemClock;

import java.net.URLEncoder;
import java.text.DecimalFormat;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ProxyApi {
    public static String _bilogHttpUrl = "http://stats.provider.example/api/";
    /**
     * Report period in seconds; the timer compares elapsed ticks times mTimerInterval, in whole
     * seconds, against it.
     */
    public static int _bilogOnlineStatusInterval = 300;
    public static OnErrorListener mOnErrorListener;
    public static ExecutorService _logPool = Executors.newSingleThreadExecutor();
    public static String _openId = "";
    public static int _delay = 0;
    public static int _start = 0;
    public static int _end = 0;
    public static long _timestampStart = 0;
    public static long _timestampEnd = 0;
    public static String _channelId = "";
    public static String _uuid = "";
    /**
     * 1 for a playback window (start and end both positive), else 0; sent as pb and ib.
     */
    public static int _isBack = 0;
    /**
     * First error code of the current play; a stop report turns it into 100000 plus the code, and
     * initParams zeroes it.
     */
    public static int _lastErrorCode = 0;
    public static boolean _isInitOk = false;
    /**
     * Set by the first error of a play so later errors are dropped; getPlayUrl clears it.
     */
    public static boolean _isFailed = false;
    public static boolean _isRunning = false;
    /**
     * Zero means no sample yet; the timer resets both speeds to 0 after each periodic report, so
     * they cover one report window.
     */
    public static int _minDownloadSpeed = 0; // 字节
    public static int _maxDownloadSpeed = 0; // 字节

    /**
     * Assigned by the timer only while it is still 0, and not cleared by initParams, so the first
     * nonzero value stays for later reports.
     */
    public static int _upSpeed = 0;

    static {
        // operatorId is later sent as "oid" and is also embedded in itvContent.userToken.
        Global.itvContent = new ItvContent();
        Global.itvContent.portalUrl = "http://portal.provider.example";
        Global.itvContent.operatorId = "2154";
    }


    public static Timer mTimer = null;
    public static TimerTask mTimerTask = null;
    /**
     * False while a timer tick runs; stopTimer polls it to wait for that tick to finish.
     */
    public static boolean mTimerTaskCompleted = true;
    public static long mTimerDelay = 1000;
    public static long mTimerInterval = 1000;
    public static long mTimerRunNumber = 0;


    public static String getPlayUrl(Context context, String openId, String channelId, int delay, int start, int end, int bitrate) {
        Global.m3u8Timeout = 10 * 1000;
        Global.tsTimeout = 10 * 1000;
        if (_isRunning) {
            Log2.i("m3u8", "the last play did not stop manually, so stop it");
            stopProxyServer();
        }
        _isRunning = true;
        Log2.i("m3u8", String.format(Locale.US,
                "getPlayUrl openId:%s, channelId:%s, delay:%d, start:%d, end:%d, bitrateIndex:%d",
                openId, channelId, delay, start, end, bitrate));
        // For example "n_<operatorId>_p_1_<openId>_0_<random uuid>_<yyyyMMdd>". It is new for every
        // play.
        Global.itvContent.userToken = String.format(Locale.US, "n_%s_p_1_%s_0_%s_%s",
                Global.itvContent.operatorId, openId, UUID.randomUUID().toString(), Log2.format(new Date(), "yyyyMMdd"));
        ProxyApi._channelId = channelId;
        ProxyApi._openId = openId;
        ProxyApi._delay = delay;
        ProxyApi._start = start;
        ProxyApi._end = end;
        // The end stamp is zeroed so the start report carries a duration of 0; the timer and
        // stopProxyServer set it later.
        _timestampStart = SystemClock.elapsedRealtime();
        _timestampEnd = 0;
        _uuid = UUID.randomUUID().toString();
        // E.g. start 100 and end 200 mark a playback; start 100 with end 0, or the live overload's
        // 0 and 0, give 0.
        if (start > 0 && end > 0) {
            _isBack = 1;
        } else {
            _isBack = 0;
        }
        // Speeds, last error code, bitrate history and Global.m3u8Level2Url from any earlier play
        // are cleared before reporting starts.
        initParams();

        try {
            // A failure here is only logged; the play still goes on to the listener, timer and
            // startProxy.
            Traffic.Holder.instance.initProxy(null, CpuAbi.automatic, true);
        } catch (Exception ex) {
            Log2.e("m3u8", "init failed: " + ex.toString());
        }
        Log2.listener = new MyMsgListener();
        _isFailed = false;
        Global.versionKeys.clear();
        Global.notifiedTsDomain = false;
        startTimer();
        // The start report reads _uuid, _channelId, _isBack and the user token, so it must come
        // after they are set above.
        bilogPlayAction(PlayAction.start);
        String url = String.format(Locale.US, "channelId://?channelId=%s&openId=%s&delay=%d&start=%d&end=%d", channelId, openId, delay, start, end);
        Log2.i("m3u8", String.format(Locale.US, "getPlayUrl url:%s", url));
        StreamLevel level = StreamLevel.Bitrate0;
        // Only 1 selects Bitrate1; 0, -1 or any other value falls back to Bitrate0.
        if (bitrate == 1) {
            level = StreamLevel.Bitrate1;
        }
        return Traffic.Holder.instance.startProxy(url, level, false, 0, true);
    }

    public static String getPlayUrl(Context context, String openId, String channelId, int start, int end, int bitrate) {
        return ProxyApi.getPlayUrl(context, openId, channelId, 0, start, end, bitrate);
    }

    public static String getPlayUrl(Context context, String openId, String channelId, int delay, int bitrate) {
        return ProxyApi.getPlayUrl(context, openId, channelId, delay, 0, 0, bitrate);
    }

    public static void stopProxyServer() {
        // A stop with no active play returns before any report, so an extra call sends nothing.
        if (!_isRunning) {
            Log2.i("m3u8", "the proxy is not running");
            return;
        }
        // The end stamp is taken before the stop report so its d field covers the whole play, and
        // initParams runs last so the report still carries _lastErrorCode and the speeds.
        _timestampEnd = SystemClock.elapsedRealtime();
        bilogPlayAction(PlayAction.stop);
        try {
            Traffic.Holder.instance.initProxy(null, CpuAbi.automatic, true);
        } catch (Exception ex) {
            Log2.e("m3u8", "init failed: " + ex.toString());
        }
        _isRunning = false;
        stopTimer();
        Log2.listener = null;
        Log2.queryClient = null;
        Traffic.Holder.instance.stop();
        initParams();
    }

    public static void setOnErrorListener(OnErrorListener onErrorListener) {
        mOnErrorListener = onErrorListener;
    }

    public static void performError(int errCode) {
        if (mOnErrorListener != null) {
            Log2.i("m3u8", String.format(Locale.US, "raised error:%d", errCode));
            mOnErrorListener.onError(errCode);
        }
    }

    public static void initParams() {
        _lastErrorCode = 0;
        _minDownloadSpeed = 0;
        _maxDownloadSpeed = 0;
        Global.durationBitrates.clear();
        Global.m3u8Level2Url = "";
    }

    /**
     * Any exception from send is logged under the given tag and that report is dropped; 5000 is
     * the value handed to HttpSender.send.
     */
    public static void httpReport(final String url, final String log) {
        _logPool.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    new HttpSender().send(url, 5000);
                } catch (Exception ex) {
                    Log2.i("m3u8", log + " failed: " + ex.toString());
                }
            }
        });
    }

    public static void bilogOnlineStatus() {
        bilogOnlineStatusHttp();
    }

    public enum PlayAction {
        start,
        playing,
        stop,
        buffer_start,
        buffer_end,
        seek,
        pause,
        resume,
        lost_package
    }

    public static void bilogPlayAction(PlayAction actionType) {
        bilogPlayActionHttp(actionType);
    }

    /**
     * Durations in seconds above 1400000000 or below 0 become 0; e.g. 300 stays 300 and -5 becomes
     * 0.
     */
    public static long adjustDuration(long duration) {
        return duration > 1400000000L || duration < 0 ? 0 : duration;
    }

    public static void bilogOnlineStatusHttp() {
        try {
            Log2.i("m3u8", "bilogOnlineStatus start");
            Random random = new Random();
            LinkedHashMap<String, String> parameters = new LinkedHashMap<String, String>();
            java.text.DecimalFormat df = (DecimalFormat) DecimalFormat.getInstance(Locale.US);
            df.applyPattern("0.000000");

            parameters.put("u", Global.itvContent.userToken); // user token
            parameters.put("us", String.valueOf(_upSpeed / 1024)); // 上传速度
            parameters.put("pb", String.valueOf(_isBack)); // playback
            parameters.put("pt", "1");
            parameters.put("dt", "6");
            parameters.put("st", "1");
            parameters.put("oid", Global.itvContent.operatorId);
            parameters.put("mins", String.valueOf(_minDownloadSpeed / 1024)); // 字节 -> 千字节
            parameters.put("maxs", String.valueOf(_maxDownloadSpeed / 1024)); // 字节 -> 千字节

            parameters.put("mac", Log2.macAddress());
            parameters.put("version", Global.proxyVersion); // 版本号
            parameters.put("isout", "1");
            // rate is the last value in Global.durationBitrates divided by 1000, e.g. 2500000
            // gives 2500; with no entries it stays 0.
            int rate = 0;
            // A running play reports live speed, ps 0 and its play id; otherwise ds and rate are
            // 0, ps is 2 and pid is empty.
            if (_isRunning) {
                if (Global.durationBitrates.size() > 0) {
                    rate = Global.durationBitrates.valueAt(Global.durationBitrates.size() - 1) / 1000;
                }
                parameters.put("ds", String.valueOf(Traffic.Holder.instance.getSpeed() / 1024)); // 当前下载速度
                parameters.put("ps", "0");
                parameters.put("pid", _uuid);
                parameters.put("rate", String.valueOf(rate)); // 播放流的码率
                parameters.put("lr", "0");
                parameters.put("avglr", "0");
            } else { //no play
                parameters.put("ds", "0"); // 当前下载速度
                parameters.put("ps", "2");
                parameters.put("pid", "");
                parameters.put("rate", "0"); // 播放流的码率
                parameters.put("lr", "0");
                parameters.put("avglr", "0");
            }
            parameters.put("maxlr", "0");
            parameters.put("dmult", "0");
            parameters.put("dm", Uri.encode(android.os.Build.MODEL)); // model
            parameters.put("random", String.valueOf(random.nextInt()));

            // Parameters are joined in insertion order by toQuery, passed through Log2.encode and
            // then URL-encoded as the data value; checkkey is 0x followed by the local time as
            // yyyyMMddHHmmss.
            String data = Log2.encode(Log2.toQuery(parameters));
            data = URLEncoder.encode(data);
            String checkKey = "0x" + Log2.format(new Date(), "yyyyMMddHHmmss");
            String url = String.format(Locale.US, "%sonlinestatus?checkkey=%s&data=%s", _bilogHttpUrl, checkKey, data);
            httpReport(url, "bilogOnlineStatus");
        } catch (Exception ex) {
            // Any exception while building the report is logged here, so reporting never throws to
            // the caller.
            Log2.i("m3u8", "bilogOnlineStatus failed: " + ex.toString());
        }
    }

    public static void bilogPlayActionHttp(PlayAction action) {
        try {
            Log2.i("m3u8", "bilogPlayAction start, actionType: " + String.valueOf(action.ordinal()));
            Random random = new Random();
            LinkedHashMap<String, String> parameters = new LinkedHashMap<>();
            java.text.DecimalFormat df = (DecimalFormat) DecimalFormat.getInstance(Locale.US);
            df.applyPattern("0.000000");
            // Duration counts only when both stamps are positive; e.g. start stamp 1000000 and end
            // stamp 1300000 give 300000 ms, sent as d=300 after dividing by 1000 and
            // adjustDuration.
            long playDurationMs = _timestampEnd > 0 && _timestampStart > 0 ? (_timestampEnd - _timestampStart) : 0;
            int rate = 0;
            if (Global.durationBitrates.size() > 0) {
                rate = Global.durationBitrates.valueAt(Global.durationBitrates.size() - 1) / 1000;
            }
            String actionType = "";
            // A stop after an error replaces the ordinal; e.g. _lastErrorCode 1007 gives
            // at=101007, while a clean stop sends 2.
            if (action == PlayAction.stop && _lastErrorCode > 0) {
                actionType = String.valueOf(100000 + _lastErrorCode);
                Log2.i("m3u8", "bilogPlayAction actionType " + String.valueOf(action.ordinal()) + " -> " + actionType);
            } else {
                actionType = String.valueOf(action.ordinal());
            }
            parameters.put("at", actionType); // actiontype: start:0, playing:1, stop:2, buffer_start: 3, buffer_end: 4, seek: 5, pause: 6, resume: 7, lost_package: 8, 100000+err
            parameters.put("u", Global.itvContent.userToken); // user token
            parameters.put("pt", "1");
            parameters.put("dt", "6");
            parameters.put("id", _channelId);
            parameters.put("sid", "");
            parameters.put("cid", "");
            parameters.put("ib", String.valueOf(_isBack)); // playback
            parameters.put("d", String.valueOf(adjustDuration(playDurationMs / 1000)));
            parameters.put("fb", "0");
            parameters.put("tb", "0");
            parameters.put("bt", "0");
            parameters.put("nt", "0");
            parameters.put("st", "0");
            parameters.put("lr", "0");
            parameters.put("avglr", "0");
            parameters.put("maxlr", "0");
            parameters.put("dmult", "0");
            parameters.put("pid", _uuid);
            parameters.put("rate", String.valueOf(rate));
            parameters.put("dm", Uri.encode(android.os.Build.MODEL));
            parameters.put("pos", String.valueOf(_delay));
            parameters.put("spos", String.valueOf(_start)); // 开始播放位置

            parameters.put("et", "10");

            String matchUrl = Global.m3u8Level2Url;
            Pattern pattern = Pattern.compile("(?i)(http:\\/\\/|https:\\/\\/)([^\\.]+)(\\..+)", Pattern.CASE_INSENSITIVE);
            Matcher matcher = pattern.matcher(matchUrl);
            String domainPrefix = matcher.find() ? matcher.group(2) : "";
            parameters.put("dp", domainPrefix); // 取出域名
            parameters.put("version", Global.proxyVersion);
            parameters.put("isout", "1");
            parameters.put("oid", Global.itvContent.operatorId);
            parameters.put("us", String.valueOf(Traffic.Holder.instance.getSpeed() / 1024)); // 当前速度
            parameters.put("maxs", String.valueOf(_maxDownloadSpeed / 1024)); // 字节 -> 千字节
            parameters.put("mins", String.valueOf(_minDownloadSpeed / 1024)); // 字节 -> 千字节
            parameters.put("tbms", "0");
            parameters.put("plt", "0");
            parameters.put("vdtime", "0");
            parameters.put("fcc", "0");
            parameters.put("mac", Log2.macAddress());
            parameters.put("random", String.valueOf(random.nextInt()));

            String data = Log2.encode(Log2.toQuery(parameters));
            data = URLEncoder.encode(data);
            String checkKey = "0x" + Log2.format(new Date(), "yyyyMMddHHmmss");
            String url = String.format(Locale.US, "%splayaction?checkkey=%s&data=%s", _bilogHttpUrl, checkKey, data);
            httpReport(url, "bilogPlayAction");
        } catch (Exception ex) {
            Log2.i("m3u8", "bilogPlayAction failed: " + ex.toString());
        }
    }


    public static void startTimer() {
        // Any earlier timer is stopped first so only one task updates the shared counters.
        stopTimer();
        mTimerTask = new TimerTask() {
            @Override
            public void run() {
                mTimerTaskCompleted = false;
                // 1秒执行一次
                int speed = Traffic.Holder.instance.getSpeed();
                if (speed > _maxDownloadSpeed) {
                    _maxDownloadSpeed = speed;
                }
                // A stored 0 counts as unset, so the first sample becomes the minimum; e.g.
                // samples 500, 300, 800 leave min 300 and max 800.
                if (speed < _minDownloadSpeed || _minDownloadSpeed == 0) {
                    _minDownloadSpeed = speed;
                }
                // 当前上传速度
                if (_upSpeed == 0) {
                    // If the proxy downloaded within the last 2000 ms,
                    // Global.downloadSpeedLastSecond is taken; otherwise it stays 0 and is tried
                    // again on the next tick.
                    _upSpeed = System.currentTimeMillis() - Traffic.Holder.instance.lastDownloadTime < 2000L ? Global.downloadSpeedLastSecond : 0;
                }
                // 每 _bilogOnlineStatusInterval 秒执行一次
                mTimerRunNumber++;
                // Elapsed time is counted in whole seconds from ticks; with 1000 ms ticks and a
                // 300-second period the reports fire on ticks 300, 600 and so on, and with 500 ms
                // ticks first on tick 600.
                if ((mTimerRunNumber * mTimerInterval) / 1000 % _bilogOnlineStatusInterval == 0) {
                    _timestampEnd = SystemClock.elapsedRealtime();
                    bilogPlayAction(PlayAction.playing);
                    ProxyApi.bilogOnlineStatus();

                    _minDownloadSpeed = 0;
                    _maxDownloadSpeed = 0;
                }
                mTimerTaskCompleted = true;
            }
        };
        // A daemon timer first fires after mTimerDelay and then every mTimerInterval, both 1000 ms
        // by default.
        mTimer = new Timer(true);
        mTimer.schedule(mTimerTask, mTimerDelay, mTimerInterval);
    }

    public static void stopTimer() {
        mTimerRunNumber = 0;
        if (mTimerTask != null) {
            mTimerTask.cancel();
            mTimerTask = null;
        }
        if (mTimer != null) {
            mTimer.cancel();
            mTimer.purge();
            mTimer = null;
        }
        int count = 0;
        Log2.i("m3u8", "stop timer start");
        // Waits at most 10 rounds of 10 ms for a running tick to finish; an interrupt is printed
        // and the wait goes on.
        while (!mTimerTaskCompleted && count < 10) {
            count++;
            try {
                Thread.sleep(10);
            } catch (InterruptedException ie) {
                ie.printStackTrace();
            }
        }
        Log2.i("m3u8", "stop timer end");
    }

    public static void stopTestMulti() {
    }

    private static class MyMsgListener implements MsgListener {
        @Override
        public void onMessage(int level, String key, String val) {
            if (level == 6) {
                // 只通知第一次错误
                if (key != "m3u8_err_http" && key != "m3u8_err_udp" && key == "m3u8_err_throw" && !_isFailed) {
                    _isFailed = true;
                    _lastErrorCode = Integer.parseInt(val);
                    performError(Integer.parseInt(val));
                }
            }
            else if (level == 4 && key == "m3u8_info_throw_BufferEnd" && !Global.raisedStartPlayBuffer) {
                Global.raisedStartPlayBuffer = true;
            }
        }
    }

    public interface OnErrorListener {
        void onError(int err);
    }
}
