/*
 * Maps one inventory record from a JSON object onto public fields, using the ATTR_ constants as
 * keys. The two-argument constructor parses at once. The one-argument form leaves every field at
 * its default until setByJSONObject is called, and subclasses can call it because it is protected.
 * The user is stored in the protected mUser field.
 */
package com.syterix.mylibaquapaas.inventory;

import android.text.TextUtils;

import com.syterix.mylibaquapaas.User;
import com.syterix.mylibprintlog.ConfigureLog4J;
import com.syterix.mylibprintlog.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public class Inventory {
    /**
     * JSON key names read by setByJSONObject; the record id uses the key "_id".
     */
    public static final String ATTR_INVENTORY_ID = "_id";

    public static final String ATTR_ASSET_ID = "asset_id";
    public static final String ATTR_ASSET_TYPE = "asset_type";
    public static final String ATTR_CREATE_TIME = "create_time";
    public static final String ATTR_LAST_MODIFY_TIME = "last_modify_time";
    public static final String ATTR_CURRENT = "current";
    public static final String ATTR_TOTAL = "total";
    public static final String ATTR_SPECIFICATION = "specification";
    public static final String ATTR_ACTIVATETIME = "activatetime";
    public static final String ATTR_DEACTIVATETIME = "deactivatetime";
    public static final String ATTR_TITLE = "title";


    private static Logger Log = Logger.getLogger(Inventory.class);

    public Inventory(User user) {
        mUser = user;
    }

    public Inventory(User user, JSONObject jsonObject) {
        mUser = user;
        setByJSONObject(jsonObject);
    }

    //通过JSONObject 设置属性值
    protected void setByJSONObject(JSONObject jsonObject) {
        // A key overwrites its field only when it is present and not JSON null. A partial object
        // therefore updates only the fields it contains, and a null argument changes nothing.
        try {
            if (null != jsonObject) {
                if (jsonObject.has(ATTR_INVENTORY_ID) && !jsonObject.isNull(ATTR_INVENTORY_ID)) {
                    _id = jsonObject.getString(ATTR_INVENTORY_ID);
                }
                if (jsonObject.has(ATTR_ASSET_ID) && !jsonObject.isNull(ATTR_ASSET_ID)) {
                    asset_id = jsonObject.getString(ATTR_ASSET_ID);
                }
                if (jsonObject.has(ATTR_ASSET_TYPE) && !jsonObject.isNull(ATTR_ASSET_TYPE)) {
                    asset_type = jsonObject.getString(ATTR_ASSET_TYPE);
                }
                if (jsonObject.has(ATTR_CREATE_TIME) && !jsonObject.isNull(ATTR_CREATE_TIME)) {
                    create_time = jsonObject.getString(ATTR_CREATE_TIME);
                }
                if (jsonObject.has(ATTR_LAST_MODIFY_TIME) && !jsonObject.isNull(ATTR_LAST_MODIFY_TIME)) {
                    last_modify_time = jsonObject.getString(ATTR_LAST_MODIFY_TIME);
                }
                // current and total are read as text and then parsed, so both 12 and "12" give 12.
                // An empty string is skipped and leaves the field as it was. Other non-numeric
                // text throws NumberFormatException, which the JSONException handler below does
                // not catch.
                if (jsonObject.has(ATTR_CURRENT) && !jsonObject.isNull(ATTR_CURRENT) && !TextUtils.isEmpty(jsonObject.getString(ATTR_CURRENT))) {
                    current = Long.valueOf(jsonObject.getString(ATTR_CURRENT));
                }
                if (jsonObject.has(ATTR_TOTAL) && !jsonObject.isNull(ATTR_TOTAL) && !TextUtils.isEmpty(jsonObject.getString(ATTR_TOTAL))) {
                    total = Long.valueOf(jsonObject.getString(ATTR_TOTAL));
                }
                if (jsonObject.has(ATTR_SPECIFICATION) && !jsonObject.isNull(ATTR_SPECIFICATION)) {
                    specification = jsonObject.getString(ATTR_SPECIFICATION);
                }
                if (jsonObject.has(ATTR_ACTIVATETIME) && !jsonObject.isNull(ATTR_ACTIVATETIME)) {
                    activatetime = jsonObject.getString(ATTR_ACTIVATETIME);
                }
                if (jsonObject.has(ATTR_DEACTIVATETIME) && !jsonObject.isNull(ATTR_DEACTIVATETIME)) {
                    deactivatetime = jsonObject.getString(ATTR_DEACTIVATETIME);
                }
                if (jsonObject.has(ATTR_TITLE) && !jsonObject.isNull(ATTR_TITLE)) {
                    title = jsonObject.getString(ATTR_TITLE);
                }
            }
        } catch (JSONException e) {
            // A JSONException is logged and ends parsing at that point; fields assigned earlier in
            // the sequence keep their new values.
            ConfigureLog4J.printStackTrace(e, Log);
        }
    }

    protected User mUser = null;
    /**
     * String fields stay null until a JSON value for them arrives.
     */
    public String _id = null;
    public String asset_id = null;
    public String asset_type = null;
    public String create_time = null;
    public String last_modify_time = null;
    /**
     * The counts stay 0 when their keys are absent, null or empty.
     */
    public long current = 0;
    public long total = 0;

    public String specification = null;
    public String activatetime = null;
    public String deactivatetime = null;
    public String title = null;
}
