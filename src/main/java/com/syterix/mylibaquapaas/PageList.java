/*
 * Tracks paging state for list requests made through a User. It turns a page number or an explicit
 * range into start and end URL parameters, and reads the server's total count back from the
 * response headers. The page-number overloads set start and end, call the core getList, then
 * derive pageNumber and pageCount from start and the updated count. These fields therefore
 * describe the most recent call.
 */
package com.syterix.mylibaquapaas;

import android.text.TextUtils;

import com.syterix.mylibprintlog.ConfigureLog4J;
import com.syterix.mylibprintlog.Logger;
import com.syterix.mylibxhr.xhr;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PageList {
	private static Logger Log = Logger.getLogger(PageList.class);
	public User mUser = null;

	public static final String PARAM_START = "start";
	public static final String PARAM_END = "end";

	/**
	 * The 0..999 default is used by the core getList whenever the caller's urlParameter lacks
	 * start or end; clear restores it.
	 */
	public int start = 0;
	public int end = 999;

	/**
	 * Total item count from the last 200 response that carried x-aqua-total-count; it keeps its
	 * previous value when a response lacks that header.
	 */
	public int count = 0;
	public int pageSize = 24;
	public int pageNumber = 0;
	public int pageCount = 0;

	public PageList(User user){
		mUser = user;
	};
	
	public void clear(){
		start = 0;
		end = 999;
		count = 0;
		pageSize = 24;
		pageNumber = 0;
		pageCount = 0;
	}
	
	/**
	 * Returns null without making a request when mUser is null or method or url is empty.
	 */
	public xhr.xhrResponse getList(String method, String url, JSONObject urlParameter, JSONObject data, JSONArray getAttr, String key, boolean isSync){
		xhr.xhrResponse mResponse = null;
		if(null != mUser && !TextUtils.isEmpty(method) && !TextUtils.isEmpty(url)){
			if(null == urlParameter) {
				urlParameter = new JSONObject();
			} else {
				try {
					// Parsing a serialized copy keeps the caller's object from gaining start and
					// end keys; if the copy throws, the original object is used and may be
					// modified.
					urlParameter = new JSONObject(urlParameter.toString());
				} catch (JSONException e) {
					ConfigureLog4J.printStackTrace(e, Log);
				}
			}
			// Values already present in urlParameter win over the start and end fields.
			if(!urlParameter.has(PARAM_START)){
				try {
					urlParameter.put(PARAM_START, start);
				} catch (JSONException e) {
					ConfigureLog4J.printStackTrace(e, Log);
				}
			}
			if(!urlParameter.has(PARAM_END)){
				try {
					urlParameter.put(PARAM_END, end);
				} catch (JSONException e) {
					ConfigureLog4J.printStackTrace(e, Log);
				}
			}
			mResponse = mUser.getXhrResponse(method, url, urlParameter, data, getAttr, key, null, isSync);
			if(null != mResponse && 200 == mResponse.code && null != mResponse.headerFields){
				Log.info(mResponse.headerFields.toString());
				if(mResponse.headerFields.containsKey("x-aqua-total-count")){
					List<String> list = mResponse.headerFields.get("x-aqua-total-count");
					if(null != list && list.size() > 0){
						// Only the first header value is read.
						count = Integer.parseInt(list.get(0));
					}
				}
			}
		}
		return mResponse;
	}
	
	public xhr.xhrResponse getList(String method, String url, JSONObject urlParameter, JSONObject data, String key, boolean isSync){
		return getList(method, url, urlParameter, data, null, key, isSync);
	}
	
	public xhr.xhrResponse getList(int pageNumber, String method, String url, JSONObject urlParameter, JSONObject data, String key, boolean isSync){
		return getList(pageNumber, method, url, urlParameter, data, null, key, isSync);
	}
	
	public xhr.xhrResponse getList(int pageNumber, String method, String url, JSONObject urlParameter, JSONObject data, JSONArray getAttr, String key, boolean isSync){
		return getList(pageNumber, -1, -1, method, url, urlParameter, data, getAttr, key, isSync);
	};
	
	/**
	 * A positive pageNumber overrides start and end: page 3 with pageSize 24 gives start 48 and
	 * end 71. Otherwise start and end are used if 0 <= start <= end, else the 0..999 default.
	 */
	public xhr.xhrResponse getList(int pageNumber, int start, int end, String method, String url, JSONObject urlParameter, JSONObject data, JSONArray getAttr, String key, boolean isSync){
		if(pageNumber > 0) {
			this.start = (pageNumber - 1) * pageSize;
			this.end = this.start + pageSize - 1;
		}else {
			if(start >= 0 && end >= start) {
				this.start = start;
				this.end = end;
			}else {
				this.start = 0;
				this.end = 999;
			}
		}
		// The pageNumber below is computed from this.start, so a start the caller put into
		// urlParameter has no effect on it.
		xhr.xhrResponse mResponse = getList(method, url, urlParameter, data, getAttr, key, isSync);
		// 1-based, matching the pageNumber argument
		this.pageNumber = this.start / pageSize + 1;
		if(count > 0) {
			// Ceiling division: count 50 with pageSize 24 gives 2 + 1 = 3 pages. When count is 0
			// the previous pageCount is kept.
			pageCount = count  / pageSize + ((count % pageSize > 0) ? 1 : 0);
		};
		return mResponse;
	}
}
