/*
 * Runs a named user action against the score service. The action name, object name, duration and
 * positional args are sent as query parameters to action/preexecute or action/execute, and the
 * JSON reply updates this object's user_id and its point, credit and bonus fields. The two calls
 * differ only in path, and both require a logged-in user.
 */
package com.syterix.mylibaquapaas.userscore;

import android.text.TextUtils;

import com.syterix.mylibaquapaas.User;
import com.syterix.mylibprintlog.ConfigureLog4J;
import com.syterix.mylibprintlog.Logger;
import com.syterix.mylibxhr.XHResult;
import com.syterix.mylibxhr.xhr;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Action {

	private static Logger Log = Logger.getLogger(Action.class);
	/**
	 * These keys name both the outgoing parameters and the reply fields read by setByJSONObject.
	 */
	public static final String ATTR_ACTION_NAME = "action_name";
	public static final String ATTR_OBJECT_NAME = "object_name";
	public static final String ATTR_DURATION = "duration";
	public static final String ATTR_ARGS = "args";
	public static final String ATTR_USER_ID = "user_id";
	public static final String ATTR_POINTS_CHANGE = "points_change";
	public static final String ATTR_POINTS = "points";
	public static final String ATTR_CREDIT_CHANGE = "credit_change";
	public static final String ATTR_CREDIT = "credit";
	public static final String ATTR_BONUS_CHANGE = "bonus_change";
	public static final String ATTR_BONUS = "bonus";
	private User mUser = null;
	public String action_name = "";
	public String object_name = "";
	/**
	 * duration is kept as a string and sent unchanged; args entries are renamed arg1, arg2 and so
	 * on, in order.
	 */
	public String duration = "0";
	public JSONArray args = new JSONArray();
	public String user_id = null;
	public int points_change = 0;
	public int points = 0;
	public int credit_change = 0;
	public int credit = 0;
	public int bonus_change = 0;
	public int bonus = 0;

	public Action(User p_user) {
		mUser = p_user;
	}

	/**
	 * Only keys present in the reply are copied, so missing ones keep their earlier values. A
	 * getInt on a non-numeric value throws, and the catch stops reading there, leaving fields read
	 * before it updated and the rest unchanged.
	 */
	public void setByJSONObject(JSONObject p_res) {
		if (p_res != null) {
			try {
				if (p_res.has(ATTR_USER_ID)) {
					user_id = p_res.getString(ATTR_USER_ID);
				}
				if (p_res.has(ATTR_POINTS_CHANGE)) {
					points_change = p_res.getInt(ATTR_POINTS_CHANGE);
				}
				if (p_res.has(ATTR_POINTS)) {
					points = p_res.getInt(ATTR_POINTS);
				}
				if (p_res.has(ATTR_CREDIT_CHANGE)) {
					credit_change = p_res.getInt(ATTR_CREDIT_CHANGE);
				}
				if (p_res.has(ATTR_CREDIT)) {
					credit = p_res.getInt(ATTR_CREDIT);
				}
				if (p_res.has(ATTR_BONUS_CHANGE)) {
					bonus_change = p_res.getInt(ATTR_BONUS_CHANGE);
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
	 * The result starts as failed and becomes successful only when the reply is a success, is
	 * non-empty and parses as a JSON object; a failed request still carries its response. Args [5,
	 * "x"] are sent as arg1=5 and arg2=x.
	 */
	public XHResult preExecuteAction(boolean p_isSync) {
		XHResult result = new XHResult(false);
		if (mUser != null && mUser.getIsLogin()) {

			JSONObject jsonParam = new JSONObject();
			try {
				jsonParam.put(ATTR_ACTION_NAME, action_name);
				jsonParam.put(ATTR_OBJECT_NAME, object_name);
				jsonParam.put(ATTR_DURATION, duration);
				for (int i = 0; i < args.length(); i++) {
					jsonParam.put("arg" + (i + 1), args.get(i));
				}
			} catch (JSONException e) {
				ConfigureLog4J.printStackTrace(e, Log);
			}

			xhr.xhrResponse response = mUser.getXhrResponse("GET",
					"action/preexecute", jsonParam, null, null, p_isSync);
			result.setResponse(response);
			if (result.isResponseSuccess() && !TextUtils.isEmpty(response.result)) {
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

	/**
	 * Same flow as preExecuteAction but against action/execute; its reply overwrites the change
	 * and total fields left by an earlier preexecute call.
	 */
	public XHResult executeAction(boolean p_isSync) {
		XHResult result = new XHResult(false);
		if (mUser != null && mUser.getIsLogin()) {

			JSONObject jsonParam = new JSONObject();
			try {
				jsonParam.put(ATTR_ACTION_NAME, action_name);
				jsonParam.put(ATTR_OBJECT_NAME, object_name);
				jsonParam.put(ATTR_DURATION, duration);
				for (int i = 0; i < args.length(); i++) {
					jsonParam.put("arg" + (i + 1), args.get(i));
				}
			} catch (JSONException e) {
				ConfigureLog4J.printStackTrace(e, Log);
			}

			xhr.xhrResponse response = mUser.getXhrResponse("GET",
					"action/execute", jsonParam, null, null, p_isSync);
			result.setResponse(response);
			if (result.isResponseSuccess() && !TextUtils.isEmpty(response.result)) {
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
