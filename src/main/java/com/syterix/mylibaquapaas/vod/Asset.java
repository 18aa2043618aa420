/*
 * Models one VOD asset as a VODMovie with doc_type "asset". It adds playback, language and bundle
 * fields, which are read from and written back to JSON. setByJSONObject rebuilds a Contents helper
 * from the provider ids, and the overridden getDetail fetches that content list only after a
 * detail load succeeds. checkTicketWithToken posts the user id and this asset's doc_id to the
 * ticket endpoint and keeps the parsed reply in ticket. Its Handler overload runs the same call on
 * the shared thread pool and posts the result as a message.
 */
package com.syterix.mylibaquapaas.vod;

import android.os.Handler;
import android.text.TextUtils;

import com.syterix.mylibaquapaas.AquaPaas;
import com.syterix.mylibaquapaas.User;
import com.syterix.mylibbase.JSONUtils;
import com.syterix.mylibbase.thread.MyRunnable;
import com.syterix.mylibprintlog.ConfigureLog4J;
import com.syterix.mylibprintlog.Logger;
import com.syterix.mylibxhr.XHResult;
import com.syterix.mylibxhr.xhr;

import org.json.JSONException;
import org.json.JSONObject;

public class Asset extends VODMovie {
	private static final Logger Log = Logger.getLogger(Asset.class);

	public String asset_id = null;
	public String originalproviderassetid = null;
	public String displayname = null;
	public String languages = null;
	public String subtitle_languages = null;
	public String playbandwidth = null;
	public String version = null;
	public String adifileexporttimestamp = null;
	
	public String movieUrl = null;
	public long duration = 0;
	
	public String bundle_id = null;
	public String bundle_name = null;
	
	public Bundle bundle = null;
	
	public Contents contents = null;
	public Ticket ticket = null;
	
	public String videoid = null;

	public Asset(User user) {
		super(user);
		doc_type = "asset";
	}
	
	/**
	 * doc_id joins the two provider ids with an underscore, so "p1" and "a9" give "p1_a9". All ids
	 * and navipath are assigned before the detail load reporting to handler is started.
	 */
	public Asset(User user, String provider_id, String provider_asset_id, String navipath, Handler handler) {
		super(user);
		doc_type = "asset";
		this.provider_id = provider_id;
		this.provider_asset_id = provider_asset_id;
		doc_id = provider_id +"_"+ provider_asset_id;
		this.navipath = navipath;
		getDetail(handler);
		Log.info("navipath="+navipath);
	}
	
	public Asset(User user, JSONObject jSONObject) {
		this(user);
		setByJSONObject(jSONObject);
	}
	
	@Override
    public void setByJSONObject(JSONObject jSONObject) {
		super.setByJSONObject(jSONObject);
		contents = new Contents(mUser, provider_id, provider_asset_id);
		asset_id = JSONUtils.getString(jSONObject, "asset_id");
		videoid = JSONUtils.getString(jSONObject, "videoid");
		originalproviderassetid = JSONUtils.getString(jSONObject, "originalproviderassetid");
		displayname = JSONUtils.getString(jSONObject, "displayname", title);
		languages = JSONUtils.getString(jSONObject, "languages");
		subtitle_languages = JSONUtils.getString(jSONObject, "subtitle_languages");
		playbandwidth = JSONUtils.getString(jSONObject, "playbandwidth");
		version = JSONUtils.getString(jSONObject, "version");
		adifileexporttimestamp = JSONUtils.getString(jSONObject, "adifileexporttimestamp");
		movieUrl = JSONUtils.getString(jSONObject, "movieUrl", movieUrl);
		duration = JSONUtils.getLong(jSONObject, "duration", 0L);
		bundle_id = JSONUtils.getString(jSONObject, "bundle_id", bundle_id);
		bundle_name = JSONUtils.getString(jSONObject, "bundle_name", bundle_name);
	}
	
	@Override
    public JSONObject toJSONObject() {
		// A JSONException stops the remaining puts, but the partly filled object is still returned
		// rather than null.
		JSONObject jSONObject = super.toJSONObject();
	    	try {
				jSONObject.put("asset_id", asset_id);
				jSONObject.put("videoid", videoid);
				jSONObject.put("originalproviderassetid", originalproviderassetid);
				jSONObject.put("displayname", displayname);
				jSONObject.put("languages", languages);
				jSONObject.put("subtitle_languages", subtitle_languages);
				jSONObject.put("playbandwidth", playbandwidth);
				jSONObject.put("version", version);
				jSONObject.put("adifileexporttimestamp", adifileexporttimestamp);
				jSONObject.put("movieUrl", movieUrl);
				jSONObject.put("duration", duration);
				jSONObject.put("bundle_id", bundle_id);
				jSONObject.put("bundle_name", bundle_name);
			} catch (JSONException e) {
				ConfigureLog4J.printStackTrace(e, Log);
			}
		return jSONObject;
	}
	
	@Override
	public XHResult getDetail(boolean sync) {
		// Contents are fetched only when the detail load succeeds. That fetch blocks even when
		// sync is false, because Contents.getContents always issues its request synchronously.
		XHResult result = super.getDetail(sync);
		if (result.isSuccess()) {
			if (contents != null) {
				contents.getContents();
			}
		}
		return result;
	}
	
	/**
	 * Returns a failed result without any request when doc_id is empty or there is no user. ticket
	 * is cleared first, so a failed call leaves it null rather than holding an earlier ticket.
	 * Success needs both a successful response and a non-empty body that parses to a JSON object.
	 */
	public XHResult checkTicketWithToken(boolean sync) {
		XHResult result = new XHResult(false);
		if ((!TextUtils.isEmpty(doc_id)) && (mUser != null)) {
			ticket = null;
			JSONObject jSONObject = new JSONObject();
			JSONUtils.put(jSONObject, "user_id", mUser.user_id);
			// The combined doc_id is sent as asset_id, not the asset_id field read from JSON.
			JSONUtils.put(jSONObject, "asset_id", doc_id);
			if (TextUtils.isEmpty(bundle_id)) {
				JSONUtils.put(jSONObject, "type", "auto");
			} else {
				JSONUtils.put(jSONObject, "type", "auto");
				JSONUtils.put(jSONObject, "bundle_id", bundle_id);
			}
			xhr.xhrResponse response = mUser.getXhrResponse("POST", 
					"/ticket/checkwithtoken", jSONObject, 
					null, null, sync);
			result.setResponse(response);
			if (result.isResponseSuccess() && (!TextUtils.isEmpty(response.result))) {
				JSONObject ticketJSONObject = JSONUtils.string2JSONObject(response.result);
				if (ticketJSONObject != null) {
					ticket = new Ticket(mUser, ticketJSONObject);
					result.setIsSuccess(true);
				}
			}
		}
		return result;
	}
	
	/**
	 * When doc_id or the user is missing, nothing is queued and the handler receives no message.
	 * Otherwise the blocking variant's result reaches the handler from a pool thread.
	 */
	public void checkTicketWithToken(final Handler handler) {
		if ((!TextUtils.isEmpty(doc_id)) && (mUser != null)) {
			AquaPaas.fixedThreadPool.execute(new MyRunnable(handler) {
				@Override
				public void run() {
					wHandler.sendMessage(Asset.this.checkTicketWithToken(true).toMessage());
				}
			});
		}
	}
}
