/*
 * Keeps a user's coupon list, optionally narrowed to one asset by type and id, and refreshes it
 * from GET /coupon/list. update replaces the list while holding the list's lock, and getList
 * copies it under the same lock, so readers never see a half-filled list.
 */
package com.syterix.mylibaquapaas.transaction;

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

public class MyCouponList {
	private static Logger Log = Logger.getLogger(MyCouponList.class);

	private User mUser = null;

	private String asset_type = null;

	private String asset_id = null;

	private final ArrayList<Coupon> list = new ArrayList<Coupon>();

	public MyCouponList(User mUser, String asset_type, String asset_id) {
		this.mUser = mUser;
		this.asset_id = asset_id;
		this.asset_type = asset_type;
	}

	public MyCouponList(User mUser) {
		this(mUser, null, null);
	}

	/**
	 * The list is cleared as soon as a response arrives, so a failed request or empty body leaves
	 * it empty rather than holding the previous coupons. A JSONException partway through keeps the
	 * coupons parsed so far and returns a failed result.
	 */
	public XHResult update(boolean needRefresh) {
		XHResult result = new XHResult(false);
		if (mUser.getIsLogin()) {
			JSONObject content = new JSONObject();
			try {
				content.put("user_id", mUser.user_id);
				if (!TextUtils.isEmpty(asset_type)) {
					content.put(Asset.ATTR_ASSET_TYPE, asset_type);
				}
				if (!TextUtils.isEmpty(asset_id)) {
					content.put(Asset.ATTR_ASSET_ID, asset_id);
				}
			} catch (Exception e) {
				ConfigureLog4J.printStackTrace(e, Log);
			}
			xhr.xhrResponse response = mUser.getXhrResponse("GET", "/coupon/list", content, null, null, needRefresh);
			result.setResponse(response);
			synchronized (list) {
				list.clear();
				if (result.isResponseSuccess() && !TextUtils.isEmpty(response.result)) {
					JSONArray responseResult;
					try {
						responseResult = new JSONArray(response.result);
						for (int i = 0; i < responseResult.length(); i++) {
							// Null array entries are skipped, so the list can be shorter than the
							// array.
							if (!responseResult.isNull(i)) {
								list.add(new Coupon(mUser, responseResult.getJSONObject(i)));
							}
						}
						result.setIsSuccess(true);
					} catch (JSONException e) {
						ConfigureLog4J.printStackTrace(e, Log);
					}
				}
			}
		}
		return result;
	}

	public boolean update(Handler wHandler) {
		if (mUser != null && mUser.getIsLogin()) {
			AquaPaas.fixedThreadPool.execute(new MyRunnable(wHandler) {

				@Override
				public void run() {
					wHandler.sendMessage(MyCouponList.this.update(true).toMessage());
				}
			});
			return true;
		}
		return false;
	}

	/**
	 * Reuses toCopy after clearing it, or makes a new list when it is null; the copy holds the
	 * same Coupon objects as the internal list.
	 */
	public ArrayList<Coupon> getList(ArrayList<Coupon> toCopy) {
		if (toCopy == null) {
			toCopy = new ArrayList<Coupon>();
		} else {
			toCopy.clear();
		}
		synchronized (list) {
			toCopy.addAll(list);
		}
		return toCopy;
	}

	@Override
	protected void finalize() throws Throwable {
		list.clear();
		super.finalize();
	}
}
