/*
 * Feeds player state to the ad SDK. While the main video plays, a Timer sends the current position
 * to the SDK's MovieHandler every 200 ms, and a global layout listener reports video view width
 * changes through switchScreen. Pausing, seeking and an ad starting stop the timer. Preparation,
 * resume, seek completion and status 4 after a pause restart it. Completion, error, a provider
 * error, or a stop while no ad plays call recycleResource, which detaches everything and closes
 * the ad through the YingPuADQuery singleton. closeObserver detaches the same way but leaves the
 * ad to its caller.
 */
package com.nornezo.ad.yingpu;

import android.app.Activity;
import android.media.MediaPlayer;
import android.os.Message;
import android.view.ViewTreeObserver;

import com.media.IMediaControl;
import com.media.IMediaListener;
import com.videoyi.sdk.AdListener;
import com.videoyi.sdk.AdUrlListener;
import com.videoyi.sdk.VdySdk;
import com.nornezo.ad.vast.util.LogUtil;

import java.util.Timer;
import java.util.TimerTask;

public class YingPuObserver implements IMediaListener{
	VdySdk mvdy;
	IMediaControl mediaControl;
	Activity activity;
	Timer timer;
	TimerTask timerTask;
	/**
	 * Set by onAdStatusChanged; onStop reads it to choose between pausing the timer and full
	 * teardown.
	 */
	boolean isAdPlaying  = false;
	/**
	 * Set only by onPause and cleared by onStart or by the status 4 restart.
	 */
	boolean paused = false;
	/**
	 * Starts at 0, so the first layout with a non-zero width always calls switchScreen.
	 */
	private int lastVideoWidth = 0;

	private ViewTreeObserver.OnGlobalLayoutListener mOnGlobalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
		@Override
		public void onGlobalLayout() {
			if (null != mvdy && null != mediaControl && null != mediaControl.getVideoView()) {
				int dw = mediaControl.getVideoView().getWidth();
				
				// Only width is compared, so 1280x720 to 1920x1080 is reported but 1280x720 to
				// 1280x800 is not.
				if (dw != lastVideoWidth) {
					int dh = mediaControl.getVideoView().getHeight();
					LogUtil.d("YingPuObserver", "onGlobalLayout w=" + dw);
					LogUtil.d("YingPuObserver", "onGlobalLayout h=" + dh);
					mvdy.switchScreen(dw, dh);
					lastVideoWidth = dw;
				}
			}
		}
	};
	
	public YingPuObserver(VdySdk vdy, IMediaControl mediaControl,
			Activity activity) {
		this.activity = activity;
		this.mediaControl = mediaControl;
		mvdy = vdy;
		// A player that is already playing gets the timer started here instead of waiting for
		// onPrepareComplete.
		if(mediaControl.isPlaying()){
			startTimer();
		}
		// The SDK receives true only for a non-null URL containing the fixed host text; null gives
		// false.
		mvdy.setAdUrlListener(new AdUrlListener() {

			@Override
			public boolean adurl(String url) {
				return url != null? url.contains("wasu.tv") : false;
			}
		});
		// adlistener is a static field, so this replaces any listener set before; the callbacks
		// only log.
		VdySdk.adlistener=new AdListener() {
			
			@Override
			public void Adstop() {
				LogUtil.d("YingPuObserver", "Adstop()");
			}
			
			@Override
			public void Adstart() {
				LogUtil.d("YingPuObserver", "Adstart()");
			}

			@Override
			public void Adclick(String string) {
				LogUtil.d("YingPuObserver", "Adclick");
			}
		};
		addViewTreeObserver();
	}

	@Override
	public void onStart(MediaPlayer arg0) {
		LogUtil.d("YingPuObserver", "onStart");
		paused = false;
	}

	@Override
	public void onPreparing(MediaPlayer arg0) {
		LogUtil.d("YingPuObserver", "onPreparing");
	}

	@Override
	public void onPrepareComplete(MediaPlayer arg0) {
		startTimer();
	}

	@Override
	public void onSeeking(MediaPlayer arg0) {
		LogUtil.d("YingPuObserver", "onSeeking");
		stopTimer();
	}

	@Override
	public void onSeekComplete(MediaPlayer arg0) {
		LogUtil.d("YingPuObserver", "onSeekComplete");
		startTimer();
	}

	@Override
	public void onInfo(MediaPlayer arg0, int arg1, int arg2) {
	}

	@Override
	public void onPause(MediaPlayer mediaplayer) {
		LogUtil.d("YingPuObserver", "onPause");
		stopTimer();
		paused = true;
	}

	@Override
	public void onResume(MediaPlayer mediaplayer) {
		LogUtil.d("YingPuObserver", "onResume");
		startTimer();
	}

	@Override
	public void onStop(MediaPlayer mediaplayer) {
		LogUtil.d("YingPuObserver", "onStop vastad isAdPlaying=" + isAdPlaying);
		// During an ad, a stop only pauses position updates and keeps the observer attached.
		if(isAdPlaying){
			stopTimer();
		}else{
			recycleResource();
		}
		
	}

	@Override
	public void onCompletion(MediaPlayer mediaplayer) {
		recycleResource();
	}

	@Override
	public void onError(MediaPlayer mediaplayer, int i, int j) {
		recycleResource();
	}

	@Override
	public void onProgress(int position, int duration, int percent) {
	}

	@Override
	public void onStatusChanged(MediaPlayer player, int status) {
		// Restarts the timer only if onPause set paused, then clears the flag so a repeated status
		// 4 does not restart it again.
		if(status == 4){
			if(paused){
				startTimer();
				paused  = false;
			}
		}
	}
	
	@Override
	public void onAdStatusChanged(int status, int arg2) {
		// Status 2 only clears the flag; the timer comes back on a later resume, seek completion
		// or status 4 after a pause.
		if(status == 1){
			isAdPlaying = true;
			stopTimer();
		}else if(status == 2){
			isAdPlaying = false;
		}
	}

	@Override
	public void onWasuError(int errCode, String extra) {
		recycleResource();
	}

	@Override
	public void onWasuPlayLimit(int result, String message) {
		
	}

	/**
	 * Returns 0 when there is no control or it is not playing.
	 */
	public int getCurrentPosition(){
		if(mediaControl != null && mediaControl.isPlaying()){
			return mediaControl.getCurrentPosition();
		}
		
		return 0;
	}

	/**
	 * After this, closeInternalAD clears the singleton's SDK reference, and mvdy null makes any
	 * timer run still in flight return early.
	 */
	private void recycleResource(){
		stopTimer();
		if(mediaControl != null){
			mediaControl.removeObserver(YingPuObserver.this);
		}
		removeViewTreeObser();
		YingPuADQuery.getInstance().closeInternalAD();
		mvdy=null;
	}
	
	// 定时把当前播放位置发给广告SDK
	private void startTimer() {
		if (mvdy == null) {
			return;
		}
		// Stopping first means repeated starts, such as prepare followed by resume, never leave
		// two timers sending positions.
		stopTimer();
		timer=new Timer();
		timerTask = new TimerTask() {
			public void run() {
				// Timer runs on its own thread, so mvdy is read once into a local; the main thread
				// may null the field between the check and the send.
				VdySdk vdy = mvdy;
				if (vdy == null) {
					return;
				}
				Message message = Message.obtain();
				message.what = getCurrentPosition();
				vdy.MovieHandler.sendMessage(message);
			}
		};

		// First send after 100 ms, then every 200 ms, about five positions per second.
		timer.schedule(timerTask, 100, 200);
	}
	
	/**
	 * May be called when no timer exists; both fields end up null either way.
	 */
	private void stopTimer(){
		if(timer != null){
			timer.cancel();
			timer = null;
		}
		
		if(timerTask != null){
			timerTask.cancel();
			timerTask = null;
		}
	}

	private void addViewTreeObserver() {
		if (null != mediaControl) {
			ViewTreeObserver vto = mediaControl.getVideoView().getViewTreeObserver();
			try {
				vto.addOnGlobalLayoutListener(mOnGlobalLayoutListener);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
		
	}
	private void removeViewTreeObser(){
		if (null != mediaControl) {
			ViewTreeObserver vto = mediaControl.getVideoView().getViewTreeObserver();
			try {
				if(mOnGlobalLayoutListener != null){
					vto.removeGlobalOnLayoutListener(mOnGlobalLayoutListener);
					// Nulling the listener makes a second removal, from recycleResource or
					// closeObserver, do nothing.
					mOnGlobalLayoutListener = null;
				}
				
			} catch (Exception ex) {

			}
		}
	}

	/**
	 * Detaches like recycleResource but does not close the ad; YingPuADQuery.closeYingpuAd closes
	 * the SDK itself afterwards.
	 */
	public void closeObserver(){
		stopTimer();
		if(mediaControl != null){
			mediaControl.removeObserver(this);
		}
		removeViewTreeObser();
		mvdy=null;
	}
}
