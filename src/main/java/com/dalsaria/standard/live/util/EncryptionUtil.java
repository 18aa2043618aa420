/*
 * URL-encodes report text as UTF-8, turning null into an empty string.
 */
package com.dalsaria.standard.live.util;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * URL encoding of report payloads.
 */
public class EncryptionUtil {

    public static String urlEncode(String text) {
        if (text == null) {
            return "";
        }
        try {
            // Form encoding: a space becomes "+" and non-ASCII text becomes %XX bytes.
            return URLEncoder.encode(text, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // UTF-8 is always supported on Java, so this branch is not expected to run.
            return text;
        }
    }
}
