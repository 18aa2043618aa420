/*
 * Holds one view-history record for a VOD asset, built from a single JSON object of the
 * view-history response. The constructor copies each ATTR_ key into the public field of the same
 * name, and passes 0 or false as the fallback for the numeric and boolean fields. Because the
 * class extends Asset, ViewHistoryVODListEx can later call setByJSONObject on the same object and
 * attach a Bundle to it, adding catalogue detail to the history data. The record also sets the
 * inherited displayname from asset_name.
 */
package com.syterix.mylibaquapaas.viewhistroy;

import com.syterix.mylibaquapaas.User;
import com.syterix.mylibaquapaas.vod.Asset;
import com.syterix.mylibbase.JSONUtils;
import com.syterix.mylibprintlog.Logger;

import org.json.JSONObject;

public class HistoryVOD extends Asset {
	private static Logger Log = Logger.getLogger(HistoryVOD.class);

	/**
	 * JSON keys of a history record; each maps to the field below that has the same name.
	 */
	public static final String ATTR_ASSET_NAME = "asset_name";
	public static final String ATTR_VIEW_BEGIN_TIME = "view_begin_time";
	public static final String ATTR_VIEW_END_TIME = "view_end_time";
	public static final String ATTR_VIEW_LENGTH = "view_length";
	public static final String ATTR_PRODUCT_INFO = "product_info";
	public static final String ATTR_PURCHASE_TIME = "purchase_time";
	public static final String ATTR_PRICE = "price";
	public static final String ATTR_PROVIDER = "provider";
	public static final String ATTR_PROVIDER_ID = "provider_id";
	public static final String ATTR_PROVIDER_ASSET_ID = "provider_asset_id";
	public static final String ATTR_VIEWFAIL = "viewfail";
	public static final String ATTR_PURCHASEFAIL = "purchasefail";
	public static final String ATTR_CONTENT_URL = "content_url";
	public static final String ATTR_POID = "poid";
	public static final String ATTR_POTYPE = "potype";
	public static final String ATTR_PONAME = "poname";
	public static final String ATTR_POFOLDER = "pofolder";
	public static final String ATTR_SERVICE_PACKAGE_ID = "service_package_id";
	public static final String ATTR_ACCOUNTID = "accountid";
	public static final String ATTR_STB_IP = "stb_ip";
	public static final String ATTR_PLAY_URL = "play_url";
	public static final String ATTR_TOTAL_DURATION = "total_duration";
	public static final String ATTR_HIERARCHY_UID = "hierarchy_uid";
	public static final String ATTR_ORDER_ID = "order_id";
	public static final String ATTR_STARTTIME = "starttime";
	public static final String ATTR_ENDTIME = "endtime";
	public static final String ATTR_BUNDLE_PID = "bundle_pid";
	public static final String ATTR_BUNDLE_PAID = "bundle_paid";
	public static final String ATTR_BUNDLE_INFO = "bundle_info";
	public static final String ATTR_LAST_VIEW_POSITION = "lastviewposition";

	/**
	 * These fields are public and written after construction. ViewHistoryVODList keeps a record
	 * only when provider_id and provider_asset_id are both non-empty. ViewHistoryVODListEx groups
	 * records by bundle_pid and bundle_paid, and joins each pair with "_" to match search results.
	 */
	public String asset_name = null;
	public String view_begin_time = null;
	public String view_end_time = null;
	/**
	 * Read with a fallback of 0. A record with no view_length key therefore looks the same as one
	 * with a zero length.
	 */
	public long view_length = 0;
	public String product_info = null;
	public String purchase_time = null;
	/**
	 * Read with a fallback of 0, so a free asset and a record with no price key cannot be told
	 * apart.
	 */
	public float price = 0;
	public String provider = null;
	public String provider_id = null;
	public String provider_asset_id = null;
	/**
	 * Read with a fallback of false for records that carry no such key.
	 */
	public boolean viewfail = false;
	public boolean purchasefail = false;
	public String content_url = null;
	public String poid = null;
	public String potype = null;
	public String poname = null;
	public String pofolder = null;
	public String service_package_id = null;
	public String accountid = null;
	public String stb_ip = null;
	public String play_url = null;
	public String total_duration = null;
	public String hierarchy_uid = null;
	public String order_id = null;
	public String starttime = null;
	public String endtime = null;
	public String bundle_pid = null;
	public String bundle_paid = null;
	public String bundle_info = null;
	/**
	 * Read with a fallback of 0 when the key is absent.
	 */
	public long lastviewposition = 0;

	/**
	 * super(user) must come first, as Java requires. After it, every field is filled from json
	 * whether or not the key is present.
	 */
	public HistoryVOD(User user, JSONObject json) {
		super(user);
		asset_name = JSONUtils.getString(json, ATTR_ASSET_NAME);
		view_begin_time = JSONUtils.getString(json, ATTR_VIEW_BEGIN_TIME);
		view_end_time = JSONUtils.getString(json, ATTR_VIEW_END_TIME);
		view_length = JSONUtils.getLong(json, ATTR_VIEW_LENGTH, 0);
		product_info = JSONUtils.getString(json, ATTR_PRODUCT_INFO);
		purchase_time = JSONUtils.getString(json, ATTR_PURCHASE_TIME);
		price = JSONUtils.getFloat(json, ATTR_PRICE, 0);
		provider = JSONUtils.getString(json, ATTR_PROVIDER);
		provider_id = JSONUtils.getString(json, ATTR_PROVIDER_ID);
		provider_asset_id = JSONUtils.getString(json, ATTR_PROVIDER_ASSET_ID);
		viewfail = JSONUtils.getBoolean(json, ATTR_VIEWFAIL, false);
		purchasefail = JSONUtils.getBoolean(json, ATTR_PURCHASEFAIL, false);
		// Copies the history name into the inherited displayname. It must run after asset_name is
		// read, or it would copy the initial null.
		displayname = asset_name;
		content_url = JSONUtils.getString(json, ATTR_CONTENT_URL);
		poid = JSONUtils.getString(json, ATTR_POID);
		potype = JSONUtils.getString(json, ATTR_POTYPE);
		poname = JSONUtils.getString(json, ATTR_PONAME);
		pofolder = JSONUtils.getString(json, ATTR_POFOLDER);
		service_package_id = JSONUtils.getString(json, ATTR_SERVICE_PACKAGE_ID);
		accountid = JSONUtils.getString(json, ATTR_ACCOUNTID);
		stb_ip = JSONUtils.getString(json, ATTR_STB_IP);
		play_url = JSONUtils.getString(json, ATTR_PLAY_URL);
		total_duration = JSONUtils.getString(json, ATTR_TOTAL_DURATION);
		hierarchy_uid = JSONUtils.getString(json, ATTR_HIERARCHY_UID);
		order_id = JSONUtils.getString(json, ATTR_ORDER_ID);
		starttime = JSONUtils.getString(json, ATTR_STARTTIME);
		endtime = JSONUtils.getString(json, ATTR_ENDTIME);
		bundle_pid = JSONUtils.getString(json, ATTR_BUNDLE_PID);
		bundle_paid = JSONUtils.getString(json, ATTR_BUNDLE_PAID);
		bundle_info = JSONUtils.getString(json, ATTR_BUNDLE_INFO);
		lastviewposition = JSONUtils.getLong(json, ATTR_LAST_VIEW_POSITION, 0);
	}

}
