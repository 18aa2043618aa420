/*
 * A plain mutable bean for one category of the channel menu: a numeric id, the category id that
 * channel requests later carry, the label shown, a play flag and a request time, each read and
 * written through its own getter and setter with no checks.
 */
package com.dalsaria.standard.live.db.table;

/**
 * One category of the channel menu: a row of table CommonChannelSortBean (columns as
 * ChannelSortBeanDao_Impl binds them).
 */
public class CommonChannelSortBean {
    private int id;
    /**
     * SichuanLiveRequest stores the platform's raw chCategory value here, and also uses it as the
     * label when the live tree has no title for it.
     */
    private String cateId;
    private String name;
    private boolean isPlay;
    private long requestTime;

    public CommonChannelSortBean() {
    }

    /**
     * Leaves cateId null; getCateMenuList sets it right after building the bean.
     */
    public CommonChannelSortBean(String name) {
        this.name = name;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getCateId() {
        return cateId;
    }

    public void setCateId(String cateId) {
        this.cateId = cateId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean isPlay() {
        return isPlay;
    }

    public void setPlay(boolean play) {
        isPlay = play;
    }

    public long getRequestTime() {
        return requestTime;
    }

    public void setRequestTime(long requestTime) {
        this.requestTime = requestTime;
    }
}
