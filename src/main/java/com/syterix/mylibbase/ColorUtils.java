/*
 * Parses a color string with Color.parseColor and returns 0, transparent black, when the string is
 * null, empty or unparseable.
 */
package com.syterix.mylibbase;

import android.graphics.Color;
import android.text.TextUtils;

public class ColorUtils {
    public static int parseColor(String colorString) {
        int retInt = 0x00;
        try {
            if(!TextUtils.isEmpty(colorString)) {
                retInt = Color.parseColor(colorString);
            }
        }catch (Exception e) { }

        return retInt;
    }
}
