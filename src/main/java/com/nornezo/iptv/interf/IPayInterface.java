package com.nornezo.iptv.interf;

/**
 * Payment outcomes. A cancel carries no order number, and a failure carries a string error code.
 */
public interface IPayInterface {

    /**
     * 支付成功
     * @param order 订单号
     */
    void onPaySuccess(String order);

    /**
     * 支付取消
     */
    void onPayCanceled();

    /**
     * 支付失败
     * @param errCode 字符型错误码
     * @param errMsg 错误信息
     */
    void onPayFailed(String errCode, String errMsg);

}
