/*
 * Fetches the logged-in user's product tickets from "/ticket/tickets" on the shared thread pool
 * and keeps them for the UI. update() rebuilds the private list under its lock and then signals
 * the caller's Handler. getList() copies that list into a second list and returns it. Readers
 * therefore hold a copy that a running update cannot change, until their next getList call refills
 * it.
 */
package com.syterix.mylibaquapaas.product;

import android.os.Handler;
import android.text.TextUtils;

import com.syterix.mylibaquapaas.AquaPaas;
import com.syterix.mylibaquapaas.User;
import com.syterix.mylibbase.thread.MyRunnable;
import com.syterix.mylibprintlog.ConfigureLog4J;
import com.syterix.mylibprintlog.Logger;
import com.syterix.mylibxhr.XHResult;
import com.syterix.mylibxhr.xhr;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyProductList {
	private static Logger Log = Logger.getLogger(MyProductList.class);
	private User mUser = null;
	/**
	 * true sends include_invalid "0" and false sends "2"; a non-empty courseId also narrows the
	 * query to that course code.
	 */
	private boolean valid = true;
	private String courseId = null;

	/**
	 * Written only by the worker thread in update and read by getList, always while holding its
	 * own lock.
	 */
	private final ArrayList<MyProduct> list = new ArrayList<MyProduct>();
	/**
	 * Returned to callers; it is refilled in place on each getList call.
	 */
	private final ArrayList<MyProduct> uiList = new ArrayList<MyProduct>();

	public MyProductList(User user, String courseId) {
		mUser = user;
		this.courseId = courseId;
	}

	public MyProductList(User user, boolean valid) {
		mUser = user;
		this.valid = valid;
	}

	/**
	 * The Handler always receives exactly one message. Success is set only when the user is logged
	 * in, the request succeeds, the body is non-empty and every array element parses.
	 */
	public void update(final Handler wHandler) {
		AquaPaas.fixedThreadPool.execute(new MyRunnable(wHandler) {
			@Override
			public void run() {
				XHResult xhResult = new XHResult();
				if (mUser != null && mUser.getIsLogin()) {
					JSONObject params = new JSONObject();
					try {
						if (valid) {
							params.put("include_invalid", "0");
						}
						else {
							params.put("include_invalid", "2");
						}
						params.put("filters", "asset_type:product");
						if (!TextUtils.isEmpty(courseId)) {
							params.put("asset_type", "CourseCode");
							params.put("asset_ids", courseId);
						}
					}
					catch (Exception e) {
						ConfigureLog4J.printStackTrace(e, Log);
					}
					xhr.xhrResponse rep = mUser.getXhrResponse("GET", "/ticket/tickets", params, null, null, true);
					xhResult.setResponse(rep);
					// The list is cleared even when the request fails, so a failed update leaves
					// it empty; a parse error partway leaves the elements added so far, with
					// success still false.
					synchronized (list) {
						list.clear();
						if (xhResult.isResponseSuccess() && !TextUtils.isEmpty(rep.result)) {
							try {
								JSONArray array = new JSONArray(rep.result);
								for (int i = 0; i < array.length(); i++) {
									JSONObject obj = array.getJSONObject(i);
									MyProduct myProduct = new MyProduct(mUser, obj);
									list.add(myProduct);
								}
								xhResult.setIsSuccess(true);
							}
							catch (JSONException e) {
								ConfigureLog4J.printStackTrace(e, Log);
							}
						}
					}
				}
				wHandler.sendMessage(xhResult.toMessage());
			}
		});
	}

	/**
	 * The copy is taken under the same lock update uses, so it never catches a half-built list.
	 */
	public ArrayList<MyProduct> getList() {
		synchronized (list) {
			uiList.clear();
			uiList.addAll(list);
		}
		return uiList;
	}

	@Override
	protected void finalize() throws Throwable {
		super.finalize();
		list.clear();
	}
}
