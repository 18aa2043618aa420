/*
 * Gathers device facts for the SDK: a hardware MAC address chosen from several sources, available
 * memory, the app's version name, a non-loopback IP address, and CPU name and serial read from
 * /proc/cpuinfo. getMacAddress tries a native lookup, then parsed `ip link` output, then an
 * enumeration of network interfaces, and passes candidates through getValidMac. If none is usable
 * it builds an id from the clock plus random letters. All methods are static and share no state.
 * Failures are caught and turned into null, "", "n/a" or a default string, depending on the
 * method.
 */
package com.nornezo.authsdk.help;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.text.TextUtils;
import android.util.Log;

import com.nornezo.util.ShellUtils;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Enumeration;
import java.util.Random;

/**
 * 工具集
 */
public class Tools {
	
	/**
	 * 对传入的字串src 不足 position 位的，自动在末尾补0；如果 src 超过 position 位则只返回原值。
	 * 当传入 null，会返回 position 个0 组成的字符串。
	 */  
	public static  String zeroFill(String src, int position){
		final String div = "0";  
		StringBuffer buffer = null;  
		if( src == null ){
			buffer = new StringBuffer();  
		}else{
			buffer = new StringBuffer(src);  
		}
			
		/** 找出需要补0的个数 */  
		int insertIndex = position - buffer.length();
		// A negative count (src already at least position long) skips the loop, so longer input
		// comes back unchanged; e.g. zeroFill("12", 5) appends three zeros to give "12000".
		for(int j=0;j<insertIndex;j++) {
			buffer.append(div);
		}
		return buffer.toString();
	}

	public static String getValidMac(String mac) {
		if(TextUtils.isEmpty(mac))  {
			return null;
		}
		// Colons are stripped before the check, so "aa:bb:cc:00:11:22" becomes "AABBCC001122", the
		// form every accepted MAC is returned in.
		mac = mac.replaceAll(":", "");
		mac = mac.toUpperCase().trim();
		
		// Rejects addresses made almost wholly of '0' or of 'F': removing that digit must leave
		// more than two characters, so "000000000000" (m1 empty) and "000000000001" (m1 is "1")
		// both give null.
		String m1 = mac.replaceAll("0", "");
		String m2 = mac.replaceAll("F", "");
		if (m1.length() > 2 && m2.length() > 2) {
			return mac;
		}
		return null;
	}

	public static String getRandomString(int length) {
		String str = "GHIJKLMNOPQRSTUVWXYZ";
		Random random = new Random();
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < length; i++) {
			// nextInt(20) yields 0..19, matching the 20 letters G–Z; none of them is a hex digit.
			int number = random.nextInt(20);
			sb.append(str.charAt(number));
		}
		return sb.toString();
	}
	
	public static String getMacAddress(Context context) {
		// 通过JNI来获取mac地址
		AndroidNetUtils anu = new AndroidNetUtils();
		String mac = anu.getMacFromJNI();
		mac = getValidMac(mac);
		if (mac != null) {
			return mac;
		}
		
		// ip link 命令行
		mac = getLocalMacAddress(context);
		mac = getValidMac(mac);
		if (mac != null) {
			return mac;
		}

		// 枚举所有网卡
		mac = getOtherMacAddress(context);
		if (mac != null) {
			return mac;
		}

		Log.e("tvsdk", "alert: we cannot get mac, so we use random string !!!!!!!!!");
		// Fallback id: the first 8 hex digits of the current time in seconds, uppercased, plus 4
		// random letters, giving 12 characters like a colon-free MAC.
		String tvid = Long.toHexString(System.currentTimeMillis() / 1000);
		tvid = tvid.substring(0, 8).toUpperCase()+Tools.getRandomString(4); // 随机字符串
		Log.d("tvsdk", "get radom tvid: " + tvid);
		return tvid;
	}

	
	public static String getLocalMacAddress(Context context) {
		try {
			// Runs `ip link` without root and uses its text only if some interface reports all
			// four flags in interfaceFlag.
			String result = ShellUtils.execCommand("ip link", false).successMsg;
			String interfaceFlag = "<BROADCAST,MULTICAST,UP,LOWER_UP>";//已启用的接口
			if( result.contains(interfaceFlag ) ){
				// Takes the text after the first "link/ether" anywhere in the output, up to the
				// next "brd". Any exception from the parsing ends in the null below.
				int startIndex = result.indexOf("link/ether") + "link/ether".length();
				result = (result.substring(startIndex));
				int endIndex = result.indexOf("brd");
				return result.substring(0,endIndex).trim();//截取到 "brd" 之前
			}
		} catch (Exception e) {
			e.toString();
		}
		return null;
	}
	
	public static String getWifiMacAddress(Context context) {
		StringBuilder buf = new StringBuilder();
		try
	    {
	        // Only the wlan0 interface is read. A missing interface, or a null hardware address
	        // (which makes the loop throw), yields "" rather than null.
	        NetworkInterface localNetworkInterface = NetworkInterface.getByName("wlan0");
	        if (localNetworkInterface == null)
	            return "";
	        byte[] bytes = localNetworkInterface.getHardwareAddress();
	        for (byte b : bytes) {
	            // %02X on a byte prints its unsigned two-digit value, so -85 prints as "AB"; the
	            // trailing colon is removed below.
	            buf.append(String.format("%02X:", b));
	        }
	        if (buf.length() > 0) {
	            buf.deleteCharAt(buf.length() - 1);
	        }
	        
	    }
	    catch (Exception ex)
	    {
	        ex.printStackTrace();
	        return "";
	    }
	    return buf.toString();
	}
	
	public static String getOtherMacAddress(Context context) {
		StringBuilder buf = new StringBuilder();

		try {
			Enumeration<NetworkInterface> interfaces;
			interfaces = NetworkInterface.getNetworkInterfaces();

			// Interfaces are visited in enumeration order, and the first whose address passes
			// getValidMac wins. Those without a hardware address, such as loopback, are skipped.
			while (interfaces.hasMoreElements()) {
				NetworkInterface iF = interfaces.nextElement();
				byte[] addr = iF.getHardwareAddress();
				if (addr == null || addr.length == 0) {
					continue;
				}

				// The buffer is renewed per interface so a rejected address does not leak into the
				// next one.
				buf = new StringBuilder();
				for (byte b : addr) {
					buf.append(String.format("%02X:", b));
				}

				if (buf.length() > 0) {
					buf.deleteCharAt(buf.length() - 1);
				}

				String mac = getValidMac(buf.toString());
				if (mac != null) {
					return mac;
				}
			}

			return null;
		} catch (Exception ex) {
			ex.printStackTrace();
			return null;
		}
	}

	public static long getMemSize(Context context) {
		 ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
	     ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
	     am.getMemoryInfo(mi);
	     // availMem is the currently available system memory in bytes, not the total.
	     return mi.availMem;
	}
	/**
	 * 获取版本信息
	 * 
	 * @param context
	 * @return
	 */
	public static String getVersion(Context context) {
		String version = "";
		try {
			// Any lookup failure leaves the empty version string.
			PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			version = info.versionName;
		} catch (Exception e) {
		}
		return version;
	}
	public static String getLocalIpAddress() {  
	    try {  
	        for (Enumeration<NetworkInterface> en = NetworkInterface  
	                .getNetworkInterfaces(); en.hasMoreElements();) {  
	            NetworkInterface intf = en.nextElement();  
	            for (Enumeration<InetAddress> enumIpAddr = intf  
	                    .getInetAddresses(); enumIpAddr.hasMoreElements();) {  
	                InetAddress inetAddress = enumIpAddr.nextElement();  
	                // The first non-loopback address found on any interface is returned; it may be
	                // IPv4 or IPv6. "n/a" means none was found or enumeration failed.
	                if (!inetAddress.isLoopbackAddress() ) {  
	                    return inetAddress.getHostAddress().toString();  
	                }  
	            }  
	        }  
	    } catch (Exception ex) {
	        ex.printStackTrace();
	    }
	       return "n/a";
		}
	public static String getCpuName() {
        BufferedReader br = null;
        String[] str = {"",""};
        String temp = null;
        String strTemp = "";
        
        try {
            FileReader fr = new FileReader("/proc/cpuinfo");
            br = new BufferedReader(fr);
            // Only the first line of /proc/cpuinfo is read. The value after the first colon and
            // following whitespace is returned; split with limit 2 keeps any later colons in that
            // value.
            strTemp = br.readLine();
            temp = strTemp;
            String pattern = ":\\s+";
            str = temp.split(pattern, 2);
            for (int i=0; i<str.length; i++) {
            }
            br.close();
            return str[1];
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return "";
    }
    
    /**
     * Returns the serial number of the cpu   
     *    
     * @return String
     */    
    public static String getCPUSerial()
    {       
        //序列号    
        String str = "", strCPU = "", cpuAddress = "0000000000000000";       
                  
        try    
        {       
            //读取CPU信息    
            Process pp = Runtime.getRuntime().exec("cat /proc/cpuinfo");            
            InputStreamReader ir = new InputStreamReader(pp.getInputStream());        
            LineNumberReader input = new LineNumberReader(ir);             
            //查找CPU序列号                  
            try {
            // Scans at most 99 lines and stops early at end of stream. The first line containing
            // "Serial" supplies the trimmed text after its first colon.
            for (int i=1;i<100;i++) 
            {       
                str = input.readLine();       
                if (str != null) 
                {       
                    //查找到序列号所在行                
                    if (str.indexOf("Serial") > -1) 
                    {              
                        //提取序列号             
                        strCPU = str.substring(str.indexOf(":") + 1,     
                                    		str.length());          
                        //去空格              
                        cpuAddress = strCPU.trim();       
                        break;    
                    }           

                }
				else
				{
					break;
				}
                                 
            }         
            } finally {
                // The process is destroyed and the reader closed whether or not a serial line was
                // found. If none is found, or anything throws, the preset default is returned.
                pp.destroy();
                input.close();
            }
        } catch (Exception ex)
        {
            //赋予默认值             
            ex.printStackTrace();    
        }   
        return cpuAddress; 
    }

/***
 * null转换
 * @param str
 * @param defaultstr
 * @return
 */
public static String isNull(String str, String defaultstr) {
		// Only null is replaced; an empty string is returned as is.
		if (str == null)
			return defaultstr;
		return str;
	}
}
