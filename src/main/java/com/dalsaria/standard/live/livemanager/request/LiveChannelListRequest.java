/*
 * Holds the parameters of a live channel list query: a single category ID plus channel and
 * category ID lists, each kept as a plain string. It adds getters and setters on top of
 * BaseRequest.
 */
package com.dalsaria.standard.live.livemanager.request;

public class LiveChannelListRequest extends BaseRequest {

    /**
     * 具体分类ID
     */
    private String cateId;
    private String channelIdList;
    private String cateIdList;

    public String getCateId() {
        return cateId;
    }

    public void setCateId(String cateId) {
        this.cateId = cateId;
    }


    public String getChannelIdList() {
        return channelIdList;
    }

    public void setChannelIdList(String channelIdList) {
        this.channelIdList = channelIdList;
    }

    public String getCateIdList() {
        return cateIdList;
    }

    public void setCateIdList(String cateIdList) {
        this.cateIdList = cateIdList;
    }
}
