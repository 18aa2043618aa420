/*
 * Lists a user's tags through the list helpers inherited from AquaPaaSRequest, which map each
 * element to a UserTag. ListUserAllTagReqParam, built with its Builder, fixes the GET path from
 * the optional types value and adds status and fields as query parameters only when they are
 * non-empty.
 */
package com.syterix.mylibaquapaas;

import android.text.TextUtils;

import com.syterix.mylibbase.JSONUtils;
import com.syterix.mylibxhr.Callback;
import com.syterix.mylibxhr.XHResult;

import java.util.ArrayList;

import org.json.JSONObject;

public class UserTagReq extends AquaPaaSRequest {
	public static XHResult listUserAllTagSync(User mUser, ListUserAllTagReqParam param,
			ArrayList<UserTag> result, boolean sync) {
		return requestListSync(mUser, param, UserTag.class, result, sync);
	}

	public static void listUserAllTag(User mUser, ListUserAllTagReqParam param, 
			Callback<ArrayList<UserTag>> mCallback){
		requestList(mUser, param, UserTag.class, mCallback);
	}
	
	public static class ListUserAllTagReqParam extends ReqParam {
		private String types;
		private String status;
		private String fields;
		private ListUserAllTagReqParam(Builder builder) {
			types = builder.types;
			status = builder.status;
			fields = builder.fields;
			method = "GET";
			// The path is fixed at build time. With empty types it ends in a slash, as in
			// "/usertags/{$user_id$}/", and with types "a" it is "/usertags/{$user_id$}/a".
			url = "/usertags/{$user_id$}/" + (TextUtils.isEmpty(types) ? "" : types);
		}

		@Override
		protected JSONObject getUrlParameter() {
			JSONObject parameter = new JSONObject();
			if(!TextUtils.isEmpty(status)){
				JSONUtils.put(parameter, "status", status);
			}
			if(!TextUtils.isEmpty(fields)){
				JSONUtils.put(parameter, "fields", fields);
			}
			return parameter;
		}
		
		public static Builder builder(){
			return new Builder();
		}
		
		public static final class Builder {
			private String types;
			private String status;
			private String fields;
			public Builder() {
			}
			private Builder(ListUserAllTagReqParam param){
				this.types = param.types;
				this.status = param.status;
				this.fields = param.fields;
			}
			
			public Builder types(String val){
				this.types = val;
				return this;
			}
			
			public Builder status(String val){
				this.status = val;
				return this;
			}
			
			public Builder fields(String val){
				this.fields = val;
				return this;
			}
			
			public ListUserAllTagReqParam build(){
				return new ListUserAllTagReqParam(this);
			}
		}
	}
}
