/*
 * Fetches the logged-in user's VOD view history from the multiapp viewhistory service and caches
 * the records in _list. The public update and deleteAll methods run the request on
 * AquaPaas.fixedThreadPool and send the XHResult to the caller's Handler as a Message. Their
 * protected forms do the work and are reused by ViewHistoryVODListEx. _list is shared between the
 * worker thread and readers, so each access synchronizes on it. getList hands out a copy of the
 * list rather than the list itself.
 */
package com.syterix.mylibaquapaas.viewhistroy;

import android.os.Handler;
import android.text.TextUtils;

import com.syterix.mylibaquapaas.AquaPaas;
import com.syterix.mylibaquapaas.User;
import com.syterix.mylibbase.JSONUtils;
import com.syterix.mylibbase.thread.MyRunnable;
import com.syterix.mylibprintlog.ConfigureLog4J;
import com.syterix.mylibprintlog.Logger;
import com.syterix.mylibxhr.XHResult;
import com.syterix.mylibxhr.xhr;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class ViewHistoryVODList {
	private static Logger Log = Logger.getLogger(ViewHistoryVODList.class);

	protected User mUser;
	/**
	 * Epoch milliseconds. A value of 0 or less leaves that bound out of the request.
	 */
	private long start_date = -1;
	private long end_date = -1;

	/**
	 * Guarded by its own monitor. The subclass also reads it under the same lock.
	 */
	protected final ArrayList<HistoryVOD> _list = new ArrayList<HistoryVOD>();

	public ViewHistoryVODList(User user, long start_date, long end_date) {
		mUser = user;
		this.start_date = start_date;
		this.end_date = end_date;
	}

	@Override
	protected void finalize() throws Throwable {
		_list.clear();
		super.finalize();
	}

	/**
	 * Returns at once. The result arrives later as a message on wHandler.
	 */
	public void update(Handler wHandler) {
		AquaPaas.fixedThreadPool.execute(new MyRunnable(wHandler) {

			@Override
			public void run() {
				wHandler.sendMessage(ViewHistoryVODList.this.update(true).toMessage());
			}

		});
	}

	/**
	 * Holds the _list lock for the whole network call, so getList blocks until the request
	 * returns. The list is cleared first, so a failed or empty response leaves no records cached.
	 */
	protected XHResult update(boolean isAsync) {
		XHResult result = new XHResult(false);
		synchronized (_list) {
			_list.clear();
			if (mUser != null && mUser.getIsLogin()) {
				// Dates are sent as day strings in the device's default time zone.
				SimpleDateFormat sd = new SimpleDateFormat("yyyy-MM-dd");
				JSONObject json = new JSONObject();
				try {
					if (start_date > 0) {
						json.put("start_date", sd.format(new Date(start_date)));
					}
					if (end_date > 0) {
						json.put("end_date", sd.format(new Date(end_date)));
					}
				} catch (Exception e) {
					ConfigureLog4J.printStackTrace(e, Log);
				}
				// These query fields are sent on every history request, whatever the date range.
				JSONUtils.put(json, "eventtype", 0);
				JSONUtils.put(json, "extraaction", "groupbypidandpaid");
				JSONUtils.put(json, "view_delete_flag", "true");
				JSONUtils.put(json, "orderbytime", "desc");
				// getXhrResponse takes extra headers as a list of field/value maps. This one sets
				// the accept header for the viewhistory service.
				ArrayList<Map<String, String>> xhrHeader = new ArrayList<Map<String, String>>();
				Map<String, String> map = new HashMap<String, String>();
				map.put("field", "accept");
				map.put("value", "application/multiapp-viewhistory");
				xhrHeader.add(map);
				xhr.xhrResponse response = mUser.getXhrResponse(
						"GET",
						"/multiapp/viewhistory/subscriber/"
								+ mUser.user_name, json, null, null,
						xhrHeader, isAsync);
				result.setResponse(response);
				if (result.isResponseSuccess()) {
					// An empty body leaves the result failed, even when the HTTP response
					// succeeded.
					if (!TextUtils.isEmpty(response.result)) {
						JSONObject obj = JSONUtils
								.string2JSONObject(response.result);
						// A body without "details" still counts as success, and the list stays
						// empty.
						if (obj.has("details")) {
							JSONArray details = JSONUtils.getJSONArray(obj,
									"details");
							if (details != null && details.length() > 0) {
								for (int i = 0; i < details.length(); i++) {
									if (!details.isNull(i)) {
										HistoryVOD vod = new HistoryVOD(mUser,
												JSONUtils.getJSONObject(details,
														i));
										// Records without both provider ids are dropped. The
										// subclass builds its search ids from these two fields.
										if (!TextUtils
												.isEmpty(vod.provider_id)
												&& !TextUtils
														.isEmpty(vod.provider_asset_id)) {
											_list.add(vod);
										}
									}
								}
							}
						}
						result.setIsSuccess(true);
					}
				}
			}
		}
		return result;
	}

	/**
	 * Reuses the caller's list when one is given, clearing it first. Otherwise it allocates a new
	 * list; either way it returns a copy of the cached records.
	 */
	public ArrayList<HistoryVOD> getList(ArrayList<HistoryVOD> result) {
		if (result == null) {
			result = new ArrayList<HistoryVOD>();
		} else {
			result.clear();
		}
		synchronized (_list) {
			result.addAll(_list);
		}
		return result;
	}

	public void deleteAll(Handler wHandler) {
		AquaPaas.fixedThreadPool.execute(new MyRunnable(wHandler) {

			@Override
			public void run() {
				wHandler.sendMessage(ViewHistoryVODList.this.deleteAll(true).toMessage());
			}

		});
	}

	/**
	 * Unlike update, it does not hold the _list lock during the request; the lock is taken only to
	 * clear the cache after success. end_date is the current time, so every record up to now is
	 * flagged.
	 */
	protected XHResult deleteAll(boolean isAsync) {
		XHResult result = new XHResult(false);
		if (mUser != null && mUser.getIsLogin()) {
			SimpleDateFormat sd = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			JSONObject json = new JSONObject();
			JSONUtils.put(json, "end_date",
					sd.format(System.currentTimeMillis()));
			ArrayList<Map<String, String>> xhrHeader = new ArrayList<Map<String, String>>();
			Map<String, String> map = new HashMap<String, String>();
			map.put("field", "accept");
			map.put("value", "application/multiapp-viewhistory");
			xhrHeader.add(map);
			xhr.xhrResponse response = mUser
					.getXhrResponse(
							"GET",
							"/multiapp/viewhistory/deleteflag/"
									+ mUser.user_name, json, null,
							null, xhrHeader, isAsync);
			result.setResponse(response);
			if (result.isResponseSuccess()) {
				// A failed request leaves the cached records in place.
				result.setIsSuccess(true);
				synchronized (_list) {
					_list.clear();
				}
			}
		}
		return result;
	}

}
