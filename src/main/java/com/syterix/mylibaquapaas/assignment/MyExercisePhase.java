/*
 * Holds a student's progress in one exercise phase, read from a JSON object under the ATTR_ keys.
 * Its keys differ from those of the homework phase object, for example "phase_no" and
 * "phase_name". Missing numeric or boolean keys fall back to 0 or false through optInt and
 * optBoolean. The NAME_ constants list known phase names, but the constructor stores the JSON
 * value without checking it against them.
 */
package com.syterix.mylibaquapaas.assignment;

import com.syterix.mylibbase.JSONUtils;
import com.syterix.mylibprintlog.Logger;

import org.json.JSONObject;

public class MyExercisePhase {

	private static Logger Log = Logger.getLogger(MyExercisePhase.class);
	public static final String ATTR_NO = "phase_no";
	public static final String ATTR_NAME = "phase_name";
	public static final String ATTR_START_TIME = "start_time";
	public static final String ATTR_FINISH_TIME = "finish_time";
	public static final String ATTR_TOTAL_ANSWER_USE_TIME = "total_answer_use_time";
	public static final String ATTR_LATEST_ANSWER_TIME = "latest_answer_time";
	public static final String ATTR_WHETHER_RIGHT = "whether_right";
	public static final String ATTR_TOTAL_ANSWER_TIMES = "total_answer_times";
	
	public int no = 0;
	public String name = null;
	public String start_time = null;
	public String finish_time = null;
	public int total_answer_use_time = 0;
	public String latest_answer_time = null;
	public boolean whether_right = false;
	public int total_answer_times = 0;
	
	public final static String NAME_NEW = "new";
	public final static String NAME_ADVANCED = "advanced";
	public final static String NAME_CORRECT = "correct";
	public final static String NAME_DIAGNOSE = "diagnose";
	public final static String NAME_ONCE_FINISH = "once_finish";
	public final static String NAME_REPAIR = "repair";
	public final static String NAME_FINISH = "finish";
	
	/**
	 * Reads every field once at construction, keeping no reference to the JSON object.
	 */
	public MyExercisePhase(JSONObject phase) {
		no = phase.optInt(ATTR_NO);
		name = JSONUtils.getString(phase, ATTR_NAME);
		start_time = JSONUtils.getString(phase, ATTR_START_TIME);
		finish_time = JSONUtils.getString(phase, ATTR_FINISH_TIME);
		total_answer_use_time = phase.optInt(ATTR_TOTAL_ANSWER_USE_TIME);
		latest_answer_time = JSONUtils.getString(phase, ATTR_LATEST_ANSWER_TIME);
		whether_right = phase.optBoolean(ATTR_WHETHER_RIGHT);
		total_answer_times = phase.optInt(ATTR_TOTAL_ANSWER_TIMES);
	}

}
