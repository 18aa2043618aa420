package com.jaldelio.playProxy;

import android.util.SparseArray;
import android.util.SparseIntArray;

import app.m3u8.proxy.stream.ItvContent;
import app.offline.stream.PlaybackCounters;
import app.offline.stream.PlayerType;
import app.offline.stream.TsSelector;

import java.util.HashMap;

/**
 * Settings and state shared by the m3u8 proxy, its manager thread and the API classes. Times are
 * in milliseconds unless named otherwise.
 */
public class Global {
    public static ItvContent itvContent;
    public static String proxyVersion = "1.0.0";

    // http timeouts and limits of the online m3u8 manager
    public static int m3u8Timeout = 10000;
    public static int tsTimeout = 10000;
    public static int m3u8RetryTimes = 2;
    public static int m3u8MaxDuration = 6 * 3600 * 1000; // longest index read, by segment duration
    public static int m3u8BufferMaxLength = 2000; // most segments kept before error 1006
    public static int liveRefreshInterval = 2000;
    public static int newDelay = 0;
    public static boolean vodM3u8OnDemand = false;

    // per-play state
    public static HashMap<String, byte[]> versionKeys = new HashMap<>();
    public static boolean notifiedTsDomain = false;
    public static boolean raisedStartPlayBuffer = false;
    public static String m3u8Level2Url = "";
    public static SparseIntArray durationBitrates = new SparseIntArray();
    public static volatile TsSelector m3u8Metadata;
    public static SparseArray<PlaybackCounters> brSeq = new SparseArray<>();
    public static int maxSeqIdMemory = 0;
    public static PlayerType playerType = PlayerType.MediaPlayer;

    // rate adaptation: a track plays when bandwidth * 8 > bitrate * bitrateOffsetRate
    public static double bitrateOffsetRate = 1.2;
    public static int raMaxBitrate = Integer.MAX_VALUE;
    public static int lowTsCount = 0;
    public static int lowTsNumber = 0;

    // domain overrides and credentials
    public static String tsDomain = "";
    public static String keyDomain = "";
    public static String epgM3u8Domain = "";
    public static String userTokenHttp = "";
    public static String userTokenHttps = "";
    public static String userAgent = "";

    // download statistics
    public static int downloadSpeedLastSecond = 0;
    public static long firstSampleTimestamp = 0;
    public static long startPlayTimestamp = 0;

    // udp multicast
    public static int bakMultiRole = 0;
    public static boolean enableMCC = false;
    public static int udpErrorTimeout = 10000;
    public static int udpInfoTimeout = 3000;
    public static int udpInfoTimeoutForBuffer = 1000;
    public static float udpErrorLostRatePerSample = 0.3f;
    public static int udpCannotPushDataMaxMS = 5000;
    public static int udpBufferIsFullMaxMS = 2000;

    /** One token serves both the http and the https key and ts requests. */
    public static void setUserToken(String token) {
        userTokenHttp = token;
        userTokenHttps = token;
    }
}
