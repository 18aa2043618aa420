package com.dalsaria.standard.live.util;

import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * 使用DES加密与解密,可对byte[],String类型进行加密与解密 密文可使用String,byte[]存储.
 */
public final class DesUtil {

    /**
     * 私有构造函数,防止被实例化
     */
    private DesUtil() {
    }

    /**
     * DES加密字符串
     * 加密模式,填充方式
     * android 和 java中 默认 DES CBC 模式使用的填充方式是 PKCS7或PKCS5
     *
     * @param key     加密密钥,长度不能够小于8位
     * @param ivBytes 偏移量, 长度必须要8
     * @param data    待加密字符串
     * @return 加密后内容
     * @throws Exception 抛出异常
     */
    public static String encode(String key, byte[]ivBytes, String data) throws Exception {
        IvParameterSpec iv = new IvParameterSpec(ivBytes);
        SecretKeySpec enKey = new SecretKeySpec(key.getBytes(), "DES");
        Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, enKey, iv);
        byte[] pasByte = cipher.doFinal(data.getBytes());
        return Base64.encodeToString(pasByte,Base64.NO_WRAP);
    }

    /**
     * DES 解密字符串
     *
     * @param pass    加密密钥,长度不能够小于8位
     * @param ivBytes 偏移量, 长度必须要8
     * @param data    待解密内容
     * @return 解密后的内容
     * @throws Exception 抛出异常
     */
    public static String decode(String pass, byte[]ivBytes, String data) throws Exception {
        IvParameterSpec iv = new IvParameterSpec(ivBytes);
        SecretKeySpec key = new SecretKeySpec(pass.getBytes(), "DES");
        Cipher decryptCipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
        decryptCipher.init(Cipher.DECRYPT_MODE, key, iv);
        byte[] decryptedData = decryptCipher.doFinal(Base64.decode(data,Base64.NO_WRAP));
        return new String(decryptedData);
    }

    /**
     * DES 解密字符串
     *
     * @param pass    加密密钥,长度不能够小于8位
     * @param ivBytes 偏移量, 长度必须要8
     * @param data    待解密内容
     * @return 解密后的内容
     * @throws Exception 抛出异常
     */
    public static byte[] decode(String pass, byte[]ivBytes, byte[] data) throws Exception {
        IvParameterSpec iv = new IvParameterSpec(ivBytes);
        SecretKeySpec key = new SecretKeySpec(pass.getBytes(), "DES");
        Cipher decryptCipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
        decryptCipher.init(Cipher.DECRYPT_MODE, key, iv);
        return decryptCipher.doFinal(Base64.decode(data,Base64.NO_WRAP));
    }

}
