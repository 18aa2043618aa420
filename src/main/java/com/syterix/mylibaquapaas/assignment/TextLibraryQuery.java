/*
 * Fetches test-library records for a user with a GET to /testlibrary and caches them as
 * TextLibrary objects. Callers set the public filter fields after construction, call
 * getList(boolean) to send the request and refill the cache, then call getList(ArrayList) to copy
 * the cache out. Both methods synchronize on the cache list, so a copy taken while a response is
 * being parsed waits until the refill is done.
 */
package com.syterix.mylibaquapaas.assignment;

import android.text.TextUtils;

import com.syterix.mylibaquapaas.User;
import com.syterix.mylibprintlog.ConfigureLog4J;
import com.syterix.mylibprintlog.Logger;
import com.syterix.mylibxhr.XHResult;
import com.syterix.mylibxhr.xhr;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TextLibraryQuery {
	private static Logger Log = Logger.getLogger(TextLibraryQuery.class);
	
	public static final String QUERY_TEST_LIBRARY_ID = "test_library_id";
	public static final String QUERY_FATHER_TEST_LIBRARY_ID = "father_test_library_id";
	public static final String QUERY_SUBJECT = "subject";
	public static final String QUERY_SOURCE = "source";
	public static final String QUERY_KNOWLEDGE_POINT = "knowledge_point";
	public static final String QUERY_TYPE = "type";
	
	public User mUser = null;
	public String test_library_id = null;
	public String father_test_library_id = null;
	public String subject = null;
	public String source = null;
	public String knowledge_point = null;
	public String type = null;
	
	private final ArrayList<TextLibrary> list = new ArrayList<TextLibrary>();
	
	public TextLibraryQuery(User user,String id) {
		super();
		mUser = user;
		test_library_id = id;
	}
	
	
	/**
	 * The result is success only when the user is set, the response succeeds, and its body is
	 * non-empty and parses as a JSON array. An empty array still counts as success and leaves an
	 * empty cache. The cache is cleared as soon as a response arrives, so a failed request empties
	 * it, while a null user leaves it untouched.
	 */
	public XHResult getList(boolean async) {
		XHResult xhResult = new XHResult(false);
		if (mUser != null) {
			JSONObject query = new JSONObject();
			try {
				// Filters that are null or empty are left out of the query, so with no filters set
				// the request carries an empty query.
				if (!TextUtils.isEmpty(test_library_id)) {query.put(QUERY_TEST_LIBRARY_ID, test_library_id);};
				if (!TextUtils.isEmpty(father_test_library_id)) {query.put(QUERY_FATHER_TEST_LIBRARY_ID, father_test_library_id);};
				if (!TextUtils.isEmpty(subject)) {query.put(QUERY_SUBJECT, subject);};
				if (!TextUtils.isEmpty(source)) {query.put(QUERY_SOURCE, source);};
				if (!TextUtils.isEmpty(knowledge_point)) {query.put(QUERY_KNOWLEDGE_POINT, knowledge_point);};
				if (!TextUtils.isEmpty(type)) {query.put(QUERY_TYPE, type);};
				xhr.xhrResponse response = mUser.getXhrResponse("GET", "/testlibrary", query, null,null,async);
				xhResult.setResponse(response);
				synchronized (list) {
					list.clear();
					if (xhResult.isResponseSuccess() && !TextUtils.isEmpty(response.result)) {
						try {
							JSONArray jsonArray = new JSONArray(response.result);
							if (jsonArray.length() > 0) {
								JSONObject jsonObject = null;
								for (int i = 0; i < jsonArray.length(); i++) {
									// optJSONObject yields null for elements that are not objects,
									// so such entries are skipped instead of ending the parse.
									jsonObject = jsonArray.optJSONObject(i);
									if (jsonObject != null) {
										list.add(new TextLibrary(mUser, jsonObject));
									}
								}
							}
							// A malformed body throws from the JSONArray constructor before
							// anything is added, so the cache stays empty and the result stays
							// unsuccessful.
							xhResult.setIsSuccess(true);
						} catch (JSONException e) {
							ConfigureLog4J.printStackTrace(e, Log);
						}
					}
				}
			} catch (JSONException e) {
				ConfigureLog4J.printStackTrace(e, Log);
			}
		}
		return xhResult;
	}
	
	
	/**
	 * 拷贝获取到的问题文本列表数据
	 */
	public ArrayList<TextLibrary> getList(ArrayList<TextLibrary> list) {
		// A null argument gets a fresh list. Otherwise the caller's list is cleared, refilled and
		// returned as the same instance. The copy is shallow and holds the same TextLibrary
		// objects as the cache.
		if (list == null) {
			list = new ArrayList<TextLibrary>();
		} else {
			list.clear();
		}
		synchronized (this.list) {
			list.addAll(this.list);
		}
		return list;
	}
	
	
	@Override
	protected void finalize() throws Throwable {
		list.clear();
		super.finalize();
	}
	
}
