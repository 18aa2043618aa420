/*
 * Fetches and caches the user's tickets, optionally narrowed by asset type, asset id and
 * specification. update sends a blocking request with whichever filters are non-empty. It then
 * rebuilds the cached list while holding its lock. getList copies the current entries out under
 * the same lock, so it never sees a half-built list.
 */
package com.syterix.mylibaquapaas.transaction;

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

public class TicketList {
	private static Logger Log = Logger.getLogger(TicketList.class);

	private User mUser = null;	
	private String asset_type = null;
	private String asset_id = null;
	/**
	 * Sent under the asset_specification key.
	 */
	private String specification = null;
	private final ArrayList<Ticket> list = new ArrayList<>();
	
	public TicketList(User user,String asset_type,String asset_id,String specification){
		this.mUser = user;
		this.asset_id = asset_id;
		this.asset_type = asset_type;
		this.specification = specification;
	}
	
	/**
	 * Only changes the filter; the cached list keeps its contents until the next update.
	 */
	public void setAssetType(String asset_type){
		this.asset_type = asset_type;
	}
	
	public XHResult update(){
		XHResult result = new XHResult(false);
		// No request when logged out, and the previous list is kept.
		if(mUser.getIsLogin()){
			JSONObject conditionJSONObject = new JSONObject();
			try {
				conditionJSONObject.put(Ticket.ATTR_USER_ID, mUser.user_id);
				// Null or empty filters are left out of the request rather than sent blank.
				if(!TextUtils.isEmpty(asset_type)){
					conditionJSONObject.put(Ticket.ATTR_ASSET_TYPE, asset_type);
				}
				if(!TextUtils.isEmpty(asset_id)){
					conditionJSONObject.put(Ticket.ATTR_ASSET_ID, asset_id);
				}
				if(!TextUtils.isEmpty(specification)){
					conditionJSONObject.put(Ticket.ATTR_ASSET_SPECIFICATION, specification);
				}
			} catch (Exception e) {
				ConfigureLog4J.printStackTrace(e, Log);
			}
			xhr.xhrResponse response = mUser.getXhrResponse("GET", "/ticket/tickets/general", conditionJSONObject, null, null, true);
			result.setResponse(response);
			synchronized (list) {
				// Cleared first, so any failure after the request leaves an empty list.
				list.clear();
				if(result.isResponseSuccess() && (!TextUtils.isEmpty(response.result))){
					try {
						JSONArray ticketListJSONArray = new JSONArray(response.result);
						for(int i = 0; i < ticketListJSONArray.length(); i++){
							if(!ticketListJSONArray.isNull(i)){
								// Each Ticket gets this list's user, so it can make its own
								// validate and use requests.
								list.add(new Ticket(mUser,ticketListJSONArray.getJSONObject(i)));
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
	
	/**
	 * Fills and returns out, or a new list when out is null; the Ticket objects are shared with
	 * the cache.
	 */
	public ArrayList<Ticket> getList(ArrayList<Ticket> out){
		if(out == null){
			out = new ArrayList<>();
		}else{
			out.clear();
		}
		synchronized(list){
			out.addAll(list);
		}
		return out;
	}
	
	@Override
	protected void finalize() throws Throwable {
		list.clear();
		super.finalize();
	}
}
