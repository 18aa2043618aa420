package com.dalsaria.lerad.util;

/**
 * String checks that work without the Android framework.
 */
public final class TextUtil {

    private TextUtil() {
    }

    /**
     * true for null and "".
     */
    public static boolean isEmpty(CharSequence text) {
        return text == null || text.length() == 0;
    }
}
