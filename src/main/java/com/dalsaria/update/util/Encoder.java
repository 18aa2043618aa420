package com.dalsaria.update.util;

import android.util.Base64;

import java.io.UnsupportedEncodingException;

/**
 * Encodes a request field for the update server (UTF-8 bytes in Base64).
 */
public class Encoder {
    public static String encode(String value) throws UnsupportedEncodingException {
        return Base64.encodeToString(value.getBytes("UTF-8"), Base64.NO_WRAP);
    }
}
