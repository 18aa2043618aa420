package com.dalsaria.xfunc.usage;

import com.dalsaria.xfunc.func.XFunc0R;

/**
 * A value computed on the first {@link #get()} and kept afterwards; safe across threads. A null
 * result is not kept, so the next get() computes again.
 */
public class XLazy<T> {

    private XFunc0R<T> initializer;
    private volatile T value;

    public XLazy(XFunc0R<T> initializer) {
        this.initializer = initializer;
    }

    public T get() {
        T result = value;
        if (result == null) {
            synchronized (this) {
                result = value;
                if (result == null) {
                    result = initializer.call();
                    value = result;
                }
            }
        }
        return result;
    }
}
