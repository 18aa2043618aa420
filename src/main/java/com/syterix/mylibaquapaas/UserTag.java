/*
 * Holds one tag attached to a user, filled from a server JSON object by `setByJSONObject`. Each
 * known key is copied only when it is present and not JSON null, so a missing key leaves the
 * field's current value (null, or false for `enable`). The parser never sets `type`, `timeRanges`
 * or `metadata`. If a value cannot be read with the expected type, the JSONException stops parsing
 * at that key: fields already read keep their new values and later ones stay as they were.
 */
package com.syterix.mylibaquapaas;

import com.syterix.mylibbase.MyHashMap;
import com.syterix.mylibbase.Payload;
import com.syterix.mylibprintlog.ConfigureLog4J;
import com.syterix.mylibprintlog.Logger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * User 的 Tag
 * 
 *
 */
public class UserTag extends Payload{
	private static Logger Log = Logger.getLogger(UserTag.class);
	
	private static final String ATTR_NAME = "name";
	private static final String ATTR_EXTRA_TAG_ID = "extra_tag_id";
	private static final String ATTR_TITLE = "title";
	private static final String ATTR_APP_KEY = "app_key";
	private static final String ATTR_TAG_CLASS = "tag_class";
	private static final String ATTR_ENABLE = "enable";
	private static final String ATTR_STATUS = "status";
	private static final String ATTR_CREATE_TIME = "create_time";
	private static final String ATTR_LAST_MODIFY_TIME = "last_modify_time";
	private static final String ATTR_EFFECTIVE_TIME = "effective_time";
	private static final String ATTR_EXPIRATION_TIME = "expiration_time";
	
	/**
	 * These are the expected `status` values, but the parser copies any string without checking it
	 * against them.
	 */
	public static final String STATUS_INACTIVE = "inactive";
	public static final String STATUS_ACTIVE = "active";
	
	public User mUser = null;
	
	public String name = null;
	public String extra_tag_id = null;
	public String title = null;
	public String app_key = null;
	public String tag_class = null;
	public boolean enable = false;
	public String status = null;
	public String create_time = null;
	public String last_modify_time = null;
	public String effective_time = null;
	public String expiration_time = null;
	public String type = null;
	/**
	 * These start/end/rid entries go into `timeRanges`, which this class never fills from JSON.
	 */
	public static class TimeRange{
		public String start = null;
		public String end = null;
		public String rid = null;
	}
	public TimeRange[] timeRanges = null;
	public MyHashMap metadata = null;
	
	public UserTag(){
		
	}
	
	/**
	 * The user is stored before parsing. A null json leaves every field at its default.
	 */
	public UserTag(User user,JSONObject json){
		mUser = user;
		setByJSONObject(json);
	}
	
	public void setByJSONObject(JSONObject json){
		if(null != json){
			try {
				// Checking `isNull` as well as `has` keeps an explicit JSON null from being read
				// as the text "null".
				if(json.has(ATTR_NAME) && !json.isNull(ATTR_NAME)){
					name = json.getString(ATTR_NAME);
				}
				if(json.has(ATTR_EXTRA_TAG_ID) && !json.isNull(ATTR_EXTRA_TAG_ID)){
					extra_tag_id = json.getString(ATTR_EXTRA_TAG_ID);
				}
				if(json.has(ATTR_TITLE) && !json.isNull(ATTR_TITLE)){
					title = json.getString(ATTR_TITLE);
				}
				if(json.has(ATTR_APP_KEY) && !json.isNull(ATTR_APP_KEY)){
					app_key = json.getString(ATTR_APP_KEY);
				}
				if(json.has(ATTR_TAG_CLASS) && !json.isNull(ATTR_TAG_CLASS)){
					tag_class = json.getString(ATTR_TAG_CLASS);
				}
				if(json.has(ATTR_ENABLE) && !json.isNull(ATTR_ENABLE)){
					// A value that `getBoolean` cannot read throws here, which skips status and
					// every key after it.
					enable = json.getBoolean(ATTR_ENABLE);
				}
				if(json.has(ATTR_STATUS) && !json.isNull(ATTR_STATUS)){
					status = json.getString(ATTR_STATUS);
				}
				if(json.has(ATTR_CREATE_TIME) && !json.isNull(ATTR_CREATE_TIME)){
					create_time = json.getString(ATTR_CREATE_TIME);
				}
				if(json.has(ATTR_LAST_MODIFY_TIME) && !json.isNull(ATTR_LAST_MODIFY_TIME)){
					last_modify_time = json.getString(ATTR_LAST_MODIFY_TIME);
				}
				if(json.has(ATTR_EFFECTIVE_TIME) && !json.isNull(ATTR_EFFECTIVE_TIME)){
					effective_time = json.getString(ATTR_EFFECTIVE_TIME);
				}
				if(json.has(ATTR_EXPIRATION_TIME) && !json.isNull(ATTR_EXPIRATION_TIME)){
					expiration_time = json.getString(ATTR_EXPIRATION_TIME);
				}
			} catch (JSONException e) {
				ConfigureLog4J.printStackTrace(e, Log);
			}
		}
	}
}
