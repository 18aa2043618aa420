package com.dalsaria.xfunc.func;

/**
 * A one-argument function that returns a value.
 */
public interface XFunc1R<T, R> {
    R call(T t);
}
