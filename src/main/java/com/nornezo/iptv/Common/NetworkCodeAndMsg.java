/*
 * Base result of a parsed server reply: a numeric result code, an error message, and the province
 * id the object was cached under.
 */
package com.nornezo.iptv.Common;

/**
 * 通用接口返回数据参数解析
 */
public class NetworkCodeAndMsg {
    /**
     * 结果码
     */
    public int code;

    /**
     * 错误信息
     */
    public String message;

    /**
     * 当前对象对应的省份id，便于缓存
     */
    public String cachedProvinceId;

    public int getCode(){
        return code;
    }
    public String getMessage(){
        // Never returns null; a missing message becomes an empty string.
        return message == null ? "":message;
    }

    public boolean checkParams() { return true; }
}
