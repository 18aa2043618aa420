/*
 * Wraps Android's MediaPlayer behind MediaPlayerApi and draws into a SurfaceView that it adds to
 * the supplied FrameLayout. The public control calls open, start, pause, seekTo, stop and release
 * do not drive the player directly. They post numbered messages to worker.handler, with a Bundle
 * carrying the URL and offset where needed, and a StopTask is handed to the worker at
 * construction. MediaPlayer callbacks return through the inner listener classes, which update
 * mPlayerState and the shared flags mBuffering, mPendingStart, mSeekWhenPrepared and
 * mSuppressEvents, then report numeric event codes to the MediaEventListener. The surface
 * callbacks set and clear surfaceHolder, and the start paths in this class run only when
 * preparation has finished and a surface exists.
 */
package com.ixrevan.living.sdk;

import android.content.Context;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.os.Parcel;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.FrameLayout;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.lang.reflect.Method;

/**
 * @brief 播放器具体实现类
 */
public class NativePlayer implements MediaPlayerApi {
	/**
	 * The lock is static, so it is shared by every NativePlayer instance; it guards the writes to
	 * surfaceHolder in surfaceCreated and surfaceDestroyed.
	 */
	public static final Object SYNC_OBJECT = new Object();

	public boolean mStartWhenPrepared;
	public int mSeekWhenPrepared; // 准备好要跳到哪个位置继续播放
	public int mDisplayMode = 0;
	public boolean mBuffering = false;
	public boolean mPendingStart = false;
	/**
	 * Volatile so that a state written on one thread, such as a MediaPlayer callback thread, is
	 * seen by reads on another; the value is one of the PlayerStates_ constants.
	 */
	public volatile int mPlayerState;
	/**
	 * Position in milliseconds captured in onError when the player was still playing;
	 * getCurrentPosition falls back to it while in the Error state.
	 */
	public int mErrorPosition = 0;
	public String mUrlToPlay = null;
	public int mVideoX = 0;
	public int mVideoY = 0;
	/**
	 * Stays -1 when no region is passed to the constructor; otherwise these hold the layout size
	 * of the view in pixels, not the decoded video size.
	 */
	public int mVideoWidth = -1;
	public int mVideoHeight = -1;
	/**
	 * Decoded video dimensions, filled from onPrepared or onVideoSizeChanged and zeroed by stop().
	 */
	public int mVideoPixelWidth = 0;
	public int mVideoPixelHeight = 0;
	/**
	 * When true, onCompletion and onError stop forwarding events to the callback; StopTask sets it
	 * before it stops the player.
	 */
	public boolean mSuppressEvents = false;

	public MediaPlayer mediaPlayer = null;
	public SurfaceHolder surfaceHolder = null;
	public Context context;
	public FrameLayout container = null;
	public SurfaceView surfaceView;
	public MediaEventListener callback = null;

	public PreparedListener preparedListener;
	public BufferingUpdateListener bufferingListener;
	public CompletionListener completionListener;
	public ErrorListener errorListener;
	public InfoListener infoListener;
	public SeekCompleteListener seekCompleteListener;
	public VideoSizeChangedListener videoSizeListener;

	public PlayerCommandHelper worker;

	public NativePlayer(Context context, FrameLayout container,
			MediaEventListener callback, Rect videoRegion) {
		super();
		MpLog.info("SysMediaPlayer", "SysMediaPlayer", "create");
		MpLog.info("SysMediaPlayer", "Callback:" + callback);
		this.context = context;
		this.callback = callback;
		this.container = container;
		bufferingListener = new BufferingUpdateListener();
		completionListener = new CompletionListener();
		errorListener = new ErrorListener();
		infoListener = new InfoListener();
		preparedListener = new PreparedListener();
		seekCompleteListener = new SeekCompleteListener();
		videoSizeListener = new VideoSizeChangedListener();
		mediaPlayer = new MediaPlayer();
		mediaPlayer.setOnBufferingUpdateListener(bufferingListener);
		mediaPlayer.setOnCompletionListener(completionListener);
		mediaPlayer.setOnErrorListener(errorListener);
		mediaPlayer.setOnInfoListener(infoListener);
		mediaPlayer.setOnPreparedListener(preparedListener);
		mediaPlayer.setOnSeekCompleteListener(seekCompleteListener);
		mediaPlayer.setOnVideoSizeChangedListener(videoSizeListener);
		surfaceView = new SurfaceView(this.context);
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.FILL_PARENT,
				FrameLayout.LayoutParams.FILL_PARENT);
		// Region edges are treated as inclusive, so a Rect with left=10 and right=109 gives a
		// width of 100; with no region the view keeps FILL_PARENT on both axes.
		if (videoRegion != null) {
			this.mVideoX = videoRegion.left;
			this.mVideoY = videoRegion.top;
			this.mVideoWidth = videoRegion.right - videoRegion.left + 1;
			this.mVideoHeight = videoRegion.bottom - videoRegion.top + 1;
			params.leftMargin = videoRegion.left;
			params.topMargin = videoRegion.top;
			params.rightMargin = 0;
			params.bottomMargin = 0;
			params.width = videoRegion.right - videoRegion.left + 1;
			params.height = videoRegion.bottom - videoRegion.top + 1;
		}
		this.container.addView(surfaceView, params);
		SurfaceHolder holder = surfaceView.getHolder();
		holder.addCallback(surfaceCallback);
		// Before API 11 a SurfaceView used for video must be given the push-buffer type
		// explicitly.
		if (Build.VERSION.SDK_INT < 11) {
			surfaceView.getHolder().setType(
					SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		}
		surfaceView.getHolder().setFormat(PixelFormat.RGBX_8888);
		// mStartWhenPrepared is only ever assigned true inside this class, here and after a
		// server-death rebuild.
		mStartWhenPrepared = true; // true for change url will play
		mSeekWhenPrepared = 0;
		setPlayerState(PlayerStates_Idle);
		this.worker = new PlayerCommandHelper("sysmediaPlayer helper",
				new StopTask());
	}

	private static final int PlayerStates_Error = -1;
	private static final int PlayerStates_Idle = 0;
	private static final int PlayerStates_Preparing = 1;
	private static final int PlayerStates_Prepared = 2;
	private static final int PlayerStates_Playing = 3;
	private static final int PlayerStates_Paused = 4;
	private static final int PlayerStates_PlaybackCompleted = 5;

	/**
	 * Looks up MediaPlayer's non-public invoke(Parcel, Parcel) by reflection and returns its int
	 * result. It returns -1 if the player is null or if any exception is thrown, including when
	 * the method does not exist on this platform.
	 */
	public int invokeMediaPlayer(Parcel request, Parcel reply) {
		int result = -1;
		try {
			Method m = MediaPlayer.class.getMethod("invoke", Parcel.class, Parcel.class);
			if (mediaPlayer != null) {
				result = (Integer) m.invoke(mediaPlayer, request, reply);
				MpLog.debug("SysMediaPlayer", "invoke " + result);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * The state is written before the log text is built, so the default branch logs the new value.
	 * Calls that repeat the current state are ignored and produce no log line.
	 */
	public final void setPlayerState(int value) {
		if (this.mPlayerState != value) {
			this.mPlayerState = value;
			String logStr = "update mPlayerState to ";
			switch (value) {
			case PlayerStates_Error:
				logStr += "PlayerStates_Error";
				break;
			case PlayerStates_Idle:
				logStr += "PlayerStates_Idle";
				break;
			case PlayerStates_Preparing:
				logStr += "PlayerStates_Preparing";
				break;
			case PlayerStates_Prepared:
				logStr += "PlayerStates_Prepared";
				break;
			case PlayerStates_Playing:
				logStr += "PlayerStates_Playing";
				break;
			case PlayerStates_Paused:
				logStr += "PlayerStates_Paused";
				break;
			case PlayerStates_PlaybackCompleted:
				logStr += "PlayerStates_PlaybackCompleted";
				break;
			case 6:
				logStr += "PlayerStates_Stopping";
				break;
			case 7:
				logStr += "PlayerStates_Destroyed";
				break;
			default:
				logStr += mPlayerState;
			}
			MpLog.info("SysMediaPlayer", logStr);
		}
	}

	/*----------MediaPlayerApi接口------------*/

	@Override
	public int getVideoWidth() {
		return mVideoPixelWidth;
	}

	@Override
	public int getVideoHeight() {
		return mVideoPixelHeight;
	}

	/**
	 * The mute argument is not used. Listeners are detached first so no further events reach the
	 * callback. Context is cleared so that surfaceDestroyed, whenever it runs from now on, skips
	 * its pause and setDisplay(null) steps.
	 */
	@Override
	public void release(final boolean mute) {
		if (mediaPlayer == null) {
			return;
		}
		mediaPlayer.setOnBufferingUpdateListener(null);
		mediaPlayer.setOnCompletionListener(null);
		mediaPlayer.setOnErrorListener(null);
		mediaPlayer.setOnInfoListener(null);
		mediaPlayer.setOnPreparedListener(null);
		mediaPlayer.setOnSeekCompleteListener(null);
		mediaPlayer.setOnVideoSizeChangedListener(null);
		this.context = null;
		this.container.removeView(surfaceView);
		this.container = null;
		// Pending messages 0 to 3 are dropped so that only message 5 remains to run for this
		// player.
		if (worker.handler.hasMessages(0)) {
			worker.handler.removeMessages(0);
		}
		if (worker.handler.hasMessages(1)) {
			worker.handler.removeMessages(1);
		}
		if (worker.handler.hasMessages(2)) {
			worker.handler.removeMessages(2);
		}
		if (worker.handler.hasMessages(3)) {
			worker.handler.removeMessages(3);
		}
		worker.handler.sendEmptyMessage(5);
	}

	@Override
	public void pause() {
		// Only queues message 2 and returns at once; the player state changes later, if at all, on
		// the worker.
		worker.handler.sendEmptyMessage(2);
	}

	@Override
	public void start() {
		worker.handler.sendEmptyMessage(1);
	}

	@Override
	public void stop() {
		// Zeroing the pixel size makes getVideoWidth and getVideoHeight report 0 straight away,
		// before the queued stop is handled.
		mVideoPixelWidth = 0;
		mVideoPixelHeight = 0;
		if (this.worker.handler.hasMessages(0)) {
			this.worker.handler.removeMessages(0);
		}
		if (this.worker.handler.hasMessages(1)) {
			this.worker.handler.removeMessages(1);
		}
		if (this.worker.handler.hasMessages(2)) {
			this.worker.handler.removeMessages(2);
		}
		if (this.worker.handler.hasMessages(3)) {
			this.worker.handler.removeMessages(3);
		}
		// Any earlier message 4 is removed first, so repeated stop() calls leave at most one
		// queued.
		if (this.worker.handler.hasMessages(4)) {
			this.worker.handler.removeMessages(4);
		}
		this.worker.handler.sendEmptyMessage(4);

	}

	@Override
	public void open(String url, long offset) {
		// A null or empty URL is ignored without touching the queue.
		if (url == null || url.length() == 0) {
			return;
		}
		// Messages 0 to 3 are dropped but message 4 is kept. An earlier stop() therefore stays
		// ahead of this new message 0, because immediate Handler messages run in the order they
		// were sent.
		if (this.worker.handler.hasMessages(0)) {
			this.worker.handler.removeMessages(0);
		}
		if (this.worker.handler.hasMessages(1)) {
			this.worker.handler.removeMessages(1);
		}
		if (this.worker.handler.hasMessages(2)) {
			this.worker.handler.removeMessages(2);
		}
		if (this.worker.handler.hasMessages(3)) {
			this.worker.handler.removeMessages(3);
		}
		Bundle bundle = new Bundle();
		bundle.putString("key-url", url);
		bundle.putLong("key-offset", offset);
		Message msg = Message.obtain();
		msg.what = 0;
		msg.setData(bundle);
		this.worker.handler.sendMessage(msg);
	}

	/*
	 * 异步移动播放位置
	 */
	@Override
	public void seekTo(long position) {
		// A request for position 0 is sent as 1000 ms, so seekTo(0) queues offset 1000 while
		// seekTo(5000) queues 5000 unchanged.
		long offset = position == 0L ? 1000L : position;
		Bundle bundle = new Bundle();
		bundle.putLong("key-offset", offset);
		Message msg = Message.obtain();
		msg.what = 3;
		msg.setData(bundle);
		this.worker.handler.sendMessage(msg);
	}

	/**
	 * Only records the mode. It has an effect only when setDisplayRect later takes its
	 * platform-specific branch, which maps the mode to a value.
	 */
	@Override
	public void setDisplayMode(int mode, boolean clipSpecial) {
		// TODO don't implement clipSpecialfor innercall
		if (mode != mDisplayMode) {
			MpLog.info("SysMediaPlayer", "setDisplayMode", "setDisplayMode "
					+ mode);
		}
		mDisplayMode = mode;
	}

	@Override
	public void setDisplayRect(int x, int y,
										int w, int h) {
		// Logs only when the width changes; moves at the same width are applied silently.
		if (this.mVideoWidth != w) {
			MpLog.info("SysMediaPlayer", "setVideoRegion x" + x + " y " + y
					+ " w " + w + " h " + h);
		}
		this.mVideoX = x;
		this.mVideoY = y;
		this.mVideoWidth = w;
		this.mVideoHeight = h;
		FrameLayout.LayoutParams param = (FrameLayout.LayoutParams) surfaceView
				.getLayoutParams();
		// If the requested size equals the container's current size, -1 (MATCH_PARENT) is used so
		// the view keeps following the parent. Any other size is fixed in pixels, for example
		// 640x360 inside a 1280x720 container.
		if (w == container.getWidth() && h == container.getHeight()) {
			param.width = -1;
			param.height = -1;
		} else {
			param.width = w;
			param.height = h;

		}
		param.leftMargin = x;
		param.topMargin = y;
		surfaceView.setLayoutParams(param);
		/* just for godbox */
		boolean isgodbox = false;
		// /proc/cpuinfo is read on every call. Any read failure is swallowed and leaves the flag
		// false, so the extra step below is skipped.
		try {
			File f = new File("/proc/cpuinfo");
			BufferedReader br = new BufferedReader(new FileReader(f));
			StringBuilder sb = new StringBuilder();
			String line;
			while ((line = br.readLine()) != null) {
				sb.append(line);
			}
			br.close();
			String cpuinfo = sb.toString();
			if (cpuinfo != null && cpuinfo.contains("godbox")) {
				isgodbox = true;
			}
		} catch (Exception e) {
		}

		if (isgodbox) {
			MpLog.debug("SysMediaPlayer",
					"set aspectratio for godbox platform");
			int aspectRatio = 1;
			// Mode maps to the int written below: 0 becomes 3, 2 stays 2, 3 becomes 1, and any
			// other mode, for example 1, becomes 0.
			switch (mDisplayMode) {
			case 0:
				aspectRatio = 3;
				break;
			case 2:
				aspectRatio = 2;
				break;
			case 3:
				aspectRatio = 1;
				break;
			default:
				aspectRatio = 0;
			}
			try {
				// The request parcel holds the interface token and then two ints. Both parcels are
				// recycled after the reflective invoke returns.
				Parcel request1 = Parcel.obtain();
				request1.writeInterfaceToken("android.media.IMediaPlayer");
				request1.writeInt(26);
				request1.writeInt(aspectRatio);
				Parcel reply1 = Parcel.obtain();
				invokeMediaPlayer(request1, reply1);
				request1.recycle();
				reply1.recycle();
			} catch (Error e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
			surfaceView.invalidate();
		}
	}

	@Override
	public long getCurrentPosition() {
		if (mediaPlayer == null) {
			return -1;
		}
		long positionInMS = -1;
		// A position is read only in the Prepared, Playing and Paused states, where the player
		// accepts the call. Every other state, or a thrown IllegalStateException, yields -1.
		if ((mPlayerState == PlayerStates_Prepared)
				|| (mPlayerState == PlayerStates_Playing)
				|| (mPlayerState == PlayerStates_Paused)) {
			try {
				positionInMS = mediaPlayer.getCurrentPosition();
				return positionInMS;
			} catch (IllegalStateException e) {
				e.printStackTrace();
			}
		} else if (mPlayerState == PlayerStates_Error) {
			if (mErrorPosition > 0) {
				return mErrorPosition;
			}
			return -1;
		}
		return -1;
	}

	@Override
	public long getDuration() {
		if (mediaPlayer == null) {
			return -1;
		}
		long length = -1;
		// Uses the same state gate as getCurrentPosition, but has no Error-state fallback, so an
		// errored player reports -1.
		if ((mPlayerState == PlayerStates_Prepared)
				|| (mPlayerState == PlayerStates_Playing)
				|| (mPlayerState == PlayerStates_Paused)) {
			try {
				length = mediaPlayer.getDuration();
				return length;
			} catch (IllegalStateException e) {
				MpLog.error("SysMediaPlayer", "getLength", "IllegalStateException");
			}
		}
		return -1;
	}

	@Override
	public boolean isPlaying() {
		if (mediaPlayer == null) {
			return false;
		}
		// True also in Prepared and Paused, not just Playing. The surface callbacks rely on this
		// broader meaning of an active player.
		return ((mPlayerState == PlayerStates_Prepared)
				|| (mPlayerState == PlayerStates_Playing) || (mPlayerState == PlayerStates_Paused));
	}

	@Override
	public int getPlayerState() {
		return mPlayerState;
	}

	/*----------------实现MediaPlayer.Listener----------------*/
	public class PreparedListener implements MediaPlayer.OnPreparedListener {

		/**
		 * 当异步MediaPlayer初始化完毕，可以开始播放时，触发回调
		 */

		@Override
		public void onPrepared(MediaPlayer mp) {
			MpLog.info("SysMediaPlayer",
					"OnPreparedListener", "mSeekWhenPrepared "
							+ mSeekWhenPrepared + " mStartWhenPrepared "
							+ mStartWhenPrepared);
			setPlayerState(PlayerStates_Prepared);
			// While buffering, the prepared event is held back in mPendingStart and later sent
			// with the start event by InfoListener at buffering end. Because the flag is set here,
			// the start event a few lines down is suppressed too.
			if (mBuffering) {
				mPendingStart = true;
			} else {
				callback.onMediaEvent(112, new Bundle());
			}

			// A non-zero resume position, saved for example by surfaceDestroyed, is applied once
			// and then cleared so the next prepare starts from the beginning.
			if (mSeekWhenPrepared != 0) {
				MpLog.info("SysMediaPlayer", "OnPreparedListener", "seekTo "
						+ mSeekWhenPrepared);
				mediaPlayer.seekTo(mSeekWhenPrepared);
				if (callback != null) {
					callback.onMediaEvent(134, new Bundle());
				}
				// gotoStartPos
				mSeekWhenPrepared = 0;
			}
			// The surface buffer is sized to the decoded video only when both dimensions are
			// known. Otherwise the pixel size keeps its previous value, for example 0 after
			// stop().
			if (mp.getVideoWidth() > 0 && mp.getVideoHeight() > 0) {
				mVideoPixelWidth = mp.getVideoWidth();
				mVideoPixelHeight = mp.getVideoHeight();
				SurfaceHolder holder = surfaceView.getHolder();
				holder.setFixedSize(mVideoPixelWidth, mVideoPixelHeight);
			}
			callback.onMediaEvent(500, null);
			MpLog.info("SysMediaPlayer", "OnPreparedListener", "onPrepared video size: " + mVideoPixelWidth +"/"+mVideoPixelHeight);

			try {
				// Without a surface the player stays Prepared; surfaceCreated's Prepared branch
				// starts it once a surface appears.
				if (surfaceHolder != null) {
					MpLog.info("SysMediaPlayer",
							"OnPreparedListener", "start MediaPlay");
					mediaPlayer.start();
					setPlayerState(PlayerStates_Playing);
					if (!mPendingStart) {
						callback.onMediaEvent(106, new Bundle());
					}
				}
			} catch (Exception e) {
				MpLog.error("SysMediaPlayer", "OnPreparedListener",
						"Exception-mPlayerState" + mPlayerState);
				// A failed start is reverted to Prepared so the surface path can try again.
				setPlayerState(PlayerStates_Prepared);
			}
		}

	}

	public class BufferingUpdateListener implements
			MediaPlayer.OnBufferingUpdateListener {

		/**
		 * 当网络媒体流缓冲进度变化时，触发回调
		 */
		@Override
		public void onBufferingUpdate(MediaPlayer mp, int percent) {
			// 当使用网络媒体流的时候，可以更新当前缓冲进度
			if (mBuffering) {
				Bundle bundle = new Bundle();
				bundle.putInt("percent", percent);
				callback.onMediaEvent(104, bundle);
			}
		}

	};

	/**
	 * <p>
	 * 当前媒体播放完毕，触发回调
	 * </p>
	 */
	public class CompletionListener implements MediaPlayer.OnCompletionListener {
		@Override
		public void onCompletion(MediaPlayer mp) {
			// Completion is skipped after an error or while events are suppressed. The state is
			// assigned directly here, so no state-change log line is written.
			if ((mPlayerState != PlayerStates_Error) && (!mSuppressEvents)) {
				mPlayerState = PlayerStates_PlaybackCompleted;
				MpLog.info("SysMediaPlayer",
						"OnCompletionListener",
						"emit EVENT_MEDIA_PLAY_COMPLETE");
				callback.onMediaEvent(110, new Bundle());
			} else {
				MpLog.info("SysMediaPlayer",
						"OnCompletionListener",
						"skip EVENT_MEDIA_PLAY_COMPLETE");
			}
		}
	};

	public class ErrorListener implements MediaPlayer.OnErrorListener {
		@Override
		public boolean onError(MediaPlayer mp, int what, int extra) {
			// Repeated errors while already in Error return at once, so each error run produces
			// one event.
			if (mPlayerState == PlayerStates_Error) {
				return true;
			}
			MpLog.info("SysMediaPlayer", "OnErrorListener",
					"what=" + what + " extra=" + extra);
			setPlayerState(PlayerStates_Error);
			if (mp.isPlaying()) {
				try {
					mErrorPosition = mp.getCurrentPosition();
				} catch (IllegalStateException e) {
					e.printStackTrace();
					MpLog.error("SysMediaPlayer", "OnErrorListener",
							"timeWhenErrorOccert=" + mErrorPosition);
				}
				MpLog.info("SysMediaPlayer", "OnErrorListener",
						"timeWhenErrorOccert=" + mErrorPosition);
			}

			// Suppression is checked only after the state and error position are recorded, so a
			// stop in progress still sees the Error state.
			if (mSuppressEvents) {
				return true;
			}

			Bundle bundle = new Bundle();
			bundle.putInt("type", 304302);
			bundle.putInt("what", what);
			bundle.putInt("extra", extra);
			bundle.putString("BIString",
					304302 + "_" + what + "_"
							+ extra);
			// After a server death the old player cannot be reused, so a new one is built with the
			// same listener instances and left in Idle.
			if (MediaPlayer.MEDIA_ERROR_SERVER_DIED == what) {
				bundle.putInt("media_error_server_idle", what);
				// replace the dead MediaPlayer with a fresh one
				if (mediaPlayer != null) {
					MpLog.info("SysMediaPlayer", "renewMediaplayer", " in");
					mediaPlayer.release();
					mediaPlayer = null;
					surfaceView.setVisibility(View.GONE);
					mediaPlayer = new MediaPlayer();
					mediaPlayer.setOnBufferingUpdateListener(bufferingListener);
					mediaPlayer.setOnCompletionListener(completionListener);
					mediaPlayer.setOnErrorListener(errorListener);
					mediaPlayer.setOnInfoListener(infoListener);
					mediaPlayer.setOnPreparedListener(preparedListener);
					mediaPlayer.setOnSeekCompleteListener(seekCompleteListener);
					mediaPlayer.setOnVideoSizeChangedListener(videoSizeListener);
					surfaceView.setVisibility(View.VISIBLE);
					mStartWhenPrepared = true;
					mSeekWhenPrepared = 0;
					mediaPlayer.reset();
					setPlayerState(PlayerStates_Idle);
				}
			} else if ((1 == what && extra == -2147483648) || MediaPlayer.MEDIA_ERROR_IO == extra) {
				mediaPlayer.reset();
				//meidaPlayer紧急挂掉，不能继续后续操作
				setPlayerState(PlayerStates_Idle);
			}

			// Error code -38 is recorded in the state but not forwarded to the callback. Returning
			// true in every path tells MediaPlayer the error was handled, so it does not go on to
			// call onCompletion.
			if (-38 != what) {
				MpLog.info("SysMediaPlayer", "OnErrorListener",
						"emit EVENT_MEDIA_PLAY_ERROR what=" + what + " extra="
								+ extra);
				callback.onMediaEvent(109,
						bundle);
			}
			return true;

		}

	}

	/**
	 * Notification that the position of a seek request on a MediaPlayer has
	 * completed.
	 */
	public class SeekCompleteListener implements MediaPlayer.OnSeekCompleteListener {
		@Override
		public void onSeekComplete(MediaPlayer mp) {
			MpLog.info("SysMediaPlayer", "OnSeekCompleteListener",
					"mPlayerState = " + mPlayerState);
			if (callback != null) {
				callback.onMediaEvent(113,
						null);
			}
			// A seek restarts playback only when a surface exists and the player is Prepared or
			// already Playing. A seek done while Paused leaves the player paused.
			if ((mStartWhenPrepared)
					&& (surfaceHolder != null)
					&& ((mPlayerState == PlayerStates_Prepared) || (mPlayerState == PlayerStates_Playing))) {
				MpLog.info("SysMediaPlayer", "OnSeekCompleteListener",
						"start MediaPlay");
				mediaPlayer.start();
				setPlayerState(PlayerStates_Playing);
			}
		}
	};

	public class InfoListener implements MediaPlayer.OnInfoListener {
		@Override
		public boolean onInfo(MediaPlayer mp, int what, int extra) {

			Bundle bundle = new Bundle();
			switch (what) {
			// Two info codes are reported to the callback as error events, with the same bundle
			// layout that onError builds.
			case MediaPlayer.MEDIA_INFO_VIDEO_TRACK_LAGGING:
				MpLog.info("SysMediaPlayer",
						"MEDIA_INFO_VIDEO_TRACK_LAGGING");
				bundle.putInt("type", 304302);
				bundle.putInt("what", what);
				bundle.putInt("extra", extra);
				bundle.putString("BIString",
						304302 + "_" + what
								+ "_" + extra);
				MpLog.info("SysMediaPlayer", "OnInfoListener",
						"simulate EVENT_MEDIA_PLAY_ERROR when MEDIA_INFO_VIDEO_TRACK_LAGGING");
				callback.onMediaEvent(109, bundle);
				break;
			case MediaPlayer.MEDIA_INFO_BAD_INTERLEAVING:
				MpLog.debug("SysMediaPlayer",
						"MEDIA_INFO_BAD_INTERLEAVING");
				bundle.putInt("type", 304302);
				bundle.putInt("what", what);
				bundle.putInt("extra", extra);
				bundle.putString("BIString",
						304302 + "_" + what
								+ "_" + extra);
				MpLog.info("SysMediaPlayer", "OnInfoListener",
						"simulate EVENT_MEDIA_PLAY_ERROR when MEDIA_INFO_BAD_INTERLEAVING");
				callback.onMediaEvent(109, bundle);
				break;
			case MediaPlayer.MEDIA_INFO_BUFFERING_START:
				// This flag also controls onBufferingUpdate forwarding and whether onPrepared
				// defers its events.
				mBuffering = true;
				MpLog.info("SysMediaPlayer",
						"OnInfoListener", "emit MEDIA_INFO_BUFFERING_START");
				callback.onMediaEvent(103, bundle);
				break;
			case MediaPlayer.MEDIA_INFO_BUFFERING_END:
				mBuffering = false;
				MpLog.info("SysMediaPlayer",
						"OnInfoListener", "emit MEDIA_INFO_BUFFERING_END");
				callback.onMediaEvent(105,
						bundle);
				// Sends the prepared and start events that onPrepared held back, then clears the
				// flag so they are sent only once.
				if (mPendingStart) {
					MpLog.info(
							"SysMediaPlayer",
							"OnInfoListener",
							"simtlate EVENT_MEDIA_PREPARED EVENT_MEDIA_STARTPLAY when MEDIA_INFO_BUFFERING_END");
					callback.onMediaEvent(112, bundle);
					callback.onMediaEvent(106, bundle);
					mPendingStart = false;
				}
				break;
			case MediaPlayer.MEDIA_INFO_NOT_SEEKABLE:
				MpLog.info("SysMediaPlayer", "OnInfoListener",
						"MEDIA_INFO_NOT_SEEKABLE");
				callback.onMediaEvent(111, bundle);
				break;
			default:
				MpLog.debug("SysMediaPlayer", "default what " + what + " " + extra);
				break;
			}
			// Always returns false, so the info is treated as not consumed.
			return false;
		}

	};

	public class VideoSizeChangedListener implements
			MediaPlayer.OnVideoSizeChangedListener {

		@Override
		public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
			MpLog.info("SysMediaPlayer", "OnVideoSizeChangedListener "
					+ width + " " + height);
			// Reports of zero size and repeats of the current size are ignored. A change to
			// 1280x720 resizes the surface buffer, requests a new layout and emits event 500.
			if ((mVideoPixelWidth != width || mVideoPixelHeight != height)
					&& height > 0 && width > 0) {

				mVideoPixelWidth = width;
				mVideoPixelHeight = height;
				SurfaceHolder holder = surfaceView.getHolder();
				holder.setFixedSize(mVideoPixelWidth, mVideoPixelHeight);
				surfaceView.requestLayout();
				callback.onMediaEvent(500, new Bundle());
			}

		}

	}

	public SurfaceHolder.Callback surfaceCallback = new SurfaceHolder.Callback() {
		@Override
		public void surfaceChanged(SurfaceHolder holder, int format,
				int width, int height) {
			MpLog.info("SysMediaPlayer", "surfaceChanged" + width + " "
					+ height);
			// The buffer matches the video's pixel size while a player is active and the size is
			// known. Otherwise it takes the surface's own width and height, such as 1920x1080
			// before any video is loaded.
			if (mediaPlayer != null && holder != null && isPlaying()
					&& 0 < mediaPlayer.getVideoHeight()
					&& 0 < mediaPlayer.getVideoWidth()) {
				holder.setFixedSize(mediaPlayer.getVideoWidth(),
						mediaPlayer.getVideoHeight());
			} else {
				holder.setFixedSize(width, height);
			}

		}

		@Override
		public void surfaceCreated(SurfaceHolder holder) {
			MpLog.info("SysMediaPlayer", "surfaceCreate");
			// After a server-death rebuild mediaPlayer is not null, so only a player that was
			// never created stops this handler early.
			if (mediaPlayer == null) {
				return;
			}
			synchronized (SYNC_OBJECT) {
				MpLog.debug("SysMediaPlayer", "surfaceCreated SYNC_OBJECT");
				surfaceHolder = holder;
				if (mUrlToPlay == null) {
					MpLog.debug("SysMediaPlayer",
							"surfaceCreated url_to_play == null");
					return;
				}
			}
			MpLog.debug("SysMediaPlayer", "surfaceCreated SYNC_OBJECT end");
			// An inactive player is opened again from mUrlToPlay at the saved position. A paused
			// player only gets the new display and a pause request. A Prepared player is attached
			// and started directly.
			if (!isPlaying()) {
				MpLog.info("SysMediaPlayer",
						"surfaceCreate", "setDataSourceAndPlay");
				/* 再次创建surface也应该重复之前的动作  */
				open(mUrlToPlay, mSeekWhenPrepared);
			} else if (needsSurfaceRebind()) {
				mediaPlayer.setDisplay(surfaceHolder);
				pause();
			} else if (mPlayerState == PlayerStates_Prepared) {
				try {
					mediaPlayer.setDisplay(surfaceHolder);
					mediaPlayer.start();
					setPlayerState(PlayerStates_Playing);
					if (!mPendingStart) {
						callback.onMediaEvent(106, new Bundle());
					}
					
				} catch (IllegalStateException e) {
					e.printStackTrace();
					Bundle bundle = new Bundle();
					bundle.putString("exception", "IllegalStateException-surfaceCreated");				
					callback.onMediaEvent(109, bundle);
				}
			}
		}

		@Override
		public void surfaceDestroyed(SurfaceHolder holder) {
			MpLog.debug("SysMediaPlayer", "surfaceDestroyed");
						
			try { 
				// The context check skips pausing and detaching once release() has run. The saved
				// position, which may be -1 if it could not be read, is passed to open by the next
				// surfaceCreated.
				if ((mediaPlayer != null)
						&& context != null && isPlaying()) {
					mSeekWhenPrepared = (int) getCurrentPosition();
					MpLog.info("SysMediaPlayer", "surfaceDestroyed at "
							+ mSeekWhenPrepared);
					// One specific device model is stopped instead of paused when its surface goes
					// away.
					if(!DeviceUtil.getDeviceModel().equals("MagicBox_beta")){
						pause();
					}else{
						stop();
					}
					
				}
				synchronized (SYNC_OBJECT) {
					MpLog.debug("SysMediaPlayer",
							"surfaceDestroyed SYNC_OBJECT");
					surfaceHolder = null;
				}
				// The player is detached from the dying surface after surfaceHolder is cleared, so
				// no start path above can reuse the old holder.
				if (mediaPlayer != null && context != null) {
					mediaPlayer.setDisplay(null);
				}
			} catch (Exception e) {
				e.printStackTrace();
				// Any failure while tearing down the surface puts the player in Error and reports
				// event 109 when a callback is set.
				setPlayerState(PlayerStates_Error);				
				Bundle bundle = new Bundle();
				bundle.putString("exception", e.getMessage());
				if (callback != null) {
					callback.onMediaEvent(109, bundle);
				}
			}
			MpLog.debug("SysMediaPlayer",
					"surfaceDestroyed SYNC_OBJECT end");

		}

	};

	/**
	 * Command handed to the worker at construction. It stops and resets the player from any active
	 * state and returns it to Idle.
	 */
	public class StopTask implements PlayerCommandHelper.PlayerCommand {
		public final NativePlayer owner = NativePlayer.this;

		@Override
		public void execute() {
			if (mediaPlayer == null) {
				return;
			}
			try {
				if ((mPlayerState == PlayerStates_Prepared
						|| mPlayerState == PlayerStates_Preparing
						|| mPlayerState == PlayerStates_Playing
						|| mPlayerState == PlayerStates_Paused || mPlayerState == PlayerStates_PlaybackCompleted)) {
					mSuppressEvents = true;
					MpLog.info("SysMediaPlayer", "doStop", "stop called in state " +mPlayerState);					
					// MediaPlayer.stop() is not a valid call while preparing and would throw, so a
					// preparing player is only reset.
					if(mPlayerState!=PlayerStates_Preparing){
						mediaPlayer.stop();
					}					
					mediaPlayer.reset();
					setPlayerState(PlayerStates_Idle);
					if(null!= callback){
						callback.onMediaEvent(131, new Bundle());
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				setPlayerState(PlayerStates_Error);
			} finally {
			
				// The URL is cleared on every path, including failures, except on one device
				// model, where it is kept.
				if(!DeviceUtil.getDeviceModel().equals("MagicBox_beta")){mUrlToPlay = null;}
			}
		}
	}

	/**
	 * True when the player exists and is either Paused or not set to start after preparing. In
	 * that case surfaceCreated only reattaches the display and requests a pause.
	 */
	public boolean needsSurfaceRebind() {
		return mediaPlayer != null
				&& (mPlayerState == PlayerStates_Paused || !mStartWhenPrepared);
	}
}
