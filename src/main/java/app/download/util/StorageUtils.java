/*
 * Provides file-system helpers for downloads: a cache file name derived from a URL's MD5 digest,
 * the free bytes on a path's volume, and a write probe that creates, writes and deletes a test
 * file. All three are static and independent of each other.
 */
package app.download.util;

import android.os.StatFs;
import android.util.Log;

import com.dalsaria.update.util.UpdateLogger;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class StorageUtils {
    private static byte[] md5(byte[] source) {
        MessageDigest md5;
        byte[] digest = null;
        try {
            md5 = MessageDigest.getInstance("MD5");
            md5.update(source);
            digest = md5.digest();
        } catch (NoSuchAlgorithmException ignored) {

        }
        return digest;
    }

    /**
     * The digest is read as a signed number, made positive and written in base 36, then the text
     * after the last slash is appended; a URL without a slash gives lastIndexOf -1, so the whole
     * URL is appended.
     */
    public static String getCacheFileName(String url) {
        byte[] source = md5(url.getBytes());
        BigInteger bigInteger = new BigInteger(source);
        String md5 = bigInteger.abs().toString(36);
        return md5 + url.substring(url.lastIndexOf("/") + 1);
    }

    /**
     * Any failure, such as a missing path, yields 0; the block values are held as long before
     * multiplying, so e.g. 1,000,000 blocks of 4096 bytes give 4,096,000,000 without int overflow.
     */
    public static long getAvailableSize(String filePath) {
        long free = 0;
        try {
            File pathFile = new File(filePath);
            StatFs statFs = new StatFs(pathFile.getPath());
            // 获取block的SIZE
            long blockSize = statFs.getBlockSize();
            // 获取BLOCK数量
            long totalBlocks = statFs.getBlockCount();
            // 可使用的Block的数量
            long availableBlocks = statFs.getAvailableBlocks();
            // 剩余空间
            free = availableBlocks * blockSize;
        } catch (Exception ignored) {
        }
        return free;
    }
    public static boolean checkWritable(String filePath) {
        OutputStream fos;
        File pathFile = new File(filePath);
        // 先尝试创建文件夹
        if (!pathFile.isDirectory()) {
            // A path that already exists as a regular file cannot be made a directory, so it fails
            // here.
            if (!pathFile.mkdirs()) {
                return false;
            }
        }

        File f = new File(pathFile, "dbmt.txt");
        try {
            // 如果这个文件已经存在，删除它
            if (f.exists()) {
                f.delete();
            }

            // 创建一个新的文件，如果创建不成功，返回false
            if (!f.createNewFile()) {
                return false;
            }

            fos = new FileOutputStream(f);
            try {
                fos.write("abcdefghi!@#$%^".getBytes());
                fos.flush();
            } finally {
                fos.close();
            }
            Log.d("test", "SDPermission: f's length " + f.length());
            f.delete(); // 删除它
            Log.d("test", "SDPermission: it has the permission to write");
            return true;

        } catch (FileNotFoundException e) {
            Log.d("test", "SDPermission: fileNotFoundException");
            return false;

        } catch (IOException e) {
            Log.d("test", "SDPermission: IOException");
            UpdateLogger.error(e.getMessage());
            return false;

        }
    }

}
