/*
 * Reports either a QR code url with a start value or a QR failure.
 */
package com.nornezo.iptv.interf;

public interface IPayListener {

    void onQrCode(String qrUrl, int startFrom);

    void onQrFailed(String errCode, String errMsg);

}
