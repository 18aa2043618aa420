/*
 * Wraps the AquaPaas user REST endpoints for an Android client: password or authcode login,
 * creating a device user, and requesting and checking a public verification code. Each call builds
 * an xhrParameter with the same four headers (keep-alive, an encoded x-aqua-device description of
 * deviceModel, JSON Accept and Content-Type) and sends it with requestToServer. The two login
 * methods and createUser block the caller and return an XHResult; the login methods also store the
 * session values from the reply in this object's public fields. The two authcode methods return at
 * once: they run on AquaPaas.fixedThreadPool and report only through a Message sent to the given
 * Handler.
 */
package com.syterix.mylibaquapaas.apps;

import static com.syterix.mylibxhr.xhr.requestToServer;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.syterix.mylibaquapaas.AquaPaas;
import com.syterix.mylibbase.JSONUtils;
import com.syterix.mylibbase.UrlDeal;
import com.syterix.mylibbase.thread.MyRunnable;
import com.syterix.mylibprintlog.ConfigureLog4J;
import com.syterix.mylibprintlog.Logger;
import com.syterix.mylibxhr.XHResult;
import com.syterix.mylibxhr.xhr.xhrParameter;
import com.syterix.mylibxhr.xhr.xhrResponse;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AquaPaSsAppUser{
	private static Logger Log = Logger.getLogger(AquaPaSsAppUser.class);
	/**
	 * JSON keys for request bodies and login replies; ATTR_AQUA_DOMAIN_NAME is used as a query
	 * parameter name instead.
	 */
	private static final String ATTR_DOMAIN = "domain";
	private static final String ATTR_USER_ID = "user_id";
	private static final String ATTR_DOMAIN_USER_NAME = "domain_user_name";
	private static final String ATTR_DOMAIN_PASSWORD = "domain_password";
	private static final String ATTR_AUTHCODE = "authcode";
	private static final String ATTR_ACCESS_TOKEN = "access_token";
	private static final String ATTR_TOKEN_LIFE = "token_life";
	private static final String ATTR_REFRESH_TOKEN = "refresh_token";
	private static final String ATTR_OBJECTID = "objectID";
	private static final String ATTR_SECRETACCESSKEY = "secretAccessKey";
	private static final String ATTR_DEVICE_ID = "device_id";
	private static final String ATTR_USER_ORGANIZATION = "user_organization";
	private static final String ATTR_AQUA_DOMAIN_NAME = "aqua_domain_name";
	
	/**
	 * Session state written only by a successful parse of a login reply; a key missing or null in
	 * the reply leaves the earlier value, so values from a previous login can remain.
	 */
	public String user_id = null;
	public String access_token = null;
	public long token_life = 0;
	public String refresh_token = null;
	public String objectID = null;
	public String secretAccessKey = null;
	public String device_id = null;
	
	private final String IPAddress;
	private final String deviceModel;
	private final String aqua_domain_name;
	
	public AquaPaSsAppUser(String IPAddress,String deviceModel,String aqua_domain_name) {
		this.IPAddress = IPAddress;
		this.deviceModel = deviceModel;
		this.aqua_domain_name = aqua_domain_name;
	}
	
	/**
	 * 用户登录 2
	 * @param domain_user_name
	 * @param authcode
	 * @param domain
	 * @return
	 */
	public XHResult userLogin2(String domain_user_name,String authcode,String domain){
		// Returned as is, with no response attached, when the required arguments are empty, so
		// callers cannot tell that case from a failed request without inspecting it.
		XHResult xhResult = new XHResult();
		// authcode may be empty; the request is still sent, just without an authcode key.
		if(!TextUtils.isEmpty(IPAddress) && !TextUtils.isEmpty(domain_user_name)
				&& !TextUtils.isEmpty(domain)){
			xhrParameter xhr = new xhrParameter();
			xhr.method = "POST";
			xhr.url = "http://" + IPAddress + "/aquapaas/rest/webpanel/user/login";
			if(!TextUtils.isEmpty(aqua_domain_name)){
				// The domain name is appended without URL encoding, so a value containing '&' or
				// '=' would change the query string.
				xhr.url = xhr.url + "?" + ATTR_AQUA_DOMAIN_NAME + "=" + aqua_domain_name;
			}
			ArrayList<Map<String, String>> requestHeaders = new ArrayList<Map<String, String>>();
			Map<String, String> map = new HashMap<String, String>();
			map.put("field", "connection");
			map.put("value", "Keep-Alive");
			requestHeaders.add(map);
			map = new HashMap<String, String>();
			map.put("field", "x-aqua-device");
			// The device description is URL-encoded because header values are sent as plain text.
			map.put("value", UrlDeal.encodeURIComponent(AquaPaas.getX_Aqua_Device(deviceModel).toString()));
			requestHeaders.add(map);
			map = new HashMap<String, String>();
			map.put("field", "Accept");
			map.put("value", "application/json,text/plain");
			requestHeaders.add(map);
			map = new HashMap<String, String>();
			map.put("field", "Content-Type");
			map.put("value", "application/json");
			requestHeaders.add(map);
			xhr.requestHeaders = requestHeaders;
			
			JSONObject data = new JSONObject();
			try {
				data.put(ATTR_DOMAIN, domain);
				data.put(ATTR_DOMAIN_USER_NAME, domain_user_name);
				// Omitting the key rather than sending an empty string lets the server tell a
				// missing code apart from a blank one.
				if(!TextUtils.isEmpty(authcode)){
					data.put(ATTR_AUTHCODE, authcode);
				}
			} catch (JSONException e) {
				ConfigureLog4J.printStackTrace(e, Log);
			}
			xhr.putData = data;
			
			// Blocks the calling thread until the server answers, so this must not be called on
			// the Android main thread.
			xhrResponse xr = requestToServer(xhr);
			xhResult.setResponse(xr);
			// Success is reset here and becomes true only after the whole reply has parsed, so an
			// HTTP success with an unreadable body still reports failure.
			xhResult.setIsSuccess(false);
			if(xhResult.isResponseSuccess() && !TextUtils.isEmpty(xr.result)){
				try {
					JSONObject jsonObject = new JSONObject(xr.result);
					// Each key is copied only when present and non-null; org.json's getString
					// would otherwise throw or yield the text "null".
					if(jsonObject.has(ATTR_USER_ID) && !jsonObject.isNull(ATTR_USER_ID)){
						user_id = jsonObject.getString(ATTR_USER_ID);
					}
					if(jsonObject.has(ATTR_ACCESS_TOKEN) && !jsonObject.isNull(ATTR_ACCESS_TOKEN)){
						access_token = jsonObject.getString(ATTR_ACCESS_TOKEN);
					}
					// getLong accepts a number or numeric string; an empty string is skipped, but
					// any other non-numeric text throws and ends parsing, leaving user_id and
					// access_token already updated while isSuccess stays false.
					if(jsonObject.has(ATTR_TOKEN_LIFE) && !jsonObject.isNull(ATTR_TOKEN_LIFE)
							&& !TextUtils.isEmpty(JSONUtils.getString(jsonObject, ATTR_TOKEN_LIFE))){
						token_life = jsonObject.getLong(ATTR_TOKEN_LIFE);
					}
					if(jsonObject.has(ATTR_REFRESH_TOKEN) && !jsonObject.isNull(ATTR_REFRESH_TOKEN)){
						refresh_token = jsonObject.getString(ATTR_REFRESH_TOKEN);
					}
					if(jsonObject.has(ATTR_OBJECTID) && !jsonObject.isNull(ATTR_OBJECTID)){
						objectID = jsonObject.getString(ATTR_OBJECTID);
					}
					if(jsonObject.has(ATTR_SECRETACCESSKEY) && !jsonObject.isNull(ATTR_SECRETACCESSKEY)){
						secretAccessKey = jsonObject.getString(ATTR_SECRETACCESSKEY);
					}
					if(jsonObject.has(ATTR_DEVICE_ID) && !jsonObject.isNull(ATTR_DEVICE_ID)){
						device_id = jsonObject.getString(ATTR_DEVICE_ID);
					}
					// Reached only if every getter above succeeded.
					xhResult.setIsSuccess(true);
				} catch (JSONException e) {
					ConfigureLog4J.printStackTrace(e, Log);
				}
			}
		}
		// The returned result carries the raw response via setResponse, so callers can read the
		// status and body even when parsing failed.
		return xhResult;
	}
	
	/**
	 * 用户登录
	 * @param domain_user_name
	 * @param domain_password
	 * @param domain
	 * @return
	 */
	public XHResult userLogin(String domain_user_name,String domain_password,String domain){
		// Same request and reply handling as userLogin2; the only difference is that the optional
		// credential is sent under domain_password instead of authcode.
		XHResult xhResult = new XHResult();
		if(!TextUtils.isEmpty(IPAddress) && !TextUtils.isEmpty(domain_user_name)
				&& !TextUtils.isEmpty(domain)){
			xhrParameter xhr = new xhrParameter();
			xhr.method = "POST";
			xhr.url = "http://" + IPAddress + "/aquapaas/rest/webpanel/user/login";
			if(!TextUtils.isEmpty(aqua_domain_name)){
				xhr.url = xhr.url + "?" + ATTR_AQUA_DOMAIN_NAME + "=" + aqua_domain_name;
			}
			ArrayList<Map<String, String>> requestHeaders = new ArrayList<Map<String, String>>();
			Map<String, String> map = new HashMap<String, String>();
			map.put("field", "connection");
			map.put("value", "Keep-Alive");
			requestHeaders.add(map);
			map = new HashMap<String, String>();
			map.put("field", "x-aqua-device");
			map.put("value", UrlDeal.encodeURIComponent(AquaPaas.getX_Aqua_Device(deviceModel).toString()));
			requestHeaders.add(map);
			map = new HashMap<String, String>();
			map.put("field", "Accept");
			map.put("value", "application/json,text/plain");
			requestHeaders.add(map);
			map = new HashMap<String, String>();
			map.put("field", "Content-Type");
			map.put("value", "application/json");
			requestHeaders.add(map);
			xhr.requestHeaders = requestHeaders;
			
			JSONObject data = new JSONObject();
			try {
				data.put(ATTR_DOMAIN, domain);
				data.put(ATTR_DOMAIN_USER_NAME, domain_user_name);
				// An empty password is left out of the body, which lets the same call serve
				// accounts without a password.
				if(!TextUtils.isEmpty(domain_password)){
					data.put(ATTR_DOMAIN_PASSWORD, domain_password);
				}
			} catch (JSONException e) {
				ConfigureLog4J.printStackTrace(e, Log);
			}
			xhr.putData = data;
			
			xhrResponse xr = requestToServer(xhr);
			xhResult.setResponse(xr);
			xhResult.setIsSuccess(false);
			if(xhResult.isResponseSuccess() && !TextUtils.isEmpty(xr.result)){
				try {
					JSONObject jsonObject = new JSONObject(xr.result);
					if(jsonObject.has(ATTR_USER_ID) && !jsonObject.isNull(ATTR_USER_ID)){
						user_id = jsonObject.getString(ATTR_USER_ID);
					}
					if(jsonObject.has(ATTR_ACCESS_TOKEN) && !jsonObject.isNull(ATTR_ACCESS_TOKEN)){
						access_token = jsonObject.getString(ATTR_ACCESS_TOKEN);
					}
					if(jsonObject.has(ATTR_TOKEN_LIFE) && !jsonObject.isNull(ATTR_TOKEN_LIFE)
							&& !TextUtils.isEmpty(JSONUtils.getString(jsonObject, ATTR_TOKEN_LIFE))){
						token_life = jsonObject.getLong(ATTR_TOKEN_LIFE);
					}
					if(jsonObject.has(ATTR_REFRESH_TOKEN) && !jsonObject.isNull(ATTR_REFRESH_TOKEN)){
						refresh_token = jsonObject.getString(ATTR_REFRESH_TOKEN);
					}
					if(jsonObject.has(ATTR_OBJECTID) && !jsonObject.isNull(ATTR_OBJECTID)){
						objectID = jsonObject.getString(ATTR_OBJECTID);
					}
					if(jsonObject.has(ATTR_SECRETACCESSKEY) && !jsonObject.isNull(ATTR_SECRETACCESSKEY)){
						secretAccessKey = jsonObject.getString(ATTR_SECRETACCESSKEY);
					}
					if(jsonObject.has(ATTR_DEVICE_ID) && !jsonObject.isNull(ATTR_DEVICE_ID)){
						device_id = jsonObject.getString(ATTR_DEVICE_ID);
					}
					// As in userLogin2, a JSONException after some fields were assigned leaves
					// those assignments in place.
					xhResult.setIsSuccess(true);
				} catch (JSONException e) {
					ConfigureLog4J.printStackTrace(e, Log);
				}
			}
		}
		return xhResult;
	}
	
	/**
	 * 新建设备用户
	 * @param user_id
	 * @param user_name
	 * @param user_password
	 * @param group_name
	 * @param user_phone
	 * @param user_organization
	 * @return
	 */
	public XHResult createUser(String user_id,String user_name,String user_password,
			String group_name, String user_phone, String user_organization){
		// Unlike the login methods, this result is never passed to setIsSuccess, and no fields of
		// this object are changed.
		XHResult xhResult = new XHResult();
		// user_password, group_name and user_phone are optional; user_id, user_name and
		// user_organization are required along with IPAddress.
		if(!TextUtils.isEmpty(IPAddress) && !TextUtils.isEmpty(user_id) && !TextUtils.isEmpty(user_name) && !TextUtils.isEmpty(user_organization)){
			xhrParameter xhr = new xhrParameter();
			xhr.method = "POST";
			// These connect settings apply only to this request; the other methods keep the
			// xhrParameter defaults.
			xhr.connectTimeoutRetryTime = 1;
			xhr.connectTimeout = 30000;
			xhr.url = "http://" + IPAddress + "/aquapaas/rest/webpanel/user";
			if(!TextUtils.isEmpty(aqua_domain_name)){
				xhr.url = xhr.url + "?" + ATTR_AQUA_DOMAIN_NAME + "=" + aqua_domain_name;
			}
			ArrayList<Map<String, String>> requestHeaders = new ArrayList<Map<String, String>>();
			Map<String, String> map = new HashMap<String, String>();
			map.put("field", "connection");
			map.put("value", "Keep-Alive");
			requestHeaders.add(map);
			map = new HashMap<String, String>();
			map.put("field", "x-aqua-device");
			map.put("value", UrlDeal.encodeURIComponent(AquaPaas.getX_Aqua_Device(deviceModel).toString()));
			requestHeaders.add(map);
			map = new HashMap<String, String>();
			map.put("field", "Accept");
			map.put("value", "application/json,text/plain");
			requestHeaders.add(map);
			map = new HashMap<String, String>();
			map.put("field", "Content-Type");
			map.put("value", "application/json");
			requestHeaders.add(map);
			xhr.requestHeaders = requestHeaders;
			
			JSONObject data = new JSONObject();
			JSONObject metadata = new JSONObject();
			try {
				// The metadata object is attached before it is filled; org.json keeps the
				// reference, so the later puts still reach the sent body.
				data.put("metadata", metadata);
				metadata.put("user_ID", user_id);
				metadata.put("user_name", user_name);
				metadata.put(ATTR_USER_ORGANIZATION, user_organization);
				// With org.json, putting a null value removes the key, so a null group_name or
				// user_phone is left out of the body, not sent as null.
				metadata.put("group_name", group_name);
				metadata.put("user_phone", user_phone);
				if(!TextUtils.isEmpty(user_password)){
					metadata.put("user_password", user_password);
				}
			} catch (JSONException e) {
				ConfigureLog4J.printStackTrace(e, Log);
			}
			xhr.putData = data;
			// The server reply is stored unparsed; callers must read the outcome from the returned
			// XHResult.
			xhResult.setResponse(requestToServer(xhr));
		}
		return xhResult;
	}
	
	/**
	 * 创建验证码
	 * @param scene
	 * @param receive_mode
	 * @param receiver
	 * @param type
	 * @param wHandler
	 */
	public void getAuthCode(String scene,String receive_mode,String receiver,String type,Handler wHandler){
		// If any argument is empty nothing is sent and the Handler never receives a message, so
		// callers waiting on it must not assume a reply. IPAddress is not checked here.
		if(!TextUtils.isEmpty(scene) && !TextUtils.isEmpty(receive_mode)
				&& !TextUtils.isEmpty(receiver) && !TextUtils.isEmpty(type)){
			JSONObject data = new JSONObject();
			try {
				data.put("scene", scene);
				data.put("receive_mode", receive_mode);
				data.put("receiver", receiver);
				data.put("type", type);
			} catch (JSONException e) {
				ConfigureLog4J.printStackTrace(e, Log);
			}
			// The arguments travel to the worker thread inside a JSONObject passed as MyRunnable's
			// obj; wHandler is captured directly and used from the pool thread, which is valid
			// since Handler.sendMessage may be called from any thread.
			AquaPaas.fixedThreadPool.execute(new MyRunnable(data,wHandler) {
				@Override
				public void run() {
					JSONObject data = (JSONObject) obj;
					xhrParameter xhr = new xhrParameter();
					xhr.method = "POST";
					// Scene becomes a path segment and the other three values query parameters,
					// each URL-encoded; for example scene "register", receiver "a b" gives
					// .../authcode/public/register?receive_mode=...&receiver=a%20b&type=....
					xhr.url = "http://" + IPAddress + "/aquapaas/rest/authcode/public/";
					
					xhr.url = xhr.url + UrlDeal.encodeURIComponent(JSONUtils.getString(data, "scene"));
					xhr.url = xhr.url + "?receive_mode=" + UrlDeal.encodeURIComponent(JSONUtils.getString(data, "receive_mode"));
					xhr.url = xhr.url + "&receiver=" + UrlDeal.encodeURIComponent(JSONUtils.getString(data, "receiver"));
					xhr.url = xhr.url + "&type=" + UrlDeal.encodeURIComponent(JSONUtils.getString(data, "type"));
					ArrayList<Map<String, String>> requestHeaders = new ArrayList<Map<String, String>>();
					Map<String, String> map = new HashMap<String, String>();
					map.put("field", "connection");
					map.put("value", "Keep-Alive");
					requestHeaders.add(map);
					map = new HashMap<String, String>();
					map.put("field", "x-aqua-device");
					map.put("value", UrlDeal.encodeURIComponent(AquaPaas.getX_Aqua_Device(deviceModel).toString()));
					requestHeaders.add(map);
					map = new HashMap<String, String>();
					map.put("field", "Accept");
					map.put("value", "application/json,text/plain");
					requestHeaders.add(map);
					map = new HashMap<String, String>();
					map.put("field", "Content-Type");
					map.put("value", "application/json");
					requestHeaders.add(map);
					xhr.requestHeaders = requestHeaders;
					// No body is set, so the POST carries all its data in the URL.
					xhrResponse xr = requestToServer(xhr);
					
					// This constructor is used without setResponse, unlike checkCodePublic; the
					// message built from it is what the Handler receives.
					XHResult xhResult = new XHResult(xr);
					Message msg = xhResult.toMessage();
					if(xhResult.isSuccess()){
						// On success msg.obj is replaced by the raw response text, so the Handler
						// gets a String only in that case and whatever toMessage set otherwise.
						msg.obj = xr.result;
					}
					wHandler.sendMessage(msg);
				}
			});
		}
	}
	
	/**
	 * 验证验证码
	 * @param scene
	 * @param code
	 * @param receive_mode
	 * @param receiver
	 * @param wHandler
	 */
	public void checkCodePublic(String scene,String code,String receive_mode,String receiver,Handler wHandler){
		// Same silent no-op rule as getAuthCode: an empty argument means no request and no Handler
		// message.
		if(!TextUtils.isEmpty(scene) && !TextUtils.isEmpty(receive_mode)
				&& !TextUtils.isEmpty(receiver) && !TextUtils.isEmpty(code)){
			JSONObject data = new JSONObject();
			try {
				data.put("scene", scene);
				data.put("receive_mode", receive_mode);
				data.put("receiver", receiver);
				data.put("code", code);
			} catch (JSONException e) {
				ConfigureLog4J.printStackTrace(e, Log);
			}
			// Runs on the shared fixed pool, so a busy pool delays the check until a worker is
			// free.
			AquaPaas.fixedThreadPool.execute(new MyRunnable(data,wHandler) {
				@Override
				public void run() {
					JSONObject data = (JSONObject) obj;
					xhrParameter xhr = new xhrParameter();
					// HEAD returns no body; the outcome is carried only by the status code and
					// whatever error code XHResult derives from the response.
					xhr.method = "HEAD";
					xhr.url = "http://" + IPAddress + "/aquapaas/rest/authcode/public/";
					
					xhr.url = xhr.url + UrlDeal.encodeURIComponent(JSONUtils.getString(data, "scene"));
					// Path is /authcode/public/{scene}/{code}, each segment encoded; receiver then
					// receive_mode follow as query parameters.
					xhr.url = xhr.url + "/" + UrlDeal.encodeURIComponent(JSONUtils.getString(data, "code"));
					xhr.url = xhr.url + "?receiver=" + UrlDeal.encodeURIComponent(JSONUtils.getString(data, "receiver"));
					xhr.url = xhr.url + "&receive_mode=" + UrlDeal.encodeURIComponent(JSONUtils.getString(data, "receive_mode"));
					ArrayList<Map<String, String>> requestHeaders = new ArrayList<Map<String, String>>();
					Map<String, String> map = new HashMap<String, String>();
					map.put("field", "connection");
					map.put("value", "Keep-Alive");
					requestHeaders.add(map);
					map = new HashMap<String, String>();
					map.put("field", "x-aqua-device");
					map.put("value", UrlDeal.encodeURIComponent(AquaPaas.getX_Aqua_Device(deviceModel).toString()));
					requestHeaders.add(map);
					map = new HashMap<String, String>();
					map.put("field", "Accept");
					map.put("value", "application/json,text/plain");
					requestHeaders.add(map);
					map = new HashMap<String, String>();
					map.put("field", "Content-Type");
					map.put("value", "application/json");
					requestHeaders.add(map);
					xhr.requestHeaders = requestHeaders;
					xhrResponse xr = requestToServer(xhr);
					
					XHResult xhResult = new XHResult();
					xhResult.setResponse(xr);
					// Status 200 keeps the result untouched; the other branches only set a
					// user-facing detail message and never change the status.
					switch(xhResult.getCode()){
					case 200:
						break;
					// 401 distinguishes a wrong code from an expired one by the server error code;
					// any other 401 gets a generic message with that error code, and only if the
					// server supplied no error message.
					case 401:
						if(xhResult.getErrorCode().equalsIgnoreCase("authcode.not_match")){
							xhResult.setDetailMessage("验证码不匹配, 请检查后重新输入");
						}else if(xhResult.getErrorCode().equalsIgnoreCase("authcode.expired")){
							xhResult.setDetailMessage("验证码已过期, 请重新获取");
						}else{
							// A server-supplied error message takes precedence, so the generic
							// text is set only when it is empty.
							if(TextUtils.isEmpty(xhResult.getErrorMessage())){
								xhResult.setDetailMessage("验证码验证失败！错误码:" + xhResult.getErrorCode());
							}
						}
						break;
					// 404 with authcode.not_found tells the user to request a new code; other 404s
					// fall back to the generic message.
					case 404:
						if(xhResult.getErrorCode().equalsIgnoreCase("authcode.not_found")){
							xhResult.setDetailMessage("验证码不存在, 请重新获取");
						}else{
							if(TextUtils.isEmpty(xhResult.getErrorMessage())){
								xhResult.setDetailMessage("验证码验证失败！错误码:" + xhResult.getErrorCode());
							}
						}
						break;
					// Covers every other status, including failures where no server reply was
					// received.
					default:
						if(TextUtils.isEmpty(xhResult.getErrorMessage())){
							xhResult.setDetailMessage("验证码验证失败！错误码:" + xhResult.getErrorCode());
						}
						break;
					}
					// Unlike getAuthCode, no response text is put in msg.obj; the Handler relies
					// on the status and detail message held in the message built by toMessage.
					wHandler.sendMessage(xhResult.toMessage());
				}
			});
		}
	}
}
