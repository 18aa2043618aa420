/*
 * Wraps a video player in a full-size black RelativeLayout and runs head, mid-roll and tail video
 * ads around the main video. setVideoPath resolves the real URL, refreshes the ad engine's
 * parameters and calls openVideo, which asks the engine for a head ad before starting the player.
 * The wrapped player reports back through the intercept callbacks: onProgress counts played
 * seconds and may request a mid ad, and onCompletion may request a tail ad. AdLoaded swaps the
 * loaded ad view in for the video view. AdStopped, AdSkipped and AdError swap it back and then
 * open, resume or complete the video according to adStatus, which returns to AD_NONE after each
 * ad.
 */
package com.media;

import android.content.Context;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.setting.WSetting;
import com.nornezo.ad.AdView;
import com.nornezo.ad.AdViewListener;
import com.nornezo.ad.WasuAdEngine;
import com.nornezo.ad.layer.ILayerAdInterface;
import com.nornezo.ad.layer.LayerAdQuery;
import com.nornezo.ad.vast.model.AdExtension;
import com.nornezo.module.log.WLog;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 视频+广告的播放控件
 */
public class AdPlayerView extends RelativeLayout implements WasuAdEngine.VideoSurface, AdViewListener, IMediaControl, IMediaInterceptListener {

	private static final String TAG = "AdPlayerView";
	/**
	 * Ad kinds are distinct bits, so adOption can hold several at once, while adStatus holds
	 * exactly one of them.
	 */
	private static final int AD_NONE = 1;
	private static final int AD_HEAD = 2;
	private static final int AD_MIDDLE = 4;
	private static final int AD_TAIL = 8;

	private IMediaControl videoView;
	private AdView adView;
	private String mRealUrl;
	private UrlProperty mUrlProperty;

	/**
	 * Set when getVideoAd returns a view, and set back to AD_NONE when that ad ends or is cut
	 * short.
	 */
	private int adStatus = AD_NONE;
	/**
	 * Set by AdLoaded for head ads when the ad.autoplay setting is false, and consumed by the next
	 * AdStarted.
	 */
	private boolean mNeedPauseAd = false;

	/**
	 * Bitmask of enabled ad kinds. For example, after ignoreMidAd it is 2|8 = 10, so
	 * hasOption(AD_MIDDLE) is false until resetAdOptions restores 14.
	 */
	public int adOption = AD_HEAD | AD_MIDDLE | AD_TAIL;
	private String tip = "";

	/** 是否免广 **/
	private boolean isAdFree;
	/** 实际已播放的时间，单位秒 **/
	private int realPlayTimeInSec;
	/** 是否中断片中广告**/
	private boolean isInterrupt;
	/**
	 * Last progress position seen while no ad plays; used to detect a new tick and returned by
	 * getCurrentPosition when the player is not in playback state.
	 */
	private int curPosition;
	/**
	 * Cached from onProgress and onPrepareComplete, and returned by getDuration when the player is
	 * suspended or stopped.
	 */
	private int duration;
	/**
	 * Consulted before the media listeners on completion and error, and able to consume either.
	 */
	private IMediaInterceptListener mInterceptListener = null;
	/**
	 * Copy-on-write, so the notify loops can iterate while observers are added or removed.
	 */
	private List<IMediaListener> mediaListeners;

	/**
	 * Created once if null, checked with each new video's ids in setVideoPath, and closed on
	 * detach.
	 */
	ILayerAdInterface layerAdQuery;
	private boolean isDetached = false;

	public AdPlayerView(Context context) {
		this(context, null);
	}

	/**
	 * A null player makes initVideoView build a default VideoViewWrap. The layout rules make this
	 * view fill its parent.
	 */
	public AdPlayerView(Context context, IMediaControl player) {
		super(context);
		setFocusable(false);
		setFocusableInTouchMode(false);

		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		setLayoutParams(layoutParams);
		setPadding(0, 0, 0, 0);
		setBackgroundColor(Color.BLACK);
		mediaListeners = new CopyOnWriteArrayList<IMediaListener>();

		initVideoView(player);
	}

	public void updateParams(Map<String, String> map) {
		if (map == null) {
			return;
		}
		WasuAdEngine.getInstance().refreshParams(map, true); // 同步刷新广告参数
	}

	/**
	 * 免广告开关
	 * @param isFree 是否免广
     */
	public void setAdFree(boolean isFree) {
		isAdFree = isFree;
	}

	/**
	 * 关闭片头播放的广告
	 */
	public void ignoreHeadAd() {
		// Only affects ad requests made afterwards (openVideo checks the bit); an ad already
		// showing keeps playing.
		adOption &= ~AD_HEAD;
	}

	/**
	 * 关闭片中播放的广告
	 */
	public void ignoreMidAd() {
		adOption &= ~AD_MIDDLE;
	}
	/**
	 * 关闭片尾播放的广告
	 */
	public void ignoreTailAd() {
		adOption &= ~AD_TAIL;
	}

	/**
	 * Returns the AD extension object associated with the current AD.
	 * Returns null if no AD view exists or this view is detached.
	 **/
	public AdExtension getAdExtesion() {
		if (isDetached) return null;
		if (adView != null) {
			return adView.getAdExtesion();
		}
		return null;
	}

	/**
	 * 跳过当前正在播放的广告
	 */
	public void skipCurrentAd() {
		WLog.d(TAG, "skip current ad");
		if (isDetached) return;
		if (adView != null) {
			adView.skipAD("");
		}
	}

	/**
	 * 跳过所有广告：关闭片头、片中、片尾广告并停止当前广告
     */
	public void skipAllAds() {
		WLog.d(TAG, "skip all ads");
		// With all three bits cleared, none of openVideo, checkingAdStatus or onCompletion will
		// request another ad until resetAdOptions runs.
		if (isDetached) return;
		ignoreHeadAd();
		ignoreMidAd();
		ignoreTailAd();
		if (adView != null) {
			adView.stopAd();
		}
	}

	/**
	 * 暂停当前广告
	 */
	public void pauseCurrentAd()
	{
		WLog.d(TAG, "pause current ad");
		if (isDetached) return;
		if (adView != null)
			adView.pauseAd();
	}

	/**
	* 恢复当前广告
	*/
	public void resumeCurrentAd()
	{
		WLog.e(TAG, "resume current ad");
		if (isDetached) return;
		if (adView != null)
			adView.resumeAd();
	}

	private boolean hasOption(int option) {
		// True only when every bit of option is set. For example, adOption 14 and option 4 give 14
		// & 4 = 4, so the result is true.
		return (adOption & option) == option;
	}

	private void resetAdOptions() {
		adOption = AD_HEAD | AD_MIDDLE | AD_TAIL;
	}

	public void setTip(String tip) {
		this.tip = tip;
	}

	/**
	 * 回调广告状态改变到外部
	 */
	private void notifyAdStatus(int status, int type) {
		// Every call in this class passes type 0.
		Log.d("autotest", "adstatus:" + status);
		if (mediaListeners == null) return;
		for (IMediaListener listener : mediaListeners) {
			listener.onAdStatusChanged(status, type);
		}
	}

	private void notifyVASTAdClick(AdExtension vastAd) {
		if (mediaListeners == null) return;
		for (IMediaListener listener : mediaListeners) {
		}
	}

	/**
	 * Resets per-video counters so mid-ad timing for the next video starts from zero; refresh also
	 * asks the engine to refreshAD.
	 */
	private void clear(boolean refresh) {
		isAdFree = false;
		realPlayTimeInSec = 0;
		isInterrupt = false;
		curPosition = 0;
		duration = 0;
		if (refresh) {
			WasuAdEngine.getInstance().refreshAD();
		}
	}

	@Override
	protected void onAttachedToWindow() {
		isDetached = false;
		super.onAttachedToWindow();
	}

	@Override
	protected void onDetachedFromWindow() {
		// Marks the view detached first, so later ad callbacks and the public ad controls return
		// early. It then drops all listeners and the URL state, stops playback (which also runs
		// clear(true)), and destroys any ad view.
		isDetached = true;
		if (mediaListeners != null) mediaListeners.clear();
		mInterceptListener = null;
		isAdFree = false;
		realPlayTimeInSec = 0;
		mRealUrl = null;
		mUrlProperty = null;
		isInterrupt = false;
		stopPlayback();
		if (adView != null) {
			adView.destroyAd();
		}
		if (layerAdQuery != null) {
			layerAdQuery.close();
		}
		super.onDetachedFromWindow();
	}

	@Override
	public String getSurfaceId() {
		// The view's hash code identifies this surface to the ad engine and stays the same for the
		// object's life.
		return String.valueOf(hashCode());
	}

	/**
	 * AD相关回调
	 */
	@Override
	public void AdLoaded(AdView.Property property) {
		WLog.e(TAG, "AdPlayerView AdLoaded");

		// Ignores the callback if no ad view is pending, if it is already attached, or if this
		// view is detached.
		if (adView == null || adView.getParent() != null || isDetached)
			return;

		Log.d("autotest", "adtype:" + adStatus);
		notifyAdStatus(1, 0);
		// Head and tail ads stop the player, since a new openVideo or a completion follows. A mid
		// ad only suspends it, so the later callbacks can resume at mRealUrl.
		switch (adStatus) {
			case AD_HEAD:
				videoView.stopPlayback();
				break;
			case AD_MIDDLE:
				videoView.suspend();
				break;
			case AD_TAIL:
				videoView.stopPlayback();
				break;
			case AD_NONE:
				break;
			default:
				break;
		}
		// 先移除
		removeViewIfNecessary(videoView.getVideoView());

		if (!isDetached) {
			// 再添加广告
			RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
			addView(adView, layoutParams);
		}

		// Only head ads honour the autoplay setting. AdStarted pauses the ad, and start() resumes
		// it.
		if (adStatus == AD_HEAD) {
			mNeedPauseAd = !WSetting.getBoolean("ad.autoplay");
		}
	}

	@Override
	public void AdStarted(AdExtension vastAd) {
		WLog.e(TAG, "AdPlayerView AdStarted");
		if(mNeedPauseAd) {
			if (adView != null) {
				adView.pauseAd();
				mNeedPauseAd = false;
			}
		}
		notifyAdStatus(5, 0);
	}

	@Override
	public void AdStopped() {
		WLog.e(TAG, "AdPlayerView AdStopped");
		// The parent check means an ad that was never attached sends no status. Clearing adView
		// makes getCurrentADPosition and getCurrentADDuration return 0 afterwards.
		if (adView != null && adView.getParent() != null) {
			notifyAdStatus(2, 0);
			removeViewIfNecessary(adView);
			adView = null;
		}
		// 恢复视频播放界面
		addViewIfNecessary(videoView.getVideoView());

		// isInterrupt is set when setVideoPath, suspend or stopPlayback cut the ad short; in that
		// case no follow-up runs. AdSkipped and AdError below do not check it.
		if (!isInterrupt) {
			switch (adStatus) {
				case AD_HEAD:
					// adStatus is still AD_HEAD here, so openVideo skips its head-ad branch and
					// goes straight to setVideoPath and start.
					openVideo();
					break;
				case AD_MIDDLE:
					// Resumes only when the player is not already in playback state and a URL has
					// been resolved.
					if (!videoView.isInPlaybackState() && !TextUtils.isEmpty(mRealUrl)) {
						videoView.resume(mRealUrl);
					}
					break;
				case AD_TAIL:
					resetAdOptions();
					WasuAdEngine.getInstance().removeDirectP(); // 广告结束后，移除最小播放
					WasuAdEngine.getInstance().refreshAD(); // 广告结束后，刷广告
					// Delivers the completion that onCompletion held back by returning true when
					// it chose the tail ad.
					postOnCompletion();
					break;
				case AD_NONE:
					break;
			}
		}
		// Both flags are cleared only after the follow-up, so the switch above still sees the ad
		// kind that just ended.
		isInterrupt = false;
		adStatus = AD_NONE;
	}

	@Override
	public void AdSkipped() {
		WLog.e(TAG, "AdPlayerView AdSkipped");

		if (adView != null && adView.getParent() != null) {
			notifyAdStatus(2, 0);
			removeViewIfNecessary(adView);
			adView = null;
		}
		// 恢复视频播放界面
		addViewIfNecessary(videoView.getVideoView());

		// Same follow-up as AdStopped, but it runs whatever isInterrupt is and leaves that flag
		// unchanged.
		switch (adStatus) {
			case AD_HEAD:
				openVideo();
				break;
			case AD_MIDDLE:
				if (!videoView.isInPlaybackState() && !TextUtils.isEmpty(mRealUrl)) {
					videoView.resume(mRealUrl);
				}
				break;
			case AD_TAIL:
				resetAdOptions();
				WasuAdEngine.getInstance().removeDirectP(); // 广告结束后，移除最小播放
				WasuAdEngine.getInstance().refreshAD(); // 广告结束后，刷广告
				postOnCompletion();
				break;
			case AD_NONE:
				break;
		}
		adStatus = AD_NONE;
	}

	@Override
	public void AdError() {
		WLog.e(TAG, "AdPlayerView AdError");
		if (adView != null && adView.getParent() != null) {
			notifyAdStatus(2, 0);
			removeViewIfNecessary(adView);
			adView = null;
		}
		// 恢复视频播放界面
		addViewIfNecessary(videoView.getVideoView());
		// Same follow-up as AdSkipped, so a failed ad still leads to the video, the resume or the
		// completion.
		switch (adStatus) {
			case AD_HEAD:
				openVideo();
				break;
			case AD_MIDDLE:
				if (!videoView.isInPlaybackState() && !TextUtils.isEmpty(mRealUrl)) {
					videoView.resume(mRealUrl);
				}
				break;
			case AD_TAIL:
				resetAdOptions();
				WasuAdEngine.getInstance().removeDirectP(); // 广告结束后，移除最小播放
				WasuAdEngine.getInstance().refreshAD(); // 广告结束后，刷广告
				postOnCompletion();
				break;
			case AD_NONE:
				break;
		}
		adStatus = AD_NONE;
	}

	@Override
	public void AdBufferStart() {
		WLog.i(TAG, "AdBufferStart");
		// Buffering statuses are reported only while the ad view is attached.
		if (adView != null && adView.getParent() != null) {
			notifyAdStatus(6, 0);
		}
	}

	@Override
	public void AdBufferEnd() {
		WLog.i(TAG, "AdBufferEnd");
		if (adView != null && adView.getParent() != null) {
			notifyAdStatus(7, 0);
		}
	}

	@Override
	public void AdClickThru(AdExtension vastAd) {
		WLog.e(TAG, "AdPlayerView AdClickThru");
		notifyVASTAdClick(vastAd);
	}

	@Override
	public void AdUserClose() {
		WLog.e(TAG, "AdPlayerView AdUserClose");

	}

	@Override
	public void AdPause() {

	}
	@Override
	public void AdResume() {

	}
	// end AD相关

	private void removeViewIfNecessary(View view) {
		if (view != null && view.getParent() != null) {
			removeView(view);
		}
	}

	private void addViewIfNecessary(View view) {
		if (view != null && view.getParent() == null) {
			RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
			// Index 0 keeps the video view beneath any other child, such as an ad view.
			addView(view, 0, layoutParams);
		}
	}

	private void initVideoView(IMediaControl player) {
		if (player == null) {
			player = new VideoViewWrap(getContext()).setScaleType(IVideoView.ScaleType.normal);
		}

		if (layerAdQuery == null) {
			layerAdQuery = new LayerAdQuery();
		}

		videoView = player;
		// Makes this layout the player's intercept listener, so progress, completion and error
		// pass through here first.
		videoView.setInterceptListener(this);

		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		addView(videoView.getVideoView(), 0, layoutParams);
	}

	private void openVideo() {
		if (isDetached) return;

		// Requests a head ad only when no ad is in progress, ad-free is off, the head bit is set
		// and the engine reports one. On success the video is not started here; the ad-end
		// callbacks call openVideo again.
		if (adStatus == AD_NONE && !isAdFree && hasOption(AD_HEAD)
				&& WasuAdEngine.getInstance().hasHeadVideoAd()) { // 有片头广告
			adView = WasuAdEngine.getInstance().getVideoAd(this, 0, 0, tip, this);
			if (adView != null) {
				adView.setAdSpace("1");
				WLog.d(TAG, "==服务端已开启片头广告");
				adStatus = AD_HEAD;
				return;
			}
		}
		// Returns without starting anything when no URL has been resolved.
		if (TextUtils.isEmpty(mRealUrl)) return;
		videoView.setVideoPath(mRealUrl, mUrlProperty);
		videoView.start();
	}

	@Override
	public void setVideoPath(String path, UrlProperty property) throws IllegalArgumentException {
		// 关闭广告
		if (adStatus != AD_NONE) {
			// isInterrupt is set even when adView is null, but adStatus is reset only when a view
			// existed to stop.
			isInterrupt = true;
			if (adView != null) {
				adView.stopAd();
				removeViewIfNecessary(adView);
				adView = null;
				adStatus = AD_NONE;
			}
		}
		// Runs before openVideo, so the engine has this video's ids when asked for a head ad.
		updateAdParam(property);

		// Restarts the played-time count for mid-ad timing; curPosition is left as it was.
		realPlayTimeInSec = 0;

		mUrlProperty = property;
		// mUrlProperty is never null after this, which resume and the layer-ad check rely on.
		if (property == null) mUrlProperty = new UrlProperty(); // 内部保持不能为空
		mRealUrl = MediaUtil.getRealPlayUrl(getContext(), path, mUrlProperty);
		// Throws after any running ad was already stopped and mRealUrl was overwritten.
		if (TextUtils.isEmpty(mRealUrl))
			throw new IllegalArgumentException("path is null");

		if(layerAdQuery != null) {
			layerAdQuery.check(mUrlProperty.getNodeId(), mUrlProperty.getResourceId(), mUrlProperty.getKidsId(), this, getContext());
		}
		openVideo();
	}

	private void updateAdParam(UrlProperty urlProperty) {
		if (urlProperty == null) return;
		Map<String, String> map = new HashMap<>();
		// Only non-empty values are sent; an empty map is still passed to refreshParams.
		if (!TextUtils.isEmpty(urlProperty.getResourceId())) {
			map.put("cid", urlProperty.getResourceId()); // 更新
		}
		if (!TextUtils.isEmpty(urlProperty.getResourceName())) {
			map.put("cName ", urlProperty.getResourceName());
		}
		if (!TextUtils.isEmpty(urlProperty.getKidsId())) {
			map.put("kid", urlProperty.getKidsId());
		}
		WasuAdEngine.getInstance().refreshParams(map, true); // 同步刷新广告参数
	}

	@Override
	public void setVideoClips(int starttime, int endtime) {
		videoView.setVideoClips(starttime, endtime);
	}

	public void setPlaySpeed(Float playSpeed) throws UnsupportedOperationException, IllegalStateException {
		// Only VideoViewWrap supports speed, so any other player throws
		// UnsupportedOperationException.
		if (videoView == null || (!(videoView instanceof VideoViewWrap))) {
			throw new UnsupportedOperationException();
		}
		((VideoViewWrap)videoView).setPlaySpeed(playSpeed);
	}

	public void setScaleType(IVideoView.ScaleType type) {
		if (videoView != null) {
			if (videoView instanceof VideoViewWrap) {
				((VideoViewWrap)videoView).setScaleType(type);
			}
		}
	}

	@Override
	public int getDuration() {
		// Falls back to the cached duration, for example while a mid ad has the player suspended.
		if (videoView.isInPlaybackState()) {
			return videoView.getDuration();
		}
		return duration;
	}

	@Override
	public int getCurrentPosition() {
		if (videoView.isInPlaybackState()) {
			return videoView.getCurrentPosition();
		}

		return curPosition;
	}

	@Override
	public int getCurrentADPosition() {
		if (adView != null) {
			// Elapsed ad time is total minus remaining, in AdView's units. For example, 15 and 6
			// give 9.
			return adView.getToatalTime() - adView.getLeftTime();
		} else {
			return 0;
		}
	}

	@Override
	public int getCurrentADDuration() {
		if (adView != null) {
			return adView.getToatalTime();
		}
		return 0;
	}

	@Override
	public void start() {
		// 未开启自动播放时，恢复被暂停的广告
		if (adView != null && !WSetting.getBoolean("ad.autoplay")) {
			adView.resumeAd();
		}
		videoView.start();
	}

	@Override
	public void resume(String path) {
		// Re-resolves the path with the current mUrlProperty and throws if that gives an empty
		// URL.
		addViewIfNecessary(videoView.getVideoView());
		mRealUrl = MediaUtil.getRealPlayUrl(getContext(), path, mUrlProperty);
		if (TextUtils.isEmpty(mRealUrl)) {
			throw new IllegalArgumentException("url can't decode");
		}
		videoView.resume(mRealUrl);
	}

	@Override
	public void pause() {
		videoView.pause();
	}

	@Override
	public void suspend() {
		// An ad in progress is stopped with isInterrupt set, so AdStopped, if called afterwards,
		// takes no follow-up action.
		if (adStatus != AD_NONE) {
			isInterrupt = true;
			if (adView != null) {
				adView.stopAd();
				removeViewIfNecessary(adView);
				adView = null;
				adStatus = AD_NONE;
			}
		}
		videoView.suspend();
	}

	@Override
	public void seekTo(int pos) {
		videoView.seekTo(pos);
	}

	@Override
	public void stopPlayback() {
		// Options are restored and removeDirectP runs only if the player was in playback state.
		if (videoView.isInPlaybackState()) {
			resetAdOptions();
			WasuAdEngine.getInstance().removeDirectP(); // 停止播放后，移除最小播放
		}
		if (adStatus != AD_NONE) {
			isInterrupt = true;
			if (adView != null) {
				adView.stopAd();
				removeViewIfNecessary(adView);
				adView = null;
				adStatus = AD_NONE;
			}
			// Puts the video view back, since a loaded ad had replaced it.
			addViewIfNecessary(videoView.getVideoView());
		}
		videoView.stopPlayback();
		clear(true);
	}

	@Override
	public void stopPlayback(boolean refresh) {
		if (videoView.isInPlaybackState()) {
			resetAdOptions();
			WasuAdEngine.getInstance().removeDirectP(); // 停止播放后，移除最小播放
		}
		if (adStatus != AD_NONE) {
			isInterrupt = true;
			if (adView != null) {
				adView.stopAd();
				removeViewIfNecessary(adView);
				adView = null;
				adStatus = AD_NONE;
			}
			addViewIfNecessary(videoView.getVideoView());
		}
		videoView.stopPlayback();
		clear(refresh);
	}

	@Override
	public boolean isPlaying() {
		return videoView.isPlaying();
	}

	@Override
	public boolean isPreparing() {
		return videoView.isPreparing();
	}

	@Override
	public View getVideoView() {
		// Returns this layout, so callers embed the ads along with the player.
		return this;
	}

	@Override
	public int getVideoWidth() {
		return videoView.getVideoWidth();
	}

	@Override
	public int getVideoHeight() {
		return videoView.getVideoHeight();
	}

	@Override
	public void addObserver(IMediaListener listener) {
		// Registered on both: the player sends playback events, and this list receives ad statuses
		// and the delayed completion after a tail ad.
		videoView.addObserver(listener);
		mediaListeners.add(listener);
	}

	@Override
	public void removeObserver(IMediaListener listener) {
		videoView.removeObserver(listener);
		mediaListeners.remove(listener);
	}

	@Override
	public boolean isInPlaybackState() {
		if (videoView != null) {
			return videoView.isInPlaybackState();
		}
		return false;
	}

	@Override
	public void setInterceptListener(IMediaInterceptListener interceptListener) {
		this.mInterceptListener = interceptListener;
	}

	public void postOnCompletion() {
		// If the intercept listener returns true, the completion is consumed; otherwise each media
		// listener gets onCompletion(null).
		if (mInterceptListener != null && mInterceptListener.onCompletion(null)) {
			return;
		}

		for (IMediaListener listener : mediaListeners) {
			if (listener != null) {
				listener.onCompletion(null);
			}
		}
	}

	@Override
	public boolean onAdStatusChanged(int status, int type) {
		return false;
	}

	@Override
	public boolean onProgress(int position, int duration, int percent) {
		// Counts ticks whose position changed while no ad played, and treats each as one second.
		// For example, positions 1000, 2000, 2000 add 2.
		this.duration = duration;
		if (adStatus == AD_NONE && curPosition != position) {
			realPlayTimeInSec++;
			curPosition = position;
		}
		// 免广
		if (isAdFree) {
			return false;
		}
		checkingAdStatus();

		// Returning true holds progress back from outside listeners while an ad is playing.
		if (adStatus != AD_NONE) { // 正在播放广告，不对外通知
			return true;
		}
		return false;
	}

	private void checkingAdStatus() {
		// Asks the engine for a mid ad on each tick that passes these checks; 300 counted seconds
		// give 300000 ms. Zero and a time equal to duration are excluded.
		int timeInMS = realPlayTimeInSec*1000;
		if (!isAdFree && timeInMS != 0 && timeInMS != duration
				&& hasOption(AD_MIDDLE)) { // 是否有片中广告
			adView = WasuAdEngine.getInstance().getVideoAd(this, timeInMS, duration, tip, this);
			if (adView == null) return;
			WLog.e(TAG, "片中广告");
			adStatus = AD_MIDDLE;
		}
	}

	// 片尾广告
	@Override
	public boolean onCompletion(MediaPlayer mp) {
		// A tail ad returns true to hold back completion until the ad ends. getVideoAd is called
		// with a position of -1 here.
		if (adStatus == AD_NONE && !isAdFree && hasOption(AD_TAIL)
				&& WasuAdEngine.getInstance().hasTailVideoAd(videoView.getDuration())) {
			adView = WasuAdEngine.getInstance().getVideoAd(this, -1, 0, tip, this);
			if (adView != null) {
				WLog.e(TAG, "片尾广告");
				adStatus = AD_TAIL;
				return true;
			}
		}
		// When no tail ad is due, this runs the same cleanup as after a tail ad and returns false,
		// so completion proceeds.
		resetAdOptions();
		WasuAdEngine.getInstance().removeDirectP(); // 广告结束后，移除最小播放
		WasuAdEngine.getInstance().refreshAD(); // 广告结束后，刷广告
		return false;
	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		// An error is consumed only if the intercept listener says so.
		return (mInterceptListener != null && mInterceptListener.onError(mp, what, extra));
	}

	@Override
	public boolean onInfo(MediaPlayer mp, int what, int extra) {
		return false;
	}

	@Override
	public boolean onPrepareComplete(MediaPlayer mp) {
		this.duration = videoView.getDuration();
		return false;
	}

	/**
	 * Like onProgress without an ad, these callbacks return false and take no action of their own.
	 */
	@Override
	public boolean onPreparing(MediaPlayer mp) {
		return false;
	}

	@Override
	public boolean onStart(MediaPlayer mp) {
		return false;
	}

	@Override
	public boolean onPause(MediaPlayer mp) {
		return false;
	}

	@Override
	public boolean onResume(MediaPlayer mp) {
		return false;
	}

	@Override
	public boolean onStop(MediaPlayer mp) {
		return false;
	}

	@Override
	public boolean onSeeking(MediaPlayer mp) {
		return false;
	}

	@Override
	public boolean onSeekComplete(MediaPlayer mp) {
		return false;
	}

	@Override
	public boolean onStatusChanged(MediaPlayer mp, int status) {
		return false;
	}

	public IMediaControl getMediaControl(){
		return videoView.getMediaControl();
	}

	/**
	 * Stops the old player and moves every observer from it to the new one. initVideoView then
	 * sets this layout as the new player's intercept listener and inserts its view at index 0.
	 */
	public void switchPlayer(IMediaControl player) {
		videoView.stopPlayback();
		if (mediaListeners != null) {
			for (IMediaListener listener : mediaListeners) {
				videoView.removeObserver(listener);
			}
		}
		removeViewIfNecessary(videoView.getVideoView());
		initVideoView(player);
		if (mediaListeners != null) {
			for (IMediaListener listener : mediaListeners) {
				videoView.addObserver(listener);
			}
		}
	}
}
