/*
 * Holds one CDMI user record for a logged-in User within a domain and refreshes it from the
 * server. get sends GET /cdmi_users/<user_name> through the User, with the domain in an
 * x-aqua-user-domain-uri header. The JSON of a 200 reply is copied into the public fields by
 * setByJSONObject, with rootContainer taken from the nested metadata object.
 */
package com.syterix.mylibaquapaas;

import android.text.TextUtils;

import com.syterix.mylibprintlog.ConfigureLog4J;
import com.syterix.mylibprintlog.Logger;
import com.syterix.mylibxhr.XHResult;
import com.syterix.mylibxhr.xhr;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class CdmiUser {
	private static Logger Log = Logger.getLogger(CdmiUser.class);
	public static final String META_ROOT_CONTAINER = "root_container";
	public User mUser = null;
	public String domainURI = null;
	public String objectID = null;
	public String objectName = null;
	public String secretAccessKey = null;
	public String rootContainer = null;
	public JSONObject jsonObj = null;
	public static final String ATTR_DOMAINURI = "domainURI";
	public static final String ATTR_OBJECTID = "objectID";
	public static final String ATTR_OBJECTNAME = "objectName";
	public static final String ATTR_SECRETACCESSKEY = "secretAccessKey";
	public static final String ATTR_METADATA = "metadata";
	/**
	 * User and domain are kept only when both are non-null; otherwise both stay null and get
	 * always returns an unsuccessful result.
	 */
	public CdmiUser(User user, String domain) {
		if (user != null && domain != null) {
			mUser = user;
			domainURI = domain;
		}
	}
	/**
	 * Only keys present with non-null values overwrite fields, so missing keys keep earlier
	 * values. A JSONException is logged and stops at the failing key.
	 */
	public void setByJSONObject(JSONObject jsonO) {
		jsonObj = jsonO;
		if (jsonO != null) {
			try {
				if (jsonO.has(ATTR_DOMAINURI) && !jsonO.isNull(ATTR_DOMAINURI)) domainURI = jsonO.getString(ATTR_DOMAINURI);
				if (jsonO.has(ATTR_OBJECTID) && !jsonO.isNull(ATTR_OBJECTID)) objectID = jsonO.getString(ATTR_OBJECTID);
				if (jsonO.has(ATTR_OBJECTNAME) && !jsonO.isNull(ATTR_OBJECTNAME)) objectName = jsonO.getString(ATTR_OBJECTNAME);
				if (jsonO.has(ATTR_SECRETACCESSKEY) && !jsonO.isNull(ATTR_SECRETACCESSKEY)) secretAccessKey = jsonO.getString(ATTR_SECRETACCESSKEY);
				if (jsonO.has(ATTR_METADATA) && !jsonO.isNull(ATTR_METADATA)) {
					JSONObject metadata = jsonO.getJSONObject(ATTR_METADATA);
					if (metadata.has(META_ROOT_CONTAINER) && !metadata.isNull(META_ROOT_CONTAINER)) rootContainer = metadata.getString(META_ROOT_CONTAINER);
				}
			} catch (JSONException e) {
				ConfigureLog4J.printStackTrace(e, Log);
			}
		}
	}
	/**
	 * Keeps mUser and domainURI so get can be called again afterwards.
	 */
	public void clear() {
		objectID = null;
		objectName = null;
		secretAccessKey = null;
		rootContainer = null;
		jsonObj = null;
	}
	public XHResult get(boolean getImmediately) {
		XHResult xhResult = new XHResult(false);
		// No request is made unless the user is logged in and has a name and a domain is set.
		if (mUser != null && mUser.getIsLogin() && mUser.user_name != null && domainURI != null) {
			ArrayList<Map<String, String>> additionalReqHeader = new ArrayList<Map<String, String>>();
			Map<String, String> i = new HashMap<String, String>();
			i.put("field", "x-aqua-user-domain-uri");
			i.put("value", domainURI);
			additionalReqHeader.add(i);
			xhr.xhrResponse response = mUser.getXhrResponse("GET", (new StringBuilder("/cdmi_users/")).append(mUser.user_name).toString(), null,
					null, null, additionalReqHeader, getImmediately);
			xhResult.setResponse(response);
			// Success needs status 200 and a non-empty body that parses as JSON; the response is
			// attached to the result whether or not it succeeds.
			if (response != null && response.code == 200) {
				if (!TextUtils.isEmpty(response.result)) {
					try {
						jsonObj = new JSONObject(response.result);
						setByJSONObject(jsonObj);
						xhResult.setIsSuccess(true);
					} catch (JSONException e) {
						ConfigureLog4J.printStackTrace(e, Log);
					}
				}
			}
		}
		return xhResult;
	}
}
