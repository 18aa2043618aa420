/*
 * Adapts an RxJava Observer so that each item from onNext goes straight to the subclass's
 * onResult, while completion does nothing.
 */
package com.dalsaria.standard.live.network.basenet;

import com.dalsaria.standard.live.network.subscribe.AbstractRxCompatBaseObserver;

import io.reactivex.Observer;

/**
 * 直接返回data
 *
 * @param <T>
 */
public abstract class HttpOnResultObserver<T> extends AbstractRxCompatBaseObserver implements Observer<T> {
    protected abstract void onResult(T t);


    @Override
    public void onNext(T t) {
        onResult(t);
    }

    @Override
    public void onComplete() {

    }
}
