package com.dalsaria.standard.live.util;

import android.os.Build;
import android.text.TextUtils;

/**
 * Firmware facts of the box, from its system properties.
 */
public class SystemPropertiesUtil {

    public static String getSystemVersion() {
        return Build.VERSION.RELEASE;
    }

    /**
     * The firmware's numeric version code, "0" when the box has none.
     */
    public static String getRomCode() {
        String code = CommonUtil.getSystemParameters("ro.build.version.incremental");
        return TextUtils.isEmpty(code) || !TextUtils.isDigitsOnly(code) ? "0" : code;
    }

    public static String getRomVersion() {
        return Build.DISPLAY;
    }

    public static String getProductModeNumber() {
        return Build.MODEL;
    }

    public static String getRomOutModel() {
        String model = CommonUtil.getSystemParameters("ro.product.model");
        return TextUtils.isEmpty(model) ? Build.MODEL : model;
    }
}
