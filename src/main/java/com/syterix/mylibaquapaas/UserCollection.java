/*
 * Holds a cached copy of one user collection, addressed as /usercoll/{type}/{name}, and keeps it
 * in step with the server through a logged-in User. get fetches the collection and creates it with
 * a POST when the server answers 404. The add and delete methods call the server first and then
 * patch the cached users array locally, falling back to a full get when there is no cached array.
 * setByJSONObject is the one place cached fields are written from JSON, and clear wipes them. Each
 * request method returns its initial result untouched unless mUser is set and logged in.
 */
package com.syterix.mylibaquapaas;

import android.os.Handler;
import android.text.TextUtils;

import com.syterix.mylibbase.Payload;
import com.syterix.mylibbase.thread.MyRunnable;
import com.syterix.mylibprintlog.ConfigureLog4J;
import com.syterix.mylibprintlog.Logger;
import com.syterix.mylibxhr.XHResult;
import com.syterix.mylibxhr.xhr;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserCollection extends Payload{
	private static Logger Log = Logger.getLogger(UserCollection.class);
	
	public final static String ATTR_ID = "id";
	public final static String ATTR_TITLE = "title";
	public final static String ATTR_CREATE_TIME = "create_time";
	public final static String ATTR_ADMINS = "admins";
	public final static String ATTR_LAST_MODIFY_TIME = "last_modify_time";
	public final static String ATTR_USERS = "users";
	
	/**
	 * type and name are the two path segments after /usercoll/ in every request this class makes.
	 */
	public String type = "family";
	public String name = "default";
	public User mUser = null;
	
	public String id = null;
	public String title = null;
	public String createTime = null;
	public String[] admins = null;
	public String lastModifyTime = null;
	/**
	 * Raw users array from the last response; add and delete patch it locally only when it is
	 * non-null.
	 */
	public JSONArray _users = null;
	
	public UserCollection(User user){
		if(null != user){
			mUser = user;
		}
	};
	
	/**
	 * Writes only keys that are present and non-null, so absent keys keep their old values, and
	 * admins is replaced only by a non-empty array. A JSONException stops at the failing key,
	 * leaving later fields unchanged.
	 */
	public void setByJSONObject(JSONObject jresult){
		if(null != jresult){
			try {
				if(jresult.has(ATTR_ID) && !jresult.isNull(ATTR_ID)){
					id = jresult.getString(ATTR_ID);
				}
				if(jresult.has(ATTR_TITLE) && !jresult.isNull(ATTR_TITLE)){
					title = jresult.getString(ATTR_TITLE);
				}
				if(jresult.has(ATTR_CREATE_TIME) && !jresult.isNull(ATTR_CREATE_TIME)){
					createTime = jresult.getString(ATTR_CREATE_TIME);
				}
				if(jresult.has(ATTR_LAST_MODIFY_TIME) && !jresult.isNull(ATTR_LAST_MODIFY_TIME)){
					lastModifyTime = jresult.getString(ATTR_LAST_MODIFY_TIME);
				}
				if(jresult.has(ATTR_ADMINS) && !jresult.isNull(ATTR_ADMINS)){
					JSONArray _admins = jresult.getJSONArray(ATTR_ADMINS);
					if(null != _admins && _admins.length() > 0){
						admins = new String[_admins.length()];
						for(int i = 0; i < _admins.length(); i++){
							admins[i] = _admins.getString(i);
						}
					}
				}
				if(jresult.has(ATTR_USERS) && !jresult.isNull(ATTR_USERS)){
					_users = jresult.getJSONArray(ATTR_USERS);
				}
			} catch (JSONException e) {
				ConfigureLog4J.printStackTrace(e, Log);
			}
		}
	}
	
	public void clear(){
		id = null;
		title = null;
		createTime = null;
		admins = null;
		lastModifyTime = null;
		_users = null;
	}
	
	public XHResult get(boolean refresh){
		XHResult result = new XHResult(false);
		if(null != mUser && mUser.getIsLogin()){
			xhr.xhrResponse mResponse = mUser.getXhrResponse("GET", "/usercoll/" + type + "/" + name, null, null, null, refresh);
			result.setResponse(mResponse);
			// Only a 200 whose body parses counts as success; codes other than 404 leave the
			// result unsuccessful with the response attached.
			if(200 == mResponse.code && !TextUtils.isEmpty(mResponse.result)){
				try {
					JSONObject jresult = new JSONObject(mResponse.result);
					setByJSONObject(jresult);
					result.setIsSuccess(true);
				} catch (JSONException e) {
					ConfigureLog4J.printStackTrace(e, Log);
				}
			}else if(404 == mResponse.code){
				// the collection does not exist yet, so create it
				mResponse = mUser.getXhrResponse("POST", "/usercoll/" + type + "/" + name, null, null, null, refresh);
				result.setResponse(mResponse);
				if(200 == mResponse.code && !TextUtils.isEmpty(mResponse.result)){
					try {
						JSONObject jresult = new JSONObject(mResponse.result);
						setByJSONObject(jresult);
						result.setIsSuccess(true);
					} catch (JSONException e) {
						ConfigureLog4J.printStackTrace(e, Log);
					}
				}
			}
		}
		return result;
	}
	
	public boolean get(final Handler handler){
		boolean ret = false;
		if(null != mUser && mUser.getIsLogin()){
			// Runs the blocking get(true) on the shared pool and posts its result as a message.
			// The return value only says whether the task was queued, not whether the fetch
			// succeeded.
			AquaPaas.fixedThreadPool.execute(new MyRunnable(handler){
				
				@Override
				public void run() {
					XHResult tmpResult = UserCollection.this.get(true);
					wHandler.sendMessage(tmpResult.toMessage());
				}
			});
			ret = true;
		}
		return ret;
	}
	
	public XHResult addUserToCollection(String targetUserName, String targetUserAuthorization, String targetUserTempId, String description, boolean refresh){
		XHResult result = new XHResult(false);
		if(null != mUser && mUser.getIsLogin()){
			try{
				JSONObject data = new JSONObject();
				// Only non-empty fields go into the request body.
				if(null != targetUserName && targetUserName.length() > 0){
					data.put("target_user_name", targetUserName);
				}
				if(null != targetUserAuthorization && targetUserAuthorization.length() > 0){
					data.put("target_user_authorization", targetUserAuthorization);
				}
				if(null != targetUserTempId && targetUserTempId.length() > 0){
					data.put("target_user_tempid", targetUserTempId);
				}
				if(null != description && description.length() > 0){
					data.put("description", description);
				}
				xhr.xhrResponse mResponse = mUser.getXhrResponse("POST", "/usercoll/" + type + "/" + name + "/users", data, null, null, refresh);
				result.setResponse(mResponse);
				// 202 is accepted too; the cached entry then records the user as confirming
				// instead of accepted.
				if(200 == mResponse.code || 202 == mResponse.code){
					if(null != _users && null != targetUserName){
						JSONObject userEntry = new JSONObject();
						userEntry.put("user_name", targetUserName);
						if(200 == mResponse.code){
							userEntry.put("status", "accepted");
						}else if(202 == mResponse.code){
							userEntry.put("status", "confirming");
						}
						if(null != description){
							userEntry.put("description", description);
						}
						JSONObject jresult = new JSONObject();
						_users.put(userEntry);
						jresult.put("users", _users);
						// jresult carries only the users key, so setByJSONObject updates _users
						// and leaves the other cached fields as they are. The description is
						// cached whenever it is non-null, even when empty and so left out of the
						// request.
						setByJSONObject(jresult);
						result.setIsSuccess(true);
					}else{
						// With no cached array or no user name, the whole collection is reloaded
						// and that result replaces this one.
						result = get(refresh);
					}
				}
			}catch(JSONException e){
				ConfigureLog4J.printStackTrace(e, Log);
			}
		}
		return result;
	}
	
	public XHResult deleteUserFromCollection(String userName, boolean refresh){
		XHResult result = new XHResult();
		if(null != mUser && mUser.getIsLogin()){
			try{
				xhr.xhrResponse mResponse = mUser.getXhrResponse("DELETE", "/usercoll/" + type + "/" + name + "/users/" + userName, null, null, null, refresh);
				result.setResponse(mResponse);
				if(200 == mResponse.code){
					if(null != _users){
						int i = 0;
						JSONArray keptUsers = new JSONArray();
						JSONObject jresult = new JSONObject();
						// Rebuilds the array, keeping each entry whose user_name differs exactly
						// from userName; entries without a user_name are dropped as well.
						// getJSONObject throws on a non-object element, which ends the method
						// through the catch below.
						while(i < _users.length()){
							JSONObject userEntry = _users.getJSONObject(i);
							if(null != userEntry && userEntry.has("user_name") && !userEntry.isNull("user_name")){
								if(0 != userEntry.getString("user_name").compareTo(userName)){
									keptUsers.put(userEntry);
								}
							}
							i++;
						}
						jresult.put("users", keptUsers);
						setByJSONObject(jresult);
					}else{
						result = get(refresh);
					}
				}else if(204 == mResponse.code){
					// A 204 clears every cached field, not only the users.
					clear();
				}
			}catch(JSONException e){
				ConfigureLog4J.printStackTrace(e, Log);
			}
		}
		return result;
	}
}
