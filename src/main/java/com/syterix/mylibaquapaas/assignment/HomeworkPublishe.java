/*
 * Holds the publishing details of a homework, copied from one JSON object into five public string
 * fields. Each field is read under its ATTR_ key through JSONUtils.getString. Nothing is parsed or
 * checked, so times and target groups keep the exact form the JSON gives them.
 */
package com.syterix.mylibaquapaas.assignment;

import com.syterix.mylibbase.JSONUtils;
import com.syterix.mylibprintlog.Logger;

import org.json.JSONObject;

/**
 * 作业发布信息
 */
public class HomeworkPublishe {
	private static Logger Log = Logger.getLogger(HomeworkPublishe.class);

	public static final String ATTR_PUBLISH_TEACHER_ID = "publish_teacher_id";
	public static final String ATTR_PUBLISH_TIME = "publish_time";
	public static final String ATTR_SUGGEST_FINISH_TIME = "suggest_finish_time";
	public static final String ATTR_LATEST_FINISH_TIME = "latest_finish_time";
	public static final String ATTR_TARGET_GROUPS = "target_groups";
	
	public String publish_teacher_id = null;
	public String publish_time = null;
	public String suggest_finish_time = null;
	public String latest_finish_time = null;
	public String target_groups = null;
	
	/**
	 * Fills every field at construction. The object is not refreshed later, so a new JSON object
	 * needs a new instance.
	 */
	public HomeworkPublishe(JSONObject jsonHomeworkPublishe){
		publish_teacher_id = JSONUtils.getString(jsonHomeworkPublishe, ATTR_PUBLISH_TEACHER_ID);
		publish_time = JSONUtils.getString(jsonHomeworkPublishe, ATTR_PUBLISH_TIME);
		suggest_finish_time = JSONUtils.getString(jsonHomeworkPublishe, ATTR_SUGGEST_FINISH_TIME);
		latest_finish_time = JSONUtils.getString(jsonHomeworkPublishe, ATTR_LATEST_FINISH_TIME);
		target_groups = JSONUtils.getString(jsonHomeworkPublishe, ATTR_TARGET_GROUPS);
	}
	
}
