/*
 * Reads and updates the named counters of one resource, identified by a type and an id, through
 * the owning user's HTTP helper. The constructor binds the user only when both user and type are
 * non-null. If it does not, both calls skip the request and return a fresh XHResult with no
 * response set. get stores the reply's "counter" object in the public counter field. update sends
 * the given updates together with a mode.
 */
package com.syterix.mylibaquapaas.counter;

import android.text.TextUtils;

import com.syterix.mylibaquapaas.User;
import com.syterix.mylibprintlog.ConfigureLog4J;
import com.syterix.mylibprintlog.Logger;
import com.syterix.mylibxhr.XHResult;
import com.syterix.mylibxhr.xhr;

import org.json.JSONException;
import org.json.JSONObject;

public class Counter {
    private static Logger Log = Logger.getLogger(Counter.class);

    public User mUser = null;
    public String type = null;
    public String id = "all";

    /**
     * A comma seprated list to return specific counters names
     */
    public String subIds = "";
    public JSONObject counter = null;

    /**
     * The type is checked before anything is assigned, so a null _type leaves mUser null as well.
     * A null _id keeps the default "all".
     */
    public Counter(User _user, String _type, String _id){
        if(_user != null){
            if(_type != null){
                mUser = _user;
                type = _type;
                if(_id != null){
                    id = _id;
                }
            }
        }
    }

    /**
     * Sends the given updates for the counters of the target resource.
     */
    public XHResult update(JSONObject updates, int mode, boolean isSynchronize){
        XHResult returnValue = new XHResult();
        // Every call also requires the user to be logged in at call time, not only at
        // construction.
        if(mUser != null && mUser.getIsLogin() && type != null && id != null && updates != null){
            try {
                JSONObject data = new JSONObject();
                data.put("update", updates);
                // The mode is sent as a string; for example, 3 becomes "3".
                data.put("mode", ""+mode);
                // Success is not evaluated here. The result carries only the raw response.
                returnValue.setResponse(mUser.getXhrResponse(
                        "PUT",
                        "/counter/update/" + type + "/" + id,
                        null,
                        data,
                        null,
                        isSynchronize));
            } catch (JSONException e) {
                ConfigureLog4J.printStackTrace(e, Log);
            }
        }
        return returnValue;
    }

    /**
     * Fetches the counters; sets counter on success.
     */
    public XHResult get(boolean isSynchronize){
        XHResult returnValue = new XHResult();
        if(mUser != null && mUser.getIsLogin() && type != null && id != null){
            try {
                JSONObject parameter = new JSONObject();
                // subIds is always sent, even when it is the default empty string.
                parameter.put("return_counter_name", subIds);
                xhr.xhrResponse response = mUser.getXhrResponse(
                        "GET",
                        "/counter/get/" + type + "/" + id,
                        parameter,
                        null,
                        null,
                        isSynchronize);
                returnValue.setResponse(response);
                // The flag starts false and becomes true only after a 200 response with a
                // non-empty body that parses as JSON.
                returnValue.setIsSuccess(false);
                if(response != null && response.code == 200){
                    if(!TextUtils.isEmpty(response.result)){
                        JSONObject responseJson = new JSONObject(response.result);
                        // If the reply lacks "counter" or holds null there, the field keeps its
                        // earlier value, yet the call still counts as a success.
                        if(responseJson.has("counter") && !responseJson.isNull("counter")){
                            counter = responseJson.getJSONObject("counter");
                        }
                        returnValue.setIsSuccess(true);
                    }
                }
            } catch (JSONException e) {
                ConfigureLog4J.printStackTrace(e, Log);
            }
        }
        return returnValue;
    }    
}
