/*
 * Defines error numbers and packs them into one composite code. The code is ERROR_BASE plus module
 * id times 1000 plus an error below 1000. makeError builds such a code from the MODULE_* and
 * ERROR_* constants, and getError recovers the low three digits.
 */
package com.nornezo.common;

/**
 * 错误定义
 */
public class WError {
	// 错误码基数
	private static final int ERROR_BASE = 12000000;
	// 错误类型定义
	public static final int ERROR_NONE = 0; // 无错误
	public static final int ERROR_UNKNOWN = 1; // 未知错误
	public static final int ERROR_UNSUPPORT = 2; // 未支持
	public static final int ERROR_INVALID_DATA = 3; // 无效数据
	public static final int ERROR_UNAUTH = 4; // 未授权
	public static final int ERROR_NET = 5; // 网络错误
	public static final int ERROR_TIMEOUT = 6; // 连接超时
	public static final int ERROR_IO = 7; // IO访问错误
	public static final int ERROR_MEM_NOT_ENGOUGH = 8; // 内存不足
	public static final int ERROR_NOT_READY = 9; // 未准备好
	public static final int ERROR_ASYNC_PROC = 10; // 需要异步处理
	public static final int ERROR_ENCRYPT = 11; // 加密处理错误
	public static final int ERROR_DNS_RESOLVE = 12; // DNS 解析失败
	public static final int ERROR_DISCONNECT=13;//设备断开
	public static final int ERROR_INVALID_PARAM = 14;//参数错误
	public static final int ERROR_SOCKET  =15 ;//socket链接出错
	
	// 模块类型
	public static final int MODULE_NONE = 0; // 默认模块
	public static final int MODULE_MEDIA = 100; // mediaplayer模块
	public static final int MODULE_UPM = 101; // auth模块
	public static final int MODULE_AD = 102; // ad模块
	public static final int MODULE_SYSTEM = 103; // system模块
	public static final int MODULE_WEB = 104; // 网络请求错误
	public static final int MODULE_DB = 105; // 数据库模块
	public static final int MODULE_HTTP = 106; // http模块
	
	// 播放器错误定义
	public static final int ERROR_MEDIA_BASE = 100; // 播放器
	/**
	 * Media, UPM and HTTP codes all stay below 1000 so they fit the error slot of makeError; e.g.
	 * makeError(MODULE_HTTP, ERROR_HTTP_404) gives 12106404.
	 */
	public static final int ERROR_MEDIA_SERVER_DIED = 101; // 播放器错误
	public static final int ERROR_MEDIA_NOT_VALID_PROGRESSIVE = 102; // 无效播放
	public static final int ERROR_MEDIA_CODEC_UNSUPPORT = 103; // codec
	public static final int ERROR_MEDIA_SOURCE_UNSUPPORTED_SCHEME = 104; // 不支持的源类型
	public static final int ERROR_MEDIA_SOURCE_NETWORK_CONNECTION = 105; // 网络错误
	public static final int ERROR_MEDIA_SOURCE_STREAM_OPEN = 106; // 流打开错误
	public static final int ERROR_MEDIA_SOURCE_STREAM_SEEK = 107; // 流seek错误
	
	// UPM错误定义
	public static final int ERROR_UPM_BASE = 600; // UPM错误
	public static final int ERROR_UPM_TOKEN_SYNC_FAILED = 601; // token同步失败
	public static final int ERROR_UPM_TVID_NULL = 602; // tvid为空，无法获取useky
	public static final int ERROR_UPM_USERKEY_NULL = 603; // 获取useky失败
	public static final int ERROR_UPM_SERVER_REPORT = 604; // UPM服务器返回错误
	public static final int ERROR_UPM_NOT_AUTH = 605; // UPM未授权
	
	// http错误定义
	public static final int ERROR_HTTP_304 = 304;
	public static final int ERROR_HTTP_400 = 400;
	public static final int ERROR_HTTP_401 = 401;
	public static final int ERROR_HTTP_403 = 403;
	public static final int ERROR_HTTP_404 = 404;
	public static final int ERROR_HTTP_408 = 408;
	public static final int ERROR_HTTP_450 = 450;
	public static final int ERROR_HTTP_451 = 451;
	public static final int ERROR_HTTP_452 = 452;
	public static final int ERROR_HTTP_453 = 453;
	public static final int ERROR_HTTP_470 = 470;
	public static final int ERROR_HTTP_471 = 471;
	public static final int ERROR_HTTP_500 = 500;
	public static final int ERROR_HTTP_503 = 503;

	/**
	 * 获取错误码
	 * 
	 * @param error
	 * @return
	 */
	public static int getError(int error) {
		// Drops base and module: 12101605 % 1000 gives 605. A negative input gives a non-positive
		// remainder.
		return error % 1000;
	}

	/**
	 * 制造错误码
	 * 
	 * @param moudleId
	 * @param error
	 * @return
	 */
	public static int makeError(int moudleId, int error) {
		// Values of 1000 or more are taken as already packed: at or above ERROR_BASE they pass
		// through, and below it only the base is added (5000 becomes 12005000). moudleId is
		// ignored on this path.
		if (error >= 1000) {
			return (error >= ERROR_BASE ? error : ERROR_BASE + error);
		} else {
			// e.g. makeError(MODULE_UPM, ERROR_UPM_NOT_AUTH) = 12000000 + 101000 + 605 = 12101605.
			return ERROR_BASE + moudleId * 1000 + error;
		}
	}
}
