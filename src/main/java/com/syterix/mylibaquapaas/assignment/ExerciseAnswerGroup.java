/*
 * Holds one answer group of an exercise: its hint, type, choice definitions and reference answers,
 * all parsed from JSON in the constructor. For matrix and matrix_null types the first reference
 * answer is parsed into matrix_answer, and for matrix_null also into a masked matrix_template,
 * through Exercise.matrixString2JSONArray. The setMatrixAnswerValue overloads record the student's
 * answer as a string, which Exercise.getStudentAnswerGroups later submits.
 */
package com.syterix.mylibaquapaas.assignment;

import android.text.TextUtils;

import com.syterix.mylibbase.JSONUtils;
import com.syterix.mylibprintlog.Logger;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class ExerciseAnswerGroup {
    private static Logger Log = Logger.getLogger(ExerciseAnswerGroup.class);

    public static final String ATTR_HINT = "hint";
    public static final String ATTR_ANSWER_TYPE = "answer_type";
    public static final String ATTR_CHOICES_DEFINES = "choices_defines";
    public static final String ATTR_ANSWERS = "answers";

    public static final String ANSWER_TYPE_CHOICES = "choices";
    public static final String ANSWER_TYPE_TEXT = "text";
    public static final String ANSWER_TYPE_NATURAL = "natural";
    public static final String ANSWER_TYPE_EQUALITY = "equality";
    public static final String ANSWER_TYPE_EQUATION = "equation";
    public static final String ANSWER_TYPE_PICTURE = "picture";
    public static final String ANSWER_TYPE_AUDIO = "audio";
    public static final String ANSWER_TYPE_VIDEO = "video";
    public static final String ANSWER_TYPE_MATRIX = "matrix";
    public static final String ANSWER_TYPE_MATRIX_NULL = "matrix_null";

    public String hint = null;
    public String answer_type = null;
    /**
     * For matrix groups this is set by Exercise after construction; for matrix_null groups by this
     * constructor from the first answer.
     */
    public JSONArray matrix_template = null;
    public JSONArray matrix_answer = null;
    public final ArrayList<ChoicesDefine> choices_defines = new ArrayList<ChoicesDefine>();
    public final ArrayList<Answer> answers = new ArrayList<Answer>();
    /**
     * Null until a setter runs; read by Exercise.getStudentAnswerGroups as answer_value.
     */
    public String studentAnswerValue = null;

    public ExerciseAnswerGroup(JSONObject js) {
        super();
        this.hint = JSONUtils.getString(js, ATTR_HINT);
        this.answer_type = JSONUtils.getString(js, ATTR_ANSWER_TYPE);
        JSONArray jsa = null;
        JSONObject jso = null;
        // Entries in either array that are not objects are skipped, so list positions may not
        // match array positions.
        jsa = js.optJSONArray(ATTR_CHOICES_DEFINES);
        if ((jsa != null) && (jsa.length() > 0)) {
            for (int i = 0; i < jsa.length(); i++) {
                jso = jsa.optJSONObject(i);
                if (jso != null) {
                    this.choices_defines.add(new ChoicesDefine(jso));
                }
            }
        }
        jsa = js.optJSONArray(ATTR_ANSWERS);
        if ((jsa != null) && (jsa.length() > 0)) {
            for (int i = 0; i < jsa.length(); i++) {
                jso = jsa.optJSONObject(i);
                if (jso != null) {
                    this.answers.add(new Answer(jso));
                }
            }
        }
        if (!TextUtils.isEmpty(this.answer_type) 
            && (this.answer_type.contentEquals(ExerciseAnswerGroup.ANSWER_TYPE_MATRIX)
            || this.answer_type.contentEquals(ExerciseAnswerGroup.ANSWER_TYPE_MATRIX_NULL))) {
            // Only the first answer is used, and only when its value is non-empty; otherwise
            // matrix_answer stays null.
            if ((this.answers.size() > 0) && (this.answers.get(0) != null) && !TextUtils.isEmpty(this.answers.get(0).value)) {
                this.matrix_answer = Exercise.matrixString2JSONArray(this.answers.get(0).value, false);
            }
            if (!TextUtils.isEmpty(this.answer_type) && this.answer_type.contentEquals(ExerciseAnswerGroup.ANSWER_TYPE_MATRIX_NULL)
                    && (this.answers.size() > 0) && (this.answers.get(0) != null) && !TextUtils.isEmpty(this.answers.get(0).value)) {
                // The same value parsed again with isTemplate true, so every digit and N becomes a
                // placeholder while the row and cell layout is kept.
                this.matrix_template = Exercise.matrixString2JSONArray(this.answers.get(0).value, true);
            }
        }
    }

    public void setMatrixAnswerValue(String value) {
        this.studentAnswerValue = value;
    }

    /**
     * Serializes a matrix answer back into the string form the parser reads: [["1","2"],["3","4"]]
     * becomes "(1,2),(3,4)". Rows that are empty or not arrays are skipped and a comma is only
     * written between emitted rows, so [[],["5"]] gives "(5)". Any other answer type stores the
     * array's JSON text instead.
     */
    public void setMatrixAnswerValue(JSONArray jsa) {
        if (this.answer_type.contentEquals(ExerciseAnswerGroup.ANSWER_TYPE_MATRIX) || this.answer_type.contentEquals(ExerciseAnswerGroup.ANSWER_TYPE_MATRIX_NULL)) {
            studentAnswerValue = "";
            if (jsa.length() > 0) {
                JSONArray jsa_ = null;
                for (int i = 0; i < jsa.length(); i++) {
                    jsa_ = jsa.optJSONArray(i);
                    if ((jsa_ != null) && (jsa_.length() > 0)) {
                        if (studentAnswerValue.length() > 0) {
                            studentAnswerValue += ",";
                        }
                        studentAnswerValue += "(";
                        for (int j = 0; j < jsa_.length(); j++) {
                            if (j > 0) {
                                studentAnswerValue += ",";
                            }
                            studentAnswerValue += (JSONUtils.getString(jsa_, j));
                        }
                        studentAnswerValue += ")";
                    }
                }
            }
        } else {
            studentAnswerValue = jsa.toString();
        }


    }

    @Override
    protected void finalize() throws Throwable {
        choices_defines.clear();
        answers.clear();
        super.finalize();
    }

    public static class ChoicesDefine {
        public static final String ATTR_PROJECT_TEXT = "project_text";
        public static final String ATTR_WHETHER_RIGHT = "whether_right";

        public String project_text = null;
        public boolean whether_right = false;

        /**
         * whether_right falls back to false when the key is missing or not a boolean.
         */
        public ChoicesDefine(JSONObject js) {
            super();
            this.project_text = JSONUtils.getString(js, ATTR_PROJECT_TEXT);
            this.whether_right = js.optBoolean(ATTR_WHETHER_RIGHT);
        }
    }

    public static class Answer {
        public static final String ATTR_VALUE = "value";

        public String value = null;

        /**
         * Holds one reference answer; for matrix types the first one's value is the matrix string
         * parsed above.
         */
        public Answer(JSONObject js) {
            super();
            this.value = JSONUtils.getString(js, ATTR_VALUE);
        }
    }
}
