/*
 * Callback contract for the binding flow: QR code generated or failed, automatic binding failed,
 * and area binding succeeded or failed.
 */
package com.nornezo.iptv.player.Iinterface;

public interface IBindListener {
    //生成二维码成功
    void onQrCode(String url_qr, int code);

    //生成二维码失败
    void onQrFailed(String text, String error);

    //绑定完成，可以开始播放
    void onBindAreaSuccess(String text);

    //绑定失败：无法播放
    void onBindAreaFailed(String text);

    //自动绑定失败，生成二维码 获取Url地址等信息
    void onBindFailed(String text, String error);


}
