/*
 * Finds the package of the app in the foreground, using a method chosen by API level. Before
 * Lollipop it reads the top running task. On 5.x it looks for a foreground-importance process,
 * then scans /proc, then falls back to the running task. On 6.0 and later it takes the most
 * recently used package from the last 24 hours of usage statistics, falling back to the running
 * task, but only if usage access is granted. Other helpers return the top activity's class name,
 * the caller's own process name, and whether this app has a foreground process.
 */
package com.syterix.mylibbase;

import android.app.ActivityManager;
import android.app.AppOpsManager;
import android.app.UiModeManager;
import android.app.usage.UsageStats;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;

import com.syterix.mylibprintlog.ConfigureLog4J;
import com.syterix.mylibprintlog.Logger;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

public class SystemManagerUtils {
	private static Logger Log = Logger.getLogger(SystemManagerUtils.class);

	public static String getAppPackageName(Context context) {
		String ret = "";
		if (context != null) {
			// Only logs the current UI mode type; it has no effect on the returned name.
			getCurrentModeType(context);
			Log.info("getAppPackageName PRODUCT=" + Build.PRODUCT);
			if (Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.LOLLIPOP) {
				// Android 4.x
				ret = getForegroundAppByRunningTask(context);
			} else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
				// Android 5.x
				ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
				if (am != null) {
					List<ActivityManager.RunningAppProcessInfo> runProcess = am.getRunningAppProcesses();
					if (runProcess != null) {
						for (ActivityManager.RunningAppProcessInfo info : runProcess) {
							Log.info("getAppPackageName:info.importance=" + info.importance + "; info.processName=" + info.processName);
							// The first process with foreground importance decides the result; the
							// break below stops the scan there.
							if (info.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
								String packageName = null;
								for (int i = 0; i < info.pkgList.length; i++) {
									Log.info("getAppPackageName:info.pkgList[" + i + "]=" + info.pkgList[i]);
									// A package is chosen if it equals the process name or is
									// contained in it, so a process named "com.a.b:remote" selects
									// "com.a.b".
									if (info.processName.compareTo(info.pkgList[i]) == 0) {
										packageName = info.pkgList[i];
										break;
									} else if (info.processName.contains(info.pkgList[i])) {
										packageName = info.pkgList[i];
										break;
									}
								}
								// If no package matched, it takes the first listed package, or the
								// process name itself when the list is empty.
								if (TextUtils.isEmpty(packageName)) {
									if (info.pkgList.length > 0) {
										packageName = info.pkgList[0];
									} else {
										packageName = info.processName;
									}
								}
								ret = packageName;
								break;
							}
						}
					}
				}
				// Each fallback runs only while the result is still null or empty: the /proc scan
				// first, then the running task.
				if (TextUtils.isEmpty(ret)) {
					ret = getForegroundAppByProc();
				}
				if (TextUtils.isEmpty(ret)) {
					ret = getForegroundAppByRunningTask(context);
				}
			} else {
				// Android 6.0 and upper
				if (!havaGetUsageStatsPermission(context)) {
					// Without usage access no fallback is tried, so the method returns "".
					Log.info("getAppPackageName 权限不够\n请打开手机设置，点击安全-高级，在有权查看使用情况的应用中，为这个App打上勾");
				} else {
					class RecentUseComparator implements Comparator<UsageStats> {

						@Override
						public int compare(UsageStats lhs, UsageStats rhs) {
							// Orders by last use, most recent first: it returns -1 when lhs was
							// used later than rhs.
							return (rhs.getLastTimeUsed() < lhs.getLastTimeUsed()) ? -1 : (rhs.getLastTimeUsed() == lhs
									.getLastTimeUsed()) ? 0 : 1;
						}

					}
					RecentUseComparator mRecentComp = new RecentUseComparator();
					UsageStatsManager usageStatsManager = (UsageStatsManager) context
							.getSystemService("usagestats");
					if (usageStatsManager != null) {
						Calendar calendar = Calendar.getInstance();
						calendar.setTime(new Date());
						long endTime = calendar.getTimeInMillis();
						// we sort the events in the the last 24 hours and
						// find which application was brought to foreground.
						calendar.add(Calendar.DAY_OF_MONTH, -1);
						long beginTime = calendar.getTimeInMillis();
						List<UsageStats> statsList = usageStatsManager.queryUsageStats(
								UsageStatsManager.INTERVAL_BEST, beginTime, endTime);
						if (statsList != null && statsList.size() > 0) {
							// sort the applications by last time used, most recent first
							Collections.sort(statsList, mRecentComp);
							// After the sort, index 0 holds the package used most recently within
							// the queried day.
							ret = statsList.get(0).getPackageName();
							statsList.clear();
						}
					}
					if (TextUtils.isEmpty(ret)) {
						ret = getForegroundAppByRunningTask(context);
					}
				}
			}
		}
		Log.info("getAppPackageName Build.VERSION.SDK_INT="+ Build.VERSION.SDK_INT + "; PackageName=" + ret);
		return ret;
	}

	/**
	 * 根据获取进程的方法来获得正在运行的程序包名
	 * 
	 * @param context
	 * @return 正在运行的包名，可能不准确，失败则为null
	 */
	public static String getForegroundAppByRunningTask(Context context) {
		ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		if (activityManager != null) {
			// Asking for at most one task returns only the top one, whose top activity supplies
			// the package.
			List<ActivityManager.RunningTaskInfo> runningTasks = activityManager.getRunningTasks(1);
			if (runningTasks != null && runningTasks.size() > 0) {
				String PackageName = runningTasks.get(0).topActivity.getPackageName();
				Log.info("PackageName=" + PackageName);
				return PackageName;
			}
		}
		return null;
	}

	/**
	 * 根据获取进程的方法来获得正在运行的activity完整名
	 * 
	 * @param context
	 * @return 正在运行的activity完整名，可能不准确，失败则为null
	 */
	public static String getForegroundActivityByRunningTask(Context context) {
		ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		if (activityManager != null) {
			List<ActivityManager.RunningTaskInfo> runningTasks = activityManager.getRunningTasks(1);
			if (runningTasks != null && runningTasks.size() > 0) {
				String name = runningTasks.get(0).topActivity.getClassName();
				Log.info("topActivity name=" + name);
				return name;
			}
		}
		return null;
	}

	/**
	 * Looks up this process's own pid among the running processes; returns null when the list is
	 * null or the pid is absent.
	 */
	public static String getProcessName(Context context) {
		int pid = android.os.Process.myPid();
		ActivityManager rActivityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> appProcessList = rActivityManager.getRunningAppProcesses();
		if (appProcessList == null) {
			return null;
		}
		for (ActivityManager.RunningAppProcessInfo appProcess : appProcessList) {
			if (appProcess.pid == pid) {
				return appProcess.processName;
			}
		}
		return null;
	}

	/**
	 * 判断本app是否在前台运行
	 */
	public static boolean myAppIsForeground(Context context) {
		// True once a process of foreground importance lists this app's own package, and that
		// package is equal to, or contained in, its processName.
		boolean ret = false;
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		if (am != null) {
			List<ActivityManager.RunningAppProcessInfo> runProcess = am.getRunningAppProcesses();
			if (runProcess != null) {
				for (ActivityManager.RunningAppProcessInfo info : runProcess) {
					Log.info("myAppIsForeground:info.importance=" + info.importance + "; info.processName=" + info.processName);
					if (info.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
						for (int i = 0; i < info.pkgList.length; i++) {
							Log.info("myAppIsForeground:info.pkgList[" + i + "]=" + info.pkgList[i]);
							// Only entries equal to this app's own package are considered; every
							// other package in the list is skipped.
							if (!info.pkgList[i].equals(context.getPackageName())) {
								continue;
							}
							if (info.processName.compareTo(info.pkgList[i]) == 0) {
								ret = true;
								break;
							} else if (info.processName.contains(info.pkgList[i])) {
								ret = true;
								break;
							}
						}
						if (ret) {
							break;
						}
					}
				}
			}
		}
		Log.info("myAppIsForeground Build.VERSION.SDK_INT=" + Build.VERSION.SDK_INT + "; ret=" + ret);
		return ret;
	}

	/**
	 * Usage access counts only when the app-op mode is MODE_ALLOWED. The result is false for a
	 * null context or a missing AppOpsManager, and true when the package manager cannot find this
	 * package.
	 */
	private static boolean havaGetUsageStatsPermission(Context context) {
		boolean ret = false;
		if (context != null) {
			try {
				PackageManager pm = context.getPackageManager();
				ApplicationInfo applicationInfo = pm.getApplicationInfo(context.getPackageName(), 0);
				AppOpsManager appOpsManager = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
				if (appOpsManager != null) {
					int mode = appOpsManager.checkOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS,
							applicationInfo.uid, applicationInfo.packageName);
					return (mode == AppOpsManager.MODE_ALLOWED);
				}
			} catch (PackageManager.NameNotFoundException e) {
				return true;
			}
		}
		return ret;
	}

	private static void getCurrentModeType(Context context) {
		if (context != null) {
			UiModeManager mUiModeManager = (UiModeManager) context.getSystemService(Context.UI_MODE_SERVICE);
			if (mUiModeManager != null) {
				Log.info("getCurrentModeType=" + mUiModeManager.getCurrentModeType());
			}
		}
	}

	/**
	 * 通过Android文件系统来获得当前的进程.
	 * 适用于Android 5.0(21) or later and less than Android 6.0(23)以下
	 * 
	 * @return 前台应用进程的名称
	 */
	private static String getForegroundAppByProc() {
		// Among the remaining processes, the lowest oom_score wins. Starting from
		// Integer.MAX_VALUE lets the first candidate always win. Returns "" when none qualifies.
		String top = "";
		int topOomScore = Integer.MAX_VALUE;
		File[] files = new File("/proc").listFiles();
		// Only directories whose names parse as integers, which are process ids, are examined.
		for (File file : files) {
			if (file.isDirectory()) {
				int pid;
				try {
					pid = Integer.parseInt(file.getName());
				} catch (NumberFormatException e) {
					continue;
				}
				try {
					// 获取 cgroup
					String[] cgroups = read(String.format("/proc/%d/cgroup", pid)).split("\n");
					String cpuSubsystem = null;
					String cpuaccctSubsystem = null;
					for (int i = 0; i < cgroups.length; i++) {
						// A line containing "cpuacct" also contains "cpu", so cpuSubsystem ends up
						// as the last line that contains "cpu".
						if (cgroups[i].contains("cpu"))
							cpuSubsystem = cgroups[i];
						if (cgroups[i].contains("cpuacct"))
							cpuaccctSubsystem = cgroups[i];
					}
					// 当 process 的结尾是我们指定的 pid 的时候，我们认为它就是目标进程，否则就跳过
					if (!cpuaccctSubsystem.endsWith(Integer.toString(pid))) {
						continue;
					}
					// 如果进程的结尾是 "bg_non_interactive"(后台交互)，那么我们也跳过它。
					if (cpuSubsystem.endsWith("bg_non_interactive")) {
						continue;
					}

					String pkgName = read(String.format("/proc/%d/cmdline", pid));

					if (pkgName.contains("com.android.systemui"))
						continue;
					// 获取 uid
					int uid = Integer.parseInt(cpuaccctSubsystem.split(":")[2].split("/")[1].replace("uid_", ""));
					// Uids from 1000 through 1038 are skipped outright.
					if (uid >= 1000 && uid <= 1038) {
						// 跳过系统进程
						continue;
					} else {
						// 应用的 uid 从 10000 开始
						int appId = uid - 10000;
						// 每个用户的 uid 范围是100000
						while (appId > 100000) {
							// The loop reduces the id to its per-user part: uid 1010057 gives
							// 1000057, which drops by 100000 ten times to 57. Uids below 10000
							// give a negative id and are skipped.
							appId = appId - 100000;

						}
						if (appId < 0) {
							continue;
						}
					}
					File oomscoreFile = new File(String.format("/proc/%d/oom_score_adj", pid));
					// A non-zero oom_score_adj skips the process only if the file can be read; an
					// unreadable file lets the process through.
					if (oomscoreFile.canRead()) {
						int oomscore = Integer.parseInt(read(oomscoreFile.getAbsolutePath()));
						if (oomscore != 0) {
							// oom_score_adj 为 0 代表在前台,跳过非0的，检查下一个
							continue;
						}
					}

					int oomscore = Integer.parseInt(read(String.format("/proc/%d/oom_score", pid)));
					Log.info("getForegroundAppByProc oomscore=" + oomscore + "; lowestOomScore=" + topOomScore);

					if (oomscore < topOomScore) {
						topOomScore = oomscore;
						top = pkgName;
					}
					Log.info("getForegroundAppByProc foregroundProcess=" + top);
				} catch (IOException e) {
					// 因为是通过文件系统获取，有可能遇到读取某个文件的异常，这里记录一下，然后跳过
					ConfigureLog4J.printStackTrace(e, Log);
					continue;
				}
			}
		}
		return top;
	}

	/**
	 * 通过文件路径读取文件内容
	 */
	private static String read(String path) throws IOException {
		// Lines are joined with '\n'. For an empty file the first readLine returns null, which
		// append writes as the text "null".
		StringBuilder output = new StringBuilder();
		BufferedReader reader = new BufferedReader(new FileReader(path));
		try {
			output.append(reader.readLine());
			for (String line = reader.readLine(); line != null; line = reader.readLine()) {
				output.append('\n').append(line);
			}
		} finally {
			reader.close();
		}
		// trim also strips leading and trailing control characters, such as the NUL bytes that end
		// a /proc cmdline.
		return output.toString().trim();
	}
}
