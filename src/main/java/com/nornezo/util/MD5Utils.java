/*
 * Hashes the UTF-8 bytes of text with MD5 and renders the 16-byte digest as hex; null input or a
 * missing MD5 provider gives an empty string.
 */
package com.nornezo.util;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class MD5Utils {

    /** MD5 of the UTF-8 text as 32 upper-case hex digits ("" for null). */
    public static String encode(String text) {
        if (text == null) {
            return "";
        }
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
                // Two upper-case digits per byte, so 0x0A becomes 0A and the result has 32
                // characters.
                sb.append(String.format("%02X", b));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            return "";
        }
    }
}
