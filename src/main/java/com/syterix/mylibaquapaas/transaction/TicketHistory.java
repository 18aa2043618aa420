/*
 * Turns one ticket-history JSON entry into an object in a single constructor pass; nothing is sent
 * to the server here. Most fields are copied only when present and non-null. The time is parsed
 * into both epoch milliseconds and a display string, and a nested ticket0 entry becomes a full
 * Ticket tied to the same user. Parsing errors are logged rather than thrown, so the object can
 * end up only partly filled.
 */
package com.syterix.mylibaquapaas.transaction;

import android.text.TextUtils;

import com.syterix.mylibaquapaas.User;
import com.syterix.mylibbase.JSONUtils;
import com.syterix.mylibprintlog.ConfigureLog4J;
import com.syterix.mylibprintlog.Logger;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class TicketHistory {
	private static Logger Log = Logger.getLogger(TicketHistory.class);

	public static final String ATTR_TICKET_ID = "ticket_id";
	public static final String ATTR_APP_KEY = "app_key";
	public static final String ATTR_USER_ID = "user_id";
	public static final String ATTR_OPERATION = "operation";
	/**
	 * Raw timestamp key; it feeds createTime and longCreateTime rather than a field of the same
	 * name.
	 */
	public static final String ATTR_TIME = "time";
	public static final String ATTR_TICKET0 = "ticket0";
	public static final String ATTR_ASSET_TYPE = "asset_type";
	public static final String ATTR_ASSET_ID = "asset_id";
	public static final String ATTR_TICKET_TOKEN = "ticket_token";
	public static final String ATTR_METADATA = "metadata";
	public static final String ATTR_UPDATE_TIME = "update_time";
	public static final String ATTR_PRODUCT_USED_QUOTA = "product_used_quota";
	public static final String ATTR_OFFERING_USED_QUOTA = "offering_used_quota";
	public static final String ATTR_USED_TOTAL_QUOTA = "used_total_quota";

	public User mUser = null;
	public String ticket_id = null;
	public String app_key = null;
	public String user_id = null;
	public String operation = null;
	/**
	 * The time reformatted as yyyy-MM-dd HH:mm:ss in the device's default time zone; stays null
	 * when absent or unparseable.
	 */
	public String createTime = null;
	/**
	 * The time as milliseconds since the epoch; stays 0 when absent or unparseable.
	 */
	public long longCreateTime = 0;
	public Ticket ticket0 = null;
	public String asset_type = null;
	public String asset_id = null;
	public String ticket_token = null;
	public JSONObject metadata = null;
	public String update_time = null;
	public int product_used_quota = 0;
	public int offering_used_quota = 0;
	public int used_total_quota = 0;
	
	public TicketHistory(User user,JSONObject ticketHistoryJSONObject){
		this.mUser = user;
		try {
			if(ticketHistoryJSONObject.has(ATTR_TICKET_ID) && !ticketHistoryJSONObject.isNull(ATTR_TICKET_ID)){
				this.ticket_id = ticketHistoryJSONObject.getString(ATTR_TICKET_ID);
			}
			if(ticketHistoryJSONObject.has(ATTR_APP_KEY) && !ticketHistoryJSONObject.isNull(ATTR_APP_KEY)){
				this.app_key = ticketHistoryJSONObject.getString(ATTR_APP_KEY);
			}
			if(ticketHistoryJSONObject.has(ATTR_USER_ID) && !ticketHistoryJSONObject.isNull(ATTR_USER_ID)){
				this.user_id = ticketHistoryJSONObject.getString(ATTR_USER_ID);
			}
			if(ticketHistoryJSONObject.has(ATTR_OPERATION) && !ticketHistoryJSONObject.isNull(ATTR_OPERATION)){
				this.operation = ticketHistoryJSONObject.getString(ATTR_OPERATION);
			}
			if(ticketHistoryJSONObject.has(ATTR_TIME) && !ticketHistoryJSONObject.isNull(ATTR_TIME)){
				// The input pattern expects a numeric offset such as +0800 after the seconds. Both
				// formatters are local to this call, so no instance is shared between threads.
				// Text that does not match skips only these two fields, because the ParseException
				// is caught here and the remaining fields still parse.
				SimpleDateFormat sdfA = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ");
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				try {
					Date dateA = sdfA.parse(ticketHistoryJSONObject.getString(ATTR_TIME));
					// Both outputs come from one parsed instant, so createTime shows the same
					// moment in local time.
					this.longCreateTime = dateA.getTime();
					this.createTime = sdf.format(new Date(this.longCreateTime));
				} catch (ParseException e) {
					ConfigureLog4J.printStackTrace(e, Log);
				}
			}
			if(ticketHistoryJSONObject.has(ATTR_TICKET0) && !ticketHistoryJSONObject.isNull(ATTR_TICKET0)){
				// ticket0 goes through Ticket's own parser, including its nested product, with the
				// same user.
				this.ticket0 = new Ticket(this.mUser,ticketHistoryJSONObject.getJSONObject(ATTR_TICKET0));
			}
			if(ticketHistoryJSONObject.has(ATTR_ASSET_TYPE) && !ticketHistoryJSONObject.isNull(ATTR_ASSET_TYPE)){
				this.asset_type = ticketHistoryJSONObject.getString(ATTR_ASSET_TYPE);
			}
			if(ticketHistoryJSONObject.has(ATTR_ASSET_ID) && !ticketHistoryJSONObject.isNull(ATTR_ASSET_ID)){
				this.asset_id = ticketHistoryJSONObject.getString(ATTR_ASSET_ID);
			}
			if(ticketHistoryJSONObject.has(ATTR_TICKET_TOKEN) && !ticketHistoryJSONObject.isNull(ATTR_TICKET_TOKEN)){
				this.ticket_token = ticketHistoryJSONObject.getString(ATTR_TICKET_TOKEN);
			}
			if(ticketHistoryJSONObject.has(ATTR_METADATA) && !ticketHistoryJSONObject.isNull(ATTR_METADATA)){
				this.metadata = ticketHistoryJSONObject.getJSONObject(ATTR_METADATA);
			}
			if(ticketHistoryJSONObject.has(ATTR_UPDATE_TIME) && !ticketHistoryJSONObject.isNull(ATTR_UPDATE_TIME)){
				this.update_time = ticketHistoryJSONObject.getString(ATTR_UPDATE_TIME);
			}
			if(ticketHistoryJSONObject.has(ATTR_PRODUCT_USED_QUOTA) && !ticketHistoryJSONObject.isNull(ATTR_PRODUCT_USED_QUOTA)){
				// An empty string is skipped so the counter keeps 0; getInt accepts numeric
				// strings.
				if(!TextUtils.isEmpty(ticketHistoryJSONObject.getString(ATTR_PRODUCT_USED_QUOTA))){
					this.product_used_quota = ticketHistoryJSONObject.getInt(ATTR_PRODUCT_USED_QUOTA);
				}
			}
			if(ticketHistoryJSONObject.has(ATTR_OFFERING_USED_QUOTA) && !ticketHistoryJSONObject.isNull(ATTR_OFFERING_USED_QUOTA)){
				if(!TextUtils.isEmpty(ticketHistoryJSONObject.getString(ATTR_OFFERING_USED_QUOTA))){
					this.offering_used_quota = ticketHistoryJSONObject.getInt(ATTR_OFFERING_USED_QUOTA);
				}
			}		
			// Unlike the two counters above, presence here is checked through JSONUtils.getString.
			if(!TextUtils.isEmpty(JSONUtils.getString(ticketHistoryJSONObject, ATTR_USED_TOTAL_QUOTA))){
				this.used_total_quota = ticketHistoryJSONObject.getInt(ATTR_USED_TOTAL_QUOTA);
			}	
		} catch (JSONException e) {
			// A JSONException, such as one from a non-numeric counter, ends parsing at that field,
			// and later fields keep their defaults.
			ConfigureLog4J.printStackTrace(e, Log);
		}
	}
}
