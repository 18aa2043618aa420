/*
 * Fetches a logged-in user's tags of one type, optionally narrowed by status and tag_class.
 * `get(boolean)` sends a GET to "/usertags/<user_id>/<type>" through `User.getXhrResponse` and
 * replaces `userTags` with the parsed array. `get(Handler)` runs the same call on
 * `AquaPaas.fixedThreadPool` and posts the result to the handler as a Message. The synchronized
 * `get` keeps two fetches from overwriting `userTags` at the same time.
 */
package com.syterix.mylibaquapaas;

import android.os.Handler;
import android.text.TextUtils;

import com.syterix.mylibbase.thread.MyRunnable;
import com.syterix.mylibprintlog.ConfigureLog4J;
import com.syterix.mylibprintlog.Logger;
import com.syterix.mylibxhr.XHResult;
import com.syterix.mylibxhr.xhr;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserTagList {
	private static Logger Log = Logger.getLogger(UserTagList.class);
	
	public User mUser = null;
	public String type = null;
	public String status = null;
	public String tag_class = null;
	public UserTag[] userTags = null;
	
	public UserTagList(User user , String type,String status,String tag_class){
		this.mUser = user;
		this.type = type;
		this.status = status;
		this.tag_class = tag_class;
	}
	
	public synchronized XHResult get(boolean sync){
		XHResult xhResult = new XHResult(false);
		// Without a logged-in user or a non-empty type, the failed result is returned and no
		// request is made.
		if(null != mUser && mUser.getIsLogin() && !TextUtils.isEmpty(type)){
			JSONObject parameter = null;
			// Query parameters are sent only for non-null filters. An empty-string status is still
			// sent as status="".
			if(null != status || null != tag_class){
				parameter = new JSONObject();
				try {
					if(null != status){
						parameter.putOpt("status", status);
					}
					if(null != tag_class){
						parameter.putOpt("tag_class", tag_class);
					}
				} catch (JSONException e) {
					ConfigureLog4J.printStackTrace(e, Log);
				}
			}
			// For user_id "u1" and type "vip", the path is "/usertags/u1/vip".
			xhr.xhrResponse res = mUser.getXhrResponse("GET", "/usertags/" + mUser.user_id+"/"+type, parameter, null, null, sync);
			xhResult.setResponse(res);
			// A body that is not a JSON array throws below. The exception is logged, `isSuccess`
			// stays false, and `userTags` keeps its earlier value.
			if(xhResult.isResponseSuccess() && !TextUtils.isEmpty(res.result)){
				JSONArray jsonArray = null;
				try {
					jsonArray = new JSONArray(res.result);
					// An empty array means no tags of this type, so userTags becomes empty and isSuccess true.
					if(jsonArray.length()>0){
						userTags = new UserTag[jsonArray.length()];
						for(int i=0 ; i<jsonArray.length() ; i++){
							userTags[i]=new UserTag(mUser,jsonArray.getJSONObject(i));
						}
						xhResult.setIsSuccess(true);
					}else{
						userTags = new UserTag[0];
						xhResult.setIsSuccess(true);
					}
				} catch (JSONException e) {
					ConfigureLog4J.printStackTrace(e, Log);
				}
			}
		}
		return xhResult;
	}
	
	public boolean get(Handler wHandler){
		if(null != mUser && mUser.getIsLogin() && !TextUtils.isEmpty(type)){
			AquaPaas.fixedThreadPool.execute(new MyRunnable(wHandler) {
	            @Override
	            public void run() {
	            	// The pooled task always passes true, so the blocking path is used off the
	            	// caller's thread.
	            	wHandler.sendMessage(UserTagList.this.get(true).toMessage());
	            }
	        });
			return true;
		}else{
			// False means nothing was queued, and the handler will get no message.
			return false;
		}
	}
}
