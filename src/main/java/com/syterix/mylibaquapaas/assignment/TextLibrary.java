/*
 * Holds one test-library record taken from a server JSON object. The constructor stores the owning
 * user, then copies each attribute out of the JSON by the ATTR_ keys into public string fields.
 */
package com.syterix.mylibaquapaas.assignment;

import com.syterix.mylibaquapaas.User;
import com.syterix.mylibbase.JSONUtils;
import com.syterix.mylibprintlog.Logger;

import org.json.JSONObject;

public class TextLibrary {
	private static Logger Log = Logger.getLogger(TextLibrary.class);
	
	public static final String ATTR_TEST_LIBRARY_ID = "id";
	public static final String ATTR_FATHER_TEST_LIBRARY_ID = "father_test_library_id";
	public static final String ATTR_SUBJECT = "subject";
	public static final String ATTR_SOURCE = "source";
	public static final String ATTR_KNOWLEDGE_POINT = "knowledge_point";
	public static final String ATTR_TYPE = "type";
	public static final String ATTR_COMMENT = "comment";
	
	/**
	 * Known values for the type attribute; nothing in this class checks type against them.
	 */
	public static final String TYPE_NORMAL = "normal";
	public static final String TYPE_DIAGNOSE = "diagnose";
	public static final String TYPE_ADVANCED = "advanced";
	
	public User mUser = null;
	public String test_library_id = null;
	public String father_test_library_id = null;
	public String subject = null;
	public String source = null;
	public String knowledge_point = null;
	public String type = null;
	public String comment = null;
	
	public TextLibrary(User user,JSONObject json) {
		super();
		mUser = user;
		getByJSONObject(json);
	}
	
	/**
	 * Overwrites every field, passing no fallback, so a key missing from json sets its field to
	 * whatever JSONUtils.getString gives for it and a second call replaces earlier values rather
	 * than merging them.
	 */
	public void getByJSONObject(JSONObject json) {
		test_library_id = JSONUtils.getString(json, ATTR_TEST_LIBRARY_ID);
		father_test_library_id = JSONUtils.getString(json, ATTR_FATHER_TEST_LIBRARY_ID);
		subject = JSONUtils.getString(json, ATTR_SUBJECT);
		source = JSONUtils.getString(json, ATTR_SOURCE);
		knowledge_point = JSONUtils.getString(json, ATTR_KNOWLEDGE_POINT);
		type = JSONUtils.getString(json, ATTR_TYPE);
		comment = JSONUtils.getString(json, ATTR_COMMENT);
	}
	
}
