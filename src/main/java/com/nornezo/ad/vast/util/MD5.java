/*
 * Hex-encodes the 16-byte MD5 digest. "%02x" keeps leading zeros and formats a negative byte as
 * its unsigned value, so each byte gives exactly two digits. A digest failure returns "", as null
 * input does.
 */
package com.nornezo.ad.vast.util;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

public class MD5 {
    /** 32 lower-case hex digits of the MD5 of the UTF-8 text ("" for null). */
    public static String hash32(String text) {
        if (text == null) {
            return "";
        }
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (Exception e) {
            return "";
        }
    }
}
