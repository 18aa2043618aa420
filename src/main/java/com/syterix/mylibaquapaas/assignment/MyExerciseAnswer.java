/*
 * Parses one stored exercise answer from JSON into public fields and three lists. answer_groups
 * comes from an array of JSON objects. answer_group_list comes from strings of the form
 * "whether_right|answer_type|value". match_wrong_point_list comes from "id|description" strings.
 * The AnswerGroup and WrongPoint nested classes split these strings. AnswerGroup also converts
 * matrix-type values into a JSONArray through Exercise.matrixString2JSONArray.
 */
package com.syterix.mylibaquapaas.assignment;

import android.text.TextUtils;

import com.syterix.mylibaquapaas.User;
import com.syterix.mylibbase.JSONUtils;
import com.syterix.mylibprintlog.Logger;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class MyExerciseAnswer {
	
	private static Logger Log = Logger.getLogger(MyExerciseAnswer.class);
	
	public User mUser = null;
	public static final String ATTR_EXERCISE_ID = "exercise_id";
	public static final String ATTR_MY_HOMEWORK_ID = "my_homework_id";
	public static final String ATTR_HOMEWORK_ID = "homework_id";
	public static final String ATTR_GROUP_ID = "group_id";
	public static final String ATTR_GROUP_TYPE = "group_type";
	public static final String ATTR_STUDENT_ID = "student_id";
	public static final String ATTR_PUBLISH_TEACHER_ID = "publish_teacher_id";
	public static final String ATTR_START_TIME = "start_time";
	public static final String ATTR_USE_TIME = "use_time";
	public static final String ATTR_PHASE_NAME = "phase_name";
	public static final String ATTR_WHETHER_RIGHT = "whether_right";
	public static final String ATTR_ANSWER_GROUP_NUMBER = "answer_group_number";
	public static final String ATTR_ANSWER_GROUP_LIST = "answer_group_list";
	public static final String ATTR_ANSWER_GROUPS = "answer_groups";
	public static final String ATTR_MATCH_WRONG_POINT = "match_wrong_point";
	public static final String ATTR_MATCH_WRONG_POINT_LIST = "match_wrong_point_list";
	
	public String exercise_id = null;
	public String my_homework_id = null;
	public String homework_id = null;
	public String group_id = null;
	public String group_type = null;
	public String student_id = null;
	public String publish_teacher_id = null;
	public String start_time = null;
	public String use_time = null;
	public String phase_name = null;
	public boolean whether_right = false;
	public int answer_group_number = 0;
	/**
	 * The three lists are final and only ever appended to. getByJSONObject never clears them, so
	 * each call adds its entries to whatever is already there.
	 */
	public final ArrayList<AnswerGroup> answer_group_list = new ArrayList<MyExerciseAnswer.AnswerGroup>();
	public final ArrayList<AnswerGroup> answer_groups = new ArrayList<AnswerGroup>();
	public final ArrayList<WrongPoint> match_wrong_point_list = new ArrayList<MyExerciseAnswer.WrongPoint>();
	public String match_wrong_point = null;
	
	public MyExerciseAnswer(User user,JSONObject jsonMyExerciseAnswer){
		mUser = user;
		getByJSONObject(jsonMyExerciseAnswer);
	}
	
	/**
	 * Overwrites every scalar field on each call. The lists only gain entries.
	 */
	public void getByJSONObject(JSONObject json){
		exercise_id = JSONUtils.getString(json, ATTR_EXERCISE_ID);
		my_homework_id = JSONUtils.getString(json, ATTR_MY_HOMEWORK_ID);
		homework_id = JSONUtils.getString(json, ATTR_HOMEWORK_ID);
		group_id = JSONUtils.getString(json, ATTR_GROUP_ID);
		group_type = JSONUtils.getString(json, ATTR_GROUP_TYPE);
		student_id = JSONUtils.getString(json, ATTR_STUDENT_ID);
		publish_teacher_id = JSONUtils.getString(json, ATTR_PUBLISH_TEACHER_ID);
		start_time = JSONUtils.getString(json, ATTR_START_TIME);
		use_time = JSONUtils.getString(json, ATTR_USE_TIME);
		phase_name = JSONUtils.getString(json, ATTR_PHASE_NAME);
		// optBoolean and optInt give false and 0 when a key is missing or cannot be converted.
		whether_right = json.optBoolean(ATTR_WHETHER_RIGHT);
		answer_group_number = json.optInt(ATTR_ANSWER_GROUP_NUMBER);
		match_wrong_point = JSONUtils.getString(json, ATTR_MATCH_WRONG_POINT);
		JSONArray jsonAGroups = json.optJSONArray(ATTR_ANSWER_GROUPS);
		// A missing or empty array leaves answer_groups unchanged. Elements that are not objects
		// are skipped.
		if(null != jsonAGroups && jsonAGroups.length()>0){
			JSONObject jsonTemp = null;
			for (int i = 0; i < jsonAGroups.length(); i++) {
				jsonTemp = jsonAGroups.optJSONObject(i);
				if(null != jsonTemp){
					answer_groups.add(new AnswerGroup(jsonTemp));
				}
			}
		}
		jsonAGroups = json.optJSONArray(ATTR_ANSWER_GROUP_LIST);
		if(null != jsonAGroups && jsonAGroups.length()>0){
			String jsonTemp = null;
			for (int i = 0; i < jsonAGroups.length(); i++) {
				jsonTemp = JSONUtils.getString(jsonAGroups, i);
				// Empty string entries are dropped. Non-empty strings without "|" still add an
				// AnswerGroup with every field at its default.
				if(!TextUtils.isEmpty(jsonTemp)){
					answer_group_list.add(new AnswerGroup(jsonTemp));
				}
			}
		}
		jsonAGroups = json.optJSONArray(ATTR_MATCH_WRONG_POINT_LIST);
		if(null != jsonAGroups && jsonAGroups.length()>0){
			String jsonTemp = null;
			for (int i = 0; i < jsonAGroups.length(); i++) {
				jsonTemp = JSONUtils.getString(jsonAGroups, i);
				if(!TextUtils.isEmpty(jsonTemp)){
					match_wrong_point_list.add(new WrongPoint(jsonTemp));
				}
			}
		}
	}
	
	/**
	 * One answer group, built either from a JSON object or from a pipe-separated string. After
	 * construction, matrix_answer is non-null only for matrix types with a value.
	 */
	public static class AnswerGroup{
		public static final String ATTR_VALUE = "value";
		public static final String ATTR_ANSWER_TYPE = "answer_type";
		public static final String ATTR_WHETHER_RIGHT = "whether_right";
		public String value = null;
		public String answer_type = null;
		public boolean whether_right = false;
		public JSONArray matrix_answer = null;
		public AnswerGroup(JSONObject json){
			value = JSONUtils.getString(json, ATTR_VALUE);
			answer_type = JSONUtils.getString(json, ATTR_ANSWER_TYPE);
			whether_right = json.optBoolean(ATTR_WHETHER_RIGHT);
			setMatrixAnswer();
		}
		/**
		 * "TRUE|choice|A" gives whether_right true, since the match ignores case, answer_type
		 * "choice" and value "A". Any first part other than "true" gives false.
		 */
		public AnswerGroup(String string){
			// A string without "|" leaves every field at its default, and setMatrixAnswer is not
			// called.
			if(!TextUtils.isEmpty(string)&&string.contains("|")){
				String[] strings = string.split("\\|");
				if(strings.length>0){
					if(strings[0].equalsIgnoreCase("true")){
						whether_right = true;
					}else{
						whether_right = false;
					}
				}
				if(strings.length>1){
					answer_type = strings[1];
				}
				// value is set only when there are exactly three parts. "true|text|a|b" splits
				// into four, so value stays null. split also drops trailing empty parts, so
				// "true|text|" gives two parts.
				if(strings.length==3){
					value = strings[2];
				}
				setMatrixAnswer();
			}
		}
		/**
		 * Converts only when answer_type is exactly "matrix" or "matrix_null" and value is
		 * non-empty. In every other case matrix_answer stays null.
		 */
		private void setMatrixAnswer(){
			if(!TextUtils.isEmpty(answer_type)&&(answer_type.contentEquals("matrix")||answer_type.contentEquals("matrix_null"))&&!TextUtils.isEmpty(value)){
				matrix_answer = Exercise.matrixString2JSONArray(value,false);
			}
		}
	}
	
	/**
	 * A matched wrong point parsed from "id|description". It needs at least one "|" for id to be
	 * set, and exactly two parts for description. For example, "7|x" gives id "7" and description
	 * "x", while "7|x|y" leaves description null.
	 */
	public static class WrongPoint{
		public WrongPoint(String string){
			if(!TextUtils.isEmpty(string)&&string.contains("|")){
				String[] strings = string.split("\\|");
				if(strings.length>0){
					id = strings[0];
				}
				if(strings.length==2){
					description = strings[1];
				}
			}
		}
		public String id = null;
		public String description = null;
		public int uiTextWidth = 0;
	}
	
	@Override
	protected void finalize() throws Throwable {
		answer_groups.clear();
		answer_group_list.clear();
		match_wrong_point_list.clear();
		super.finalize();
	}
	
}
