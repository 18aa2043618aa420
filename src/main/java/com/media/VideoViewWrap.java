/*
 * Wraps an IVideoView (a VideoViewInternal when none is given) behind IMediaControl, turning
 * player callbacks and control calls into a numeric status plus events for weakly held
 * subscribers. Every event goes first to an optional intercept listener, and when it returns true
 * the subscribers are not told. mCurrentState holds what has been reported and mTargetState what
 * the caller last asked for; onPrepared and onInfo reconcile the two. A nested Handler polls the
 * view once a second to report progress and to send a late buffering-end event. setVideoPath
 * resets the requested state, so a start or pause made before it does not carry over to the new
 * source.
 */
package com.media;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.setting.WSetting;
import com.nornezo.module.log.WLog;

import java.lang.ref.WeakReference;
import java.util.concurrent.CopyOnWriteArrayList;

public class VideoViewWrap implements IMediaControl,
		IMediaPlayer.OnPreparedListener, IMediaPlayer.OnInfoListener,
		IMediaPlayer.OnCompletionListener, IMediaPlayer.OnErrorListener,
		IMediaPlayer.OnSeekCompleteListener {
	/**
	 * Shared by reference with ProgressHandler, so observers added later also get progress events.
	 * Weak references mean an observer that nothing else holds is dropped silently; cleared
	 * entries stay in the list and are skipped. The copy-on-write list lets removeObserver delete
	 * entries while it iterates.
	 */
	CopyOnWriteArrayList<WeakReference<IMediaListener>> mSubscribers = new CopyOnWriteArrayList<WeakReference<IMediaListener>>();
	/**
	 * Starts as a reference to null, so every event goes to subscribers until setInterceptListener
	 * is called.
	 */
	private WeakReference<IMediaInterceptListener> mInterceptListener = new WeakReference<IMediaInterceptListener>(
			null);
	IVideoView mVideoView;
	private String mVideoPath;
	private String mSuspendVideoPath;
	/**
	 * Position waiting to be applied once preparation finishes; -1 means none is pending.
	 */
	private int	mSuspendTimeMills = -1;
	private boolean isPrepared;
	/**
	 * Read from UrlProperty in setVideoPath; it stays 0, which allows no retries, until a property
	 * sets it, and a null property keeps the last value.
	 */
	private int maxPlayRetry = 0;
	/**
	 * Consecutive retries since the last successful preparation; onPrepared resets it.
	 */
	private int errorRetryCount;
	private ProgressHandler progressHandler;
	

	/**
	 * Last status reported to listeners.
	 */
	private int mCurrentState = 0;
	/**
	 * Status the caller last asked for through start or pause (4 or 5); it is 0 after
	 * setVideoPath, suspend or stop, and -1 after an error that was not retried.
	 */
	private int mTargetState = 0;
	/**
	 * Kept so onError can reload the source with the same options.
	 */
	private UrlProperty mUrlProptyBackup;

	public VideoViewWrap(Context context) {
		createVideoView(context, null);
	}

	public VideoViewWrap(Context context, IVideoView videoView) {
		createVideoView(context, videoView);
	}

	/**
	 * Focus is turned off so the view takes neither key nor touch focus. The progress handler uses
	 * Handler's no-argument constructor, so the creating thread needs a Looper and is the one that
	 * handles progress ticks.
	 */
	private void createVideoView(Context context, IVideoView videoView) {
		if(videoView == null){
			videoView = new VideoViewInternal(context.getApplicationContext());
		}
		this.mVideoView = videoView;

		mVideoView.getView().setFocusable(false);
		mVideoView.getView().setFocusableInTouchMode(false);

		mVideoView.setOnPreparedListener(this);
		mVideoView.setOnInfoListener(this);
		mVideoView.setOnCompletionListener(this);
		mVideoView.setOnErrorListener(this);
		mVideoView.setOnSeekCompleteListener(this);

		// mCurrentState already starts at 0, so this call reports nothing.
		setPlayerStatus(0);
		progressHandler = new ProgressHandler(mVideoView, mSubscribers, mInterceptListener);
	}

	@Override
	public View getVideoView(){
		return mVideoView.getView();
	}

	/**
	 * Skipping unchanged values keeps listeners from getting the same status twice, for example
	 * when onPrepared re-applies 4 after start has already set it.
	 */
	private void setPlayerStatus(int status){
		if(mCurrentState != status){
			mCurrentState = status;
			PostOnStatusChanged(null, status);
			Log.i("autotest", "Status:" + status);
		}
	}
	
	public void setVolume(float left, float right) {
		if(mVideoView != null){
			mVideoView.setVolume(left, right);
		}
	}
	public void abandonScreenCrontrol(boolean abandon){
		if(mVideoView != null){
			mVideoView.setConfig("player.screen.abandonControl", abandon);
		}
	}
	
	@Override
	public void onPrepared(IMediaPlayer mp) {
		// Must be set before the pending seek below, so seekTo acts on the player instead of
		// storing the position again.
		isPrepared = true;
		int duration = mVideoView.getDuration();
		progressHandler.updateDuration(duration);
		Log.i("autotest", "TotalDuration:" + duration);
		setPlayerStatus(2);
		// A position saved by suspend, or by a seek made during preparation, is applied here. The
		// settings flag chooses start-then-seek or seek-then-start, and either way seekTo clears
		// the pending value.
		if(mSuspendTimeMills != -1){
			if(WSetting.getBoolean("player.seek.from.url")){
				start();
				seekTo(mSuspendTimeMills);
			} else {
				seekTo(mSuspendTimeMills);
				start();
			}
		}
		// Clearing every pending message and callback first keeps a single one-second progress
		// loop running when preparation happens more than once.
		progressHandler.removeCallbacksAndMessages(null);
		progressHandler.sendEmptyMessage(0);
		postOnPrepareComplete();

		// apply the state requested while preparing
		if (mTargetState == 4) {
			// Example: start called while status is 1 leaves status at 1 and the target at 4; here
			// status goes to 2 and then to 4.
			setPlayerStatus(4);
		} else if (mTargetState == 5) {
			setPlayerStatus(5);
		}
		errorRetryCount = 0;
	}

	@Override
	public boolean onInfo(IMediaPlayer mp, int what, int extra) {
		switch (what){
		// While a pause is requested the status stays paused.
		case MediaPlayer.MEDIA_INFO_BUFFERING_START:
            if(mTargetState != 5){
            	setPlayerStatus(3);
            }
            // The position at buffering start lets ProgressHandler send its own buffering-end once
            // playback is more than 2000 ms past it. A start at position 0 never qualifies, since
            // the mark must be above 0.
            progressHandler.updateBufferTime(getCurrentPosition());
			break;
        case MediaPlayer.MEDIA_INFO_BUFFERING_END:
            if(mTargetState != 5){
            	setPlayerStatus(4);
            }
            // A real buffering-end clears the mark, so ProgressHandler does not send a second one.
            progressHandler.updateBufferTime(-1);
            break;
		default:
			break;
			
		}
		postOnInfo(what, extra);
		return false;
	}
	@Override
	public void onCompletion(IMediaPlayer mp) {
		// Drops a queued progress message; status 6 lets a later start move back to 4.
		progressHandler.removeMessages(0);
		setPlayerStatus(6);
		postOnCompletion();
		
	}
	@Override
	public boolean onError(IMediaPlayer mp, int what, int extra) {
		progressHandler.removeMessages(0);
		// only these errors are retried; others fail right away
		if (what == IMediaPlayer.MEDIA_ERROR_IO  || what == IMediaPlayer.MEDIA_ERROR_TIMED_OUT 
				|| what == IMediaPlayer.MEDIA_ERROR_UNKNOWN || what == IMediaPlayer.MEDIA_ERROR_SERVER_DIED) {
            // Example with a maximum of 2: the first two such errors reload and restart, and the
            // third falls through, resets the count and reports the error.
            if (!TextUtils.isEmpty(mVideoPath) && errorRetryCount < maxPlayRetry) {
            	errorRetryCount++;
                int curPos = getCurrentPosition();
                // When the duration is known the old position is restored; seekTo either seeks at
                // once or, while isPrepared is false, keeps curPos for onPrepared.
                if (getDuration() > 0) {
                	setVideoPath(mVideoPath,mUrlProptyBackup);
                	seekTo(curPos);
                } else {
                	setVideoPath(mVideoPath,mUrlProptyBackup);
                }
                start();
                WLog.d("VideoView", "retry count: " + errorRetryCount);
                // Returning here skips the error status and onError events, so listeners see only
                // the restart events that setVideoPath sends.
                return false;
            }
    		errorRetryCount = 0;
        }
		// Both states go to -1, so onPrepared does not re-apply an earlier start or pause request.
		setPlayerStatus(-1);
		mTargetState = -1;
		postOnError(what, extra);
		return false;
	}

	@Override
	public void onSeekComplete(IMediaPlayer mp) {
		postOnSeekcomplete();
	}

	@Override
	public void setVideoPath(String path,UrlProperty property) throws IllegalArgumentException {
		// The empty check runs first, so an empty path throws even when there is no view.
		if(TextUtils.isEmpty(path)){
			throw new IllegalArgumentException("video path is empty!");
		}
		if (mVideoView == null) {
			return;
		}
		// A null property keeps the previous retry limit, but the property itself is always
		// stored, null included.
		if(property!=null){
			Log.i("autotest", "FilmName:" + property.getResourceName());
			maxPlayRetry = property.getMaxRetryCount();
		}
		mUrlProptyBackup = property;
		// Duration and buffer mark are cleared, so progress reports a duration of -1 and no stale
		// buffering-end until the new source is prepared.
		progressHandler.updateDuration(-1);
		progressHandler.updateBufferTime(-1);
		Log.i("autotest", "url:" + path);
		postOnStart();
		if(property != null){
			IMediaControl.PreferPlayer preferPlayer = property.getPreferPlayer();
			// A null or unlisted preferred player leaves the view's earlier choice in place.
			// SYSTEM and ArcSoft both map to SYSTEM, and only the two Exo choices forward DRM
			// settings, with ExoV2 also passing an extra payload.
			if(preferPlayer != null)
				switch (preferPlayer) {
				case DEFAULT:
					mVideoView.setPreferPlayer(IVideoView.PreferPlayer.DEFAULT);
					break;	
				case IJK:
					mVideoView.setPreferPlayer(IVideoView.PreferPlayer.IJKPlayer);
					break;			
				case SYSTEM:
				case ArcSoft:
					mVideoView.setPreferPlayer(IVideoView.PreferPlayer.SYSTEM);
					break;
				case sony_mtk:
					mVideoView.setPreferPlayer(IVideoView.PreferPlayer.MTKPlayer);
					break;
				case Exo:
					mVideoView.setPreferPlayer(IVideoView.PreferPlayer.EXOPlayer);
					mVideoView.setConfig("Drm.laurl", property.getDrmLaurl());
					mVideoView.setConfig("Drm.token", property.getDrmToken());
					break;
				case ExoV2:
					mVideoView.setPreferPlayer(IVideoView.PreferPlayer.EXOPlayerV2);
					mVideoView.setConfig("Drm.laurl", property.getDrmLaurl());
					mVideoView.setConfig("Drm.token", property.getDrmToken());
					mVideoView.setConfig("player.payload", property.getExtraData());
					break;
				case InjectPlayer:
					mVideoView.setPreferPlayer(IVideoView.PreferPlayer.InjectPlayer);
					break;
				case Hisense:
					mVideoView.setPreferPlayer(IVideoView.PreferPlayer.Hisense);
					break;
				case Hisense_Demand:
					mVideoView.setPreferPlayer(IVideoView.PreferPlayer.Hisense_Demand);
					break;
				default:
					break;
				}
		} else {
			mVideoView.setPreferPlayer(IVideoView.PreferPlayer.DEFAULT);
		}
		// Status 1 and target 0 are set before the view gets the path, so a start request from the
		// previous source is not carried into this one.
		setPlayerStatus(1);
		mTargetState = 0;
		// The property is not passed on; only the preferred player and the config set above reach
		// the view.
		mVideoView.setVideoPath(path,null);
		mVideoPath = path;
		postOnPreparing();
	}

	/**
	 * Before the first preparation, or after stop or suspend, this is a full setVideoPath.
	 * Otherwise the source is swapped through a config key with stop, start and preparing events,
	 * while mVideoPath, the stored property and isPrepared stay as they were, so an error retry
	 * reloads the earlier path.
	 */
	public void switchVideo(String path,UrlProperty property) throws IllegalArgumentException {
		if (mVideoView == null) {
			return;
		}
		if(!isPrepared){
			setVideoPath(path, property);
			return;
		}
		postOnStop();
		postOnStart();
		postOnPreparing();
		mVideoView.setConfig("player.source.switch", path);
	}
	
	/**
	 * setConfig's result decides the outcome: -1 throws IllegalStateException, -2 throws
	 * UnsupportedOperationException, and any other value means success.
	 */
	void setPlaySpeed(Float speedFactor) throws UnsupportedOperationException, IllegalStateException{
		if (mVideoView == null) {
			throw new IllegalStateException();
		}
		int result = mVideoView.setConfig("Player.speed", speedFactor);
		if(result == -1){
			throw new IllegalStateException();
		} else if(result == -2){
			throw new UnsupportedOperationException();
		}
		
	}
	
	/**
	 * Returns this so calls can be chained.
	 */
	public VideoViewWrap setScaleType(IVideoView.ScaleType scaleType) {
		if (mVideoView == null) {
			return this;
		}
		mVideoView.setScaleType(scaleType);
		return this;
	}
	
	@Override
	public void setVideoClips(int clipStart, int clipEnd) {
		if (mVideoView == null) {
			return;
		}
	}
	@Override
	public void start() {
		if (mVideoView == null) {
			return;
		}
		// Status moves to 4 only from 2, 5 or 6. During preparation (1) or buffering (3) only the
		// target is recorded, for onPrepared or the buffering-end callback to apply.
		if(mCurrentState == 5 || mCurrentState == 2 || mCurrentState == 6){
			setPlayerStatus(4);
		}
		
		mTargetState = 4;
		mVideoView.start();
	}

	@Override
	public void resume(String path) {
		if (mVideoView == null) {
			return;
		}
		// An empty path restores the source kept by suspend, which works once because the path is
		// then cleared, and does not call the view's start. The saved position is applied in
		// onPrepared. A given path is loaded and started at once.
		if(TextUtils.isEmpty(path)){
			if(TextUtils.isEmpty(mSuspendVideoPath)){
				throw new IllegalStateException("call resume in a wrong state! did you call suspend before?");
			} else {
				mVideoView.setVideoPath(mSuspendVideoPath, null);
				mSuspendVideoPath = null;
				postOnResume();
			}
		} else {
			mVideoView.setVideoPath(path, null);
			mVideoView.start();
			postOnResume();
		}
		mTargetState = 4;
	}

	@Override
	public void pause() {
		if (mVideoView == null) {
        	return;
        }
		// Status is set before the view pauses, so listeners see 5 even while preparing;
		// onPrepared then moves 2 back to 5 because of the target.
		setPlayerStatus(5);
		mTargetState = 5;
		mVideoView.pause();
		postOnPause();
	}

	@Override
	public void suspend() {
		if (mVideoView == null) {
			return;
		}
		// Keeps the path and position for resume. Unlike stopPlayback it sends no events and
		// leaves the status unchanged, but it clears isPrepared, so later seeks are deferred.
		mSuspendVideoPath = mVideoPath;
		mSuspendTimeMills = mVideoView.getCurrentPosition();
		mVideoView.stopPlayback();
		isPrepared = false;
		mTargetState = 0;
	}

	@Override
	public void seekTo(int millis) {
		if (mVideoView == null) {
			return;
		}
        // before preparation the position is kept and applied in onPrepared
        if (isPrepared) {
			Log.i("autotest", "seek StartTime:" + mVideoView.getCurrentPosition());
			Log.i("autotest", "seek EndTime:" + millis);
            mVideoView.seekTo(millis);
            postOnSeeking();
            // A direct seek cancels any pending one, so onPrepared does not repeat it.
            mSuspendTimeMills = -1;
        }else{
        	mSuspendTimeMills = millis;
        }
	}

	@Override
	public void stopPlayback() {
		if (mVideoView != null) {
			// Acts once per session: with status already 0 nothing is stopped and no stop event is
			// sent. Progress callbacks are removed and status 0 is reported before listeners get
			// onStop and the view stops.
			if(mCurrentState != 0){
				progressHandler.stopProgress();
				setPlayerStatus(0);
				mTargetState = 0;
				postOnStop();
				mVideoView.stopPlayback();
				isPrepared = false;
			}
		}
	}
	
	@Override
	public void stopPlayback(boolean needReset) {
		// needReset is not read; both forms behave the same.
		stopPlayback();
	}

	@Override
	public int getDuration() {
		if (mVideoView == null) {
			return 0;
		}
		return mVideoView.getDuration();
	}

	@Override
	public int getCurrentPosition() {
		if (mVideoView == null) {
			return 0;
		}
		return mVideoView.getCurrentPosition();
	}

	@Override
	public boolean isPlaying() {
		if (mVideoView == null) {
			return false;
		}
		return mVideoView.isPlaying();
	}

	/**
	 * Also true before any source is set and after stop or suspend, not only while a source
	 * prepares.
	 */
	@Override
	public boolean isPreparing() {
		return !isPrepared;
	}

	@Override
	public int getVideoWidth() {
		return mVideoView.getVideoWidth();
	}

	@Override
	public int getVideoHeight() {
		return mVideoView.getVideoHeight();
	}

	/**
	 * Same answer as isPlaying, so a paused source counts as not in playback.
	 */
	@Override
	public boolean isInPlaybackState() {
		if (mVideoView == null) {
			return false;
		}
		return mVideoView.isPlaying();
	}

	@Override
	public int getCurrentADPosition() {
		return 0;
	}

	@Override
	public int getCurrentADDuration() {
		return 0;
	}

	@Override
	public void addObserver(IMediaListener listener) {
		if (listener == null) {
			return;
		}
		// Adding the same listener twice gives two entries and two calls per event.
		mSubscribers.add(new WeakReference<IMediaListener>(listener));
	}

	@Override
	public void removeObserver(IMediaListener listener) {
		if (listener == null) {
			return;
		}
		// Every live entry equal to the listener is removed; iterating the copy-on-write snapshot
		// allows removal inside the loop.
		for (WeakReference<IMediaListener> mediaListener : mSubscribers) {
			IMediaListener wObj = mediaListener.get();
			if (wObj != null && wObj.equals(listener)) {
				mSubscribers.remove(mediaListener);
			}
		}
	}

	@Override
	public void setInterceptListener(IMediaInterceptListener listener) {
		// A null listener is allowed and sends every event to subscribers. The handler gets the
		// new reference as well, since it still holds the old one.
		mInterceptListener = new WeakReference<IMediaInterceptListener>(listener);
		if(progressHandler != null){
			progressHandler.setInterceptListener(mInterceptListener);
		}
	}

	@Override
	public IMediaControl getMediaControl() {
		return this;
	}

	/**
	 * Each post method follows one pattern: the intercept listener, if still alive, sees the event
	 * first, and returning true stops it; otherwise every live subscriber gets it in list order.
	 * The player argument passed on is always null.
	 */
	public void postOnStart() {
		IMediaInterceptListener intercept = mInterceptListener.get();
		if (intercept != null
				&& intercept.onStart(null)) {
			
			return;
		}
		for (WeakReference<IMediaListener> mediaListener : mSubscribers) {
			IMediaListener observer = mediaListener.get();
			if (observer != null) {
				observer.onStart(null);
			}

		}
	}

	public void postOnPreparing() {
		IMediaInterceptListener intercept = mInterceptListener.get();
		if (intercept != null
				&& intercept.onPreparing(null)) {
			
			return;
		}
		for (WeakReference<IMediaListener> mediaListener : mSubscribers) {
			IMediaListener observer = mediaListener.get();
			if (observer != null) {
				observer.onPreparing(null);
			}

		}
	}

	public void postOnPrepareComplete() {
		IMediaInterceptListener intercept = mInterceptListener.get();
		if (intercept != null
				&& intercept.onPrepareComplete(null)) {
			return;
		}
		for (WeakReference<IMediaListener> mediaListener : mSubscribers) {
			IMediaListener observer = mediaListener.get();
			if (observer != null) {
				observer.onPrepareComplete(null);
			}

		}
	}

	public void postOnSeeking() {
		IMediaInterceptListener intercept = mInterceptListener.get();
		if (intercept != null
				&& intercept.onSeeking(null)) {
			return;
		}
		for (WeakReference<IMediaListener> mediaListener : mSubscribers) {
			IMediaListener observer = mediaListener.get();
			if (observer != null) {
				observer.onSeeking(null);
			}

		}

	}

	public void postOnSeekcomplete() {
		IMediaInterceptListener intercept = mInterceptListener.get();
		if (intercept != null
				&& intercept.onSeekComplete(null)) {
			return;
		}
		for (WeakReference<IMediaListener> mediaListener : mSubscribers) {
			IMediaListener observer = mediaListener.get();
			if (observer != null) {
				observer.onSeekComplete(null);
			}

		}

	}

	public void postOnPause() {
		IMediaInterceptListener intercept = mInterceptListener.get();
		if (intercept != null
				&& intercept.onPause(null)) {
			return;
		}
		for (WeakReference<IMediaListener> mediaListener : mSubscribers) {
			IMediaListener observer = mediaListener.get();
			if (observer != null) {
				observer.onPause(null);
			}

		}

	}

	public void postOnResume() {
		IMediaInterceptListener intercept = mInterceptListener.get();
		if (intercept != null
				&& intercept.onResume(null)) {
			return;
		}
		for (WeakReference<IMediaListener> mediaListener : mSubscribers) {
			IMediaListener observer = mediaListener.get();
			if (observer != null) {
				observer.onResume(null);
			}

		}
	}

	public void postOnStop() {
		IMediaInterceptListener intercept = mInterceptListener.get();
		if (intercept != null
				&& intercept.onStop(null)) {
			return;
		}
		for (WeakReference<IMediaListener> mediaListener : mSubscribers) {
			IMediaListener observer = mediaListener.get();
			if (observer != null) {
				observer.onStop(null);
			}

		}
	}

	public void postOnCompletion() {
		IMediaInterceptListener intercept = mInterceptListener.get();
		if (intercept != null
				&& intercept.onCompletion(null)) {
			return;
		}
		for (WeakReference<IMediaListener> mediaListener : mSubscribers) {
			IMediaListener observer = mediaListener.get();
			if (observer != null) {
				observer.onCompletion(null);
			}

		}
	}

	/**
	 * what and extra pass through unchanged, including after retries run out.
	 */
	public void postOnError(int what, int extra) {
		IMediaInterceptListener intercept = mInterceptListener.get();
		if (intercept != null
				&& intercept.onError(null, what, extra)) {
			return;
		}
		for (WeakReference<IMediaListener> mediaListener : mSubscribers) {
			IMediaListener observer = mediaListener.get();
			if (observer != null) {
				observer.onError(null, what, extra);
			}

		}
	}

	public void postOnInfo(int what, int extra) {
		IMediaInterceptListener intercept = mInterceptListener.get();
		if (intercept != null
				&& intercept.onInfo(null, what, extra)) {
			return;
		}
		for (WeakReference<IMediaListener> mediaListener : mSubscribers) {
			IMediaListener observer = mediaListener.get();
			if (observer != null) {
				observer.onInfo(null, what, extra);
			}

		}
	}

	/**
	 * setPlayerStatus passes null for mp, so listeners never receive a player here.
	 */
	private void PostOnStatusChanged(MediaPlayer mp, int statusCode) {
		IMediaInterceptListener intercept = mInterceptListener.get();
		if (intercept != null
				&& intercept
						.onStatusChanged(mp, statusCode)) {
			
			return;
		}
		for (WeakReference<IMediaListener> mediaListener : mSubscribers) {
			IMediaListener observer = mediaListener.get();
			if (observer != null) {
				observer.onStatusChanged(mp, statusCode);
			}

		}
	}

	/**
	 * Runs the progress loop: message 0 triggers handleMessage, which posts mRunable one second
	 * later to send message 0 again. It shares the wrapper's subscriber list and holds the view
	 * weakly, so rescheduling ends once the view is collected.
	 */
	static class ProgressHandler extends Handler{
		WeakReference<IVideoView> mVideoView;
		CopyOnWriteArrayList<WeakReference<IMediaListener>> mListeners;
		WeakReference<IMediaInterceptListener> mInterceptListener;
		/**
		 * -1 until onPrepared supplies a duration; it is reported as is in onProgress.
		 */
		private int mDuration = -1;
		/**
		 * Position where buffering began, or -1 when no buffering-end is owed.
		 */
		private int mBufferingTime = -1;
		private Runnable mRunable = new Runnable() {
			
			@Override
			public void run() {
				sendEmptyMessage(0);
			}
		};
		public ProgressHandler(IVideoView videoView,
				CopyOnWriteArrayList<WeakReference<IMediaListener>> subscribers,
				WeakReference<IMediaInterceptListener> interceptListener) {
			mVideoView = new WeakReference<IVideoView>(videoView);
			mListeners = subscribers;
			mInterceptListener = interceptListener;
		}
		
		public void setInterceptListener(WeakReference<IMediaInterceptListener> interceptListener){
			this.mInterceptListener = interceptListener;
			
		}
		public void updateDuration(int duration){
			mDuration = duration;
		}
		public void updateBufferTime(int time){
			mBufferingTime = time;
		}
		
		/**
		 * Removes the scheduled runnable but not a queued message 0.
		 */
		public void stopProgress(){
			removeCallbacks(mRunable);
		}
		
		@Override
		public void handleMessage(Message msg) {
			if(mListeners == null || mVideoView == null || mInterceptListener == null ){
				return;
			}
			try {
				if (mVideoView.get() != null) {
					// Rescheduling comes before the playing check and before anything that can
					// throw, so the loop keeps ticking while paused and after a caught exception;
					// pausing only stops the reports. A collected view skips rescheduling, yet
					// this pass still reports position 0.
					postDelayed(mRunable, 1000);
					if (!mVideoView.get().isPlaying()) {
						return;
					}
				}
				int currtPosition =0;
				int percent = 0;
				IVideoView view = mVideoView.get();
				if(view != null){
					currtPosition = view.getCurrentPosition();
					percent = view.getBufferPercentage();
				}
				// playback has passed the buffering start point: report buffering end
				if (mBufferingTime > 0&&mDuration > 0 && currtPosition > mBufferingTime + 2000) {
					// Example: buffering began at 10000 ms, and at position 12500, which is past
					// 12000, a buffering-end goes out, routed like the wrapper's own events.
					IMediaInterceptListener intercept = mInterceptListener.get();
					if (intercept == null
							|| !intercept.onInfo(null, MediaPlayer.MEDIA_INFO_BUFFERING_END, 0)){
						for (WeakReference<IMediaListener> mediaListener : mListeners) {
							IMediaListener observer = mediaListener.get();
							if (observer != null) {
								observer.onInfo(null, MediaPlayer.MEDIA_INFO_BUFFERING_END, 0);
							}

						}
					}
					// Clearing the mark makes this buffering-end fire only once per buffering
					// start.
					mBufferingTime = -1;
				}
				
				// Progress goes out on every tick while playing, using the last known duration and
				// the view's buffer percentage.
				IMediaInterceptListener intercept = mInterceptListener.get();
				if (intercept == null
						|| !intercept.onProgress(currtPosition, mDuration,percent)){
					for (WeakReference<IMediaListener> mediaListener : mListeners) {
						IMediaListener observer = mediaListener.get();
						if (observer != null) {
							observer.onProgress(currtPosition, mDuration,percent);
						}

					}
				}
			} catch (Exception e) {
				// Exceptions are logged, not rethrown, so a failing listener ends this tick but
				// not the loop.
				e.printStackTrace();
			}
		}
	}
}
