/*
 * Wraps the favourite channels as ChannelDetailBean rows, the same type the channel requests
 * build; the list is kept exactly as set and may be null.
 */
package com.dalsaria.standard.live.http.response;

import com.dalsaria.standard.live.db.table.ChannelDetailBean;

import java.util.List;

/**
 * The user's favourite channels (GET /user/channellist).
 */
public class ChannelCatListResponse {
    private List<ChannelDetailBean> list;

    public List<ChannelDetailBean> getList() {
        return list;
    }

    public void setList(List<ChannelDetailBean> list) {
        this.list = list;
    }
}
