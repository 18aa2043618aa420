/*
 * Pairs an error code with a message and can be serialized; the one-argument constructor looks the
 * code up in the static _errCodeMsg table of five negative codes and falls back to 未知错误 for any
 * other, while the two-argument constructor keeps the given message as passed.
 */
package com.jaldelio.playProxy;

import android.util.SparseArray;

public class ProxyError implements java.io.Serializable {
    public static final long serialVersionUID = 1L;

    public final int errorCode;
    public final String errorMessage;
    /**
     * The table is read only at construction, so changing it later does not alter existing
     * instances.
     */
    public static SparseArray<String> _errCodeMsg = new SparseArray<String>();

    static {
        _errCodeMsg.put(-8001, "请求或解析 m3u8 时发生错误");
        _errCodeMsg.put(-8002, "任务已存在");
        _errCodeMsg.put(-8003, "m3u8 ts 列表为空");
        _errCodeMsg.put(-8004, "鉴权失败");
        _errCodeMsg.put(-8101, "下载失败");
    }

    public ProxyError(int errorCode) {
        this.errorCode = errorCode;
        String errMsg = _errCodeMsg.get(errorCode);
        this.errorMessage = errMsg == null ? "未知错误" : errMsg;
    }

    public ProxyError(int errorCode, String errorMessage) {
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }

    public static ProxyError Create(int errCode, String errMsg) {
        return new ProxyError(errCode, errMsg);
    }

    public static ProxyError Create(int errCode) {
        return new ProxyError(errCode);
    }

    /**
     * 错误码
     * @return 错误码
     */
    public int getErrorCode() {
        return this.errorCode;
    }

    /**
     * 错误信息
     * @return 错误信息
     */
    public String getErrorMessage() {
        return this.errorMessage;
    }
}
