/*
 * Wraps Retrofit's next call adapter so that every Observable-returning API method delivers its
 * results on one fixed scheduler. Other return types are declined and left to later factories.
 * This factory must be registered before the factory that builds the Observable, because it
 * delegates to that one.
 */
package com.dalsaria.standard.live.network.basenet;

import io.reactivex.Observable;
import io.reactivex.Scheduler;
import io.reactivex.android.schedulers.AndroidSchedulers;

import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import retrofit2.Call;
import retrofit2.CallAdapter;
import retrofit2.Retrofit;

/**
 * Puts the answers of the API's Observables on the given scheduler (the main thread): the call
 * itself is adapted by the next factory (RxJava2CallAdapterFactory, which runs it on io).
 */
public final class ObserveOnMainCallAdapterFactory extends CallAdapter.Factory {

    private final Scheduler scheduler;

    /**
     * The constructor is private, so instances come only from createMainScheduler.
     */
    private ObserveOnMainCallAdapterFactory(Scheduler scheduler) {
        this.scheduler = scheduler;
    }

    public static ObserveOnMainCallAdapterFactory createMainScheduler() {
        return new ObserveOnMainCallAdapterFactory(AndroidSchedulers.mainThread());
    }

    @Override
    public CallAdapter<?, ?> get(Type returnType, Annotation[] annotations, Retrofit retrofit) {
        // Returning null tells Retrofit this factory does not handle the type, so Retrofit tries
        // the next factory.
        if (getRawType(returnType) != Observable.class) {
            return null;
        }
        // nextCallAdapter skips this factory, so the delegate is whichever adapter is registered
        // after it. If no later adapter accepts the type, Retrofit throws.
        @SuppressWarnings("unchecked")
        final CallAdapter<Object, Observable<?>> delegate =
                (CallAdapter<Object, Observable<?>>) retrofit.nextCallAdapter(this, returnType, annotations);
        return new CallAdapter<Object, Object>() {
            @Override
            public Type responseType() {
                return delegate.responseType();
            }

            @Override
            public Object adapt(Call<Object> call) {
                // observeOn moves only where emissions are delivered; where the call itself runs
                // is still set by the delegate.
                return delegate.adapt(call).observeOn(scheduler);
            }
        };
    }
}
