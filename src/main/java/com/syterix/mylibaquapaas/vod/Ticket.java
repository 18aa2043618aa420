/*
 * Holds one VOD playback ticket and fetches it from the server. A ticket is built either from
 * request parameters (type, asset, bundle, product, home) or straight from a JSON object, in which
 * case its type is auto. get posts the non-empty parameters to the ticket check endpoint and
 * copies the fields of the JSON reply into the public fields through setByJSONObject, the same
 * method the JSON constructor uses.
 */
package com.syterix.mylibaquapaas.vod;

import android.text.TextUtils;

import com.syterix.mylibaquapaas.User;
import com.syterix.mylibbase.JSONUtils;
import com.syterix.mylibprintlog.ConfigureLog4J;
import com.syterix.mylibprintlog.Logger;
import com.syterix.mylibxhr.XHResult;
import com.syterix.mylibxhr.xhr;

import org.json.JSONException;
import org.json.JSONObject;

public class Ticket {
	private static final Logger Log = Logger.getLogger(Ticket.class);

	/**
	 * Values for the type request parameter; the JSON constructor picks TYPE_AUTO.
	 */
	public final static String TYPE_ASSET = "asset";
	public final static String TYPE_BUNDLE = "bundle";
	public final static String TYPE_AUTO = "auto";

	public String ticket_id = null;
	public String title = null;
	public String asset_type = null;
	public String order_id = null;
	public String user_id = null;
	public String create_time = null;
	public String effective_time = null;
	public String expire_time = null;
	public String offerint_id = null;
	public String suspend_position = null;
	public JSONObject metadata = null;
	public String ticket_token = null;
	public String user_name = null;
	public String user_domain = null;
	public String tvbs_po_id = null;
	public String app_key = null;
	public String offering_quota = null;
	public String offering_used_quota = null;

	protected User mUser = null;
	/**
	 * Request parameters for get; each is sent only when non-empty.
	 */
	private String type = null;
	private String asset_id = null;
	private String bundle_id = null;
	private String product_id = null;
	private String home_id = null;

	public Ticket(User user, String type, String asset_id, String bundle_id, String product_id, String home_id) {
		mUser = user;
		this.type = type;
		this.asset_id = asset_id;
		this.bundle_id = bundle_id;
		this.product_id = product_id;
		this.home_id = home_id;
	}

	public Ticket(User user, JSONObject jo) {
		mUser = user;
		type = Ticket.TYPE_AUTO;
		setByJSONObject(jo);
	}

	/**
	 * Overwrites every public field from the JSON keys; a null object leaves the ticket unchanged.
	 * asset_id and home_id are replaced too, so a later get sends the values from the reply, while
	 * type, bundle_id and product_id keep the values given to the constructor.
	 */
	public void setByJSONObject(JSONObject jo) {
		if (jo != null) {
			ticket_id = JSONUtils.getString(jo, "ticket_id");
			title = JSONUtils.getString(jo, "title");
			asset_type = JSONUtils.getString(jo, "asset_type");
			order_id = JSONUtils.getString(jo, "order_id");
			user_id = JSONUtils.getString(jo, "user_id");
			create_time = JSONUtils.getString(jo, "create_time");
			effective_time = JSONUtils.getString(jo, "effective_time");
			expire_time = JSONUtils.getString(jo, "expire_time");
			offerint_id = JSONUtils.getString(jo, "offerint_id");
			suspend_position = JSONUtils.getString(jo, "suspend_position");
			metadata = JSONUtils.getJSONObject(jo, "metadata");
			ticket_token = JSONUtils.getString(jo, "ticket_token");
			user_name = JSONUtils.getString(jo, "user_name");
			user_domain = JSONUtils.getString(jo, "user_domain");
			tvbs_po_id = JSONUtils.getString(jo, "tvbs_po_id");
			app_key = JSONUtils.getString(jo, "app_key");
			offering_quota = JSONUtils.getString(jo, "offering_quota");
			offering_used_quota = JSONUtils.getString(jo, "offering_used_quota");
			asset_id = JSONUtils.getString(jo, "asset_id");
			home_id = JSONUtils.getString(jo, "home_id");
		}
	}

	public XHResult get(boolean overTimeReLogin) {
		XHResult result = new XHResult(false);
		JSONObject data = new JSONObject();
		try {
			// Null or empty parameters are left out of the body, so a ticket built with only type
			// and asset_id sends just those two keys.
			if (!TextUtils.isEmpty(type)) {
				data.put("type", type);
			}
			if (!TextUtils.isEmpty(asset_id)) {
				data.put("asset_id", asset_id);
			}
			if (!TextUtils.isEmpty(bundle_id)) {
				data.put("bundle_id", bundle_id);
			}
			if (!TextUtils.isEmpty(product_id)) {
				data.put("product_id", product_id);
			}
			if (!TextUtils.isEmpty(home_id)) {
				data.put("home_id", home_id);
			}
		} catch (Exception e) {
			// A failed put is only logged; the request below is still sent with the keys added so
			// far.
			ConfigureLog4J.printStackTrace(e, Log);
		}
		xhr.xhrResponse response = mUser.getXhrResponse("POST", "/ticket/checkwithtoken", data, null, null, overTimeReLogin);
		result.setResponse(response);
		if (result.isResponseSuccess()) {
			// Success needs a non-empty body that parses as a JSON object; otherwise the fields
			// keep their old values and the result stays failed.
			if (!TextUtils.isEmpty(response.result)) {
				JSONObject jo;
				try {
					jo = new JSONObject(response.result);
					setByJSONObject(jo);
					result.setIsSuccess(true);
				} catch (JSONException e) {
					ConfigureLog4J.printStackTrace(e, Log);
				}
			}
		}
		return result;
	}

}
