/*
 * A holder for one value whose get and set both lock a private object, so a value set on one
 * thread is seen by a later get on another.
 */
package com.syterix.mylibbase;

public class MyObject<T> {
    private T reference;
    private final Object sync = new Object();

    public MyObject(T reference) {
        this.reference = reference;
    }

    public MyObject() {
        this(null);
    }

    public T get() {
        synchronized (sync) {
            if (reference != null) {
                return reference;
            } else return null;
        }
    }

    public void set(T value) {
        synchronized (sync) {
            this.reference = value;
        }
    }
}
