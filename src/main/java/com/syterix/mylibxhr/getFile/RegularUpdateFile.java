/*
 * Downloads a JSON document from a URL and fetches it again only once an update interval has
 * passed. The parsed result, fetch time, interval and URL are kept in fields and, when a
 * persistence key is set, in MySysData. getFile queues getFileSync on the instance timer with no
 * delay. Each getFileSync run restores stored data on first use, decides from cache age and URL
 * whether to download, and reports through the callback. It then always reschedules itself after
 * RETRY_TIMER_INTERVAL with a null URL, so later runs reuse the stored URL.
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

public class RegularUpdateFile {
	private static Logger Log = Logger.getLogger(RegularUpdateFile.class);

	/**
	 * Single timer shared by getFile and the self-rescheduling in getFileSync; both cancel it
	 * before scheduling on it.
	 */
	private final MyTimer myTimer = new MyTimer("RegularUpdateFile");
	/**
	 * 是否更新数据的最后时间
	 */
	private long getFileTime = 0;
	/**
	 * 当前已经重试的次数
	 */
	private int retryTime = 0;

	private String url = null;
	/**
	 * True when the result is still fresh or was just downloaded; each getFileSync call resets it
	 * first.
	 */
	private boolean isGetFile = false;

	private JSONObject result = null;

	private final long DEFAULT_UPDATE_INTERVAL;
	private final long RETRY_TIMER_INTERVAL;
	private final int MAX_RETRY_TIME;
	private final String SYSDATA_MODE;

	/** 更新的时间间隔，单位：毫秒ms */
	private long updateInterval;

	private RegularUpdateFile(Builder builder) {
		DEFAULT_UPDATE_INTERVAL = builder.DEFAULT_UPDATE_INTERVAL;
		RETRY_TIMER_INTERVAL = builder.RETRY_TIMER_INTERVAL;
		MAX_RETRY_TIME = builder.MAX_RETRY_TIME;
		SYSDATA_MODE = builder.SYSDATA_MODE;
		updateInterval = DEFAULT_UPDATE_INTERVAL;
	}

	public JSONObject getResult() {
		return result;
	}

	public boolean isGetFile() {
		return isGetFile;
	}

	public boolean getFileSync(Context context, String fileUrl, Callback<JSONObject> callback, boolean isImmediately) {
		myTimer.cancel();
		boolean isChannged = false;
		isGetFile = false;
		Log.info("getFileSync(0):" + "SYSDATA_MODE=" + SYSDATA_MODE + ";result=" + result);
		// Stored data is read only while no result is held in memory, so normally only on the
		// first call. A stored fetch time is taken only if it is newer than the one in memory.
		if (!TextUtils.isEmpty(SYSDATA_MODE) && context != null && result == null) {
			MySysData mySysData = new MySysData(context, SYSDATA_MODE);
			url = mySysData.getString("url", url);
			long storedGetFileTime = mySysData.getLong("getFileTime", getFileTime);
			if (storedGetFileTime > getFileTime) {
				getFileTime = storedGetFileTime;
			}
			updateInterval = mySysData.getLong("updateInterval", updateInterval);
			String storedResult = mySysData.getString("result", null);
			if (!TextUtils.isEmpty(storedResult)) {
				result = JSONUtils.string2JSONObject(storedResult);
				if (null == result) {
					result = new JSONObject();
				}
				// Marks restored data as new, so the callback receives it once even when no
				// download follows.
				isChannged = true;
			}
		}
		Log.info("getFileSync(1):" + "(System.currentTimeMillis() - getFileTime)="
				+ (System.currentTimeMillis() - getFileTime) + ";updateInterval=" + updateInterval + ";getFileTime="
				+ getFileTime + ";url=" + url + ";fileUrl=" + fileUrl + ";result=" + result);

		// Cache hit example: with an interval of 7,200,000 ms and a fetch 1,800,000 ms ago, no
		// request is made, provided fileUrl is empty or equals the stored URL.
		if (result != null && (System.currentTimeMillis() - getFileTime) < updateInterval && !TextUtils.isEmpty(url)
				&& (TextUtils.isEmpty(fileUrl) || url.equals(fileUrl))) {
			isGetFile = true;
		}
		Log.info("getFileSync(2):" + "isGetFile=" + isGetFile);
		if (!isGetFile) {
			Log.info("getFileSync(3):" + "fileUrl=" + fileUrl + ";isGetFile=" + isGetFile);
			// A non-empty fileUrl that missed the cache becomes the URL and zeroes the fetch time
			// and retry count, forcing an immediate download.
			if (!TextUtils.isEmpty(fileUrl)) {
				retryTime = 0;
				url = fileUrl;
				getFileTime = 0;
			}
			Log.info("getFileSync(4):" + "isGetFile=" + isGetFile + ";(System.currentTimeMillis() - getFileTime)="
					+ (System.currentTimeMillis() - getFileTime) + ";updateInterval=" + updateInterval
					+ ";getFileTime=" + getFileTime + ";url=" + url);
			if (!TextUtils.isEmpty(url) && (System.currentTimeMillis() - getFileTime) > updateInterval) {
				xhr.xhrParameter xhrParameter = new xhr.xhrParameter();
				xhrParameter.url = url;
				xhr.xhrResponse xhrResponse = null;
				// Runs from the timer always pass true and call xhr.requestToServer directly;
				// otherwise an XHRequest is started and its response read afterwards.
				if (isImmediately) {
					xhrResponse = xhr.requestToServer(xhrParameter);
				} else {
					XHRequest xhRequest = new XHRequest(xhrParameter);
					xhRequest.start(null);
					xhrResponse = xhRequest.response;
				}
				if (xhrResponse != null && xhrResponse.code >= 200 && xhrResponse.code < 300) {
					result = JSONUtils.string2JSONObject(xhrResponse.result);
					if (null == result) {
						result = new JSONObject();
					}
					if (result.has("retryConfigInterval")) {
						// The server value is in seconds; for example 3600 becomes 3,600,000 ms.
						// The default is passed as updateInterval/1000, so an unreadable value
						// keeps the current interval.
						updateInterval = JSONUtils.getLong(result, "retryConfigInterval", updateInterval / 1000) * 1000;
					}
					getFileTime = System.currentTimeMillis();
					isGetFile = true;
					retryTime = 0;
					isChannged = true;
					if (!TextUtils.isEmpty(SYSDATA_MODE) && context != null) {
						MySysData mySysData = new MySysData(context, SYSDATA_MODE);
						mySysData.putLong("getFileTime", getFileTime);
						mySysData.putLong("updateInterval", updateInterval);
						// The raw response text is stored, not the parsed object, and is parsed
						// again on the next restore.
						mySysData.putString("result", xhrResponse.result);
						mySysData.putString("url", url);
					}
				} else {
					if (callback != null) {
						callback.callFail(0, "error");
					}
					Log.info("getFileSync(5):" + "retryTime=" + retryTime + ";MAX_RETRY_TIME=" + MAX_RETRY_TIME);
					retryTime++;
					// With the default MAX_RETRY_TIME of 1, the first failure already resets the
					// count and sets the fetch time. Below the limit the old fetch time stays, so
					// the next timer run tries again.
					if (retryTime >= MAX_RETRY_TIME) {
						getFileTime = System.currentTimeMillis();
						retryTime = 0;
					}
				}
			}
		}
		Log.info("getFileSync(6):" + "isGetFile=" + isGetFile + ";isChannged=" + isChannged);
		// Success is reported only for data that is new in this call, restored or downloaded, not
		// for a still-fresh cache.
		if (callback != null && isGetFile && isChannged) {
			callback.callSuccess(result);
		}
		JSONObject obj = new JSONObject();
		JSONUtils.put(obj, "context", context);
		JSONUtils.put(obj, "callback", callback);
		myTimer.cancel();
		// Periodic re-check; it passes a null fileUrl so the stored URL is kept and its retry
		// state is not reset.
		myTimer.schedule(new MyRunnable(obj) {
			@Override
			public void run() {
				JSONObject obj = (JSONObject) this.obj;
				Context context = (Context) JSONUtils.getObject(obj, "context");
				Callback<JSONObject> callback = (Callback<JSONObject>) JSONUtils.getObject(obj, "callback");
				RegularUpdateFile.this.getFileSync(context, null, callback, true);
			}
		}, RETRY_TIMER_INTERVAL);
		return isGetFile;
	}

	/**
	 * Asynchronous entry point: the arguments are packed into a JSONObject carried by the
	 * MyRunnable and unpacked on the timer.
	 */
	public void getFile(Context context, String fileUrl, Callback<JSONObject> callback) {
		JSONObject obj = new JSONObject();
		JSONUtils.put(obj, "context", context);
		JSONUtils.put(obj, "fileUrl", fileUrl);
		JSONUtils.put(obj, "callback", callback);
		myTimer.cancel();
		myTimer.schedule(new MyRunnable(obj) {
			@Override
			public void run() {
				JSONObject obj = (JSONObject) this.obj;
				Context context = (Context) JSONUtils.getObject(obj, "context");
				String fileUrl = JSONUtils.getString(obj, "fileUrl");
				Callback<JSONObject> callback = (Callback<JSONObject>) JSONUtils.getObject(obj, "callback");
				RegularUpdateFile.this.getFileSync(context, fileUrl, callback, true);
			}
		}, 0);
	}

	public static Builder builder() {
		return new Builder();
	}

	/**
	 * Defaults are a two-hour update interval, a one-minute retry interval, one attempt and no
	 * persistence.
	 */
	public static final class Builder {
		/** 默认更新间隔时间:单位毫秒 2个小时 */
		private long DEFAULT_UPDATE_INTERVAL = 2 * 60 * 60 * 1000;
		/** 重试间隔时间 */
		private long RETRY_TIMER_INTERVAL = 1 * 60 * 1000;
		/** 最大重试次数 */
		private int MAX_RETRY_TIME = 1;
		/** 持久化模块保存数据时的KEY */
		private String SYSDATA_MODE = null;

		private Builder() {
		}

		public Builder DEFAULT_UPDATE_INTERVAL(long val) {
			DEFAULT_UPDATE_INTERVAL = val;
			return this;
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

		public RegularUpdateFile build() {
			return new RegularUpdateFile(this);
		}
	}
}
