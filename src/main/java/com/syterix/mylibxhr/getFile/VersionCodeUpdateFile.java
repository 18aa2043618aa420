/*
 * Downloads a file as text from a URL and downloads it again whenever the caller gives a higher
 * version number or a different URL. The text, URL and version are kept in fields and, when a
 * persistence key is set, in MySysData. getFile queues getFileSync on the instance timer with no
 * delay. getFileSync restores stored data on first use and treats the cache as current only for
 * the same URL with a version not above the stored one; otherwise it downloads. After failures it
 * reschedules itself, and subclasses handle each downloaded text in resultProcess.
 */
package com.syterix.mylibxhr.getFile;

import android.content.Context;
import android.text.TextUtils;

import com.syterix.mylibbase.JSONUtils;
import com.syterix.mylibbase.MySysData;
import com.syterix.mylibbase.thread.MyRunnable;
import com.syterix.mylibbase.timer.MyTimer;
import com.syterix.mylibprintlog.Logger;
import com.syterix.mylibxhr.Callback;
import com.syterix.mylibxhr.XHRequest;
import com.syterix.mylibxhr.xhr;

import org.json.JSONObject;

public class VersionCodeUpdateFile {
	private static Logger Log = Logger.getLogger(VersionCodeUpdateFile.class);

	protected final MyTimer myTimer = new MyTimer("VersionCodeUpdateFile");
	/**
	 * 当前数据的版本号
	 */
	protected long versionCode = -1;
	/**
	 * 当前已经重试的次数
	 */
	protected int retryTime = 0;

	protected String url = null;
	protected boolean isGetFile = false;
	protected boolean isChanged = false;

	protected String result = null;

	protected final long RETRY_TIMER_INTERVAL;
	protected final int MAX_RETRY_TIME;
	protected final String SYSDATA_MODE;

	/**
	 * Constructor for subclasses, which bypass the Builder.
	 */
	protected VersionCodeUpdateFile(long retryTimerInterval, int maxRetryTime, String sysdataMode) {
		RETRY_TIMER_INTERVAL = retryTimerInterval;
		MAX_RETRY_TIME = maxRetryTime;
		SYSDATA_MODE = sysdataMode;
	}

	private VersionCodeUpdateFile(Builder builder) {
		RETRY_TIMER_INTERVAL = builder.RETRY_TIMER_INTERVAL;
		MAX_RETRY_TIME = builder.MAX_RETRY_TIME;
		SYSDATA_MODE = builder.SYSDATA_MODE;
	}

	public String getResult() {
		return result;
	}

	public boolean getIsGetFile() {
		return isGetFile;
	}

	public boolean getIsChanged() {
		return isChanged;
	}

	public boolean getFileSync(Context context, String fileUrl, Long fileVersionCode, Callback<String> callback,
			boolean isImmediately) {
		myTimer.cancel();
		isGetFile = false;
		isChanged = false;
		Log.info("getFileSync(0):" + "SYSDATA_MODE=" + SYSDATA_MODE + ";result=" + result);
		// Unlike the emptiness test used for the URL, any non-null stored text, even an empty one,
		// counts as restored data and is reported once.
		if (!TextUtils.isEmpty(SYSDATA_MODE) && context != null && result == null) {
			MySysData mySysData = new MySysData(context, SYSDATA_MODE);
			url = mySysData.getString("url", url);
			long storedVersionCode = mySysData.getLong("versionCode", versionCode);
			if (storedVersionCode > versionCode) {
				versionCode = storedVersionCode;
			}
			String storedResult = mySysData.getString("result", null);
			if (storedResult != null) {
				result = storedResult;
				isChanged = true;
			}
		}
		Log.info("getFileSync(1):" + "url=" + url + ";fileUrl=" + fileUrl + "versionCode=" + versionCode
				+ ";fileVersionCode=" + fileVersionCode + ";result=" + result);

		// Example: with URL A stored at version 5, a call for A version 5 is a cache hit, while A
		// version 6 or B version 3 downloads.
		if (result != null && !TextUtils.isEmpty(url) && !TextUtils.isEmpty(fileUrl) && url.equals(fileUrl)
				&& (fileVersionCode != null && fileVersionCode <= versionCode)) {
			isGetFile = true;
		}
		Log.info("getFileSync(2):" + "isGetFile=" + isGetFile);
		if (!isGetFile) {
			Log.info("getFileSync(3):" + "url=" + url + ";fileUrl=" + fileUrl + ";isGetFile=" + isGetFile);
			// The supplied fileUrl replaces the stored URL when none is stored or they differ. A
			// null fileUrl, as retries pass, keeps the stored one.
			if ((TextUtils.isEmpty(url) && !TextUtils.isEmpty(fileUrl))
					|| (!TextUtils.isEmpty(url) && !TextUtils.isEmpty(fileUrl) && !url.equals(fileUrl))) {
				retryTime = 0;
				url = fileUrl;
			}
			Log.info("getFileSync(4):" + "versionCode=" + versionCode + ";fileVersionCode=" + fileVersionCode
					+ ";isGetFile=" + isGetFile);
			// A newer version starts the retry count over.
			if (fileVersionCode != null && fileVersionCode > versionCode) {
				retryTime = 0;
			}
			Log.info("getFileSync(5):" + "isGetFile=" + isGetFile + ";url=" + url);
			// Any call that missed the cache downloads whenever a URL is known, including calls
			// with a null fileUrl or version.
			if (!TextUtils.isEmpty(url)) {
				xhr.xhrParameter xhrParameter = new xhr.xhrParameter();
				xhrParameter.url = url;
				xhr.xhrResponse xhrResponse = null;
				if (isImmediately) {
					xhrResponse = xhr.requestToServer(xhrParameter);
				} else {
					XHRequest xhRequest = new XHRequest(xhrParameter);
					xhRequest.start(null);
					xhrResponse = xhRequest.response;
				}
				if (xhrResponse != null && xhrResponse.code >= 200 && xhrResponse.code < 300) {
					isGetFile = true;
					isChanged = true;
					retryTime = 0;
					result = xhrResponse.result;
					if (result == null) {
						result = "";
					}
					if (xhrResponse.result == null) {
						xhrResponse.result = "";
					}
					// The new version is the supplied one, or the current one if none was given. A
					// versionCode field in JSON-object text then overrides it; for example, text
					// {"versionCode":7} requested as version 6 stores 7.
					versionCode = fileVersionCode != null ? fileVersionCode : versionCode;
					if (result.trim().startsWith("{") && result.trim().endsWith("}")) {
						JSONObject resultJson = JSONUtils.string2JSONObject(result.trim());
						if (resultJson != null) {
							versionCode = JSONUtils.getLong(resultJson, "versionCode", versionCode);
						}
					}
					if (!TextUtils.isEmpty(SYSDATA_MODE) && context != null) {
						MySysData mySysData = new MySysData(context, SYSDATA_MODE);
						mySysData.putLong("versionCode", versionCode);
						mySysData.putString("result", xhrResponse.result);
						mySysData.putString("url", url);
					}
					// Called after persistence with the raw text, which is never null here because
					// of the replacement above.
					resultProcess(context, xhrResponse.result);
				} else {
					if (callback != null) {
						callback.callFail(0, "error");
					}
					Log.info("getFileSync(6):" + "retryTime=" + retryTime + ";MAX_RETRY_TIME=" + MAX_RETRY_TIME);
					retryTime++;
					// With MAX_RETRY_TIME 3, the first two failures each schedule another attempt
					// after RETRY_TIMER_INTERVAL, and the third resets the count. With the default
					// of 1 no retry is scheduled.
					if (retryTime < MAX_RETRY_TIME) {
						JSONObject obj = new JSONObject();
						JSONUtils.put(obj, "context", context);
						JSONUtils.put(obj, "callback", callback);
						myTimer.cancel();
						myTimer.schedule(new MyRunnable(obj) {
							@Override
							public void run() {
								JSONObject obj = (JSONObject) this.obj;
								Context context = (Context) JSONUtils.getObject(obj, "context");
								Callback<String> callback = (Callback<String>) JSONUtils.getObject(obj, "callback");
								// Retries pass no URL or version, so the stored URL is fetched and
								// the version from the failed call is not used.
								VersionCodeUpdateFile.this.getFileSync(context, null, null, callback, true);
							}
						}, RETRY_TIMER_INTERVAL);
					} else {
						retryTime = 0;
					}
				}
			}
		}
		Log.info("getFileSync(7):" + "isGetFile=" + isGetFile + ";isChanged=" + isChanged);
		// Success is reported only when the text was restored or downloaded in this call, not on a
		// cache hit.
		if (callback != null && isGetFile && isChanged) {
			callback.callSuccess(result);
		}
		return isGetFile;
	}

	public void getFile(Context context, String fileUrl, long fileVersionCode, Callback<String> callback) {
		JSONObject obj = new JSONObject();
		JSONUtils.put(obj, "context", context);
		JSONUtils.put(obj, "fileUrl", fileUrl);
		JSONUtils.put(obj, "fileVersionCode", fileVersionCode);
		JSONUtils.put(obj, "callback", callback);
		myTimer.cancel();
		myTimer.schedule(new MyRunnable(obj) {
			@Override
			public void run() {
				JSONObject obj = (JSONObject) this.obj;
				Context context = (Context) JSONUtils.getObject(obj, "context");
				String fileUrl = JSONUtils.getString(obj, "fileUrl");
				// The version was stored from a primitive long, so the default of 0 applies only
				// if reading it fails.
				long fileVersionCode = JSONUtils.getLong(obj, "fileVersionCode", 0);
				Callback<String> callback = (Callback<String>) JSONUtils.getObject(obj, "callback");
				VersionCodeUpdateFile.this.getFileSync(context, fileUrl, fileVersionCode, callback, true);
			}
		}, 0);
	}

	public static Builder builder() {
		return new Builder();
	}

	/**
	 * Defaults are a one-minute retry interval, one attempt and no persistence.
	 */
	public static final class Builder {
		/** 重试间隔时间 */
		private long RETRY_TIMER_INTERVAL = 1 * 60 * 1000;
		/** 最大重试次数 */
		private int MAX_RETRY_TIME = 1;
		/** 持久化模块保存数据时的KEY */
		private String SYSDATA_MODE = null;

		private Builder() {
		}

		public Builder RETRY_TIMER_INTERVAL(long val) {
			RETRY_TIMER_INTERVAL = val;
			return this;
		}

		public Builder MAX_RETRY_TIME(int val) {
			MAX_RETRY_TIME = val;
			return this;
		}

		public Builder SYSDATA_MODE(String val) {
			SYSDATA_MODE = val;
			return this;
		}

		public VersionCodeUpdateFile build() {
			return new VersionCodeUpdateFile(this);
		}
	}

	/**
	 * Hook that does nothing here. It runs only after a successful download, not on restore or
	 * cache hit.
	 */
	protected void resultProcess(Context context, String result) {
	}
}
