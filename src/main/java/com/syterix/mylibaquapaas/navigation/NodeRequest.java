/*
 * Builds and sends GET requests for one node of a named navigation tree. Callers fill a
 * GetNodeReqParam through its Builder. The private constructor turns the fields into an HTTP
 * method and a path, and getUrlParameter turns the paging and filter fields into query parameters.
 * The static methods hand that parameter object to the inherited request helpers, either
 * synchronously or with a Callback. The typed variants also copy the total-count response header
 * into the node. A parameter only passes checkValid once tree_name is non-empty.
 */
package com.syterix.mylibaquapaas.navigation;

import android.text.TextUtils;

import com.syterix.mylibaquapaas.AquaPaaSRequest;
import com.syterix.mylibaquapaas.User;
import com.syterix.mylibbase.JSONUtils;
import com.syterix.mylibprintlog.ConfigureLog4J;
import com.syterix.mylibprintlog.Logger;
import com.syterix.mylibxhr.Callback;
import com.syterix.mylibxhr.XHResult;
import com.syterix.mylibxhr.xhr;

import java.lang.reflect.Method;

import org.json.JSONObject;

public class NodeRequest extends AquaPaaSRequest {
	private static final Logger Log = Logger.getLogger(NodeRequest.class);
	
	public static class GetNodeReqParam extends AquaPaaSRequest.ReqParam{
		/**
		 * Fluent builder: each setter returns the same builder so calls can be chained, and
		 * build() copies the current values into a new GetNodeReqParam.
		 */
		public static final class Builder {
			private String tree_name;
			private String nodePath;
			private String id;
			private String ext_id;
			private int children;
			private String tag_contain;
			private String tree_version;
			/**
			 * The default paging window covers positions 0 to 499, but it is only sent when
			 * children is above zero.
			 */
			private int start = 0;
			private int end = 499;
		
			public Builder() {
			}
			
			/**
			 * Copies every field of an existing parameter so one value can be changed and rebuilt
			 * without touching the original.
			 */
			public Builder(GetNodeReqParam getNodeReqParam){
				this.tree_name = getNodeReqParam.tree_name;
				this.nodePath = getNodeReqParam.nodePath;
				this.id = getNodeReqParam.id;
				this.ext_id = getNodeReqParam.ext_id;
				this.children = getNodeReqParam.children;
				this.tag_contain = getNodeReqParam.tag_contain;
				this.tree_version = getNodeReqParam.tree_version;
				this.start = getNodeReqParam.start;
				this.end = getNodeReqParam.end;
			}
			
			public Builder tree_name(String tree_name){
				this.tree_name = tree_name;
				return this;
			}
			
			public Builder nodePath(String nodePath){
				this.nodePath = nodePath;
				return this;
			}
			
			public Builder id(String id){
				this.id = id;
				return this;
			}
			
			public Builder ext_id(String ext_id){
				this.ext_id = ext_id;
				return this;
			}
			
			public Builder children(int children){
				this.children = children;
				return this;
			}

			public Builder start(int start){
				this.start = start;
				return this;
			}

			public Builder end(int end){
				this.end = end;
				return this;
			}

			public Builder tag_contain(String tag_contain){
				this.tag_contain = tag_contain;
				return this;
			}
			
			public Builder tree_version(String tree_version){
				this.tree_version = tree_version;
				return this;
			}
			
			public GetNodeReqParam build(){
				return new GetNodeReqParam(this);
			}
		}
		
		private String tree_name;
		private String nodePath;
		private String id;
		private String ext_id;
		private int children;
		private String tag_contain;
		private String tree_version;
		private int start;
		private int end;
		
		private GetNodeReqParam(final Builder builder){
			this.tree_name = builder.tree_name;
			this.nodePath = builder.nodePath;
			this.id = builder.id;
			this.ext_id = builder.ext_id;
			this.children = builder.children;
			this.tag_contain = builder.tag_contain;
			this.tree_version = builder.tree_version;
			this.start = builder.start;
			this.end = builder.end;
			
			// method and url are inherited fields and are set only here, so the path is fixed when
			// build() runs.
			method = "GET";
			url = "/navigation/trees/"+this.tree_name+"/";
			// The node is chosen by the first non-empty value of id, ext_id and nodePath. For
			// example, tree_name "main" with id "42" gives "/navigation/trees/main/by_id:42". With
			// none of the three set, the path ends at the tree itself.
			if(!TextUtils.isEmpty(this.id)){
				url += "by_id:"+this.id;
			}else if(!TextUtils.isEmpty(this.ext_id)){
				url += "by_ext_id:"+this.ext_id;
			}else if(!TextUtils.isEmpty(this.nodePath)){
				url += this.nodePath;
			}
		}

		@Override
		public boolean checkValid() {
			// Needs the inherited checks to pass and a non-empty tree_name, since the path is
			// built from it.
			if(super.checkValid()){
				if(!TextUtils.isEmpty(tree_name)){
					return true;
				}
			}
			return false;
		}

		@Override
		protected JSONObject getUrlParameter() {
			JSONObject parameter = new JSONObject();
			// start and end only matter together with children, so without children none of the
			// three is sent. With children 1 and the defaults, the query carries children=1,
			// start=0 and end=499.
			if(children>0){
				JSONUtils.put(parameter,"children",children);
				JSONUtils.put(parameter,"start",start);
				JSONUtils.put(parameter,"end",end);
			}
			
			if(!TextUtils.isEmpty(tag_contain)){
				JSONUtils.put(parameter,"tag_contain",tag_contain);
			}
			if(!TextUtils.isEmpty(tree_version)){
				JSONUtils.put(parameter,"tree_version",tree_version);
			}
			return parameter;
		}
	}
	
	/**
	 * Runs the inherited synchronous request, then copies the first value of the
	 * x-aqua-total-count header into node.subEntryCount. The count is only taken when it is all
	 * digits, so a missing, empty or signed value leaves the field as it was.
	 */
	public static <T extends NodeEx> XHResult getNodeSync(final User user,final GetNodeReqParam getNodeReqParam,final T node,final boolean forceRefresh){
		XHResult rs = requestSync(user,getNodeReqParam,node,forceRefresh);
		if(rs.getResponseHeader()!=null && rs.getResponseHeader().has("x-aqua-total-count")){
			// opt returns Object, and this cast relies on the header object storing each value as
			// a String array.
			String count = ((String[]) rs.getResponseHeader().opt("x-aqua-total-count"))[0];
			if(!TextUtils.isEmpty(count) && count.matches("\\d+")){
				node.subEntryCount = Integer.valueOf(count);
			}
		}
		return rs;
	}
	
	/**
	 * Asynchronous typed variant. It passes the class and the reflected getNodeSync to the
	 * inherited request, so the total-count handling above is reused. The returned long comes
	 * straight from request.
	 */
	public static <T extends NodeEx> long getNode(final User user,final GetNodeReqParam getNodeReqParam,Class<T> tCls,final Callback<T> callback){
		Method getNodeSyncMethod = null;
		try {
			// getNodeSync is looked up by reflection; its node parameter erases to NodeEx. A
			// failed lookup is only logged, and request then receives null.
			getNodeSyncMethod = NodeRequest.class.getMethod("getNodeSync", User.class,GetNodeReqParam.class,NodeEx.class,boolean.class);
		} catch (NoSuchMethodException e) {
			ConfigureLog4J.printStackTrace(e, Log);
		}
		return request(user,getNodeReqParam,tCls,null,callback,getNodeSyncMethod);
	}

	/**
	 * These untyped variants pass straight through to the inherited helpers and do not read the
	 * total-count header.
	 */
	public static xhr.xhrResponse getNodeResponseSync(final User user,final GetNodeReqParam getNodeReqParam,final boolean forceRefresh){
		return getResponseSync(user,getNodeReqParam,forceRefresh);
	}
	
	public static JSONObject getNodeSync(final User user,final GetNodeReqParam getNodeReqParam,final boolean forceRefresh){
		return requestSync(user,getNodeReqParam,forceRefresh);
	}
	
	public static void getNode(final User user,final GetNodeReqParam getNodeReqParam,final Callback<JSONObject> callback){
		request(user,getNodeReqParam,callback);
	}
}
