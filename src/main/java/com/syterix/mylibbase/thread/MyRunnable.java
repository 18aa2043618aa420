/*
 * Abstract base for tasks that carry a payload, an optional reply Message, a weakly held Handler
 * for delivering results and a shared cancellation flag; subclasses supply run. Every constructor
 * delegates to the four-argument one, passing null for the parts it omits.
 */
package com.syterix.mylibbase.thread;

import android.os.Handler;
import android.os.Message;

import com.syterix.mylibbase.handler.WeakHandler;

import java.util.concurrent.atomic.AtomicBoolean;

public abstract class MyRunnable implements Runnable {
	public Object obj = null;
	public Message response = null;
	/**
	 * Null when a constructor without this argument is used.
	 */
	public volatile AtomicBoolean canceled;
	/**
	 * setHandler(null) leaves this empty, so its send methods return false.
	 */
	public final WeakHandler wHandler = new WeakHandler();

	public MyRunnable(Object obj, Message response, Handler handler, AtomicBoolean canceled) {
		super();
		this.obj = obj;
		this.response = response;
		wHandler.setHandler(handler);
		this.canceled = canceled;
	}

	public MyRunnable(Object obj, Message response) {
		this(obj, response, null, null);
	}

	public MyRunnable(Object obj) {
		this(obj, null, null, null);
	}

	public MyRunnable(Handler handler) {
		this(null, null, handler, null);
	}

	public MyRunnable(Object obj, AtomicBoolean canceled) {
		this(obj, null, null, canceled);
	}

	public MyRunnable(Object obj, Handler handler) {
		this(obj, null, handler, null);
	}

	public MyRunnable() {
		this(null, null, null, null);
	}
}
