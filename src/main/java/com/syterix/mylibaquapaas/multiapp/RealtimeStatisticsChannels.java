/*
 * Fetches live per-channel statistics for a user with one GET call and keeps the parsed result on
 * the object: the overall online count in total_online and one Channel per returned entry in list.
 * The channel id filter and the limit are fixed at construction and reused on every getList call.
 * The syn flag decides whether that call runs blocking.
 */
package com.syterix.mylibaquapaas.multiapp;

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

public class RealtimeStatisticsChannels {

    private static Logger Log = Logger.getLogger(RealtimeStatisticsChannels.class);
    /**
     * Sent as query data only when non-empty, and passed through as strings without parsing.
     */
    private String channel_ids = null;
    private String limit = null;
    public User mUser = null;
    /**
     * Final and reused: each getList call empties it and then fills it again.
     */
    public final ArrayList<Channel> list = new ArrayList<Channel>();
    public int total_online = 0;

    public RealtimeStatisticsChannels(User user, String _channel_ids, String _limit) {
        channel_ids = _channel_ids;
        limit = _limit;
        mUser = user;
    }

    public XHResult getList(boolean syn) {
        XHResult xhResult = new XHResult(false);
        try {
            // With no user, the method returns a failed result and leaves list and total_online
            // untouched.
            if (null != mUser) {
                // Cleared before the request, so a failed or empty response leaves the list empty
                // instead of holding the previous results.
                list.clear();
                JSONObject data = new JSONObject();
                if (!TextUtils.isEmpty(channel_ids)) {
                    data.put("channel_ids", channel_ids);
                }
                if (!TextUtils.isEmpty(limit)) {
                    data.put("limit", limit);
                }

                xhr.xhrResponse response = mUser.getXhrResponse("GET", "/multiapp/channel/realtime/statistics", data, null, null, syn);
                xhResult.setResponse(response);

                if (xhResult.isResponseSuccess() && !TextUtils.isEmpty(response.result)) {
                    // Success is marked only after parsing completes, so a JSONException below
                    // leaves the result failed.
                    JSONObject resultJSONObject = new JSONObject(response.result);
                    // If the response lacks total_online, the value from an earlier call is kept,
                    // not reset to 0.
                    if (resultJSONObject.has("total_online") && !resultJSONObject.isNull("total_online")) {
                        total_online = resultJSONObject.getInt("total_online");
                    }

                    if (resultJSONObject.has("statistics") && !resultJSONObject.isNull("statistics")) {
                        JSONArray channels_array = resultJSONObject.getJSONArray("statistics");
                        for (int i = 0; i < channels_array.length(); i++) {
                            list.add(new Channel(channels_array.getJSONObject(i)));
                        }
                    }
                    xhResult.setIsSuccess(true);
                }
            }

        } catch (JSONException e) {
            // Dropping channels that were already added keeps the list from holding half of a
            // response; total_online may already hold the new value.
            list.clear();
            ConfigureLog4J.printStackTrace(e, Log);
        }
        return xhResult;
    }

    @Override
    protected void finalize() throws Throwable {
        // Empties the list when the object is collected.
        list.clear();
        super.finalize();
    }
}
