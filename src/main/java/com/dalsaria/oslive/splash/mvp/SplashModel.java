/*
 * Turns calls on the HTTP service into subscriptions tied to an activity's lifecycle. Each method
 * takes the service's observable, moves delivery onto the Android main thread, binds it to the
 * activity so delivery stops with that activity, and subscribes the caller's observer. All result
 * handling belongs to the caller, and the class declares no fields of its own.
 */
package com.dalsaria.oslive.splash.mvp;

import com.dalsaria.edeviceid.DeviceUtils;
import com.dalsaria.standard.live.base.mvp.BaseModel;
import com.dalsaria.standard.live.bean.HuNanLocalBean;
import com.dalsaria.standard.live.bean.IpShiftInfo;
import com.dalsaria.standard.live.bean.UserInfoBean;
import com.dalsaria.standard.live.http.response.BaseHttpResponse;
import com.dalsaria.standard.live.http.response.CommonConfigBean;
import com.dalsaria.standard.live.http.service.HttpService;
import com.dalsaria.standard.live.livemanager.area.hunan.util.DateFormatUtil;
import com.dalsaria.standard.live.network.basenet.HttpOnResultObserver;
import com.dalsaria.standard.live.util.TimeUtil;
import com.trello.rxlifecycle2.components.support.RxAppCompatActivity;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;

import java.util.Map;

public class SplashModel extends BaseModel<HttpService> {


    public void switchWaSuProvinceToCp(String mac, final RxAppCompatActivity activity, HttpOnResultObserver<BaseHttpResponse<HuNanLocalBean>> httpOnResultObserver) {
        // observeOn comes before compose, so the callbacks run on the main thread and can update
        // views; the lifecycle binding ends the stream at the lifecycle event that matches the one
        // it was subscribed in.
        this.getHttpService().requestWaSuCp(mac)
                .observeOn(AndroidSchedulers.mainThread())
                .compose(activity.bindToLifecycle())
                .subscribe(httpOnResultObserver);
    }

    public void normalIpDriftCheck(final RxAppCompatActivity activity, HttpOnResultObserver<BaseHttpResponse<HuNanLocalBean>> httpOnResultObserver) {
        // Unlike switchWaSuProvinceToCp, this method does not take the MAC address as an argument;
        // it reads it from the device through the activity.
        this.getHttpService().getIsHuNanLocal(DeviceUtils.getMac(activity))
                .observeOn(AndroidSchedulers.mainThread())
                .compose(activity.bindToLifecycle())
                .subscribe(httpOnResultObserver);
    }


    public void getBaseConfig(final RxAppCompatActivity activity, HttpOnResultObserver<BaseHttpResponse<CommonConfigBean>> httpOnResultObserver) {
        // The config request is keyed by today's date, formatted by DateFormatUtil from the
        // current time in milliseconds.
        this.getHttpService().getChannelBaseConfig(DateFormatUtil.getYearMonthDay(TimeUtil.getCurrentTimeMill()))
                .observeOn(AndroidSchedulers.mainThread())
                .compose(activity.bindToLifecycle())
                .subscribe(httpOnResultObserver);
    }


    public void reportIpDriftData(final RxAppCompatActivity activity, Map<String, String> reportMap) {
        // The result and any error are both consumed and dropped, so the caller never learns the
        // outcome; passing an error consumer also keeps RxJava from reporting the error as
        // unhandled.
        this.getHttpService().requestFeedBack(reportMap)
                .observeOn(AndroidSchedulers.mainThread())
                .compose(activity.bindToLifecycle())
                .subscribe(new Consumer<Object>() {
                    @Override
                    public void accept(Object result) throws Exception {
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                    }
                });

    }

    public void getUserInfo(final RxAppCompatActivity activity, HttpOnResultObserver<BaseHttpResponse<UserInfoBean>> httpOnResultObserver) {
        this.getHttpService().getUserInfo()
                .observeOn(AndroidSchedulers.mainThread())
                .compose(activity.bindToLifecycle())
                .subscribe(httpOnResultObserver);
    }


    public void getIpShiftInfo(final RxAppCompatActivity activity, HttpOnResultObserver<BaseHttpResponse<IpShiftInfo>> httpOnResultObserver) {
        this.getHttpService().requestIpShiftInfo()
                .observeOn(AndroidSchedulers.mainThread())
                .compose(activity.bindToLifecycle())
                .subscribe(httpOnResultObserver);

    }

}
