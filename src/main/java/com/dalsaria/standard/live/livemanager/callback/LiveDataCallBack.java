/*
 * Delivers one request's outcome: either onSuccess with the typed data or onFail with a
 * CommonLiveExceptionEvent.
 */
package com.dalsaria.standard.live.livemanager.callback;

import com.dalsaria.standard.live.livemanager.bean.CommonLiveExceptionEvent;

/**
 * Answer of a live-SDK request.
 */
public interface LiveDataCallBack<T> {
    void onSuccess(T t);

    void onFail(CommonLiveExceptionEvent event);
}
