/*
 * Fetches a play address: the parameter's fields become the request map through
 * ObjectUtils.toMap1, the reply passes through the EPG result handling, and then the thread
 * scheduling is applied.
 */
package com.obsavio.live.mvp.model;

import com.obsavio.lib_common.utils.ObjectUtils;
import com.obsavio.live.retrofit.ResponseTransformer;
import com.obsavio.live.retrofit.RetrofitManager;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import com.obsavio.live.mvp.model.entity.PlayAddressEntity;
import com.obsavio.live.mvp.model.parameter.PlayAddressParameter;

/** Play address (media-asset host); the result arrives on the main thread. */
public class PlayAddressModel {
    public Observable<PlayAddressEntity> getPlayAddress(PlayAddressParameter parameter) {
        // compose comes before observeOn, so the EPG result check runs on the IO thread and only
        // its outcome moves to the main thread.
        return RetrofitManager.getInstance().getRequest().getPlayAddress(ObjectUtils.toMap1(parameter))
                .compose(ResponseTransformer.<PlayAddressEntity>epgHandleResult())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }
}
