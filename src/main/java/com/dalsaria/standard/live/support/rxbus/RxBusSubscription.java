/*
 * Wraps a FlowableProcessor as an event-bus channel and records every Subscription given to its
 * inner AbstractRestrictedSubscriber instances, so cancel() can stop them together. Subscribers
 * pull in bounded amounts: a set request on subscribe and a top-up on each item. Exceptions thrown
 * from their callbacks are logged rather than passed on. The subscription list is shared by cancel
 * and onSubscribe and guarded by the outer instance's monitor.
 */
package com.dalsaria.standard.live.support.rxbus;

import com.dalsaria.xlog.XLog;

import io.reactivex.Flowable;
import io.reactivex.Scheduler;
import io.reactivex.processors.FlowableProcessor;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.reactivestreams.Subscriber;
import org.reactivestreams.Subscription;

/**
 * 发布使用
 */
public class RxBusSubscription<T> {
    private FlowableProcessor<T> processor;

    /**
     * Only grows through AbstractRestrictedSubscriber.onSubscribe, and is guarded by synchronized
     * on this instance.
     */
    private List<Subscription> subscriptionList = new ArrayList<>();

    public RxBusSubscription(FlowableProcessor<T> processor) {
        this.processor = processor;
    }

    public FlowableProcessor<T> getProcessor() {
        return processor;
    }

    public Flowable<T> subscribeOn(Scheduler scheduler) {
        return getProcessor().subscribeOn(scheduler);
    }

    public Flowable<T> observeOn(Scheduler scheduler) {
        return getProcessor().observeOn(scheduler);
    }

    /**
     * dispose当前的上游。
     */
    public synchronized void cancel() {
        // Non-null entries are cancelled and removed; null entries stay in the list.
        for (Iterator<Subscription> iterator = subscriptionList.iterator(); iterator.hasNext(); ) {
            Subscription next = iterator.next();
            if (next != null) {
                next.cancel();
                iterator.remove();
            }
        }
    }

    /**
     * A non-static inner class, so it must be created from an RxBusSubscription instance and
     * registers with that one.
     */
    public abstract class AbstractRestrictedSubscriber<X> implements Subscriber<X> {

        /**
         * A value of zero or less skips that request; then the subclass must request through the
         * Subscription given to onSubscribeCompat, or no items arrive.
         */
        private int onSubscribeRequest;
        private int onNextRequest;

        private final String TAG = AbstractRestrictedSubscriber.class.getSimpleName();
        private Subscription subscription;

        public AbstractRestrictedSubscriber(int onSubscribeRequest, int onNextRequest) {
            this.onSubscribeRequest = onSubscribeRequest;
            this.onNextRequest = onNextRequest;
        }

        public AbstractRestrictedSubscriber() {
            // One item at a time.
            this(1, 1);
        }

        public AbstractRestrictedSubscriber(int onRequest) {
            this(onRequest, onRequest);
        }

        @Override
        public final void onSubscribe(Subscription s) {
            this.subscription = s;
            // Locks the same outer monitor as cancel().
            synchronized (RxBusSubscription.this) {
                RxBusSubscription.this.subscriptionList.add(this.subscription);
            }

            if (onSubscribeRequest > 0) {
                subscription.request(onSubscribeRequest);
            }

            try {
                onSubscribeCompat(s);
            } catch (Throwable e) {
                XLog.e(TAG, e);
            }
        }

        @Override
        public final void onNext(X x) {
            // Requested before handling the item. With (1, 2), demand becomes 2 after the first
            // item, and each later item adds 2 more.
            if (onNextRequest > 0) {
                subscription.request(onNextRequest);
            }

            try {
                onNextCompat(x);
            } catch (Throwable e) {
                XLog.e(TAG, e);
            }
        }

        @Override
        public final void onError(Throwable t) {
            XLog.e(TAG, t);
            try {
                onErrorCompat(t);
            } catch (Throwable e) {
                XLog.e(TAG, e);
            }
        }

        @Override
        public final void onComplete() {
            try {
                onCompleteCompat();
            } catch (Throwable e) {
                XLog.e(TAG, e);
            }
        }

        public void onSubscribeCompat(Subscription s) {
        }

        public abstract void onNextCompat(X x);

        public void onCompleteCompat() {
        }

        public void onErrorCompat(Throwable t) {
        }
    }
}
