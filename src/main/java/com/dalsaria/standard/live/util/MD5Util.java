/*
 * Computes MD5 digests as 32-character lowercase hex, either of a string's bytes or of a file's
 * contents read in chunks. Both methods swallow errors and return a fallback instead: md5 returns
 * null and getFileMd5 returns an empty string.
 */
package com.dalsaria.standard.live.util;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class MD5Util {
    private static final String TAG = MD5Util.class.getSimpleName();
    private MD5Util() {

    }

    public static String md5(String string) {
        String result = null;
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            // getBytes uses the platform default charset, so the hash of non-ASCII text depends on
            // that charset.
            md.update(string.getBytes());
            StringBuilder hash = new StringBuilder();
            for (int b : md.digest()) {
                // Bytes arrive sign-extended as int, and adding 256 maps them into 0 to 255.
                // Example: byte -1 becomes 255 and is written ff, while byte 10 is padded to 0a.
                if (b < 0)
                    b += 256;
                if (b < 16)
                    hash.append('0');
                hash.append(Integer.toHexString(b));
            }
            result = hash.toString();
        } catch (NoSuchAlgorithmException e) {
        }
        // Still null if the MD5 algorithm is unavailable.
        return result;
    }

    public static String getFileMd5(File file) {
        RandomAccessFile accessFile = null;
        String resultString = "";
        try {
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            // A null or missing file gives an empty string. So does a read error, because
            // resultString is set only after the whole file has been digested.
            if (file == null)
                return "";
            if (!file.exists()) {
                return "";
            }
            accessFile = new RandomAccessFile(file, "r");
            // The file is fed to the digest in 10 MiB chunks, so memory use stays bounded for
            // large files.
            byte[] byBuffer = new byte[10 * 1024 * 1024];
            int len;
            while ((len = accessFile.read(byBuffer)) != -1) {
                md5.update(byBuffer, 0, len);
            }
            // Signum 1 reads the digest as a positive number. toString(16) drops leading zeros, so
            // the loop pads the result back to 32 digits; for example, a digest starting with 0x0F
            // yields 31 digits before padding.
            BigInteger biginteger = new BigInteger(1, md5.digest());
            resultString = biginteger.toString(16);
            while (resultString.length() < 32) {
                resultString = "0" + resultString;
            }
        } catch (NoSuchAlgorithmException | IOException e) {
            e.printStackTrace();
        } finally {
            if (accessFile != null) {
                try {
                    accessFile.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return resultString;
    }
}
