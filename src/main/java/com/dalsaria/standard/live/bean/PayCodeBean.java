/*
 * Holds QR code content, an int qrCodeTime and an order number. All are plain accessors with no
 * checks.
 */
package com.dalsaria.standard.live.bean;

public class PayCodeBean {
    private String qrCodeContent;
    /**
     * An int with no unit fixed in this class; it defaults to 0.
     */
    private int qrCodeTime;
    private String orderNo;

    public String getOrderNo() {
        return orderNo;
    }

    public void setOrderNo(String orderNo) {
        this.orderNo = orderNo;
    }

    public String getQrCodeContent() {
        return qrCodeContent;
    }

    public void setQrCodeContent(String qrCodeContent) {
        this.qrCodeContent = qrCodeContent;
    }

    public int getQrCodeTime() {
        return qrCodeTime;
    }

    public void setQrCodeTime(int qrCodeTime) {
        this.qrCodeTime = qrCodeTime;
    }

    @Override
    public String toString() {
        // qrCodeTime is printed bare and the strings are quoted.
        return "PayCodeBean{" +
                "qrCodeContent='" + qrCodeContent + '\'' +
                ", qrCodeTime=" + qrCodeTime +
                ", orderNo='" + orderNo + '\'' +
                '}';
    }
}
