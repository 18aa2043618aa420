package com.dalsaria.update.util;

import java.security.MessageDigest;

/**
 * Signs an update request: the lower-case hex md5 of appkey + version code + channel.
 */
public class Signer {
    public static String sign(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            UpdateLogger.error("sign: " + e);
            return "";
        }
    }
}
