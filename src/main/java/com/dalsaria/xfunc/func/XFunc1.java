package com.dalsaria.xfunc.func;

/**
 * A one-argument action.
 */
public interface XFunc1<T> {
    void call(T t);
}
