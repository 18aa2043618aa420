/*
 * XHResult holds the outcome of an xhr request. setResponse copies the status code, the content
 * length and the URL-decoded header values, and keeps the body only for non-2xx responses. Success
 * comes from an explicit flag when one has been set, and otherwise from the 2xx status range.
 * Error code and message prefer the x-aqua-error-* headers and fall back to the status code or the
 * stored body. toBundle and toMessage package these for an Android Handler, and toXHRResponse
 * rebuilds a response from the stored state.
 */
package com.syterix.mylibxhr;

import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;

import com.syterix.mylibbase.JSONUtils;
import com.syterix.mylibbase.UrlDeal;
import com.syterix.mylibprintlog.Logger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONArray;
import org.json.JSONObject;

public class XHResult{
	private static final Logger Log = Logger.getLogger(XHResult.class);
	public static final String BUNDLE_KEY_CODE = "xhresult.code";
	public static final String BUNDLE_KEY_APP_CODE = "xhresult.app.code";
	public static final String BUNDLE_KEY_DETAILMESSAGE = "xhresult.detailmessage";
	public static final String BUNDLE_KEY_ERRORCODE = "xhresult.errorcode";
	public static final String BUNDLE_KEY_ERRORMESSAGE = "xhresult.errormessage";
	public static final String BUNDLE_KEY_AQUA_TOTAL_COUNT = "xhresult.x-aqua-total-count";
	
	private int code = 0;
	private JSONObject responseHeader = null;
	/**
	 * -1 means no length is known, which is also the value after clear() or a null response.
	 */
	private long contentLength = -1;
	private String responseResult = null;
	private String detailMessage = null;
	/**
	 * Null means the flag is unset, so isSuccess() defers to the HTTP status; clear() returns the
	 * object to that state.
	 */
	private AtomicBoolean isSuccess = null;
	private int appCode = 0;
	
	public XHResult(){
		
	}
	
	public XHResult(boolean _isSuccess){
		isSuccess = new AtomicBoolean(_isSuccess);
	}
	
	public XHResult(xhr.xhrResponse _response){
		setResponse(_response);
	}
	
	/**
	 * An explicit flag wins over the status, so code 500 after setIsSuccess(true) still reports
	 * success.
	 */
	public boolean isSuccess(){
		if (null != isSuccess) {
			return this.isSuccess.get();
		}else {
			return isResponseSuccess();
		}
	}
	
	public boolean isResponseSuccess(){
		// For example, 204 passes while 199 and 300 fail, and the initial code 0 counts as a
		// failure.
		if (code >= 200 && code < 300) {
			return true;
		}else {
			return false;
		}
	}
	
	public int getMsgWhat(){
		if (isSuccess()) {
			return 0;
		}else {
			return 1;
		}
	}
	
	public void setCode(int _code){
		code = _code;
	}
	
	public int getCode(){
		return code;
	}
	
	public void setAppCode(int _appCode){
		appCode = _appCode;
	}
	
	public int getAppCode(){
		return appCode;
	}
	
	public void setIsSuccess(boolean _isSuccess){
		if (null == isSuccess) {
			isSuccess = new AtomicBoolean(_isSuccess);
		}else {
			isSuccess.set(_isSuccess);
		}
	}
	
	public void setDetailMessage(String _detailMessage){
		detailMessage = _detailMessage;
	}
	
	/**
	 * appCode is not reset here, unlike the other fields.
	 */
	public void clear(){
		code = 0;
		responseHeader = null;
		detailMessage = null;
		contentLength = -1;
		responseResult = null;
		isSuccess = null;
	}

	public void setResponse(xhr.xhrResponse _response){
		// Resetting before reading keeps a reused instance from holding headers or a body from an
		// earlier response.
		code = 0;
		responseHeader = null;
		detailMessage = null;
		contentLength = -1;
		responseResult = null;
		if (null != _response) {
			code = _response.code;
			if (null != _response.headerFields) {
				responseHeader = new JSONObject();
				for (String key:_response.headerFields.keySet()) {
					List<String> values = _response.headerFields.get(key);
					// Keys with no values are skipped, so they are absent both from the JSON and
					// from toXHRResponse output.
					if(null != values && values.size() > 0){
						String[] vs = new String[values.size()];
						for (int i = 0; i < values.size(); i++) {
							vs[i] = UrlDeal.decodeURIComponent(values.get(i));
						}
						// Values are stored as String[], and every getter below casts opt() back
						// to String[] on that basis.
						JSONUtils.put(responseHeader, key, vs);
					}
				}
			}
			contentLength = _response.contentLength;
			// The body is kept only on failure, where getErrorMessage falls back to it.
			if (!isResponseSuccess()) {
				responseResult = _response.result;
			}
		}
	}
	
	public String getErrorCode(){
		String errorCode = null;
		if (null != responseHeader && responseHeader.has("x-aqua-error-code")) {
			// Only the first header value is considered.
			String[] errorCodes = (String[])(responseHeader.opt("x-aqua-error-code"));
			if (!TextUtils.isEmpty(errorCodes[0])) {
				errorCode = errorCodes[0];
			}
		}
		if (TextUtils.isEmpty(errorCode)) {
			// With no error-code header and code 404, this gives "404".
			errorCode = "" + code;
		}
		return errorCode;
	}
	
	public String getErrorMessage(){
		String errorMessageStr = null;
		if (null != responseHeader && responseHeader.has("x-aqua-error-message")) {
			String[] errorMessages = (String[])(responseHeader.opt("x-aqua-error-message"));
			if (!TextUtils.isEmpty(errorMessages[0])) {
				errorMessageStr = errorMessages[0];
			}
		}
		if (TextUtils.isEmpty(errorMessageStr)) {
			errorMessageStr = responseResult;
		}
		return errorMessageStr;
	}
	
	public String getDetailMessage(){
		String detailMessageString = getErrorMessage();
		// With detailMessage "Upload failed" and header message "quota", the result is "Upload
		// failed\n(quota)"; with neither message, it is the error code.
		if (!TextUtils.isEmpty(detailMessage)) {
			if (!TextUtils.isEmpty(detailMessageString)) {
				detailMessageString = detailMessage + "\n(" + detailMessageString + ")";
			}else {
				detailMessageString = detailMessage;
			}
		}
		
		if (TextUtils.isEmpty(detailMessageString)) {
			detailMessageString = getErrorCode();
		}
		return detailMessageString;
	}
	
	public JSONObject getResponseHeader(){
		return responseHeader;
	}
	
	public Bundle toBundle(){
		Bundle bundle = new Bundle();
		bundle.putInt(BUNDLE_KEY_CODE, getCode());
		bundle.putInt(BUNDLE_KEY_APP_CODE, getAppCode());
		bundle.putString(BUNDLE_KEY_DETAILMESSAGE, getDetailMessage());
		bundle.putString(BUNDLE_KEY_ERRORCODE, getErrorCode());
		bundle.putString(BUNDLE_KEY_ERRORMESSAGE, getErrorMessage());
		// The total count is added only when its first header value is non-empty.
		if (null != responseHeader && responseHeader.has("x-aqua-total-count")) {
			String[] totalCounts = (String[])(responseHeader.opt("x-aqua-total-count"));
			String totalCountStr = null;
			if (!TextUtils.isEmpty(totalCounts[0])) {
				totalCountStr = totalCounts[0];
			}
			if (!TextUtils.isEmpty(totalCountStr)) {
				// A non-numeric first value makes Integer.valueOf throw NumberFormatException.
				bundle.putInt(BUNDLE_KEY_AQUA_TOTAL_COUNT, Integer.valueOf(totalCountStr));
			}
		}
		return bundle;
	}
	
	public xhr.xhrResponse toXHRResponse(){
		xhr.xhrResponse response = new xhr.xhrResponse();
		response.code = code;
		if (null != responseHeader) {
			response.headerFields = new HashMap<String, List<String>>();
			JSONArray keys = responseHeader.names();
			// names() is null when no header had any value
			if (null != keys) {
				for (int i = 0; i < keys.length(); i++) {
					String[] values = (String[])(responseHeader.opt(JSONUtils.getString(keys, i)));
					if (null != values && values.length > 0) {
						List<String> vsList = new ArrayList<String>();
						Collections.addAll(vsList, values);
						response.headerFields.put(JSONUtils.getString(keys, i), vsList);
					}
				}
			}
		}
		response.contentLength = contentLength;
		// For 2xx responses responseResult is null, so the rebuilt response has no body.
		response.result = responseResult;
		return response;
	}
	
	public Message toMessage(){
		return toMessage(null);
	}
	
	public Message toMessage(Message msg){
		if (null == msg) {
			msg = new Message();
		}
		// what is 0 for success and 1 for failure, matching getMsgWhat.
		msg.what = getMsgWhat();
		msg.setData(toBundle());
		// obj is set to the detail text only on failure; on success it keeps whatever the
		// passed-in message already held.
		if (!isSuccess()) {
			msg.obj = getDetailMessage();
		}
		return msg;
	}
}
