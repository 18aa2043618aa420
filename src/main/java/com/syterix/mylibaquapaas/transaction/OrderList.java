/*
 * Fetches a user's orders from the server with optional filters and caches them as Order objects.
 * update replaces the cached list under a lock on it. getList copies it into a caller's list under
 * the same lock, so reads and refreshes from different threads do not interleave.
 */
package com.syterix.mylibaquapaas.transaction;

import android.text.TextUtils;

import com.syterix.mylibaquapaas.User;
import com.syterix.mylibprintlog.ConfigureLog4J;
import com.syterix.mylibprintlog.Logger;
import com.syterix.mylibxhr.XHResult;
import com.syterix.mylibxhr.xhr;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OrderList {
    private static Logger Log = Logger.getLogger(OrderList.class);
    private User mUser = null;
    private String asset_type = null;
    private String asset_id = null;
    private String specification = null;
    /**
     * Filters fixed at construction; update sends only the non-empty ones. use_time_start is set
     * separately by its setter.
     */
    private String status_list = null;
    private String use_time_start = null;
    private final ArrayList<Order> list = new ArrayList<>();

    public OrderList(User user, String asset_type, String asset_id, String status_list, String specification) {
        mUser = user;
        this.asset_id = asset_id;
        this.asset_type = asset_type;
        this.status_list = status_list;
        this.specification = specification;
    }

    public void setUse_time_start(String useTimeStart) {
        use_time_start = useTimeStart;
    }

    /**
     * Runs the request synchronously with multithreadConfirm true, so it is meant to be called off
     * the UI thread. mUser must be non-null.
     */
    public XHResult update() {
        XHResult result = new XHResult(false);
        if (mUser.getIsLogin()) {
            JSONObject header = new JSONObject();
            try {
                header.put(Order.ATTR_USER_ID, mUser.user_id);
                if (!TextUtils.isEmpty(asset_type))
                    header.put("asset_type", asset_type);
                if (!TextUtils.isEmpty(asset_id))
                    header.put("asset_id", asset_id);
                if (!TextUtils.isEmpty(specification))
                    header.put(Order.ATTR_SPECIFICATION, specification);
                if (!TextUtils.isEmpty(status_list))
                    header.put("status_list", status_list);
                if (!TextUtils.isEmpty(use_time_start))
                    header.put("use_time_start", use_time_start);
            } catch (Exception e) {
                ConfigureLog4J.printStackTrace(e, Log);
            }
            xhr.xhrResponse response = mUser.getXhrResponse("GET", "/order",
                    header, null, null, true);
            result.setResponse(response);

            synchronized (list) {
                // The list is cleared before the response is checked, so a failed update leaves it
                // empty instead of holding the previous orders.
                list.clear();
                if (result.isResponseSuccess() && !TextUtils.isEmpty(response.result)) {
                    try {

                        JSONArray j_arr = new JSONArray(response.result);
                        for (int x = 0; x < j_arr.length(); x++) {
                            // JSON null entries are skipped, so the list can be shorter than the
                            // array.
                            if (!j_arr.isNull(x)) {
                                list.add(new Order(mUser, j_arr.getJSONObject(x)));
                            }
                        }
                        result.setIsSuccess(true);
                    } catch (JSONException e) {
                        ConfigureLog4J.printStackTrace(e, Log);
                    }
                }
            }
        }
        return result;
    }

    /**
     * Reuses the caller's list when given, clearing it first, or creates one. It returns a copy,
     * so later updates do not change it.
     */
    public ArrayList<Order> getList(ArrayList<Order> list) {
        if (list == null) {
            list = new ArrayList<>();
        } else {
            list.clear();
        }

        synchronized (this.list) {
            list.addAll(this.list);
        }
        return list;
    }

    @Override
    protected void finalize() throws Throwable {
        list.clear();

        super.finalize();
    }
}
