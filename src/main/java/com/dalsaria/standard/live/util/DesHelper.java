package com.dalsaria.standard.live.util;

/**
 * Encrypts the data-report fields with DesUtil. The key and IV are the report server's and are not
 * in this code (left blank, as in livemanager.util.DES); a value that cannot be encrypted is sent
 * as "".
 */
public class DesHelper {

    private static final String KEY = "";
    private static final byte[] IV = new byte[8];

    private static final DesHelper INSTANCE = new DesHelper();

    public static DesHelper getInstance() {
        return INSTANCE;
    }

    public String encode(String data) {
        try {
            return DesUtil.encode(KEY, IV, data == null ? "" : data);
        } catch (Exception e) {
            return "";
        }
    }
}
