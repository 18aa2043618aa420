/*
 * Runs the interactive update flow on the main looper. It gets a descriptor through UpdateAPK,
 * asks the user, shows a progress dialog while the APK downloads, then starts the installer. Steps
 * hand over by handler messages, where what 0 means go on and 1 means stop. The caller's handler,
 * wrapped in a WeakHandler, gets 0 after install starts, or 1 on decline, no update or a failed
 * download.
 */
package com.syterix.mylibxhr.tools;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.syterix.mylibbase.handler.MyRunLastHandler;
import com.syterix.mylibbase.handler.WeakHandler;
import com.syterix.mylibprintlog.Logger;
import com.syterix.mylibxhr.xhr;

import org.json.JSONObject;

public class UpdateManager
{
	private static Logger Log = Logger.getLogger(UpdateManager.class);
	// 下载进度与软件大小
	private long progress;
	private long contentLength;
	// 取消更新
	private xhr.isStop cancelUpdate = new xhr.isStop(false);

	private ProgressDialog mDownloadDialog;

	private WeakHandler wHandler = null;

	/**
	 * Stores the byte counts and posts the dialog update to the main looper, where views may be
	 * touched; the longs are cast to int for ProgressDialog.
	 */
	private xhr.xhrProgress progressCallback = new xhr.xhrProgress()
	{
		@Override
		public void progress(long progress, long contentLength, xhr.xhrParameter parameter)
		{
			UpdateManager.this.progress = progress;
			UpdateManager.this.contentLength = contentLength;
			MyRunLastHandler warningHandle =new MyRunLastHandler(Looper.getMainLooper());
			warningHandle.post(new Runnable()
			{
				@Override
				public void run()
				{
					mDownloadDialog.setMax((int) UpdateManager.this.contentLength);
					mDownloadDialog.setProgress((int) UpdateManager.this.progress);
				}
			});
		}
	};

	// 下载文件
	private Handler downloadHandler = new Handler(Looper.getMainLooper(), new Handler.Callback()
	{
		@Override
		public boolean handleMessage(Message msg)
		{
			// Handles the download thread's result; a 0 starts the installer before success is
			// reported.
			mDownloadDialog.dismiss();
			if (msg.what == 0)
			{
				dataUpdateAPK.installApk();
				wHandler.sendEmptyMessage(0);
			}
			else
			{
				wHandler.sendEmptyMessage(1);
			}
			return false;
		}
	});

	private Handler checkAppVersionHandler = new Handler(Looper.getMainLooper(),
			new Handler.Callback()
			{
				@Override
				public boolean handleMessage(Message msg)
				{
					// 0 means an accepted descriptor is ready, so the prompt is shown; otherwise
					// the caller gets 1.
					if (msg.what == 0)
					{
						showNoticeDialog();
					}
					else
					{
						wHandler.sendEmptyMessage(1);
					}
					return false;
				}
			});

	public UpdateAPK dataUpdateAPK = null;

	private Activity mActivity = null;

	public UpdateManager(Activity activity, String updateAddress, Handler resultHandler)
	{
		super();
		wHandler = new WeakHandler(resultHandler);
		this.mActivity = activity;
		dataUpdateAPK = new UpdateAPK(activity, updateAddress);
		checkAppVersion();
	}

	public UpdateManager(Activity activity, JSONObject jsonObj, Handler resultHandler)
	{
		super();
		wHandler = new WeakHandler(resultHandler);
		this.mActivity = activity;
		dataUpdateAPK = new UpdateAPK(activity, jsonObj);
		checkAppVersion();
	}

	private void checkAppVersion()
	{
		// versionName is set only when the JSON constructor accepted a newer version, so the
		// prompt can show at once; otherwise the descriptor is fetched. With the JSON constructor
		// and no newer version, updateAddress is null, so the fetch fails and the caller gets 1.
		if (!TextUtils.isEmpty(dataUpdateAPK.versionName))
		{
			checkAppVersionHandler.sendEmptyMessage(0);
		}
		else
		{
			// 调用获取远程应用的更新数据
			dataUpdateAPK.get(checkAppVersionHandler);
		}
	}

	private void showNoticeDialog()
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
		builder.setTitle(dataUpdateAPK.appName + "应用升级");
		builder.setMessage(dataUpdateAPK.appName + "应用有新版本！是否升级？" + dataUpdateAPK.versionName);
		// The button labelled with the platform cancel string declines and reports 1; the one
		// labelled ok starts the download.
		builder.setPositiveButton(android.R.string.cancel,
				new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						dialog.dismiss();
						wHandler.sendEmptyMessage(1);
					}
				});
		builder.setNegativeButton(android.R.string.ok,
				new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						dialog.dismiss();
						showDownloadDialog();
					}
				});
		Dialog noticeDialog = builder.create();
		// Back and outside taps are disabled, so only one of the two buttons can close the prompt.
		noticeDialog.setCanceledOnTouchOutside(false);
		noticeDialog.setCancelable(false);
		noticeDialog.show();
	}

	private void showDownloadDialog()
	{
		mDownloadDialog = new ProgressDialog(mActivity);
		mDownloadDialog.setTitle("正在下载更新");
		mDownloadDialog.setProgress(0);
		mDownloadDialog.setIndeterminate(false);
		mDownloadDialog.setCancelable(true);
		mDownloadDialog.setOnCancelListener(new DialogInterface.OnCancelListener()
		{
			@Override
			public void onCancel(DialogInterface dialog)
			{
				// Cancelling with back sets the shared stop flag that the running download was
				// given.
				cancelUpdate.isStop = true;
			}
		});
		mDownloadDialog.setButton(ProgressDialog.BUTTON_POSITIVE, mActivity.getResources().getString(android.R.string.cancel), new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				dialog.cancel();
				cancelUpdate.isStop = true;
			}
		});
		// Starts at 0 until the first progress callback supplies the real length.
		mDownloadDialog.setMax((int) contentLength);
		mDownloadDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		mDownloadDialog.setCanceledOnTouchOutside(false);
		mDownloadDialog.show();

		// The download starts only after the dialog exists, because progressCallback and
		// downloadHandler both use mDownloadDialog.
		dataUpdateAPK.download(progressCallback, cancelUpdate, downloadHandler);
	}
}
