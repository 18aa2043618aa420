/*
 * Reads package data through PackageManager. It answers whether a package is installed, gives the
 * version name, version code and label of an installed package, the basic fields of an APK file on
 * disk, and a meta-data value of the calling app. Each lookup catches its own failure and returns
 * a fallback instead of throwing: false, an empty string, 0, an empty JSON object or null.
 */
package com.syterix.mylibbase;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.syterix.mylibprintlog.ConfigureLog4J;
import com.syterix.mylibprintlog.Logger;

import java.io.File;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ApkUtils {
	private static Logger Log = Logger.getLogger(ApkUtils.class);
	
	/**
	 * 判断程序是否已安装
	 * @param context
	 * @param packagename
	 * @return
	 */
    public static boolean  isAppInstalled(Context context,String packagename){
        PackageManager pm = context.getPackageManager();
        // Scans every installed package and compares names ignoring case, so com.A.b matches
        // com.a.b; the first match returns true.
        List<PackageInfo> pinfo = pm.getInstalledPackages(0);
        for(int i=0; i<pinfo.size(); i++){
            if(pinfo.get(i).packageName.equalsIgnoreCase(packagename)){
            	Log.info("isAppInstalled()packageName="+pinfo.get(i).packageName);
            	return true;
            }
        }    
        return false;
    }
	/**
	 * 获取安装程序的版本信息
	 * @param context
	 * @param packagename
	 * @return
	 */
	public static String getAPPVersionName(Context context,String packagename) {  
	    // Stays empty when the package is not installed, because NameNotFoundException is only
	    // logged.
	    String version = "";  
	    PackageManager pm = context.getPackageManager();  
	    try {  
	        PackageInfo packinfo = pm.getPackageInfo(packagename, 0); 
	        version = packinfo.versionName;  
	        int code = packinfo.versionCode;  
	        System.out.println(code+" "+version);  
	    } catch (PackageManager.NameNotFoundException e) {  
	    	ConfigureLog4J.printStackTrace(e, Log);
	    }  
	    return version;  
	}
	/**
	 * 获取安装程序的版本号
	 * @param context
	 * @param packagename
	 * @return
	 */
	public static int getAPPVersionCode(Context context,String packagename) {  
	    // Stays 0 when the package is not installed.
	    int code = 0;  
	    PackageManager pm = context.getPackageManager();  
	    try {  
	        PackageInfo packinfo = pm.getPackageInfo(packagename, 0); 
	        String version = packinfo.versionName;  
	        code = packinfo.versionCode;  
	        System.out.println(code+" "+version);  
	    } catch (PackageManager.NameNotFoundException e) {  
	    	ConfigureLog4J.printStackTrace(e, Log);
	    }  
	    return code;  
	}
    /**
     * 获取安装程序的名字
     * @param context
     * @param packagename
     * @return
     */
	public static String getAPPName(Context context,String packagename){
		// Filled from the application's label as resolved by loadLabel; it stays empty when the
		// package is missing.
		String AppName = "";
		PackageManager packageManager = context.getPackageManager();
		try {
			PackageInfo packageInfo = packageManager.getPackageInfo(packagename, 0);
			AppName = packageInfo.applicationInfo.loadLabel(packageManager).toString();
		} catch (PackageManager.NameNotFoundException e) {
			ConfigureLog4J.printStackTrace(e, Log);
		}
		return AppName;
	}
	
	/**
	* 获取未安装的apk程序的版本信息等
	* @param apkPath apk文件在本地文件系统中的绝对路径，不能传入网络路径
	 * @return
	 */
	public static JSONObject getAPKPackageInfo(Context mctx,String apkPath){
		// Never null: a missing file or an archive that getPackageArchiveInfo cannot parse leaves
		// it empty, so callers can test has("packageName").
		JSONObject apkInfo = new JSONObject();
		PackageManager pManager = mctx.getPackageManager();
		
		File apkFile = new File (apkPath);
		
		if(apkFile.exists()){
			PackageInfo pInfo = pManager.getPackageArchiveInfo(apkFile.getAbsolutePath(),
					PackageManager.GET_ACTIVITIES);
			if(pInfo != null){
				try {
					apkInfo.put("packageName", pInfo.packageName);
					apkInfo.put("versionName", pInfo.versionName);
					// Stored as an int, so readers should use getInt.
					apkInfo.put("versionCode", pInfo.versionCode);
				} catch (JSONException e) {
					ConfigureLog4J.printStackTrace(e, Log);
				}
			}
		}
		
		Log.info("info="+apkInfo.toString());
		return apkInfo;
	}

	/**
	 * 获取AndroidManifest.xml文件的meta内容
	 * @param context
	 * @param metaKey
	 * @return
	 */
	public static String getAppMetaData(Context context, String metaKey) {
        // Reads the key from the meta-data of the calling app's own package, taken from
        // context.getPackageName(), not from any other package. Returns null for a null context,
        // an empty key, a failed package lookup, or a key that is absent from the manifest
        // meta-data.
        String metaValue = null;

        if (context == null || TextUtils.isEmpty(metaKey)) {
            return null;
        }

        try {
            PackageManager packageManager = context == null ?  null : context.getPackageManager();

            if (packageManager == null) {
                return null;
            }

            ApplicationInfo applicationInfo = packageManager.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);

            if (applicationInfo != null && applicationInfo.metaData != null) {
                metaValue = applicationInfo.metaData.getString(metaKey);
            }

            return metaValue;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return null;
    }
}
