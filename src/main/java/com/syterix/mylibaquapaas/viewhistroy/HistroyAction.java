/*
 * Holds one user action from the useraction history and fills its fields from a JSON object. Only
 * keys present in the object are copied, so absent keys keep their defaults of null or 0. A null
 * object leaves every field at its default.
 */
package com.syterix.mylibaquapaas.viewhistroy;

import com.syterix.mylibprintlog.ConfigureLog4J;
import com.syterix.mylibprintlog.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public class HistroyAction {
	private static Logger Log = Logger.getLogger(HistroyAction.class);

	public static final String ATTR_POINTS = "points";
	public static final String ATTR_CREDIT = "credit";
	public static final String ATTR_ACTION_ID = "action_id";
	public static final String ATTR_ACTION_TIME = "action_time";
	public static final String ATTR_OBJECT_NAME = "object_name";
	public static final String ATTR_DURATION = "duration";
	public static final String ATTR_SCHOLARSHIP = "scholarship";
	public static final String ATTR_ARG1 = "arg1";
	public static final String ATTR_ARG2 = "arg2";
	public static final String ATTR_ARG3 = "arg3";
	public static final String ATTR_ARG4 = "arg4";
	public static final String ATTR_ARG5 = "arg5";
	public static final String ATTR_OTHER_ARGS = "other_args";

	public String action_id = null;
	public String action_time = null;
	public String object_name = null;
	public String duration = null;
	public int points = 0;
	public int credit = 0;
	public String scholarship = null;
	public String arg1 = null;
	public String arg2 = null;
	public String arg3 = null;
	public String arg4 = null;
	public String arg5 = null;
	public String other_args = null;

	/**
	 * Builds the action straight from the server item; all parsing is done in setByJSONObject.
	 */
	public HistroyAction(JSONObject jsonObject) {
		setByJSONObject(jsonObject);
	}

	/**
	 * Can be called again on an existing action. Keys in the new object overwrite their fields,
	 * and fields for absent keys keep their earlier values.
	 */
	public void setByJSONObject(JSONObject jsonObject) {
		if (jsonObject != null) {
			try {
				// getInt throws JSONException when the value cannot be read as an int. That
				// exception aborts every read that follows.
				if (jsonObject.has(ATTR_POINTS)) {
					points = jsonObject.getInt(ATTR_POINTS);
				}
				if (jsonObject.has(ATTR_CREDIT)) {
					credit = jsonObject.getInt(ATTR_CREDIT);
				}
				if (jsonObject.has(ATTR_ACTION_ID)) {
					action_id = jsonObject.getString(ATTR_ACTION_ID);
				}
				if (jsonObject.has(ATTR_ACTION_TIME)) {
					action_time = jsonObject.getString(ATTR_ACTION_TIME);
				}
				if (jsonObject.has(ATTR_OBJECT_NAME)) {
					object_name = jsonObject.getString(ATTR_OBJECT_NAME);
				}
				if (jsonObject.has(ATTR_DURATION)) {
					duration = jsonObject.getString(ATTR_DURATION);
				}
				if (jsonObject.has(ATTR_SCHOLARSHIP)) {
					scholarship = jsonObject.getString(ATTR_SCHOLARSHIP);
				}
				if (jsonObject.has(ATTR_ARG1)) {
					arg1 = jsonObject.getString(ATTR_ARG1);
				}
				if (jsonObject.has(ATTR_ARG2)) {
					arg2 = jsonObject.getString(ATTR_ARG2);
				}
				if (jsonObject.has(ATTR_ARG3)) {
					arg3 = jsonObject.getString(ATTR_ARG3);
				}
				if (jsonObject.has(ATTR_ARG4)) {
					arg4 = jsonObject.getString(ATTR_ARG4);
				}
				if (jsonObject.has(ATTR_ARG5)) {
					arg5 = jsonObject.getString(ATTR_ARG5);
				}
				if (jsonObject.has(ATTR_OTHER_ARGS)) {
					other_args = jsonObject.getString(ATTR_OTHER_ARGS);
				}
			} catch (JSONException e) {
				// The keys are read in a fixed order, so after an exception the fields read
				// earlier keep their new values. The fields after the failing key keep their old
				// values.
				ConfigureLog4J.printStackTrace(e, Log);
			}
		}
	}
}
