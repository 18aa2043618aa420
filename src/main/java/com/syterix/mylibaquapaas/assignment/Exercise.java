/*
 * Turns one exercise JSON object from the server into public fields, parsing matrix strings such
 * as "(1,2),(3,4)" into nested JSON arrays and building an ExerciseAnswerGroup for each object in
 * the answer group array. Matrix answer groups receive a copy of the parsed theme template, so the
 * theme template must be parsed before the groups are built. Answers the student stores on the
 * groups are later gathered by getStudentAnswerGroups into one submission object. The static
 * matrix parser is also used by ExerciseAnswerGroup.
 */
package com.syterix.mylibaquapaas.assignment;

import android.text.TextUtils;

import com.syterix.mylibaquapaas.User;
import com.syterix.mylibbase.JSONUtils;
import com.syterix.mylibprintlog.ConfigureLog4J;
import com.syterix.mylibprintlog.Logger;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Exercise {
    private static Logger Log = Logger.getLogger(Exercise.class);

    public static final String ATTR_EXERCISE_ID = "id";
    public static final String ATTR_SUBMIT_PERSON = "submit_person";
    public static final String ATTR_CREATE_TIME = "create_time";
    public static final String ATTR_MODIFY_TIME = "modify_time";
    public static final String ATTR_SOURCE = "source";
    public static final String ATTR_BELONG_SUBJECT = "belong_subject";
    public static final String ATTR_TEST_LIBRARY_ID = "test_library_id";
    public static final String ATTR_BELONG_KNOWLEDGE_POINT = "belong_knowledge_point";
    public static final String ATTR_TYPE = "type";
    public static final String ATTR_THEME_TYPE = "theme_type";
    public static final String ATTR_THEME_BODY = "theme_body";
    public static final String ATTR_THEME_PICTURE_URL = "theme_picture_url";
    public static final String ATTR_THEME_AUDIO_URL = "theme_audio_url";
    public static final String ATTR_THEME_VIDEO_URL = "theme_video_url";
    public static final String ATTR_THEME_MATRIX_TEMPLATE = "theme_matrix_template";
    public static final String ATTR_THEME_WHETHER_SHOW_MATRIX = "theme_whether_show_matrix";
    public static final String ATTR_THEME_HTML_URL = "theme_html_url";
    public static final String ATTR_ANSWER_GROUP_NUMBER = "answer_group_number";
    public static final String ATTR_ANSWER_GROUPS = "answer_groups";
    public static final String ATTR_RELATED_TEST_LIBRARY_IDS = "related_test_library_ids";

    public static final String TYPE_NORMAL = "normal";
    public static final String TYPE_DIAGNOSE = "diagnose";
    public static final String TYPE_ADVANCED = "advanced";

    public static final String THEME_TYPE_TEXT = "text";
    public static final String THEME_TYPE_PICTURE = "picture";
    public static final String THEME_TYPE_AUDIO = "audio";
    public static final String THEME_TYPE_VIDEO = "video";
    public static final String THEME_TYPE_MATRIX = "matrix";
    public static final String THEME_TYPE_HTML = "html";
    public static final String THEME_TYPE_MIX = "mix";

    /**
     * Supplies the server address; getByJSONObject dereferences it whenever the picture URL is
     * non-empty, so it must be non-null in that case.
     */
    public User mUser = null;
    public String exercise_id = null;
    public String submit_person = null;
    public String create_time = null;
    public String modify_time = null;
    public String source = null;
    public String belong_subject = null;
    public String test_library_id = null;
    public String belong_knowledge_point = null;
    public String type = null;
    public String theme_type = null;
    public String theme_body = null;
    public String theme_picture_url = null;
    public String theme_audio_url = null;
    public String theme_video_url = null;
    public JSONArray theme_matrix_template = null;
    public boolean theme_whether_show_matrix = false;
    public String theme_html_url = null;
    public int answer_group_number = 0;
    /**
     * Filled by getByJSONObject in array order and never cleared there, so a second call on the
     * same object appends further groups.
     */
    public final ArrayList<ExerciseAnswerGroup> answer_groups = new ArrayList<ExerciseAnswerGroup>();
    public String related_test_library_ids = null;

    public boolean studentIsCorrectAnswer = false;

    public Exercise(User mUser, JSONObject js) {
        super();
        this.mUser = mUser;
        getByJSONObject(js);
    }

    /**
     * Converts a bracketed matrix string into a JSON array of string arrays, returning null for
     * null or empty input, or when parsing fails (the exception is logged). Groups are first
     * joined by "].[" so the comma-quoting pass only touches commas inside a group; the
     * any-character pattern "\\].\\[" then restores the comma. Example: "(1,2),(3,4)" becomes
     * ["1,2"],["3,4"], then ["1","2"].["3","4"], then [["1","2"],["3","4"]].
     */
    protected static JSONArray matrixString2JSONArray(String matrix, boolean isTemplate) {
        if (!TextUtils.isEmpty(matrix)) {
            String jsonStr = new String(matrix);
            if (isTemplate) {
                // For templates each single digit and each N is replaced separately with U+25A1,
                // so "(12,N)" becomes two placeholders, a comma and one placeholder.
                jsonStr = jsonStr.replaceAll("\\d{1}|N", "\u25A1");
            }
            jsonStr = "[" + jsonStr.replaceAll("\\(", "[\"").replaceAll("\\)", "\"]")
                    .replaceAll("\\],\\[", "].[")
                    .replaceAll(",", "\",\"")
                    .replaceAll("\\].\\[", "],[") + "]";

            try {
                return new JSONArray(jsonStr);
            } catch (JSONException e) {
                ConfigureLog4J.printStackTrace(e, Log);
            }
        }
        return null;
    }

    /**
     * The id and submitter are overwritten only when present and non-null, so a re-parse keeps
     * their earlier values; the other strings are always reassigned from JSONUtils.getString.
     */
    public void getByJSONObject(JSONObject js) {
        if (!js.isNull(ATTR_EXERCISE_ID)) {
            this.exercise_id = JSONUtils.getString(js, ATTR_EXERCISE_ID);
        }
        if (!js.isNull(ATTR_SUBMIT_PERSON)) {
            this.submit_person = JSONUtils.getString(js, ATTR_SUBMIT_PERSON);
        }
        this.create_time = JSONUtils.getString(js, ATTR_CREATE_TIME);
        this.modify_time = JSONUtils.getString(js, ATTR_MODIFY_TIME);
        this.source = JSONUtils.getString(js, ATTR_SOURCE);
        this.belong_subject = JSONUtils.getString(js, ATTR_BELONG_SUBJECT);
        this.test_library_id = JSONUtils.getString(js, ATTR_TEST_LIBRARY_ID);
        this.belong_knowledge_point = JSONUtils.getString(js, ATTR_BELONG_KNOWLEDGE_POINT);
        this.type = JSONUtils.getString(js, ATTR_TYPE);
        this.theme_type = JSONUtils.getString(js, ATTR_THEME_TYPE);
        this.theme_body = JSONUtils.getString(js, ATTR_THEME_BODY);
        this.theme_picture_url = JSONUtils.getString(js, ATTR_THEME_PICTURE_URL);
        // A non-empty picture path is prefixed with the user's server address to form the full
        // URL.
        if (!TextUtils.isEmpty(this.theme_picture_url)) {
            this.theme_picture_url = this.mUser.getAquaPaasAddress() + this.theme_picture_url;
        }
        this.theme_audio_url = JSONUtils.getString(js, ATTR_THEME_AUDIO_URL);
        this.theme_video_url = JSONUtils.getString(js, ATTR_THEME_VIDEO_URL);
        // Parsed with isTemplate false, so digits stay; the field remains null when the string is
        // empty or does not parse.
        String str = JSONUtils.getString(js, ATTR_THEME_MATRIX_TEMPLATE);
        if (!TextUtils.isEmpty(str)) {
            this.theme_matrix_template = matrixString2JSONArray(str, false);
        }
        // optBoolean and optInt fall back to false and 0 when the key is missing or not
        // convertible.
        this.theme_whether_show_matrix = js.optBoolean(ATTR_THEME_WHETHER_SHOW_MATRIX);
        this.theme_html_url = JSONUtils.getString(js, ATTR_THEME_HTML_URL);
        this.answer_group_number = js.optInt(ATTR_ANSWER_GROUP_NUMBER);
        JSONArray jsa = null;
        JSONObject jso = null;
        jsa = js.optJSONArray(ATTR_ANSWER_GROUPS);
        if ((jsa != null) && (jsa.length() > 0)) {
            for (int i = 0; i < jsa.length(); i++) {
                jso = jsa.optJSONObject(i);
                if (jso != null) {
                    ExerciseAnswerGroup eag = new ExerciseAnswerGroup(jso);
                    // Only plain matrix groups take the theme template: each "?" in its serialized
                    // text becomes U+25A1 and the text is reparsed into a new array per group.
                    // matrix_null groups keep the template built in their own constructor.
                    if (eag.answer_type.contentEquals(ExerciseAnswerGroup.ANSWER_TYPE_MATRIX)) {
                        if (this.theme_matrix_template != null) {
                            try {
                                eag.matrix_template = new JSONArray(this.theme_matrix_template.toString().replaceAll("\\?", "\u25A1"));
                            } catch (JSONException e) {
                                ConfigureLog4J.printStackTrace(e, Log);
                            }
                        }
                    }
                    this.answer_groups.add(eag);
                }
            }
        }
        this.related_test_library_ids = JSONUtils.getString(js, ATTR_RELATED_TEST_LIBRARY_IDS);
    }

    /**
     * Builds {"answer_submit":[{"answer_type":..., "answer_value":...}]} with one entry per group
     * in list order. org.json leaves out a key whose value is null, so a group without a student
     * answer gives an entry holding only its answer type.
     */
    public JSONObject getStudentAnswerGroups() {
        JSONObject js = new JSONObject();
        JSONArray jsa = new JSONArray();
        JSONObject jso = null;
        try {
            js.put("answer_submit", jsa);
            for (ExerciseAnswerGroup eag : answer_groups) {
                jso = new JSONObject();
                jso.put(ExerciseAnswerGroup.ATTR_ANSWER_TYPE, eag.answer_type);
                jso.put("answer_value", eag.studentAnswerValue);
                jsa.put(jso);
            }
        } catch (JSONException e) {
            ConfigureLog4J.printStackTrace(e, Log);
        }
        return js;
    }

    @Override
    protected void finalize() throws Throwable {
        // Empties the group list when the object is finalized.
        answer_groups.clear();
        super.finalize();
    }
}
