/*
 * One page of orders with its paging counters; for example, currentPage 2 with totalPage 5 tells a
 * reader that more pages follow.
 */
package com.dalsaria.standard.live.http.response;

import com.dalsaria.standard.live.bean.UserOrderBean;

import java.util.List;

/**
 * One page of the user's orders (GET /user/orderlist).
 */
public class OrderListResponse {
    /**
     * The number of this page as the server counts it; nothing here checks it against totalPage.
     */
    private int currentPage;
    private int totalPage;
    private List<UserOrderBean> list;

    public int getCurrentPage() {
        return currentPage;
    }

    public void setCurrentPage(int currentPage) {
        this.currentPage = currentPage;
    }

    public int getTotalPage() {
        return totalPage;
    }

    public void setTotalPage(int totalPage) {
        this.totalPage = totalPage;
    }

    public List<UserOrderBean> getList() {
        return list;
    }

    public void setList(List<UserOrderBean> list) {
        this.list = list;
    }
}
