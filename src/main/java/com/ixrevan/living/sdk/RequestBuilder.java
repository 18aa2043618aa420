/*
 * Assembles a signed request: build fills params with app credentials, user, device and API
 * version from AppVersion.info, encodeData Base64-encodes the payload into wrapper.data, and
 * computeMd5 signs that encoded text before the wrapper JSON string is returned. Subclasses
 * override put and encodeData to change where fields go and what gets encoded. Each field group is
 * set in its own try, so a failure drops only that group.
 */
package com.ixrevan.living.sdk;

import android.text.TextUtils;
import android.util.Base64;

import org.json.JSONException;
import org.json.JSONObject;

import java.security.MessageDigest;

public class RequestBuilder {

    public JSONObject params;
    public JSONObject wrapper;

    public RequestBuilder() {
        params = new JSONObject();
        wrapper = new JSONObject();
    }

    public String build() {
        try {
            params.put("appId", AppVersion.info.appId);
            params.put("appSecret", AppVersion.info.appSecret);
            params.put("packageId", AppVersion.info.packageName);
            params.put("suid", AppVersion.info.suid);
            params.put("token", AppVersion.info.token);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            JSONObject user = new JSONObject();
            try {
                user.put("userId", AppVersion.info.accountId);
                user.put("userMemberType", AppVersion.info.isVip ? "vip" : "");
            } catch (Exception e) {
                e.printStackTrace();
            }
            params.put("user", user);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            params.put("device", deviceInfo());
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            params.put("apiVersion", AppVersion.info.apiVersion);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // encodeData must run before the signature, since computeMd5 reads wrapper.data; without
        // it the signature covers only the fixed suffix.
        encodeData();
        try{
            wrapper.put("md5", computeMd5());
        }catch (Exception e) {
            e.printStackTrace();
        }
        // Calling build again overwrites the same keys rather than duplicating them.
        return wrapper.toString();
    }

    public final JSONObject deviceInfo() {
        JSONObject result = new JSONObject();
        try {
            // Wired MAC wins, then Wi-Fi MAC, then empty: wired "" and Wi-Fi "aa" gives "aa".
            result.put("mac", TextUtils.isEmpty(AppVersion.info.wiredMac)
                    ? TextUtils.isEmpty(AppVersion.info.wifiMac)
                    ? "" : AppVersion.info.wifiMac : AppVersion.info.wiredMac);
            result.put("ip", TextUtils.isEmpty(AppVersion.info.ip)
                    ? "" : AppVersion.info.ip);
            result.put("model", TextUtils.isEmpty(AppVersion.info.model) ? "" : AppVersion.info.model);
            result.put("channel", TextUtils.isEmpty(AppVersion.info.channel) ? "" : AppVersion.info.channel);
            result.put("appVersion", AppVersion.info.versionCode);
            result.put("os", "0");
            result.put("deviceId", TextUtils.isEmpty(AppVersion.info.deviceId) ? "" : AppVersion.info.deviceId);
            result.put("wiredMac", TextUtils.isEmpty(AppVersion.info.wiredMac) ? "" : AppVersion.info.wiredMac);
            result.put("wifiMac", TextUtils.isEmpty(AppVersion.info.wifiMac) ? "" : AppVersion.info.wifiMac);
            // The Bluetooth MAC is always reported empty
            result.put("btMac", "");
            result.put("sn", TextUtils.isEmpty(AppVersion.info.sn) ? "" : AppVersion.info.sn);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Appends a fixed suffix to wrapper.data, digests it with the shared Md5Helper digest and
     * returns it as uppercase hex, or an empty string if digesting throws.
     */
    public final String computeMd5() {
        String inputStr = wrapper.optString("data") + "YOUR_SIGN_SALT";
        char hexDigits[] = Md5Helper.HEX_DIGITS;
        String resultString = "";
        if (inputStr != null && !"".equals(inputStr)) {
            try {
                byte[] btInput = inputStr.getBytes();
                // 获得MD5摘要算法的 MessageDigest 对象
                synchronized (Md5Helper.class) {
                    MessageDigest mdInst = Md5Helper.digest;
                    // 使用指定的字节更新摘要
                    mdInst.update(btInput);
                    // 获得摘要
                    byte[] md = mdInst.digest();
                    // 把摘要转换成十六进制的字符串形式
                    int j = md.length;
                    char str[] = new char[j * 2];
                    int k = 0;
                    for (int i = 0; i < j; i++) {
                        byte byte0 = md[i];
                        // The byte widens to a signed int, so the mask keeps only the high nibble:
                        // byte 0xA5 (-91) gives index 10, then 5 on the next line, two characters
                        // per byte.
                        str[k++] = hexDigits[byte0 >>> 4 & 0xf];
                        str[k++] = hexDigits[byte0 & 0xf];
                    }
                    resultString = new String(str);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return resultString.toUpperCase();
    }

    /**
     * Adds one caller field to params and returns this for chaining; a null name makes JSONObject
     * throw, and the exception is printed and the field skipped.
     */
    public RequestBuilder put(String name, String value) {
        try {
            params.put(name, value);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return this;
    }

    public void encodeData() {
        try {
            wrapper.put("data", Base64.encodeToString(params.toString().getBytes(), Base64.NO_WRAP));
        }catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
