/*
 * Static Android helpers that detect whether code runs in the app's main process, request audio
 * focus, judge low-end hardware from SDK level and total memory, classify network exceptions and
 * check whether a package is installed. Most methods catch their own failures and return a
 * fallback value.
 */
package com.dalsaria.standard.live.util;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.os.Build;
import android.os.Process;

import com.dalsaria.xlog.XLog;

import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.List;
import java.util.concurrent.TimeoutException;

public final class AppUtil {

    private AppUtil() {
    }

    /**
     * 是否在ui进程。
     */
    public static boolean isUIProcess(Context context) {
        try {
            int pid = Process.myPid();
            // Stays empty if no running process matches this pid, which makes the comparison below
            // false.
            String currentProcessName = "";
            ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            if (am != null) {
                List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
                for (ActivityManager.RunningAppProcessInfo info : processes) {
                    if (info.pid == pid) {
                        currentProcessName = info.processName;
                        break;
                    }
                }
            }
            // An app's default process carries the package name, so a match means the main
            // process; secondary processes named with a suffix do not match.
            return currentProcessName.equals(context.getPackageName());
        } catch (Throwable e) {
            XLog.e("isUIProcess", "isUIProcess:" + e);
            return false;
        }
    }

    /**
     * 获取音频焦点
     */
    public static void obtainAudioFocus(Context context) {
        try {
            // 获取音频焦点
            AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
            // Requests lasting focus on the music stream; the listener ignores focus changes, and
            // the granted or failed result is only logged.
            int result = am.requestAudioFocus(focusChange -> {
                // 可以处理音频焦点改变的代码逻辑
            }, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
            XLog.i("obtainAudioFocus", "requestAudioFocus:" + result);
        } catch (Exception e) {
            XLog.e("obtainAudioFocus", "obtainAudioFocus:" + e);
        }

    }

    private static Boolean isLowPerformanceDevice;

    public static boolean isLowPerformanceDevice(Context context) {
        try {
            // A stored non-null value wins; otherwise the answer is derived from the SDK level and
            // then from total memory.
            if (isLowPerformanceDevice == null) {
                // 系统版本不高于KITKAT_WATCH时视为低配设备
                if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT_WATCH) {
                    return true;
                }
                long memSize = getSystemTotalMemorySize(context);
                // 内存小于1G
                if (memSize != 0 && memSize < 1024 * 1024 * 1024L) {
                    return true;
                } else {
                    return false;
                }
            } else {
                return isLowPerformanceDevice;
            }

        } catch (Exception e) {
            return false;
        }

    }

    /**
     * 设备总内存，获取失败时返回0
     */
    private static long getSystemTotalMemorySize(Context context) {
        try {
            ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
            am.getMemoryInfo(memoryInfo);
            return memoryInfo.totalMem;
        } catch (Exception e) {
            return 0;
        }

    }

    public static boolean isNetworkError(Throwable e) {
        // Checks only the throwable itself, not its causes; SocketTimeoutException is tested
        // separately because it is not a SocketException subclass.
        return e instanceof UnknownHostException
                || e instanceof TimeoutException
                || e instanceof SocketException
                || e instanceof SocketTimeoutException
                ;
    }

    /**
     * 是否安装了应用
     *
     * @param packageName 包名
     * @return 是否安装
     */
    public static boolean isPlatformInstalled(Context context, String packageName) {
        try {
            PackageManager pm = context.getPackageManager();
            // Flags 0 asks for no extra metadata; an unknown package throws NameNotFoundException,
            // which maps to false.
            ApplicationInfo info = pm.getApplicationInfo(packageName, 0);
            return info != null;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }


}
