/*
 * Event variant of the request: caller fields go at the top of the event object, and the shared
 * request fields are nested under eventInfo before the whole event is Base64-encoded into
 * wrapper.data.
 */
package com.ixrevan.living.sdk;

import android.util.Base64;

import org.json.JSONException;
import org.json.JSONObject;

public class EventRequestBuilder extends RequestBuilder {

    public JSONObject eventParams;

    public EventRequestBuilder() {
        eventParams = new JSONObject();
    }

    @Override
    public RequestBuilder put(String name, String value) {
        try {
            eventParams.put(name, value);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return this;
    }

    @Override
    public void encodeData() {
        try {
            // build calls this after filling params, so eventInfo holds those fields.
            eventParams.put("eventInfo", params);
            wrapper.put("data", Base64.encodeToString(eventParams.toString().getBytes(), Base64.NO_WRAP));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
