/*
 * Models one coupon of a user. Its fields are filled from a server JSON object. Instance methods
 * fetch the coupon (GET /coupon/{id}) or exchange it for a ticket (POST /coupon/{id}/exchange),
 * and static assign binds a coupon id to a user (POST /coupon/{id}/assign). Each network call has
 * a synchronous form returning an XHResult, and a Handler form that runs it on
 * AquaPaas.fixedThreadPool with needRefresh true and posts the result as a Message. get and
 * exchange synchronize on the instance because they rewrite its fields, while assign is static
 * synchronized and so locks the class.
 */
package com.syterix.mylibaquapaas.transaction;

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

public class Coupon {
	private static Logger Log = Logger.getLogger(Coupon.class);

	/**
	 * Supplies login state, user id and requests, and is passed to each Ticket built from coupon
	 * data.
	 */
	private User mUser = null;
	public static final String TYPE_DISCOUNT = "discount";
	public static final String TYPE_FREE = "free";
	public static final String TYPE_MINUS = "minus";

	public static final String ATTR_COUPON_ID = "coupon_id";
	public String coupon_id = null;

	public static final String ATTR_ACTIVE = "active";
	public boolean active = false;

	public static final String ATTR_ENABLE = "enable";
	public boolean enable = false;

	public static final String ATTR_STATUS = "status";
	public String status = null;

	public static final String ATTR_CREATOR_USER_ID = "creator_user_id";
	public String creator_user_id = null;

	public static final String ATTR_ASSET_ID = "asset_id";
	public String asset_id = null;

	public static final String ATTR_ASSET_TYPE = "asset_type";
	public String asset_type = null;

	public static final String ATTR_ASSET_NAME = "asset_name";
	public String asset_name = null;

	public static final String ATTR_THIRD_PARTY = "third_party";
	public String third_party = null;

	public static final String ATTR_BATCH_NO = "batch_no";
	public String batch_no = null;

	public static final String ATTR_TYPE = "type";
	public String type = null;

	public static final String ATTR_DISCOUNT = "discount";
	/**
	 * -1 marks that no discount was read; minus_price below uses the same marker.
	 */
	public double discount = -1;

	public static final String ATTR_MINUS_PRICE = "minus_price";
	public float minus_price = -1;

	public static final String ATTR_CREATE_TIME = "create_time";
	public String create_time = null;

	public static final String ATTR_EXPIRE_TIME = "expire_time";
	public String expire_time = null;

	public static final String ATTR_EXCHANGE_TIME = "exchange_time";
	public String exchange_time = null;

	public static final String ATTR_TICKET = "ticket";
	/**
	 * Set when the server data includes a ticket or after a successful exchange; while it is
	 * non-null, exchange sends no request.
	 */
	public Ticket ticket = null;

	public Coupon(User mUser) {
		super();
		this.mUser = mUser;
	}

	public Coupon(User mUser, JSONObject body) {
		super();
		this.mUser = mUser;
		setByJSONObject(body);
	}

	public Coupon(User mUser, String coupon_id) {
		this(mUser);
		this.coupon_id = coupon_id;
	}

	/**
	 * Overwrites only the fields whose keys are present and non-null, so refilling an existing
	 * object keeps old values for missing keys. Returns true for a non-null body parsed without a
	 * JSONException. Returns false for a null body, or on a JSONException, after which any fields
	 * already set keep their new values.
	 */
	public boolean setByJSONObject(JSONObject body) {
		if (body != null) {
			try {
				if (body.has(ATTR_COUPON_ID) && !body.isNull(ATTR_COUPON_ID)) {
					coupon_id = body.getString(ATTR_COUPON_ID);
				}
				if (body.has(ATTR_ACTIVE) && !body.isNull(ATTR_ACTIVE)) {
					active = body.getBoolean(ATTR_ACTIVE);
				}
				if (body.has(ATTR_ENABLE) && !body.isNull(ATTR_ENABLE)) {
					enable = body.getBoolean(ATTR_ENABLE);
				}
				if (body.has(ATTR_STATUS) && !body.isNull(ATTR_STATUS)) {
					status = body.getString(ATTR_STATUS);
				}
				if (body.has(ATTR_CREATOR_USER_ID) && !body.isNull(ATTR_CREATOR_USER_ID)) {
					creator_user_id = body.getString(ATTR_CREATOR_USER_ID);
				}
				if (body.has(ATTR_ASSET_ID) && !body.isNull(ATTR_ASSET_ID)) {
					asset_id = body.getString(ATTR_ASSET_ID);
				}
				if (body.has(ATTR_ASSET_TYPE) && !body.isNull(ATTR_ASSET_TYPE)) {
					asset_type = body.getString(ATTR_ASSET_TYPE);
				}
				if (body.has(ATTR_ASSET_NAME) && !body.isNull(ATTR_ASSET_NAME)) {
					asset_name = body.getString(ATTR_ASSET_NAME);
				}
				if (body.has(ATTR_THIRD_PARTY) && !body.isNull(ATTR_THIRD_PARTY)) {
					third_party = body.getString(ATTR_THIRD_PARTY);
				}
				if (body.has(ATTR_BATCH_NO) && !body.isNull(ATTR_BATCH_NO)) {
					batch_no = body.getString(ATTR_BATCH_NO);
				}
				if (body.has(ATTR_TYPE) && !body.isNull(ATTR_TYPE)) {
					type = body.getString(ATTR_TYPE);
				}
				// discount and minus_price are taken only when JSONUtils.getString gives non-empty
				// text for them; minus_price is read as a string and parsed, so "5.5" gives 5.5f.
				if (body.has(ATTR_DISCOUNT) && !TextUtils.isEmpty(JSONUtils.getString(body, ATTR_DISCOUNT))) {
					discount = body.getDouble(ATTR_DISCOUNT);
				}
				if (body.has(ATTR_MINUS_PRICE) && !TextUtils.isEmpty(JSONUtils.getString(body, ATTR_MINUS_PRICE))) {
					minus_price = Float.parseFloat(body.getString(ATTR_MINUS_PRICE));
				}
				if (body.has(ATTR_CREATE_TIME) && !body.isNull(ATTR_CREATE_TIME)) {
					create_time = body.getString(ATTR_CREATE_TIME);
				}
				if (body.has(ATTR_EXPIRE_TIME) && !body.isNull(ATTR_EXPIRE_TIME)) {
					expire_time = body.getString(ATTR_EXPIRE_TIME);
				}
				if (body.has(ATTR_EXCHANGE_TIME) && !body.isNull(ATTR_EXCHANGE_TIME)) {
					exchange_time = body.getString(ATTR_EXCHANGE_TIME);
				}
				if (body.has(ATTR_TICKET) && !body.isNull(ATTR_TICKET)) {
					ticket = new Ticket(mUser, body.getJSONObject(ATTR_TICKET));
				}
				return true;
			} catch (JSONException e) {
				ConfigureLog4J.printStackTrace(e, Log);
			}
		}
		return false;
	}

	/**
	 * Needs a logged-in user and a non-empty coupon_id, otherwise it returns a failed result
	 * without a request. Success means the body parsed and setByJSONObject accepted it, updating
	 * this object in place.
	 */
	public synchronized XHResult get(boolean needRefresh) {
		XHResult result = new XHResult(false);
		if (mUser != null && mUser.getIsLogin() && coupon_id != null && coupon_id.length() > 0) {
			JSONObject content = new JSONObject();
			try {
				content.putOpt("user_id", mUser.user_id);
			} catch (JSONException e) {
				ConfigureLog4J.printStackTrace(e, Log);
			}
			xhr.xhrResponse response = mUser.getXhrResponse("GET", "/coupon/" + coupon_id, content, null, null, needRefresh);
			result.setResponse(response);
			if (result.isResponseSuccess() && !TextUtils.isEmpty(response.result)) {
				JSONObject responseResult;
				try {
					responseResult = new JSONObject(response.result);
					result.setIsSuccess(setByJSONObject(responseResult));
				} catch (JSONException e) {
					ConfigureLog4J.printStackTrace(e, Log);
				}
			}
			if (!result.isSuccess()) {
				// Detail messages are set only for a 403 whose error code is "coupon", or for any
				// 5xx status.
				if (result.getCode() == 403 && result.getErrorCode().equalsIgnoreCase("coupon")) {
					result.setDetailMessage("超过最大错误次数");
				} else if (result.getCode() >= 500) {
					result.setDetailMessage("当服务端发生错误时返回");
				}
			}
		}
		return result;
	}

	/**
	 * Returns true once the task is queued; the outcome arrives only through the Handler.
	 */
	public boolean get(Handler wHandler) {
		if (mUser != null && mUser.getIsLogin() && coupon_id != null && coupon_id.length() > 0) {
			AquaPaas.fixedThreadPool.execute(new MyRunnable(wHandler) {

				@Override
				public void run() {
					wHandler.sendMessage(Coupon.this.get(true).toMessage());
				}
			});
			return true;
		}
		return false;
	}

	/**
	 * Static, so the outcome is reported only in the returned XHResult and no Coupon object's
	 * fields change.
	 */
	public static synchronized XHResult assign(User mUser, String coupon_id, boolean needRefresh) {
		XHResult result = new XHResult();
		if (mUser.getIsLogin() && !TextUtils.isEmpty(coupon_id)) {
			JSONObject content = new JSONObject();
			try {
				content.putOpt("user_id", mUser.user_id);
			} catch (JSONException e) {
				ConfigureLog4J.printStackTrace(e, Log);
			}
			result.setResponse(mUser.getXhrResponse("POST", "/coupon/" + coupon_id + "/assign", content, null, null, needRefresh));
		}
		// Same error mapping as exchange: any 403, a 404 with code Coupon.coupon_not_found, and
		// any 5xx.
		if (!result.isSuccess()) {
			if (result.getCode() == 403) {
				result.setDetailMessage("超过最大错误次数");
			} else if (result.getCode() == 404 && result.getErrorCode().equalsIgnoreCase("Coupon.coupon_not_found")) {
				result.setDetailMessage("找不到优惠券");
			} else if (result.getCode() >= 500) {
				result.setDetailMessage("当服务端发生错误时返回");
			}
		}
		return result;
	}

	public static boolean assign(final User mUser, String coupon_id, Handler wHandler) {
		if (mUser.getIsLogin() && !TextUtils.isEmpty(coupon_id)) {
			// The user and coupon id are packed into one JSONObject so that both fit through
			// MyRunnable's single obj slot; run unpacks them and calls the synchronous assign.
			JSONObject params = new JSONObject();
			try {
				params.put("user", mUser);
				params.put("coupon_id", coupon_id);
			} catch (JSONException e) {
				ConfigureLog4J.printStackTrace(e, Log);
			}
			AquaPaas.fixedThreadPool.execute(new MyRunnable(params, wHandler) {

				@Override
				public void run() {
					JSONObject params = (JSONObject) obj;
					wHandler.sendMessage(Coupon.assign((User) params.opt("user"), JSONUtils.getString(params, "coupon_id"), true).toMessage());
				}
			});
			return true;
		}
		return false;
	}

	/**
	 * On success the whole response body is parsed as this coupon's Ticket, which then makes later
	 * calls on this object return a failed result without a request.
	 */
	public synchronized XHResult exchange(boolean needRefresh) {
		XHResult result = new XHResult(false);
		if (mUser != null && mUser.getIsLogin() && coupon_id != null && coupon_id.length() > 0 && ticket == null) {
			JSONObject content = new JSONObject();
			try {
				content.putOpt("user_id", mUser.user_id);
			} catch (JSONException e) {
				ConfigureLog4J.printStackTrace(e, Log);
			}
			xhr.xhrResponse response = mUser.getXhrResponse("POST", "/coupon/" + coupon_id + "/exchange", content, null, null, needRefresh);
			result.setResponse(response);
			if (result.isResponseSuccess() && !TextUtils.isEmpty(response.result)) {
				JSONObject responseResult;
				try {
					responseResult = new JSONObject(response.result);
					ticket = new Ticket(mUser, responseResult);
					result.setIsSuccess(true);
				} catch (JSONException e) {
					ConfigureLog4J.printStackTrace(e, Log);
				}
			}
		}
		if (!result.isSuccess()) {
			if (result.getCode() == 403) {
				result.setDetailMessage("超过最大错误次数");
			} else if (result.getCode() == 404 && result.getErrorCode().equalsIgnoreCase("Coupon.coupon_not_found")) {
				result.setDetailMessage("找不到优惠券");
			} else if (result.getCode() >= 500) {
				result.setDetailMessage("当服务端发生错误时返回");
			}
		}
		return result;
	}

	public boolean exchange(Handler wHandler) {
		// only a coupon that has not been exchanged for a ticket yet can be exchanged
		if (mUser != null && mUser.getIsLogin() && coupon_id != null && coupon_id.length() > 0 && ticket == null) {
			// Posts the result of exchange(true) from a pool thread; when the guard fails it
			// returns false and posts nothing.
			AquaPaas.fixedThreadPool.execute(new MyRunnable(wHandler) {

				@Override
				public void run() {
					wHandler.sendMessage(Coupon.this.exchange(true).toMessage());
				}
			});
			return true;
		}
		return false;
	}
}
