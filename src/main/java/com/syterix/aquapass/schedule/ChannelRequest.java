/*
 * Builds the parameter objects for the channel endpoints and hands them to the inherited AquaPaaS
 * request helpers. A caller fills a Builder, calls build(), and passes the resulting ReqParam with
 * a User to one of the static wrappers. Each param fixes its HTTP method and URL in its
 * constructor and overrides ReqParam hooks to supply query values and a JSON body. A single
 * channel is read by GET on a path carrying the ID, and a list by a paged POST search;
 * getChannelM3U8Url only assembles a playlist address and sends nothing.
 */
package com.syterix.aquapass.schedule;

import android.text.TextUtils;

import com.syterix.mylibaquapaas.AquaPaaSRequest;
import com.syterix.mylibaquapaas.User;
import com.syterix.mylibaquapaas.search.SearchConditionOrGroup2;
import com.syterix.mylibbase.JSONUtils;
import com.syterix.mylibxhr.Callback;
import com.syterix.mylibxhr.XHResult;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class ChannelRequest extends AquaPaaSRequest {

	public static class GetReqParam extends ReqParam {
		private String channel_id;

		private GetReqParam(Builder builder) {
			channel_id = builder.channel_id;
			method = "GET";
			// The URL is fixed here from the builder's ID and the param has no setter, so a
			// different channel needs a new build, for example through the copying Builder.
			url = "/scheduleinfo/channel/" + channel_id;
		}

		public String getChannel_id() {
			return channel_id;
		}

		@Override
		public boolean checkValid() {
			// Adds a non-empty channel ID to the inherited checks; an empty or null ID still
			// yields a URL in the constructor, so only this check rejects it.
			return super.checkValid() && !TextUtils.isEmpty(channel_id);
		}

		public static final class Builder {
			private String channel_id;

			public Builder() {
			}

			public Builder(GetReqParam param) {
				channel_id = param.getChannel_id();
			}

			public Builder channel_id(String channel_id) {
				this.channel_id = channel_id;
				return this;
			}

			public GetReqParam build() {
				return new GetReqParam(this);
			}
		}
	}

	/**
	 * Passes the caller's result object straight to the inherited synchronous helper and returns
	 * its XHResult; the generic bound only limits callers to Channel subclasses.
	 */
	public static <T extends Channel> XHResult getChannelSync(User user, GetReqParam reqParam, T resultObj,
			boolean showMessage) {
		return requestSync(user, reqParam, resultObj, showMessage);
	}

	public static <T extends Channel> long getChannel(User user, GetReqParam reqParam, Callback<T> callback,
			Class<T> c) {
		return request(user, reqParam, callback, c);
	}

	public static class GetListReqParam extends ReqParam {
		private String authcode;
		private String cityID;
		private String chType;
        /**
         * These defaults are overwritten by the Builder's own, which are the same, so a build
         * without start() or pagen() sends start 0 and pagen 1000.
         */
        private int start = 0;
		private int pagen = 1000;
		private JSONObject view;
		private SearchConditionOrGroup2 searchConditionOrGroup;

		private String chCategory;

		private GetListReqParam(Builder builder) {
			start = builder.start;
			pagen = builder.pagen;
			authcode = builder.authcode;
			searchConditionOrGroup = builder.searchConditionOrGroup;
			view = builder.view;
			chCategory = builder.chCategory;
			cityID= builder.cityID;
			chType = builder.chType;

			method = "POST";
			url = "/scheduleinfo/channels/";
		}

		@Override
		protected JSONObject getUrlParameter() {
			JSONObject urlParameter = new JSONObject();

			// Paging values go into the query on every call, even at their defaults, while
			// authcode is left out when null or empty.
			JSONUtils.put(urlParameter, "start", start);
			JSONUtils.put(urlParameter, "pagen", pagen);

			if (!TextUtils.isEmpty(authcode)) {
				JSONUtils.put(urlParameter, "authcode", authcode);
			}

			return urlParameter;
		}

		@Override
		protected JSONObject getPutJSONObjectData() {

			// The body holds an optional "search" array and an optional "view" object. The array
			// starts as the caller's condition group, if any, and gets one more object of "==
			// value" tests for chCategory, cityID and chType.
			JSONObject jo = new JSONObject();

			JSONArray search = new JSONArray();

			if (searchConditionOrGroup != null) {
				search = searchConditionOrGroup.toJSONArray();
			}

			JSONObject searchItem = new JSONObject();

			if (!TextUtils.isEmpty(chCategory)) {
				JSONUtils.put(searchItem, "chCategory", "== " + chCategory);
			}
			// without a city ID the default city 99999 is searched
			if (!TextUtils.isEmpty(cityID)) {
				JSONUtils.put(searchItem, "cityID", "== " + cityID);
			}
			else {
				JSONUtils.put(searchItem, "cityID", "== 99999");
			}
			if (!TextUtils.isEmpty(chType)) {
				JSONUtils.put(searchItem, "chType", "== " + chType);
			}

			// cityID always receives a value above, so searchItem is never empty and the body
			// always carries a search array. For example, setting only chCategory "news" appends
			// {"chCategory":"== news","cityID":"== 99999"}.
			if (searchItem.length() > 0) {
				JSONUtils.put(search, searchItem);
			}
			if (search.length() > 0) {
				JSONUtils.put(jo, "search", search);
			}
			if (view != null) {
				JSONUtils.put(jo, "view", view);
			}
			return jo;
		}

		public static class Builder {
			private String authcode;
			private String chCategory;
			private int start = 0;
			private int pagen = 1000;
			private SearchConditionOrGroup2 searchConditionOrGroup = null;
			protected JSONObject view = null;
			protected String cityID;
			private String chType;

			public Builder() {
			}

			/**
			 * Copies every field back so an existing param can be changed and rebuilt; the view
			 * object and condition group are shared by reference, not copied.
			 */
			public Builder(GetListReqParam params) {
				start = params.start;
				pagen = params.pagen;
				authcode = params.authcode;
				searchConditionOrGroup = params.searchConditionOrGroup;
				view = params.view;
				chCategory = params.chCategory;
				cityID = params.cityID;
				chType = params.chType;
			}

			public Builder start(int start) {
				this.start = start;
				return this;
			}

			public Builder pagen(int pagen) {
				this.pagen = pagen;
				return this;
			}

			public Builder authcode(String authcode) {
				this.authcode = authcode;
				return this;
			}

			public Builder chCategory(String chCategory) {
				this.chCategory = chCategory;
				return this;
			}
			public Builder chType(String chType) {
				this.chType = chType;
				return this;
			}

			public Builder cityID(String cityID) {
				this.cityID = cityID;
				return this;
			}
			public Builder search(SearchConditionOrGroup2 searchConditionOrGroup) {
				this.searchConditionOrGroup = searchConditionOrGroup;
				return this;
			}

			public Builder view(JSONObject view) {
				this.view = view;
				return this;
			}

			public GetListReqParam build() {
				return new GetListReqParam(this);
			}
		}
	}

	public static <T extends Channel> XHResult getChannelListSync(User user, GetListReqParam reqParam,
			ArrayList<T> resultObjs, boolean showMessage, Class<T> c) {
		// Writes a fixed tag line to standard output on every call before delegating.
		System.out.println("data_aquaPasS_schedule:1.0.0.3.h1");
		return requestListSync(user, reqParam, resultObjs, showMessage, c);
	}

	/**
	 * Overload without a result class; it returns the untyped JSONArray from the inherited helper.
	 */
	public static JSONArray getChannelListSync(User user, GetListReqParam reqParam, boolean showMessage) {
		return requestListSync(user, reqParam, showMessage);
	}

	public static <T extends Channel> long getChannelList(User user, GetListReqParam reqParam,
			Callback<ArrayList<T>> callback, Class<T> c) {
		return requestList(user, reqParam, callback, c);
	}

	/**
	 * Joins the user's AquaPaaS address and the channel ID as given, without making a request;
	 * address A and ID c1 give A + "/aquapaas/rest/scheduletv/channel/c1/live.m3u8".
	 */
	public static String getChannelM3U8Url(User user, String channelId) {
		return user.getAquaPaasAddress() + "/aquapaas/rest/scheduletv/channel/" + channelId + "/live.m3u8";
	}
}
