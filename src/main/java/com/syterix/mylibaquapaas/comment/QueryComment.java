/*
 * Builds a paged, public comment-list query for one object. Its public fields supply the query
 * parameters. getList sends a request only when the user, namespace, object type and object id are
 * all set, and otherwise returns null. When the request goes out, the inherited PageList request
 * does the paging, with a GET path built from the namespace, type and id.
 */
package com.syterix.mylibaquapaas.comment;

import android.text.TextUtils;

import com.syterix.mylibaquapaas.PageList;
import com.syterix.mylibaquapaas.User;
import com.syterix.mylibbase.JSONUtils;
import com.syterix.mylibxhr.xhr;

import org.json.JSONObject;

public class QueryComment extends PageList {

    public String object_type = null;
    public String object_id = null;
    public String namespace = null;
    public String order_type = "asc";
    public int mode = 2;
    //默认为false
    public boolean is_return_answer = false;
    public String before_comment_id = null;
    public String after_comment_id  = null;
    public String start_time = null;

    public QueryComment(User user) {
        super(user);
    }

    /**
     * The number and size paging arguments are passed straight through. The boolean selects a
     * blocking or non-blocking call in the inherited helper.
     */
    protected xhr.xhrResponse getList(int number, int size, boolean isSynchronize) {
        xhr.xhrResponse response = null;
        if(mUser != null && !TextUtils.isEmpty(object_id) && !TextUtils.isEmpty(object_type)
                && !TextUtils.isEmpty(namespace)){
            JSONObject parameter = new JSONObject();
            JSONUtils.put(parameter, "mode", mode);
            JSONUtils.put(parameter, "is_return_answer", is_return_answer);
            // The optional fields are added only when non-empty. order_type starts as "asc", but
            // setting it to null or "" drops it from the query entirely.
            if(!TextUtils.isEmpty(order_type)){
                JSONUtils.put(parameter, "order_type", order_type);
            }
            if(!TextUtils.isEmpty(before_comment_id)){
                JSONUtils.put(parameter, "before_comment_id", before_comment_id);
            }
            if(!TextUtils.isEmpty(after_comment_id)){
                JSONUtils.put(parameter, "after_comment_id", after_comment_id);
            }
            if(!TextUtils.isEmpty(start_time)){
                JSONUtils.put(parameter, "start_time", start_time);
            }
            // The path segments go in the order namespace, then type, then id. For example,
            // namespace "n", type "t" and id "5" give "/comment/public/comment/list/n/t/5".
            response = getList(-1, number, size,
                    "GET", "/comment/public/comment/list/" + namespace + "/" + object_type + "/" + object_id,
                    parameter, null,null ,null, isSynchronize);
        }

        return response;
    }
}
