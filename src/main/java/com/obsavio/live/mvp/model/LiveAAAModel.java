/*
 * Requests live play auth with the parameter's non-null bean properties as a map and unwraps the
 * answer with the AAA result transformer. The call runs on the IO scheduler and its result is
 * delivered on the main thread. Nothing is sent until subscription.
 */
package com.obsavio.live.mvp.model;

import com.obsavio.lib_common.utils.ObjectUtils;
import com.obsavio.live.retrofit.ResponseTransformer;
import com.obsavio.live.retrofit.RetrofitManager;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import com.obsavio.live.mvp.model.entity.LiveAAAEntity;
import com.obsavio.live.mvp.model.parameter.AAAParameter;

/** Live play auth (AAA host); the result arrives on the main thread. */
public class LiveAAAModel {
    public Observable<LiveAAAEntity> getLiveAuth(AAAParameter parameter) {
        return RetrofitManager.getInstance().getRequest().getLiveAuth(ObjectUtils.toMap1(parameter))
                .compose(ResponseTransformer.<LiveAAAEntity>aaaHandleResult())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }
}
