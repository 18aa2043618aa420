/*
 * Turns a page request from the order view into an OrderListModel call with "page" and "limit"
 * parameters, optionally showing the view's loading dialog first. It reports back to the view:
 * non-null data goes to onRequestUserOrderList, and errors become a toast with the exception
 * message.
 */
package com.dalsaria.standard.live.activity.order.mvp;

import com.dalsaria.standard.live.base.mvp.BasePresenter;
import com.dalsaria.standard.live.http.response.BaseHttpResponse;
import com.dalsaria.standard.live.http.response.OrderListResponse;
import com.dalsaria.standard.live.network.basenet.HttpOnResultObserver;
import com.dalsaria.standard.live.network.subscribe.RxCompatException;
import com.dalsaria.standard.live.util.ToastUtils;
import com.trello.rxlifecycle2.components.support.RxAppCompatActivity;

import java.util.HashMap;
import java.util.Map;

public class UserOrderPresenter extends BasePresenter<UserOrderContract.IUserOrderView> implements UserOrderContract.IUserOrderPresenter {
    /**
     * One model per presenter, reused for every page request.
     */
    private OrderListModel model = new OrderListModel();

    @Override
    public void requestUserOrderList(int page, int limit, boolean showLoadingDialog) {
        // The dialog is cancelled on both result and error, so it never stays up.
        if (showLoadingDialog) {
            mView.showLoadingDialog();
        }
        Map map = new HashMap();
        map.put("page", page);
        map.put("limit", limit);
        // The cast requires the attached context to be an RxAppCompatActivity, whose lifecycle
        // binding the model needs.
        model.requestOrderList((RxAppCompatActivity) context, map, new HttpOnResultObserver<BaseHttpResponse<OrderListResponse>>() {
            @Override
            protected void onResult(BaseHttpResponse<OrderListResponse> result) {
                if (showLoadingDialog) {
                    mView.cancelLoadingDialog();
                }
                // A null result or null data is dropped after the dialog is closed, so the view
                // keeps its current list.
                if (result != null && result.getData() != null) {
                    mView.onRequestUserOrderList(result.getData());
                }
            }

            @Override
            protected void onError(RxCompatException e) {
                if (showLoadingDialog) {
                    mView.cancelLoadingDialog();
                }
                ToastUtils.show(e.getMessage());
            }
        });
    }
}
