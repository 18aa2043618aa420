/*
 * Fetches exercises from the server's /exercise endpoint, filtered by whichever public filter
 * fields are non-empty, and caches them in a private list. getList(boolean) performs the request
 * and replaces the cache; getList(ArrayList) copies the cache out. Both hold the list's lock, so a
 * copy never sees a half-filled cache.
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

public class ExerciseQuery {
    private static Logger Log = Logger.getLogger(ExerciseQuery.class);

    public static final String QUERY_EXERCISE_ID = "exercise_id";
    public static final String QUERY_TEST_LIBRARY_ID = "test_library_id";
    public static final String QUERY_SUBJECT = "subject";
    public static final String QUERY_SOURCE = "source";
    public static final String QUERY_KNOWLEDGE_POINT = "knowledge_point";
    public static final String QUERY_TYPE = "type";

    /**
     * With a null user getList(boolean) sends nothing, returns a failed result and leaves the
     * cache untouched.
     */
    public User mUser = null;
    /**
     * Only exercise_id comes from the constructor; set the other filters before calling
     * getList(boolean).
     */
    public String exercise_id = null;
    public String test_library_id = null;
    public String subject = null;
    public String source = null;
    public String knowledge_point = null;
    public String type = null;

    private final ArrayList<Exercise> list = new ArrayList<Exercise>();

    public ExerciseQuery(User mUser, String exercise_id) {
        super();
        this.mUser = mUser;
        this.exercise_id = exercise_id;
    }

    public XHResult getList(boolean isSync) {
        // Starts failed and becomes successful only when the response succeeded, the body is
        // non-empty and it parses as a JSON array, even an empty one.
        XHResult result = new XHResult(false);
        if (this.mUser != null) {
            JSONObject query = new JSONObject();
            try {
                if (!TextUtils.isEmpty(this.exercise_id)) {
                    query.put(QUERY_EXERCISE_ID, this.exercise_id);
                }
                if (!TextUtils.isEmpty(this.test_library_id)) {
                    query.put(QUERY_TEST_LIBRARY_ID, this.test_library_id);
                }
                if (!TextUtils.isEmpty(this.subject)) {
                    query.put(QUERY_SUBJECT, this.subject);
                }
                if (!TextUtils.isEmpty(this.source)) {
                    query.put(QUERY_SOURCE, this.source);
                }
                if (!TextUtils.isEmpty(this.knowledge_point)) {
                    query.put(QUERY_KNOWLEDGE_POINT, this.knowledge_point);
                }
                if (!TextUtils.isEmpty(this.type)) {
                    query.put(QUERY_TYPE, this.type);
                }
                xhr.xhrResponse response = this.mUser.getXhrResponse("GET", "/exercise", query, null, null, true);
                result.setResponse(response);
                // The cache is cleared before the response is checked, so a failed or unparsable
                // request leaves it empty rather than stale.
                synchronized (this.list) {
                    this.list.clear();
                    if (result.isResponseSuccess() && !TextUtils.isEmpty(response.result)) {
                        try {
                            JSONArray jsa = new JSONArray(response.result);
                            if (jsa.length() > 0) {
                                for (int i = 0; i < jsa.length(); i++) {
                                    JSONObject jso = jsa.optJSONObject(i);
                                    // Array entries that are not objects are skipped.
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
     * Reuses al after clearing it, or creates a list when al is null, then adds the cached
     * exercises; the Exercise objects themselves are shared with the cache, not copied.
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
