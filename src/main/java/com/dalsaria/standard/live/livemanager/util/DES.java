/*
 * Encrypts and decrypts strings with DES in CBC mode with PKCS5 padding, using Base64 for the text
 * form. Key and IV come from the live.playurl.des system property, which is read again on every
 * call, so a change to it takes effect at once. encryptDES and decryptDES build the key straight
 * from its bytes and throw on failure. encode and decode instead derive the key through
 * SecretKeyFactory and print errors rather than throw them. decodeValue chains Base64 decoding and
 * decode into a String.
 */
package com.dalsaria.standard.live.livemanager.util;

import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class DES {
    /**
     * 密钥
     */
    private static final String KEY = "";
    /**
     * 向量
     */
    private static final String IV = "";

    public final static String ALGORITHM_DES = "DES/CBC/PKCS5Padding";

    /** The setting that supplies the key and IV ("key,iv", 8 bytes each); unset leaves both blank. */
    public static final String SETTING = "live.playurl.des";

    private static String key() {
        // Splits at the first comma only, so "abcdefgh,12345678" gives key "abcdefgh" and IV
        // "12345678". Any later commas stay in the IV part.
        String[] setting = System.getProperty(SETTING, KEY + "," + IV).split(",", 2);
        return setting[0];
    }

    private static String iv() {
        String[] setting = System.getProperty(SETTING, KEY + "," + IV).split(",", 2);
        // A setting with no comma splits into a single element, in which case the IV constant is
        // used.
        return setting.length > 1 ? setting[1] : IV;
    }

    /**
     * 解密
     *
     * @param encryptedData 已加密的数据
     * @return 解密后的数据
     * @throws Exception
     */
    public static String decryptDES(String encryptedData) throws Exception {
        byte[] encrypedPwdBytes = new Base64().decode(encryptedData);
        IvParameterSpec iv = new IvParameterSpec(iv().getBytes());
        // The raw key bytes go straight into SecretKeySpec without DESKeySpec, and getBytes here
        // and in iv() uses the platform default charset.
        SecretKeySpec skeySpec = new SecretKeySpec(key().getBytes(), "DES");
        Cipher cipher = Cipher.getInstance(ALGORITHM_DES);
        cipher.init(Cipher.DECRYPT_MODE, skeySpec, iv);

        byte[] decryptedData = cipher.doFinal(encrypedPwdBytes);
        // The plaintext is decoded with the default charset, matching the getBytes call in
        // encryptDES.
        return new String(decryptedData);
    }

    /**
     * 加密
     *
     * @param dataToEncrypt 需要加密的数据
     * @return 加密后的数据
     * @throws Exception
     */
    public static String encryptDES(String dataToEncrypt) throws Exception {
        IvParameterSpec iv = new IvParameterSpec(iv().getBytes());
        SecretKeySpec skeySpec = new SecretKeySpec(key().getBytes(), "DES");

        Cipher cipher = Cipher.getInstance(ALGORITHM_DES);
        cipher.init(Cipher.ENCRYPT_MODE, skeySpec, iv);

        byte[] encryptedData = cipher.doFinal(dataToEncrypt.getBytes());

        return Base64.encode(encryptedData);
    }


    public static String encode(String s) {
        return encode(key(), s.getBytes());
    }

    public static String encode(String key, byte[] s) {
        try {
            // DESKeySpec uses the first 8 key bytes and throws if fewer are given; the catch below
            // then leaves "" as the result.
            DESKeySpec dks = new DESKeySpec(key.getBytes());
            SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
            javax.crypto.SecretKey secretKey = keyFactory.generateSecret(dks);
            Cipher cipher = Cipher.getInstance(ALGORITHM_DES);
            IvParameterSpec iv = new IvParameterSpec(iv().getBytes());

            cipher.init(Cipher.ENCRYPT_MODE, secretKey, iv);

            return Base64.encode(cipher.doFinal(s));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    public static byte[] decode(String key, byte[] s) {
        byte[] outbyte = null;
        try {
            SecureRandom sr = new SecureRandom();
            DESKeySpec dks = new DESKeySpec(key.getBytes());
            SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
            javax.crypto.SecretKey secretKey = keyFactory.generateSecret(dks);

            Cipher cipher = Cipher.getInstance(ALGORITHM_DES);
            IvParameterSpec iv = new IvParameterSpec(iv().getBytes());

            cipher.init(Cipher.DECRYPT_MODE, secretKey, iv);

            // On any failure outbyte stays null, and that null is what callers receive.
            outbyte = cipher.doFinal(s);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return outbyte;
    }

    public static String decodeValue(String value) {
        String str = "";
        try {
            byte[] byteArray;
            if (System.getProperty("os.name") != null
                    && (System.getProperty("os.name").equalsIgnoreCase("sunos") || System.getProperty("os.name")
                    .equalsIgnoreCase("linux"))) {
                byteArray = Base64.decode(value);
                byteArray = DES.decode(key(), byteArray);
            } else {
                byteArray = Base64.decode(value);
                byteArray = DES.decode(key(), byteArray);
            }
            // If decode failed it returned null, so constructing the String throws, and the catch
            // leaves str as the empty string.
            str = new String(byteArray);
        } catch (Exception e) {

        }
        return str;
    }

}
