/*
 * Holds only constants: preference-style keys with the SP_ prefix, a second set of key strings
 * with the KEY_ prefix, one SDK action name, and four integer live-play modes numbered 1 to 4.
 */
package com.nornezo.iptv.Common;

public class Contants {

    public static final String SP_THIRD_USERID = "thirdId";
    public static final String SP_STBID = "stbId";
    public static final String SP_LOCATION = "location";
    public static final String SP_MAC = "mac";
    public static final String SP_TVID = "tvid";
    public static final String SP_PREVIEW_TIME = "preview_time";

    /**
     * The KEY_ strings differ from the SP_ strings of the same concept, so a value stored under
     * one key cannot be read back with the other.
     */
    public static final String KEY_THIRD_USERID = "key_third_userid";
    public static final String KEY_STBID = "key_stbid";
    public static final String KEY_LOCATION = "key_location";
    public static final String KEY_MAC = "key_mac";
    public static final String KEY_TVID = "key_tvid";
    public static final String KEY_USERKEY = "key_userKey";

    public static final String SDK_REGIST = "regist";

    /**
     * Uses a different string from KEY_USERKEY.
     */
    public static final String SP_WASU_USERKEY = "wasuUserKey";

    // 四种直播模式
    public static final int LIVEMODEL_LIVE = 1;
    public static final int LIVEMODEL_SEEK_START = 2;
    public static final int LIVEMODEL_SEEK_OFFSET = 3;
    public static final int LIVEMODEL_BACK = 4; // 回看
}
