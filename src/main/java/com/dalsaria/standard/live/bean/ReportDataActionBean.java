package com.dalsaria.standard.live.bean;

/**
 * One action of a data report: its name, time and the URL-encoded detail.
 */
public class ReportDataActionBean {
    private String action;
    private String insertTime;
    private String content;

    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public String getInsertTime() {
        return insertTime;
    }

    public void setInsertTime(String insertTime) {
        this.insertTime = insertTime;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
