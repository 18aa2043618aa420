/*
 * Computes MD5 digests of a string or a file and renders bytes as hex. Both digest methods return
 * null on failure. Their text forms differ: getMD5 gives 32 upper-case digits, while getFileMD5
 * gives lower-case digits without leading zeros.
 */
package com.syterix.mylibbase;

import com.syterix.mylibprintlog.ConfigureLog4J;
import com.syterix.mylibprintlog.Logger;

import java.io.File;
import java.io.FileInputStream;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class MD5Utils {
    private static Logger Log = Logger.getLogger(MD5Utils.class);

    public static String getMD5(String value) {
        try {
            MessageDigest messageDigest = MessageDigest.getInstance("MD5");
            // getBytes uses the platform default charset, so non-ASCII text hashes according to
            // that charset.
            messageDigest.update(value.getBytes());
            return byteArrayToHexString(messageDigest.digest());
        } catch (NoSuchAlgorithmException e) {
            ConfigureLog4J.printStackTrace(e, Log);
        }
        return null;
    }

    public static String getFileMD5(File file) {
        String result = null;
        // Directories and missing paths return null.
        if (file.isFile()) {
            MessageDigest digest;
            FileInputStream in = null;
            byte buffer[] = new byte[8192];
            int len;
            try {
                digest = MessageDigest.getInstance("MD5");
                in = new FileInputStream(file);
                while ((len = in.read(buffer)) != -1) {
                    digest.update(buffer, 0, len);
                }
                // Signum 1 reads the digest as a positive number; toString(16) then drops leading
                // zeros, so a digest starting with byte 0x0F gives 31 digits.
                BigInteger bigInt = new BigInteger(1, digest.digest());
                result = bigInt.toString(16);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                try {
                    in.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return result;
    }

    /**
     * 转换字节数组为16进制字串
     *
     * @param b 字节数组
     * @return 16进制字串
     */
    public static String byteArrayToHexString(byte[] b) {
        char hexDigits[] = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F'};
        char str[] = new char[b.length * 2];
        int k = 0;
        for (byte byte0 : b) {
            //取字节中高4位的数字转换;>>>为逻辑右移
            str[k++] = hexDigits[byte0 >>> 4 & 0xf];
            str[k++] = hexDigits[byte0 & 0xf];//取字节中低4位的数字转换
        }
        return new String(str);//换后的结果转换为字符串
    }
}
