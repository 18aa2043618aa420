/*
 * Wraps the comment service's action endpoints for setting, deleting and listing the actions on an
 * object. Each endpoint has a parameter class built through its own Builder, and its constructor
 * fixes the HTTP method and a URL path made from the namespace, object type and object id. The
 * static methods hand these parameters to AquaPaaSRequest helpers in two forms: a blocking one
 * that returns the response or result, and a callback one that returns a long identifying the
 * request. checkValid adds the path parts, plus the action type for set and delete, to the base
 * class checks.
 */
package com.syterix.mylibaquapaas.comment;

import android.text.TextUtils;

import com.syterix.mylibaquapaas.AquaPaaSRequest;
import com.syterix.mylibaquapaas.User;
import com.syterix.mylibbase.JSONUtils;
import com.syterix.mylibxhr.Callback;
import com.syterix.mylibxhr.XHResult;
import com.syterix.mylibxhr.xhr;

import java.util.ArrayList;

import org.json.JSONObject;

public class CommentRequest extends AquaPaaSRequest {

	/*
	 * 设置动作
	 * この機能は、ObjectにActionを設定するインターフェースです。
	 */
	//1.同步接口
	public static xhr.xhrResponse setActionSync(User user, SetActionParam reqParam, boolean async) {
		// Forwards to getResponseSync; the async flag is passed through unchanged.
		return getResponseSync(user, reqParam, async);
	}
	/*
	 * 异步接口
	 * 返回一个唯一标识，用于判断响应是哪次请求
	 */
	public static long setAction(User user, SetActionParam reqParam, Callback<xhr.xhrResponse> callback) {
		return getResponse(user, reqParam, callback);
	}
	
	/*
	 *删除动作
	 * このインタフェースは、ObjectのActionを削除するために使われます。
	 */
	//1.同步接口
	public static xhr.xhrResponse deleteActionSync(User user, DeleteActionParam reqParam, boolean async) {
		return getResponseSync(user, reqParam, async);
	}
	/*
	 * 异步接口
	 * 返回一个唯一标识，用于判断响应是哪次请求
	 */	
	public static long  deleteAction(User user, DeleteActionParam reqParam, Callback<xhr.xhrResponse> callback) {
		return getResponse(user, reqParam, callback);
	}
			
	
	/*
	 * 获取Action列表
	 */
	//1.同步接口
	public static <T extends Action>XHResult queryActionSync(User user, QueryActionParam reqParam,Class<T> clazz,
			ArrayList<T> listRes, boolean async) {
		// clazz and listRes go to requestListSync together with the QueryActionParam, whose
		// resultJsonPath names comment_list.
		return requestListSync(user, reqParam, clazz, listRes, async);
	}
	/*
	 * 异步接口
	 * 返回一个唯一标识，用于判断响应是哪次请求，
	 */
	public static <T extends Action>long queryAction(User user, QueryActionParam reqParam,Class<T> clazz,
			Callback<ArrayList<T>> callback) {
		// clazz goes to requestList, and the callback is typed to receive an ArrayList of that
		// same class.
		return requestList(user, reqParam, clazz, callback);
	}
	

	/*
	 * 设置动作
	 * この機能は、ObjectにActionを設定するインターフェースです。
	 */
	public static class SetActionParam extends ReqParam {
		private String namespace;
		private String object_type;
		private String object_id;
		private String comment_id;
		private String action_type;
		
		private SetActionParam(Builder builder) {
			namespace = builder.namespace;
			object_type = builder.object_type;
			object_id = builder.object_id;
			comment_id = builder.comment_id;
			action_type = builder.action_type;
			
			method = "POST";
			// The path is fixed when the object is built, so a null part is joined in as the text
			// "null". For example, namespace ns, object_type video and object_id 7 give
			// /comment/public/action/set/ns/video/7.
			url = "/comment/public/action/set/" +  namespace + "/" + object_type + "/" + object_id;
		}


		@Override
        public boolean checkValid() {
			// comment_id is the only field not required, so an action can be set without naming a
			// comment.
			return super.checkValid()
					&& !TextUtils.isEmpty(namespace)
					&& !TextUtils.isEmpty(object_type)
					&& !TextUtils.isEmpty(object_id)
					&& !TextUtils.isEmpty(action_type);
		}
		
		
		@Override
		protected JSONObject getUrlParameter() {
			JSONObject queryParam = new JSONObject();
			
			// comment_id and action_type go into the query string only when non-empty; the object
			// itself is identified by the path.
			if (!TextUtils.isEmpty(comment_id)) {
				JSONUtils.put(queryParam, "comment_id", comment_id);
			}
			if (!TextUtils.isEmpty(action_type)) {
				JSONUtils.put(queryParam, "action_type", action_type);
			}
	       
			return queryParam;
		}


		@Override
		protected JSONObject getPutJSONObjectData() {
			// The body is always an empty JSON object, since every value travels in the path or
			// the query string.
			JSONObject putParam = new JSONObject();
			
			return putParam;
		}


		public static Builder builder() {
			return new Builder();
		}

		/**
		 * No checks run at build time; validity is reported only later through checkValid.
		 */
		public static final class Builder {
			private String namespace;
			private String object_type;
			private String object_id;
			private String comment_id;
			private String action_type;

			private Builder() {
			}

			public Builder namespace(String val) {
				namespace = val;
				return this;
			}

			public Builder object_type(String val) {
				object_type = val;
				return this;
			}

			public Builder object_id(String val) {
				object_id = val;
				return this;
			}

			public Builder comment_id(String val) {
				comment_id = val;
				return this;
			}

			public Builder action_type(String val) {
				action_type = val;
				return this;
			}


			public SetActionParam build() {
				return new SetActionParam(this);
			}
		}
	}
	
	/*
	 *删除动作
	 * このインタフェースは、ObjectのActionを削除するために使われます。
	 */
	public static class DeleteActionParam extends ReqParam {
		private String namespace;
		private String object_type;
		private String object_id;
		private String comment_id;
		private String action_type;
		
		private DeleteActionParam(Builder builder) {
			namespace = builder.namespace;
			object_type = builder.object_type;
			object_id = builder.object_id;
			comment_id = builder.comment_id;
			action_type = builder.action_type;
			
			method = "DELETE";
			// Same path shape as set, but under unset and sent with DELETE. getPutJSONObjectData
			// is not overridden here, so the body comes from the inherited version.
			url = "/comment/public/action/unset/" + namespace + "/" + object_type + "/" + object_id;
		}


		@Override
        public boolean checkValid() {
			// The same required fields as SetActionParam: comment_id may be empty, and action_type
			// must be present.
			return super.checkValid()
					&& !TextUtils.isEmpty(namespace)
					&& !TextUtils.isEmpty(object_type)
					&& !TextUtils.isEmpty(object_id)
					&& !TextUtils.isEmpty(action_type);
		}
		
		
	   
		@Override
		protected JSONObject getUrlParameter() {
	        JSONObject queryParam = new JSONObject();
	        
	        if (!TextUtils.isEmpty(comment_id)) {
	        	JSONUtils.put(queryParam, "comment_id", comment_id);
	        }
	        if (!TextUtils.isEmpty(action_type)) {
	        	JSONUtils.put(queryParam, "action_type", action_type);
	        }
	       
	        return queryParam;
		}


		public static Builder builder() {
			return new Builder();
		}

		public static final class Builder {
			private String namespace;
			private String object_type;
			private String object_id;
			private String comment_id;
			private String action_type;

			private Builder() {
			}

			public Builder namespace(String val) {
				namespace = val;
				return this;
			}

			public Builder object_type(String val) {
				object_type = val;
				return this;
			}

			public Builder object_id(String val) {
				object_id = val;
				return this;
			}

			public Builder comment_id(String val) {
				comment_id = val;
				return this;
			}

			public Builder action_type(String val) {
				action_type = val;
				return this;
			}


			public DeleteActionParam build() {
				return new DeleteActionParam(this);
			}
		}
	}	
	
	/*
	 * 获取Action列表
	 */

	public static class QueryActionParam extends ReqParam {
		private String namespace;
		private String object_type;
		private String object_id;
		
		private QueryActionParam(Builder builder) {
			namespace = builder.namespace;
			object_type = builder.object_type;
			object_id = builder.object_id;
			
			method = "GET";
			// The path order differs from set and delete, with type and id before namespace: ns,
			// video and 7 give /comment/public/comment/action/video/7/ns.
			url = "/comment/public/comment/action/" + object_type + "/" + object_id + "/" + namespace;
		}


		@Override
        public boolean checkValid() {
			return super.checkValid()
					&& !TextUtils.isEmpty(namespace)
					&& !TextUtils.isEmpty(object_type)
					&& !TextUtils.isEmpty(object_id);
		}
		
		
	   
		/**
		 * Returns comment_list as the result JSON path for the list requests made with this
		 * parameter.
		 */
		@Override
	    protected String resultJsonPath() {
	        return "comment_list";
	    }

		public static Builder builder() {
			return new Builder();
		}

		/**
		 * Has no comment_id or action_type, so the list is chosen by namespace, object type and
		 * object id alone.
		 */
		public static final class Builder {
			private String namespace;
			private String object_type;
			private String object_id;

			private Builder() {
			}

			public Builder namespace(String val) {
				namespace = val;
				return this;
			}

			public Builder object_type(String val) {
				object_type = val;
				return this;
			}

			public Builder object_id(String val) {
				object_id = val;
				return this;
			}
			

			public QueryActionParam build() {
				return new QueryActionParam(this);
			}
		}
	}

}
