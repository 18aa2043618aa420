/*
 * Wraps one private SharedPreferences file, chosen by name in the constructor. The getters read it
 * and the put methods write single keys, while getSystemProperties needs no instance.
 */
package com.syterix.mylibbase;

import android.content.Context;
import android.content.SharedPreferences;

import java.lang.reflect.Method;

/**
 * Small persistent key/value store of one named section (SharedPreferences), plus a reader of
 * Android system properties.
 */
public class MySysData {
    private final SharedPreferences preferences;

    public MySysData(Context context, String name) {
        preferences = context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    public String getString(String key, String defValue) {
        return preferences.getString(key, defValue);
    }

    public long getLong(String key, long defValue) {
        // SharedPreferences throws ClassCastException if the key holds a value of another type,
        // such as one stored by putString.
        return preferences.getLong(key, defValue);
    }

    public void putString(String key, String value) {
        // apply() updates the in-memory copy at once and writes to disk in the background, so a
        // following get sees the new value immediately.
        preferences.edit().putString(key, value).apply();
    }

    public void putLong(String key, long value) {
        preferences.edit().putLong(key, value).apply();
    }

    /**
     * android.os.SystemProperties.get(key); "" when it is unset or cannot be read.
     */
    public static String getSystemProperties(String key) {
        try {
            // SystemProperties is a hidden class, so it is reached by reflection; any failure,
            // such as running off Android, falls to the catch and gives "".
            Class<?> c = Class.forName("android.os.SystemProperties");
            Method get = c.getMethod("get", String.class, String.class);
            return (String) get.invoke(null, key, "");
        } catch (Exception e) {
            return "";
        }
    }
}
