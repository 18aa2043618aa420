/*
 * Decides whether a newer build of the running app is offered, downloads that APK into a
 * per-package folder on external storage and hands it to the system installer. The update
 * descriptor comes either as a JSONObject given to the constructor or from updateAddress via get.
 * Both paths end in setByJSONObject, which fills downloadAddress, versionName, appName and
 * force_update only when the offered versionCode is above the installed one. download needs
 * downloadAddress and installApk needs versionName, so both depend on an accepted descriptor.
 * Outcomes reach callers as handler messages: 0 for success and 1 for failure.
 */
package com.syterix.mylibxhr.tools;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;

import com.syterix.mylibbase.MyToast;
import com.syterix.mylibbase.file.StoragePathHelper;
import com.syterix.mylibbase.thread.MyRunnable;
import com.syterix.mylibprintlog.ConfigureLog4J;
import com.syterix.mylibprintlog.Logger;
import com.syterix.mylibxhr.xhr;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdateAPK
{
	private static Logger Log = Logger.getLogger(UpdateAPK.class);
	protected Activity mActivity = null;
	private String updateAddress = null; // 网络请求地址
	private int versionCode = 0;
	private String mSavePath = null; // 下载包保存路径
	public String appName = ""; // 应用名称
	private String downloadAddress = null;
	public String versionName = null; // 版本号
	protected long fileLength = 0;
	/**
	 * True when the descriptor's forceUpdateVersionCode is above the installed version code.
	 */
	public boolean force_update = false;
	public JSONObject jsonObj = null;

	public UpdateAPK(Activity mActivity, String updateAddress)
	{
		super();
		this.mActivity = mActivity;
		this.updateAddress = updateAddress;
		versionCode = getVersionCode();
		// The save folder is <root>/<package name>/installApk and is created if missing; without
		// an SD card, mSavePath stays null.
		if (StoragePathHelper.hasSDCard())
		{
			File path = new File(StoragePathHelper.getRootFilePath() + File.separator
					+ mActivity.getApplication().getPackageName() + File.separator + "installApk"
					+ File.separator);
			if (!path.exists())
			{
				path.mkdirs();
			}
			this.mSavePath = path.getAbsolutePath();
		}
	}

	public UpdateAPK(Activity mActivity, JSONObject jsonObj)
	{
		super();
		this.mActivity = mActivity;
		this.jsonObj = jsonObj;
		versionCode = getVersionCode();
		setByJSONObject();
		if (StoragePathHelper.hasSDCard())
		{
			File path = new File(StoragePathHelper.getRootFilePath() + File.separator
					+ mActivity.getApplication().getPackageName() + File.separator + "installApk"
					+ File.separator);
			if (!path.exists())
			{
				path.mkdirs();
			}
			this.mSavePath = path.getAbsolutePath();
		}
	}

	/**
	 * Returns 0 if the package is not found, which makes any positive remote versionCode count as
	 * newer.
	 */
	private int getVersionCode()
	{
		int versionCode = 0;
		try
		{
			PackageInfo packageInfo = null;
			PackageManager manager = mActivity.getApplication().getPackageManager();
			packageInfo = manager.getPackageInfo(mActivity.getApplication().getPackageName(), 0);
			versionCode = packageInfo.versionCode;
		}
		catch (PackageManager.NameNotFoundException e)
		{
			ConfigureLog4J.printStackTrace(e, Log);
		}
		return versionCode;
	}

	private boolean setByJSONObject()
	{
		boolean ret = false;
		if (jsonObj != null)
		{
			try
			{
				// Accepts the descriptor only when versionCode beats the installed one and
				// apkDownloadAddress, AppName and versionName are present and not null. With
				// installed 5 and remote 7, forceUpdateVersionCode 6 sets force_update true, while
				// 5 sets it false. A rejected descriptor leaves the fields as they were and
				// returns false.
				if (jsonObj.has("versionCode") && !jsonObj.isNull("versionCode")
						&& jsonObj.getInt("versionCode") > versionCode
						&& jsonObj.has("apkDownloadAddress")
						&& !jsonObj.isNull("apkDownloadAddress") && jsonObj.has("AppName")
						&& !jsonObj.isNull("AppName") && jsonObj.has("versionName")
						&& !jsonObj.isNull("versionName"))
				{
					if (jsonObj.has("forceUpdateVersionCode")
							&& !jsonObj.isNull("forceUpdateVersionCode")
							&& jsonObj.getInt("forceUpdateVersionCode") > versionCode)
					{
						force_update = true;
					}
					else
					{
						force_update = false;
					}
					downloadAddress = jsonObj.getString("apkDownloadAddress");
					versionName = jsonObj.getString("versionName");
					appName = jsonObj.getString("AppName");
					ret = true;
				}
			}
			catch (JSONException e)
			{
				ConfigureLog4J.printStackTrace(e, Log);
			}
		}
		return ret;
	}

	/**
	 * Makes a blocking request, with async off, and parses the body only on status exactly 200;
	 * get runs it on its worker thread.
	 */
	private boolean getInThread()
	{
		boolean ret = false;
		if (!TextUtils.isEmpty(updateAddress))
		{
			xhr.xhrParameter p = new xhr.xhrParameter();
			p.url = updateAddress;
			p.async = false;
			xhr.xhrResponse r = xhr.requestToServer(p);
			if (r != null)
			{
				if (r.code == 200)
				{
					try
					{
						jsonObj = new JSONObject(r.result);
						ret = setByJSONObject();
					}
					catch (JSONException e)
					{
						ConfigureLog4J.printStackTrace(e, Log);
					}
				}
			}
		}
		return ret;
	}

	public void get(Handler resultHandler)
	{
		new Thread(new MyRunnable(resultHandler)
		{
			@Override
			public void run()
			{
				if (getInThread())
				{
					wHandler.sendEmptyMessage(0);
				}
				else
				{
					wHandler.sendEmptyMessage(1);
				}
			}
		}).start();
	}

	/**
	 * Passes progress and istop to the worker through one JSONObject, because MyRunnable carries a
	 * single obj. Returns true as soon as the thread starts, not when the download ends; the
	 * outcome arrives on resultHandler as 0 or 1.
	 */
	public boolean download(xhr.xhrProgress progress, xhr.isStop istop, Handler resultHandler)
	{
		boolean ret = false;
		if (!TextUtils.isEmpty(downloadAddress))
		{
			final JSONObject jo = new JSONObject();
			try
			{
				jo.put("progress", progress);
				jo.put("cancelUpdate", istop);
			}
			catch (JSONException e)
			{
				ConfigureLog4J.printStackTrace(e, Log);
			}
			new Thread(new MyRunnable(jo, resultHandler)
			{
				@Override
				public void run()
				{
					JSONObject jsonObject = (JSONObject) obj;
					try
					{
						if (download((xhr.xhrProgress) jsonObject.get("progress"),
								(xhr.isStop) jsonObject.get("cancelUpdate")))
						{
							wHandler.sendEmptyMessage(0);
						}
						else
						{
							wHandler.sendEmptyMessage(1);
						}
					}
					catch (JSONException e)
					{
						ConfigureLog4J.printStackTrace(e, Log);
					}
				}
			}).start();
			ret = true;
		}
		return ret;
	}

	private boolean download(xhr.xhrProgress progress, xhr.isStop istop)
	{
		boolean ret = false;
		if (!TextUtils.isEmpty(downloadAddress))
		{
			xhr.xhrParameter p = new xhr.xhrParameter();
			p.url = downloadAddress;
			p.saveType = 2;
			p.savePath = mSavePath;
			p.readTimeout = 60000;
			p.saveFileName = getApkFileName();
			xhr.xhrResponse r = xhr.requestToServer(p, progress, istop);
			if (r != null)
			{
				// A 2xx or 0 status is not enough by itself; success also needs the saved file to
				// exist.
				if ((r.code >= 200 && r.code < 300) || r.code == 0)
				{
					File f = new File(mSavePath, getApkFileName());
					if (f.exists())
					{
						ret = true;
					}
				}
			}
		}
		return ret;
	}

	/**
	 * getName drops any directory parts of versionName, so versionName "2.1" gives "2.1.apk".
	 * download and installApk both build the path this way, so versionName must not change between
	 * the two calls.
	 */
	private String getApkFileName()
	{
		return new File(versionName + ".apk").getName();
	}

	public void installApk()
	{
		File apkfile = new File(mSavePath, getApkFileName());
		if (!apkfile.exists())
		{
			MyToast.show("下载安装文件不存在！", 1);
			return;
		}
		Intent intent = new Intent(Intent.ACTION_VIEW);
		// Passes the file through a file URI with the APK MIME type so the system installer opens
		// it.
		intent.setDataAndType(Uri.parse("file://" + apkfile.toString()),
				"application/vnd.android.package-archive");
		// 在新任务中启动安装界面
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		mActivity.startActivity(intent);
	}
}
