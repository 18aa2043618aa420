/*
 * Delivers events to subscribers chosen by the event's class. register makes one processor per
 * subscriber and files it under the class; post copies that class's list under the lock, then
 * pushes the event to each processor outside the lock; unregister removes the subscription and
 * completes its processor.
 */
package com.dalsaria.standard.live.support.rxbus;

import io.reactivex.processors.FlowableProcessor;
import io.reactivex.processors.PublishProcessor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * An event bus by event class: register gives a subscription whose processor receives every event
 * of that class posted afterwards; unregister cancels it.
 */
public class RxBus2 {

    private static final RxBus2 INSTANCE = new RxBus2();

    /**
     * Keyed by exact class; a subscriber registered for a superclass or interface does not receive
     * events of its subclasses.
     */
    private final Map<Class<?>, List<RxBusSubscription<?>>> subscriptions = new HashMap<>();

    public static RxBus2 get() {
        return INSTANCE;
    }

    public synchronized <T> RxBusSubscription<T> register(Class<T> eventClass) {
        // A new PublishProcessor for each subscriber, so it only sees events posted after it
        // registered; toSerialized lets post be called from several threads at once.
        FlowableProcessor<T> processor = PublishProcessor.<T>create().toSerialized();
        RxBusSubscription<T> subscription = new RxBusSubscription<>(processor);
        List<RxBusSubscription<?>> list = subscriptions.get(eventClass);
        if (list == null) {
            list = new ArrayList<>();
            subscriptions.put(eventClass, list);
        }
        list.add(subscription);
        return subscription;
    }

    public synchronized void unregister(Class<?> eventClass, RxBusSubscription<?> subscription) {
        if (subscription == null) {
            return;
        }
        List<RxBusSubscription<?>> list = subscriptions.get(eventClass);
        if (list != null) {
            // An unknown subscription or class is not an error; the subscription is still
            // cancelled and completed.
            list.remove(subscription);
        }
        subscription.cancel();
        subscription.getProcessor().onComplete();
    }

    @SuppressWarnings("unchecked")
    public void post(Object event) {
        if (event == null) {
            return;
        }
        List<RxBusSubscription<?>> targets;
        synchronized (this) {
            List<RxBusSubscription<?>> list = subscriptions.get(event.getClass());
            // The copy lets a subscriber register or unregister from within its own event without
            // changing the list being looped over.
            targets = list == null ? new ArrayList<>() : new ArrayList<>(list);
        }
        for (RxBusSubscription<?> subscription : targets) {
            ((FlowableProcessor<Object>) subscription.getProcessor()).onNext(event);
        }
    }
}
