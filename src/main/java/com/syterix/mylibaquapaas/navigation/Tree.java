/*
 * Holds one navigation tree's attributes as public fields and loads them from the service. get
 * fetches /navigation/trees/<name>/ with an optional children window, fills the fields through
 * setByJSONObject and records which child positions the children array now holds. The Handler
 * overload runs the same fetch on the shared thread pool and posts the result as a Message. The
 * JSON constructor also uses setByJSONObject, so a tree can be built from an already fetched
 * object. Calls that fetch need a User and a non-empty name.
 */
package com.syterix.mylibaquapaas.navigation;

import android.os.Handler;
import android.text.TextUtils;

import com.syterix.mylibaquapaas.AquaPaas;
import com.syterix.mylibaquapaas.User;
import com.syterix.mylibbase.JSONUtils;
import com.syterix.mylibbase.thread.MyRunnable;
import com.syterix.mylibprintlog.Logger;
import com.syterix.mylibxhr.XHResult;
import com.syterix.mylibxhr.xhr;

import org.json.JSONArray;
import org.json.JSONObject;

public class Tree {
	private static Logger Log = Logger.getLogger(Tree.class);
	
	public static final String ATTR_ID = "id";
	public static final String ATTR_NAME = "name";
	public static final String ATTR_IS_PUBLIC = "is_public";
	public static final String ATTR_ENABLE = "enable";
	public static final String ATTR_CREATOR_APP_KEY = "creator_app_key";
	public static final String ATTR_CREATE_TIME = "create_time";
	public static final String ATTR_LAST_MODIFIED_TIME = "last_modified_time";
	public static final String ATTR_METADATA = "metadata";
	public static final String ATTR_METADATA_PUBLIC = "metadata_public";
	public static final String ATTR_CHILDREN_COUNT = "children_count";
	public static final String ATTR_CHILDREN = "children";
	/**公共meta部分
	 * */
	public static final String TREE_CLASS_NAV_TREE = "nav_tree"; 
	public static final String TREE_CLASS_CMS_TREE = "cms_tree"; 
	/**
	 * Known release_status values, for comparing with the value read from metadata_public.
	 */
	public static final String RELEASE_STATUS_RELEASED = "released";
	public static final String RELEASE_STATUS_NO_RELEASE = "no-release";
	public static final String RELEASE_STATUS_ALLOW_RELEASE = "allow-release";
	
	public User mUser = null;
	public String id = null;
	public String name = null;
	public boolean is_public = false;
	public boolean enable = false;
	public String creator_app_key = null;
	public String create_time = null;
	public String last_modified_time = null;
	public JSONObject metadata = null;
	public JSONObject metadata_public = null;
	/**
	 * tree_class, version, release_status and is_active_release are not top-level keys;
	 * setByJSONObject reads them from metadata_public.
	 */
	public String tree_class = null;
	public String version = null;
	public String release_status = null;
	public boolean is_active_release = false;
	
	public int children_count = 0;
	public JSONArray children = null;
	
	/**非固定当前children索引，用于数据扩展*/
	public int currentChildrenStart = -1;
	/**
	 * Both stay -1 when the last successful fetch returned no children.
	 */
	public int currentChildrenEnd = -1;
	
	public Tree(User user){
		this.mUser = user;
	}
	
	public Tree(User user, String name){
		this.mUser = user;
		this.name = name;
	}

	public Tree(User user, JSONObject treeObject){
		mUser = user;
		setByJSONObject(treeObject);
	}

	/**    getTree 获取Tree结构 可根据children、start、end控制返回数据区间，不可以根据不同start进行同步获取，因为在使用时会更新内容
	 * */
	public XHResult get(boolean needChildren, int start, int end,boolean forceRefresh) {
		// The result starts as a failure and is only marked successful when the response parses
		// into a JSON object. With a null user or an empty name, it is returned without any
		// request being sent.
		XHResult rs = new XHResult(false);
		if(mUser!=null && TextUtils.isEmpty(name)==false){
			JSONObject data = null;
			if(needChildren){
				data = new JSONObject();
				// children is sent as the string "1". The window is only added when start is
				// non-negative and not above end; otherwise no start or end is sent.
				JSONUtils.put(data, "children", "1");
				if(start>=0 && end>=start){
					JSONUtils.put(data, "start", start);
					JSONUtils.put(data, "end", end);
				}
			}
			String url = "/navigation/trees/"+name+"/";
			xhr.xhrResponse response = mUser.getXhrResponse("GET", url, data, null, null, forceRefresh);
			rs.setResponse(response);
			if (rs.isResponseSuccess()&& TextUtils.isEmpty(response.result) == false) {
				JSONObject resultObject = JSONUtils.string2JSONObject(response.result);
				if (resultObject != null) {
					setByJSONObject(resultObject);
					if(children!=null && children.length()>0){
						
						// The recorded window follows what actually came back. With start 10 and
						// end 19 but only 4 children returned, the indexes become 10 to 13. When
						// no valid window was requested, counting starts at 0.
						if(start>=0 && end>=start){
							currentChildrenStart = start;
						}else{
							currentChildrenStart = 0;
						}
						currentChildrenEnd = currentChildrenStart+children.length() - 1;
					}else{
						currentChildrenStart = -1;
						currentChildrenEnd = -1;
					}
					rs.setIsSuccess(true);
				}
			}
		}
		return rs;
	}


	/**    getTree 获取Tree结构 可根据children、start、end控制返回数据区间
	 * */
	public void get(
			boolean needChildren,
			int start,
			int end,
			Handler handler) {
		// The arguments travel to the worker inside a JSONObject handed to MyRunnable and are read
		// back in run. The -1 defaults there fall into the synchronous method's no-window case.
		JSONObject obj = new JSONObject();
		JSONUtils.put(obj, "needChildren", needChildren);
		JSONUtils.put(obj, "start", start);
		JSONUtils.put(obj, "end", end);
		AquaPaas.fixedThreadPool.execute(new MyRunnable(obj, handler) {
			@Override
			public void run() {
				JSONObject obj = (JSONObject) this.obj;
				boolean needChildren = JSONUtils.getBoolean(obj, "needChildren", false);
				int start = JSONUtils.getInt(obj,"start",-1);
				int end = JSONUtils.getInt(obj,"end",-1);
				// Runs the synchronous fetch on a pool thread, always with forceRefresh true, then
				// posts the XHResult as a Message to the given Handler.
				XHResult rs = Tree.this.get(needChildren,start,end,true);
				this.wHandler.sendMessage(rs.toMessage());
			}
		});
	}

	public void setByJSONObject(JSONObject treeObject){
		// A null object leaves every field unchanged. When their keys are missing, is_public,
		// enable, tree_class, release_status and children_count fall back to their current values,
		// while is_active_release falls back to false.
		if(treeObject!=null){
			id = JSONUtils.getString(treeObject, ATTR_ID);
			name = JSONUtils.getString(treeObject, ATTR_NAME);
			is_public = JSONUtils.getBoolean(treeObject, ATTR_IS_PUBLIC,is_public);
			enable = JSONUtils.getBoolean(treeObject, ATTR_ENABLE,enable);
			creator_app_key = JSONUtils.getString(treeObject, ATTR_CREATOR_APP_KEY);
			create_time = JSONUtils.getString(treeObject, ATTR_CREATE_TIME);
			last_modified_time = JSONUtils.getString(treeObject, ATTR_LAST_MODIFIED_TIME);
			metadata = JSONUtils.getJSONObject(treeObject, ATTR_METADATA);
			metadata_public = JSONUtils.getJSONObject(treeObject, ATTR_METADATA_PUBLIC);
			
			if(metadata_public!=null){
				tree_class = JSONUtils.getString(metadata_public, "tree_class",tree_class);
				release_status = JSONUtils.getString(metadata_public, "release_status",release_status);
				version = JSONUtils.getString(metadata_public, "version");
				is_active_release = JSONUtils.getBoolean(metadata_public, "is_active_release", false);
			}
			
			children_count = JSONUtils.getInt(treeObject, ATTR_CHILDREN_COUNT,children_count);
			// children is replaced on each call, not merged with an earlier window.
			children = JSONUtils.getJSONArray(treeObject, ATTR_CHILDREN);
		}
	}
}
