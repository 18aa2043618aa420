/*
 * Fetches the order list through HttpService.getUserOrderList with the given query map, delivers
 * the result on the Android main thread, and binds the subscription to the activity's lifecycle
 * through RxLifecycle so that it ends with the activity.
 */
package com.dalsaria.standard.live.activity.order.mvp;

import com.dalsaria.standard.live.base.mvp.BaseModel;
import com.dalsaria.standard.live.http.response.BaseHttpResponse;
import com.dalsaria.standard.live.http.response.OrderListResponse;
import com.dalsaria.standard.live.http.service.HttpService;
import com.dalsaria.standard.live.network.basenet.HttpOnResultObserver;
import com.trello.rxlifecycle2.components.support.RxAppCompatActivity;

import io.reactivex.android.schedulers.AndroidSchedulers;

import java.util.Map;

public class OrderListModel extends BaseModel<HttpService> {

    public void requestOrderList(RxAppCompatActivity context, Map map, HttpOnResultObserver<BaseHttpResponse<OrderListResponse>> observer) {
        getHttpService().getUserOrderList(map)
                .observeOn(AndroidSchedulers.mainThread())
                .compose(context.bindToLifecycle())
                .subscribe(observer);
    }
}
