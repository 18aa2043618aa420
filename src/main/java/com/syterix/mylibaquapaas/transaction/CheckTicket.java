/*
 * Asks the server, with a POST to /ticket/available, which ticket a logged-in user holds for one
 * asset and, optionally, which offerings match it. The synchronous check clears and then fills the
 * ticket and offerings fields, so callers read those fields after it returns. The Handler variant
 * runs the same call on AquaPaas.fixedThreadPool and posts the resulting XHResult as a Message.
 * Each offering is handed this object's user, asset and specification.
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

import org.json.JSONArray;
import org.json.JSONObject;

public class CheckTicket {
	private static Logger Log = Logger.getLogger(CheckTicket.class);

	public static final String ATTR_TICKET = "ticket";
	public static final String ATTR_MATCH = "match";

	public User mUser = null;
	public Asset mAsset = null;
	public Ticket ticket = null;
	public Offering[] offerings = null;
	public String coupon_id = null;
	public boolean need_offering = false;
	public String specification = null;

	/**
	 * specification stays null with this constructor, so none is sent in the request.
	 */
	public CheckTicket(User mUser, Asset asset, boolean need_offering) {
		this.mUser = mUser;
		this.mAsset = asset;
		this.need_offering = need_offering;
	}

	public CheckTicket(User mUser, String asset_type, String asset_id, String specification, boolean need_offering) {
		this.mUser = mUser;
		mAsset = new Asset(this.mUser, asset_type, asset_id);
		this.specification = specification;
		this.need_offering = need_offering;
	}

	public CheckTicket(User mUser, String asset_type, String asset_id, boolean need_offering) {
		this.mUser = mUser;
		mAsset = new Asset(this.mUser, asset_type, asset_id);
		this.need_offering = need_offering;
	}

	/**
	 * The result is successful only when the user is logged in, the response succeeded with a
	 * non-empty body and that body parsed as JSON; otherwise ticket and offerings stay null.
	 */
	public XHResult check(String coupon_id, boolean needRefresh) {
		XHResult result = new XHResult(false);
		this.ticket = null;
		this.offerings = null;
		this.coupon_id = coupon_id;
		if (mAsset != null && mUser != null && mUser.getIsLogin()) {
			JSONObject content = new JSONObject();
			try {
				content.put("user_id", mUser.user_id);
				content.put(Asset.ATTR_ASSET_TYPE, mAsset.asset_type);
				content.put(Asset.ATTR_ASSET_ID, mAsset.asset_id);
				if (!TextUtils.isEmpty(specification)) {
					content.put("specification", specification);
				}
				// need_offering is sent as the string "true" or "false", not as a JSON boolean.
				content.put("need_offering", need_offering ? "true" : "false");
				// A null or empty coupon id is left out of the request, as an empty specification
				// is above.
				if (!TextUtils.isEmpty(this.coupon_id)) {
					content.put(Coupon.ATTR_COUPON_ID, this.coupon_id);
				}
			} catch (Exception e) {
				ConfigureLog4J.printStackTrace(e, Log);
			}
			try {
				JSONObject assets = new JSONObject();
				assets.put("assets", new JSONArray());
				xhr.xhrResponse response = mUser.getXhrResponse("POST", "/ticket/available", content, assets, null, needRefresh);
				result.setResponse(response);
				if (result.isResponseSuccess() && !TextUtils.isEmpty(response.result)) {
					JSONObject responseResult = new JSONObject(response.result);
					if (responseResult.has(ATTR_TICKET) && !responseResult.isNull(ATTR_TICKET)) {
						ticket = new Ticket(mUser, responseResult.getJSONObject(ATTR_TICKET));
					}
					if (responseResult.has(ATTR_MATCH) && !responseResult.isNull(ATTR_MATCH)) {
						JSONArray jsonarray = responseResult.getJSONArray(ATTR_MATCH);
						if (jsonarray != null && jsonarray.length() > 0) {
							// An absent or empty match array leaves offerings null, never a
							// zero-length array.
							offerings = new Offering[jsonarray.length()];
							for (int i = 0; i < jsonarray.length(); i++) {
								offerings[i] = new Offering(jsonarray.getJSONObject(i));
								offerings[i].mUser = mUser;
								offerings[i].mAsset = this.mAsset;
								offerings[i].specification = this.specification;
							}
						}
					}
					result.setIsSuccess(true);
				}
			} catch (Exception e) {
				ConfigureLog4J.printStackTrace(e, Log);
			}
		}
		if (!result.isSuccess()) {
			// Only these two server error codes get a detail message here; any other failure is
			// returned without one being set.
			if (result.getCode() == 400 && result.getErrorCode().equalsIgnoreCase("ticket.illegal_asset_type")) {
				result.setDetailMessage("不识别的asset_type");
			} else if (result.getCode() == 404 && result.getErrorCode().equalsIgnoreCase("ticket.asset_not_found")) {
				result.setDetailMessage("找不到指定的对象");
			}
		}
		return result;
	}

	public boolean check(String coupon_id, Handler wHandler) {
		if (mAsset != null && mUser != null && mUser.getIsLogin()) {
			// The coupon id travels in MyRunnable's obj and is cast back in run, and the
			// background call always passes needRefresh true. When the same preconditions as the
			// synchronous check fail, this returns false and posts nothing.
			AquaPaas.fixedThreadPool.execute(new MyRunnable(coupon_id, wHandler) {

				@Override
				public void run() {
					String coupon_id = null;
					if (obj != null) {
						coupon_id = (String) obj;
					}
					wHandler.sendMessage(CheckTicket.this.check(coupon_id, true).toMessage());
				}
			});
			return true;
		}
		return false;
	}
}
