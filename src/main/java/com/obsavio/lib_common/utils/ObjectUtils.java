package com.obsavio.lib_common.utils;

import com.alibaba.fastjson.JSON;

import java.util.Map;

public class ObjectUtils {
    /** A bean's properties (by its getters, null ones left out) as a map. */
    public static Map<String, Object> toMap1(Object object) {
        return JSON.parseObject(JSON.toJSONString(object));
    }
}
