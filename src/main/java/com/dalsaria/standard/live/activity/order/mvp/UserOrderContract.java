/*
 * Pairs the order-list view callback with the presenter request that fills it.
 */
package com.dalsaria.standard.live.activity.order.mvp;

import com.dalsaria.standard.live.base.mvp.IBaseView;
import com.dalsaria.standard.live.http.response.OrderListResponse;

/**
 * The order list screen and its presenter.
 */
public interface UserOrderContract {

    interface IUserOrderView extends IBaseView {
        void onRequestUserOrderList(OrderListResponse orderListResponse);
    }

    interface IUserOrderPresenter {
        /**
         * The flag chooses whether a loading dialog shows while the page of orders is fetched.
         */
        void requestUserOrderList(int page, int limit, boolean showLoadingDialog);
    }
}
