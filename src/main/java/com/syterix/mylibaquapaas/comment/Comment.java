/*
 * Represents one comment read from server JSON: its author, its place in a reply thread, its
 * approval state, attached pictures and answers. The JSON constructor stores the user and fills
 * the fields through setByJSONObject. The user-only constructor leaves the fields at null, false
 * or 0 so they can be filled later. setByJSONObject uses each field's current value as its
 * fallback, so repeated calls merge partial JSON into the same object.
 */
package com.syterix.mylibaquapaas.comment;

import com.syterix.mylibaquapaas.User;
import com.syterix.mylibbase.JSONUtils;

import org.json.JSONArray;
import org.json.JSONObject;

public class Comment {
	public static final String ATTR_SUMMARY_ID = "summary_id";
	public static final String ATTR_COMMENT_ID = "comment_id";
	public static final String ATTR_COMMENT_TEXT = "comment_text";
	public static final String ATTR_COMMENT_TIME = "comment_time";
	public static final String ATTR_USER_TYPE = "user_type";
	public static final String ATTR_USER_ID = "user_id";
	public static final String ATTR_USER_NAME = "user_name";
	public static final String ATTR_PARENT_COMMENT_ID = "parent_comment_id";
	public static final String ATTR_ROOT_COMMENT_ID = "root_comment_id";
	public static final String ATTR_IS_PINNED = "is_pinned";
	public static final String ATTR_PIC_LIST = "pic_list";
	public static final String ATTR_APPROVAL_STATUS = "approval_status";
	public static final String ATTR_APPROVER = "approver";
	public static final String ATTR_APPROVAL_TIME = "approval_time";
	public static final String ATTR_COMMENT_COUNT = "comment_count";
	public static final String ATTR_ANSWERS = "answers";
	
	public String summary_id = null;
	public String comment_id = null;
	public String comment_text = null;
	public String comment_time = null;
	public String user_type = null;
	public String user_id = null;
	public String user_name = null;
	public String parent_comment_id = null;
	public String root_comment_id = null;
	public boolean is_pinned = false;
	public Picture[] pic_list = null;
	public String approval_status = null;
	public String approver = null;
	public String approval_time = null;
	public int comment_count = 0;
	public JSONArray answers = null;
	/**
	 * Protected so subclasses can reach the owning user; nothing in this class reads it.
	 */
	protected User mUser = null;
	
	
	public Comment(User user, JSONObject json) {
		mUser = user;
		setByJSONObject(json);
	}
	
	public Comment(User user) {
		mUser = user;
	}

	/**
	 * A key missing from json keeps the field's current value, because that value is passed as the
	 * default. pic_list is replaced only when the pic_list key yields an array. answers is
	 * overwritten on every call, so JSON without answers sets it to whatever getJSONArray returns
	 * for a missing key.
	 */
	public void setByJSONObject(JSONObject json) {
		summary_id = JSONUtils.getString(json, ATTR_SUMMARY_ID, summary_id);
		comment_id = JSONUtils.getString(json, ATTR_COMMENT_ID, comment_id);
		comment_text = JSONUtils.getString(json, ATTR_COMMENT_TEXT, comment_text);
		comment_time = JSONUtils.getString(json, ATTR_COMMENT_TIME, comment_time);
		user_type = JSONUtils.getString(json, ATTR_USER_TYPE, user_type);
		user_id = JSONUtils.getString(json, ATTR_USER_ID, user_id);
		user_name = JSONUtils.getString(json, ATTR_USER_NAME, user_name);
		parent_comment_id = JSONUtils.getString(json, ATTR_PARENT_COMMENT_ID, parent_comment_id);
		root_comment_id = JSONUtils.getString(json, ATTR_ROOT_COMMENT_ID, root_comment_id);
		is_pinned = JSONUtils.getBoolean(json, ATTR_IS_PINNED, is_pinned);
		approval_status = JSONUtils.getString(json, ATTR_APPROVAL_STATUS, approval_status);
		approver = JSONUtils.getString(json, ATTR_APPROVER, approver);
		approval_time = JSONUtils.getString(json, ATTR_APPROVAL_TIME, approval_time);
		comment_count = JSONUtils.getInt(json, ATTR_COMMENT_COUNT, comment_count);
		JSONArray jsonArray = JSONUtils.getJSONArray(json, ATTR_PIC_LIST);
		if (jsonArray != null) {
			// The array is sized to the JSON array's length, and each element becomes one Picture
			// at the same index.
			pic_list = new Picture[jsonArray.length()];
			for (int i = 0; i < jsonArray.length(); i++) {
				pic_list[i] = new Picture(JSONUtils.getJSONObject(jsonArray, i));
			}
		}
		answers = JSONUtils.getJSONArray(json, ATTR_ANSWERS);
	}
	

	/**
	 * Wraps one picture element; only its url key is read.
	 */
	public static class Picture {
		public String url;
		
		public Picture(JSONObject json) {
			super();
			url = JSONUtils.getString(json, "url");
		}

	}
	
}
