/*
 * Wraps the play screen's HTTP calls. Each method takes the Observable that BaseModel's
 * HttpService returns and hands the result to the caller's HttpOnResultObserver. Most also move
 * delivery to the Android main thread and tie the subscription to the given activity's lifecycle
 * through RxLifecycle. No method returns data or keeps state, so callers get results only through
 * the observer they pass in. Two methods differ: uploadWsId skips the main-thread switch, and
 * reportGetPlayUrlFailed has no lifecycle binding and discards its outcome.
 */
package com.dalsaria.standard.live.activity.fullplay.mvp;

import com.dalsaria.standard.live.base.mvp.BaseModel;
import com.dalsaria.standard.live.bean.CpConfigInfo;
import com.dalsaria.standard.live.bean.QuitCodeBean;
import com.dalsaria.standard.live.bean.SubscribeChannelBean;
import com.dalsaria.standard.live.bean.UserInfoBean;
import com.dalsaria.standard.live.bean.UserToken;
import com.dalsaria.standard.live.db.table.ChannelDetailBean;
import com.dalsaria.standard.live.http.request.SubscribeChannelRequest;
import com.dalsaria.standard.live.http.response.BaseHttpResponse;
import com.dalsaria.standard.live.http.response.ChannelCatListResponse;
import com.dalsaria.standard.live.http.response.ChannelCollectResponse;
import com.dalsaria.standard.live.http.response.CommonConfigBean;
import com.dalsaria.standard.live.http.response.LocalChannelSubScribeListResponse;
import com.dalsaria.standard.live.http.response.ShoppingChannelAdListResponse;
import com.dalsaria.standard.live.http.service.HttpService;
import com.dalsaria.standard.live.livemanager.area.hunan.util.DateFormatUtil;
import com.dalsaria.standard.live.network.basenet.HttpOnResultObserver;
import com.dalsaria.standard.live.network.subscribe.RxCompatException;
import com.dalsaria.standard.live.util.TimeUtil;
import com.trello.rxlifecycle2.components.support.RxAppCompatActivity;

import io.reactivex.android.schedulers.AndroidSchedulers;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * getHttpService() comes from BaseModel, parameterised here with HttpService. The class adds no
 * fields of its own.
 */
public class FulPlayModel extends BaseModel<HttpService> {

    /**
     * 获取通用登录token
     */
    public void getOsLoginToken(Map<String, String> map, RxAppCompatActivity rxAppCompatActivity, HttpOnResultObserver<BaseHttpResponse<UserToken>> callBack) {
        // observeOn comes before compose, so the observer's onResult and onError run on the main
        // thread and may touch views. bindToLifecycle ends the request when the activity reaches
        // the matching teardown event, so no result is delivered after that.
        getHttpService().getLoginToken(map)
                .observeOn(AndroidSchedulers.mainThread())
                .compose(rxAppCompatActivity.bindToLifecycle())
                .subscribe(callBack);
    }

    /**
     * There is no observeOn here, so the callback runs on whatever thread the service's Observable
     * emits on. It should only touch views if that thread is already the main thread. The raw Map
     * is passed through as given.
     */
    public void uploadWsId(Map map, RxAppCompatActivity rxAppCompatActivity, HttpOnResultObserver<BaseHttpResponse> callback) {
        getHttpService().uploadWsId(map).compose(rxAppCompatActivity.bindToLifecycle()).subscribe(callback);
    }

    public void getUserInfo(RxAppCompatActivity rxAppCompatActivity, HttpOnResultObserver<BaseHttpResponse<UserInfoBean>> httpOnResultObserver) {
        getHttpService().getUserInfo()
                .observeOn(AndroidSchedulers.mainThread())
                .compose(rxAppCompatActivity.bindToLifecycle())
                .subscribe(httpOnResultObserver);
    }

    /**
     * 频道详情
     */
    public void getChannelDetail(Map map, RxAppCompatActivity rxAppCompatActivity, HttpOnResultObserver<BaseHttpResponse<ChannelDetailBean>> httpOnResultObserver) {
        getHttpService().getChannelDetail(map)
                .observeOn(AndroidSchedulers.mainThread())
                .compose(rxAppCompatActivity.bindToLifecycle())
                .subscribe(httpOnResultObserver);
    }

    /**
     * 根据用户获取频道收藏列表
     */
    public void getChannelCollectList(RxAppCompatActivity rxAppCompatActivity, HttpOnResultObserver<BaseHttpResponse<ChannelCatListResponse>> httpOnResultObserver) {
        getHttpService().getChannelCollectList()
                .observeOn(AndroidSchedulers.mainThread())
                .compose(rxAppCompatActivity.bindToLifecycle())
                .subscribe(httpOnResultObserver);

    }

    /**
     * 获取购物频道广告列表
     */
    public void getShoppingAd(RxAppCompatActivity rxAppCompatActivity, HttpOnResultObserver<BaseHttpResponse<ShoppingChannelAdListResponse>> httpOnResultObserver) {
        getHttpService().getShoppingChannelAdList()
                .observeOn(AndroidSchedulers.mainThread())
                .compose(rxAppCompatActivity.bindToLifecycle())
                .subscribe(httpOnResultObserver);
    }

    /**
     * 获取当前频道是否被收藏
     */
    public void requestChannelCollectState(String channelId, RxAppCompatActivity rxAppCompatActivity, HttpOnResultObserver<BaseHttpResponse<ChannelCollectResponse>> httpOnResultObserver) {
        // The channel id is passed as a single argument rather than inside a parameter map.
        getHttpService().requestChannelCollectState(channelId)
                .observeOn(AndroidSchedulers.mainThread())
                .compose(rxAppCompatActivity.bindToLifecycle())
                .subscribe(httpOnResultObserver);
    }

    /**
     * 请求频道收藏
     */
    public void requestCollectChannel(Map<String, String> params, RxAppCompatActivity rxAppCompatActivity, HttpOnResultObserver<BaseHttpResponse> httpOnResultObserver) {
        getHttpService().requestCollectChannel(params)
                .observeOn(AndroidSchedulers.mainThread())
                .compose(rxAppCompatActivity.bindToLifecycle())
                .subscribe(httpOnResultObserver);
    }

    /**
     * 请求频道订阅列表
     */
    public void getLocalSubScribeList(Map<String, String> params, RxAppCompatActivity rxAppCompatActivity, HttpOnResultObserver<BaseHttpResponse<LocalChannelSubScribeListResponse>> httpOnResultObserver) {
        getHttpService().getLocalSubScribeListByChannelId(params)
                .observeOn(AndroidSchedulers.mainThread())
                .compose(rxAppCompatActivity.bindToLifecycle())
                .subscribe(httpOnResultObserver);
    }


    public void getBaseConfig(RxAppCompatActivity rxAppCompatActivity, HttpOnResultObserver<BaseHttpResponse<CommonConfigBean>> httpOnResultObserver) {
        // The only argument is today's date, built by DateFormatUtil.getYearMonthDay from the
        // current time in milliseconds, so requests made on different days send different values.
        getHttpService().getChannelBaseConfig(DateFormatUtil.getYearMonthDay(TimeUtil.getCurrentTimeMill()))
                .observeOn(AndroidSchedulers.mainThread())
                .compose(rxAppCompatActivity.bindToLifecycle())
                .subscribe(httpOnResultObserver);
    }

    public void requestFeedBack(Map<String, String> map, RxAppCompatActivity rxAppCompatActivity, HttpOnResultObserver<BaseHttpResponse> httpOnResultObserver) {
        getHttpService().requestFeedBack(map)
                .observeOn(AndroidSchedulers.mainThread())
                .compose(rxAppCompatActivity.bindToLifecycle())
                .subscribe(httpOnResultObserver);
    }

    /**
     * 请求直播频道订阅或取消订阅
     */
    public void requestChannelSubscribe(SubscribeChannelRequest subscribeChannelRequest, RxAppCompatActivity rxAppCompatActivity, HttpOnResultObserver<BaseHttpResponse<SubscribeChannelBean>> httpOnResultObserver) {
        // Flattens the request bean into a string map with one key per field. Numbers become
        // decimal strings, so a startTime of 1500 is sent as "1500" and a confirm of 1 as "1".
        Map<String, String> params = new HashMap<>();
        params.put("channelId", subscribeChannelRequest.getChannelId());
        params.put("cateId", subscribeChannelRequest.getCateId());
        params.put("channelName", subscribeChannelRequest.getChannelName());
        params.put("epgId", subscribeChannelRequest.getEpgId());
        params.put("epgName", subscribeChannelRequest.getEpgName());
        params.put("startTime", Long.toString(subscribeChannelRequest.getStartTime()));
        params.put("confirm", Integer.toString(subscribeChannelRequest.getConfirm()));
        // isCancel() yields an int here, not a boolean, so cancel is sent as an integer string in
        // the same way as confirm.
        params.put("cancel", Integer.toString(subscribeChannelRequest.isCancel()));
        getHttpService().requestChannelSubscribe(params)
                .observeOn(AndroidSchedulers.mainThread())
                .compose(rxAppCompatActivity.bindToLifecycle())
                .subscribe(httpOnResultObserver);
    }

    public void requestQuitQrCode(Map<String, String> params, RxAppCompatActivity rxAppCompatActivity, HttpOnResultObserver<BaseHttpResponse<QuitCodeBean>> httpOnResultObserver) {
        getHttpService().getQuitQrCode(params)
                .observeOn(AndroidSchedulers.mainThread())
                .compose(rxAppCompatActivity.bindToLifecycle())
                .subscribe(httpOnResultObserver);
    }

    public void reportGetPlayUrlFailed(Map<String, String> map) {
        // Fire-and-forget report: with no lifecycle binding it keeps running after the activity is
        // gone. Both onResult and onError are empty, so the caller cannot tell success from
        // failure.
        getHttpService().reportPlayUrlFailed(map).observeOn(AndroidSchedulers.mainThread()).subscribe(new HttpOnResultObserver<BaseHttpResponse>() {
            @Override
            protected void onResult(BaseHttpResponse response) {

            }

            @Override
            protected void onError(RxCompatException e) {

            }
        });
    }

    /**
     * Follows the same main-thread and lifecycle-bound pattern as the other calls. The
     * CpConfigInfo list arrives inside the BaseHttpResponse wrapper.
     */
    public void requestCpListInfo(RxAppCompatActivity rxAppCompatActivity, HttpOnResultObserver<BaseHttpResponse<List<CpConfigInfo>>> callBack) {
        getHttpService().requestCpList()
                .observeOn(AndroidSchedulers.mainThread())
                .compose(rxAppCompatActivity.bindToLifecycle())
                .subscribe(callBack);
    }

}
