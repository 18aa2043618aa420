/*
 * Turns one homework phase JSON object into plain public fields, reading each value under the
 * matching ATTR_ key. Missing numeric keys become 0, since optInt falls back to 0. The exercise id
 * array is flattened into one comma-separated string. The NAME_ and WAY_TO_DRAW_ constants list
 * known string values, but the constructor stores whatever the JSON holds without checking them.
 */
package com.syterix.mylibaquapaas.assignment;

import android.text.TextUtils;

import com.syterix.mylibbase.JSONUtils;
import com.syterix.mylibprintlog.Logger;

import org.json.JSONArray;
import org.json.JSONObject;

public class HomeworkPhase {

	private static Logger Log = Logger.getLogger(HomeworkPhase.class);
	public static final String ATTR_NO = "no";
	public static final String ATTR_NAME = "name";
	public static final String ATTR_WAY_TO_DRAW = "way_to_draw";
	public static final String ATTR_EXERCISE_NUMBER = "exercise_number";
	public static final String ATTR_EXERCISE_ID = "exercise_id";
	public static final String ATTR_TIME_LIMIT = "time_limit";
	public static final String ATTR_PERIODIC_LIMIT = "periodic_limit";
	
	public int no = 0;//当前阶段数
	public String name = null;//阶段名称
	public String way_to_draw = null;//按本抽题或随机抽题，fix,library,random
	public int exercise_number = 0;//习题数量
	public String exercise_id = null;//逗号分隔的习题id
	public int time_limit = 0;//阶段做题总时间
	public int periodic_limit = 0;//周期时间 
	
	public final static String NAME_CORRECT = "correct";
	public final static String NAME_DIAGNOSE = "diagnose";
	public final static String NAME_REPAIR = "repair";
	public final static String NAME_FIX = "fix";
	public final static String NAME_ADVANCED_1 = "advanced1";
	public final static String NAME_ADVANCED_2 = "advanced2";
	
	public final static String WAY_TO_DRAW_FIX = "fix";
	public final static String WAY_TO_DRAW_LIBRARY = "library";
	public final static String WAY_TO_DRAW_RANDOM = "random";
	
	/**
	 * Reads the whole phase in a single pass and keeps no reference to the JSON object.
	 */
	public HomeworkPhase(JSONObject homeworkPhase) {
		no = homeworkPhase.optInt(ATTR_NO);
		name = JSONUtils.getString(homeworkPhase, ATTR_NAME);
		way_to_draw = JSONUtils.getString(homeworkPhase, ATTR_WAY_TO_DRAW);
		exercise_number = homeworkPhase.optInt(ATTR_EXERCISE_NUMBER);
		// optJSONArray returns null when the key is absent or is not an array, and exercise_id
		// then stays null rather than empty.
		JSONArray jsonArray = homeworkPhase.optJSONArray(ATTR_EXERCISE_ID);
		if(null != jsonArray){
			// Each element is added with a leading comma, so ["a","b"] builds ",a,b" first.
			exercise_id = "";
			for (int i = 0; i < jsonArray.length(); i++) {
				exercise_id = exercise_id+","+JSONUtils.getString(jsonArray, i);
			}
			// Drops the leading comma, so ",a,b" becomes "a,b". An empty array leaves exercise_id
			// as "" and skips the substring.
			if(!TextUtils.isEmpty(exercise_id)){
				exercise_id = exercise_id.substring(1);
			}
		}
		time_limit = homeworkPhase.optInt(ATTR_TIME_LIMIT);
		periodic_limit = homeworkPhase.optInt(ATTR_PERIODIC_LIMIT);
	}

}
