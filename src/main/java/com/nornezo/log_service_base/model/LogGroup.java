package com.nornezo.log_service_base.model;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The logs sent in one SLS PutLogs request, with their topic and source (the client IP).
 */
public class LogGroup {
    public String mTopic;
    public String mSource;
    public List<Log> mContent = new ArrayList<Log>();

    public LogGroup(String topic, String source) {
        mTopic = topic;
        mSource = source;
    }

    public void PutLog(Log log) {
        mContent.add(log);
    }

    /**
     * The PutLogs JSON body: {"__logs__":[{...}],"__topic__":..,"__source__":..}.
     */
    public String LogGroupToJsonString() {
        JSONObject json = new JSONObject();
        JSONArray logs = new JSONArray();
        for (Log log : mContent) {
            logs.add(new JSONObject(log.GetContent()));
        }
        json.put("__logs__", logs);
        json.put("__topic__", mTopic);
        json.put("__source__", mSource);
        return json.toJSONString();
    }
}
