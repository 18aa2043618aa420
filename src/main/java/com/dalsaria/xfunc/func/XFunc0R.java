package com.dalsaria.xfunc.func;

/**
 * A function without arguments that returns a value.
 */
public interface XFunc0R<R> {
    R call();
}
