/*
 * Holds an optional weak reference to one object behind a lock, so `get` and `set` from different
 * threads see one consistent field; once the object is collected, `get` returns null.
 */
package com.syterix.mylibbase;

import java.lang.ref.WeakReference;

public class MyWeakReference<T> {

	private WeakReference<T> weakReference = null;
	
	private final Object sync = new Object();
	
	public MyWeakReference(T reference) {
		if (reference != null) {
			weakReference = new WeakReference<T>(reference);
		}
	}
	
	public MyWeakReference() {
		this(null);
	}
	
	public T get() {
		synchronized (sync) {
			T obj = null;
			if (weakReference != null) {
				obj = weakReference.get();
				// Drops the cleared wrapper so later calls skip straight to returning null.
				if (obj == null) {
					weakReference = null;
				}
			}
			return obj;
		}
	}
	
	public void set(T reference) {
		synchronized (sync) {
			if (reference == null) {
				weakReference = null;
			} else {
				weakReference = new WeakReference<T>(reference);
			}
		}
	}
}
