package com.dalsaria.standard.live.http.response;

import com.dalsaria.standard.live.db.table.ChannelDetailBean;

import java.util.List;

/**
 * Favourite state of one channel (GET /user/channellist?channelId): a non-empty list means collected.
 */
public class ChannelCollectResponse {
    private List<ChannelDetailBean> list;

    public List<ChannelDetailBean> getList() {
        return list;
    }

    public void setList(List<ChannelDetailBean> list) {
        this.list = list;
    }
}
