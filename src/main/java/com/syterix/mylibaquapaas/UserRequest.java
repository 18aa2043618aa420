/*
 * Sends the user-account calls of the AquaPaaS REST API: registration, user-name and identity-card
 * checks, and getting or updating a user. Registration and the two checks each build the URL,
 * headers and an HMAC-SHA1 `x-aqua-sign` signature inline. The get and update calls instead pass a
 * ReqParam subclass, which supplies the method, path and body, to helpers inherited from
 * AquaPaaSRequest. In each inline method the `sync` flag picks between `xhr.requestToServer` and a
 * started XHRequest whose `response` field is read afterwards. The callback variants of the two
 * checks run the matching *Sync method with `sync` true on `AquaPaas.fixedThreadPool`.
 */
package com.syterix.mylibaquapaas;

import android.text.TextUtils;
import android.util.Base64;

import com.syterix.mylibbase.JSONUtils;
import com.syterix.mylibbase.TimeUtil;
import com.syterix.mylibbase.UrlDeal;
import com.syterix.mylibbase.thread.MyRunnable;
import com.syterix.mylibprintlog.ConfigureLog4J;
import com.syterix.mylibprintlog.Logger;
import com.syterix.mylibxhr.Callback;
import com.syterix.mylibxhr.XHRequest;
import com.syterix.mylibxhr.XHResult;
import com.syterix.mylibxhr.xhr;

import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.Mac;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONObject;

public class UserRequest extends AquaPaaSRequest {
	private static final Logger Log = Logger.getLogger(UserRequest.class);

	/**
	 * 用户注册 的同步方法
	 * 
	 * @param mAquaPaas 根实例
	 * 
	 * @param param 请求参数
	 * 
	 * @param result 返回的详细信息
	 * 
	 * @param sync 是否是使用 xhr.requestToServer
	 */
	public static XHResult registerUserSync(AquaPaas mAquaPaas, RegisterUserReqParam param, UserDetail result,
			boolean sync) {
		// Starts as unsuccessful. When the inputs are rejected, it is returned as is and nothing
		// is sent.
		XHResult xhResult = new XHResult(false);

		// `checkValid` needs a non-empty userName and password on top of the base ReqParam rules.
		// A null root or param also skips the request.
		if (null != mAquaPaas && null != param && param.checkValid()) {
			// The one timestamp goes both into the query string and into the signed text, so both
			// carry the same value.
			String timestamp = AquaPaas.LongTimeToAquaTime(TimeUtil.aquaCurrentTimeMillis());

			xhr.xhrParameter mXhrParameter = new xhr.xhrParameter();
			mXhrParameter.method = "POST";
			// For RegisterUserReqParam, `param.url` is "/users/user", giving
			// `<ipAddress>/aquapaas/rest/users/user?`.
			mXhrParameter.url = mAquaPaas.ipAddress + "/aquapaas/rest" + param.url + "?";
			mXhrParameter.url += "app_key=" + UrlDeal.encodeURIComponent(mAquaPaas.appKey);
			mXhrParameter.url += "&timestamp=" + UrlDeal.encodeURIComponent(timestamp);

			ArrayList<Map<String, String>> list = new ArrayList<Map<String, String>>();
			Map<String, String> keepAlive = new HashMap<String, String>();
			keepAlive.put("field", "connection");
			keepAlive.put("value", "Keep-Alive");
			list.add(keepAlive);
			Map<String, String> accept = new HashMap<String, String>();
			accept.put("field", "Content-Type");
			accept.put("value", "application/json");
			list.add(accept);

			// The signed path is written out here rather than taken from `param.url`, so the two
			// must be kept in step by hand.
			String beforSign = "post/aquapaas/rest/users/user";
			beforSign += "?app_key:" + mAquaPaas.appKey;
			beforSign += ":timestamp:" + timestamp;
			// With app key "k" and timestamp T, the text is
			// "post/aquapaas/rest/users/user?app_key:k:timestamp:T". It is percent-encoded and
			// then lowercased as a whole, so the app key, the timestamp and the escapes all enter
			// the signature in lower case.
			beforSign = UrlDeal.encodeURIComponent(beforSign).toLowerCase();

			SecretKey secret;
			String appSign = "";

			// HMAC-SHA1 is keyed with the UTF-8 bytes of `appSecret` over the UTF-8 encoded text.
			// NO_WRAP keeps the Base64 value free of line breaks, so it fits in one header value.
			try {
				Mac mac = Mac.getInstance("HmacSHA1");
				secret = new SecretKeySpec(mAquaPaas.appSecret.getBytes("UTF-8"), "HmacSHA1");
				mac.init(secret);
				byte[] digest = mac.doFinal(beforSign.getBytes("UTF-8"));
				appSign = Base64.encodeToString(digest, Base64.NO_WRAP);
			} catch (NoSuchAlgorithmException | InvalidKeyException | UnsupportedEncodingException e) {
				// On failure `appSign` stays "" and the request still goes out, carrying an empty
				// `x-aqua-sign` header.
				ConfigureLog4J.printStackTrace(e, Log);
			}

			Map<String, String> x_aqua_sign = new HashMap<String, String>();
			x_aqua_sign.put("field", "x-aqua-sign");
			x_aqua_sign.put("value", appSign);
			list.add(x_aqua_sign);

			mXhrParameter.requestHeaders = list;
			// The body comes from `getPutJSONObjectData`: user_name and password, plus nick_name
			// and metadata when set.
			mXhrParameter.putData = param.getPutJSONObjectData();
			mXhrParameter.async = false;

			xhr.xhrResponse res = null;

			if (sync) {
				res = xhr.requestToServer(mXhrParameter);
			} else {
				XHRequest mXHRequest = new XHRequest(mXhrParameter);
				mXHRequest.start(param.getIsStop());
				// The response is read from the XHRequest directly after `start` returns.
				res = mXHRequest.response;
			}

			xhResult.setResponse(res);
			// Success needs three things: a successful response, a body that parses to a non-empty
			// JSON object, and a Gson mapping that does not throw.
			if (xhResult.isResponseSuccess()) {
				JSONObject temp = JSONUtils.string2JSONObject(res.result);
				if (null != temp && temp.length() > 0) {
					try {
						// Fields are copied into the caller's `result` rather than replacing it. A
						// null `result` throws here, the exception is caught below, and
						// `isSuccess` stays false.
						result.copy(gson.fromJson(res.result, UserDetail.class));
						// The parsed JSON is also kept on the result as it came from the server.
						result.data_192830384948294821 = temp;
						xhResult.setIsSuccess(true);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}

		}

		return xhResult;
	}
	
	/**
	 * This overload's signature is the one `registerUser` looks up by reflection, so its parameter
	 * list must stay exactly User, RegisterUserReqParam, UserDetail, boolean.
	 */
	public static XHResult registerUserSync(User mUser, RegisterUserReqParam param, UserDetail result,
			boolean sync){
		return registerUserSync(mUser.mAquaPaas, param, result, sync);
	}

	/**
	 * 用户注册
	 * 
	 * @param mAquaPaas 根实例
	 * 
	 * @param param 请求参数
	 * 
	 * @param mCallback 返回的 UserDetail 
	 * 
	 */
	public static void registerUser(AquaPaas mAquaPaas, RegisterUserReqParam param,
			Callback<UserDetail> mCallback) {
		try {
			// A User is built from the param's name and password only so that it can be handed to
			// the generic `request` helper.
			User mUser = new User(mAquaPaas,param.userName,param.password);
			// If the reflective lookup fails, the NoSuchMethodException is only logged and
			// `mCallback` is never called.
			request(mUser,param, UserDetail.class,null,mCallback,UserRequest.class.getMethod("registerUserSync", User.class, RegisterUserReqParam.class, UserDetail.class, boolean.class));
		} catch (NoSuchMethodException e) {
			ConfigureLog4J.printStackTrace(e, Log);
		}
	}

	/**
	 * 检查 用户名 是否可用 的同步方法
	 * 
	 * @param mAquaPaas 根实例
	 * 
	 * @param userName 预设的用户 Name
	 * 
	 * @param sync 是否是使用 xhr.requestToServer
	 */
	public static XHResult checkUserNameSync(AquaPaas mAquaPaas, String userName, boolean sync) {
		XHResult xhResult = new XHResult();
		// `mAquaPaas` must not be null, since `isEmpty` is called on it directly. An empty
		// userName returns the default result without sending anything.
		if (!mAquaPaas.isEmpty() && !TextUtils.isEmpty(userName)) {
			String timestamp = AquaPaas.LongTimeToAquaTime(TimeUtil.aquaCurrentTimeMillis());

			xhr.xhrParameter mXhrParameter = new xhr.xhrParameter();
			mXhrParameter.method = "GET";
			// userName is encoded for the path, while the raw value is used in the signed
			// text.
			mXhrParameter.url = mAquaPaas.ipAddress + "/aquapaas/rest/users/user_name/" + UrlDeal.encodeURIComponent(userName) + "?";
			mXhrParameter.url += "app_key=" + UrlDeal.encodeURIComponent(mAquaPaas.appKey);
			mXhrParameter.url += "&timestamp=" + UrlDeal.encodeURIComponent(timestamp);

			ArrayList<Map<String, String>> list = new ArrayList<Map<String, String>>();
			Map<String, String> keepAlive = new HashMap<String, String>();
			keepAlive.put("field", "connection");
			keepAlive.put("value", "Keep-Alive");
			list.add(keepAlive);
			Map<String, String> accept = new HashMap<String, String>();
			accept.put("field", "Content-Type");
			accept.put("value", "application/json");
			list.add(accept);

			// The whole signed text is lowercased after encoding, so "Bob" and "bob" produce the
			// same signature.
			String beforSign = "get/aquapaas/rest/users/user_name/" + userName + "?";
			beforSign += "app_key:" + mAquaPaas.appKey;
			beforSign += ":timestamp:" + timestamp;
			beforSign = UrlDeal.encodeURIComponent(beforSign).toLowerCase();

			SecretKey secret;
			String appSign = "";
			try {
				Mac mac = Mac.getInstance("HmacSHA1");
				secret = new SecretKeySpec(mAquaPaas.appSecret.getBytes("UTF-8"), "HmacSHA1");
				mac.init(secret);
				byte[] digest = mac.doFinal(beforSign.getBytes("UTF-8"));
				appSign = Base64.encodeToString(digest, Base64.NO_WRAP);
			} catch (NoSuchAlgorithmException | InvalidKeyException | UnsupportedEncodingException e) {
				ConfigureLog4J.printStackTrace(e, Log);
			}

			Map<String, String> x_aqua_sign = new HashMap<String, String>();
			x_aqua_sign.put("field", "x-aqua-sign");
			x_aqua_sign.put("value", appSign);
			list.add(x_aqua_sign);

			mXhrParameter.requestHeaders = list;

			xhr.xhrResponse res = null;
			if (sync) {
				res = xhr.requestToServer(mXhrParameter);
			} else {
				XHRequest mXHRequest = new XHRequest(mXhrParameter);
				mXHRequest.start();
				res = mXHRequest.response;
			}
			xhResult.setResponse(res);
			// Success depends only on the response status. The body is not parsed, and callers
			// read it through the response stored on `xhResult`.
			xhResult.setIsSuccess(xhResult.isResponseSuccess());
		}
		return xhResult;
	}

	/**
	 * 检查 用户名 是否可用
	 * 
	 * @param mAquaPaas 根实例
	 * 
	 * @param userName 预设的用户 Name
	 * 
	 * @param mCallback 返回的 xhResult
	 * 
	 */
	public static void checkUserName(AquaPaas mAquaPaas, String userName, Callback<XHResult> mCallback) {
		// The arguments travel into the pooled task inside this JSONObject, which MyRunnable
		// exposes as `obj`.
		JSONObject temp = new JSONObject();
		JSONUtils.put(temp, "mAquaPaas", mAquaPaas);
		JSONUtils.put(temp, "userName", userName);
		JSONUtils.put(temp, "callback", mCallback);

		AquaPaas.fixedThreadPool.execute(new MyRunnable(temp) {
			@Override
			public void run() {
				JSONObject temp = (JSONObject) obj;
				AquaPaas tempAQ = (AquaPaas) JSONUtils.getObject(temp, "mAquaPaas");
				String tempUserName = (String) JSONUtils.getObject(temp, "userName");
				@SuppressWarnings("unchecked")
				Callback<XHResult> tempCall = (Callback<XHResult>) JSONUtils.getObject(temp, "callback");
				// With a null callback the task returns without making any request.
				if (null != tempCall) {
					XHResult xhResult = checkUserNameSync(tempAQ, tempUserName, true);
					if (xhResult.isSuccess()) {
						tempCall.callSuccess(xhResult);
					} else {
						// On failure the callback gets the result's code and detail message
						// instead of the result itself.
						tempCall.callFail(xhResult.getCode(), xhResult.getDetailMessage());
					}
				}
			}
		});
	}

	/**
	 * 用户身份认证 的同步方法
	 * 
	 * @param mAquaPaas 根实例
	 * 
	 * @param card_id 身份证号码
	 * 
	 * @param sync 是否是使用 xhr.requestToServer
	 */
	public static XHResult checkUserIdentificationSync(AquaPaas mAquaPaas, String card_id, boolean sync) {
		XHResult xhResult = new XHResult();
		// As in `checkUserNameSync`, a null root throws, and an empty `card_id` returns without a
		// request.
		if (!mAquaPaas.isEmpty() && !TextUtils.isEmpty(card_id)) {
			String timestamp = AquaPaas.LongTimeToAquaTime(TimeUtil.aquaCurrentTimeMillis());

			xhr.xhrParameter mXhrParameter = new xhr.xhrParameter();
			mXhrParameter.method = "GET";
			// `card_id` is placed into the path as given, with no encoding. The same raw value
			// goes into the signed text further down.
			mXhrParameter.url = mAquaPaas.ipAddress + "/aquapaas/rest/users/identification/" + card_id + "?";
			mXhrParameter.url += "app_key=" + UrlDeal.encodeURIComponent(mAquaPaas.appKey);
			mXhrParameter.url += "&timestamp=" + UrlDeal.encodeURIComponent(timestamp);

			ArrayList<Map<String, String>> list = new ArrayList<Map<String, String>>();
			Map<String, String> keepAlive = new HashMap<String, String>();
			keepAlive.put("field", "connection");
			keepAlive.put("value", "Keep-Alive");
			list.add(keepAlive);
			Map<String, String> accept = new HashMap<String, String>();
			accept.put("field", "Content-Type");
			accept.put("value", "application/json");
			list.add(accept);

			String beforSign = "get/aquapaas/rest/users/identification/" + card_id + "?";
			beforSign += "app_key:" + mAquaPaas.appKey;
			beforSign += ":timestamp:" + timestamp;
			beforSign = UrlDeal.encodeURIComponent(beforSign).toLowerCase();

			SecretKey secret;
			String appSign = "";
			try {
				Mac mac = Mac.getInstance("HmacSHA1");
				secret = new SecretKeySpec(mAquaPaas.appSecret.getBytes("UTF-8"), "HmacSHA1");
				mac.init(secret);
				byte[] digest = mac.doFinal(beforSign.getBytes("UTF-8"));
				appSign = Base64.encodeToString(digest, Base64.NO_WRAP);
			} catch (NoSuchAlgorithmException | InvalidKeyException | UnsupportedEncodingException e) {
				ConfigureLog4J.printStackTrace(e, Log);
			}

			Map<String, String> x_aqua_sign = new HashMap<String, String>();
			x_aqua_sign.put("field", "x-aqua-sign");
			x_aqua_sign.put("value", appSign);
			list.add(x_aqua_sign);

			mXhrParameter.requestHeaders = list;

			xhr.xhrResponse res = null;
			if (sync) {
				res = xhr.requestToServer(mXhrParameter);
			} else {
				XHRequest mXHRequest = new XHRequest(mXhrParameter);
				mXHRequest.start();
				res = mXHRequest.response;
			}
			xhResult.setResponse(res);
			// As in the name check, success here is just the response status.
			xhResult.setIsSuccess(xhResult.isResponseSuccess());
		}
		return xhResult;
	}

	/**
	 * 用户身份认证
	 * 
	 * @param mAquaPaas 根实例
	 * 
	 * @param card_id 身份证号码
	 * 
	 * @param mCallback 返回的 xhResult
	 * 
	 */
	public static void checkUserIdentification(AquaPaas mAquaPaas, String card_id,
			Callback<XHResult> mCallback) {
		JSONObject temp = new JSONObject();
		JSONUtils.put(temp, "mAquaPaas", mAquaPaas);
		JSONUtils.put(temp, "card_id", card_id);
		JSONUtils.put(temp, "callback", mCallback);

		AquaPaas.fixedThreadPool.execute(new MyRunnable(temp) {
			@Override
			public void run() {
				JSONObject temp = (JSONObject) obj;
				AquaPaas tempAQ = (AquaPaas) JSONUtils.getObject(temp, "mAquaPaas");
				String tempCard = (String) JSONUtils.getObject(temp, "card_id");
				@SuppressWarnings("unchecked")
				Callback<XHResult> tempCall = (Callback<XHResult>) JSONUtils.getObject(temp, "callback");
				if (null != tempCall) {
					// Runs on a pool thread with `sync` true, so the request goes through
					// `xhr.requestToServer`.
					XHResult xhResult = checkUserIdentificationSync(tempAQ, tempCard, true);
					if (xhResult.isSuccess()) {
						tempCall.callSuccess(xhResult);
					} else {
						tempCall.callFail(xhResult.getCode(), xhResult.getDetailMessage());
					}
				}
			}
		});
	}

	/**
	 * 更新用户信息
	 * @param mUser
	 * @param param
	 * @param sync 是否是使用 xhr.requestToServer
	 */
	public static XHResult updateUserSync(User mUser, UpdateUserReqParam param, boolean sync) {
		XHResult xhResult = new XHResult(false);
		// `getResponseSync` is handed the param, which carries PUT and "/users/user/{$user_id$}"
		// plus the nick_name/metadata body.
		xhResult.setResponse(getResponseSync(mUser, param, sync));
		xhResult.setIsSuccess(xhResult.isResponseSuccess());
		return xhResult;
	}

	/**
	 * 更新用户信息
	 * @param mUser
	 * @param param
	 * @param mCallback 返回结果的回调
	 */
	public static void updateUser(User mUser, UpdateUserReqParam param, Callback<xhr.xhrResponse> mCallback) {
		// The callback receives the raw xhrResponse, not an XHResult.
		getResponse(mUser, param, mCallback);
	}
	
	/**
	 * 获取用户信息的同步方法
	 * @param mUser
	 * @param param
	 * @param result 返回的用户信息
	 * @param sync 是否是使用 xhr.requestToServer
	 */
	public static XHResult getUserSync(User mUser, GetUserReqParam param, UserDetail result,
			boolean sync){
		// The inherited helper fills the caller's `result` from the GET response.
		return requestSync(mUser, param, result, sync);
	}
	
	/**
	 * 获取用户信息
	 * @param mUser
	 * @param param
	 * @param mCallback 返回结果的回调
	 */
	public static void getUser(User mUser, GetUserReqParam param, Callback<UserDetail> mCallback) {
		request(mUser, param, UserDetail.class,mCallback);
	}

	/**
	 * 用户注册的请求参数
	 * 
	 */
	public static class RegisterUserReqParam extends ReqParam {
		private String userName;
		private String password;
		private String nick_name;
		private JSONObject metadata;

		/**
		 * The method and the path (relative to /aquapaas/rest) are fixed here, whatever the
		 * builder held.
		 */
		private RegisterUserReqParam(Builder builder) {
			userName = builder.userName;
			password = builder.password;
			nick_name = builder.nick_name;
			metadata = builder.metadata;
			method = "POST";
			url = "/users/user";
		}

		@Override
		public boolean checkValid() {
			return super.checkValid() && !TextUtils.isEmpty(userName) && !TextUtils.isEmpty(password);
		}

		@Override
		protected JSONObject getPutJSONObjectData() {
			// For `new Builder().userName("a").password("p").build()` the body is
			// {"user_name":"a","password":"p"}. nick_name is added only when non-empty, and
			// metadata only when non-null.
			JSONObject temp = null;

			temp = new JSONObject();
			JSONUtils.put(temp, "user_name", userName);
			JSONUtils.put(temp, "password", password);

			if (!TextUtils.isEmpty(nick_name)) {
				JSONUtils.put(temp, "nick_name", nick_name);
			}
			if (null != metadata) {
				JSONUtils.put(temp, "metadata", metadata);
			}

			return temp;
		}

		public static final class Builder {
			private String userName;
			private String password;
			private String nick_name;
			private JSONObject metadata;

			public Builder() {
			}

			/**
			 * Copies an existing param so that a variant can be built from it.
			 */
			public Builder(RegisterUserReqParam param) {
				this.userName = param.userName;
				this.password = param.password;
				this.nick_name = param.nick_name;
				this.metadata = param.metadata;
			}

			public Builder userName(String val) {
				userName = val;
				return this;
			}

			public Builder password(String val) {
				password = val;
				return this;
			}

			public Builder nick_name(String val) {
				nick_name = val;
				return this;
			}

			public Builder metadata(JSONObject val) {
				metadata = val;
				return this;
			}

			public RegisterUserReqParam build() {
				return new RegisterUserReqParam(this);
			}
		}
	}
	
	/**
	 * 用户信息更新的请求参数
	 * 
	 */
	public static class UpdateUserReqParam extends ReqParam {
		private String nick_name;
		private JSONObject metadata;

		private UpdateUserReqParam(Builder builder) {
			nick_name = builder.nick_name;
			metadata = builder.metadata;
			method = "PUT";
			// The path keeps the `{$user_id$}` placeholder as written. The request helpers receive
			// it in this form.
			url = "/users/user/{$user_id$}";
		}

		@Override
		protected JSONObject getPutJSONObjectData() {
			JSONObject temp = null;

			temp = new JSONObject();
			if (!TextUtils.isEmpty(nick_name)) {
				JSONUtils.put(temp, "nick_name", nick_name);
			}
			if (null != metadata) {
				JSONUtils.put(temp, "metadata", metadata);
			}

			return temp;
		}

		public static final class Builder {
			private String nick_name;
			private JSONObject metadata;

			public Builder() {
			}

			public Builder(UpdateUserReqParam param) {
				this.nick_name = param.nick_name;
				this.metadata = param.metadata;
			}

			public Builder nick_name(String val) {
				nick_name = val;
				return this;
			}

			public Builder metadata(JSONObject val) {
				metadata = val;
				return this;
			}

			public UpdateUserReqParam build() {
				return new UpdateUserReqParam(this);
			}
		}
	}

	/**
	 * 用户信息的 用户获取请求参数
	 * 
	 */
	public static class GetUserReqParam extends ReqParam {
		/**
		 * No body or query parameters are defined, so the request is a plain GET on the user's
		 * path.
		 */
		public GetUserReqParam() {
			method = "GET";
			url = "/users/user/{$user_id$}";
		}
	}
}
