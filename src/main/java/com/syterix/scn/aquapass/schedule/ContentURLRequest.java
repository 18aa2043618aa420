/*
 * Fetches a channel's content URL list from the schedule service in three variants: plain,
 * startover with a begin and end time, and shifttime with a delay. Each sync method first loads
 * the channel to get its liveType list. It then checks a ticket at /ticket/checkwithtoken for the
 * user, channel and those types. Only after that succeeds does it send the GET built from its
 * ReqParam and parse the JSON array into ContentURL items added to the caller's list. Only the
 * plain variant caches its results, per user and channel for two minutes. The callback entry
 * points pass a reflected generic overload of each sync method to requestList.
 */
package com.syterix.scn.aquapass.schedule;

import android.text.TextUtils;

import com.syterix.aquapass.schedule.Channel;
import com.syterix.aquapass.schedule.ChannelRequest;
import com.syterix.aquapass.schedule.scn.BuildConfig;
import com.syterix.mylibaquapaas.AquaPaaSRequest;
import com.syterix.mylibaquapaas.User;
import com.syterix.mylibbase.JSONUtils;
import com.syterix.mylibbase.Payload;
import com.syterix.mylibbase.StringUtils;
import com.syterix.mylibbase.TimeUtil;
import com.syterix.mylibprintlog.ConfigureLog4J;
import com.syterix.mylibprintlog.Logger;
import com.syterix.mylibxhr.Callback;
import com.syterix.mylibxhr.XHResult;
import com.syterix.mylibxhr.xhr;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class ContentURLRequest extends AquaPaaSRequest { 
	private static Logger Log = Logger.getLogger(ContentURLRequest.class);

	/**
	 * 120000 ms is two minutes. An entry stored at time t is served while the clock reads t +
	 * 120000 or less.
	 */
	private static long CACHE_RETENTION_TIME_MS = 120000;
	/**
	 * The timestamp is taken when the entry is built, so each put restarts the two-minute window.
	 */
	private static class CacheData {
		long timestamp = TimeUtil.aquaCurrentTimeMillis();
		JSONArray jsonArray;
		CacheData(JSONArray array) {
			this.jsonArray = array;
		}
		/**
		 * With timestamp 1,000,000 this returns the array up to 1,120,000 and null after that. An
		 * expired entry stays in the map until the next successful fetch replaces it.
		 */
		public JSONArray getJsonArray() {
			long timeout_point = timestamp + CACHE_RETENTION_TIME_MS;
			if (timeout_point >= TimeUtil.aquaCurrentTimeMillis())
				return jsonArray;
			return null;
		}
	}
	/**
	 * Keyed by user_name, user_id and channel_id, separated by newlines, and shared by all threads; every access synchronizes
	 * on this map. Entries are never removed.
	 */
	private static final Map<String, CacheData> cache = new HashMap<>();

	/**
	 * The URL path is fixed in the constructor from channel_id. A null channel id yields "null" in
	 * the path, but checkValid then rejects the request.
	 */
	public static class GetListReqParam extends ReqParam {
		private String channel_id;

		private GetListReqParam(Builder builder) {
			channel_id = builder.channel_id;
			method = "GET";
			url = "/scheduletv/channel/" + channel_id + "/contenturls";
		}

		public String getChannel_id() {
			return channel_id;
		}

		@Override
		public boolean checkValid() {
			return super.checkValid()
					&& !TextUtils.isEmpty(channel_id);
		}

		public final static class Builder {
			private String channel_id;

			public Builder() {
			}

			/**
			 * Copies an existing request's channel id so a caller can derive a modified request.
			 */
			public Builder(GetListReqParam reqParam) {
				this.channel_id = reqParam.getChannel_id();
			}

			public Builder channel_id(String channel_id) {
				this.channel_id = channel_id;
				return this;
			}

			public GetListReqParam build() {
				return new GetListReqParam(this);
			}
		}
	}

	/**
	 * Appends to contentURLs without clearing it first. The result is successful on a cache hit or
	 * after channel lookup, ticket check and list fetch all succeed. Otherwise it is false, or
	 * carries the failing step's result.
	 */
	public static XHResult getContentURLsSync(User user, GetListReqParam reqParam,
											  ArrayList<ContentURL> contentURLs, boolean isAsync) {
		/**
		 * 版本号
		 */
		System.out.println("data_aquaPasS_schedule_SCN:1.0.0.3.h1" + (BuildConfig.DEBUG ? "DEBUG" : "REALESE"));
		XHResult result = new XHResult(false);
		Log.info("getContentURLsSync() user.user_name=" + (user != null ? user.user_name : null));
		Log.info("getContentURLsSync() reqParam.checkValid()=" + reqParam.checkValid());
		if (user != null && !TextUtils.isEmpty(user.user_name) && reqParam.checkValid()) {
			// The key joins user_name, user_id and channel id with newlines, so each user has its own entry.
			// User "n1" with id "u1" and channel "101" gives key "n1\nu1\n101".
			String uid = "";
			// An empty user_id leaves uid as "", giving a key such as "n1\n\n101".
			if (!TextUtils.isEmpty(user.user_id))
				uid = user.user_id;
			String key = user.user_name + "\n" + uid + "\n" + reqParam.channel_id;
			synchronized (cache) {
				// Parsing of a cache hit happens while holding the lock, so other callers wait for
				// it.
				CacheData cd = cache.get(key);
				if (cd != null) {
					JSONArray jsonData = cd.getJsonArray();
					// An expired entry returns null here, and the method then falls through to the
					// network path below.
					if (jsonData != null) {
						if (jsonData != null && jsonData.length() > 0) {
							for (int i = 0; i < jsonData.length(); i++) {
								// On the cache path each bad item is skipped silently. A cached
								// empty array still counts as success.
								try {
									ContentURL instance = gson.fromJson(JSONUtils.getString(jsonData, i),
											ContentURL.class);
									// ContentURL extends Payload, so this test is false only for a
									// null instance, and that instance is still added. Otherwise
									// the item's raw JSONObject is kept in
									// data_192830384948294821.
									if (instance instanceof Payload) {
										instance.data_192830384948294821 = JSONUtils.getJSONObject(jsonData, i);
									}
									contentURLs.add(instance);
								} catch (Exception e) {
								}
							}
						}
						result.setIsSuccess(true);
					}
				}
			}
			// The lock is not held during the network calls. Two threads that miss at the same
			// time both fetch, and the later put wins.
			if (!result.isSuccess()) {
				// The one isStop object from reqParam goes to the channel lookup and the ticket
				// check, and is tested between steps. Cancelling it stops the later steps.
				xhr.isStop isStop = reqParam.getIsStop();
				Channel channel = new Channel();
				ChannelRequest.GetReqParam getChannelReqParam = new ChannelRequest.GetReqParam.Builder()
						.channel_id(reqParam.channel_id).build();
				getChannelReqParam.isStop(isStop);
				// The channel lookup's result becomes this method's result, so its failure is
				// returned unchanged.
				result = ChannelRequest.getChannelSync(user, getChannelReqParam, channel, isAsync);
				if (result.isSuccess()) {
					// Reset so that the channel lookup's success is not reported as the whole
					// request's success.
					result.setIsSuccess(false);
					// Channel live types are joined with commas, for example ["a","b"] becomes
					// "a,b", and sent as product_id in the ticket check.
					String liveTypes = StringUtils.join(channel.liveType, ",");
					Log.info("getContentURLsSync() liveType=" + liveTypes);
					if (TextUtils.isEmpty(liveTypes)) {
						// 440 with "liveType is empty" reports a channel with no live types; no
						// ticket check or list request is made.
						result.setCode(440);
						result.setDetailMessage("liveType is empty");
					} else {
						JSONObject auth_obj = new JSONObject();
						JSONUtils.put(auth_obj, "user_name", user.user_name);
						JSONUtils.put(auth_obj, "domain", "boss");
						JSONUtils.put(auth_obj, "type", "channel-product");
						JSONUtils.put(auth_obj, "asset_id", reqParam.channel_id);
						JSONUtils.put(auth_obj, "product_id", liveTypes);
						result.setResponse(user.getXhrResponse("POST", "/ticket/checkwithtoken", auth_obj, null, null,
								isStop, isAsync));
						// The list is requested only when the ticket check response succeeded and
						// no stop was requested.
						if (result.isResponseSuccess() && !isStop.isStop) {
							xhr.xhrResponse response = getResponseSync(user, reqParam, isAsync);
							result.setResponse(response);
							JSONArray jsonData = null;
							if (result.isResponseSuccess() && !isStop.isStop) {
								// A body that does not parse as a JSON array is treated as empty.
								// That empty array is cached and still counts as success.
								jsonData = JSONUtils.string2JSONArray(response.result);
								if (jsonData == null)
									jsonData = new JSONArray();
								if (jsonData.length() > 0) {
									for (int i = 0; i < jsonData.length(); i++) {
										ContentURL instance = gson.fromJson(JSONUtils.getString(jsonData, i),
												ContentURL.class);
										if (instance instanceof Payload) {
											instance.data_192830384948294821 = JSONUtils.getJSONObject(jsonData, i);
										}
										contentURLs.add(instance);
									}
								}
								synchronized (cache) {
									// The cache is written after all items are parsed. This loop has
									// no try/catch, so a bad item throws out of the method before
									// the entry is cached.
									cache.put(key, new CacheData(jsonData));
								}
								// Success is set only after the cache write, so a parse exception
								// leaves neither a cache entry nor a success result.
								result.setIsSuccess(true);
							}
						}
					}
				}
			}
		}

		return result;
	}

	/**
	 * This overload exists for the reflective lookup in getContentURLs. clz is unused, and the
	 * list receives ContentURL objects whatever T is.
	 */
	@SuppressWarnings("unchecked")
	public static <T> XHResult getContentURLsSync(User user, GetListReqParam reqParam, Class<T> clz,
												  ArrayList<T> contentURLs, boolean isAsync) {
		return getContentURLsSync(user, reqParam, (ArrayList<ContentURL>) contentURLs, isAsync);
	}

	/**
	 * The getMethod parameter types must match the overload above exactly, or the lookup throws.
	 * In that case the method logs and returns -1 instead of requestList's value.
	 */
	public static long getContentURLs(User user, GetListReqParam reqParam, Callback<ArrayList<ContentURL>> callback) {
		try {
			return requestList(user, reqParam, ContentURL.class, callback,
					ContentURLRequest.class.getMethod("getContentURLsSync", User.class, GetListReqParam.class,
							Class.class, ArrayList.class, boolean.class));
		} catch (NoSuchMethodException e) {
			ConfigureLog4J.printStackTrace(e, Log);
		}
		return -1;
	}

	/**
	 * The builder's begin_time and end_time fill shifttime and shiftend, which are sent as query
	 * parameters on the same path as the plain list.
	 */
	public static class GetStartoverContentURLsReqParam extends ReqParam {
		private String channel_id;
		private String shifttime;
		private String shiftend;

		private GetStartoverContentURLsReqParam(Builder builder) {
			channel_id = builder.channel_id;
			shifttime = builder.shifttime;
			shiftend = builder.shiftend;
			method = "GET";
			url = "/scheduletv/channel/" + channel_id + "/contenturls";
		}

		@Override
		public boolean checkValid() {
			return super.checkValid() && !TextUtils.isEmpty(channel_id) && !TextUtils.isEmpty(shifttime)
					&& !TextUtils.isEmpty(shiftend);
		}

		/**
		 * checkValid already requires both values, so a valid request always sends both
		 * parameters.
		 */
		@Override
		protected JSONObject getUrlParameter() {
			JSONObject urlParamJson = new JSONObject();
			if (!TextUtils.isEmpty(shifttime)) {
				JSONUtils.put(urlParamJson, "shifttime", shifttime);
			}
			if (!TextUtils.isEmpty(shiftend)) {
				JSONUtils.put(urlParamJson, "shiftend", shiftend);
			}
			return urlParamJson;
		}

		/**
		 * The no-argument Builder constructor is private, so builder() or the copy constructor is
		 * how one is obtained.
		 */
		public static Builder builder() {
			return new Builder();
		}

		public final static class Builder {
			private String channel_id;
			private String shifttime;
			private String shiftend;

			private Builder() {
			}

			public Builder(GetStartoverContentURLsReqParam getStartoverContentURLsReqParam) {
				this.channel_id = getStartoverContentURLsReqParam.channel_id;
				this.shifttime = getStartoverContentURLsReqParam.shifttime;
				this.shiftend = getStartoverContentURLsReqParam.shiftend;
			}

			public Builder channel_id(String channel_id) {
				this.channel_id = channel_id;
				return this;
			}

			public Builder begin_time(String shifttime) {
				this.shifttime = shifttime;
				return this;
			}

			public Builder end_time(String shiftend) {
				this.shiftend = shiftend;
				return this;
			}

			public GetStartoverContentURLsReqParam build() {
				return new GetStartoverContentURLsReqParam(this);
			}
		}
	}

	/**
	 * Follows the same channel, ticket and list steps as getContentURLsSync but never touches the
	 * cache. Any exception while parsing an item propagates to the caller.
	 */
	public static XHResult getStartoverContentURLsSync(User user, GetStartoverContentURLsReqParam reqParam,
													   ArrayList<ContentURL> contentURLs, boolean isAsync) {
		/**
		 * 版本号
		 */
		System.out.println("data_aquaPasS_schedule_SCN:1.0.0.3.h1" + (BuildConfig.DEBUG ? "DEBUG" : "REALESE"));
		System.out.println("getStartoverContentURLsSync()");
		XHResult result = new XHResult(false);
		if (user != null && !TextUtils.isEmpty(user.user_name) && reqParam.checkValid()) {
			xhr.isStop isStop = reqParam.getIsStop();
			Channel channel = new Channel();
			ChannelRequest.GetReqParam getChannelReqParam = new ChannelRequest.GetReqParam.Builder()
					.channel_id(reqParam.channel_id).build();
			getChannelReqParam.isStop(isStop);
			result = ChannelRequest.getChannelSync(user, getChannelReqParam, channel, isAsync);
			if (result.isSuccess()) {
				result.setIsSuccess(false);
				String liveTypes = StringUtils.join(channel.liveType, ",");
				Log.info("getStartoverContentURLsSync() liveType=" + liveTypes);
				if (TextUtils.isEmpty(liveTypes)) {
					result.setCode(440);
					result.setDetailMessage("liveType is empty");
				} else {
					JSONObject auth_obj = new JSONObject();
					JSONUtils.put(auth_obj, "user_name", user.user_name);
					JSONUtils.put(auth_obj, "domain", "boss");
					JSONUtils.put(auth_obj, "type", "channel-product");
					JSONUtils.put(auth_obj, "asset_id", reqParam.channel_id);
					JSONUtils.put(auth_obj, "product_id", liveTypes);
					result.setResponse(user.getXhrResponse("POST", "/ticket/checkwithtoken", auth_obj, null, null,
							isStop, isAsync));
					if (result.isResponseSuccess() && !isStop.isStop) {
						xhr.xhrResponse response = getResponseSync(user, reqParam, isAsync);
						result.setResponse(response);
						JSONArray jsonData = null;
						if (result.isResponseSuccess() && !isStop.isStop) {
							jsonData = JSONUtils.string2JSONArray(response.result);
							if (jsonData == null)
								jsonData = new JSONArray();
							if (jsonData.length() > 0) {
								for (int i = 0; i < jsonData.length(); i++) {
									ContentURL instance = gson.fromJson(JSONUtils.getString(jsonData, i),
											ContentURL.class);
									if (instance instanceof Payload) {
										instance.data_192830384948294821 = JSONUtils.getJSONObject(jsonData, i);
									}
									contentURLs.add(instance);
								}
							}
							// Success is set even when the server returned an empty or unparseable
							// array.
							result.setIsSuccess(true);
						}
					}

				}
			}
		}
		return result;
	}

	/**
	 * This overload exists for the reflective lookup in getStartoverContentURLs; clz is unused.
	 */
	@SuppressWarnings("unchecked")
	public static <T> XHResult getStartoverContentURLsSync(User user,
														   GetStartoverContentURLsReqParam reqParam, Class<T> clz, ArrayList<T> contentURLs,
														   boolean isAsync) {
		return getStartoverContentURLsSync(user, reqParam, (ArrayList<ContentURL>) contentURLs, isAsync);
	}

	/**
	 * Returns requestList's value, or -1 when the reflective lookup of the generic overload fails.
	 */
	public static long getStartoverContentURLs(User user, GetStartoverContentURLsReqParam reqParam,
											   Callback<ArrayList<ContentURL>> callback) {
		System.out.println("getStartoverContentURLs()");
		try {
			return requestList(user, reqParam, ContentURL.class, callback,
					ContentURLRequest.class.getMethod("getStartoverContentURLsSync", User.class,
							GetStartoverContentURLsReqParam.class, Class.class, ArrayList.class, boolean.class));
		} catch (NoSuchMethodException e) {
			ConfigureLog4J.printStackTrace(e, Log);
		}
		return -1;
	}

	/**
	 * The delay value is sent as the "delay" query parameter on the same contenturls path.
	 */
	public static class GetShifttimeContentURLsReqParam extends ReqParam {
		private String channel_id;
		private String delay;

		private GetShifttimeContentURLsReqParam(Builder builder) {
			channel_id = builder.channel_id;
			delay = builder.delay;
			method = "GET";
			url = "/scheduletv/channel/" + channel_id + "/contenturls";
		}

		@Override
		public boolean checkValid() {
			return super.checkValid() && !TextUtils.isEmpty(channel_id) && !TextUtils.isEmpty(delay);
		}

		/**
		 * delay is always added, and checkValid ensures it is non-empty for a valid request.
		 */
		@Override
		protected JSONObject getUrlParameter() {
			JSONObject obj = new JSONObject();
			JSONUtils.put(obj, "delay", delay);
			return obj;
		}

		public static Builder builder() {
			return new Builder();
		}

		public final static class Builder {
			private String channel_id;
			private String delay;

			private Builder() {
			}

			public Builder(GetShifttimeContentURLsReqParam getShifttimeContentURLsReqParam) {
				this.channel_id = getShifttimeContentURLsReqParam.channel_id;
				this.delay = getShifttimeContentURLsReqParam.delay;
			}

			public Builder channel_id(String channel_id) {
				this.channel_id = channel_id;
				return this;
			}

			/**
			 * Despite its name, this sets the delay field.
			 */
			public Builder Shift_time(String delay) {
				this.delay = delay;
				return this;
			}

			public GetShifttimeContentURLsReqParam build() {
				return new GetShifttimeContentURLsReqParam(this);
			}
		}
	}

	/**
	 * Follows the same steps as getStartoverContentURLsSync, with no cache, and logs the live
	 * types to standard output rather than Log.
	 */
	public static XHResult getShifttimeContentURLsSync(User user, GetShifttimeContentURLsReqParam reqParam,
													   ArrayList<ContentURL> contentURLs, boolean isAsync) {
		/**
		 * 版本号
		 */
		System.out.println("data_aquaPasS_schedule_SCN:1.0.0.3.h1" + (BuildConfig.DEBUG ? "DEBUG" : "REALESE"));
		System.out.println("getShifttimeContentURLsSync()");
		XHResult result = new XHResult(false);
		if (user != null && !TextUtils.isEmpty(user.user_name) && reqParam.checkValid()) {
			xhr.isStop isStop = reqParam.getIsStop();
			Channel channel = new Channel();
			ChannelRequest.GetReqParam getChannelReqParam = new ChannelRequest.GetReqParam.Builder()
					.channel_id(reqParam.channel_id).build();
			getChannelReqParam.isStop(isStop);
			result = ChannelRequest.getChannelSync(user, getChannelReqParam, channel, isAsync);
			if (result.isSuccess()) {
				result.setIsSuccess(false);
				String liveTypes = StringUtils.join(channel.liveType, ",");
				System.out.println("getShifttimeContentURLsSync()" + "liveType=" + liveTypes);
				if (TextUtils.isEmpty(liveTypes)) {
					result.setCode(440);
					result.setDetailMessage("liveType is empty");
				} else {
					JSONObject auth_obj = new JSONObject();
					JSONUtils.put(auth_obj, "user_name", user.user_name);
					JSONUtils.put(auth_obj, "domain", "boss");
					JSONUtils.put(auth_obj, "type", "channel-product");
					JSONUtils.put(auth_obj, "asset_id", reqParam.channel_id);
					JSONUtils.put(auth_obj, "product_id", liveTypes);
					result.setResponse(user.getXhrResponse("POST", "/ticket/checkwithtoken", auth_obj, null, null,
							isStop, isAsync));
					if (result.isResponseSuccess() && !isStop.isStop) {
						xhr.xhrResponse response = getResponseSync(user, reqParam, isAsync);
						result.setResponse(response);
						JSONArray jsonData = null;
						if (result.isResponseSuccess() && !isStop.isStop) {
							jsonData = JSONUtils.string2JSONArray(response.result);
							if (jsonData == null)
								jsonData = new JSONArray();
							if (jsonData.length() > 0) {
								for (int i = 0; i < jsonData.length(); i++) {
									ContentURL instance = gson.fromJson(JSONUtils.getString(jsonData, i),
											ContentURL.class);
									if (instance instanceof Payload) {
										instance.data_192830384948294821 = JSONUtils.getJSONObject(jsonData, i);
									}
									contentURLs.add(instance);
								}
							}
							result.setIsSuccess(true);
						}
					}

				}
			}
		}
		return result;
	}

	/**
	 * This overload exists for the reflective lookup in getShifttimeContentURLs; clz is unused.
	 */
	@SuppressWarnings("unchecked")
	public static <T> XHResult getShifttimeContentURLsSync(User user,
														   GetShifttimeContentURLsReqParam reqParam, Class<T> clz, ArrayList<T> contentURLs,
														   boolean isAsync) {
		return getShifttimeContentURLsSync(user, reqParam, (ArrayList<ContentURL>) contentURLs, isAsync);
	}

	/**
	 * Returns requestList's value, or -1 if no overload matches the exact parameter types given to
	 * getMethod.
	 */
	public static long getShifttimeContentURLs(User user, GetShifttimeContentURLsReqParam reqParam,
											   Callback<ArrayList<ContentURL>> callback) {
		System.out.println("getShifttimeContentURLs()");
		try {
			return requestList(user, reqParam, ContentURL.class, callback,
					ContentURLRequest.class.getMethod("getShifttimeContentURLsSync", User.class,
							GetShifttimeContentURLsReqParam.class, Class.class, ArrayList.class, boolean.class));
		} catch (NoSuchMethodException e) {
			ConfigureLog4J.printStackTrace(e, Log);
		}
		return -1;
	}

}
