/*
 * Produces device identifiers that outlast app data loss by keeping each value in three places: a
 * static field, a private SharedPreferences file, and a one-line file in a hidden directory on
 * external storage. On a cache miss each getter reads the stored copies and generates a new value
 * only when both are empty. It then writes the result back to both stores, so a copy that survives
 * in one place is restored to the other. getDeviceId and getAppList share mLock while getDeviceId2
 * uses mLock2, so the first two never run at the same time; getUUID has no lock and no file copy.
 */
package com.dalsaria.standard.live.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.InputStreamReader;
import java.net.NetworkInterface;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

public class DBIdUtils {

    /**
     * Guards sDeviceId and sAppList, so concurrent first calls compute and store one value instead
     * of racing.
     */
    private static final Object mLock = new Object();
    private static final Object mLock2 = new Object();

    private static String sDeviceId, sDeviceId2;
    private static String sAppList;

    /**
     * 获取device id
     */
    public static String getDeviceId(Context context) {

        synchronized (mLock) {

            // Once a non-blank id is cached, later calls return it without touching preferences or
            // storage.
            if (sDeviceId == null || sDeviceId.trim().length() == 0) {

                String path = Environment.getExternalStorageDirectory().getPath() + "/.db/secret";
                SharedPreferences sp = context.getSharedPreferences("com.dalsaria.common.device.identify", Context.MODE_PRIVATE);
                sDeviceId = sp.getString("com.dalsaria.device.id", "");
                if (sDeviceId == null || sDeviceId.trim().length() == 0) {
                    // Preferences are checked before the storage file; getStringFromLocal returns
                    // "" rather than null, so the trim below cannot fail on a null.
                    sDeviceId = getStringFromLocal(path);
                }

                if (sDeviceId.trim().length() == 0) {

                    // Tries the Ethernet address first, then Wi-Fi; both helpers return "" on any
                    // failure.
                    String mac = getMac(context);
                    if (mac == null || mac.length() == 0) {
                        mac = getWifiMac(context);
                    }
                    //如果以上两个获取方式都无获取到mac,使用uuid创建字符串进行MD5，伪装成MAC
                    if (mac == null || mac.length() == 0 || "02:00:00:00:00:00".contains(mac) || "00:00:00:00:00:00".contains(mac)) {
                        mac = UUID.randomUUID().toString();
                    }
                    sDeviceId = mac + Build.BRAND + Build.MODEL;

                    // The mac, brand and model are concatenated and hashed to 32 lowercase hex
                    // characters, so the same hardware gives the same id even when neither stored
                    // copy survives.
                    sDeviceId = md5(sDeviceId);

                }

                // Runs on every cache miss, even when the value came from a store, which re-syncs
                // preferences and the file.
                sp.edit().putString("com.dalsaria.device.id", sDeviceId).apply();
                saveStringToLocal(sDeviceId, path);


            }

            return sDeviceId;
        }


    }

    public static String getDeviceId2(Context context) {
        synchronized (mLock2) {
            if (sDeviceId2 == null || sDeviceId2.trim().length() == 0) {

                String path = Environment.getExternalStorageDirectory().getPath() + "/.db/secret2";
                SharedPreferences sp = context.getSharedPreferences("com.dalsaria.common.device.identify", Context.MODE_PRIVATE);
                sDeviceId2 = sp.getString("com.dalsaria.device.id2", "");
                if (sDeviceId2 == null || sDeviceId2.trim().length() == 0) {
                    sDeviceId2 = getStringFromLocal(path);
                }

                if (sDeviceId2.trim().length() == 0) {

                    // Unlike getDeviceId, nothing here comes from hardware: when both stores are
                    // empty, a random UUID becomes the id.
                    sDeviceId2 = UUID.randomUUID().toString();

                }

                sp.edit().putString("com.dalsaria.device.id2", sDeviceId2).apply();
                saveStringToLocal(sDeviceId2, path);
            }


            return sDeviceId2;
        }


    }


    /**
     * 获取uuid
     */
    public static String getUUID(Context context) {

        SharedPreferences sp = context.getSharedPreferences("com.dalsaria.common.device.identify", Context.MODE_PRIVATE);
        // Generated once and kept only in preferences, so clearing app data yields a new value;
        // with no lock, two simultaneous first calls could each create and store a different UUID.
        String uuid = sp.getString("com.dalsaria.device.uuid", "");
        if (uuid == null || uuid.trim().length() == 0) {
            uuid = UUID.randomUUID().toString();
            sp.edit().putString("com.dalsaria.device.uuid", uuid).apply();
        }
        return uuid;
    }


    /**
     * 获取applist
     */
    public static String getAppList(Context context) {
        synchronized (mLock) {
            if (sAppList == null || sAppList.trim().length() == 0) {
                String path = Environment.getExternalStorageDirectory().getPath() + "/.db/app";
                SharedPreferences sp = context.getSharedPreferences("com.dalsaria.common.device.app", Context.MODE_PRIVATE);
                // Reads the storage file before preferences, the reverse of the device-id getters,
                // so the file copy takes priority when both exist.
                sAppList = getStringFromLocal(path);
                if (sAppList == null || sAppList.trim().length() == 0) {
                    sAppList = sp.getString("com.dalsaria.device.applist", "");
                }

                String appIdentifier = context.getPackageName();
                // Builds a ";"-separated package list: empty becomes "pkg" and "a" becomes
                // "a;pkg". The check is a substring match, so a package whose name appears inside
                // an already listed name is not added.
                if (sAppList.trim().length() == 0) {
                    sAppList = appIdentifier;
                } else if (!sAppList.contains(appIdentifier)) {
                    sAppList += ";" + appIdentifier;
                }
                sp.edit().putString("com.dalsaria.device.applist", sAppList).apply();
                saveStringToLocal(sAppList, path);
            }


            return sAppList;
        }

    }


    /**
     * 获取wifiMac地址(无授权码，直接获取)
     */
    public static String getWifiMac(Context context) {
        String macAddress = "";
        try {
            // Picks the read by API level: below 23 it asks WifiManager, at exactly 23 it reads
            // the wlan0 sysfs address file, and from 24 up it scans network interfaces for wlan0.
            if (Build.VERSION.SDK_INT < 23) {
                WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
                macAddress = wifiManager.getConnectionInfo().getMacAddress();
            } else if (Build.VERSION.SDK_INT < 24) {
                BufferedReader macReader = new BufferedReader(new FileReader(new File("/sys/class/net/wlan0/address")));
                try {
                    macAddress = macReader.readLine();
                } finally {
                    macReader.close();
                }
            } else {
                if (NetworkInterface.getNetworkInterfaces() == null) {
                    return "";
                }
                List<NetworkInterface> interfaces = Collections.list(NetworkInterface.getNetworkInterfaces());
                for (NetworkInterface ntwInterface : interfaces) {

                    if (ntwInterface.getName().equalsIgnoreCase("wlan0")) {

                        byte[] byte_Mac = ntwInterface.getHardwareAddress();
                        if (byte_Mac == null) {
                            return "";
                        }
                        StringBuilder res1 = new StringBuilder();
                        for (byte aByte_Mac : byte_Mac) {
                            // %02X on a byte prints two uppercase hex digits and shows negative
                            // bytes as their unsigned value; for example, {0x1A, -1} gives
                            // "1A:FF:" before the trailing colon is dropped.
                            res1.append(String.format("%02X:", aByte_Mac));
                        }

                        if (res1.length() > 0) {
                            res1.deleteCharAt(res1.length() - 1);
                        }
                        macAddress = res1.toString();
                    }

                }
            }
        } catch (Throwable e) {
            // Any failure, such as a missing file or a denied permission, is swallowed, and the
            // address found so far (usually "") is returned.
            e.printStackTrace();
        }
        return macAddress;
    }


    /**
     * 获取mac
     */
    public static String getMac(Context context) {
        String macAddress = "";
        try {
            // If getNetworkInterfaces returns null, Collections.list throws and the catch leaves
            // the result as "".
            List<NetworkInterface> interfaces = Collections.list(NetworkInterface.getNetworkInterfaces());
            for (NetworkInterface ntwInterface : interfaces) {

                if (ntwInterface.getName().equalsIgnoreCase("eth0")) {

                    byte[] byte_Mac = ntwInterface.getHardwareAddress();
                    if (byte_Mac == null) {
                        // An eth0 with no hardware address returns "" at once, skipping any later
                        // interfaces.
                        return "";
                    }
                    StringBuilder res1 = new StringBuilder();
                    for (byte aByte_Mac : byte_Mac) {
                        res1.append(String.format("%02X:", aByte_Mac));
                    }

                    if (res1.length() > 0) {
                        res1.deleteCharAt(res1.length() - 1);
                    }
                    macAddress = res1.toString();
                }

            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return macAddress;
    }


    /**
     * 从本地获取数据
     */
    private static String getStringFromLocal(String path) {

        if (isSDCardExist()) {

            FileInputStream inStream = null;
            try {

                //获取SDCard指定目录下
                File sdCardDir = new File(path);
                inStream = new FileInputStream(sdCardDir);
                //新建一个InputStreamReader，以I/O流读取
                InputStreamReader inStreamReader = new InputStreamReader(inStream);
                //引入BufferedReader
                BufferedReader bufferedReader = new BufferedReader(inStreamReader);
                //读取内容
                String line = bufferedReader.readLine();
                // Only the first line is read, and an empty file gives ""; a missing file throws
                // and ends at the "" below.
                return line != null ? line : "";

            } catch (Throwable e) {
                e.printStackTrace();
            } finally {
                if (inStream != null) {
                    try {
                        // Closing the underlying stream releases the file, since the wrapping
                        // readers hold no other resource.
                        inStream.close();
                    } catch (Throwable ignored) {
                    }
                }
            }

        }
        return "";

    }


    /**
     * 保存数据到本地
     *
     * @param content 内容
     * @param path    路径
     */
    private static void saveStringToLocal(String content, String path) {

        // When external storage is not mounted, nothing is written and the preferences copy is the
        // only persistent one.
        if (isSDCardExist()) {

            try {
                //检查路径是否存在
                File file = new File(path);
                File parentFile = new File(file.getParent());
                if (!parentFile.exists() || !parentFile.isFile()) {
                    parentFile.mkdirs();
                    file.createNewFile();
                } else if (!file.exists() || !file.isFile()) {
                    file.createNewFile();
                }

                // Opened with append false, so the file is overwritten with exactly the new
                // content.
                BufferedOutputStream stream = new BufferedOutputStream(
                        new FileOutputStream(path, false));

                //进行写操作
                byte[] temp = content.getBytes();
                // getBytes uses the platform default charset, the same one InputStreamReader uses
                // to decode in getStringFromLocal.
                stream.write(temp);

                //关闭流
                stream.close();

            } catch (Throwable ex) {
                ex.printStackTrace();
            }
        }

    }


    /**
     * MD5
     */
    private static String md5(String str) {
        if (TextUtils.isEmpty(str)) {
            // Null or empty input gives "" without hashing.
            return "";
        }
        String md5 = "";
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] bytes = digest.digest(str.getBytes());

            StringBuilder sb = new StringBuilder();
            for (byte b : bytes) {

                // byte类型数据转为int 并做与运算 转为16进制的字符串
                String hex = Integer.toHexString(b & 0xFF);

                // 如果转为16进制字符串后, 是一位的话 那么前面补零
                if (hex.length() == 1) {
                    sb.append("0");
                }

                sb.append(hex);
            }

            md5 = sb.toString();

        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return md5;
    }

    /**
     * 判断是否含有SDCard
     */
    private static boolean isSDCardExist() {
        // Only the fully mounted state counts; read-only mounted storage returns false here.
        return Environment.MEDIA_MOUNTED.equalsIgnoreCase(
                Environment.getExternalStorageState());
    }

}
