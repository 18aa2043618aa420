/*
 * Gathers device and network facts for logging and identification: build and version fields, IMEI,
 * IPv4 address, MAC addresses, connectivity, MIUI detection and a loader property. Most methods
 * are static and independent. Two static fields hold state. mContext is set by the constructor and
 * used by getIMEI when it is passed null. WLANMACAddress caches the MAC address that getDeviceId
 * falls back to when there is no IMEI. byte2hex turns raw hardware addresses into the hex strings
 * used by both MAC methods.
 */
package com.syterix.mylibbase;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.syterix.mylibprintlog.ConfigureLog4J;
import com.syterix.mylibprintlog.Logger;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.Properties;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DeviceUtils {
	/**
	 * Static, so the context from the most recently constructed instance is shared by every later
	 * getIMEI call.
	 */
	private static Context mContext;
	
	public DeviceUtils(Context context) {
		mContext = context;
	}
	
	/**
	 * Builds the report in six strings and logs each with its own info call, so each block is a
	 * separate log entry. An ABI block stays empty when its field is missing.
	 */
	public static void printAndroidOsBuildInfo(Logger myLog) {
		/**获取手机的信息*/
		String myAndroidOsBuildInfo = "****************************************************************\n";
		myAndroidOsBuildInfo += "* App start\n*\n";
		
		//获取手机的硬件及构建信息
		myAndroidOsBuildInfo += "*   Build\n";
		
		myAndroidOsBuildInfo += "*    ID: " + android.os.Build.ID + "\n";
		myAndroidOsBuildInfo += "*    DISPLAY: " + android.os.Build.DISPLAY + "\n";
		myAndroidOsBuildInfo += "*    PRODUCT: " + android.os.Build.PRODUCT + "\n";
		myAndroidOsBuildInfo += "*    DEVICE: " + android.os.Build.DEVICE + "\n";
		myAndroidOsBuildInfo += "*    BOARD: " + android.os.Build.BOARD + "\n";
		myAndroidOsBuildInfo += "*    CPU_ABI: " + android.os.Build.CPU_ABI + "\n";
		myAndroidOsBuildInfo += "*    CPU_ABI2: " + android.os.Build.CPU_ABI2 + "\n";
		myAndroidOsBuildInfo += "*    MANUFACTURER: " + android.os.Build.MANUFACTURER + "\n";
		myAndroidOsBuildInfo += "*    BRAND: " + android.os.Build.BRAND + "\n";
		myAndroidOsBuildInfo += "*    MODEL: " + android.os.Build.MODEL + "\n";
		myAndroidOsBuildInfo += "*    BOOTLOADER: " + android.os.Build.BOOTLOADER + "\n";
		myAndroidOsBuildInfo += "*    RADIO: " + android.os.Build.getRadioVersion() + "\n";
		myAndroidOsBuildInfo += "*    RADIO: " + android.os.Build.RADIO + "\n";
		myAndroidOsBuildInfo += "*    HARDWARE: " + android.os.Build.HARDWARE + "\n";
		myAndroidOsBuildInfo += "*    SERIAL: " + android.os.Build.SERIAL + "\n";
		String supportedAbis = "";
		// NoSuchFieldError is raised on platform versions whose Build class lacks this field;
		// catching it leaves this block empty and the rest of the report is still logged.
		try {
			for (int i = 0; i < android.os.Build.SUPPORTED_ABIS.length; i++) {
				supportedAbis += "*    SUPPORTED_ABIS[" + i + "]: " + android.os.Build.SUPPORTED_ABIS[i] + "\n";
			}
		} catch (NoSuchFieldError e) {
		}
		String supported32BitAbis = "";
		try {
			for (int i = 0; i < android.os.Build.SUPPORTED_32_BIT_ABIS.length; i++) {
				supported32BitAbis += "*    SUPPORTED_32_BIT_ABIS[" + i + "]: " + android.os.Build.SUPPORTED_32_BIT_ABIS[i] + "\n";
			}
		} catch (NoSuchFieldError e) {
		}
		String supported64BitAbis = "";
		try {
			for (int i = 0; i < android.os.Build.SUPPORTED_64_BIT_ABIS.length; i++) {
				supported64BitAbis += "*    SUPPORTED_64_BIT_ABIS[" + i + "]: " + android.os.Build.SUPPORTED_64_BIT_ABIS[i] + "\n";
			}
		} catch (NoSuchFieldError e) {
		}
		
		String buildInfo = "*    TYPE: " + android.os.Build.TYPE + "\n";
		buildInfo += "*    TAGS: " + android.os.Build.TAGS + "\n";
		buildInfo += "*    FINGERPRINT: " + android.os.Build.FINGERPRINT + "\n";
		buildInfo += "*    TIME: " + android.os.Build.TIME + "\n";
		buildInfo += "*    USER: " + android.os.Build.USER + "\n";
		buildInfo += "*    HOST: " + android.os.Build.HOST + "\n";
		
		buildInfo += "*\n*\n";
		
		//获取系统版本信息
		String versionInfo = "*   Version\n";
		
		versionInfo += "*    INCREMENTAL: " + android.os.Build.VERSION.INCREMENTAL + "\n";
		versionInfo += "*    RELEASE: " + android.os.Build.VERSION.RELEASE + "\n";
		versionInfo += "*    SDK: " + android.os.Build.VERSION.SDK + "\n";
		versionInfo += "*    SDK_INT: " + android.os.Build.VERSION.SDK_INT + "\n";
		versionInfo += "*    CODENAME: " + android.os.Build.VERSION.CODENAME + "\n";
		
		versionInfo += "*\n";
		versionInfo += "****************************************************************";
		
		myLog.info(myAndroidOsBuildInfo);
		myLog.info(supportedAbis);
		myLog.info(supported32BitAbis);
		myLog.info(supported64BitAbis);
		myLog.info(buildInfo);
		myLog.info(versionInfo);
	}

	/**返回手机的IMEI**/
	public static String getIMEI(Context context) {
		if(context == null) {
			context = mContext;
		}
		if(context != null) {
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			return tm.getDeviceId();
		}else {
			return null;
		}
	}

	/*
	 * 返回注册服务器
	 */
	public static String logonServer(String logonServerIP) {
		String result = null;
		if (logonServerIP != null) {
			
			String[] logonServerIpList = logonServerIP.split("\\.");
			try {
				if(logonServerIpList.length == 4) {
					if (Integer.parseInt(logonServerIpList[0]) >= 0 && Integer.parseInt(logonServerIpList[1]) >= 0
						&& Integer.parseInt(logonServerIpList[2]) >= 0 && Integer.parseInt(logonServerIpList[3]) >= 0 ) {
						result = logonServerIP;
					}
				}
			
			} catch (NumberFormatException e) {
				ConfigureLog4J.printStackTrace(e, BroadcastNotice.Log);
			}
			
			if (result == null) {
				try {
					result = InetAddress.getByName(logonServerIP).getHostAddress();
				} catch (UnknownHostException e) {
					ConfigureLog4J.printStackTrace(e, BroadcastNotice.Log);
				}
			}
		}
		return result;
	}

	/*
	 * 返回网卡地址十六进制
	 */
	public static String byte2hex(byte[] b) {
		// Each byte becomes two lowercase hex digits with no separator, so {0x0A, (byte)0xFF}
		// gives 0aff. The & 0xFF keeps a negative byte from sign-extending into ffffffff. An empty
		// array gives an empty string.
		StringBuffer sb = new StringBuffer(b.length);
		String tmp = "";
		for (int n = 0; n < b.length; n++) {
			// 整数转成十六进制表示
			tmp = (java.lang.Integer.toHexString(b[n] & 0XFF));
			if (tmp.length() == 1) {
				sb.append("0");
				sb.append(tmp);
			} else {
				sb.append(tmp);
			}
		}
		return String.valueOf(sb);
	}

	/**
	 * 网络是否连接
	 * @return
	 */
	public static boolean networkConnect(Context context) {

		if (context != null) {
			ConnectivityManager manager = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo info = manager.getActiveNetworkInfo();
			if (info != null && info.isConnected()) {
				return true;
			}
		}
		return false;
	}
	/**
	 * For mobile or Ethernet it returns the first non-loopback IPv4 address of any interface, in
	 * enumeration order, which need not belong to the active network. For Wi-Fi it converts
	 * WifiManager's integer address. Returns null when disconnected, for other network types, when
	 * no such address exists, or after a SocketException.
	 */
	public static String getIPAddress(Context context) {
		NetworkInfo info = ((ConnectivityManager)context.
				getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
		if (info != null && info.isConnected()) {
			if (info.getType() == ConnectivityManager.TYPE_MOBILE
					|| info.getType() == ConnectivityManager.TYPE_ETHERNET) {// 当前使用移动网络或有线网络
				try {
					for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en
							.hasMoreElements();) {
						NetworkInterface intf = en.nextElement();
						for (Enumeration<InetAddress> enumIpAddr = intf
								.getInetAddresses(); enumIpAddr.hasMoreElements();) {
							InetAddress inetAddress = enumIpAddr.nextElement();
							if (!inetAddress.isLoopbackAddress() && inetAddress instanceof Inet4Address) {
								return inetAddress.getHostAddress();
							}
						}
					}
				} catch (SocketException e) {
					e.printStackTrace();
				}
			} else if (info.getType() == ConnectivityManager.TYPE_WIFI) {// 当前使用无线网络
				WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
				WifiInfo wifiInfo = wifiManager.getConnectionInfo();
				return intIP2StringIP(wifiInfo.getIpAddress());//得到IPV4地址
			}
		}
		return null;
	}

	/**
	 * 将得到的int类型的IP转换为String类型
	 * @param ip
	 * @return
	 */
	public static String intIP2StringIP(int ip) {
		return (ip & 0xFF) + "." +
				((ip >> 8) & 0xFF) + "." +
				((ip >> 16) & 0xFF) + "." +
				(ip >> 24 & 0xFF);
	}

	/**
	 * Cache for getWLANMACAddress; once it is non-empty, later calls return it without rescanning.
	 */
	private static String WLANMACAddress = null;
	
	/**
	 * Scans interfaces in order and keeps those with a non-empty hardware address. The first one
	 * whose name contains wlan, in any case, goes to the front and ends the scan; otherwise the
	 * first other interface found wins. If none qualifies, the cache stays null and the next call
	 * scans again.
	 */
	public static String getWLANMACAddress(){
		if(TextUtils.isEmpty(WLANMACAddress)){
			List<String> macAddressList = new ArrayList<String>();

			try {
				Enumeration<NetworkInterface> networkInterfaces = NetworkInterface.getNetworkInterfaces();
				if(networkInterfaces!=null){
					while (networkInterfaces.hasMoreElements()) {
						NetworkInterface network = networkInterfaces.nextElement();
						BroadcastNotice.Log.info("network.getName()="+network.getName());
						BroadcastNotice.Log.info("network.getDisplayName()="+network.getDisplayName());
						if(network.getHardwareAddress() != null){
							String ret = byte2hex(network.getHardwareAddress());
							BroadcastNotice.Log.info("network.getHardwareAddress()="+ret);
							if (ret != null && ret.length() > 0) {
								if(network.getName() != null && network.getName().toLowerCase().contains("wlan")) {
									macAddressList.add(0, byte2hex(network.getHardwareAddress()));
									break;
								}else {
									macAddressList.add(byte2hex(network.getHardwareAddress()));
								}
							}
						}
					}
				}else{
					BroadcastNotice.Log.info("no networkinterfaces found.");
				}
			} catch (SocketException e) {
				e.printStackTrace();
			}
			if(macAddressList.size()>0){
				WLANMACAddress = macAddressList.get(0);
				macAddressList.clear();
			}
		}
		return WLANMACAddress;
	}

	/**
	 * Lists each interface that has a non-empty hardware address as name, hardwareAddress and
	 * ipAddress. ipAddress is its first non-loopback IPv4 address, or an empty string. Names
	 * containing wlan are inserted at index 0, so they come first, with later ones ahead of
	 * earlier ones. A SocketException returns whatever was collected before it.
	 */
	public static JSONArray getNetworkList(){
		JSONArray networkInterfaceList = new JSONArray();
		List<JSONObject> tmpList = new ArrayList<JSONObject>();

		try {
			Enumeration<NetworkInterface> networkInterfaces = NetworkInterface.getNetworkInterfaces();
			if(networkInterfaces == null){
				BroadcastNotice.Log.info("no networkinterfaces found.");
			}else{
				while (networkInterfaces.hasMoreElements()) {
                    NetworkInterface network = networkInterfaces.nextElement();
                    BroadcastNotice.Log.info("network.getName()=" + network.getName());
                    BroadcastNotice.Log.info("network.getDisplayName()=" + network.getDisplayName());
                    if (network.getHardwareAddress() != null) {
                        String ret = byte2hex(network.getHardwareAddress());
                        BroadcastNotice.Log.info("network.getHardwareAddress()=" + ret);
                        if (ret != null && ret.length() > 0) {
                            String ipAddress = "";
                            Enumeration<InetAddress> ipAddressList = network.getInetAddresses();
                            while (ipAddressList.hasMoreElements()) {
                                InetAddress inetAddress = ipAddressList.nextElement();
                                if (!inetAddress.isLoopbackAddress() && inetAddress instanceof Inet4Address) {
                                    ipAddress = inetAddress.getHostAddress();
                                    break;
                                }
                            }
                            JSONObject networkInterface = new JSONObject();
                            try {
                                networkInterface.put("name", network.getName());
                                networkInterface.put("hardwareAddress", byte2hex(network.getHardwareAddress()));
                                networkInterface.put("ipAddress", ipAddress);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            if (network.getName() != null && network.getName().toLowerCase().contains("wlan")) {
                                tmpList.add(0, networkInterface);
                            } else {
                                tmpList.add(networkInterface);
                            }
                        }
                    }
                }
            }
        } catch (SocketException e) {
            e.printStackTrace();
        }
        if (tmpList.size() > 0) {
            for (JSONObject networkInterface : tmpList) {
                networkInterfaceList.put(networkInterface);
            }
            tmpList.clear();
        }
        return networkInterfaceList;
    }

    /**
     * Prefers the IMEI and falls back to the cached MAC when the IMEI is null or empty; the result
     * is still null when neither exists.
     */
    public static String getDeviceId(Context context){
	    String retStr = getIMEI(context);
	    if(TextUtils.isEmpty(retStr)){
	        retStr = getWLANMACAddress();
        }
	    return retStr;
    }

    /**
     * Returns true for any arguments without asking the system.
     */
    public static boolean checkAppops(Context context,String op){
        return true;
    }
	/**
	 * 网络是否连接
	 * @return
	 */
	public static boolean netIsConnect(Context context) {

		if (context != null) {
			ConnectivityManager manager = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo info = manager.getActiveNetworkInfo();
			if (info != null && info.isConnected()) {
				return true;
			}
		}
		return false;
	}
    /**
     * isMIUI returns true if any one of these keys is present in build.prop.
     */
    private static final String KEY_MIUI_VERSION_NAME = "ro.miui.ui.version.name";
    private static final String KEY_MIUI_VERSION_CODE = "ro.miui.ui.version.code";
    private static final String KEY_MIUI_INTERNAL_STORAGE = "ro.miui.internal.storage";
	/**
	 * Loads build.prop from the system root directory into Properties, and returns false when the
	 * file is missing or unreadable.
	 */
	public static boolean isMIUI() {
        Properties properties = new Properties();
        FileInputStream in = null;
        try {
            in = new FileInputStream(new File(Environment.getRootDirectory(), "build.prop"));
            properties.load(in);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return false;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return properties.getProperty(KEY_MIUI_VERSION_CODE, null) != null
                || properties.getProperty(KEY_MIUI_VERSION_NAME, null) != null
                || properties.getProperty(KEY_MIUI_INTERNAL_STORAGE, null) != null;
    }

	/**
	 * True only for the exact, case-sensitive value CCDT; with the literal first, a null property
	 * value gives false.
	 */
	public static boolean isG4Device(){
	    String device = MySysData.getSystemProperties("loader_provider");
	    BroadcastNotice.Log.info("isG4Device device="+device);
	    if("CCDT".equals(device)){
	        return true;
        }else{
	        return false;
        }
    }
}
