/*
 * Typed read, write, remove and contains helpers over one private SharedPreferences file named
 * "config", plus accessors that turn stored strings into login state, user info, config and
 * shopping-channel ad beans. init must run with a Context before any other method, because every
 * access goes through getSp, which dereferences the static context. Each overload that takes only
 * a key forwards to its SpName overload with SpName.CONFIG, so all reads and writes here land in
 * the same file. Writes use commit, so each put or remove is written synchronously before it
 * returns.
 */
package com.dalsaria.standard.live.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.dalsaria.standard.live.bean.ShoppingChannelBean;
import com.dalsaria.standard.live.bean.UserInfoBean;
import com.dalsaria.standard.live.http.response.CommonConfigBean;
import com.dalsaria.standard.live.http.response.ShoppingChannelAdListResponse;

import java.util.ArrayList;
import java.util.List;

public class CommonSpUtil {

    /**
     * Shared by every accessor; it stays null until init runs, and any access before then throws
     * NullPointerException inside getSp.
     */
    public static Context context;

    public static void init(Context applicationContext) {
        context = applicationContext;
    }

    private CommonSpUtil() {
    }

    /**
     * 根据文件名字获取文件
     */
    public static SharedPreferences getSp(SpName sp) {
        // Private mode keeps the file readable only by this app; CONFIG resolves to the file name
        // "config".
        return context.getSharedPreferences(sp.name, Context.MODE_PRIVATE);
    }

    /**
     * 获取编辑
     */
    public static SharedPreferences.Editor getSpE(SpName sp) {
        return getSp(sp).edit();
    }

    /**
     * 获取字符串
     */
    public static String getString(SpKey key, String defaultValue) {
        return getString(SpName.CONFIG, key, defaultValue);
    }

    /**
     * 获取字符串
     */
    public static String getString(SpName sp, SpKey key, String defaultValue) {
        return getSp(sp).getString(key.getKey(), defaultValue);
    }


    /**
     * 保存字符串
     */
    public static void putString(SpKey key, String value) {
        putString(SpName.CONFIG, key, value);
    }

    /**
     * 保存字符串
     */
    public static void putString(SpName sp, SpKey key, String value) {
        SharedPreferences.Editor sharedPreferencesEditor = getSpE(sp);
        sharedPreferencesEditor.putString(key.getKey(), value);
        // commit blocks until the change is written, so a get right after this sees the new value;
        // each put opens its own editor and commits a single key.
        sharedPreferencesEditor.commit();
    }

    /**
     * 获取boolean值
     */
    public static boolean getBoolean(SpKey key, boolean defaultValue) {
        return getBoolean(SpName.CONFIG, key, defaultValue);
    }

    /**
     * 获取boolean值
     */
    public static boolean getBoolean(SpName sp, SpKey key, boolean defaultValue) {
        return getSp(sp).getBoolean(key.getKey(), defaultValue);
    }


    /**
     * 保存boolean值
     */
    public static void putBoolean(SpKey key, boolean value) {
        putBoolean(SpName.CONFIG, key, value);
    }

    /**
     * 保存boolean值
     */
    public static void putBoolean(SpName sp, SpKey key, boolean value) {
        SharedPreferences.Editor sharedPreferencesEditor = getSpE(sp);
        sharedPreferencesEditor.putBoolean(key.getKey(), value);
        sharedPreferencesEditor.commit();
    }


    /**
     * 获取int值
     */
    public static int getInt(SpKey key, int defaultValue) {
        return getInt(SpName.CONFIG, key, defaultValue);
    }

    /**
     * 获取int值
     */
    public static int getInt(SpName sp, SpKey key, int defaultValue) {
        return getSp(sp).getInt(key.getKey(), defaultValue);
    }


    /**
     * 保存int值
     */
    public static void putInt(SpKey key, int value) {
        putInt(SpName.CONFIG, key, value);
    }

    /**
     * 保存int值
     */
    public static void putInt(SpName sp, SpKey key, int value) {
        SharedPreferences.Editor sharedPreferencesEditor = getSpE(sp);
        sharedPreferencesEditor.putInt(key.getKey(), value);
        sharedPreferencesEditor.commit();
    }

    /**
     * 获取long值
     */
    public static long getLong(SpKey key, long defaultValue) {
        return getLong(SpName.CONFIG, key, defaultValue);
    }

    /**
     * 获取long值
     */
    public static long getLong(SpName sp, SpKey key, long defaultValue) {
        return getSp(sp).getLong(key.getKey(), defaultValue);
    }

    /**
     * 保存long值
     */
    public static void putLong(SpKey key, long value) {
        putLong(SpName.CONFIG, key, value);
    }

    /**
     * 保存long值
     */
    public static void putLong(SpName sp, SpKey key, long value) {
        SharedPreferences.Editor sharedPreferencesEditor = getSpE(sp);
        sharedPreferencesEditor.putLong(key.getKey(), value);
        sharedPreferencesEditor.commit();
    }


    /**
     * 删除此key所对应的value
     */
    public static void remove(SpKey key) {
        remove(SpName.CONFIG, key);
    }

    /**
     * 删除此key所对应的value
     */
    public static void remove(SpName sp, SpKey key) {
        SharedPreferences.Editor sharedPreferencesEditor = getSpE(sp);
        sharedPreferencesEditor.remove(key.getKey());
        sharedPreferencesEditor.commit();
    }

    /**
     * 判断是否存在此key的数据
     */
    public static boolean contains(SpKey key) {
        return contains(SpName.CONFIG, key);
    }

    /**
     * 判断是否存在此key的数据
     */
    public static boolean contains(SpName sp, SpKey key) {
        // True even when the stored value is an empty string, so contains(USER_TOKEN) can be true
        // while isLogin is false.
        return getSp(sp).contains(key.getKey());
    }

    /**
     * 判断用户是否已经登陆（目前始终返回true）
     */
    public static boolean isLogin() {
        // Goes by the stored token: a missing key yields the default "", and both that and an
        // empty stored token give false; any non-empty token gives true.
        boolean isLogin = !TextUtils.isEmpty(getString(SpKey.USER_TOKEN, ""));
        return isLogin;
    }


    /**
     * Private, so callers outside this class reach only the CONFIG file through the overloads that
     * take just a key.
     */
    private enum SpName {
        CONFIG("config");
        public String name;

        SpName(String name) {
            this.name = name;
        }
    }


    public static String getToken() {
        // Returns "" rather than null when no token is stored.
        return CommonSpUtil.getString(CommonSpUtil.SpKey.USER_TOKEN, "");
    }



    /**
     * Each constant's string is the literal key written to the file, so changing a string orphans
     * values already saved under the old one; the constant's own name is never stored.
     */
    public enum SpKey {
        /**
         * 登陆
         */
        USER_TOKEN("user_token"),
        //    用户信息数据
        USER_INFO("dalsaria_user_info"),
        //    屏幕大小数据
        SCREEN_SIZE_KEY("screen_size_key"),
        VIDEO_DEFINITION_SETTING("video_definition_new_setting"),

        CHANNEL_PLAYER_TYPE("channel_player_type"),

        START_DEFAULT_FAVORITE("start_default_favorite"), //是否已经启动了未登录用户收藏默认加收
        START_RUNNING("start_running"), //是否启动了app应用

        REVERSE_TAB_CHANNEL("reverse_tab_channel"),

        LOOK_USER_AGREEN("look_user_agreen"),
        LAST_PLAY_CHANNEL_INFO("last_play_channel_info"),
        SHOPPING_CHANNEL_AD("shopping_channel_ad"),
        BASE_CONFIG_DATA("base_config_data"),
        IP_SHIFT_REQUEST_DATA("ip_shift_request_data"),
        CHANNEL_TRY_TIME_INFO("channel_try_time_info"),
        QUIT_TICKET("quit_ticket"),
        QUIT_CODE("quit_code"),
        QUIT_URL("quit_url"),
        QUIT_URL_NOT_NULL("quit_url_not_null"),
        AREA_NAME("area_name"),
        AREA_TEXT("area_text"),

        OS_LOGIN_USER_ID("os_login_user_id"),
        OS_LOGIN_WASU_THIRD_ID("os_login_wasu_third_id"),
        LAST_EXIT_FULL_ACTIVITY_TIME("last_exit_full_activity_time"),
        LAST_EXIT_AREA_CP("last_exit_area_cp)"),
        COLLECT_GUIDE_FLAG("collect_guide_flag)"),
        WASU_PROVINCEID("wasu_provinceId)"),
        IS_WASUAUTHED("isWaSuAuthed)")

        ;

        private final String key;

        SpKey(String key) {
            this.key = key;
        }

        public String getKey() {
            return key;
        }
    }


    public static UserInfoBean getUserInfo() {
        String userInfoStr = CommonSpUtil.getString(SpKey.USER_INFO, "");
        if (!TextUtils.isEmpty(userInfoStr)) {
            // Nothing stored gives null; otherwise the stored JSON string is parsed into a new
            // bean on every call.
            return FastJsonUtil.getInstance().fromJson(userInfoStr, UserInfoBean.class);
        }
        return null;
    }

    public static CommonConfigBean getConfigBean() {
        // Re-reads and re-parses the stored JSON on each call, so callers that invoke it several
        // times parse it several times; null means no config has been saved.
        String configString = CommonSpUtil.getString(SpKey.BASE_CONFIG_DATA, "");
        if (!TextUtils.isEmpty(configString)) {
            return FastJsonUtil.getInstance().fromJson(configString, CommonConfigBean.class);
        }
        return null;
    }

    // 目前始终返回true
    public static boolean isCombinePay() {
        boolean isCombinePay = false;
        if (getConfigBean() != null) {
            isCombinePay = getConfigBean().isCombinePay();
        }
        return true;
    }

    public static List<ShoppingChannelBean> getShoppingChannelAdBean() {
        // Starts as an empty list, so a missing ad entry returns an empty list rather than null.
        List<ShoppingChannelBean> beans = new ArrayList<>();
        String beanString = CommonSpUtil.getString(SpKey.SHOPPING_CHANNEL_AD, "");
        if (!TextUtils.isEmpty(beanString)) {
            ShoppingChannelAdListResponse response = FastJsonUtil.getInstance().fromJson(beanString, ShoppingChannelAdListResponse.class);
            // The stored value is the whole serialized response object, and only its list is
            // handed back.
            beans = response.getList();
        }
        return beans;
    }


}
