/*
 * Static entry points for the user-data calls and the node-group user search, each wrapping a
 * parameter object that fixes the HTTP method, URL path, validity check and any headers, query
 * parameters or body. Sync variants return a result or response directly, while the others take a
 * Callback and return the long that the base class gives back. Param objects are made only through
 * their nested builders, which hand their fields to the private constructor at build time.
 */
package com.syterix.mylibaquapaas.userdata;

import android.text.TextUtils;

import com.syterix.mylibaquapaas.AquaPaaSRequest;
import com.syterix.mylibaquapaas.User;
import com.syterix.mylibbase.JSONUtils;
import com.syterix.mylibxhr.Callback;
import com.syterix.mylibxhr.XHResult;
import com.syterix.mylibxhr.xhr;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class UserDataRequest extends AquaPaaSRequest {

	/**
	 * Goes through requestSync with returnType passed on, unlike the set, delete and search calls,
	 * which use getResponseSync and return the raw response.
	 */
	public static XHResult getDataItemSync(User p_user, GetDataItemParam getDataItemParam, String returnType, boolean async) {
		return requestSync(p_user, getDataItemParam, returnType, async);
	}

	/**
	 * Asks the base class to turn the reply into a String for the callback.
	 */
	public static long getDataItem(final User p_user, GetDataItemParam getDataItemParam, Callback<String> callback) {
		return request(p_user, getDataItemParam, String.class, callback);
	}

	public static xhr.xhrResponse setDataItemSync(User p_user, SetDataItemParam setDataItemParam, boolean async) {
		return getResponseSync(p_user, setDataItemParam, async);
	}

	public static long setDataItem(final User p_user, SetDataItemParam setDataItemParam, Callback<xhr.xhrResponse> callback) {
		return getResponse(p_user, setDataItemParam, callback);
	}

	public static xhr.xhrResponse deleteDataItemSync(User p_user, DeleteDataItemParam delDataItemParam, boolean async) {
		return getResponseSync(p_user, delDataItemParam, async);
	}

	public static long deleteDataItem(final User p_user, DeleteDataItemParam delDataItemParam, Callback<xhr.xhrResponse> callback) {
		return getResponse(p_user, delDataItemParam, callback);
	}

	public static xhr.xhrResponse searchNodegroupUsersSync(User p_user, SearchNodegroupUsersParam searchNodegroupUsersParam, boolean async) {
		return getResponseSync(p_user, searchNodegroupUsersParam, async);
	}

	public static long searchNodegroupUsers(final User p_user, SearchNodegroupUsersParam searchNodegroupUsersParam, Callback<xhr.xhrResponse> callback) {
		return getResponse(p_user, searchNodegroupUsersParam, callback);
	}

	/**
	 * Searches by site and ip against a fixed path; both must be non-empty on top of the base
	 * class check, and they are sent as URL parameters rather than in the path.
	 */
	public static class SearchNodegroupUsersParam extends ReqParam {

		private String site;
		private String ip;

		private SearchNodegroupUsersParam(Builder builder) {
			site = builder.site;
			ip = builder.ip;

			method = "GET";
			url = "/users/nodegroup/site";
		}

		@Override
		public boolean checkValid() {
			return super.checkValid() && !TextUtils.isEmpty(site) && !TextUtils.isEmpty(ip);
		}

		/**
		 * Builds a fresh object on each call holding just the site and ip keys.
		 */
		@Override
		protected JSONObject getUrlParameter() {

			JSONObject obj = new JSONObject();
			JSONUtils.put(obj, "site", site);
			JSONUtils.put(obj, "ip", ip);
			return obj;
		}

		public static Builder builder() {
			return new Builder();
		}

		/**
		 * Setters return the builder for chaining and check nothing; emptiness is caught only by
		 * checkValid on the built param.
		 */
		public static final class Builder {
			private String site;
			private String ip;

			private Builder() {
			}

			public Builder site(String site) {
				this.site = site;
				return this;
			}

			public Builder ip(String ip) {
				this.ip = ip;
				return this;
			}

			public SearchNodegroupUsersParam build() {
				return new SearchNodegroupUsersParam(this);
			}
		}
	}

	/**
	 * The path is built in the constructor even when a part is null or empty, because string
	 * concatenation turns null into "null": app_key "a", type "t" and key null give
	 * "/userdata/a/t/null". Only checkValid reports that case.
	 */
	public static class DeleteDataItemParam extends ReqParam {

		private String app_key;
		private String type;
		private String key;

		private DeleteDataItemParam(Builder builder) {
			app_key = builder.app_key;
			type = builder.type;
			key = builder.key;

			method = "DELETE";
			url = "/userdata/" + app_key + "/" + type + "/" + key;
		}

		@Override
		public boolean checkValid() {
			return super.checkValid() && !TextUtils.isEmpty(app_key) && !TextUtils.isEmpty(type) && !TextUtils.isEmpty(key);
		}

		public static Builder builder() {
			return new Builder();
		}

		public static final class Builder {
			private String app_key;
			private String type;
			private String key;

			private Builder() {
			}

			public Builder app_key(String app_key) {
				this.app_key = app_key;
				return this;
			}

			public Builder type(String type) {
				this.type = type;
				return this;
			}

			public Builder key(String key) {
				this.key = key;
				return this;
			}

			public DeleteDataItemParam build() {
				return new DeleteDataItemParam(this);
			}
		}
	}

	/**
	 * Same path layout as the delete and get params, plus a value that must also be non-empty and
	 * is handed over as the string body through getPutStringData.
	 */
	public static class SetDataItemParam extends ReqParam {

		private String app_key;
		private String type;
		private String key;
		private String value;

		private SetDataItemParam(Builder builder) {
			app_key = builder.app_key;
			type = builder.type;
			key = builder.key;
			value = builder.value;

			method = "POST";
			url = "/userdata/" + app_key + "/" + type + "/" + key;
		}

		@Override
		public boolean checkValid() {
			return super.checkValid() && !TextUtils.isEmpty(app_key) && !TextUtils.isEmpty(type) && !TextUtils.isEmpty(key)
					&& !TextUtils.isEmpty(value);
		}

		@Override
		protected String getPutStringData() {
			return value;
		}

		/**
		 * Declares both Accept and Content-Type as text/html, with each header written as a
		 * two-entry map keyed field and value.
		 */
		@Override
		protected ArrayList<Map<String, String>> getRequestHeaders() {
			ArrayList<Map<String, String>> headers = new ArrayList<Map<String, String>>();
			Map<String, String> headerAccept = new HashMap<String, String>();
			headerAccept.put("field", "accept");
			headerAccept.put("value", "text/html");
			headers.add(headerAccept);

			Map<String, String> headerContentType = new HashMap<String, String>();
			headerContentType.put("field", "Content-Type");
			headerContentType.put("value", "text/html");
			headers.add(headerContentType);
			return headers;
		}

		public static Builder builder() {
			return new Builder();
		}

		public static final class Builder {
			private String app_key;
			private String type;
			private String key;
			private String value;

			private Builder() {
			}

			public Builder app_key(String app_key) {
				this.app_key = app_key;
				return this;
			}

			public Builder type(String type) {
				this.type = type;
				return this;
			}

			public Builder key(String key) {
				this.key = key;
				return this;
			}

			public Builder value(String value) {
				this.value = value;
				return this;
			}

			public SetDataItemParam build() {
				return new SetDataItemParam(this);
			}
		}
	}

	/**
	 * Read counterpart of SetDataItemParam: same path and the same non-empty checks on app_key,
	 * type and key, no value, and the same pair of text/html headers.
	 */
	public static class GetDataItemParam extends ReqParam {

		private String app_key;
		private String type;
		private String key;

		private GetDataItemParam(Builder builder) {
			app_key = builder.app_key;
			type = builder.type;
			key = builder.key;

			method = "GET";
			url = "/userdata/" + app_key + "/" + type + "/" + key;
		}

		@Override
		public boolean checkValid() {
			return super.checkValid() && !TextUtils.isEmpty(app_key) && !TextUtils.isEmpty(type) && !TextUtils.isEmpty(key);
		}

		@Override
		protected ArrayList<Map<String, String>> getRequestHeaders() {
			ArrayList<Map<String, String>> headers = new ArrayList<Map<String, String>>();
			Map<String, String> headerAccept = new HashMap<String, String>();
			headerAccept.put("field", "accept");
			headerAccept.put("value", "text/html");
			headers.add(headerAccept);

			Map<String, String> headerContentType = new HashMap<String, String>();
			headerContentType.put("field", "Content-Type");
			headerContentType.put("value", "text/html");
			headers.add(headerContentType);
			return headers;
		}

		public static Builder builder() {
			return new Builder();
		}

		public static final class Builder {
			private String app_key;
			private String type;
			private String key;

			private Builder() {
			}

			public Builder app_key(String app_key) {
				this.app_key = app_key;
				return this;
			}

			public Builder type(String type) {
				this.type = type;
				return this;
			}

			public Builder key(String key) {
				this.key = key;
				return this;
			}

			public GetDataItemParam build() {
				return new GetDataItemParam(this);
			}
		}
	}
}
