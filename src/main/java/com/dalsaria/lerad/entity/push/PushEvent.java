/*
 * Push message data adding show state, a signal code and three time values to SignalEvent, with
 * getters that substitute a default when a boxed field is unset.
 */
package com.dalsaria.lerad.entity.push;

import com.dalsaria.lerad.entity.SignalEvent;

import java.io.Serializable;

public class PushEvent extends SignalEvent implements Serializable {
    /**
     * Boxed, so setShow can store null; isShow() reads null as false.
     */
    private Boolean isShow = false;
    /**
     * 信号码
     */
    private Integer signalCode;
    /**
     * 当前时间
     */
    private long currentTime;
    /**
     * 过期时间
     */
    private Long endDate;

    /**
     * 固定时间
     */
    private Long fixedTime;

    public Integer getSignalCode() {
        return signalCode;
    }

    public void setSignalCode(Integer signalCode) {
        this.signalCode = signalCode;
    }

    public boolean isShow() {
        return isShow == null ? false : isShow;
    }

    public void setShow(Boolean showState) {
        isShow = showState;
    }

    /**
     * Unboxes endDate, or returns defaultValue when it is null; the no-argument getter below hands
     * back the raw Long, null included.
     */
    public long getEndDate(long defaultValue) {
        return endDate != null ? endDate : defaultValue;
    }

    public Long getEndDate() {
        return endDate;
    }

    public void setEndDate(Long endDate) {
        this.endDate = endDate;
    }

    /**
     * The int default widens to long and is used only while fixedTime is null.
     */
    public long getFixedTime(int defaultValue) {
        return fixedTime == null ? defaultValue : fixedTime;
    }

    public void setFixedTime(Long fixedTime) {
        this.fixedTime = fixedTime;
    }

    public long getCurrentTime() {
        return currentTime;
    }

    /**
     * Auto-unboxes into a primitive field, so passing null throws NullPointerException.
     */
    public void setCurrentTime(Long currentTime) {
        this.currentTime = currentTime;
    }

    @Override
    public String toString() {
        // id, type and items come from SignalEvent; endDate and fixedTime are not printed.
        return "PushEvent{" +
                "isShow=" + isShow +
                ", signalCode=" + signalCode +
                ", currentTime=" + currentTime +
                ", id=" + id +
                ", type=" + type +
                ", items=" + items +
                '}';
    }
}
