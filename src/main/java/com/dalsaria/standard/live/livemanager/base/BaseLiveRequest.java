package com.dalsaria.standard.live.livemanager.base;

import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of the area requests: keeps the requests in flight so release() can cancel them.
 */
public abstract class BaseLiveRequest {

    protected List<Disposable> disposableList = new ArrayList<>();

    protected void cancelDisposableList() {
        for (Disposable disposable : disposableList) {
            if (disposable != null && !disposable.isDisposed()) {
                disposable.dispose();
            }
        }
        disposableList.clear();
    }
}
