package com.dalsaria.standard.live.util.live;

/**
 * Text helpers of the screens.
 */
public class LiveStringUtils {

    /**
     * The text cut to maxLength characters with "..." when longer; null gives "".
     */
    public static String getEllipsizeText(String text, int maxLength) {
        if (text == null) {
            return "";
        }
        if (text.length() <= maxLength) {
            return text;
        }
        return text.substring(0, maxLength) + "...";
    }
}
