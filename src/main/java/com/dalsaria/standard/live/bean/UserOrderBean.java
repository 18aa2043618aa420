/*
 * Holds one order's number, times, product name, status, price and invoice flag. It is
 * Serializable, and every field is a primitive or a String. paytime is stored as given but read
 * back multiplied by 1000, while ctime is returned unchanged.
 */
package com.dalsaria.standard.live.bean;

import java.io.Serializable;

public class UserOrderBean implements Serializable{
    private String orderno;
    private long ctime;
    private long paytime;
    private String productName;
    private int status;
    private String payprice;

    private boolean invoice;

    /**
     * Uses a get prefix instead of is for this boolean.
     */
    public boolean getInvoice() {
        return invoice;
    }

    public void setInvoice(boolean invoice) {
        this.invoice = invoice;
    }
    public String getOrderno() {
        return orderno;
    }

    public void setOrderno(String orderno) {
        this.orderno = orderno;
    }

    public long getCtime() {
        // Returned exactly as stored, without the ×1000 applied to paytime.
        return ctime;
    }

    public void setCtime(long ctime) {
        this.ctime = ctime;
    }

    /**
     * 秒转毫秒
     */
    public long getPaytime() {
        // The multiplication happens on read only. A stored 1,600,000,000 is returned as
        // 1,600,000,000,000, so passing getPaytime() back into setPaytime multiplies it again on
        // the next read.
        return paytime * 1000;
    }

    public void setPaytime(long paytime) {
        this.paytime = paytime;
    }

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }


    public String getPayprice() {
        // The price is kept as a String with no numeric parsing.
        return payprice;
    }

    public void setPayprice(String payprice) {
        this.payprice = payprice;
    }
}
