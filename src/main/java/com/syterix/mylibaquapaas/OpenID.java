/*
 * Holds a third-party login identity (provider, open ID and nickname) read from a JSON object;
 * PROVIDER_WEIXIN is one provider value.
 */
package com.syterix.mylibaquapaas;

import com.syterix.mylibprintlog.ConfigureLog4J;
import com.syterix.mylibprintlog.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public class OpenID {
	private static Logger Log = Logger.getLogger(OpenID.class);
	public static final String PROVIDER_WEIXIN = "weixin";
	public String provider = null;
	public String open_id = null;
	public String nick_name = null;
	private static final String ATTR_PROVIDER = "provider";
	private static final String ATTR_OPEN_ID = "open_id";
	private static final String ATTR_NICK_NAME = "nick_name";

	/**
	 * A null object, or missing or null keys, leave the matching fields null; a JSONException is
	 * logged and leaves the remaining fields unset.
	 */
	public OpenID(JSONObject jsonO) {
		if (jsonO != null) {
			try {
				if(jsonO.has(ATTR_PROVIDER) && !jsonO.isNull(ATTR_PROVIDER)) provider = jsonO.getString(ATTR_PROVIDER);
				if(jsonO.has(ATTR_OPEN_ID) && !jsonO.isNull(ATTR_OPEN_ID)) open_id = jsonO.getString(ATTR_OPEN_ID);
				if(jsonO.has(ATTR_NICK_NAME) && !jsonO.isNull(ATTR_NICK_NAME)) nick_name = jsonO.getString(ATTR_NICK_NAME);
			} catch (JSONException e) {
				ConfigureLog4J.printStackTrace(e, Log);
			}
		}
	}
}
