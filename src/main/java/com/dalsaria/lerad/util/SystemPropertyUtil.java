/*
 * Reads device and system details for an Android device: system properties, serial numbers, the
 * network address and MAC, uptime, Bluetooth address, CPU serial and a language code. Access to
 * android.os.SystemProperties goes through reflection, so each property read looks up its Method
 * again through getSystemPropertyMethod and falls back to a fixed default when the lookup or the
 * call fails. The serial path first checks whether an Mstar TV manager class can be loaded and
 * reads the serial from its environment, otherwise from a boot property. The network getters use
 * the active connection type to choose how to read the address, and getDeviceMac builds on the
 * result of getDeviceIP. No state is shared between calls except the constant class and key names.
 */
package com.dalsaria.lerad.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.SystemClock;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.LineNumberReader;
import java.lang.reflect.AccessibleObject;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;
import java.util.Locale;

/**
 * 设备系统属性工具类
 */

public class SystemPropertyUtil {
    /**
     * The private constructor keeps the class from being instantiated, so every member is used
     * statically.
     */
    private SystemPropertyUtil() {
    }

    // --------------------------------------------------------------------------------------------
    // 反射Android SystemProperties
    // --------------------------------------------------------------------------------------------

    private static Method getSystemPropertyMethod(String className,
                                                  String methodName, Class... parameterTypes) {
        // Returns null when the class can't be loaded or has no public method with these parameter
        // types, so each caller must check for null before invoking.
        Method method = null;
        try {
            Class clazz = Class.forName(className);
            method = clazz.getMethod(methodName, parameterTypes);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return method;
    }

    /**
     * 系统属性类名
     */
    private final static String SP_CLASS_SYSTEM_PROPERTIES = "android.os.SystemProperties";

    /**
     * 获取系统属性
     *
     * @param prop 属性名称
     * @return
     */
    public static String getSystemPropertyString(String prop) {
        // "unknown" is returned both when the reflective lookup fails and when the invocation
        // throws, because the value is only replaced on a successful call.
        String prop_value = "unknown";

        Method method = getSystemPropertyMethod(SP_CLASS_SYSTEM_PROPERTIES,
                "get", String.class);

        if (method == null) {
            return prop_value;
        }

        try {
            prop_value = (String) method.invoke(null, prop);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return prop_value;
    }

    /**
     * 获取系统属性
     *
     * @param prop 属性名称
     * @return
     */
    public static int getSystemPropertyInt(String prop) {
        int prop_value = 0;

        Method method = getSystemPropertyMethod(SP_CLASS_SYSTEM_PROPERTIES,
                "getInt", String.class, int.class);

        if (method == null) {
            return prop_value;
        }

        try {
            // The second argument 0 is the default that getInt returns for an unset or non-numeric
            // property, so callers can't tell that case apart from a property that is really 0 or
            // from a failed reflective call.
            prop_value = (Integer) method.invoke(null, prop, 0);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return prop_value;
    }

    /**
     * 设置系统属性
     *
     * @param prop  属性名称
     * @param value 属性值
     * @return
     */
    public static boolean setSystemPropertyString(String prop, String value) {
        Method method = getSystemPropertyMethod(SP_CLASS_SYSTEM_PROPERTIES,
                "set", String.class, String.class);

        if (method == null) {
            return false;
        }

        // Returns true only when invoke completes without throwing; any exception in the call
        // leads to the false at the end.
        try {
            method.invoke(null, prop, value);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    // --------------------------------------------------
    // 平台SN 读取
    // --------------------------------------------------

    /**
     * Mstar 芯片
     */
    private final static String SP_CLASS_MSTAR_MANAGER = "com.mstar.android.tvapi.common.TvManager";
    private final static String SP_MSTAR_ENVIRONMENT_VALUE_NORTIFY = "SNumber"; // 环境参数

    /**
     * Detects the platform only by whether the class can be loaded, with no other check; the log
     * tag records which way the check went.
     */
    private static boolean isMstarPlatform() {
        try {
            Class.forName(SP_CLASS_MSTAR_MANAGER);
            Log.d("yl", "isMstarPlatform: true");
            return true;
        } catch (Exception e) {
            Log.e("yl", "can not find class " + e.getMessage());
            e.printStackTrace();
        }
        Log.d("yl", "isMstarPlatform: false");

        return false;
    }


    /**
     * 获取设备的序列号(SN)
     *
     * @return
     */
    public static String getDeviceSN() {
        Log.d("yl", "准备获取sn");
        // On an Mstar platform the boot property is never consulted, even when reading through the
        // manager fails.
        if (isMstarPlatform()) {
            try {
                Class<?> clazz = Class.forName(SP_CLASS_MSTAR_MANAGER);
                Constructor[] constructors = clazz.getDeclaredConstructors();
                // All declared constructors are made accessible first, so the isAccessible check
                // below passes for the first constructor in the array, and that one is called with
                // no arguments.
                AccessibleObject.setAccessible(constructors, true);

                for (Constructor c : constructors) {
                    if (c.isAccessible()) {
                        // If the chosen constructor needs arguments, newInstance throws and the
                        // catch returns "unknown" without trying the remaining constructors.
                        Object object = c.newInstance();
                        return (String) clazz.getMethod("getEnvironment", String.class)
                                .invoke(object, SP_MSTAR_ENVIRONMENT_VALUE_NORTIFY);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            return "unknown";
        }

        return getSystemPropertyString("ro.boot.serialno");
    }


    /**
     * 获取设备的MAC地址
     *
     * @return
     */
    public static String getEthernetMacAddr(Context context) {
        StringBuilder mac = new StringBuilder();
        try {
            // If there is no eth0 interface, getByName returns null and the next call throws, so
            // the catch leaves mac empty and an empty string is returned.
            NetworkInterface intf = NetworkInterface.getByName("eth0");
            byte[] ba = intf.getHardwareAddress();
            for (byte b : ba) {
                // Each byte becomes two uppercase hex digits followed by a colon, so six bytes
                // give "AA:BB:CC:DD:EE:FF:" before the trailing colon is removed below.
                mac.append(String.format("%02X:", b));
            }

            if (mac.length() > 0) {
                mac.deleteCharAt(mac.length() - 1);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return mac.toString();
    }

    public static String getSystemVersion() {
        // Reads the same property as getRomVersion, so both methods return the same value.
        return getSystemPropertyString("ro.product.rom.romvername");
    }

    public static int getRomCode() {
        return getSystemPropertyInt("ro.product.rom.romvercode");
    }


    /**
     * 获取ROM/UI定制版本
     *
     * @return
     */
    public static String getRomVersion() {
        return getSystemPropertyString("ro.product.rom.romvername");
    }

    /**
     * 获取产品品牌
     *
     * @return
     */
    public static String getProductBrand() {
        return Build.BRAND;
    }

    /**
     * 获取产品型号
     *
     * @return
     */
    public static String getProductMode() {
        // Returns the same value as getDeviceType.
        return Build.MODEL;
    }

    /**
     * 获取产品规格
     *
     * @return
     */
    public static String getProductModeNumber() {
        return getSystemPropertyString("ro.product.model_number");
    }

    /**
     * 获取系统版本
     *
     * @return
     */
    public static String getAndroidSystemVersion() {
        return "Android " + Build.VERSION.RELEASE;
    }

    /**
     * 获取设备型号
     *
     * @return
     */
    public static String getDeviceType() {
        return Build.MODEL;
    }

    /**
     * 获取设备序列号(CPU Serial/设备串码)
     *
     * @return
     */
    public static String getDeviceSerial() {
        return Build.SERIAL;
    }

    /**
     * 获取设备开机时间
     *
     * @return
     */

    public static String getBootstrapTime() {
        int msPerSecond = 1000;
        int msPerMinute = msPerSecond * 60;
        int msPerHour = msPerMinute * 60;

        // elapsedRealtime counts from boot and includes time spent in deep sleep.
        long uptime = SystemClock.elapsedRealtime();
        int hour = (int) (uptime / msPerHour);
        // Minutes are the remainder within the current hour; for example, 3,900,000 ms gives hour
        // 1 and minute 5, so the result is "1小时5分" in a Chinese locale or "1 hours 5 minutes "
        // otherwise.
        int minute = (int) (uptime / 60 / 1000 % 60);

        boolean isChina = isChina();
        // Each part is left out when it is zero, so an uptime under one minute gives an empty
        // string.
        String strTime = (hour > 0) ? (isChina ? hour + "小时" : hour + " hours ")
                : "";
        strTime += (minute > 0) ? (isChina ? minute + "分" : minute
                + " minutes ") : "";

        return strTime;
    }

    /**
     * Only the country code is checked, so any language with country CN or TW counts.
     */
    private static boolean isChina() {
        Locale currentLocale = Locale.getDefault();
        String countryCode = currentLocale.getCountry();
        return "CN".equals(countryCode) || "TW".equals(countryCode);
    }

    public static String getDeviceIP(Context context) {
        ConnectivityManager connMgr = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
        if (networkInfo != null && networkInfo.isConnected()) {
            try {
                // For ethernet only the interface named eth0 is searched, and the first IPv4
                // address that isn't loopback is returned.
                if (networkInfo.getType() == ConnectivityManager.TYPE_ETHERNET) {
                    for (Enumeration<NetworkInterface> en = NetworkInterface
                            .getNetworkInterfaces(); en.hasMoreElements(); ) {
                        NetworkInterface intf = en.nextElement();
                        if (intf.getDisplayName().equals("eth0")) {
                            for (Enumeration<InetAddress> enumIpAddr = intf
                                    .getInetAddresses(); enumIpAddr
                                    .hasMoreElements(); ) {
                                InetAddress inetAddress = enumIpAddr.nextElement();
                                if (!inetAddress.isLoopbackAddress()
                                        && inetAddress instanceof Inet4Address) {
                                    return inetAddress.getHostAddress();
                                }
                            }
                        }
                    }
                } else if (networkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
                    // For mobile data every interface is scanned in enumeration order, so the
                    // first non-loopback IPv4 address on any interface wins.
                    try {
                        for (Enumeration<NetworkInterface> en = NetworkInterface
                                .getNetworkInterfaces(); en.hasMoreElements(); ) {
                            NetworkInterface intf = en.nextElement();
                            for (Enumeration<InetAddress> enumIpAddr = intf
                                    .getInetAddresses(); enumIpAddr
                                    .hasMoreElements(); ) {
                                InetAddress inetAddress = enumIpAddr.nextElement();
                                if (!inetAddress.isLoopbackAddress()
                                        && inetAddress instanceof Inet4Address) {
                                    return inetAddress.getHostAddress();
                                }
                            }
                        }
                    } catch (SocketException ex) {
                        ex.printStackTrace();
                    }
                } else if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                    WifiManager wifiManager = (WifiManager) context
                            .getSystemService(Context.WIFI_SERVICE);
                    WifiInfo wifiInfo = wifiManager.getConnectionInfo();
                    // On Wi-Fi the address comes from WifiInfo as a packed int rather than from an
                    // interface scan.
                    return intIP2StringIP(wifiInfo.getIpAddress());
                }
            } catch (SocketException e) {
            }
        }
        // Returned when there is no connected network, the type is none of the three handled, no
        // matching address is found, or the outer SocketException is caught.
        return "0.0.0.0";
    }

    public static String getDeviceMac(Context context) {
        StringBuilder mac = new StringBuilder();
        try {
            NetworkInterface intf = NetworkInterface
                    .getByInetAddress(InetAddress.getByName(getDeviceIP(context)));
            byte[] ba = intf.getHardwareAddress();
            for (byte b : ba) {
                mac.append(String.format("%02X:", b));
            }
            if (mac.length() > 0) {
                mac.deleteCharAt(mac.length() - 1);
            }
            return mac.toString();
        } catch (Exception ex) {
            ex.printStackTrace();
            return "unKnown";
        }
    }

    public static int getNetMode(Context context) {
        ConnectivityManager connectivityManager = ((ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE));
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        // Returns 0 for no network, an unavailable one, or any type other than ethernet (1) and
        // Wi-Fi (2).
        if (networkInfo == null) {
            return 0;
        }

        if (!networkInfo.isAvailable()) {
            return 0;
        }

        if (networkInfo.getType() == ConnectivityManager.TYPE_ETHERNET) {
            return 1;
        } else if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
            return 2;
        } else {
            return 0;
        }
    }

    public static String getDeviceBlueToothAddress(Context context) {
        String mac = Settings.Secure.getString(context.getContentResolver(), "bluetooth_address");// 获取蓝牙地址
        // An absent or empty setting is replaced by a readable message rather than null.
        if (TextUtils.isEmpty(mac)) {
            mac = "蓝牙不可用";
        }
        return mac;
    }

    /**
     * 将得到的int类型的IP转换为String类型
     *
     * @return
     */
    private static String intIP2StringIP(int ip) {
        // The int stores the first octet in its lowest byte; for example, 0x0101A8C0 gives
        // 192.168.1.1.
        return (ip & 0xFF) + "." + ((ip >> 8) & 0xFF) + "." + ((ip >> 16) & 0xFF)
                + "." + (ip >> 24 & 0xFF);
    }

    /**
     * 从 /proc/cpuinfo 同步读取 CPU 序列号（最多读取前 100 行）
     *
     * @return cpu serial
     */
    public static String getCPUSerialSync() {
        // Sixteen zeros are returned when the file can't be read or no line containing "Serial" is
        // found.
        String cpuSerial = "0000000000000000";
        FileReader fr = null;
        LineNumberReader lnr = null;
        try {
            File file = new File("/proc/cpuinfo");
            fr = new FileReader(file);
            lnr = new LineNumberReader(fr);
            int count = 1;
            // count starts at 1 and stops before 100, so at most 99 lines are read.
            while (count < 100) {
                String line = lnr.readLine();
                if (line == null) {
                    break;
                }
                if (line.indexOf("Serial") > -1) {
                    // Takes the text after the first colon and trims it; a matching line with no
                    // colon yields the whole line trimmed, since indexOf returns -1.
                    cpuSerial = line.substring(
                            line.indexOf(":") + 1, line.length()).trim();
                    break;
                }
                count++;
            }
        } catch (IOException ex) {
            ex.printStackTrace();
        } finally {
            // Both readers are closed in finally so the file handle is released on the early break
            // and on an exception as well.
            try {
                if (lnr != null) {
                    lnr.close();
                }
                if (fr != null) {
                    fr.close();
                }
            } catch (IOException ex) {
                ex.printStackTrace();
            }
        }
        return cpuSerial;
    }

    /**
     * 获取当前系统的语言环境
     *
     * @return
     */
    public static String getCurrentSystemLanguage(String defText) {
        String language = Locale.getDefault().getLanguage();
        String country = Locale.getDefault().getCountry();
        // Chinese with country CN or with no country maps to zh_CN.
        if ((language.equalsIgnoreCase(Locale.SIMPLIFIED_CHINESE.getLanguage())
                && country.equalsIgnoreCase(Locale.SIMPLIFIED_CHINESE.getCountry()))
                ||
                (language.equalsIgnoreCase(Locale.SIMPLIFIED_CHINESE.getLanguage())
                        && country.equalsIgnoreCase(""))) {
            defText = "zh_CN";
        } else if (language.equalsIgnoreCase(Locale.ENGLISH.getLanguage()) && country.equalsIgnoreCase(Locale.ENGLISH.getCountry())) {
            defText = "en";
        } else if ((language.equalsIgnoreCase(Locale.TRADITIONAL_CHINESE.getLanguage())
                && country.equalsIgnoreCase(Locale.TRADITIONAL_CHINESE.getCountry())) ||
                (language.equalsIgnoreCase(Locale.TAIWAN.getLanguage()) && country.equalsIgnoreCase(Locale.TAIWAN.getCountry()))) {
            defText = "zh_rTW";
        } else if (language.equalsIgnoreCase(Locale.TRADITIONAL_CHINESE.getLanguage()) && country.equalsIgnoreCase("HK")) {
            defText = "zh_rHK";
        }
        else if(language.equalsIgnoreCase(Locale.TRADITIONAL_CHINESE.getLanguage()) && country.equalsIgnoreCase("MO")) {
            defText = "zh_rMO";
        }else{
            // The caller's defText is kept for any unmatched locale and is replaced by "NA" only
            // when TextUtil.isEmpty reports it empty.
            if (TextUtil.isEmpty(defText)){
                defText = "NA";
            }
        }
        return defText;
    }
}
