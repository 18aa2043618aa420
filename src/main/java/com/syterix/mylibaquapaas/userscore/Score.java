/*
 * Fetches a logged-in user's points, credit and bonus totals from score/{user_id} and keeps them
 * in public int fields. These start at 0 and change only through setByJSONObject, which get calls
 * on a parsed reply.
 */
package com.syterix.mylibaquapaas.userscore;

import android.text.TextUtils;

import com.syterix.mylibaquapaas.User;
import com.syterix.mylibprintlog.ConfigureLog4J;
import com.syterix.mylibprintlog.Logger;
import com.syterix.mylibxhr.XHResult;
import com.syterix.mylibxhr.xhr;

import org.json.JSONException;
import org.json.JSONObject;

public class Score {

	private static Logger Log = Logger.getLogger(Score.class);
	public static final String ATTR_POINTS = "points";
	public static final String ATTR_CREDIT = "credit";
	public static final String ATTR_BONUS = "bonus";
	private User mUser = null;
	public int points = 0;
	public int credit = 0;
	public int bonus = 0;

	public Score(User p_user) {
		mUser = p_user;
	}

	/**
	 * Copies only the keys the reply has; a non-integer value throws inside the try, so fields
	 * read after it keep their old values.
	 */
	public void setByJSONObject(JSONObject p_res) {
		if (p_res != null) {
			try {
				if (p_res.has(ATTR_POINTS)) {
					points = p_res.getInt(ATTR_POINTS);
				}
				if (p_res.has(ATTR_CREDIT)) {
					credit = p_res.getInt(ATTR_CREDIT);
				}
				if (p_res.has(ATTR_BONUS)) {
					bonus = p_res.getInt(ATTR_BONUS);
				}
			} catch (JSONException e) {
				ConfigureLog4J.printStackTrace(e, Log);
			}
		}
	}

	/**
	 * Successful only when the request succeeds with a non-empty body that parses as a JSON
	 * object; otherwise the fields are left untouched.
	 */
	public XHResult get(boolean p_isSync) {
		XHResult result = new XHResult(false);
		if (mUser != null && mUser.getIsLogin()) {

			xhr.xhrResponse response = mUser.getXhrResponse("GET", "score/"
					+ mUser.user_id, null, null, null, p_isSync);
			result.setResponse(response);
			if (result.isResponseSuccess()
					&& !TextUtils.isEmpty(response.result)) {
				try {
					JSONObject resJson = new JSONObject(response.result);
					setByJSONObject(resJson);
					result.setIsSuccess(true);
				} catch (JSONException e) {
					ConfigureLog4J.printStackTrace(e, Log);
				}
			}
		}
		return result;
	}
}
