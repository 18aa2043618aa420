/*
 * Fetches and caches the content entries (id, usage, url) of one asset, identified by provider id
 * and provider asset id. getContents() issues a blocking GET and, on a successful response,
 * replaces the cached list. The Handler overload runs that call on the shared thread pool and
 * posts the result, and the list overload copies the cache out. Every read and write of the cache
 * happens while synchronized on it.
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

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Contents {
	private static final Logger Log = Logger.getLogger(Contents.class);
	
	public static final String USAGE_MOVIE = "Movie";
	public static final String USAGE_POSTER = "Poster";
	
	public static class Content {
		public String id;
		public String usage;
		public String url;
		public Content(JSONObject jSONObject) {
			id = JSONUtils.getString(jSONObject, "id");
			usage = JSONUtils.getString(jSONObject, "usage");
			url = JSONUtils.getString(jSONObject, "url");
		}
	}
	
	private final ArrayList<Content> list = new ArrayList<>();

	private User mUser = null;
	private String provider_asset_id = null;
	private String provider_id = null;
	
	public Contents(User user, String _provider_id, String _provider_asset_id) {
		mUser = user;
		provider_asset_id = _provider_asset_id;
		provider_id = _provider_id;
	}
	
	/**
	 * Fails without a request if either id is empty. The request is always synchronous. A
	 * successful response marks the result as a success even when the body does not parse as a
	 * JSON array. In that case the list stays empty, because it is cleared before parsing.
	 */
	protected XHResult getContents() {
		XHResult result = new XHResult(false);
		if ((!TextUtils.isEmpty(provider_asset_id)) && (!TextUtils.isEmpty(provider_id))) {
			JSONObject jSONObject = new JSONObject();
			try {
				jSONObject.put("provider_asset_id", provider_asset_id);
				jSONObject.put("provider_id", provider_id);
			} catch (JSONException e) {
				ConfigureLog4J.printStackTrace(e, Log);
			}
			xhr.xhrResponse response = mUser.getXhrResponse("GET",
					"/vod/contents", 
					jSONObject, 
					null, null, true);
			result.setResponse(response);
			if (result.isResponseSuccess()) {
				result.setIsSuccess(true);
				synchronized (list) {
					list.clear();
					try {
						JSONArray contentsArray = new JSONArray(response.result);
						if (contentsArray.length() > 0) {
							for (int i = 0; i < contentsArray.length(); i++) {
								JSONObject contentJSONObject = JSONUtils.getJSONObject(contentsArray, i);
								// Array elements that are not objects are skipped rather than
								// added as empty entries.
								if (contentJSONObject != null) {
									list.add(new Content(contentJSONObject));
								}
							}
						}
					} catch (JSONException e) {
						ConfigureLog4J.printStackTrace(e, Log);
					}
				}
			}
		}
		return result;
	}
	
	/**
	 * No id check happens here, so with missing ids the handler still receives a failed result.
	 */
	public void getContents(final Handler handler) {
		AquaPaas.fixedThreadPool.execute(new MyRunnable(handler) {
			@Override
			public void run() {
				wHandler.sendMessage(Contents.this.getContents().toMessage());
			}
		});
	}
	
	/**
	 * The passed list is cleared before the copy, so anything it held is lost. Passing null gets a
	 * fresh list.
	 */
	public ArrayList<Content> getContents(ArrayList<Content> _list) {
		if (_list == null) {
			_list = new ArrayList<>();
		}
		synchronized (list) {
			_list.clear();
			_list.addAll(list);
		}
		return _list;
	}
}
