/*
 * Sends a template message for one weid by POSTing receiver_type and receivers to the wedo
 * template path of the given template_id, through the logged-in User's XHR call.
 */
package com.syterix.mylibaquapaas.wedo;

import android.text.TextUtils;

import com.syterix.mylibaquapaas.User;
import com.syterix.mylibprintlog.ConfigureLog4J;
import com.syterix.mylibprintlog.Logger;
import com.syterix.mylibxhr.XHResult;

import org.json.JSONException;
import org.json.JSONObject;

public class SendMessage {
	private final static Logger Log = Logger.getLogger(SendMessage.class);
	private User mUser = null;
	private String weid = null;
	
	public SendMessage(User user,String weid){
		mUser = user;
		this.weid = weid;
	}
	
	public XHResult sendTemplate(String template_id,String receiver_type,String receivers,JSONObject params,boolean isForceGet ){
		XHResult retVal = new XHResult();
		// With no logged-in user, or with template_id, receivers or receiver_type empty, no
		// request is sent and the newly created XHResult is returned.
		if (mUser != null && mUser.getIsLogin() && !TextUtils.isEmpty(template_id) && !TextUtils.isEmpty(receivers) && !TextUtils.isEmpty(receiver_type)) {	
			try {
				// request body
				JSONObject requestBody = new JSONObject();
				requestBody.put("receiver_type", receiver_type);
				requestBody.put("receivers", receivers);
				// url
				String url = "/wedo/rest/"+weid+"/message/template/"+template_id;
				// params is handed to getXhrResponse separately from the body, and isForceGet is
				// passed through unchanged.
				retVal.setResponse(mUser.getXhrResponse("POST", url, requestBody, params, null, isForceGet));
			} catch (JSONException e) {
				// A JSON error is only logged, and retVal then carries no response.
				ConfigureLog4J.printStackTrace(e, Log);
			}
			
		}
		return retVal;
	}
}
