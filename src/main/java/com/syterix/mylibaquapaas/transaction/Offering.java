/*
 * Models a purchasable offering parsed from a JSON object, with nested rule and purchase-option
 * types that each build themselves from a sub-object. Each constructor copies the keys it reads
 * into public fields when they are present and not JSON null. It logs any JSONException instead of
 * throwing it, so a malformed value stops parsing of later keys at that level but keeps the
 * earlier ones. The constants name the JSON keys and the known status, price-type and currency
 * values. After construction, updateUseCoupon re-checks this offering against a coupon on a worker
 * pool and, on a match, swaps in the returned purchase options before notifying a Handler.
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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Offering{
	
	public final static String ATTR_OFFERING_ID = "offering_id";
	public final static String ATTR_NAME = "name";
	public final static String ATTR_DESCRIPTION = "description";
	public final static String ATTR_STATUS = "status";
	public final static String ATTR_ENABLE = "enable";
	public final static String ATTR_OFFERING_CLASS = "offering_class";
	public final static String ATTR_EFFECTIVE_TIME = "effective_time";
	public final static String ATTR_EXPIRATION_TIME = "expiration_time";
	public final static String ATTR_RULE_ASSET = "rule_asset";
		public final static String ATTR_RULE_ASSET_TAGS = "tags";
		public final static String ATTR_RULE_ASSET_EXTRA = "extra";
	public final static String ATTR_RULE_USER = "rule_user";
		public final static String ATTR_RULE_USER_TAGS = "tags";
	public final static String ATTR_SUGGESTION_ENABLE = "suggestion_enable";
	public final static String ATTR_SUGGESTION_ACTION_NAME = "suggestion_action_name";
	public final static String ATTR_SUGGESTION_ACTION_URL = "suggestion_action_url";
	public final static String ATTR_PURCHASE_OPTIONS = "purchase_options";
		public final static String ATTR_PURCHASE_OPTIONS_SCOPE = "scope";
		public final static String ATTR_PURCHASE_OPTIONS_PRICE_TYPE = "price_type";
		public final static String ATTR_PURCHASE_OPTIONS_PRICE_CURRENCY = "price_currency";
		public final static String ATTR_PURCHASE_OPTIONS_PRICE = "price";
		public final static String ATTR_PURCHASE_OPTIONS_EXE_PRICE = "exe_price";
		public final static String ATTR_PURCHASE_OPTIONS_DISCOUNT = "discount";
		public final static String ATTR_PURCHASE_OPTIONS_TICKET_LIFETIME_TYPE = "ticket_lifetime_type";
		public final static String ATTR_PURCHASE_OPTIONS_TICKET_LIFETIME = "ticket_lifetime";
	
	
	public final static String STATUS_INACTIVE = "inactive";
	public final static String STATUS_ACTIVE = "active";
	
	public final static String PURCHASE_OPTIONS_PRICE_TYPE_FIXED = "fixed";
	public final static String PURCHASE_OPTIONS_PRICE_TYPE_FREE = "free";
	public final static String PURCHASE_OPTIONS_PRICE_TYPE_ALT_PRICE = "alt_price";
	public final static String PURCHASE_OPTIONS_PRICE_TYPE_REFUSE = "refuse";
	public final static String PURCHASE_OPTIONS_PRICE_TYPE_DISCOUNT = "discount";
	public final static String PURCHASE_OPTIONS_PRICE_TYPE_COUPON = "coupon";
	
	public final static String PURCHASE_OPTIONS_PRICE_CURRENCY_RMB = "RMB";
	public final static String PURCHASE_OPTIONS_PRICE_CURRENCY_CREDIT = "credit";
	public final static String PURCHASE_OPTIONS_PRICE_CURRENCY_TICKET_TIME = "ticket_time";
	
	/**
	 * Also used by the nested classes' catch blocks, which report parse errors through
	 * ConfigureLog4J with this logger.
	 */
	private static Logger Log = Logger.getLogger(Offering.class);
	
	/**
	 * Defaults apply when a key is absent or JSON null: strings stay null, enable stays true and
	 * suggestion_enable stays false.
	 */
	public String offering_id = null; 
	public String name = null;
	public String description = null;
	public String status = null;
	public boolean enable = true;
	public String offering_class = null;
	public String effective_time = null;
	public String expiration_time = null;
	public RuleAsset rule_asset = null;
	public RuleUser rule_user = null;
	public boolean suggestion_enable = false;
	public String suggestion_action_name = null;
	public String suggestion_action_url = null;
	/**
	 * Stays null, not zero-length, when the JSON array is missing, null or empty, so callers must
	 * null-check before iterating.
	 */
	public PurchaseOption[] purchase_options = null;
	
	public static class RuleAsset{
		public String tags = null;
		public JSONObject extra = null;
		
		/**
		 * A null argument leaves both fields null; an extra value that is not a JSON object makes
		 * getJSONObject throw, which is logged, leaving extra null while tags keeps any value
		 * already read.
		 */
		public RuleAsset(JSONObject asset){
			if(asset != null){
				try{
					if(asset.has(ATTR_RULE_ASSET_TAGS) && !asset.isNull(ATTR_RULE_ASSET_TAGS))
						tags = asset.getString(ATTR_RULE_ASSET_TAGS);
					if(asset.has(ATTR_RULE_ASSET_EXTRA) && !asset.isNull(ATTR_RULE_ASSET_EXTRA))
						extra = asset.getJSONObject(ATTR_RULE_ASSET_EXTRA);
				}catch(JSONException e){
					ConfigureLog4J.printStackTrace(e,Log);
				}
			}
		}
	}
	
	public static class RuleUser{
		public String tags = null;

		/**
		 * Reads only the tags key; null input or an absent or JSON-null key leaves tags null.
		 */
		public RuleUser(JSONObject user){
			if(user != null){
				try{
					if(user.has(ATTR_RULE_USER_TAGS) && !user.isNull(ATTR_RULE_USER_TAGS))
						tags = user.getString(ATTR_RULE_USER_TAGS);
				}catch(JSONException e){
					ConfigureLog4J.printStackTrace(e,Log);
				}
			}
		}
	}
	
	public static class PurchaseOption{
		public String scope = null;
		public String price_type = null;
		public String price_currency = null;
		/**
		 * Numeric fields default to 0, so a missing price cannot be told apart from a zero price.
		 */
		public float price = 0;
		public float exe_price = 0;
		public float discount = 0;
		public String ticket_lifetime_type = null;
		public String ticket_lifetime = null;
		
		public PurchaseOption(JSONObject purchaseOption){
			if(purchaseOption != null){
				try{
					
					if(purchaseOption.has(ATTR_PURCHASE_OPTIONS_SCOPE) && !purchaseOption.isNull(ATTR_PURCHASE_OPTIONS_SCOPE))
						scope = purchaseOption.getString(ATTR_PURCHASE_OPTIONS_SCOPE);
					
					if(purchaseOption.has(ATTR_PURCHASE_OPTIONS_PRICE_TYPE) && !purchaseOption.isNull(ATTR_PURCHASE_OPTIONS_PRICE_TYPE))
						price_type = purchaseOption.getString(ATTR_PURCHASE_OPTIONS_PRICE_TYPE);
					
					if(purchaseOption.has(ATTR_PURCHASE_OPTIONS_PRICE_CURRENCY) && !purchaseOption.isNull(ATTR_PURCHASE_OPTIONS_PRICE_CURRENCY))
						price_currency = purchaseOption.getString(ATTR_PURCHASE_OPTIONS_PRICE_CURRENCY);
					
					// The value is fetched as a string and parsed with Float.valueOf, so a price
					// of "12.5" yields 12.5f.
					if(purchaseOption.has(ATTR_PURCHASE_OPTIONS_PRICE) && !purchaseOption.isNull(ATTR_PURCHASE_OPTIONS_PRICE))
						price = Float.valueOf(purchaseOption.getString(ATTR_PURCHASE_OPTIONS_PRICE));
					
					if(purchaseOption.has(ATTR_PURCHASE_OPTIONS_EXE_PRICE) && !purchaseOption.isNull(ATTR_PURCHASE_OPTIONS_EXE_PRICE))
						exe_price = Float.valueOf(purchaseOption.getString(ATTR_PURCHASE_OPTIONS_EXE_PRICE));
					
					// Unlike the other keys, discount is gated on JSONUtils.getString giving
					// non-empty text rather than on isNull, so text it reports as empty leaves
					// discount at 0 instead of being parsed.
					if(purchaseOption.has(ATTR_PURCHASE_OPTIONS_DISCOUNT) && !TextUtils.isEmpty(JSONUtils.getString(purchaseOption, ATTR_PURCHASE_OPTIONS_DISCOUNT)))
						discount = Float.valueOf(purchaseOption.getString(ATTR_PURCHASE_OPTIONS_DISCOUNT));
					
					if(purchaseOption.has(ATTR_PURCHASE_OPTIONS_TICKET_LIFETIME_TYPE) && !purchaseOption.isNull(ATTR_PURCHASE_OPTIONS_TICKET_LIFETIME_TYPE))
						ticket_lifetime_type = purchaseOption.getString(ATTR_PURCHASE_OPTIONS_TICKET_LIFETIME_TYPE);
					
					if(purchaseOption.has(ATTR_PURCHASE_OPTIONS_TICKET_LIFETIME) && !purchaseOption.isNull(ATTR_PURCHASE_OPTIONS_TICKET_LIFETIME))
						ticket_lifetime = purchaseOption.getString(ATTR_PURCHASE_OPTIONS_TICKET_LIFETIME);
					
				}catch(JSONException e){
					ConfigureLog4J.printStackTrace(e,Log);
				}
			}
		}
	}
	
	/**
	 * Fields are assigned in key order inside one try block, so if enable holds a value getBoolean
	 * cannot convert, the exception is logged and offering_class and every later field keep their
	 * defaults.
	 */
	public Offering(JSONObject offering){
		if(offering != null){
			try{
				if(offering.has(ATTR_OFFERING_ID) && !offering.isNull(ATTR_OFFERING_ID))
					offering_id = offering.getString(ATTR_OFFERING_ID);
				if(offering.has(ATTR_NAME) && !offering.isNull(ATTR_NAME))
					name = offering.getString(ATTR_NAME);
				if(offering.has(ATTR_DESCRIPTION) && !offering.isNull(ATTR_DESCRIPTION))
					description = offering.getString(ATTR_DESCRIPTION);
				if(offering.has(ATTR_STATUS) && !offering.isNull(ATTR_STATUS))
					status = offering.getString(ATTR_STATUS);
				if(offering.has(ATTR_ENABLE) && !offering.isNull(ATTR_ENABLE))
					enable = offering.getBoolean(ATTR_ENABLE);
				if(offering.has(ATTR_OFFERING_CLASS) && !offering.isNull(ATTR_OFFERING_CLASS))
					offering_class = offering.getString(ATTR_OFFERING_CLASS);
				if(offering.has(ATTR_EFFECTIVE_TIME) && !offering.isNull(ATTR_EFFECTIVE_TIME))
					effective_time = offering.getString(ATTR_EFFECTIVE_TIME);
				// Errors inside RuleAsset and RuleUser are caught in their own constructors and do
				// not stop the keys below; only a rule value that is not a JSON object does.
				if(offering.has(ATTR_RULE_ASSET) && !offering.isNull(ATTR_RULE_ASSET))
					rule_asset = new RuleAsset(offering.getJSONObject(ATTR_RULE_ASSET));
				if(offering.has(ATTR_RULE_USER) && !offering.isNull(ATTR_RULE_USER))
					rule_user = new RuleUser(offering.getJSONObject(ATTR_RULE_USER));
				if(offering.has(ATTR_SUGGESTION_ENABLE) && !offering.isNull(ATTR_SUGGESTION_ENABLE))
					suggestion_enable = offering.getBoolean(ATTR_SUGGESTION_ENABLE);
				if(offering.has(ATTR_SUGGESTION_ACTION_NAME) && !offering.isNull(ATTR_SUGGESTION_ACTION_NAME))
					suggestion_action_name = offering.getString(ATTR_SUGGESTION_ACTION_NAME);
				if(offering.has(ATTR_SUGGESTION_ACTION_URL) && !offering.isNull(ATTR_SUGGESTION_ACTION_URL))
					suggestion_action_url = offering.getString(ATTR_SUGGESTION_ACTION_URL);
				if(offering.has(ATTR_PURCHASE_OPTIONS) && !offering.isNull(ATTR_PURCHASE_OPTIONS)){
					JSONArray purchaseOptions = offering.getJSONArray(ATTR_PURCHASE_OPTIONS);
					// The array is sized to the JSON length; with 3 elements, a non-object at
					// index 1 throws from getJSONObject, leaving slot 0 filled and slots 1 and 2
					// null.
					if(purchaseOptions != null && purchaseOptions.length() > 0){
						purchase_options = new PurchaseOption[purchaseOptions.length()];
						for(int i = 0;i < purchaseOptions.length();i++){
							purchase_options[i] = new PurchaseOption(purchaseOptions.getJSONObject(i));
						}
					}
				}
			}catch(JSONException e){
				ConfigureLog4J.printStackTrace(e,Log);
			}
		}
	}
	
	/**
	 * updateUseCoupon does nothing unless both are set and the user is logged in; nothing in this
	 * class assigns them.
	 */
	protected User mUser = null;
	protected Asset mAsset = null;
	protected String specification = null;
	/**
	 * Set only by a successful updateUseCoupon, from the pool thread, to the coupon whose check
	 * supplied the current purchase_options.
	 */
	public String coupon_id = null;
	/**
	 * 更新资产的优惠价格
	 * @param coupon_id 优惠券id
	 * @param wHandler 回调
	 * @return 是否合法参数
	 */
	public boolean updateUseCoupon(String coupon_id,Handler wHandler){
		// These checks run on the caller's thread; if any fails, the method returns false at once
		// and no message is sent to wHandler.
		if(!TextUtils.isEmpty(coupon_id) && mUser != null && mUser.getIsLogin() && mAsset != null ){
			// The coupon id and handler are passed to MyRunnable, and run reads the coupon id back
			// from its obj field on the pool thread.
			AquaPaas.fixedThreadPool.execute(new MyRunnable(coupon_id,wHandler){
				@Override
				public void run() {
					String coupon_id = (String)obj;
					CheckTicket check = new CheckTicket(mUser,mAsset,true);
					XHResult result = check.check(coupon_id, true);
					// Success is cleared first so that a good server response still reports
					// failure unless the returned list contains this offering.
					result.setIsSuccess(false);
					if(result.isResponseSuccess()){
						if(check.offerings != null ){
							for(Offering offering : check.offerings){
								// Offerings are matched by id ignoring case; on the first match
								// this object adopts the coupon id and the matched offering's
								// purchase options array in place of its own.
								if(offering.offering_id.equalsIgnoreCase(Offering.this.offering_id)){
									result.setIsSuccess(true);
									Offering.this.coupon_id = coupon_id;
									Offering.this.purchase_options = offering.purchase_options;
									break;
								}
							}
						}
					}
					// The handler gets a message on every path once queued, whether the check
					// failed, returned no offerings or found no match; only the result's success
					// flag tells them apart.
					wHandler.sendMessage(result.toMessage());
				}
			});
			// True means only that the check was queued, not that the coupon applies to this
			// offering.
			return true;
		}else
			return false;
	}
}
