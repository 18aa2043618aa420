/*
 * Requests the EPG index with the parameter's non-null bean properties as a map and unwraps the
 * answer with the EPG result transformer. The call runs on the IO scheduler and its result is
 * delivered on the main thread. Nothing is sent until the Observable is subscribed.
 */
package com.obsavio.live.mvp.model;

import com.obsavio.lib_common.utils.ObjectUtils;
import com.obsavio.live.retrofit.ResponseTransformer;
import com.obsavio.live.retrofit.RetrofitManager;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import com.obsavio.live.mvp.model.entity.EPGIndexEntity;
import com.obsavio.live.mvp.model.parameter.BaseEpgParameter;

/** EPG index of the start-up host; the result arrives on the main thread. */
public class EPGIndexModel {
    public Observable<EPGIndexEntity> getEPGIndex(BaseEpgParameter parameter) {
        return RetrofitManager.getInstance().getRequest().getEPGIndex(ObjectUtils.toMap1(parameter))
                .compose(ResponseTransformer.<EPGIndexEntity>epgHandleResult())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }
}
