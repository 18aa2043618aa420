/*
 * Fetches and caches the history entries for one ticket. update makes a blocking request filtered
 * by user, the fixed operation and the ticket id, then rebuilds the cached list. getList hands out
 * a copy of that list. Both lock the same list, so a reader sees either the old contents or the
 * fully rebuilt ones.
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

public class TicketHistoryList {
	private static Logger Log = Logger.getLogger(TicketHistoryList.class);

	private User mUser = null;	
	/**
	 * Always sent as the operation filter; no method changes it.
	 */
	private String operation = "USE_TICKET";
	private String ticket_id = null;
	private final ArrayList<TicketHistory> list = new ArrayList<>();
	
	/**
	 * Rejects a null or empty ticket_id up front, so update always sends the ticket_id filter.
	 */
	public TicketHistoryList(User user,String ticket_id) throws Exception{
		this.mUser = user;
		if(TextUtils.isEmpty(ticket_id)){
			throw new Exception("ticket_id is empty.");
		}
		this.ticket_id = ticket_id;
	}
	
	public XHResult update(){
		XHResult result = new XHResult(false);
		// When the user is not logged in, nothing is sent and the cached list is left as it was.
		if(mUser.getIsLogin()){
			JSONObject conditionJSONObject = new JSONObject();
			try {
				conditionJSONObject.put(TicketHistory.ATTR_USER_ID, mUser.user_id);
				if(!TextUtils.isEmpty(operation)){
					conditionJSONObject.put(TicketHistory.ATTR_OPERATION, operation);
				}
				if(!TextUtils.isEmpty(ticket_id)){
					conditionJSONObject.put(TicketHistory.ATTR_TICKET_ID, ticket_id);
				}
			} catch (Exception e) {
				ConfigureLog4J.printStackTrace(e, Log);
			}
			xhr.xhrResponse response = mUser.getXhrResponse("GET", "/ticket/tickethistorys", conditionJSONObject, null, null, true);
			result.setResponse(response);
			// The list is cleared before the reply is checked, so a failed or unparseable request
			// leaves it empty rather than stale.
			synchronized (list) {
				list.clear();
				if(result.isResponseSuccess() && (!TextUtils.isEmpty(response.result))){
					try {
						JSONArray tickteHistoryListJSONArray = new JSONArray(response.result);
						for(int i = 0; i < tickteHistoryListJSONArray.length(); i++){
							// Null array slots are skipped, so the list can be shorter than the
							// reply array.
							if(!tickteHistoryListJSONArray.isNull(i)){
								list.add(new TicketHistory(mUser,tickteHistoryListJSONArray.getJSONObject(i)));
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
	 * Reuses out when given, clearing it first; the entries themselves are shared with the cache,
	 * not copied.
	 */
	public ArrayList<TicketHistory> getList(ArrayList<TicketHistory> out){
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
