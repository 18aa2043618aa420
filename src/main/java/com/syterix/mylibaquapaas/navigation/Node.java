/*
 * Represents one node of a named navigation tree and can load it from the server. A node can be
 * addressed by server id, by ext_id, or by a slash path inside the tree, and navi_path joins the
 * tree name and node path as "tree/path". The constructors only set the address, and one of them
 * also fills fields from JSON. get() builds the request URL from whichever address is present,
 * fills the fields from the response through setByJSONObject, and records which slice of children
 * was loaded.
 */
package com.syterix.mylibaquapaas.navigation;

import android.text.TextUtils;

import com.syterix.mylibaquapaas.User;
import com.syterix.mylibbase.JSONUtils;
import com.syterix.mylibprintlog.ConfigureLog4J;
import com.syterix.mylibprintlog.Logger;
import com.syterix.mylibxhr.XHResult;
import com.syterix.mylibxhr.xhr;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Node {
    /**
     *  tree 节点属性
     */
    public static final String ATTR_ID = "id";
    public static final String ATTR_EXT_ID = "ext_id";
    public static final String ATTR_NAME = "name";
    public static final String ATTR_TITLE = "title";
    public static final String ATTR_DESCRIPTION = "description";
    public static final String ATTR_NODE_CLASS = "node_class";
    public static final String ATTR_INDEX = "index";
    public static final String ATTR_ENABLE = "enable";
    public static final String ATTR_IS_MANUAL = "is_manual";
    public static final String ATTR_CREATE_TIME= "create_time";
    public static final String ATTR_LAST_MODIFIED_TIME = "last_modified_time";
    public static final String ATTR_METADATA = "metadata";
    public static final String ATTR_METADATA_PUBLIC = "metadata_public";
    public static final String ATTR_TREE_METADATA = "tree_metadata";
    public static final String ATTR_TREE_METADATA_PUBLIC = "tree_metadata_public";
    public static final String ATTR_OBJECTS_URL = "objects_url";
    public static final String ATTR_CHILDREN_COUNT = "children_count";
    public static final String ATTR_CHILDREN = "children";

    /**
     * Supplies the request call used by get(); if it is null, get() returns a failed result at
     * once.
     */
    public User mUser = null;
    public String tree_name = null;
    /**
     * Path inside the tree without a leading slash, such as "home/news"; navi_path puts the tree
     * name in front of it, such as "menu/home/news".
     */
    public String node_path = null;
    public String navi_path = null;
    private static Logger Log = Logger.getLogger(Node.class);

    public String id = null;
    public String ext_id = null;
    public String name = null;
    public String title = null;
    public String description = null;
    public String node_class = null;
    public int index = 0;
    public boolean enable = false;
    public boolean is_manual = false;
    public String create_time = null;
    public String last_modified_time = null;
    public JSONObject metadata = null;
    public JSONObject metadata_public = null;
    public JSONObject tree_metadata = null;
    public JSONObject tree_metadata_public = null;
    public String objects_url = null;
    public int children_count = 0;
    public JSONArray children = null;

    /**
     * Inclusive index range covered by the entries now in children, counted from the requested
     * start; both are -1 when the last successful get() loaded no children.
     */
    public int currentChildrenStart = -1;
    public int currentChildrenEnd = -1;

    /**
     * Builds a child node from its JSON, parsing the fields first because the node's own name is
     * appended to the parent path. For tree "menu", parent path "/home" and name "news", node_path
     * is "home/news" and navi_path is "menu/home/news". A JSON object without a name appends the
     * text "null", and _node_path must not be null.
     */
    public Node(User user, String _tree_name, String _node_path, JSONObject jsonObject) {
        mUser = user;
        tree_name = _tree_name;
        setByJSONObject(jsonObject);
        if(_node_path.startsWith("/")){
            node_path = _node_path.substring(1) + "/" + name;
        }else{
            node_path = _node_path + "/" + name;
        }
        navi_path = tree_name + "/" + node_path;
    }

    /**
     * Splits a full navi_path at its first slash: "menu/home/news" gives tree "menu" and node path
     * "home/news". The input needs a slash after the tree name, because otherwise substring runs
     * past the end and throws.
     */
    public Node(User user, String _navi_path) {
        mUser = user;
        navi_path = _navi_path;
        String[] paths = navi_path.split("/");
        if(paths.length > 0){
            tree_name = paths[0];
            node_path = navi_path.substring(tree_name.length() + 1);
        }
    }

    /**
     * Drops one leading slash, so "/home/news" and "home/news" give the same address.
     */
    public Node(User user, String _tree_name, String _node_path) {
        mUser = user;
        tree_name = _tree_name;
        if(_node_path.startsWith("/")){
            node_path = _node_path.substring(1);
        }else{
            node_path = _node_path;
        }
        navi_path = tree_name + "/" + node_path;
    }

    //通过JSONObject 设置属性值
    public void setByJSONObject(JSONObject jsonObject) {
        // Only keys that are present and not JSON null overwrite fields, so a later call merges
        // into earlier values. For example, a response without children keeps the children array
        // from a previous load.
        try {
            if (null != jsonObject) {
                if (jsonObject.has(ATTR_ID) && !jsonObject.isNull(ATTR_ID)) {
                    id = jsonObject.getString(ATTR_ID);
                }
                if (jsonObject.has(ATTR_EXT_ID) && !jsonObject.isNull(ATTR_EXT_ID)) {
                    ext_id = jsonObject.getString(ATTR_EXT_ID);
                }
                if (jsonObject.has(ATTR_NAME) && !jsonObject.isNull(ATTR_NAME)) {
                    name = jsonObject.getString(ATTR_NAME);
                }
                if (jsonObject.has(ATTR_TITLE) && !jsonObject.isNull(ATTR_TITLE)) {
                    title = jsonObject.getString(ATTR_TITLE);
                }

                if (jsonObject.has(ATTR_DESCRIPTION) && !jsonObject.isNull(ATTR_DESCRIPTION)) {
                    description = jsonObject.getString(ATTR_DESCRIPTION);
                }
                if (jsonObject.has(ATTR_NODE_CLASS) && !jsonObject.isNull(ATTR_NODE_CLASS)) {
                    node_class = jsonObject.getString(ATTR_NODE_CLASS);
                }
                if (jsonObject.has(ATTR_INDEX) && !jsonObject.isNull(ATTR_INDEX)) {
                    index = jsonObject.getInt(ATTR_INDEX);
                }
                if (jsonObject.has(ATTR_ENABLE) && !jsonObject.isNull(ATTR_ENABLE)) {
                    enable = jsonObject.getBoolean(ATTR_ENABLE);
                }
                if (jsonObject.has(ATTR_IS_MANUAL) && !jsonObject.isNull(ATTR_IS_MANUAL)) {
                    is_manual = jsonObject.getBoolean(ATTR_IS_MANUAL);
                }
                if (jsonObject.has(ATTR_CREATE_TIME) && !jsonObject.isNull(ATTR_CREATE_TIME)) {
                    create_time = jsonObject.getString(ATTR_CREATE_TIME);
                }
                if (jsonObject.has(ATTR_LAST_MODIFIED_TIME) && !jsonObject.isNull(ATTR_LAST_MODIFIED_TIME)) {
                    last_modified_time = jsonObject.getString(ATTR_LAST_MODIFIED_TIME);
                }
                if (jsonObject.has(ATTR_METADATA) && !jsonObject.isNull(ATTR_METADATA)) {
                    metadata = jsonObject.getJSONObject(ATTR_METADATA);
                }
                if (jsonObject.has(ATTR_METADATA_PUBLIC) && !jsonObject.isNull(ATTR_METADATA_PUBLIC)) {
                    metadata_public = jsonObject.getJSONObject(ATTR_METADATA_PUBLIC);
                }
                if (jsonObject.has(ATTR_TREE_METADATA) && !jsonObject.isNull(ATTR_TREE_METADATA)) {
                    tree_metadata = jsonObject.getJSONObject(ATTR_TREE_METADATA);
                }
                if (jsonObject.has(ATTR_TREE_METADATA_PUBLIC) && !jsonObject.isNull(ATTR_TREE_METADATA_PUBLIC)) {
                    tree_metadata_public = jsonObject.getJSONObject(ATTR_TREE_METADATA_PUBLIC);
                }
                if (jsonObject.has(ATTR_OBJECTS_URL) && !jsonObject.isNull(ATTR_OBJECTS_URL)) {
                    objects_url = jsonObject.getString(ATTR_OBJECTS_URL);
                }
                if (jsonObject.has(ATTR_CHILDREN_COUNT) && !jsonObject.isNull(ATTR_CHILDREN_COUNT)) {
                    children_count = jsonObject.getInt(ATTR_CHILDREN_COUNT);
                }
                if (jsonObject.has(ATTR_CHILDREN) && !jsonObject.isNull(ATTR_CHILDREN)) {
                    children = jsonObject.getJSONArray(ATTR_CHILDREN);
                }
            }
        } catch (JSONException e) {
            ConfigureLog4J.printStackTrace(e, Log);
        }
    }

    public XHResult get(boolean getChildren, int start, int end, boolean syn) {
        XHResult xhResult = new XHResult(false);
        // A request needs a user, a tree name, and at least one of node_path, id or ext_id;
        // otherwise the failed result is returned without any call.
        if(null != mUser && !TextUtils.isEmpty(tree_name) && (!TextUtils.isEmpty(node_path) || !TextUtils.isEmpty(id) || !TextUtils.isEmpty(ext_id))){
            JSONObject data = null;
            // Without getChildren, no query data is sent. With it, children=1 is always sent, and
            // start and end are sent only for a valid range such as 10 and 19. A start of -1, or
            // an end below start, sends no range.
            if(getChildren){
                data = new JSONObject();
                JSONUtils.put(data, "children", "1");
                if(start >= 0 && end >= start){
                    JSONUtils.put(data, "start", start);
                    JSONUtils.put(data, "end", end);
                }
            }
            String url = "/navigation/trees/" + tree_name + "/";
            // Lookup order is id, then ext_id, then path, so a set id wins even when node_path is
            // also known; id "42" in tree "menu" gives "/navigation/trees/menu/by_id:42".
            if(!TextUtils.isEmpty(id)){
                url += ("by_id:" + id);
            }else if(!TextUtils.isEmpty(ext_id)){
                url += ("by_ext_id:" + ext_id);
            }else{
                // Rejoins the path segments with slashes; split drops trailing empty segments, so
                // "home/news/" and "home/news" yield the same URL.
                String[] paths = node_path.split("/");
                for(int i=0; i<paths.length; i++){
                    url += paths[i];
                    if(i < paths.length -1){
                        url += "/";
                    }
                }
            }

            xhr.xhrResponse response = mUser.getXhrResponse("GET", url, data, null, null, syn);
            xhResult.setResponse(response);
            if (xhResult.isResponseSuccess() && !TextUtils.isEmpty(response.result)) {
                // If this yields null, the result stays failed and no fields change.
                JSONObject result = JSONUtils.string2JSONObject(response.result);
                if (null != result) {
                    setByJSONObject(result);
                    if(null != children && children.length() > 0){
                        // The range starts at the requested start, or at 0 when no valid range was
                        // sent, and spans the array length: start 10 with 10 children gives 10 to
                        // 19.
                        if(start >= 0 && end >= start){
                            currentChildrenStart = start;
                        }else{
                            currentChildrenStart = 0;
                        }
                        currentChildrenEnd = currentChildrenStart + children.length() - 1;
                    }else{
                        // An absent or empty children array resets both bounds to -1.
                        currentChildrenStart = -1;
                        currentChildrenEnd = -1;
                    }
                    xhResult.setIsSuccess(true);
                }
            }
        }
        return xhResult;
    }

    /**
     * Adds nothing beyond the inherited finalizer.
     */
    @Override
    protected void finalize() throws Throwable {
        super.finalize();
    }
}
