/*
 * Builds an HMAC-SHA256 signature over request parameters. Keys are sorted and a few are excluded,
 * the pairs are joined and lowercased, the secret is appended, and the digest is Base64-encoded.
 */
package com.obsavio.lib_common.utils;

import android.os.Build;
import android.text.TextUtils;
import android.util.Base64;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class HMac256Utils {

    public static String SECRET_KEY = "YOUR_SECRET_KEY";

    /**
     * Returns an empty string when params is null or empty, when the key is empty, or when any
     * exception is thrown while signing.
     */
    public static String signWithHmac256(Map<String, Object> params, String secretKey) {
        if (null == params || params.size() <= 0 || TextUtils.isEmpty(secretKey))
            return "";
        Map<String, Object> treeMap = new TreeMap<>(params);
        List<String> sortedList = new ArrayList<>();
        Set<String> sortedKeys = treeMap.keySet();
        for (String sortKey : sortedKeys) {
            // Leaving out sign means an existing signature field never feeds into its own digest.
            if (!sortKey.equals("sign") && !sortKey.equals("_") && !sortKey.equals("callback")) {
                sortedList.add(String.format("%s=%s", sortKey, treeMap.get(sortKey)));
            }
        }
        // Lowercasing covers keys and values alike, but the secret keeps its case. For example,
        // {b=2, a=X} with key K gives "a=x&b=2&secret_key=K".
        String value = TextUtils.join("&", sortedList).toLowerCase() + "&secret_key=" + secretKey;
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            Charset charset;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                charset = StandardCharsets.UTF_8;
            } else {
                charset = Charset.forName("UTF-8");
            }

            // The same secret serves as the HMAC key and also appears inside the signed text.
            mac.init(new SecretKeySpec(secretKey.getBytes(charset), "HmacSHA256"));
            byte[] sign = mac.doFinal(value.getBytes(charset));
            return Base64.encodeToString(sign, Base64.NO_WRAP);
        } catch (Exception e) {
        }
        return "";
    }
}
