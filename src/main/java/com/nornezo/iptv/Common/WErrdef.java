/*
 * Defines four-character string error codes whose first two digits name the module: 00 system, 01
 * EPG, 02 UPM, 03 playback. It also has two helpers that join a main code with an optional
 * sub-code, one to produce a returned code and one to produce a log line.
 */
package com.nornezo.iptv.Common;

import android.text.TextUtils;

/**
 * SDK专用错误代码定义
 * 错误码定义为4位
 * 第1~2位：错误的模块，可以是UPM，EPG等几大模块
 * 第3~4位：具体的错误码
 */
public class WErrdef {
    /**
     * Appends the sub-code after a hyphen only when it is non-empty. For example, ("0201", "17")
     * gives "0201-17", while ("0201", null) or ("0201", "") gives "0201" unchanged.
     */
    public static String generalErrCode(String code, String errcode) {
        if(!TextUtils.isEmpty(errcode)) {
            code = code + "-" + errcode;
        }
        return code;
    }

    /**
     * Joins the codes the same way as generalErrCode, for logging. For example, ("0301", "5",
     * "timeout") yields "code = 0301-5 , msg = timeout", and a null msg is printed as the text
     * "null".
     */
    public static String getLogStr(String code, String subCode, String msg) {
        if(TextUtils.isEmpty(subCode)) {
            return "code = " + code + " , msg = " + msg;
        } else {
            return "code = " + code + "-" + subCode + " , msg = " + msg;
        }
    }

    /**
     * Unlike the codes below, this is an int, so it cannot be compared directly with the String
     * codes.
     */
    public static final int ERROR_NONE = 0;

    //===========系统错误, 前两位都是00====================//
    public static final String ERR_PARAM        = "0001"; //传入参数错误
    public static final String ERR_USER_CANCEL  = "0002"; //用户取消接口调用
    public static final String ERR_PROVINCEID   = "0003"; //IP地址解析为provinceid失败
    //===========End 系统错误=============//

    //===========EPG错误, 前两位都是01====================//
    public static final String EPG_ERROR        = "0101"; //EPG内部错误
    public static final String EPG_RETURN_ERROR = "0102"; //返回码错误
    public static final String EPG_DNS_ERROR    = "0103"; //dns解析错误
    public static final String EPG_TIMEOUT_ERROR= "0104"; //请求超时
    public static final String EPG_SERVER_TIMEOUT=  "0105"; //服务器端超时
    public static final String EPG_CONNECT_FAILED=  "0106"; //连接主机失败
    /**
     * In each module the 99 suffix is the catch-all for errors not otherwise listed.
     */
    public static final String EPG_UNKNOW_ERROR=    "0199"; //未知错误
    //===========End EPG错误=====================//

    //===========UPM错误, 前两位都是02====================//
    public static final String UPM_ERROR        = "0201"; //UPM内部错误
    public static final String UPM_RETURN_ERROR = "0202"; //返回码错误
    public static final String UPM_DNS_ERROR    = "0203"; //dns解析错误
    public static final String UPM_TIMEOUT_ERROR= "0204"; //请求超时
    public static final String UPM_NEEDPAY_ERROR= "0205"; // 需要付费
    /**
     * Shares the meaning of UPM_NEEDPAY_ERROR but has its own code, so callers can tell which side
     * reported the payment requirement.
     */
    public static final String THIRD_NEEDPAY_ERROR= "0206"; // 需要付费, 业务端给出
    public static final String UPM_USERLIMIT_ERROR= "0207"; // 用户数限制
    public static final String UPM_IP_ERROR= "0208"; // ip地址不合法
    public static final String UPM_STBID_UNBIND= "0209"; // 设备未绑定用户
    public static final String UPM_SERVER_TIMEOUT = "0210"; // 服务器端超时
    public static final String UPM_CONNECT_FAILED = "0211"; //连接主机失败
    public static final String UPM_LOCATIION_ERROR = "0212"; //地址授权错误
    public static final String UPM_AREACODE_ERROR = "0213"; //行政区域授权错误
    public static final String UPM_DEVICE_BLACKLIST = "0214"; //该设备被列入鉴权黑名单
    public static final String UPM_ORDER_ROLLBACK = "0215"; //补按需订单失败
    public static final String UPM_UNKNOW_ERROR=    "0299"; //其他未知错误
    //===========End UPM错误====================//


    //===========播放错误, 前两位都是03====================//
    public static final String PLAY_NET_ERROR =  "0301"; //网络错误
    public static final String PLAY_UNSUPPORTED_FORMAT_ERROR = "0302"; // 格式不支持
    public static final String PLAY_INTERNAL_ERROR = "0303";    // 播放器内部错误
    public static final String PLAY_URL_ERROR = "0304"; // 播放地址错误
    public static final String PLAY_SEEK_UNSUPPORTED = "0305"; // 设备不支持seek
    public static final String PLAY_BACK_UNSUPPORTED = "0306"; // 不支持回看
    public static final String PLAY_UNKNOW_ERROR = "0399"; //其他未知错误
    //===========End 播放错误======//
}
