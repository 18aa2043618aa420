/*
 * Fans playback events out to registered listeners. One optional intercept listener is asked first
 * on every event, and the plain subscribers only see the event when it returns false. Each postOn
 * method repeats the same three steps: read the intercept, offer it the event, then loop over the
 * subscriber list. Every event except status changes passes null as the control argument.
 */
package com.media;

import android.media.MediaPlayer;

import java.lang.ref.SoftReference;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 播放状态接口列表
 * 
 * @see IMediaListener
 */
public class MediaListenerWrap {

	/**
	 * Copy-on-write list: each post loop iterates a snapshot, so an add or remove made inside a
	 * callback neither throws nor changes the dispatch already under way. The same listener added
	 * twice is called twice per event.
	 */
	private List<IMediaListener> mSubscribers = new CopyOnWriteArrayList<IMediaListener>();
	/**
	 * Held through a SoftReference, so the garbage collector may drop an otherwise unreferenced
	 * interceptor under memory pressure. Once it is dropped, get() returns null and events go
	 * straight to the subscribers.
	 */
	private SoftReference<IMediaInterceptListener> mInterceptListener = new SoftReference<IMediaInterceptListener>(
			null);

	/**
	 * 获取监听列表
	 * 
	 * @return IMediaListener 列表
	 * @see IMediaListener
	 */
	public List<IMediaListener> getListenerList() {
		// Returns the live list rather than a copy, so changes made through it affect later
		// dispatches.
		return mSubscribers;
	}

	/**
	 * 清除所有注册的监听
	 * 
	 * @see IMediaListener
	 */
	public void clearObserver() {
		mSubscribers.clear();
		// Clearing the soft reference leaves the wrapper object in place, so later get() calls
		// return null without a null check on the field.
		mInterceptListener.clear();
	}

	/**
	 * 添加监听
	 * 
	 * @see IMediaListener
	 */
	public void addObserver(IMediaListener item) {
		// Nulls are rejected here, so the list only ever holds listeners added through this method
		// or through getListenerList.
		if (item == null) {
			return;
		}
		mSubscribers.add(item);
	}

	/**
	 * 移除监听
	 * 
	 * @see IMediaListener
	 */
	public void removeObserver(IMediaListener item) {
		if (item == null) {
			return;
		}
		// List.remove deletes only the first occurrence, so a listener added twice stays
		// registered once.
		mSubscribers.remove(item);
	}

	/**
	 * 设置播放拦截，被置入的监听会优先于普通监听，优先获取播放状态回调，并可拦截掉事件
	 * 
	 * @see IMediaInterceptListener
	 */
	public void setInterceptListener(IMediaInterceptListener listener) {
		// Replaces any earlier interceptor; passing null turns interception off.
		mInterceptListener = new SoftReference<IMediaInterceptListener>(listener);
	}

	/**
	 * @see IMediaListener#onStart(IMediaControl)
	 */
	public void postOnStart() {
		IMediaInterceptListener intercept = mInterceptListener.get();
		// A true return consumes the event and skips every subscriber; false, or no interceptor,
		// lets it through.
		if (null != intercept && intercept.onStart(null)) {
			return;
		}

		// Subscribers are called in registration order on the caller's thread.
		for (IMediaListener it : mSubscribers) {
			if (it != null) {
				it.onStart(null);
			}
		}
	}

	/**
	 * @see IMediaListener#onPreparing(IMediaControl)
	 */
	public void postOnPreparing() {
		IMediaInterceptListener intercept = mInterceptListener.get();
		if (null != intercept && intercept.onPreparing(null)) {
			return;
		}

		for (IMediaListener it : mSubscribers) {
			if (it != null) {
				it.onPreparing(null);
			}
		}
	}

	/**
	 * @see IMediaListener#onPrepareComplete(IMediaControl)
	 */
	public void postOnPrepareComplete() {
		IMediaInterceptListener intercept = mInterceptListener.get();
		if (null != intercept && intercept.onPrepareComplete(null)) {
			return;
		}

		for (IMediaListener it : mSubscribers) {
			if (it != null) {
				it.onPrepareComplete(null);
			}
		}
	}

	/**
	 * @see IMediaListener#onSeeking(IMediaControl)
	 */
	public void postOnSeeking() {
		IMediaInterceptListener intercept = mInterceptListener.get();
		if (null != intercept && intercept.onSeeking(null)) {
			return;
		}

		for (IMediaListener it : mSubscribers) {
			if (it != null) {
				it.onSeeking(null);
			}
		}
	}

	/**
	 * @see IMediaListener#onSeekComplete(IMediaControl)
	 */
	public void postOnSeekcomplete() {
		IMediaInterceptListener intercept = mInterceptListener.get();
		if (null != intercept && intercept.onSeekComplete(null)) {
			return;
		}

		for (IMediaListener it : mSubscribers) {
			if (it != null) {
				it.onSeekComplete(null);
			}
		}
	}

	/**
	 * @see IMediaListener#onPause(IMediaControl)
	 */
	public void postOnPause() {
		IMediaInterceptListener intercept = mInterceptListener.get();
		if (null != intercept && intercept.onPause(null)) {
			return;
		}

		for (IMediaListener it : mSubscribers) {
			if (it != null) {
				it.onPause(null);
			}
		}
	}

	/**
	 * @see IMediaListener#onResume(IMediaControl)
	 */
	public void postOnResume() {
		IMediaInterceptListener intercept = mInterceptListener.get();
		if (null != intercept && intercept.onResume(null)) {
			return;
		}

		for (IMediaListener it : mSubscribers) {
			if (it != null) {
				it.onResume(null);
			}
		}
	}

	/**
	 * @see IMediaListener#onStop(IMediaControl)
	 */
	public void postOnStop() {
		IMediaInterceptListener intercept = mInterceptListener.get();
		if (null != intercept && intercept.onStop(null)) {
			return;
		}

		for (IMediaListener it : mSubscribers) {
			if (it != null) {
				it.onStop(null);
			}
		}
	}

	/**
	 * @see IMediaListener#onCompletion(IMediaControl)
	 */
	public void postOnCompletion() {
		IMediaInterceptListener intercept = mInterceptListener.get();
		if (null != intercept && intercept.onCompletion(null)) {
			return;
		}

		for (IMediaListener it : mSubscribers) {
			if (it != null) {
				it.onCompletion(null);
			}
		}
	}

	/**
	 * @see IMediaListener#onError(IMediaControl, int, int)
	 */
	public void postOnError(int iErrorType, int iErrorCode) {
		IMediaInterceptListener intercept = mInterceptListener.get();
		if (null != intercept
				&& intercept.onError(null, iErrorType, iErrorCode)) {
			return;
		}

		for (IMediaListener it : mSubscribers) {
			if (it != null) {
				// The error type and code are forwarded unchanged, after the interceptor has
				// already seen and declined the same pair.
				it.onError(null, iErrorType, iErrorCode);
			}
		}
	}

	/**
	 * @see IMediaListener#onInfo(IMediaControl, int, int)
	 */
	public void postOnInfo(int iInfoType, int iInfoCode) {
		IMediaInterceptListener intercept = mInterceptListener.get();
		if (null != intercept
				&& intercept.onInfo(null, iInfoType, iInfoCode)) {
			return;
		}

		for (IMediaListener it : mSubscribers) {
			if (it != null) {
				it.onInfo(null, iInfoType, iInfoCode);
			}
		}
	}

	/**
	 * @see IMediaListener#onProgress(int, int, int)
	 */
	public void postOnProgress(int currentProgress, int totalProgress, int bufferProgress) {
		IMediaInterceptListener intercept = mInterceptListener.get();
		if (null != intercept
				&& intercept.onProgress(currentProgress, totalProgress,
						bufferProgress)) {
			return;
		}

		for (IMediaListener it : mSubscribers) {
			if (it != null) {
				it.onProgress(currentProgress, totalProgress, bufferProgress);
			}
		}
	}

	/**
	 * @see IMediaListener#onStatusChanged(MediaPlayer, int)
	 */
	public void postOnStatusChanged(MediaPlayer mp, int status) {
		IMediaInterceptListener intercept = mInterceptListener.get();
		// The only post method that forwards a real MediaPlayer instead of null.
		if (null != intercept && intercept.onStatusChanged(mp, status)) {
			return;
		}

		for (IMediaListener it : mSubscribers) {
			if (it != null) {
				it.onStatusChanged(mp, status);
			}
		}
	}

	/**
	 * @see IMediaListener#onAdStatusChanged(int, int)
	 */
	public void postOnAdStatusChanged(int status, int type) {
		IMediaInterceptListener intercept = mInterceptListener.get();
		if (null != intercept
				&& intercept.onAdStatusChanged(status, type)) {
			return;
		}
		for (IMediaListener it : mSubscribers) {
			if (it != null) {
				it.onAdStatusChanged(status, type);
			}
		}
	}

}
