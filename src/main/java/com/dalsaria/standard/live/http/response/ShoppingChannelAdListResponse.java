/*
 * Holds the shopping-channel ad rows as ShoppingChannelBean items, kept exactly as set and
 * possibly null.
 */
package com.dalsaria.standard.live.http.response;

import com.dalsaria.standard.live.bean.ShoppingChannelBean;

import java.util.List;

/**
 * Shopping-channel ads (GET /publics/adlist).
 */
public class ShoppingChannelAdListResponse {
    private List<ShoppingChannelBean> list;

    public List<ShoppingChannelBean> getList() {
        return list;
    }

    public void setList(List<ShoppingChannelBean> list) {
        this.list = list;
    }
}
