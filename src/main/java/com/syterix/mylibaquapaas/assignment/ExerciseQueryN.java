/*
 * Requests return_number exercises from one test library through the server's /exercise/random
 * endpoint, optionally excluding eliminate_id, and caches the parsed Exercise objects. The flow
 * matches ExerciseQuery: getList(boolean) fetches and replaces the cache under its lock, and
 * getList(ArrayList) copies it out.
 */
package com.syterix.mylibaquapaas.assignment;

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

public class ExerciseQueryN {
    private static Logger Log = Logger.getLogger(ExerciseQueryN.class);

    public static final String QUERY_TEST_LIBRARY_ID = "test_library_id";
    public static final String QUERY_ELIMINATE_ID = "eliminate_id";
    public static final String QUERY_RETURN_NUMBER = "return_number";

    public User mUser = null;
    public String test_library_id = null;
    public String eliminate_id = null;
    public int return_number = 0;

    private final ArrayList<Exercise> list = new ArrayList<Exercise>();

    public ExerciseQueryN(User mUser, String test_library_id, String eliminate_id, int return_number) {
        super();
        this.mUser = mUser;
        this.test_library_id = test_library_id;
        this.eliminate_id = eliminate_id;
        this.return_number = return_number;
    }

    public XHResult getList(boolean isSync) {
        // Success requires a successful response with a non-empty body that parses as a JSON
        // array.
        XHResult result = new XHResult(false);
        if (this.mUser != null) {
            JSONObject query = new JSONObject();
            try {
                // test_library_id and return_number are put without an emptiness check, so 0 is
                // sent as is, while org.json leaves out a null library id.
                query.put(QUERY_TEST_LIBRARY_ID, this.test_library_id);
                if (!TextUtils.isEmpty(this.eliminate_id)) {
                    query.put(QUERY_ELIMINATE_ID, this.eliminate_id);
                }
                query.put(QUERY_RETURN_NUMBER, this.return_number);
                xhr.xhrResponse response = this.mUser.getXhrResponse("GET", "/exercise/random", query, null, null, true);
                result.setResponse(response);
                // Cleared first, so a failed request leaves the cache empty.
                synchronized (this.list) {
                    this.list.clear();
                    if (result.isResponseSuccess() && !TextUtils.isEmpty(response.result)) {
                        try {
                            JSONArray jsa = new JSONArray(response.result);
                            if (jsa.length() > 0) {
                                for (int i = 0; i < jsa.length(); i++) {
                                    JSONObject jso = jsa.optJSONObject(i);
                                    if (jso != null) {
                                        this.list.add(new Exercise(this.mUser, jso));
                                    }
                                }
                            }
                            result.setIsSuccess(true);
                        } catch (JSONException e) {
                            ConfigureLog4J.printStackTrace(e, Log);
                        }
                    }
                }
            } catch (JSONException e) {
                ConfigureLog4J.printStackTrace(e, Log);
            }
        }
        return result;
    }

    /**
     * Copies the cached exercises into al after clearing it, or into a new list when al is null.
     */
    public ArrayList<Exercise> getList(ArrayList<Exercise> al) {
        if (al == null) {
            al = new ArrayList<Exercise>();
        } else {
            al.clear();
        }
        synchronized (this.list) {
            al.addAll(this.list);
        }
        return al;
    }

    @Override
    protected void finalize() throws Throwable {
        list.clear();
        super.finalize();
    }

}
