/*
 * Watches a media player's events and, for content at least 15 minutes long, feeds the current
 * play position to a LayerAdSdk. When preparation completes on long content, it creates the SDK
 * over the video view's parent if there is none, passes it the ids and duration, and starts a
 * Timer. Every 200 ms the timer posts a Runnable to the SDK's MovieHandler, which sends the
 * position as a Message. Pause, seek, stop, completion and ad-status events stop the timer;
 * resume, seek completion or status 4 after a pause restart it.
 */
package com.nornezo.ad.layer;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import com.media.IMediaControl;
import com.media.IMediaListener;
import com.nornezo.ad.vast.util.LogUtil;

import java.util.Timer;
import java.util.TimerTask;

public class LayerAdObserver implements IMediaListener {
	LayerAdSdk layerAdSdk;
	Timer timer;
	TimerTask timerTask;
	boolean isPlaying = false;
	boolean paused = false;
	private String ccid;
	private String cid;
	String kidsId;
	/**
	 * Set only in onPrepareComplete for long content; while it is false, startTimer does nothing.
	 */
	boolean durationBig = false;
	/**
	 * Threshold in milliseconds: 15*60*1000 = 900000, and the check uses >=, so a video of exactly
	 * 900000 qualifies.
	 */
	int durationThrosld=15*60*1000;
	Context activity;
	IMediaControl mediaControl;
	/**
	 * Copies layerAdSdk into a local first, so closeObserver nulling the field between the check
	 * and the send cannot cause a null dereference.
	 */
	private Runnable run=new Runnable() {
		
		@Override
		public void run() {
			LayerAdSdk sdk=layerAdSdk;
			if(sdk==null) return;
			Message msg=Message.obtain();
			// The play position travels in the what field of the Message.
			msg.what=getCurrentPosition();
			sdk.MovieHandler.sendMessage(msg);
		}
	};
	public LayerAdObserver(String ccid, String cid,String kid, IMediaControl mediaControl,
			Context activity) {
		super();
		this.ccid = ccid;
		this.cid = cid;
		this.kidsId=kid;
		this.activity = activity;
		this.mediaControl=mediaControl;
		// Registered at construction so resizes are seen from the start; it is removed only by
		// closeObserver.
		addViewTreeObserver();
	}
	/**
	 * Swaps the ids for the next video and clears durationBig, so no timer starts until
	 * onPrepareComplete finds the new content long enough; the SDK is kept.
	 */
	public void resetData(String ccid, String cid,String kid){
		this.ccid=ccid;
		this.cid=cid;
		this.kidsId=kid;
		durationBig = false;
	}

	@Override
	public void onStart(MediaPlayer mp) {
		LogUtil.d("LayerAdObserver","onStart");
		paused = false;
	}

	@Override
	public void onPreparing(MediaPlayer mp) {
	}

	@Override
	public void onPrepareComplete(MediaPlayer mp) {
		LogUtil.d("LayerAdObserver","onPrepareComplete");
		// Example: a 600000 ms video is below 900000, so it takes the else branch and the timer
		// stops.
		if(mediaControl!=null&&mediaControl.getDuration()>=durationThrosld){
			durationBig = true;
			// The SDK is built once, sized from the video view's current size, and later prepares
			// reuse it; a new one is built only after closeObserver has nulled it.
			if(layerAdSdk==null){
				layerAdSdk=new LayerAdSdk();
				layerAdSdk.initLayout(activity, (ViewGroup) mediaControl.getVideoView().getParent(), mediaControl.getVideoView().getWidth(), mediaControl.getVideoView().getHeight());				
			}
			// Recording the width here stops the layout listener from sending switchScreen for the
			// size the SDK was just set up with.
			lastVideoWidth=mediaControl.getVideoView().getWidth();
			layerAdSdk.initData(ccid, cid,kidsId, mediaControl.getDuration());
			isPlaying = true;
			startTimer();
		}else {
			isPlaying =false;
			stopTimer();
		}
	}

	@Override
	public void onProgress(int position, int duration, int percent) {
	}

	@Override
	public void onSeeking(MediaPlayer mp) {
		LogUtil.d("LayerAdObserver","onSeeking");
		stopTimer();
	}

	@Override
	public void onSeekComplete(MediaPlayer mp) {
		LogUtil.d("LayerAdObserver","onSeekComplete");
		startTimer();
	}

	@Override
	public void onPause(MediaPlayer mp) {
		LogUtil.d("LayerAdObserver","onPause");
		stopTimer();
		// The flag lets onStatusChanged restart the timer when a playing status arrives later.
		paused = true;
	}

	@Override
	public void onResume(MediaPlayer mp) {
		LogUtil.d("LayerAdObserver","onResume");
		startTimer();
	}

	@Override
	public void onStop(MediaPlayer mp) {
		LogUtil.d("LayerAdObserver","onStop");
		stopTimer();
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		LogUtil.d("LayerAdObserver","onCompletion");
		// Cleared so that a later resume or seek completion cannot restart the timer for finished
		// content.
		durationBig = false;
		isPlaying =false;
		stopTimer();
	}

	@Override
	public void onError(MediaPlayer mp, int what, int extra) {
		LogUtil.d("LayerAdObserver","onError");
		isPlaying =false;
		// An error unregisters this observer and discards the SDK.
		recycleResource();
	}

	@Override
	public void onInfo(MediaPlayer mp, int what, int info) {
	}

	@Override
	public void onWasuPlayLimit(int type, String url) {
	}
	@Override
	public void onStatusChanged(MediaPlayer mMediaPlayer, int status) {
		// 4: playing
		if (status == 4&&paused) {
			// Restarts only after a pause was seen, so repeated playing statuses do not reset the
			// schedule.
			startTimer();
			paused = false;
			isPlaying=true;
		}
	}
	@Override
	public void onAdStatusChanged(int adtype, int status) {
		 // Ad type 1 stops the timer, and other types are ignored; the timer is not restarted
		 // here.
		 if (adtype == 1) {
			stopTimer();
		}
	}
	@Override
	public void onWasuError(int type, String msg) {
		recycleResource();
	}
	
	public int getCurrentPosition(){
		if(mediaControl!=null)
			return mediaControl.getCurrentPosition();
		// Without a media control the position reported is 0.
		return 0;
		
	}

	private void recycleResource(){
		closeObserver();
	} 
	
	private void startTimer(){
		if(durationBig&&layerAdSdk!=null){
			// Cancelling first keeps at most one Timer running when start is called twice.
			stopTimer();
			timer=new Timer();
			timerTask=new TimerTask() {		
				@Override
				public void run() {
					LayerAdSdk sdk=layerAdSdk;
					Handler handler=sdk==null?null:sdk.MovieHandler;
					if(handler==null) return;
					// Dropping a post that has not yet run stops position updates from piling up
					// when the handler's thread is slow.
					handler.removeCallbacks(run);
					handler.post(run);
				}
			};
			// First tick after 100 ms, then one every 200 ms, so five position updates a second.
			timer.schedule(timerTask, 100,200);
		}
	}
	
	/**
	 * Each field is null-checked, so a second call in a row does nothing.
	 */
	private  void stopTimer(){
		if(timer!=null){
			timer.cancel();
			timer=null;
		}
		if(timerTask!=null){
			timerTask.cancel();
			timerTask=null;
			}

	}
    /**
     * Last width passed to the SDK; onGlobalLayout compares against it to detect a resize.
     */
    private int lastVideoWidth=0;
	private void addViewTreeObserver(){
		if(mediaControl!=null){
	    	ViewTreeObserver vto = mediaControl.getVideoView().getViewTreeObserver();
	    	try {
			// A failure is only printed, and construction goes on without resize tracking.
			vto.addOnGlobalLayoutListener(mOnGlobalLayoutListener);
	    	} catch (Exception e) {
	    		e.printStackTrace();
	    	}
		}
	}
	private void removeViewTreeObser(){
		if(mediaControl!=null){
			ViewTreeObserver vto = mediaControl.getVideoView().getViewTreeObserver();
			try {
				if (null != mOnGlobalLayoutListener) {
					vto.removeGlobalOnLayoutListener(mOnGlobalLayoutListener);			
					// Nulling the listener makes a second removal call skip this block.
					mOnGlobalLayoutListener = null;
				}
			} catch (Exception e) {
			}
		}
	}
    //当Activity屏幕状态改变的时候回调这个方法  
   private ViewTreeObserver.OnGlobalLayoutListener mOnGlobalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {  
      @Override  
       public void onGlobalLayout()  
       {  
	    	if(mediaControl==null||mediaControl.getVideoView() ==null) return;
	        int w=mediaControl.getVideoView().getWidth();
	        // Only width is compared: a height change at the same width is not forwarded to the
	        // SDK.
	        if(isPlaying &&w!=lastVideoWidth&&layerAdSdk!=null){
	        	int h= mediaControl.getVideoView().getHeight();
	        	LogUtil.d("LayerAdObserver","onGlobalLayout w="+w);
	        	LogUtil.d("LayerAdObserver","onGlobalLayout h="+h);
	        	layerAdSdk.switchScreen(w,h);
	        	lastVideoWidth=w;
	        }
       }           	   
   };  
	/**
	 * Afterwards layerAdSdk is null, so startTimer is a no-op until onPrepareComplete creates a new
	 * SDK.
	 */
	public void closeObserver(){
		LogUtil.d("LayerAdObserver","closeObserver");
		stopTimer();	
		// Unregistering stops further player callbacks from reaching this object.
		if(mediaControl!=null)
			mediaControl.removeObserver(this);
		removeViewTreeObser();
		if(layerAdSdk!=null){
    		// The SDK closes its current ad before the reference is dropped.
    		layerAdSdk.closeCurrentAd();
    		layerAdSdk=null;
    	}
    }
}
