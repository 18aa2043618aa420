/*
 * Holds one ticket record parsed from JSON and talks to the server about it. The constructor and
 * both network calls pass JSON through setByJSONObject, so a server reply is merged into the same
 * instance and overwrites only the fields the reply carries. validateTicket and the synchronous
 * useTicket follow one pattern. Each checks for a logged-in user and a ticket id, builds a
 * condition object and calls the user's request method. Each reports through an XHResult whose
 * success flag is set only after the reply parses. The Handler overload of useTicket runs the
 * synchronous one on a shared thread pool and posts its result as a message.
 */
package com.syterix.mylibaquapaas.transaction;

import android.os.Handler;
import android.text.TextUtils;

import com.syterix.mylibaquapaas.AquaPaas;
import com.syterix.mylibaquapaas.User;
import com.syterix.mylibaquapaas.product.Product;
import com.syterix.mylibbase.JSONUtils;
import com.syterix.mylibbase.thread.MyRunnable;
import com.syterix.mylibprintlog.ConfigureLog4J;
import com.syterix.mylibprintlog.Logger;
import com.syterix.mylibxhr.XHResult;
import com.syterix.mylibxhr.xhr;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Ticket{
	private static Logger Log = Logger.getLogger(Ticket.class);
	
	public static final String TYPE_NORMAL = "normal";
	public static final String TYPE_TEMP = "temp";
	
	/**
	 * JSON keys read by setByJSONObject; ATTR_USER_ID, ATTR_TICKET_ID and ATTR_METADATA also name
	 * request conditions.
	 */
	public static final String ATTR_TICKET_ID = "ticket_id";
	public static final String ATTR_TYPE = "type";
	public static final String ATTR_TITLE = "title";
	public static final String ATTR_ASSET_TYPE = "asset_type";
	public static final String ATTR_ASSET_ID = "asset_id";
	public static final String ATTR_ORDER_ID = "order_id";
	public static final String ATTR_OFFERINT_ID = "offerint_id";
	public static final String ATTR_USER_ID = "user_id";
	public static final String ATTR_CREATE_TIME = "create_time";
	public static final String ATTR_EFFECTIVE_TIME = "effective_time";
	public static final String ATTR_EXPIRE_TIME = "expire_time";
	public static final String ATTR_COUPON_ID = "coupon_id";
	public static final String ATTR_SUSPEND_POSITION = "suspend_position";
	public static final String ATTR_METADATA = "metadata";
	public static final String ATTR_TAGS = "tags";
	public static final String ATTR_PRODUCT = "product";	
	public static final String ATTR_PRODUCT_USED_QUOTA = "product_used_quota";	
	public static final String ATTR_TICKET_TOKEN = "ticket_token";	
	public static final String ATTR_ASSET_SPECIFICATION = "asset_specification";
	public static final String ATTR_USER_NAME = "user_name";
	public static final String ATTR_TVBS_PO_ID = "tvbs_po_id";
	public static final String ATTR_BATCH_NO = "batch_no";
	public static final String ATTR_APP_KEY = "app_key";
	public static final String ATTR_OFFERING_QUOTA = "offering_quota";
	public static final String ATTR_OFFERING_USED_QUOTA = "offering_used_quota";
	public static final String ATTR_USER_DOMAIN = "user_domain";
	public static final String ATTR_HOME_ID = "home_id";
	public static final String ATTR_OFFERING_PERIOD_AVAILABLE = "offering_period_available";
	public static final String ATTR_OFFERING_PERIOD = "offering_period";
	public static final String ATTR_OFFERING_TOTAL_QUOTA = "offering_total_quota";
	public static final String ATTR_OFFERING_PERIOD_COUNT = "offering_period_count";
	public static final String ATTR_USED_PERIOD_COUNT = "used_period_count";
	public static final String ATTR_USED_TOTAL_QUOTA = "used_total_quota";
	public static final String ATTR_CURRENT_PERIOD_START_TIME = "current_period_start_time";
	public static final String ATTR_CURRENT_PERIOD_END_TIME = "current_period_end_time";
	public static final String ATTR_FIRST_PERIOD_START_TIME = "first_period_start_time";
	public static final String ATTR_LAST_PERIOD_END_TIME = "last_period_end_time";
	public static final String ATTR_RESET_PERIOD_USED_QUOTA_TIME = "reset_period_used_quota_time";
	
	/**
	 * User whose session makes the requests; it is also passed to a nested Product. Requests are
	 * skipped when it is null or not logged in.
	 */
	public User mUser = null;
	public String ticket_id = null;
	public String type = null;
	public String title = null;
	public String asset_type = null;
	public String asset_id = null;
	public String order_id = null;
	public String offerint_id = null;
	public String user_id = null;
	public String create_time = null;
	public String effective_time = null;
	public String expire_time = null;
	public String coupon_id = null;
	/**
	 * Stays -1 unless the JSON has a non-empty suspend_position, which is parsed from its text as
	 * a decimal, so "125.5" gives 125.5.
	 */
	public double suspend_position = -1;
	public JSONObject metadata = null;
	public String tags[] = null;
	public Product product = null;
	/**
	 * Quota and period counters here and below stay 0 when their keys are absent or empty.
	 */
	public int product_used_quota = 0;
	public String ticket_token = null;
	public String asset_specification = null;
	public String user_name = null;
	public String tvbs_po_id = null;
	public String batch_no = null;
	public String app_key = null;
	public int offering_quota = 0;
	public int offering_used_quota = 0;
	public String user_domain = null;
	public String home_id = null;
	public int offering_period_available = 0;
	public String offering_period = null;
	public int offering_total_quota = 0;
	public int offering_period_count = 0;
	public int used_period_count = 0;
	public int used_total_quota = 0;
	public String current_period_start_time = null;
	public String current_period_end_time = null;
	public String first_period_start_time = null;
	public String last_period_end_time = null;
	public String reset_period_used_quota_time = null;

	
	/**
	 * The user is stored before parsing because setByJSONObject hands mUser to the nested Product.
	 */
	public Ticket(User user,JSONObject ticketJSONObject){
		this.mUser = user;
		setByJSONObject(ticketJSONObject);
	}
	
	/**
	 * Copies each present field from the JSON onto this ticket. A key that is missing, null or
	 * empty keeps the field's current value instead of resetting it, which is what lets a partial
	 * server reply update an existing ticket. The whole body is one try block, so a JSONException
	 * on one field, such as a non-numeric quota, stops parsing there: earlier fields are already
	 * updated and later ones keep their old values.
	 */
	public void setByJSONObject(JSONObject object){
		try {
			if(object.has(ATTR_TICKET_ID) && !object.isNull(ATTR_TICKET_ID)){
				this.ticket_id = object.getString(ATTR_TICKET_ID);
			}
			if(object.has(ATTR_TYPE) && !object.isNull(ATTR_TYPE)){
				this.type = object.getString(ATTR_TYPE);
			}
			if(object.has(ATTR_TITLE) && !object.isNull(ATTR_TITLE)){
				this.title = object.getString(ATTR_TITLE);
			}
			if(object.has(ATTR_ASSET_TYPE) && !object.isNull(ATTR_ASSET_TYPE)){
				this.asset_type = object.getString(ATTR_ASSET_TYPE);
			}
			if(object.has(ATTR_ASSET_ID) && !object.isNull(ATTR_ASSET_ID)){
				this.asset_id = object.getString(ATTR_ASSET_ID);
			}
			if(object.has(ATTR_ORDER_ID) && !object.isNull(ATTR_ORDER_ID)){
				this.order_id = object.getString(ATTR_ORDER_ID);
			}
			if(object.has(ATTR_OFFERINT_ID) && !object.isNull(ATTR_OFFERINT_ID)){
				this.offerint_id = object.getString(ATTR_OFFERINT_ID);
			}
			if(object.has(ATTR_USER_ID) && !object.isNull(ATTR_USER_ID)){
				this.user_id = object.getString(ATTR_USER_ID);
			}
			if(object.has(ATTR_CREATE_TIME) && !object.isNull(ATTR_CREATE_TIME)){
				this.create_time = object.getString(ATTR_CREATE_TIME);
			}
			if(object.has(ATTR_EFFECTIVE_TIME) && !object.isNull(ATTR_EFFECTIVE_TIME)){
				this.effective_time = object.getString(ATTR_EFFECTIVE_TIME);
			}
			if(object.has(ATTR_EXPIRE_TIME) && !object.isNull(ATTR_EXPIRE_TIME)){
				this.expire_time = object.getString(ATTR_EXPIRE_TIME);
			}
			if(object.has(ATTR_COUPON_ID) && !object.isNull(ATTR_COUPON_ID)){
				this.coupon_id = object.getString(ATTR_COUPON_ID);
			}
			if(object.has(ATTR_SUSPEND_POSITION) && !object.isNull(ATTR_SUSPEND_POSITION)){
				// getString turns a number into its text, so both 12 and "12" pass this check
				// while an empty string is skipped.
				if(!TextUtils.isEmpty(object.getString(ATTR_SUSPEND_POSITION))){
					this.suspend_position = Double.valueOf(object.getString(ATTR_SUSPEND_POSITION));
				}
			}
			if(object.has(ATTR_METADATA) && !object.isNull(ATTR_METADATA)){
				this.metadata = object.getJSONObject(ATTR_METADATA);
			}
			// A new array replaces any earlier tags each time; every element is read as text.
			if(object.has(ATTR_TAGS) && !object.isNull(ATTR_TAGS)){
				JSONArray tagsJSONArray = object.getJSONArray(ATTR_TAGS);
				tags = new String[tagsJSONArray.length()];
				for(int i = 0;i< tagsJSONArray.length();i++){
					tags[i] = tagsJSONArray.getString(i);
				}
			}
			if(object.has(ATTR_PRODUCT) && !object.isNull(ATTR_PRODUCT)){
				// Builds a fresh Product that shares this ticket's user.
				this.product = new Product(this.mUser,object.getJSONObject(ATTR_PRODUCT));
			}
			if(object.has(ATTR_PRODUCT_USED_QUOTA) && !object.isNull(ATTR_PRODUCT_USED_QUOTA)){
				if(!TextUtils.isEmpty(object.getString(ATTR_PRODUCT_USED_QUOTA))){
					// getInt also accepts a numeric string, so "3" yields 3.
					this.product_used_quota = object.getInt(ATTR_PRODUCT_USED_QUOTA);
				}
			}
			if(object.has(ATTR_TICKET_TOKEN) && !object.isNull(ATTR_TICKET_TOKEN)){
				this.ticket_token = object.getString(ATTR_TICKET_TOKEN);
			}
			if(object.has(ATTR_ASSET_SPECIFICATION) && !object.isNull(ATTR_ASSET_SPECIFICATION)){
				this.asset_specification = object.getString(ATTR_ASSET_SPECIFICATION);
			}			
			// From here on, presence is tested through JSONUtils.getString, and the value is then
			// read again directly from the object.
			if(!TextUtils.isEmpty(JSONUtils.getString(object, ATTR_USER_NAME))){
				this.user_name = object.getString(ATTR_USER_NAME);
			}	
			if(!TextUtils.isEmpty(JSONUtils.getString(object, ATTR_TVBS_PO_ID))){
				this.tvbs_po_id = object.getString(ATTR_TVBS_PO_ID);
			}	
			if(!TextUtils.isEmpty(JSONUtils.getString(object, ATTR_BATCH_NO))){
				this.batch_no = object.getString(ATTR_BATCH_NO);
			}	
			if(!TextUtils.isEmpty(JSONUtils.getString(object, ATTR_APP_KEY))){
				this.app_key = object.getString(ATTR_APP_KEY);
			}	
			if(!TextUtils.isEmpty(JSONUtils.getString(object, ATTR_OFFERING_QUOTA))){
				this.offering_quota = object.getInt(ATTR_OFFERING_QUOTA);
			}	
			if(!TextUtils.isEmpty(JSONUtils.getString(object, ATTR_OFFERING_USED_QUOTA))){
				this.offering_used_quota = object.getInt(ATTR_OFFERING_USED_QUOTA);
			}	
			if(!TextUtils.isEmpty(JSONUtils.getString(object, ATTR_USER_DOMAIN))){
				this.user_domain = object.getString(ATTR_USER_DOMAIN);
			}	
			if(!TextUtils.isEmpty(JSONUtils.getString(object, ATTR_HOME_ID))){
				this.home_id = object.getString(ATTR_HOME_ID);
			}	
			if(!TextUtils.isEmpty(JSONUtils.getString(object, ATTR_OFFERING_PERIOD_AVAILABLE))){
				this.offering_period_available = object.getInt(ATTR_OFFERING_PERIOD_AVAILABLE);
			}	
			if(!TextUtils.isEmpty(JSONUtils.getString(object, ATTR_OFFERING_PERIOD))){
				this.offering_period = object.getString(ATTR_OFFERING_PERIOD);
			}	
			if(!TextUtils.isEmpty(JSONUtils.getString(object, ATTR_OFFERING_TOTAL_QUOTA))){
				this.offering_total_quota = object.getInt(ATTR_OFFERING_TOTAL_QUOTA);
			}	
			if(!TextUtils.isEmpty(JSONUtils.getString(object, ATTR_OFFERING_PERIOD_COUNT))){
				this.offering_period_count = object.getInt(ATTR_OFFERING_PERIOD_COUNT);
			}	
			if(!TextUtils.isEmpty(JSONUtils.getString(object, ATTR_USED_PERIOD_COUNT))){
				this.used_period_count = object.getInt(ATTR_USED_PERIOD_COUNT);
			}	
			if(!TextUtils.isEmpty(JSONUtils.getString(object, ATTR_USED_TOTAL_QUOTA))){
				this.used_total_quota = object.getInt(ATTR_USED_TOTAL_QUOTA);
			}	
			if(!TextUtils.isEmpty(JSONUtils.getString(object, ATTR_CURRENT_PERIOD_START_TIME))){
				this.current_period_start_time = object.getString(ATTR_CURRENT_PERIOD_START_TIME);
			}	
			if(!TextUtils.isEmpty(JSONUtils.getString(object, ATTR_CURRENT_PERIOD_END_TIME))){
				this.current_period_end_time = object.getString(ATTR_CURRENT_PERIOD_END_TIME);
			}	
			if(!TextUtils.isEmpty(JSONUtils.getString(object, ATTR_FIRST_PERIOD_START_TIME))){
				this.first_period_start_time = object.getString(ATTR_FIRST_PERIOD_START_TIME);
			}	
			if(!TextUtils.isEmpty(JSONUtils.getString(object, ATTR_LAST_PERIOD_END_TIME))){
				this.last_period_end_time = object.getString(ATTR_LAST_PERIOD_END_TIME);
			}	
			if(!TextUtils.isEmpty(JSONUtils.getString(object, ATTR_RESET_PERIOD_USED_QUOTA_TIME))){
				this.reset_period_used_quota_time = object.getString(ATTR_RESET_PERIOD_USED_QUOTA_TIME);
			}	
		} catch (JSONException e) {
			// Errors are only logged; the caller gets no signal that parsing stopped early.
			ConfigureLog4J.printStackTrace(e, Log);
		}
	}
	
	/**
	 * Asks the server to validate this ticket and refreshes it from the reply; isSync is passed
	 * straight to the user's request method. Without a user, a login or a ticket id, no request is
	 * made, and the returned result stays unsuccessful with no response set.
	 */
	public XHResult validateTicket(boolean isSync){
		XHResult result = new XHResult(false);
		if((mUser != null) && mUser.getIsLogin() && (!TextUtils.isEmpty(ticket_id))){
			JSONObject conditionJSONObject = new JSONObject();
			try {
				// Here the ticket is identified in the query conditions, whereas useTicket puts it
				// in the path.
				conditionJSONObject.put(Ticket.ATTR_USER_ID, mUser.user_id);
				conditionJSONObject.put(Ticket.ATTR_TICKET_ID, ticket_id);
			} catch (Exception e) {
				ConfigureLog4J.printStackTrace(e, Log);
			}			
			xhr.xhrResponse response = mUser.getXhrResponse("GET", "/ticket/validation", conditionJSONObject, null, null, isSync);
			result.setResponse(response);
			// Success needs a successful response and a non-empty body that parses as a JSON
			// object. A body that fails to parse leaves the response set but the success flag
			// false.
			if(result.isResponseSuccess() && (!TextUtils.isEmpty(response.result))){
				try {
					JSONObject updatedTicketObject = new JSONObject(response.result);
					// Merges into this instance, so anyone holding this ticket sees the new
					// values.
					this.setByJSONObject(updatedTicketObject);
					result.setIsSuccess(true);
				} catch (JSONException e) {
					ConfigureLog4J.printStackTrace(e, Log);
				}			
			}
		}		
		return result;
	}
	
	/**
	 * Marks this ticket as used on the server, optionally with metadata, then merges the returned
	 * ticket into this one. The same preconditions and success rules as validateTicket apply.
	 */
	public XHResult useTicket(JSONObject metadataObject,boolean isSync){
		XHResult result = new XHResult(false);
		if((mUser != null) && mUser.getIsLogin() && (!TextUtils.isEmpty(ticket_id))){
			JSONObject conditionJSONObject = new JSONObject();
			try {
				conditionJSONObject.put(Ticket.ATTR_USER_ID, mUser.user_id);
				// Metadata is flattened into one string rather than sent as an object. Each key is
				// joined to its value read through JSONUtils.getString, and every pair ends with a
				// comma, so keys a and b give "a:<value of a>,b:<value of b>,".
				if(metadataObject != null){
					JSONArray names = metadataObject.names();
					String metadataValue = "";
					if(names.length() > 0){
						for(int i = 0; i < names.length(); i++){
							metadataValue += (JSONUtils.getString(names, i) + ":" + JSONUtils.getString(metadataObject, JSONUtils.getString(names, i)) + ",");
						}
					}
					conditionJSONObject.put(Ticket.ATTR_METADATA, metadataValue);
				}
			} catch (Exception e) {
				ConfigureLog4J.printStackTrace(e, Log);
			}			
			// The ticket id goes into the request path; the condition object carries only user_id
			// and, when given, metadata.
			xhr.xhrResponse response = mUser.getXhrResponse("POST", "/ticket/" + ticket_id + "/use", conditionJSONObject, null, null, isSync);
			result.setResponse(response);
			if(result.isResponseSuccess() && (!TextUtils.isEmpty(response.result))){
				try {
					JSONObject updatedTicketObject = new JSONObject(response.result);
					this.setByJSONObject(updatedTicketObject);
					result.setIsSuccess(true);
				} catch (JSONException e) {
					ConfigureLog4J.printStackTrace(e, Log);
				}			
			}
		}
		return result;
	}
	
	/**
	 * Asynchronous form: it returns true once the work is queued and false when the preconditions
	 * fail, in which case wHandler never gets a message. The queued task runs the synchronous
	 * useTicket and sends its XHResult as a message to wHandler, which handles it on that
	 * handler's own thread.
	 */
	public boolean useTicket(final JSONObject metadataObject,final Handler wHandler){
		boolean result = false;
		if((mUser != null) && mUser.getIsLogin() && (!TextUtils.isEmpty(ticket_id))){
			AquaPaas.fixedThreadPool.execute(new MyRunnable(metadataObject,wHandler) {
				@Override
				public void run() {
					// The metadata is read back from the runnable's obj field rather than from the
					// captured parameter.
					JSONObject metadataObject = (JSONObject)obj;
					// Passing true makes the request block this pool thread instead of the
					// caller's.
					wHandler.sendMessage(useTicket(metadataObject,true).toMessage());
				}			
			});
			result = true;
		}
		return result;
	}
}
