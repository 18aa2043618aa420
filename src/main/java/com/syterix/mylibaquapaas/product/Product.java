/*
 * Holds one product parsed from JSON and runs the purchase flow for it against the AquaPaas
 * services. Parsing fills public fields and, when a product id is present, builds a coupon list
 * keyed by that id. The metadata ext_id is the asset id used for offerings, orders and coupon
 * checks. Most asynchronous methods check their inputs on the caller's thread, return whether work
 * was queued on the shared thread pool, and report through a Handler message whose what is 0 on
 * success. charge or freePay stores the new Order in a field that checkOrderHasBeenPaid reads, so
 * those calls must run in that order.
 */
package com.syterix.mylibaquapaas.product;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.syterix.mylibaquapaas.AquaPaas;
import com.syterix.mylibaquapaas.User;
import com.syterix.mylibaquapaas.inventory.Inventory;
import com.syterix.mylibaquapaas.transaction.CheckTicket;
import com.syterix.mylibaquapaas.transaction.Coupon;
import com.syterix.mylibaquapaas.transaction.MyCouponList;
import com.syterix.mylibaquapaas.transaction.Offering;
import com.syterix.mylibaquapaas.transaction.Order;
import com.syterix.mylibbase.JSONUtils;
import com.syterix.mylibbase.thread.MyRunnable;
import com.syterix.mylibprintlog.ConfigureLog4J;
import com.syterix.mylibprintlog.Logger;
import com.syterix.mylibxhr.XHResult;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Product {
	private static Logger Log = Logger.getLogger(Product.class);

	//ticket参数类型
	public static final String ORDER_ASSET_TYPE = "product";

	private User mUser = null;
	// Product参数
	public String product_id = null;
	public String product_type = null;
	public String title = null;
	public String description = null;
	public String activatetime = null;
	public String deactivatetime = null;
	public String expire_time = null;
	/**
	 * -1 here and in the other numeric fields below means the key was absent, JSON null or an
	 * empty string.
	 */
	public int activedays = -1;
	public boolean available = false;
	public boolean enabled = false;
	public int quota = -1;
	public int overquota = -1;
	public String property_id_list[] = null;
	public String property_tag_list[] = null;
	public String property_type = null;
	public String accessorg[] = null;
	public int repeat_purchase = -1;
	public float price = -1;
	public float alt_price = -1;
	public int score_points = -1;

	public String tags[] = null;
	public Metadata metadata = null;

	public final ArrayList<Inventory> inventories = new ArrayList<Inventory>();
	/**
	 * Stays null when the JSON has no product_id, and getMyCouponList then reports failure.
	 */
	public MyCouponList couponList = null;

	/**
	 * Built on the first getOfferings call that has an ext_id and reused after that, so
	 * getOfferings() returns the offerings from the latest check.
	 */
	private CheckTicket checkTicket = null;

	/**
	 * Set to null at the start of charge and freePay, and set again on the worker thread once the
	 * order is built.
	 */
	private Order order = null;

	/**
	 * mUser is assigned first because parsing uses it to build the coupon list.
	 */
	public Product(User user, JSONObject product) {
		mUser = user;
		setByJSONObject(product);
	}

	@Override
	protected void finalize() throws Throwable {
		super.finalize();
		inventories.clear();
	}

	// Product数据初始化
	// 参数：Product
	private void setByJSONObject(JSONObject product) {
		// Each key is read only when present and not JSON null. A JSONException on one key ends
		// parsing: earlier fields keep their values and later ones keep their defaults.
		if (product != null) {
			try {
				if (product.has(ATTR_PRODUCT_ID) && !product.isNull(ATTR_PRODUCT_ID)) {
					this.product_id = product.getString(ATTR_PRODUCT_ID);
					// The coupon list is tied to the "product" asset type and this product id.
					couponList = new MyCouponList(mUser, ORDER_ASSET_TYPE, this.product_id);
				}
				if (product.has(ATTR_PRODUCT_TYPE) && !product.isNull(ATTR_PRODUCT_TYPE)) {
					this.product_type = product.getString(ATTR_PRODUCT_TYPE);
				}
				if (product.has(ATTR_TITLE) && !product.isNull(ATTR_TITLE)) {
					this.title = product.getString(ATTR_TITLE);
				}
				if (product.has(ATTR_DESCRIPTION) && !product.isNull(ATTR_DESCRIPTION)) {
					this.description = product.getString(ATTR_DESCRIPTION);
				}
				if (product.has(ATTR_ACTIVATETIME) && !product.isNull(ATTR_ACTIVATETIME)) {
					this.activatetime = product.getString(ATTR_ACTIVATETIME);
				}
				if (product.has(ATTR_DEACTIVATETIME) && !product.isNull(ATTR_DEACTIVATETIME)) {
					this.deactivatetime = product.getString(ATTR_DEACTIVATETIME);
				}
				if (product.has(ATTR_EXPIRE_TIME) && !product.isNull(ATTR_EXPIRE_TIME)) {
					this.expire_time = product.getString(ATTR_EXPIRE_TIME);
				}
				// The empty-string test leaves activedays at -1 instead of failing in getInt. A
				// non-numeric string still throws and ends parsing.
				if (product.has(ATTR_ACTIVEDAYS) && !product.isNull(ATTR_ACTIVEDAYS) && !TextUtils.isEmpty(product.getString(ATTR_ACTIVEDAYS))) {
					this.activedays = product.getInt(ATTR_ACTIVEDAYS);
				}
				if (product.has(ATTR_AVAILABLE) && !product.isNull(ATTR_AVAILABLE)) {
					this.available = product.getBoolean(ATTR_AVAILABLE);
				}
				if (product.has(ATTR_ENABLED) && !product.isNull(ATTR_ENABLED)) {
					this.enabled = product.getBoolean(ATTR_ENABLED);
				}
				if (product.has(ATTR_QUOTA) && !product.isNull(ATTR_QUOTA) && !TextUtils.isEmpty(product.getString(ATTR_QUOTA))) {
					this.quota = product.getInt(ATTR_QUOTA);
				}
				if (product.has(ATTR_OVERQUOTA) && !product.isNull(ATTR_OVERQUOTA) && !TextUtils.isEmpty(product.getString(ATTR_OVERQUOTA))) {
					this.overquota = product.getInt(ATTR_OVERQUOTA);
				}
				if (product.has(ATTR_PROPERTY_ID_LIST) && !product.isNull(ATTR_PROPERTY_ID_LIST)) {
					JSONArray array = product.getJSONArray(ATTR_PROPERTY_ID_LIST);
					property_id_list = new String[array.length()];
					for (int i = 0; i < array.length(); i++) {
						property_id_list[i] = array.getString(i);
					}
				}
				if (product.has(ATTR_PROPERTY_TAG_LIST) && !product.isNull(ATTR_PROPERTY_TAG_LIST)) {
					JSONArray array = product.getJSONArray(ATTR_PROPERTY_TAG_LIST);
					property_tag_list = new String[array.length()];
					for (int i = 0; i < array.length(); i++) {
						property_tag_list[i] = array.getString(i);
					}
				}
				if (product.has(ATTR_PROPERTY_TYPE) && !product.isNull(ATTR_PROPERTY_TYPE)) {
					this.property_type = product.getString(ATTR_PROPERTY_TYPE);
				}
				if (product.has(ATTR_ACCESSORG) && !product.isNull(ATTR_ACCESSORG)) {
					JSONArray array = product.getJSONArray(ATTR_ACCESSORG);
					accessorg = new String[array.length()];
					for (int i = 0; i < array.length(); i++) {
						accessorg[i] = array.getString(i);
					}
				}
				if (product.has(ATTR_REPEAT_PURCHASE) && !product.isNull(ATTR_REPEAT_PURCHASE) && !TextUtils.isEmpty(product.getString(ATTR_REPEAT_PURCHASE))) {
					repeat_purchase = product.getInt(ATTR_REPEAT_PURCHASE);
				}
				if (product.has(ATTR_PRICE) && !product.isNull(ATTR_PRICE) && !TextUtils.isEmpty(product.getString(ATTR_PRICE))) {
					// The price is parsed from its string form, so "12.5" gives 12.5f. A
					// non-numeric string throws NumberFormatException, which the JSONException
					// handler below does not catch, so it reaches the constructor's caller.
					price = Float.valueOf(product.getString(ATTR_PRICE));
				}
				if (product.has(ATTR_ALT_PRICE) && !product.isNull(ATTR_ALT_PRICE) && !TextUtils.isEmpty(product.getString(ATTR_ALT_PRICE))) {
					alt_price = Float.valueOf(product.getString(ATTR_ALT_PRICE));
				}
				if (product.has(ATTR_SCORE_POINTS) && !product.isNull(ATTR_SCORE_POINTS) && !TextUtils.isEmpty(product.getString(ATTR_SCORE_POINTS))) {
					score_points = product.getInt(ATTR_SCORE_POINTS);
				}
				if (product.has(ATTR_TAGS) && !product.isNull(ATTR_TAGS)) {
					JSONArray array = product.getJSONArray(ATTR_TAGS);
					tags = new String[array.length()];
					for (int i = 0; i < array.length(); i++) {
						tags[i] = array.getString(i);
					}
				}
				if (product.has(ATTR_METADATA) && !product.isNull(ATTR_METADATA)) {
					// Without metadata or its ext_id, getOfferings, charge, freePay and
					// exchangeCoupon cannot proceed.
					metadata = new Metadata(product.getJSONObject(ATTR_METADATA));
				}
			}
			catch (JSONException e) {
				ConfigureLog4J.printStackTrace(e, Log);
			}
		}
	}

	//获取asset type为product的offering
	public void getOfferings(final Handler wHandler) {
		// With no ext_id, the Handler gets what 1 at once, on the caller's thread. Otherwise the
		// result arrives later from the worker.
		if (metadata != null && !TextUtils.isEmpty(metadata.ext_id)) {
			AquaPaas.fixedThreadPool.execute(new MyRunnable(wHandler) {
				@Override
				public void run() {
					XHResult xhResult = new XHResult();
					if (mUser != null && metadata != null && !TextUtils.isEmpty(metadata.ext_id)) {
						if (checkTicket == null) {
							checkTicket = new CheckTicket(mUser, ORDER_ASSET_TYPE, metadata.ext_id, true);
						}
						// The check result becomes the message; the offerings themselves are read
						// afterwards through getOfferings().
						xhResult = checkTicket.check(null, true);
					}
					wHandler.sendMessage(xhResult.toMessage());
				}
			});
		}
		else {
			wHandler.sendEmptyMessage(1);
		}
	}

	//获取属于product的offering
	public Offering[] getOfferings() {
		// Null until a getOfferings(Handler) call has created the checker.
		return checkTicket != null ? checkTicket.offerings : null;
	}

	//获取当前product的我的优惠券
	public void getMyCouponList(final Handler wHandler) {
		// Without a product id the Handler gets what 1 right away; otherwise the coupon list sends
		// its own message when its update ends.
		if (couponList != null) {
			couponList.update(wHandler);
		}
		else {
			wHandler.sendEmptyMessage(1);
		}
	}

	/**
	 * Fills and returns the caller's list, or a new one when it is null. The list is cleared
	 * first, so it comes back empty when there is no coupon list.
	 */
	public ArrayList<Coupon> getMyCouponList(ArrayList<Coupon> _list) {
		if (_list == null) {
			_list = new ArrayList<Coupon>();
		}
		else {
			_list.clear();
		}
		if (couponList != null) {
			couponList.getList(_list);
		}
		return _list;
	}

	//创建订单，并支付product
	//返回success Message.obj为ChargeResult对象
	public boolean charge(final String payMethod, final Offering offering, final String couponId, final JSONObject params, final Handler wHandler) {
		boolean result = false;
		// Clearing the order first makes checkOrderHasBeenPaid return false until the worker has
		// built the new order.
		order = null;
		if (offering != null && offering.offering_id != null && payMethod != null && metadata != null && !TextUtils.isEmpty(metadata.ext_id)) {
			result = true;
			JSONObject jsonObject = new JSONObject();
			try {
				jsonObject.put("pay_method", payMethod);
				// The Offering object itself is stored and read back on the worker with opt and a
				// cast; putOpt leaves coupon_id out when couponId is null.
				jsonObject.put("offering", offering);
				jsonObject.put("params", params);
				jsonObject.putOpt("coupon_id", couponId);
			}
			catch (JSONException e) {
				ConfigureLog4J.printStackTrace(e, Log);
			}
			AquaPaas.fixedThreadPool.execute(new MyRunnable(jsonObject, wHandler) {
				@Override
				public void run() {
					// A message from an empty XHResult is what gets sent when any step before
					// charging fails.
					Message msg = new XHResult().toMessage();
					if (mUser != null && metadata != null && !TextUtils.isEmpty(metadata.ext_id)) {
						JSONObject jsonObject = (JSONObject) obj;
						String payMethod = JSONUtils.getString(jsonObject, "pay_method");
						Offering offering = (Offering) jsonObject.opt("offering");
						JSONObject params = jsonObject.optJSONObject("params");
						String couponId = JSONUtils.getString(jsonObject, "coupon_id");

						order = new Order(mUser, Product.ORDER_ASSET_TYPE, metadata.ext_id, offering.offering_id, couponId);
						// The short-circuit means confirm runs only after create succeeds, and
						// charge only after both succeed.
						if (order.create(true).isSuccess() && order.confirm(true).isSuccess()) {
							Order.ChargeResult chargeResult = order.charge(payMethod, params, true);
							XHResult xhResult = chargeResult.xhResult;
							msg = xhResult.toMessage();
							if (xhResult.isSuccess()) {
								// Success messages carry the ChargeResult in obj, as the comment
								// above the method says.
								msg.obj = chargeResult;
							}
						}
					}
					wHandler.sendMessage(msg);
				}
			});
		}
		return result;
	}

	//检查order是否支付成功
	//返回成功后，order.assets[0].tickets[0]中获得对应数据
	public boolean checkOrderHasBeenPaid(final Handler wHandler) {
		// Returns false with no message when no order exists yet.
		boolean result = false;
		if (order != null) {
			result = true;
			AquaPaas.fixedThreadPool.execute(new MyRunnable(wHandler) {
				@Override
				public void run() {
					XHResult xhResult = new XHResult();
					if (order != null) {
						xhResult = order.get(true);
						if (xhResult.isSuccess()) {
							// A successful fetch still counts as failure unless the first asset's
							// first ticket has a ticket_id.
							xhResult.setIsSuccess(false);
							if (order.assets != null && order.assets[0] != null && order.assets[0].tickets != null && order.assets[0].tickets[0] != null
									&& order.assets[0].tickets[0].ticket_id != null) {
								xhResult.setIsSuccess(true);
							}
						}
					}
					wHandler.sendMessage(xhResult.toMessage());
				}
			});
		}
		return result;
	}

	//创建订单，并免费获取product，有或没有coupon，由调用方决定
	public boolean freePay(final Offering offering, final String couponId, final Handler wHandler) {
		boolean result = false;
		order = null;
		if (offering != null && offering.offering_id != null && offering.purchase_options != null && offering.purchase_options[0] != null
				&& offering.purchase_options[0].exe_price == 0) {
			result = true;
			JSONObject jsonObject = new JSONObject();
			try {
				jsonObject.put("offering", offering);
				jsonObject.putOpt("coupon_id", couponId);
			}
			catch (JSONException e) {
				ConfigureLog4J.printStackTrace(e, Log);
			}

			AquaPaas.fixedThreadPool.execute(new MyRunnable(jsonObject, wHandler) {
				@Override
				public void run() {
					// what 1 is the failure default; toMessage overwrites it, and only a 0 after
					// create lets confirm run.
					Message msg = new Message();
					msg.what = 1;
					if (mUser != null && metadata != null && !TextUtils.isEmpty(metadata.ext_id)) {
						JSONObject jsonObject = (JSONObject) obj;
						Offering offering = (Offering) jsonObject.opt("offering");
						String couponId = JSONUtils.getString(jsonObject, "coupon_id");
						order = new Order(mUser, Product.ORDER_ASSET_TYPE, metadata.ext_id, offering.offering_id, couponId);
						order.create(true).toMessage(msg);
						if (msg.what == 0) {
							order.confirm(true).toMessage(msg);
						}
					}

					wHandler.sendMessage(msg);
				}
			});
		}
		return result;
	}

	//获取coupon信息
	//obj返回Coupon对象
	public boolean getCoupon(final String couponId, final Handler wHandler) {
		// A null or empty id returns false and sends no message.
		boolean result = false;
		if (couponId != null && couponId.length() > 0) {
			result = true;
			AquaPaas.fixedThreadPool.execute(new MyRunnable(couponId, wHandler) {
				@Override
				public void run() {
					Message msg = new Message();
					if (mUser != null) {
						String couponId = (String) obj;
						Coupon coupon = new Coupon(mUser, couponId);
						XHResult xhResult = coupon.get(true);
						xhResult.toMessage(msg);
						// On success the fetched Coupon travels in obj.
						if (msg.what == 0) {
							msg.obj = coupon;
						}
					}

					wHandler.sendMessage(msg);
				}
			});
		}
		return result;
	}

	//exchange Coupon，只能是unused，free 类型
	public boolean exchangeCoupon(Coupon coupon, final Handler wHandler) {
		// Only an active, enabled coupon with status "unused" and type "free", whose asset_id
		// equals this product's ext_id, is exchanged. Otherwise the method returns false and sends
		// no message.
		boolean result = false;
		if (coupon != null && coupon.active && coupon.enable && coupon.status.equals("unused") && coupon.type
				.equals("free") && metadata != null && !TextUtils.isEmpty(metadata.ext_id) && coupon.asset_id.equals(metadata.ext_id)) {
			result = true;
			AquaPaas.fixedThreadPool.execute(new MyRunnable(coupon, wHandler) {
				@Override
				public void run() {
					Coupon coupon = (Coupon) obj;
					XHResult xhResult = coupon.exchange(true);
					wHandler.sendMessage(xhResult.toMessage());
				}
			});
		}
		return result;
	}

	/**
	 * JSON keys read by setByJSONObject, one per public field.
	 */
	public static final String ATTR_PRODUCT_ID = "product_id";
	public static final String ATTR_PRODUCT_TYPE = "product_type";
	public static final String ATTR_TITLE = "title";
	public static final String ATTR_DESCRIPTION = "description";
	public static final String ATTR_ACTIVATETIME = "activatetime";
	public static final String ATTR_DEACTIVATETIME = "deactivatetime";
	public static final String ATTR_EXPIRE_TIME = "expire_time";
	public static final String ATTR_ACTIVEDAYS = "activedays";
	public static final String ATTR_AVAILABLE = "available";
	public static final String ATTR_ENABLED = "enabled";
	public static final String ATTR_QUOTA = "quota";
	public static final String ATTR_OVERQUOTA = "overquota";
	public static final String ATTR_PROPERTY_ID_LIST = "property_id_list";
	public static final String ATTR_PROPERTY_TAG_LIST = "property_tag_list";
	public static final String ATTR_PROPERTY_TYPE = "property_type";
	public static final String ATTR_ACCESSORG = "accessorg";
	public static final String ATTR_REPEAT_PURCHASE = "repeat_purchase";
	public static final String ATTR_PRICE = "price";
	public static final String ATTR_SCORE_POINTS = "score_points";
	public static final String ATTR_ALT_PRICE = "alt_price";

	public static final String ATTR_TAGS = "tags";
	public static final String ATTR_METADATA = "metadata";

	/**
	 * Keeps the raw metadata object and pulls out ext_id and save_to_ticket.
	 */
	public static class Metadata {
		private static final String ATTR_METADATA_EXT_ID = "ext_id";
		private static final String ATTR_METADATA_SAVE_TO_TICKET = "save_to_ticket";
		public String ext_id = null;
		public int save_to_ticket = 0;
		public JSONObject metadata = null;

		public Metadata(JSONObject jsonObject) {
			metadata = jsonObject;
			if (metadata != null) {
				try {
					if (metadata.has(ATTR_METADATA_EXT_ID) && !metadata.isNull(ATTR_METADATA_EXT_ID)) {
						ext_id = metadata.getString(ATTR_METADATA_EXT_ID);
					}
					// save_to_ticket is read when the key exists and its string form is non-empty;
					// otherwise it stays 0.
					if (metadata.has(ATTR_METADATA_SAVE_TO_TICKET) && !TextUtils.isEmpty(metadata.getString(ATTR_METADATA_SAVE_TO_TICKET))) {
						save_to_ticket = metadata.getInt(ATTR_METADATA_SAVE_TO_TICKET);
					}
				}
				catch (JSONException e) {
					ConfigureLog4J.printStackTrace(e, Log);
				}
			}
		}
	}
}
