/*
 * Holds the VIP plan rows as MemberTypeBean items, kept exactly as set and possibly null.
 */
package com.dalsaria.standard.live.http.response;

import com.dalsaria.standard.live.bean.MemberTypeBean;

import java.util.List;

/**
 * VIP plans (GET /publics/viplist).
 */
public class VipListResponse {
    private List<MemberTypeBean> list;

    public List<MemberTypeBean> getList() {
        return list;
    }

    public void setList(List<MemberTypeBean> list) {
        this.list = list;
    }
}
