/*
 * Builds the two announcement requests, fetching one topic and fetching a topic's post list, and
 * passes them to the request helpers inherited from AquaPaaSRequest. Each of the four static
 * methods only forwards its arguments. The parameter objects fix the HTTP method and a URL path
 * ending in the topic external id. They are made through a Builder, and checkValid adds a
 * non-empty topic id to the base checks.
 */
package com.syterix.mylibaquapaas.announcement;

import android.text.TextUtils;

import com.syterix.mylibaquapaas.AquaPaaSRequest;
import com.syterix.mylibaquapaas.User;
import com.syterix.mylibbase.JSONUtils;
import com.syterix.mylibxhr.Callback;
import com.syterix.mylibxhr.XHResult;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * 通知公告
 */
public class AnnouncementRequest extends AquaPaaSRequest {

	/**
	 * 获取通知板块;同步
	 * 
	 * @param topic 输出对象
	 */
	public static <T extends Topic> XHResult getTopicSync(User user, GetTopicParam param, T topic, boolean sync) {
		return requestSync(user, param, topic, sync);
	}

	/**
	 * 获取通知板块;异步
	 * 
	 * @param resultClass 输出类型
	 */
	public static <T extends Topic> void getTopic(User user, GetTopicParam param, Class<T> resultClass,
			Callback<T> callback) {
		request(user, param, resultClass, callback);
	}

	/**
	 * 获取公告列表;同步
	 */
	public static <T extends Post> XHResult getPostListSync(User user, GetPostListParam param, Class<T> postClass,
			ArrayList<T> result, boolean sync) {
		return requestListSync(user, param, postClass, result, sync);
	}

	/**
	 * 获取公告列表;异步
	 */
	public static <T extends Post> void getPostList(User user, GetPostListParam param, Class<T> postClass,
			Callback<ArrayList<T>> callback) {
		requestList(user, param, postClass, callback);
	}

	public static class GetTopicParam extends ReqParam {
		private String topic_ext_id;

		private GetTopicParam(Builder builder) {
			topic_ext_id = builder.topic_ext_id;
			method = "GET";
			// The path is built at construction, so a null id gives a path ending in "null";
			// checkValid turns such a parameter down.
			url = "/announcement/terminal/topic/" + topic_ext_id;
		}

		@Override
		public boolean checkValid() {
			return super.checkValid() && !TextUtils.isEmpty(topic_ext_id);
		}

		public static final class Builder {
			private String topic_ext_id;

			public Builder() {
			}

			public Builder(GetTopicParam param) {
				this.topic_ext_id = param.topic_ext_id;
			}

			public Builder topic_ext_id(String topic_ext_id) {
				this.topic_ext_id = topic_ext_id;
				return this;
			}

			public GetTopicParam build() {
				return new GetTopicParam(this);
			}
		}

	}

	public static class GetPostListParam extends ReqParam {
		private String topic_ext_id;
		private JSONObject tag_;
		private int start;
		private int end;

		private GetPostListParam(Builder builder) {
			topic_ext_id = builder.topic_ext_id;
			tag_ = builder.tag_;
			start = builder.start;
			end = builder.end;
			method = "GET";
			url = "/announcement/terminal/post/" + topic_ext_id;
		}

		@Override
		public boolean checkValid() {
			// Same rule as for topics: the base checks must pass and topic_ext_id must be
			// non-empty.
			return super.checkValid() && !TextUtils.isEmpty(topic_ext_id);
		}

		@Override
		protected JSONObject getUrlParameter() {
			// When a tag object is given, start and end are written into that same JSONObject, so
			// the caller's tag_ becomes the whole query parameter set and is modified in place.
			JSONObject u = new JSONObject();
			if (tag_ != null) {
				u = tag_;
			}
			JSONUtils.put(u, "start", start);
			JSONUtils.put(u, "end", end);
			return u;
		}

		@Override
		protected String resultJsonPath() {
			// Names the key in the reply that holds the list of posts to be parsed into postClass
			// items.
			return "postList";
		}

		public static final class Builder {
			private String topic_ext_id;
			private JSONObject tag_;
			/**
			 * Unless start or end is set, the request asks for the range 0 to 499.
			 */
			private int start = 0;
			private int end = 499;

			public Builder() {
			}

			/**
			 * Copies an existing parameter so that a changed one can be built from it; the tag
			 * JSONObject is shared, not copied.
			 */
			public Builder(GetPostListParam param) {
				this.topic_ext_id = param.topic_ext_id;
				this.tag_ = param.tag_;
				this.start = param.start;
				this.end = param.end;
			}

			public Builder start(int start) {
				this.start = start;
				return this;
			}

			public Builder end(int end) {
				this.end = end;
				return this;
			}

			public Builder topic_ext_id(String topic_ext_id) {
				this.topic_ext_id = topic_ext_id;
				return this;
			}

			public Builder tag_(JSONObject tag_) {
				this.tag_ = tag_;
				return this;
			}

			public GetPostListParam build() {
				return new GetPostListParam(this);
			}
		}

	}
}
