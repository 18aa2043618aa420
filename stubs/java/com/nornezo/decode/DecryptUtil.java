/*
 * Stand-in for the SDK's native URL decryption and signing library (libDecryptUtil). Its ciphers
 * and keys are not reproduced: decrypt and fetchCdnUrl hand the text on unchanged, so plain play
 * URLs pass through; sign gives an empty salt.
 */
package com.nornezo.decode;

import android.content.Context;

public class DecryptUtil {
    public static String token;

    public static void init(String serverToken) {
        token = serverToken;
    }

    public static String decrypt(Context context, int version, String data) {
        return data;
    }

    public static String sign(Context context) {
        return "";
    }

    public static String fetchCdnUrl(Context context, String url, String tvId, String appId) {
        return url;
    }
}
