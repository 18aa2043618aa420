/*
 * Parses one channel's statistics entry from a JSON object into public fields;
 * RealtimeStatisticsChannels builds one Channel for each element of its response array.
 */
package com.syterix.mylibaquapaas.multiapp;

import com.syterix.mylibprintlog.ConfigureLog4J;
import com.syterix.mylibprintlog.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public class Channel {
    public static final String ATTR_CHANNEL_ID = "channel_id";
    public static final String ATTR_CHANNEL_NAME = "channel_name";
    public static final String ATTR_ONLINE = "online";
    public static final String ATTR_IN = "in";
    public static final String ATTR_OUT = "out";
    public static final String ATTR_RATING = "rating";

    /**
     * A null object leaves every field at its default, and so does any key that is missing or JSON
     * null: text stays null and numbers stay zero.
     */
    public Channel(
            JSONObject obj) {
        if (null != obj) {
            try {
                if (obj.has(ATTR_CHANNEL_ID) && !obj.isNull(ATTR_CHANNEL_ID)) {
                    channel_id = obj.getString(ATTR_CHANNEL_ID);
                }
                if (obj.has(ATTR_CHANNEL_NAME) && !obj.isNull(ATTR_CHANNEL_NAME)) {
                    channel_name = obj.getString(ATTR_CHANNEL_NAME);
                }
                if (obj.has(ATTR_ONLINE) && !obj.isNull(ATTR_ONLINE)) {
                    online = obj.getInt(ATTR_ONLINE);
                }
                if (obj.has(ATTR_IN) && !obj.isNull(ATTR_IN)) {
                    in = obj.getInt(ATTR_IN);
                }
                if (obj.has(ATTR_OUT) && !obj.isNull(ATTR_OUT)) {
                    out = obj.getInt(ATTR_OUT);
                }

                if (obj.has(ATTR_RATING) && !obj.isNull(ATTR_RATING)) {
                    // rating is read as text and then parsed, so both 4.5 and "4.5" work. An
                    // empty or non-numeric string leaves rating at its default.
                    try {
                        rating = Float.parseFloat(obj.getString(ATTR_RATING));
                    } catch (NumberFormatException e) {
                        rating = 0;
                    }
                }

            } catch (JSONException e) {
                // A JSONException, such as non-numeric text under online, in or out, is logged and
                // stops parsing; fields read before it keep their values.
                ConfigureLog4J.printStackTrace(e, Log);
            }
        }
    }

    public String channel_id = null;
    public String channel_name = null;
    /**
     * 当前频道在线人数
     */
    public int online = 0;
    public int in = 0;
    public int out = 0;
    /**
     * 评分
     */
    public float rating = 0;
    private static Logger Log = Logger.getLogger(Channel.class);
}
