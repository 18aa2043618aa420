/*
 * Lazily starts a non-daemon thread that runs an Android Looper and returns that looper to
 * callers, creating a new thread when the old one has died. getLooper calls newThread, which waits
 * on the thread object for up to 5000 ms until the runnable has prepared the looper and called
 * notifyAll. shutdown quits the looper and drops both references, so the next getLooper call
 * starts a fresh thread.
 */
package com.syterix.mylibbase.thread;

import android.os.Looper;

import com.syterix.mylibprintlog.ConfigureLog4J;
import com.syterix.mylibprintlog.Logger;

public class MyLoopThread {
	private final static Logger Log = Logger.getLogger(MyLoopThread.class);
	private Looper looper = null;
	private Thread thread = null;
	/**
	 * Used only in log messages.
	 */
	private String name = "default";

	public MyLoopThread() {
		super();
	}

	public MyLoopThread(String name) {
		super();
		this.name = name;
	}

	public synchronized void shutdown() {
		Log.info("shutdown(" + name + ")");
		Thread current = thread;
		if (current != null) {
			synchronized (current) {
				if (thread != null && thread.isAlive() && looper != null) {
					looper.quit();
				}
				thread = null;
				looper = null;
			}
		}
	}

	/**
	 * May return null if the new thread did not prepare its looper within the 5000 ms wait.
	 */
	public synchronized Looper getLooper() {
		if (thread == null) {
			newThread();
		} else {
			synchronized (thread) {
				if (thread == null) {
					newThread();
				} else if (!thread.isAlive()) {
					if (looper != null) {
						looper.quit();
					}
					thread = null;
					looper = null;
					newThread();
				}
			}
		}
		Log.info("getLooper(" + name + ") looper=" + looper);
		return looper;
	}

	private void newThread() {
		thread = new Thread(runnable);
		synchronized (thread) {
			thread.setDaemon(false);
			thread.start();
			// Wait until the new thread has prepared its looper.
			// wait releases the monitor so the runnable can enter its block. After 5000 ms,
			// looper may still be null.
			boolean interrupted = false;
			long end = System.currentTimeMillis() + 5000;
			long left;
			while (looper == null && (left = end - System.currentTimeMillis()) > 0) {
				try {
					thread.wait(left);
				} catch (InterruptedException e) {
					ConfigureLog4J.printStackTrace(e, Log);
					interrupted = true;
				}
			}
			// Restores the caller's interrupt status, which was cleared when wait threw.
			if (interrupted) {
				Thread.currentThread().interrupt();
			}
		}
	}

	private final Runnable runnable = new Runnable() {
		@Override
		public void run() {
			// thread is assigned before start, so this locks the same object that newThread waits
			// on.
			synchronized (thread) {
				Looper.prepare();
				looper = Looper.myLooper();
				Log.info("runnable(" + name + ")looper=" + looper);
				thread.notifyAll();
			}
			// Blocks this thread until looper.quit is called from shutdown or getLooper.
			Looper.loop();
		}
	};
}
