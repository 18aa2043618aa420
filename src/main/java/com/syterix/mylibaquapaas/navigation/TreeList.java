/*
 * Fetches the navigation trees that match a name, class and release filter and keeps them as Tree
 * objects. get replaces the stored list while holding the list's lock, and getTrees copies it out
 * under the same lock, so a reader never sees a half-filled list.
 */
package com.syterix.mylibaquapaas.navigation;

import android.text.TextUtils;

import com.syterix.mylibaquapaas.User;
import com.syterix.mylibbase.JSONUtils;
import com.syterix.mylibxhr.XHResult;
import com.syterix.mylibxhr.xhr;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class TreeList {
	public User mUser = null;
	public String tree_name = null;
	public String tree_class = null; 
	public String release_status = null;
	public boolean is_active_release = false;
	private ArrayList<Tree> trees = new ArrayList<Tree>();
	
	public TreeList(User user,String tree_name,String tree_class,String release_status,boolean is_active_release){
		this.mUser = user;
		this.tree_name = tree_name;
		this.tree_class = tree_class;
		this.release_status = release_status;
		this.is_active_release = is_active_release;
	}

	public XHResult get(boolean forceRefresh) {
		XHResult rs = new XHResult(false);
		if(mUser!=null && TextUtils.isEmpty(tree_name)==false){
			JSONObject data = new JSONObject();
			JSONUtils.put(data, "tree_name", tree_name);
			JSONUtils.put(data, "release_status", release_status);
			JSONUtils.put(data, "is_active_release", is_active_release);
			JSONUtils.put(data, "tree_class", tree_class);
			String url = "/navigation/trees";
			xhr.xhrResponse response = mUser.getXhrResponse("GET", url, data, null, null, forceRefresh);
			rs.setResponse(response);
			if (rs.isResponseSuccess()&& TextUtils.isEmpty(response.result) == false) {
				JSONArray treeArray = JSONUtils.string2JSONArray(response.result);
				// An empty or unparsable array counts as a failure and leaves the previous trees
				// in place. Entries that are not JSON objects are skipped.
				if(treeArray!=null && treeArray.length()>0){
					synchronized (trees) {
						trees.clear();
						for(int i=0;i<treeArray.length();i++){
							JSONObject treeObject = JSONUtils.getJSONObject(treeArray, i);
							if(treeObject!=null){
								Tree tree = new Tree(mUser, treeObject);
								trees.add(tree);
							}
						}
					}
					rs.setIsSuccess(true);
				}
			}
		}
		return rs;
	}
	
	/**    getTrees 将树结构复制为新对象
	 * */
	public ArrayList<Tree> getTrees(ArrayList<Tree> treeList){
		// Reuses the caller's list after clearing it, or creates a new one. Only references are
		// copied, so the Tree objects are shared with this list.
		if(treeList == null){
			treeList = new ArrayList<Tree>();
		}else{
			treeList.clear();
		}
		synchronized (trees) {
			treeList.addAll(trees);
		}
		return treeList;
	}
}
