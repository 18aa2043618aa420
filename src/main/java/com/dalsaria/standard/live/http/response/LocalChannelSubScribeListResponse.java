/*
 * Holds one channel's subscribed-programme rows as LocalChannelSubScribeBean items; the setter
 * keeps the given list itself, and it may be null.
 */
package com.dalsaria.standard.live.http.response;

import com.dalsaria.standard.live.bean.LocalChannelSubScribeBean;

import java.util.List;

/**
 * The user's subscribed programmes of a channel (GET /user/sublist).
 */
public class LocalChannelSubScribeListResponse {
    private List<LocalChannelSubScribeBean> list;

    public List<LocalChannelSubScribeBean> getList() {
        return list;
    }

    public void setList(List<LocalChannelSubScribeBean> list) {
        this.list = list;
    }
}
