/*
 * Holds an Android Handler only through a weak reference, so code can send messages or post
 * runnables to it without keeping the handler alive. Each send and post method copies the field
 * into a local, locks on that reference object, then re-reads the field before forwarding the call
 * to the handler. If the handler has already been collected, the method clears the field so later
 * calls return false at once. A true result means only that the call was passed on, because the
 * boolean that Handler itself returns is ignored.
 */
package com.syterix.mylibbase.handler;

import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;

public class WeakHandler {
	/**
	 * Null when no handler was given, when setHandler received null, or when a collected referent
	 * was found.
	 */
	private WeakReference<Handler> weakHandler = null;

	public WeakHandler() {
		super();
	}

	public WeakHandler(Handler handler) {
		super();
		if (handler != null) {
			weakHandler = new WeakReference<Handler>(handler);
		}
	}

	public void setHandler(Handler handler) {
		// Snapshot, because the field may be replaced while this method runs; the lock is taken on
		// the old reference object.
		WeakReference<Handler> ref = weakHandler;
		if (ref == null) {
			if (handler != null) {
				weakHandler = new WeakReference<Handler>(handler);
			}
		} else {
			synchronized (ref) {
				if (handler == null) {
					weakHandler = null;
				} else {
					weakHandler = new WeakReference<Handler>(handler);
				}
			}
		}
	}

	/**
	 * Returns null when no handler is set or it has been collected, and in the collected case
	 * clears the field as a side effect.
	 */
	public Handler getHander() {
		WeakReference<Handler> ref = weakHandler;
		Handler handler = null;
		if (ref != null) {
			synchronized (ref) {
				if (weakHandler != null) {
					handler = weakHandler.get();
					if (handler == null) {
						weakHandler = null;
					}
				}
			}
		}
		return handler;
	}

	/**
	 * False whenever either side has no live handler; otherwise delegates to Handler.equals.
	 */
	public boolean equals(WeakHandler weakHandler) {
		if (getHander() != null && weakHandler.getHander() != null) {
			return getHander().equals(weakHandler.getHander());
		}
		return false;
	}

	/**
	 * Same as the overload above, but compares against a plain Handler.
	 */
	public boolean equals(Handler handler) {
		if (getHander() != null && handler != null) {
			return getHander().equals(handler);
		}
		return false;
	}

	/**
	 * False for a null message, a missing handler or a collected handler; true once the message is
	 * handed to Handler.sendMessage.
	 */
	public boolean sendMessage(Message msg) {
		boolean result = false;
		WeakReference<Handler> ref = weakHandler;
		if (msg != null && ref != null) {
			synchronized (ref) {
				if (weakHandler != null) {
					Handler handler = weakHandler.get();
					if (handler != null) {
						handler.sendMessage(msg);
						result = true;
					} else {
						weakHandler = null;
					}
				}
			}
		}
		return result;
	}

	/**
	 * Has no argument check because what is an int; otherwise follows the same path as
	 * sendMessage.
	 */
	public boolean sendEmptyMessage(int what) {
		boolean result = false;
		WeakReference<Handler> ref = weakHandler;
		if (ref != null) {
			synchronized (ref) {
				if (weakHandler != null) {
					Handler handler = weakHandler.get();
					if (handler != null) {
						handler.sendEmptyMessage(what);
						result = true;
					} else {
						weakHandler = null;
					}
				}
			}
		}
		return result;
	}

	/**
	 * The delay is passed to the handler unchanged.
	 */
	public boolean sendMessageDelayed(Message msg, long delayMillis) {
		boolean result = false;
		WeakReference<Handler> ref = weakHandler;
		if (msg != null && ref != null) {
			synchronized (ref) {
				if (weakHandler != null) {
					Handler handler = weakHandler.get();
					if (handler != null) {
						handler.sendMessageDelayed(msg, delayMillis);
						result = true;
					} else {
						weakHandler = null;
					}
				}
			}
		}
		return result;
	}
	
	/**
	 * A null runnable returns false without touching the handler.
	 */
	public boolean post(Runnable r) {
		boolean result = false;
		WeakReference<Handler> ref = weakHandler;
		if (r != null && ref != null) {
			synchronized (ref) {
				if (weakHandler != null) {
					Handler handler = weakHandler.get();
					if (handler != null) {
						handler.post(r);
						result = true;
					} else {
						weakHandler = null;
					}
				}
			}
		}
		return result;
	}
	
	/**
	 * Like post, but forwards the delay unchanged to Handler.postDelayed.
	 */
	public boolean postDelayed(Runnable r, long delayMillis) {
		boolean result = false;
		WeakReference<Handler> ref = weakHandler;
		if (r != null && ref != null) {
			synchronized (ref) {
				if (weakHandler != null) {
					Handler handler = weakHandler.get();
					if (handler != null) {
						handler.postDelayed(r, delayMillis);
						result = true;
					} else {
						weakHandler = null;
					}
				}
			}
		}
		return result;
	}
	
}
