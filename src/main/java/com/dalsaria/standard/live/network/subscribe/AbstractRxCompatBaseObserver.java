package com.dalsaria.standard.live.network.subscribe;

import io.reactivex.disposables.Disposable;

/**
 * Base of the request observers: hands the subscription to onStart and every failure, whatever its
 * type, to onError as an RxCompatException.
 */
public abstract class AbstractRxCompatBaseObserver {

    protected void onStart(Disposable d) {
    }

    protected abstract void onError(RxCompatException e);

    public void onSubscribe(Disposable d) {
        onStart(d);
    }

    public void onError(Throwable e) {
        if (e instanceof RxCompatException) {
            onError((RxCompatException) e);
        } else if (e instanceof retrofit2.HttpException) {
            retrofit2.HttpException httpException = (retrofit2.HttpException) e;
            onError(new RxCompatException(httpException.code(), httpException.message(), e));
        } else {
            onError(new RxCompatException(RxCompatException.CODE_NETWORK, String.valueOf(e.getMessage()), e));
        }
    }
}
