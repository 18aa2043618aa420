/*
 * Turns each membership HTTP call from HttpService into a subscription for an observer supplied by
 * the caller. Every method takes the service's observable and moves result delivery to the Android
 * main thread, so observers can touch views. Every method except uploadWsId also binds the request
 * to the passed activity's lifecycle through RxLifecycle, so it is disposed at the matching
 * lifecycle event. The thread the request itself runs on is not chosen here.
 */
package com.dalsaria.standard.live.activity.member.mvp;

import com.dalsaria.standard.live.base.mvp.BaseModel;
import com.dalsaria.standard.live.bean.HuNanLocalBean;
import com.dalsaria.standard.live.bean.LoginCodeBean;
import com.dalsaria.standard.live.bean.PayCodeBean;
import com.dalsaria.standard.live.bean.UserInfoBean;
import com.dalsaria.standard.live.bean.UserToken;
import com.dalsaria.standard.live.http.response.BaseHttpResponse;
import com.dalsaria.standard.live.http.response.VipListResponse;
import com.dalsaria.standard.live.http.service.HttpService;
import com.dalsaria.standard.live.network.basenet.HttpOnResultObserver;
import com.trello.rxlifecycle2.components.support.RxAppCompatActivity;

import io.reactivex.android.schedulers.AndroidSchedulers;

import java.util.Map;

public class VipListModel extends BaseModel<HttpService> {

    /**
     * 获取会员列表
     */
    public void requestVipList(RxAppCompatActivity activity, HttpOnResultObserver<BaseHttpResponse<VipListResponse>> observer) {
        // The lifecycle binding sits after the thread switch, so disposal at the matching activity
        // event stops delivery to the observer.
        getHttpService().getVipList().
                observeOn(AndroidSchedulers.mainThread())
                .compose(activity.bindToLifecycle())
                .subscribe(observer);
    }

    /**
     * 拉取支付二维码
     */
    public void requestPayQrCode(Map<String, String> map, RxAppCompatActivity activity, HttpOnResultObserver<BaseHttpResponse<PayCodeBean>> observer) {
        // Pay QR codes come from getPlayQrCode, using the map built by the presenter.
        getHttpService().getPlayQrCode(map)
                .observeOn(AndroidSchedulers.mainThread())
                .compose(activity.bindToLifecycle())
                .subscribe(observer);
    }

    /**
     * 获取登录二维码
     */
    public void requestLoginQrCode(Map<String, String> map, RxAppCompatActivity activity, HttpOnResultObserver<BaseHttpResponse<LoginCodeBean>> observer) {
        getHttpService().getLoginQrCode(map)
                .observeOn(AndroidSchedulers.mainThread())
                .compose(activity.bindToLifecycle())
                .subscribe(observer);
    }

    /**
     * 获取登录token
     */
    public void requestLoginToken(Map<String, String> map, RxAppCompatActivity activity, HttpOnResultObserver<BaseHttpResponse<UserToken>> observer) {
        getHttpService().getLoginToken(map)
                .observeOn(AndroidSchedulers.mainThread())
                .compose(activity.bindToLifecycle())
                .subscribe(observer);
    }

    /**
     * 拉取用户信息
     */
    public void requestUserInfo(RxAppCompatActivity activity, HttpOnResultObserver<BaseHttpResponse<UserInfoBean>> observer) {
        getHttpService().getUserInfo()
                .observeOn(AndroidSchedulers.mainThread())
                .compose(activity.bindToLifecycle())
                .subscribe(observer);
    }

    /**
     * 上传wsid
     * @param map
     * @param observer
     */
    public void uploadWsId(Map map, HttpOnResultObserver<BaseHttpResponse> observer) {
        // Not bound to any lifecycle, so the observer still receives the result after the screen
        // that started it has gone.
        getHttpService().uploadWsId(map)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(observer);
    }

    /**
     * 是否绑定过Mac
     *
     * @param mlocal
     * @param observer
     */
    public void isBindMac(RxAppCompatActivity activity, String mlocal, HttpOnResultObserver<BaseHttpResponse<HuNanLocalBean>> observer) {
        // The MAC string is passed directly as the request argument, not inside a map.
        getHttpService().isBindMac(mlocal)
                .observeOn(AndroidSchedulers.mainThread())
                .compose(activity.bindToLifecycle())
                .subscribe(observer);
    }

}
