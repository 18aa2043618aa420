/*
 * Fetches the user's action history from /multiapp/viewhistory/useraction/ and caches it as
 * HistroyAction objects. The request can be filtered by action_id and by start and end days.
 * update(Handler) runs the request on AquaPaas.fixedThreadPool and sends the XHResult to the
 * handler as a message. getList returns a copy of the cached list, taken under the same lock that
 * update holds while it refills the list.
 */
package com.syterix.mylibaquapaas.viewhistroy;

import android.os.Handler;
import android.text.TextUtils;

import com.syterix.mylibaquapaas.AquaPaas;
import com.syterix.mylibaquapaas.User;
import com.syterix.mylibbase.thread.MyRunnable;
import com.syterix.mylibprintlog.ConfigureLog4J;
import com.syterix.mylibprintlog.Logger;
import com.syterix.mylibxhr.XHResult;
import com.syterix.mylibxhr.xhr;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ViewHistroy {
	private static Logger Log = Logger.getLogger(ViewHistroy.class);

	private User mUser = null;
	private String action_id = null;
	/**
	 * Epoch milliseconds. A value of 0 or less omits that filter.
	 */
	private long start_date = -1;
	private long end_date = -1;

	private final ArrayList<HistroyAction> list = new ArrayList<HistroyAction>();

	public ViewHistroy(User user, String action_id, long start_date,
			long end_date) {
		mUser = user;
		this.action_id = action_id;
		this.start_date = start_date;
		this.end_date = end_date;
	}

	public void update(Handler wHandler) {
		AquaPaas.fixedThreadPool.execute(new MyRunnable(wHandler) {

			@Override
			public void run() {
				wHandler.sendMessage(ViewHistroy.this.update(true).toMessage());
			}

		});
	}

	/**
	 * The lock is taken only after the network call returns, so getList is not blocked for the
	 * length of the request.
	 */
	private XHResult update(boolean isAsync) {
		XHResult result = new XHResult(false);
		if (mUser.getIsLogin()) {
			JSONObject json = new JSONObject();
			try {
				SimpleDateFormat sd = new SimpleDateFormat("yyyy-MM-dd");
				// An empty or null action_id requests actions of every type.
				if (!TextUtils.isEmpty(action_id)) {
					json.put("action_id", action_id);
				}
				if (start_date > 0) {
					json.put("start_date", sd.format(new Date(start_date)));
				}
				if (end_date > 0) {
					json.put("end_date", sd.format(new Date(end_date)));
				}
			} catch (Exception e) {
				ConfigureLog4J.printStackTrace(e, Log);
			}
			xhr.xhrResponse response = mUser.getXhrResponse("GET",
					"/multiapp/viewhistory/useraction/" + mUser.user_id, json,
					null, null, isAsync);
			result.setResponse(response);
			synchronized (list) {
				// The list is cleared even when the response failed, so a failed refresh leaves no
				// cached actions.
				list.clear();
				if (result.isResponseSuccess()) {
					if (!TextUtils.isEmpty(response.result)) {
						try {
							JSONObject obj = new JSONObject(response.result);
							if (obj.has("details")) {
								JSONArray details = obj
										.getJSONArray("details");
								for (int i = 0; i < details.length(); i++) {
									if (!details.isNull(i)) {
										HistroyAction action = new HistroyAction(
												details.getJSONObject(i));
										list.add(action);
									}
								}
							}
							// Success is set even when "details" is absent. Malformed JSON skips
							// this line, but any actions parsed before the error stay in the list.
							result.setIsSuccess(true);
						} catch (JSONException e) {
							ConfigureLog4J.printStackTrace(e, Log);
						}
					}
				}
			}
		}
		return result;
	}

	/**
	 * Reuses and clears the caller's list when one is given. Otherwise it returns a new list
	 * holding the cached actions.
	 */
	public ArrayList<HistroyAction> getList(ArrayList<HistroyAction> result) {
		if (result == null) {
			result = new ArrayList<HistroyAction>();
		} else {
			result.clear();
		}
		synchronized (list) {
			result.addAll(list);
		}
		return result;
	}

}
