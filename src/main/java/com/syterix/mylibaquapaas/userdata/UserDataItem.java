/*
 * Holds one per-user stored value addressed by type and key, and sends PUT, GET or DELETE calls
 * for it through the owning user's request helper at /userdata/{appKey}/{type}/{key}. get stores
 * the fetched body in value, and set sends whatever value currently holds.
 */
package com.syterix.mylibaquapaas.userdata;

import com.syterix.mylibaquapaas.User;
import com.syterix.mylibxhr.XHResult;
import com.syterix.mylibxhr.xhr;

public class UserDataItem {
	public User mUser = null;
	public String type = null;
	public String key = null;
	public String value = null;
	
	public UserDataItem(User p_user,String p_type,String p_key){
		mUser = p_user;
		type = p_type;
		key = p_key;
	}
	
	/**
	 * Returns an empty XHResult without any request when the user is missing or logged out, or
	 * when type, key or value is null; the value string is sent as the request body.
	 */
	public XHResult set(boolean p_isSync){
		XHResult result = new XHResult();
		if(mUser!=null&&mUser.getIsLogin()&&type!=null&&key!=null&&value!=null){
			result.setResponse(mUser.getXhrResponse("PUT", "/userdata/"+mUser.mAquaPaas.appKey+"/"+type+"/"+key, null, null, value, p_isSync));
		}
		return result;
	}
	
	/**
	 * value is overwritten only when the response counts as a success, so a failed fetch leaves
	 * the previous value in place.
	 */
	public XHResult get(boolean p_isSync){
		XHResult result = new XHResult();
		if(mUser!=null&&mUser.getIsLogin()&&type!=null&&key!=null){
			xhr.xhrResponse response = mUser.getXhrResponse("GET", "/userdata/"+mUser.mAquaPaas.appKey+"/"+type+"/"+key, null, null, null, p_isSync);
			result.setResponse(response);
			if(result.isResponseSuccess()){
				value = response.result;
			}
		}
		return result;
	}
	
	public XHResult delete(boolean p_isSync){
		XHResult result = new XHResult();
		if(mUser!=null&&mUser.getIsLogin()&&type!=null&&key!=null){
			result.setResponse(mUser.getXhrResponse("DELETE", "/userdata/"+mUser.mAquaPaas.appKey+"/"+type+"/"+key, null, null, null, p_isSync));
		}
		return result;
	}
}
