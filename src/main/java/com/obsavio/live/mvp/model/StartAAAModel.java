/*
 * Requests the app licence: the AAAParameter's data and sign become the request map, and the reply
 * passes through aaaHandleResult, typed as StartAAAEntity, before the thread switch.
 */
package com.obsavio.live.mvp.model;

import com.obsavio.lib_common.utils.ObjectUtils;
import com.obsavio.live.retrofit.ResponseTransformer;
import com.obsavio.live.retrofit.RetrofitManager;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import com.obsavio.live.mvp.model.entity.StartAAAEntity;
import com.obsavio.live.mvp.model.parameter.AAAParameter;

/** App licence (AAA host); the result arrives on the main thread. */
public class StartAAAModel {
    public Observable<StartAAAEntity> getAppAuth(AAAParameter parameter) {
        // The order matches the play-address call, so the AAA check runs on the IO thread before
        // observeOn.
        return RetrofitManager.getInstance().getRequest().getAppAuth(ObjectUtils.toMap1(parameter))
                .compose(ResponseTransformer.<StartAAAEntity>aaaHandleResult())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }
}
