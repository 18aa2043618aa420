/*
 * Builds a homework record from a server JSON object: the string fields are read with
 * JSONUtils.getString, and each object in the phases and publishes arrays becomes a HomeworkPhase
 * or HomeworkPublishe in array order. Entries that are not JSON objects are skipped.
 */
package com.syterix.mylibaquapaas.assignment;

import com.syterix.mylibaquapaas.User;
import com.syterix.mylibbase.JSONUtils;
import com.syterix.mylibprintlog.Logger;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class Homework {
	private static Logger Log = Logger.getLogger(Homework.class);

    public static final String HOMEWORK_TYPE_advanced = "advanced";
    public static final String HOMEWORK_TYPE_DIAGNOSE = "diagnose";
    public static final String STATUS_UNPUBLISHED = "unpublished";//编辑中
    public static final String STATUS_PUBLISHED = "published";//已发布
    public static final String ATTR_HOMEWORK_ID = "homework_id";
    public static final String ATTR_RELATED_HOMEWORK_ID = "related_homework_id";
    public static final String ATTR_HOMEWORK_NAME = "homework_name";
    public static final String ATTR_SUBJECT = "subject";
    public static final String ATTR_SOURCE = "source";
    public static final String ATTR_CREATE_TEACHER = "create_teacher";
    public static final String ATTR_CREATE_TIME = "create_time";
    public static final String ATTR_MODIFY_TIME = "modify_time";
    public static final String ATTR_DESCRIPTION = "description";
    public static final String ATTR_HOMEWORK_TYPE = "homework_type";
    public static final String ATTR_PHASES = "phases";
    public static final String ATTR_STATUS = "status";
    public static final String ATTR_PUBLISHES = "publishes";
    
    public User mUser = null;
    public String homework_id = null;
    public String related_homework_id = null;//关联作业id
    public String homework_name = null;
    public String subject = null;
    public String source = null;
    public String create_teacher = null;
    public String create_time = null;
    public String modify_time = null;
    public String description = null;//作业描述
    public String homework_type = null;//作业类型
    public final ArrayList<HomeworkPhase> phases = new ArrayList<HomeworkPhase>();//阶段
    public String status = null;//作业状态
    public final ArrayList<HomeworkPublishe> publishes = new ArrayList<HomeworkPublishe>();//已发布

    public Homework(User mUser, JSONObject js) {
        super();
        this.mUser = mUser;
        getByJSONObject(js);
    }

    /**
     * Reassigns every string field on each call, but phases and publishes are appended to rather
     * than cleared, so parsing twice duplicates their entries.
     */
    public void getByJSONObject(JSONObject js) {
        this.homework_id = JSONUtils.getString(js, ATTR_HOMEWORK_ID);
        this.related_homework_id = JSONUtils.getString(js, ATTR_RELATED_HOMEWORK_ID);
        this.homework_name = JSONUtils.getString(js, ATTR_HOMEWORK_NAME);
        this.subject = JSONUtils.getString(js, ATTR_SUBJECT);
        this.source = JSONUtils.getString(js, ATTR_SOURCE);
        this.create_teacher = JSONUtils.getString(js, ATTR_CREATE_TEACHER);
        this.create_time = JSONUtils.getString(js, ATTR_CREATE_TIME);
        this.modify_time = JSONUtils.getString(js, ATTR_MODIFY_TIME);
        this.description = JSONUtils.getString(js, ATTR_DESCRIPTION);
        this.homework_type = JSONUtils.getString(js, ATTR_HOMEWORK_TYPE);
        JSONArray jsa = null;
        JSONObject jso = null;
        jsa = js.optJSONArray(ATTR_PHASES);
        // A missing or empty array leaves the list unchanged.
        if ((jsa != null) && (jsa.length() > 0)) {
            for (int i = 0; i < jsa.length(); i++) {
                jso = jsa.optJSONObject(i);
                if (jso != null) {
                    this.phases.add(new HomeworkPhase(jso));
                }
            }
        }
        this.status = JSONUtils.getString(js, ATTR_STATUS);
        // The same array walk as phases, after status is read.
        jsa = js.optJSONArray(ATTR_PUBLISHES);
        if ((jsa != null) && (jsa.length() > 0)) {
            for (int i = 0; i < jsa.length(); i++) {
                jso = jsa.optJSONObject(i);
                if (jso != null) {
                	this.publishes.add(new HomeworkPublishe(jso));
                }
            }
        }
    }

    @Override
    protected void finalize() throws Throwable {
    	// Empties both child lists when the object is finalized.
    	this.phases.clear();
    	this.publishes.clear();
        super.finalize();
    }
}
