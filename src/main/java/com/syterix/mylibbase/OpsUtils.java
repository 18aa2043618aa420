/*
 * Checks and requests permissions, and detects whether the system is MIUI. The varargs `checkOp`
 * asks the app-ops service, through reflection, whether each op is allowed. It then prompts for
 * camera or recording access: with a toast and a permission request on API 23 and above, or with a
 * dialog leading to the app's settings page below that. The array overload requests any missing
 * runtime permissions directly. `isMIUI` looks for MIUI keys in the system build properties.
 */
package com.syterix.mylibbase;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.AppOpsManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Binder;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.syterix.mylibprintlog.ConfigureLog4J;
import com.syterix.mylibprintlog.Logger;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

public class OpsUtils {
    public static Logger Log = Logger.getLogger(OpsUtils.class);

    /**
     * Public mutable codes that the varargs `checkOp` overwrites with the values read from the
     * service's fields. Any earlier read sees 26 and 27.
     */
    public static int OP_CAMERA = 26;//操作相机
    public static int OP_RECORD_AUDIO = 27;//操作音频

    @TargetApi(Build.VERSION_CODES.KITKAT)
    public static void checkOp(final Activity mActivity, int... ops) {//获取 权限状态
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) return;
        try {
            Object object = mActivity.getSystemService(Context.APP_OPS_SERVICE);
            Class c = object.getClass();
            Method checkOp = c.getDeclaredMethod("checkOp", new Class[]{int.class, int.class, String.class});
            OP_CAMERA = c.getDeclaredField("OP_CAMERA").getInt(object);//26 operation_camera 操作相机
            OP_RECORD_AUDIO = c.getDeclaredField("OP_RECORD_AUDIO").getInt(object);//27 operation_audio_rec 操作音频
            List<Integer> mapPermList = new ArrayList<Integer>();
            for (int i = 0; i < ops.length; i++) {
                // Outside an incoming binder call, `Binder.getCallingUid` returns this process's
                // own uid, so the app's own op state is checked.
                int res = (Integer) checkOp.invoke(object, ops[i], Binder.getCallingUid(), mActivity.getPackageName());
                // Every mode other than `MODE_ALLOWED` counts as blocked, including ignored,
                // errored and default.
                if (res != AppOpsManager.MODE_ALLOWED) {
                    mapPermList.add(ops[i]);
                }
            }
            if (mapPermList.size() > 0) {//有权限被禁止时
                String[] permArray = new String[mapPermList.size()];
                String opsArr = "";
                // Only the camera and record-audio codes map to a permission and a label in the
                // message.
                for (int i = 0; i < mapPermList.size(); i++) {
                    if (mapPermList.get(i) == OP_CAMERA) {
                        permArray[i] = Manifest.permission.CAMERA;
                        opsArr = opsArr + "相机 ";
                    } else if (mapPermList.get(i) == OP_RECORD_AUDIO) {
                        permArray[i] = Manifest.permission.RECORD_AUDIO;
                        opsArr = opsArr + "录音 ";
                    }
                }
                // From API 23 the toast comes with a runtime request using request code 0; older
                // systems can only point the user to settings.
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
                    MyToast.show("应用程序需要" + opsArr + "权限，请允许。",Toast.LENGTH_LONG);
                    ActivityCompat.requestPermissions(mActivity, permArray,0);
                }else {
                    new AlertDialog.Builder(mActivity).setTitle("提示").setMessage("应用程序需要" + opsArr + "权限，请到设置打开。").setPositiveButton("去设置", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {//设置权限
                            Intent intent = new Intent();
                            intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                            // Builds the "package:<name>" URI that opens this app's details
                            // screen.
                            Uri uri = Uri.fromParts("package", mActivity.getPackageName(), null);
                            intent.setData(uri);
                            mActivity.startActivity(intent);
                        }
                    }).setNegativeButton("取消", null).show();
                }
            }
        } catch (Exception e) {
            ConfigureLog4J.printStackTrace(e,Log);
        }
    }

    /**
     * Does nothing for apps targeting below API 23, which get their permissions at install. All
     * missing permissions are requested together in one call with request code 0.
     */
    public static void checkOp(Activity mActivity, String[] permissions) {//请求 权限
        if (mActivity.getApplicationInfo().targetSdkVersion < Build.VERSION_CODES.M) return;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            List<String> missing = new ArrayList<String>();
            for (String perms : permissions) {
                // Collects only permissions not yet granted, so nothing is requested when all are
                // already held.
                int permRec = ContextCompat.checkSelfPermission(mActivity, perms);
                if (permRec != PackageManager.PERMISSION_GRANTED) {
                    missing.add(perms);
                }
            }
            if (missing.size() > 0) {
                ActivityCompat.requestPermissions(mActivity, missing.toArray(new String[0]),0);
            }

        }
    }

    /**
     * The presence of any one of these keys counts as MIUI; their values are never read.
     */
    private static final String KEY_MIUI_VERSION_CODE = "ro.miui.ui.version.code";
    private static final String KEY_MIUI_VERSION_NAME = "ro.miui.ui.version.name";
    private static final String KEY_MIUI_INTERNAL_STORAGE = "ro.miui.internal.storage";

    /**
     * Reads build.prop from the system root directory. Returns false when the file can't be opened
     * or loaded, and true when at least one of the three keys is present.
     */
    public static boolean isMIUI() {
        boolean isMIUI = false;
        Properties properties = new Properties();//属性列表，每一个项目都是一个字符串对。
        FileInputStream fis = null;
        try {//读取 /system/build.prop 文件
            fis = new FileInputStream(new File(Environment.getRootDirectory(), "build.prop"));
            properties.load(fis);//读取 /system/build.prop 文件
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException ignored) {
                }
            }
        }
        // `getProperty` with a null default returns null only for a missing key, so an empty value
        // still counts as present.
        if (properties.getProperty(KEY_MIUI_VERSION_CODE, null) != null
                || properties.getProperty(KEY_MIUI_VERSION_NAME, null) != null
                || properties.getProperty(KEY_MIUI_INTERNAL_STORAGE, null) != null) {
            isMIUI = true;
        }
        return isMIUI;
    }
}
