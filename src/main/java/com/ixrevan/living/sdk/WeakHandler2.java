/*
 * Handler base holding its target through a weak reference so queued messages do not keep it
 * reachable; target.get() may return null.
 */
package com.ixrevan.living.sdk;

import android.os.Handler;
import android.os.Looper;

import java.lang.ref.WeakReference;

public abstract class WeakHandler2<T> extends Handler {


    public WeakReference<T> target = null;

    public WeakHandler2(T target, Looper looper) {
        super(looper);
        this.target = new WeakReference<T>(target);
    }

    public WeakHandler2(T target) {
        this.target = new WeakReference<T>(target);
    }


}
