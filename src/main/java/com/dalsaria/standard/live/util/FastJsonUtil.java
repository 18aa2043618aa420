/*
 * Converts objects to JSON and JSON back to objects through fastjson's JSON facade, behind one
 * shared instance created on first use.
 */
package com.dalsaria.standard.live.util;

import com.alibaba.fastjson.JSON;

/**
 * 基于FastJson的序列化工具
 */
public class FastJsonUtil {
    /**
     * volatile lets the double-checked lock in getInstance publish a fully built instance to other
     * threads.
     */
    private static volatile FastJsonUtil instance;

    public static FastJsonUtil getInstance() {
        if (instance == null) {
            synchronized (FastJsonUtil.class) {
                if (instance == null) {
                    instance = new FastJsonUtil();
                }
            }
        }
        return instance;
    }

    private FastJsonUtil() {
    }

    /**
     * 把java对象转成json字符串
     */
    public String toJson(Object o) {
        return JSON.toJSONString(o);
    }

    /**
     * json字符串转成对象
     */
    public <T> T fromJson(String json, Class<T> clazz) {
        return JSON.parseObject(json, clazz);
    }
}
