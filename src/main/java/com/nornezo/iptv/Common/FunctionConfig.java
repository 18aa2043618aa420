/*
 * Process-wide feature switches held in static fields. WasuSDK.init overwrites LOG_DEBUG,
 * PROVINCEID_PROTECTION, UPLOAD_ERROR and HTTP_LOG_LEVEL from system properties, so code that
 * reads them before init may see different values than code that reads them after.
 */
package com.nornezo.iptv.Common;

public class FunctionConfig {
    /**
     * This is the only final switch here, so it is fixed at compile time, while the others can be
     * changed at run time.
     */
    public static final boolean IS_PAY_CALLBACK = false;

    /**
     * 当遇到系统播放器崩溃时，SDK是否进行二次尝试
     * true : 进行二次尝试
     * false: 不进行二次尝试
     */
    public static boolean IS_RETRY_WHEN_SYSPLAYER_ERROR = true;

    /**
     * 是否跳过replay的notification
     */
    public static boolean IS_SKIP_REPLAY_NOTIFICATION = false;

    /**
     * 是否日志级别调用
     */
    public static boolean LOG_DEBUG = true;

    /**
     * 是否打开ip传输保护
     */
    public static boolean PROVINCEID_PROTECTION = true;

    /**
     * 是否为直播播放埋点单独上传
     */
    public static boolean IS_LIVE_PLAY_STATISTIC = false;

    /**
     * 是否直播暂停状态
     */
    public static boolean IS_LIVE_SEEK_PAUSE = false;

    /**
     * ipv4优先
     */
    public static boolean IS_PREFER_IPV4 = false;

    /**
     * 错误日志上传
     */
    public static boolean UPLOAD_ERROR = true;

    /**
     * 试看播放方式是否以天为单位关看试看
     */
    public static boolean IS_PREVIEW_BY_DAY = false;

    /**
     * http log level
     */
    public static String HTTP_LOG_LEVEL = "";
}
