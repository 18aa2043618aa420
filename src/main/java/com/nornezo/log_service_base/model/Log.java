/*
 * Holds one log record as a key-to-value map that the constructor seeds with a "__time__" entry in
 * whole seconds; PutContent adds string pairs and PutTime overwrites that timestamp.
 */
package com.nornezo.log_service_base.model;

import java.util.HashMap;
import java.util.Map;

/**
 * 一个日志内容(必须包含时间)
 */
public class Log {

    public Map<String, Object> mContent;

    public Log() {
        mContent = new HashMap<String, Object>();
        // 写入当前时间戳
        Long time = System.currentTimeMillis() / 1000;
        mContent.put("__time__", time.intValue());
    }

    public Map<String, Object> GetContent() {
        return mContent;
    }

    // put一组kv日志
    public void PutContent(String key, String value) {
        if (key == null || key.isEmpty()) {
            return;
        }
        // A null value is stored as an empty string so the key still appears in the record.
        if (value == null) {
            mContent.put(key, "");
        } else {
            mContent.put(key, value);
        }
    }

    // put当前时间，单位为秒
    public void PutTime(int t) {
        mContent.put("__time__", t);
    }
}
