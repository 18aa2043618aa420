package com.dalsaria.xfunc.func;

/**
 * A two-argument action.
 */
public interface XFunc2<T1, T2> {
    void call(T1 t1, T2 t2);
}
