/*
 * Holds an asset reference (type, id and optionally its tickets), built from explicit values or
 * read from a JSON object whose keys are the ATTR_ constants; CheckTicket and MyCouponList reuse
 * those key names when building requests.
 */
package com.syterix.mylibaquapaas.transaction;

import com.syterix.mylibaquapaas.User;
import com.syterix.mylibprintlog.ConfigureLog4J;
import com.syterix.mylibprintlog.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Asset {
	private static Logger Log = Logger.getLogger(Asset.class);

	private User mUser = null;

	public static final String ATTR_ASSET_TYPE = "asset_type";
	public String asset_type = null;

	public static final String ATTR_ASSET_ID = "asset_id";
	public String asset_id = null;

	public static final String ATTR_TICKETS = "tickets";
	public Ticket[] tickets = null;

	public Asset(User mUser, String asset_type, String asset_id) {
		this.mUser = mUser;
		this.asset_type = asset_type;
		this.asset_id = asset_id;
	}

	/**
	 * Each key is read only when it is present and non-null, so an absent key leaves its field
	 * null; a JSONException is logged and stops parsing, keeping whatever fields were set before
	 * it.
	 */
	public Asset(JSONObject body) {
		if (body != null) {
			try {
				if (body.has(ATTR_ASSET_TYPE) && !body.isNull(ATTR_ASSET_TYPE)) {
					asset_type = body.getString(ATTR_ASSET_TYPE);
				}
				if (body.has(ATTR_ASSET_ID) && !body.isNull(ATTR_ASSET_ID)) {
					asset_id = body.getString(ATTR_ASSET_ID);
				}
				if (body.has(ATTR_TICKETS) && !body.isNull(ATTR_TICKETS)) {
					JSONArray jsonarray = body.getJSONArray(ATTR_TICKETS);
					// An empty array leaves tickets null rather than a zero-length array.
					if (jsonarray != null && jsonarray.length() > 0) {
						tickets = new Ticket[jsonarray.length()];
						for (int i = 0; i < jsonarray.length(); i++) {
							tickets[i] = new Ticket(mUser, jsonarray.getJSONObject(i));
						}
					}
				}
			} catch (JSONException e) {
				ConfigureLog4J.printStackTrace(e, Log);
			}
		}
	}

}
