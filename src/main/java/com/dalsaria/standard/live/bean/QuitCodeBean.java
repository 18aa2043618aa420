/*
 * Holds the three strings of an exit QR code answer (code, ticket and url); each starts null and
 * changes only through its setter, with no checks.
 */
package com.dalsaria.standard.live.bean;

/**
 * Exit QR code of the TV-home branch (GET user/quitqrcode).
 */
public class QuitCodeBean {
    private String code;
    private String ticket;
    private String url;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getTicket() {
        return ticket;
    }

    public void setTicket(String ticket) {
        this.ticket = ticket;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
