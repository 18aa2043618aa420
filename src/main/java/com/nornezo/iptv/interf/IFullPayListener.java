/*
 * Adds payment outcome callbacks for success, cancel and error to the QR-code callbacks.
 */
package com.nornezo.iptv.interf;

public interface IFullPayListener extends IPayListener {

    void onPaySuccess(String orderId);

    void onPayCancel(String orderId);

    void onPayError(String errCode, String errMsg);

}
