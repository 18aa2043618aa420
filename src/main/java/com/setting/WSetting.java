/*
 * Keeps one shared map of settings. Writers put values of any type, and readers convert them at
 * read time through getInt, getString or getBoolean.
 */
package com.setting;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Process-wide player and SDK settings by key (e.g. "player.proxy.enable", "url.decrypt.type").
 * A missing key or a value of another type reads as 0, "" or false.
 */
public class WSetting {
    /**
     * ConcurrentHashMap rejects null keys and values, which is why putSetting drops a null key and
     * turns a null value into a removal.
     */
    private static final Map<String, Object> SETTINGS = new ConcurrentHashMap<>();

    public static void putSetting(String key, Object value) {
        if (key == null) {
            return;
        }
        if (value == null) {
            SETTINGS.remove(key);
        } else {
            SETTINGS.put(key, value);
        }
    }

    public static Object getSetting(String key) {
        return key == null ? null : SETTINGS.get(key);
    }

    public static int getInt(String key) {
        Object v = getSetting(key);
        if (v instanceof Number) {
            // intValue truncates, so a stored 2.9 reads as 2.
            return ((Number) v).intValue();
        }
        if (v instanceof String) {
            try {
                // Strings are trimmed first, so " 42 " gives 42, while "4.5" fails to parse and
                // gives 0.
                return Integer.parseInt(((String) v).trim());
            } catch (NumberFormatException e) {
                return 0;
            }
        }
        return 0;
    }

    public static String getString(String key) {
        Object v = getSetting(key);
        // Any stored type is rendered as text; for example, an Integer 1 gives "1".
        return v == null ? "" : String.valueOf(v);
    }

    public static boolean getBoolean(String key) {
        Object v = getSetting(key);
        if (v instanceof Boolean) {
            return (Boolean) v;
        }
        if (v instanceof Number) {
            return ((Number) v).intValue() != 0;
        }
        // Strings go through Boolean.parseBoolean, so "TRUE" is true while "yes" and "1" are
        // false.
        return v instanceof String && Boolean.parseBoolean((String) v);
    }
}
