/*
 * Pairs a HuNanLocalBean with a request time, plus a separate ipShiftTime that only its setter
 * changes.
 */
package com.dalsaria.standard.live.bean;

public class IpShiftBean {
    /**
     * Leaves both times at 0 and localBean null.
     */
    public IpShiftBean() {
    }

    /**
     * Sets only requestTime and localBean; ipShiftTime stays 0.
     */
    public IpShiftBean(long requestTime, HuNanLocalBean localBean) {
        this.requestTime = requestTime;
        this.localBean = localBean;
    }
    private long ipShiftTime;

    private long requestTime;
    private HuNanLocalBean localBean;
    public long getRequestTime() {
        return requestTime;
    }

    public void setRequestTime(long requestTime) {
        this.requestTime = requestTime;
    }

    public HuNanLocalBean getLocalBean() {
        return localBean;
    }

    public void setLocalBean(HuNanLocalBean localBean) {
        this.localBean = localBean;
    }

    public long getIpShiftTime() {
        return ipShiftTime;
    }

    public void setIpShiftTime(long ipShiftTime) {
        this.ipShiftTime = ipShiftTime;
    }
}
