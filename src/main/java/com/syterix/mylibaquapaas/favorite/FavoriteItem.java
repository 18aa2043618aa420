/*
 * Models one favorite entry owned by a User and keeps it in step with the server's /favorite
 * endpoints. setByJSONObject reads server JSON into the public fields, and toJSONObject writes the
 * non-empty ones back out. The update methods send that JSON with type removed, because type
 * travels in the path, and then merge the server's reply back in through setByJSONObject. Whether
 * an update creates or changes an entry depends only on whether favoriteItemId is null. Every
 * network method first checks that the owning user exists and is logged in; if not, it returns an
 * unset XHResult without calling the server.
 */
package com.syterix.mylibaquapaas.favorite;

import android.text.TextUtils;

import com.syterix.mylibaquapaas.User;
import com.syterix.mylibbase.JSONUtils;
import com.syterix.mylibprintlog.ConfigureLog4J;
import com.syterix.mylibprintlog.Logger;
import com.syterix.mylibxhr.XHResult;
import com.syterix.mylibxhr.xhr;

import org.json.JSONException;
import org.json.JSONObject;

public class FavoriteItem {

    private static Logger Log = Logger.getLogger(FavoriteItem.class);

    /**
     * Keys shared by setByJSONObject and toJSONObject, so each field is read and written under the
     * same JSON name.
     */
    public static final String ATTR_FAVORITE_ITEM_ID = "favorite_item_id";
    public static final String ATTR_TYPE = "type";
    public static final String ATTR_URL = "url";
    public static final String ATTR_TITLE = "title";
    public static final String ATTR_CREATE_TIME = "create_time";
    public static final String ATTR_METADATA = "metadata";

    /**
     * Null means the entry has no server id yet, which makes _update and updateEx send a POST
     * rather than a PUT.
     */
    public String favoriteItemId = null;
    public String type = null;
    public String url = null;
    public String title = null;
    public String createTime = null;
    public JSONObject metadata = null;

    /**
     * 指该FavoriteItem所属的用户
     */
    public User mUser;

    public FavoriteItem(User user) {
        mUser = user;
    }

    public FavoriteItem(User user, String type) {
        this(user);
        this.type = type;
    }

    /**
     * A null jsObject leaves the item holding only the user and the given type.
     */
    public FavoriteItem(User user, String type, JSONObject jsObject) {
        this(user, type);
        setByJSONObject(jsObject);
    }

    /**
     * 将服务端返回的JSONObject解析并赋值给该FavoriteItem
     * 
     * @param jsObject server端返回的JSONObject
     */
    public void setByJSONObject(JSONObject jsObject) {
        // A null object leaves every field unchanged.
        if (null == jsObject) {
            return;
        }
        // Each string field passes its current value as the third argument to JSONUtils.getString.
        // metadata alone gets no current value, so it is always reassigned from whatever
        // getJSONObject returns.
        favoriteItemId = JSONUtils.getString(jsObject, ATTR_FAVORITE_ITEM_ID, favoriteItemId);
        type = JSONUtils.getString(jsObject, ATTR_TYPE, type);
        url = JSONUtils.getString(jsObject, ATTR_URL, url);
        title = JSONUtils.getString(jsObject, ATTR_TITLE, title);
        createTime = JSONUtils.getString(jsObject, ATTR_CREATE_TIME, createTime);
        metadata = JSONUtils.getJSONObject(jsObject, ATTR_METADATA);
    }

    /**
     * 将该FavoriteItem转换成给server端的JSONObject
     */
    public JSONObject toJSONObject() {
        // Only non-empty strings and non-null metadata are written, so an item with no id produces
        // an object without favorite_item_id.
        JSONObject resultJsObject = new JSONObject();
        try {
            if (!TextUtils.isEmpty(favoriteItemId)) {
                resultJsObject.put(ATTR_FAVORITE_ITEM_ID, favoriteItemId);
            }
            if (!TextUtils.isEmpty(type)) {
                resultJsObject.put(ATTR_TYPE, type);
            }
            if (!TextUtils.isEmpty(url)) {
                resultJsObject.put(ATTR_URL, url);
            }
            if (!TextUtils.isEmpty(title)) {
                resultJsObject.put(ATTR_TITLE, title);
            }
            if (!TextUtils.isEmpty(createTime)) {
                resultJsObject.put(ATTR_CREATE_TIME, createTime);
            }
            if (null != metadata) {
                resultJsObject.put(ATTR_METADATA, metadata);
            }
        } catch (JSONException e) {
            // On a JSONException the error is logged, and the object is returned with the keys put
            // before the failure.
            ConfigureLog4J.printStackTrace(e, Log);
        }
        return resultJsObject;
    }

    /**
     * 本接口用于将该FavoriteItem创建到或更新到user的收藏夹中，favorite item以user_name区分
     */
    public XHResult _update(boolean force) {
        XHResult result = new XHResult();
        // Without a user, a login or a user_name, no request is sent and the new, unset XHResult
        // is returned.
        if (null != mUser && mUser.getIsLogin() && null != mUser.user_name) {
            String api;
            JSONObject jObject = toJSONObject();
            // type is removed from the body because it is already a segment of the request path.
            if (jObject.has(ATTR_TYPE)) {
                jObject.remove(ATTR_TYPE);
            }
            xhr.xhrResponse response;
            // Example: type video, user_name u1 and no id give POST /favorite/video/u1; with id 42
            // they give PUT /favorite/video/u1/42.
            if (null == favoriteItemId) {
                api = "/favorite/" + type + "/" + mUser.user_name;
                response = mUser.getXhrResponse("POST", api, null, jObject, null, force);
            } else {
                api = "/favorite/" + type + "/" + mUser.user_name + "/" + favoriteItemId;
                response = mUser.getXhrResponse("PUT", api, null, jObject, null, force);
            }
            result.setResponse(response);
            // On success the reply body is merged into this item, which lets a newly created entry
            // pick up its server fields. A body that fails to parse is only logged, and the
            // XHResult still carries the response.
            if (result.isSuccess() && !TextUtils.isEmpty(response.result)) {
                String str = response.result;
                try {
                    setByJSONObject(new JSONObject(str));
                } catch (JSONException e) {
                    ConfigureLog4J.printStackTrace(e, Log);
                }
            }
        }
        return result;
    }

    /**
     * 同_update，但favorite item以user_id区分
     */
    public XHResult updateEx(boolean force) {
        XHResult result = new XHResult();
        // Same flow as _update, except that both the precondition and the path segment use user_id
        // instead of user_name.
        if (null != mUser && mUser.getIsLogin() && null != mUser.user_id) {
            String api;
            JSONObject jObject = toJSONObject();
            if (jObject.has(ATTR_TYPE)) {
                jObject.remove(ATTR_TYPE);
            }
            xhr.xhrResponse response;
            if (null == favoriteItemId) {
                api = "/favorite/" + type + "/" + mUser.user_id;
                response = mUser.getXhrResponse("POST", api, null, jObject, null, force);
            } else {
                api = "/favorite/" + type + "/" + mUser.user_id + "/" + favoriteItemId;
                response = mUser.getXhrResponse("PUT", api, null, jObject, null, force);
            }
            result.setResponse(response);
            if (result.isSuccess() && !TextUtils.isEmpty(response.result)) {
                String str = response.result;
                try {
                    setByJSONObject(new JSONObject(str));
                } catch (JSONException e) {
                    ConfigureLog4J.printStackTrace(e, Log);
                }
            }
        }
        return result;
    }

    /**
     * 本接口用于从user的收藏夹中删除该FavoriteItem，favorite item以user_name区分
     */
    public XHResult _delete(boolean force) {
        XHResult result = new XHResult();
        // Both type and favoriteItemId must be non-null because both are path segments. An item
        // that was never created has no id, so deleting it sends nothing.
        if (null != mUser && mUser.getIsLogin() && null != mUser.user_name && null != type && null != favoriteItemId) {
            String api = "/favorite/" + type + "/" + mUser.user_name + "/" + favoriteItemId;
            xhr.xhrResponse response = mUser.getXhrResponse("DELETE", api, null, null, null, force);
            // The item's local fields are left as they were after the delete.
            result.setResponse(response);
        }
        return result;
    }

    /**
     * 同_delete，但favorite item以user_id区分
     */
    public XHResult deleteEx(boolean force) {
        XHResult result = new XHResult();
        // Same as _delete but keyed by user_id. For example, user_id 7, type video and id 42 give
        // DELETE /favorite/video/7/42.
        if (null != mUser && mUser.getIsLogin() && null != mUser.user_id && null != type && null != favoriteItemId) {
            String api = "/favorite/" + type + "/" + mUser.user_id + "/" + favoriteItemId;
            xhr.xhrResponse response = mUser.getXhrResponse("DELETE", api, null, null, null, force);
            result.setResponse(response);
        }
        return result;
    }

}
