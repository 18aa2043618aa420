/*
 * Obtains a short-lived QR code for one weid and scene tag in two steps. It first gets a temporary
 * user id through UserTempID, then PUTs a scene request for that id and stores the returned
 * img_url, url and expire_seconds on this object. The blocking get(boolean) does the work and
 * reports through an XHResult. get(Handler) runs it with a forced refresh on the shared AquaPaas
 * thread pool and posts the result to the handler as a Message.
 */
package com.syterix.mylibaquapaas.wedo;

import android.os.Handler;
import android.text.TextUtils;

import com.syterix.mylibaquapaas.AquaPaas;
import com.syterix.mylibaquapaas.User;
import com.syterix.mylibaquapaas.UserTempID;
import com.syterix.mylibbase.thread.MyRunnable;
import com.syterix.mylibprintlog.ConfigureLog4J;
import com.syterix.mylibprintlog.Logger;
import com.syterix.mylibxhr.XHResult;
import com.syterix.mylibxhr.xhr;

import org.json.JSONException;
import org.json.JSONObject;

public class ShortActingQRCode {
	private final static Logger Log = Logger
			.getLogger(ShortActingQRCode.class);
	/**
	 * Filled by get only from keys that are present and non-null in the response, so values from
	 * an earlier call stay when a later response lacks them.
	 */
	public String img_url = null;
	public String url = null;
	public int expire_seconds = 0;
	
	private final static String ATTR_IMG_URL = "img_url";
	private final static String ATTR_URL = "url";
	private final static String ATTR_EXPIRE_SECONDS = "expire_seconds";
	
	/**
	 * Values that can be passed as sceneTag; the constructor stores it and get sends it as
	 * scene_tag.
	 */
	public final static String SCENE_TAG_BINDING_STB = "binding_STB_direct";
	public final static String SCENE_TAG_BINDING_WEIXIN = "binding_weixin";
	public final static String SCENE_TAG_BIND_STB_UPLOAD_IMG = "bind_stb_upload_img";
	public final static String SCENE_TAG_BIND_OPENID_TO_STB = "bind_openid_to_stb";
	
	private User mUser = null;
	private UserTempID userTempID = null;
	private String weid = null;
	private String scene_tag = null;
	
	public ShortActingQRCode(User user,String weid,String sceneTag){
		mUser = user;
		userTempID = new UserTempID(mUser);
		this.weid = weid;
		scene_tag = sceneTag;
	}
	
	public XHResult get(boolean isForceGet){
		XHResult retVal = new XHResult(false);
		if(mUser != null && mUser.getIsLogin()){
			retVal = userTempID.get(isForceGet);
			if(retVal.isSuccess()){
				// The temp-id step's success is reset so the result reports success only after the
				// QR request and its parsing finish.
				retVal.setIsSuccess(false);
				if(!TextUtils.isEmpty(userTempID.id) && userTempID.life_time_in_second > 0){
					try {
						// request body
						JSONObject requestBody = new JSONObject();
						// Requests an expiry 10 seconds shorter than the temp id's lifetime, so
						// 300 seconds gives 290.
						requestBody.put(ATTR_EXPIRE_SECONDS, userTempID.life_time_in_second - 10);
						requestBody.put("scene_tag", scene_tag);
						// url
						String url = "/wedo/rest/"+weid+"/scene/temp/"+userTempID.id;
						xhr.xhrResponse xhrResponse = mUser.getXhrResponse("PUT", url, requestBody,
								null, null, isForceGet);
						retVal.setResponse(xhrResponse);
						if(retVal.isResponseSuccess() && !TextUtils.isEmpty(xhrResponse.result)){
							JSONObject retJsonObject = new JSONObject(xhrResponse.result);
							if(retJsonObject.has(ATTR_IMG_URL) && !retJsonObject.isNull(ATTR_IMG_URL)){
								img_url = retJsonObject.getString(ATTR_IMG_URL);
							}
							if(retJsonObject.has(ATTR_URL) && !retJsonObject.isNull(ATTR_URL)){
								this.url = retJsonObject.getString(ATTR_URL);
							}
							if(retJsonObject.has(ATTR_EXPIRE_SECONDS) && !retJsonObject.isNull(ATTR_EXPIRE_SECONDS)){
								expire_seconds = retJsonObject.getInt(ATTR_EXPIRE_SECONDS);
							}
							// Reached only after the response has parsed as JSON. A JSONException
							// skips this line and leaves the result unsuccessful.
							retVal.setIsSuccess(true);
						}
					} catch (JSONException e) {
						ConfigureLog4J.printStackTrace(e, Log);
					}
				}
			}
		}
		return retVal;
	}
	
	public void get(final Handler wHandler){
		// When any of these checks fails, nothing is scheduled and the handler receives no
		// message.
		if(mUser != null && mUser.getIsLogin() && weid != null && scene_tag != null){
			AquaPaas.fixedThreadPool.execute(new MyRunnable(wHandler) {
				@Override
				public void run() {
					// Runs on a pool thread, so the public fields are written off the caller's
					// thread. It always forces a fresh fetch.
					wHandler.sendMessage(ShortActingQRCode.this.get(true).toMessage());
				}
			});
		}
	}
	
}
