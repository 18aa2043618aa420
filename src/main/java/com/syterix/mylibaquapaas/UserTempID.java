/*
 * Requests a temporary credential for a user account from the server and keeps the returned id and
 * lifetime on this object. The Handler version runs the synchronous version on the shared AquaPaas
 * thread pool and posts the result to the Handler as a message. The synchronous version first
 * checks the user, then POSTs a small JSON body to a path ending in the user id, and reads id and
 * life_time_in_second from the JSON reply.
 */
package com.syterix.mylibaquapaas;

import android.os.Handler;
import android.text.TextUtils;

import com.syterix.mylibbase.JSONUtils;
import com.syterix.mylibbase.thread.MyRunnable;
import com.syterix.mylibprintlog.ConfigureLog4J;
import com.syterix.mylibprintlog.Logger;
import com.syterix.mylibxhr.XHResult;
import com.syterix.mylibxhr.xhr;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 账号临时口令
 */
public class UserTempID {
	private static Logger Log = Logger.getLogger(UserTempID.class);
	private User user = null;
	public String id = null;
	public int life_time_in_second = -1;
	private static final String ATTR_ID = "id";
	private static final String ATTR_LIFE_TIME_IN_SECOND = "life_time_in_second";

	public UserTempID(User user) {
		this.user = user;
	}

	public void get(Handler handler) {
		AquaPaas.fixedThreadPool.execute(new MyRunnable(handler) {
			@Override
			public void run() {
				wHandler.sendMessage(UserTempID.this.get(true).toMessage());
			}
		});
	}

	public XHResult get(boolean sync) {
		// Clearing the old values first means any failed call leaves id null and
		// life_time_in_second at -1 rather than values from an earlier call.
		this.id = null;
		this.life_time_in_second = -1;
		XHResult result = user.checkUser(sync);
		if (result.isSuccess()) {
			// Reset so that the result reports success only once the reply below has been parsed.
			result.setIsSuccess(false);
			JSONObject dataJSONObject = new JSONObject();
			try {
				dataJSONObject.put("type", "6digits");
				dataJSONObject.put("authorization", "*");
			} catch (Exception e) {
				ConfigureLog4J.printStackTrace(e, Log);
			}
			xhr.xhrResponse response = user.getXhrResponse("POST", "/users/tempid/" + user.user_id,
					dataJSONObject, null, null, sync);
			result.setResponse(response);
			// Parsing runs only on a successful response with a non-empty body; otherwise the
			// result stays unsuccessful.
			if (result.isResponseSuccess() && !TextUtils.isEmpty(response.result)) {
				try {
					JSONObject _JSONObject = new JSONObject(response.result);
					// A missing or empty field keeps its cleared default, and the call still
					// counts as a success.
					if (!TextUtils.isEmpty(JSONUtils.getString(_JSONObject, UserTempID.ATTR_ID))) {
						this.id = _JSONObject.getString(UserTempID.ATTR_ID);
					}
					if (!TextUtils.isEmpty((JSONUtils.getString(_JSONObject, UserTempID.ATTR_LIFE_TIME_IN_SECOND)))) {
						this.life_time_in_second = Integer
								.parseInt(_JSONObject.getString(UserTempID.ATTR_LIFE_TIME_IN_SECOND));
					}
					result.setIsSuccess(true);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		return result;
	}
}
