/*
 * A holder for one value whose get and set lock both the instance and a private object, making a
 * set on one thread visible to a later get.
 */
package com.syterix.mylibbase;

public class MyReference<T> {
    private T reference = null;
    private final Object sync = new Object();

    public MyReference(T reference) {
        if (reference != null) this.reference = reference;
    }

    public MyReference() {
        this(null);
    }

    public synchronized T get() {
        synchronized (sync) {
            return reference;
        }
    }

    public synchronized void set(T value) {
        synchronized (sync) {
            this.reference = value;
        }
    }
}
