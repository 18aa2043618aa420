/*
 * Base64-encodes bytes as a single line, with NO_WRAP adding no line breaks.
 */
package com.obsavio.lib_common.utils;

import android.util.Base64;

public class EncodeUtils {
    public static String base64Encode2String(byte[] input) {
        return Base64.encodeToString(input, Base64.NO_WRAP);
    }
}
