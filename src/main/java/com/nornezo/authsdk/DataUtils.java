/*
 * Stores string settings in one private SharedPreferences file, with typed helpers for the key,
 * user key, token, MAC address and session id built on the generic save, load and delete. Blank
 * keys are ignored everywhere, missing entries read back as the empty string, and writes use
 * commit, so each save or delete has finished writing before it returns.
 */
package com.nornezo.authsdk;

import android.content.Context;
import android.content.SharedPreferences;

import com.nornezo.authsdk.help.Tools;

public class DataUtils {
    private static final String PREFS_NAME = "WASU_AUTH_INFO";

    private static final String PREFS_USER_KEY = "USER_KEY";
    private static final String PREFS_TOKEN = "TOKEN";
    private static final String MAC_ADDRESS = "MAC_ADDRESS";
    private static final String PREFS_KEY = "KEY";
    private static final String SESSION_ID = "SESSION_ID";

    public static void save(Context context, String key, String value) {
        if (key == null || "".equals(key.trim())) {
            return;
        }
        // A null value is stored as the empty string, so a later load cannot tell a saved null
        // apart from a saved "".
        if (value == null) {
            value = "";
        }

        SharedPreferences pref = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor ed = pref.edit();
        ed.putString(key, value);
        ed.commit();
    }

    public static String load(Context context, String key) {
        if (key == null || "".equals(key.trim())) {
            return "";
        }

        SharedPreferences pref = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        return pref.getString(key, "");
    }

    public static String delete(Context context, String key) {
        if (key == null || "".equals(key.trim())) {
            return "";
        }

        String result = "";
        SharedPreferences pref = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        // Returns the removed value, or the empty string when the key was absent, e.g. deleting a
        // TOKEN that was never saved returns "".
        if (pref.contains(key)) {
            result = pref.getString(key, "");
            pref.edit().remove(key).commit();
        }
        return result;
    }

    public static void saveKey(Context context, String key) {
        // Null becomes the empty string first, so Tools.zeroFill always receives a non-null value,
        // with width 24.
        if (key == null) {
            key = "";
        }
        DataUtils.save(context, PREFS_KEY, Tools.zeroFill(key, 24));
    }

    public static String loadKey(Context context) {
        return DataUtils.load(context, PREFS_KEY);
    }

    public static String deleteKey(Context context) {
        return DataUtils.delete(context, PREFS_KEY);
    }

    public static void saveUserKey(Context context, String text) {
        DataUtils.save(context, PREFS_USER_KEY, text);
    }

    public static String loadUserKey(Context context) {
        return DataUtils.load(context, PREFS_USER_KEY);
    }

    public static String deleteUserKey(Context context) {
        return DataUtils.delete(context, PREFS_USER_KEY);
    }

    public static void saveToken(Context context, String text) {
        DataUtils.save(context, PREFS_TOKEN, text);
    }

    public static String loadToken(Context context) {
        return DataUtils.load(context, PREFS_TOKEN);
    }

    public static String deleteToken(Context context) {
        return DataUtils.delete(context, PREFS_TOKEN);
    }

    public static void saveMacAddress(Context context, String macAddress) {
        DataUtils.save(context, MAC_ADDRESS, macAddress);
    }

    public static String loadMacAddress(Context context) {
        return DataUtils.load(context, MAC_ADDRESS);
    }

    public static String deleteMacAddress(Context context) {
        return DataUtils.delete(context, MAC_ADDRESS);
    }

    public static void saveSessionId(Context context, long sessionId) {
        DataUtils.save(context, SESSION_ID, String.valueOf(sessionId));
    }

    public static long loadSessionId(Context context) {
        String sessionId_str = DataUtils.load(context, SESSION_ID);
        // 1 is returned when nothing has been saved or the stored text is empty.
        long sessionId = 1;
        if(sessionId_str == null || "".equals(sessionId_str)) {
            return sessionId;
        }

        // A stored value that is not a decimal long, e.g. "abc", makes Long.valueOf throw
        // NumberFormatException to the caller.
        sessionId = Long.valueOf(sessionId_str);

        return sessionId;
    }

}
