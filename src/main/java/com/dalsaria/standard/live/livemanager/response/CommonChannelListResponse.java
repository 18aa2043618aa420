/*
 * Pairs a category ID with the channel detail beans that belong to it, in a Serializable holder.
 * The setter stores the given list by reference.
 */
package com.dalsaria.standard.live.livemanager.response;

import com.dalsaria.standard.live.db.table.ChannelDetailBean;

import java.io.Serializable;
import java.util.List;

public class CommonChannelListResponse implements Serializable {


    private String cateId;
    private List<ChannelDetailBean> channelDetailBeans;


    public String getCateId() {
        return cateId;
    }

    public void setCateId(String cateId) {
        this.cateId = cateId;
    }

    public List<ChannelDetailBean> getChannelDetailBeans() {
        return channelDetailBeans;
    }

    public void setChannelDetailBeans(List<ChannelDetailBean> channelDetailBeans) {
        this.channelDetailBeans = channelDetailBeans;
    }
}
