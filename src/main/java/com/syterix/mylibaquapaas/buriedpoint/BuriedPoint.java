/*
 * Reports tracking events by sending field values to a server as a URL query string. The
 * constructor fills a static table mapping long field names to short codes, once, when the first
 * instance is built. The two-argument buriedPoint builds a URL from the AquaPaas address, the
 * given path and the renamed, URL-encoded fields, sends it and returns an XHResult. The Handler
 * overload packs the same arguments into JSON, runs the two-argument method on the shared fixed
 * thread pool, and posts its result to the handler as a Message.
 */
package com.syterix.mylibaquapaas.buriedpoint;

import android.os.Handler;
import android.text.TextUtils;

import com.syterix.mylibaquapaas.AquaPaas;
import com.syterix.mylibbase.JSONUtils;
import com.syterix.mylibbase.UrlDeal;
import com.syterix.mylibbase.thread.MyRunnable;
import com.syterix.mylibprintlog.Logger;
import com.syterix.mylibxhr.XHResult;
import com.syterix.mylibxhr.xhr;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class BuriedPoint {
	private static Logger Log = Logger.getLogger(BuriedPoint.class);
	private AquaPaas mAquaPaas = null;
	/**
	 * Shared by all instances; a field name missing from this table is sent under its own name.
	 */
	private static final HashMap<String, String> fieldIndex = new HashMap<String, String>();
	public BuriedPoint(AquaPaas aquaPass) {
		super();
		mAquaPaas = aquaPass;
		// The lock and the size check together make the table fill only once, even when instances
		// are created on several threads at the same time.
		synchronized (fieldIndex) {
			if (fieldIndex.size() == 0) {
				fieldIndex.put("server_session_id", "A");
				fieldIndex.put("application_id", "B");
				fieldIndex.put("application_name", "C");
				fieldIndex.put("entitlement_id", "D");
				fieldIndex.put("view_begin_time", "E");
				fieldIndex.put("purchase_time", "F");
				fieldIndex.put("subscriber_id", "G");
				fieldIndex.put("subscriber_name", "H");
				fieldIndex.put("mac_address", "I");
				fieldIndex.put("smart_card_id", "J");
				fieldIndex.put("asset_id", "K");
				fieldIndex.put("asset_name", "L");
				fieldIndex.put("po_id", "M");
				fieldIndex.put("po_name", "N");
				fieldIndex.put("po_type", "O");
				fieldIndex.put("provider_asset_id", "P");
				fieldIndex.put("provider_id", "Q");
				fieldIndex.put("ticket_id", "R");
				fieldIndex.put("device_id", "S");
				fieldIndex.put("original_price", "T");
				fieldIndex.put("price", "U");
				fieldIndex.put("service_group_id", "V");
				fieldIndex.put("provider", "W");
				fieldIndex.put("bundle_info", "X");
				fieldIndex.put("bundle_pid", "Z");
				fieldIndex.put("service_package_name", "Y");
				fieldIndex.put("service_package_id", "AB");
				fieldIndex.put("bundle_paid", "AA");
				fieldIndex.put("asset_type", "AZ");
				fieldIndex.put("channel_id", "AC");
				fieldIndex.put("channel_name", "AD");
				fieldIndex.put("content_url", "AE");
				fieldIndex.put("view_end_time", "AF");
				fieldIndex.put("teardown_reason", "AG");
				fieldIndex.put("terminate_reason", "AH");
				fieldIndex.put("status_description", "AI");
				fieldIndex.put("reason_code", "AJ");
				fieldIndex.put("last_view_position", "AK");
				fieldIndex.put("hierarchy_uid", "AL");
				fieldIndex.put("order_id", "AM");
				fieldIndex.put("start_time", "AN");
				fieldIndex.put("end_time", "AO");
				fieldIndex.put("service_provider", "AP");
				fieldIndex.put("pay_via", "AS");
				fieldIndex.put("pay_via_detail", "AT");
				fieldIndex.put("pay_time", "AU");
				fieldIndex.put("order_status", "AV");
				fieldIndex.put("smart_card_id_number", "AW");
				fieldIndex.put("device_id_number", "AX");
				fieldIndex.put("device_type", "AY");
				fieldIndex.put("order_app_type", "AR");
				fieldIndex.put("order_object_type", "BU");
				fieldIndex.put("asset_duration_second","CH");
				
				fieldIndex.put("pv_type","BT");
				fieldIndex.put("nav_tree_name", "BA");
				fieldIndex.put("view_begin_time_utc_ms", "BB");
				fieldIndex.put("view_end_time_utc_ms", "BC");
				fieldIndex.put("freeze_count", "BE");
				fieldIndex.put("downloaded_bytes", "BF");
				
				fieldIndex.put("epg_template", "BG");
				fieldIndex.put("epg_server", "BH");
				fieldIndex.put("pv_enter_time_utc_ms", "BI");
				fieldIndex.put("pv_quit_time_utc_ms", "BJ");
				fieldIndex.put("pv_duration_ms", "BK");
				fieldIndex.put("r_click_time_utc_ms", "BM");
				fieldIndex.put("r_id", "BL");
				fieldIndex.put("r_scenario_id", "BN");
				fieldIndex.put("r_object_type", "BP");

				fieldIndex.put("r_object_id", "BQ");
				fieldIndex.put("r_object_name", "BR");
				fieldIndex.put("r_object_sequence", "BS");				
				fieldIndex.put("r_scenario_name", "BO");
				
				fieldIndex.put("playout_delay_ms", "BD");

			}
		}
	}
	
	
	/**
	 * Returns success only when an AquaPaas is set, the path is non-empty, parameter is non-null,
	 * at least one field has a non-empty value, and the response succeeds; if no field has a
	 * value, nothing is sent. Fields appear in the order names() returns them. For example, path
	 * "log" with {"asset_id":"42","price":""} gives ipAddress + "/log?K=42", because asset_id maps
	 * to K and the empty price is dropped.
	 */
	public XHResult buriedPoint(String urlPath,JSONObject parameter) {
		XHResult resXhResult = new XHResult(false);
		if ((mAquaPaas != null) && !TextUtils.isEmpty(urlPath) && (parameter != null)) {
			xhr.xhrParameter xhrPara = new xhr.xhrParameter();
			// The trailing ? is always added here, but the URL is only sent if at least one pair
			// follows it.
			xhrPara.url = mAquaPaas.ipAddress + "/" +urlPath + "?";
			String query = "";
			JSONArray jsonArray = parameter.names();
			if ((jsonArray != null) && (jsonArray.length() > 0)) {
				for (int i = 0; i < jsonArray.length(); i++) {
					String field = JSONUtils.getString(jsonArray, i);
					String name = fieldIndex.get(field);
					if (TextUtils.isEmpty(name)) {
						name = field;
					}
					String value = JSONUtils.getString(parameter, field);
					if (!TextUtils.isEmpty(value) && !TextUtils.isEmpty(name)) {
						// Each pair is written with a leading &, so the finished string starts
						// with one & too many.
						query += "&" + name + "=" + UrlDeal.encodeURIComponent(value); 
					}
				}
			}
			if (!TextUtils.isEmpty(query)) {
				// substring(1) removes that first &, so the URL reads path?A=..&B=.. instead of
				// path?&A=...
				xhrPara.url += query.substring(1);
				Log.info("url=" + xhrPara.url);
				resXhResult.setResponse(xhr.requestToServer(xhrPara));
				if (resXhResult.isResponseSuccess()) {
					resXhResult.setIsSuccess(true);
				}
			}
		}
		return resXhResult;
	}
	
	
	/**
	 * Returns at once. The request runs on AquaPaas.fixedThreadPool, and its XHResult, failures
	 * included, is sent to handler through toMessage. The path and parameter travel inside a
	 * JSONObject under pointName and parameter, which the runnable reads back as obj.
	 */
	public void buriedPoint(String urlPath,JSONObject parameter,Handler handler) {
		JSONObject objectJsonObject = new JSONObject();
		JSONUtils.put(objectJsonObject, "pointName", urlPath);
		JSONUtils.put(objectJsonObject, "parameter", parameter);
		AquaPaas.fixedThreadPool.execute(new MyRunnable(objectJsonObject,handler) {		
			@Override
			public void run() {
				JSONObject objectJsonObject = (JSONObject)obj;
				String pointName = JSONUtils.getString(objectJsonObject, "pointName");
				JSONObject par = JSONUtils.getJSONObject(objectJsonObject, "parameter");
				// This call takes two arguments, so it resolves to the synchronous overload of the
				// enclosing instance.
				wHandler.sendMessage(buriedPoint(pointName, par).toMessage());
			}
		});
	}
}
