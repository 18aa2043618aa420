/*
 * Gathers device facts for the rest of the app as static methods: network addresses, build and ROM
 * properties, uptime text, the Bluetooth address, the CPU serial and the app label. Several ROM
 * and product values are read once and then held in static fields for the life of the process.
 * getDeviceIP picks an address source from the active connection type, and intIP2StringIP turns
 * the Wi-Fi integer into dotted form. getDeviceMac passes that address back into an interface
 * lookup. Caught errors are turned into fixed fallback strings rather than rethrown.
 */
package com.dalsaria.standard.live.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.SystemClock;
import android.provider.Settings;
import android.text.TextUtils;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.LineNumberReader;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;
import java.util.Locale;

public final class DeviceInfoUtils {
    /**
     * Starts as an empty string rather than null, so getProductBrand tests for empty as well as
     * null before it reads Build.BRAND.
     */
    private static String productBrand = "";
    private static String productMode = null;
    private static String productModeNumber = null;
    /**
     * Boxed so that null can mean not yet read; getRomVerCode fills it on first use.
     */
    private static Integer romCode;
    private static String romVersion;

    /**
     * Formats the hardware address of the interface named eth0 as colon-separated uppercase hex.
     * For example, bytes 0x00, 0x1A and 0xFF become 00:1A:FF. Returns an empty string when eth0
     * does not exist.
     */
    public static String getEthernetMacAddress(Context context) {
        StringBuilder mac = new StringBuilder();

        try {
            NetworkInterface networkInterface = NetworkInterface.getByName("eth0");
            if (networkInterface != null) {
                byte[] bytes = networkInterface.getHardwareAddress();
                int length = bytes.length;

                for (int index = 0; index < length; ++index) {
                    byte aByte = bytes[index];
                    // %02X on a byte prints its unsigned value, so 0xFF gives FF rather than a
                    // negative number; each byte adds a trailing colon.
                    mac.append(String.format("%02X:", aByte));
                }
            }

            if (mac.length() > 0) {
                // Drops the colon left by the last byte; this is skipped when nothing was
                // appended.
                mac.deleteCharAt(mac.length() - 1);
            }
        } catch (Exception e) {
            // Any failure, including an interface that reports no hardware address, returns an
            // empty string instead of a partial result.
            e.printStackTrace();
            return "";
        }
        return mac.toString();
    }

    /*******************************************************************
     **                         系统属性值                              *
     ********************************************************************/
    public static String getSystemVersion() {
        return SystemPropertiesUtil.getSystemVersion();
    }

    public static int getRomVerCode() {
        // Parsed and cached on the first call. If Integer.valueOf throws NumberFormatException for
        // a non-numeric property, the field stays null and the next call tries again.
        if (null == romCode) {
            romCode = Integer.valueOf(SystemPropertiesUtil.getRomCode());
        }
        return romCode;
    }

    public static String getRomVerName() {
        // Cached after the first call; a null result is not cached, so SystemPropertiesUtil is
        // asked again next time. getProductModeNumber follows the same rule.
        if (null == romVersion) {
            romVersion = SystemPropertiesUtil.getRomVersion();
        }
        return romVersion;
    }

    public static String getProductBrand() {
        if (null == productBrand || productBrand.isEmpty()) {
            productBrand = Build.BRAND;
        }
        return productBrand;
    }

    public static String getProductModel() {
        if (null == productMode) {
            productMode = Build.MODEL;
        }
        return productMode;
    }

    public static String getProductModeNumber() {
        if (null == productModeNumber) {
            productModeNumber = SystemPropertiesUtil.getProductModeNumber();
        }
        return productModeNumber;
    }

    public static String getAndroidSystemVersion() {
        return "Android " + Build.VERSION.RELEASE;
    }

    public static String getDeviceType() {
        return Build.MODEL;
    }

    public static String getDeviceSerial() {
        return Build.SERIAL;
    }

    public static String getBootstrapTime() {
        // elapsedRealtime counts milliseconds since boot, deep sleep included, and seconds are
        // dropped from the text. Example: 3725 s gives h = 1 and m = 2, so 1小时2分 in the China
        // branch, or "1 hours 2 minutes " with a trailing space elsewhere.
        int s = (int) (SystemClock.elapsedRealtime() / 1000);
        int m = (s / 60) % 60;
        // Hours are not wrapped at 24, so 26 hours of uptime print as 26. Below one minute both
        // parts are left out and the result is an empty string.
        int h = s / 3600;
        // isChina reads the default locale on every call, so the wording follows the current
        // locale country.
        if (isChina()) {
            //国内版
            return (h <= 0 ? "" : h + "小时") + (m > 0 ? m + "分" : "");
        } else {
            //海外版
            return (h <= 0 ? "" : h + " hours ") + (m > 0 ? m + " minutes " : "");
        }

    }

    /**
     * 获取本机IP地址，并自动区分Wifi还是有线网,当联网方式为其他网络时，默认返回0.0.0.0
     */
    public static String getDeviceIP(Context context) {
        // Only a connected active network is considered. Any other connection type, no matching
        // address, or a caught SocketException ends in 0.0.0.0.
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = connectivityManager.getActiveNetworkInfo();
        if (info != null && info.isConnected()) {
            if (info.getType() == ConnectivityManager.TYPE_ETHERNET) {
                try {
                    Enumeration<NetworkInterface> enumeration = NetworkInterface
                            .getNetworkInterfaces();
                    while (enumeration.hasMoreElements()) {
                        NetworkInterface nif = enumeration.nextElement();
                        String name = nif.getDisplayName();
                        // Matches the interface by its display name eth0 and returns its first
                        // non-loopback IPv4 address; IPv6 addresses are skipped.
                        if ("eth0".equals(name)) {
                            Enumeration<InetAddress> inetAddresses = nif
                                    .getInetAddresses();
                            while (inetAddresses.hasMoreElements()) {
                                InetAddress inetAddress = inetAddresses
                                        .nextElement();
                                if (!inetAddress.isLoopbackAddress()
                                        && inetAddress instanceof Inet4Address) {
                                    return inetAddress.getHostAddress();
                                }
                            }
                        }
                    }
                } catch (SocketException e) {
                }
            } else if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
                //当前为移动网络
                try {
                    //遍历所有的网络接口
                    Enumeration<NetworkInterface> networkInterfaceEnumeration = NetworkInterface.getNetworkInterfaces();
                    // For mobile data every interface is scanned in enumeration order. The result
                    // is the first non-loopback IPv4 address on any interface, not necessarily the
                    // cellular one.
                    while (networkInterfaceEnumeration.hasMoreElements()) {
                        //获取每一个接口上的IP Address 集合
                        Enumeration<InetAddress> inetAddressEnumeration = networkInterfaceEnumeration.nextElement().getInetAddresses();
                        while (inetAddressEnumeration.hasMoreElements()) {
                            //一个接口上可能会有多个IP地址，如果有一个不是回路地址(127.0.0.1)，且是IPV4地址，就返回
                            InetAddress inetAddress = inetAddressEnumeration.nextElement();
                            if (!inetAddress.isLoopbackAddress() && (inetAddress instanceof Inet4Address)) {
                                return inetAddress.getHostAddress();
                            }
                        }
                    }
                } catch (SocketException e) {
                    e.printStackTrace();
                }
            } else if (info.getType() == ConnectivityManager.TYPE_WIFI) {
                //当前为无线网络
                WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
                WifiInfo wifiInfo = wifiManager.getConnectionInfo();
                // WifiInfo gives the address as an int, which intIP2StringIP turns into dotted
                // form.
                return intIP2StringIP(wifiInfo.getIpAddress());
            }
        }
        return "0.0.0.0";
    }

    public static String getDeviceMac(Context context) {
        StringBuilder mac = new StringBuilder();

        try {
            // Parses the address chosen by getDeviceIP, then finds the interface bound to it. For
            // an IP literal, getByName parses the text without a DNS lookup.
            InetAddress ip = InetAddress.getByName(getDeviceIP(context));
            byte[] bytes = NetworkInterface.getByInetAddress(ip)
                    .getHardwareAddress();
            int length = bytes.length;

            for (int index = 0; index < length; ++index) {
                byte aByte = bytes[index];
                mac.append(String.format("%02X:", aByte));
            }

            if (mac.length() > 0) {
                mac.deleteCharAt(mac.length() - 1);
            }
        } catch (Exception e) {
            e.printStackTrace();
            return "unKnown";
        }
        return mac.toString();
    }

    /**
     * 获取当前网络的连接方式
     */
    public static String getNetMode(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = connectivityManager.getActiveNetworkInfo();

        // No active network gives UNKNOWN. So does any type other than Ethernet or Wi-Fi, such as
        // mobile data.
        if (info == null) {
            return "UNKNOWN";
        }

        String netMode = "UNKNOWN";

        info.isAvailable();

        if (info.getType() == ConnectivityManager.TYPE_ETHERNET) {
            netMode = "ETHERNET";
        } else if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            netMode = "WIFI";
        }
        return netMode;
    }

    /**
     * 获取蓝牙地址
     */
    public static String getDeviceBlueToothAddress(Context context) {
        // Reads the bluetooth_address entry of Settings.Secure. When it is null or empty, the
        // caller gets a fixed Chinese message instead of an address, not an empty string.
        String bluetoothAddress = Settings.Secure.getString(context.getContentResolver(), "bluetooth_address");
        if (TextUtils.isEmpty(bluetoothAddress)) {
            return "蓝牙不可用";
        }
        return bluetoothAddress;
    }

    private static String intIP2StringIP(int ip) {
        // Takes the lowest byte as the first octet. Example: 0x0101A8C0 gives 192.168.1.1. The
        // final & 0xFF is needed because >> copies the sign bit, so a top byte of 0xC0 would
        // otherwise print as -64.
        return (ip & 0xFF) + "." +
                ((ip >> 8) & 0xFF) + "." +
                ((ip >> 16) & 0xFF) + "." +
                (ip >> 24 & 0xFF);
    }


    public static String getRomOutModel() {
        return SystemPropertiesUtil.getRomOutModel();
    }

    /**
     * 获取CPU序列号
     *
     * @return CPU序列号(16进制)
     * <p/>
     * 如果为耗时操作，请在线程中执行
     */
    public static String getCPUSerialSync() {
        // Sixteen zeros are returned when no Serial line is found or the file cannot be read.
        String serial = "0000000000000000";
        FileReader fr = null;
        LineNumberReader ln = null;
        try {
            //一般来说，位于/proc/cpuinfo中的Serial一项保存着CPU的序列号
            fr = new FileReader(new File("/proc/cpuinfo"));
            ln = new LineNumberReader(fr);
            int lineNumber = 1;
            // lineNumber starts at 1 and stops before 100, so at most 99 lines are read.
            while (lineNumber < 100) {
                String line;
                line = ln.readLine();
                if (line == null) {
                    break;
                }
                // Takes the first line that contains Serial anywhere and keeps the trimmed text
                // after its first colon. Example: "Serial : 0000abcd" gives 0000abcd. With no
                // colon, indexOf gives -1, so the whole trimmed line is kept.
                if (line.indexOf("Serial") > -1) {
                    serial = line.substring(line.indexOf(":") + 1).trim();
                    break;
                }
                lineNumber++;
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // Both readers are closed in finally, so the file is released on the error path too.
            if (null != ln) {
                try {
                    ln.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (null != fr) {
                try {
                    fr.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return serial;
    }

    public static String getSystemSerialNum() {
        String str = "";
        return TextUtils.isEmpty(str)?"unknown":str;
    }

    /**
     * Returns null for a null context, or when any Throwable is raised while the label is read.
     * Otherwise it returns the label CharSequence as a String.
     */
    public static String getAppName(Context context) {
        if (context == null) {
            return null;
        }
        try {
            PackageManager packageManager = context.getPackageManager();
            ApplicationInfo abi = context.getApplicationInfo();
            return String.valueOf(packageManager.getApplicationLabel(abi));
        } catch (Throwable e) {
            return null;
        }
    }
    // 判断是否是F1
    public static boolean isF1() {
        // Exact, case-sensitive match on Build.MODEL; a lowercase model or one with a suffix does
        // not match.
        return "F1".equals(Build.MODEL);
    }
    // 判断是否是F3
    public static boolean isF3() {
        return "F3".equals(Build.MODEL);
    }
    // 判断是否是X3
    public static boolean isX3() {
        // Tests for the model string DBX3, not X3.
        return "DBX3".equals(Build.MODEL);
    }

    //判断是否是国内地区
    private static boolean isChina(){
        String country = Locale.getDefault().getCountry();
        // Locales for mainland China and Taiwan both count as domestic; within this class only
        // getBootstrapTime uses the result.
        if ("CN".equals(country) || "TW".equals(country)) {
            //国内地区
            return true;
        } else {
            //国外地区
            return false;
        }
    }
}
