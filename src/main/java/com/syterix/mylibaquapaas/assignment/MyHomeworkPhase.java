/*
 * Holds one homework phase read from a JSON object, together with the phase-name strings that
 * MyExerciseStatus compares phase names against and the JSON keys used to read each field.
 */
package com.syterix.mylibaquapaas.assignment;

import com.syterix.mylibbase.JSONUtils;
import com.syterix.mylibprintlog.Logger;

import org.json.JSONObject;

public class MyHomeworkPhase {
	@SuppressWarnings("unused")
	private static Logger Log = Logger.getLogger(MyHomeworkPhase.class);

	/**
	 * Values of the name field, which the exercise code compares with phase names through
	 * contentEquals.
	 */
	public static final String NAME_NEW = "new";
	public static final String NAME_DIAGNOSE = "diagnose";
	public static final String NAME_REPAIR = "repair";
	public static final String NAME_FIX = "fix";
	public static final String NAME_CORRECT = "correct";
	public static final String NAME_ADVANCED = "advanced";
	public static final String NAME_FINISH = "finish";
	public static final String NAME_ALL_CORRECT_FINISH = "all_correct_finish";
	
	/**
	 * Keys read by the constructor, one for each field below.
	 */
	public static final String ATTR_NO = "no";
	public static final String ATTR_NAME = "name";
	public static final String ATTR_START_TIME = "start_time";
	public static final String ATTR_FINISH_TIME = "finish_time";
	public static final String ATTR_TOTAL_ANSWER_USE_TIME = "total_answer_use_time";
	public static final String ATTR_TOTAL_NUMBER = "total_number";
	public static final String ATTR_NEED_TODO_NUMBER = "need_todo_number";
	public static final String ATTR_RIGHT_RATIO = "right_ratio";
	public static final String ATTR_WRONG_NUMBER = "wrong_number";
	public static final String ATTR_TOTAL_ANSWER_TIMES = "total_answer_times";
	public static final String ATTR_TOTAL_CORRECT_TIMES = "total_correct_times";

	public int no = 0;
	public String name = null;
	public String start_time = null;
	public String finish_time = null;
	public int total_answer_use_time = 0;
	public int total_number = 0;
	public int need_todo_number = 0;
	/**
	 * Kept as the string the server sends rather than parsed into a number.
	 */
	public String right_ratio = null;
	public int wrong_number = 0;
	public int total_answer_times = 0;
	public int total_correct_times = 0;

	/**
	 * Integer fields are read through optInt, so a missing or non-numeric key leaves 0. String
	 * fields come from JSONUtils.getString.
	 */
	public MyHomeworkPhase(JSONObject jobj) {
		no = jobj.optInt(ATTR_NO);
		name = JSONUtils.getString(jobj, ATTR_NAME);
		start_time = JSONUtils.getString(jobj, ATTR_START_TIME);
		finish_time = JSONUtils.getString(jobj, ATTR_FINISH_TIME);
		total_answer_use_time = jobj.optInt(ATTR_TOTAL_ANSWER_USE_TIME);
		total_number = jobj.optInt(ATTR_TOTAL_NUMBER);
		need_todo_number = jobj.optInt(ATTR_NEED_TODO_NUMBER);
		right_ratio = JSONUtils.getString(jobj, ATTR_RIGHT_RATIO);
		wrong_number = jobj.optInt(ATTR_WRONG_NUMBER);
		total_answer_times = jobj.optInt(ATTR_TOTAL_ANSWER_TIMES);
		total_correct_times = jobj.optInt(ATTR_TOTAL_CORRECT_TIMES);
	}
}
