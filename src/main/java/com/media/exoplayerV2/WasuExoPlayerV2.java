/*
 * Wraps a SimpleExoPlayer behind the AbsMediaPlayer API so callers can drive it like an Android
 * MediaPlayer. Setting a data source releases any earlier player and builds a new one. It then
 * attaches the stored surface holder and the shared event listener, picks an HLS, DASH or
 * progressive source from the URI text, and prepares it. The inner listener turns ExoPlayer state,
 * error, seek and track callbacks into the base class's notifyOn* calls. For live windows it also
 * records how far the period has shifted, which getCurrentPosition adds back. Transport methods
 * that need a player throw IllegalStateException before a data source is set and after release.
 */
package com.media.exoplayerV2;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.Surface;
import android.view.SurfaceHolder;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.DefaultRenderersFactory;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.ParserException;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.audio.AudioAttributes;
import com.google.android.exoplayer2.drm.DefaultDrmSessionManager;
import com.google.android.exoplayer2.drm.DrmSessionManager;
import com.google.android.exoplayer2.drm.ExoMediaCrypto;
import com.google.android.exoplayer2.drm.FrameworkMediaDrm;
import com.google.android.exoplayer2.drm.HttpMediaDrmCallback;
import com.google.android.exoplayer2.drm.UnsupportedDrmException;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.source.dash.DashChunkSource;
import com.google.android.exoplayer2.source.dash.DashMediaSource;
import com.google.android.exoplayer2.source.dash.DefaultDashChunkSource;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.trackselection.ExoTrackSelection;
import com.google.android.exoplayer2.trackselection.TrackSelection;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory;
import com.google.android.exoplayer2.util.Util;
import com.media.AbsMediaPlayer;

import java.io.FileDescriptor;
import java.io.IOException;
import java.util.Map;
import java.util.Locale;
import java.util.UUID;

public class WasuExoPlayerV2 extends AbsMediaPlayer {
	private Handler mHandler = new Handler();
	private Context mAppContext;

	/**
	 * Null before the first data source and after release, so most methods check it before use.
	 */
	private SimpleExoPlayer mInternalPlayer;
	/**
	 * One listener instance lives as long as this wrapper; it is reset and added to each new
	 * player.
	 */
	private PlayerEventListener mPlayerEventListener = new PlayerEventListener();
	/**
	 * playerCreateAndPrepare reads this text, not the Uri, to choose the source type, so it must
	 * be assigned before that call.
	 */
	private String mDataSource;
	private SurfaceHolder mSurfaceHolder;
	private boolean mScreenOnWhilePlaying;

	/**
	 * Empty means no DRM: a session manager is built only when DrmToken is non-empty.
	 */
	private String DrmLaUrl = "";
	private String DrmToken = "";
	private String mUserAgent = "";

	public WasuExoPlayerV2(Context context) {
		mAppContext = context.getApplicationContext();
		mUserAgent = Util.getUserAgent(mAppContext, "wasu");
		Log.d("wasu", "==========using exoplayer v2==========");
	}

	/**
	 * Only stored here; the values take effect on the next setDataSource, when the session manager
	 * is built.
	 */
	public void setDrmInfo(String laUrl, String drmToken) {
		DrmLaUrl = laUrl;
		DrmToken = drmToken;
	}

	@Override
	public void setDisplay(SurfaceHolder sh) {
		// The holder is kept so a player created later can attach its surface; a null holder
		// detaches the video surface.
		mSurfaceHolder = sh;
		updateSurfaceScreenOn();
		if (sh == null) {
			setSurface(null);
		} else {
			setSurface(sh.getSurface());
		}
	}

	@Override
	public void setSurface(Surface surface) {
		// With no player the surface is dropped, not kept; only a holder given to setDisplay is
		// reattached when a player is created.
		if (mInternalPlayer != null) {
			mInternalPlayer.setVideoSurface(surface);
		}
	}

	@Override
	public void setPlaySpeed(float speed) throws UnsupportedOperationException, IllegalStateException {
		if (mInternalPlayer == null) {
			throw new IllegalStateException();
		}
		// PlaybackParameters(speed) keeps pitch at 1, so 2.0 plays twice as fast at normal pitch.
		mInternalPlayer.setPlaybackParameters(new PlaybackParameters(speed));
	}

	@Override
	public void setDataSource(Context context, Uri uri) throws IOException, IllegalArgumentException, SecurityException,
			IllegalStateException {
		setDataSource(context, uri, null);
	}

	@Override
	public void setDataSource(Context context, Uri uri, Map<String, String> map) throws IOException,
			IllegalArgumentException, SecurityException, IllegalStateException {
		// The player is created and prepared right here, so prepareAsync has nothing left to do.
		mDataSource = uri.toString().trim();
		playerCreateAndPrepare(uri);
	}

	@Override
	public void setDataSource(FileDescriptor fd) throws IOException, IllegalArgumentException, IllegalStateException {
		throw new UnsupportedOperationException("no support");
	}

	@Override
	public void setDataSource(String path) throws IOException, IllegalArgumentException, SecurityException,
			IllegalStateException {
		// Paths are parsed into a Uri and resolved with the application context.
		setDataSource(mAppContext, Uri.parse(path), null);
	}

	@Override
	public void prepareAsync() throws IllegalStateException {

	}

	@Override
	public void start() throws IllegalStateException {
		if (mInternalPlayer == null) {
			throw new IllegalStateException("player is null");
		}
		// Only sets playWhenReady; playback begins once the player reaches READY, so calling this
		// during preparation is allowed.
		mInternalPlayer.setPlayWhenReady(true);
	}

	@Override
	public void stop() throws IllegalStateException {
		if (mInternalPlayer == null) {
			throw new IllegalStateException("player is null");
		}
		mInternalPlayer.stop();
	}

	@Override
	public void pause() throws IllegalStateException {
		if (mInternalPlayer == null) {
			throw new IllegalStateException("player is null");
		}
		mInternalPlayer.setPlayWhenReady(false);
	}

	@Override
	public void setScreenOnWhilePlaying(boolean screenOn) {
		// The holder is touched only when the flag really changes.
		if (mScreenOnWhilePlaying != screenOn) {
			mScreenOnWhilePlaying = screenOn;
			updateSurfaceScreenOn();
		}
	}

	private void updateSurfaceScreenOn() {
		if (mSurfaceHolder != null) {
			mSurfaceHolder.setKeepScreenOn(mScreenOnWhilePlaying);
		}
	}

	@Override
	public int getVideoWidth() {
		// Returns 0 until a video format has been selected.
		if (mInternalPlayer != null && mInternalPlayer.getVideoFormat() != null) {
			return mInternalPlayer.getVideoFormat().width;
		}
		return 0;
	}

	@Override
	public int getVideoHeight() {
		if (mInternalPlayer != null && mInternalPlayer.getVideoFormat() != null) {
			return mInternalPlayer.getVideoFormat().height;
		}
		return 0;
	}

	@Override
	public boolean isPlaying() {
		if (mInternalPlayer != null) {
			// Playing means the player wants to play and is buffering or ready; IDLE and ENDED
			// report false even when playWhenReady is set.
			int state = mInternalPlayer.getPlaybackState();
			switch (state) {
			case Player.STATE_BUFFERING:
			case Player.STATE_READY:
				return mInternalPlayer.getPlayWhenReady();
			default:
				return false;
			}
		}
		return false;
	}

	@Override
	public void seekTo(long time) throws IllegalStateException {
		if (mInternalPlayer == null) {
			throw new IllegalStateException("player is null");
		}
		// time is in milliseconds within the current window.
		mInternalPlayer.seekTo(time);
	}

	@Override
	public void release() {
		// After this, transport calls throw until a new data source is set; the listener object is
		// kept for the next player.
		if (mInternalPlayer != null) {
			mInternalPlayer.release();
			mInternalPlayer.removeListener(mPlayerEventListener);
			mInternalPlayer = null;
		}
	}

	@Override
	public void reset() {
		// Same as release: the next setDataSource builds a fresh player.
		release();
	}

	@Override
	public long getCurrentPosition() {
		long psn = 0;
		if (mInternalPlayer != null) {
			if (isLive()) {
				// live streams: add the offset the window has moved since playback started
				psn = mPlayerEventListener.getWindowPosition() + mInternalPlayer.getCurrentPosition();
			} else {
				psn = mInternalPlayer.getCurrentPosition();
			}
		}
		return psn;
	}

	@Override
	public long getDuration() {
		long duration = 0;
		if (mInternalPlayer != null) {
			// Live windows report -1; 0 means there is no player.
			if (isLive()) {
				duration = -1;
			} else {
				duration = mInternalPlayer.getDuration();
			}
		}
		return duration;
	}

	@Override
	public void setVolume(float leftVolume, float rightVolume) {
		if (mInternalPlayer != null) {
			mInternalPlayer.setVolume(leftVolume);
		}
	}

	@Override
	public int getAudioSessionId() {
		if (mInternalPlayer != null) {
			return mInternalPlayer.getAudioSessionId();
		}
		// -1 signals that there is no player.
		return -1;
	}

	@Override
	public void setAudioStreamType(int streamtype) {
		if (mInternalPlayer != null) {
			// Maps a legacy stream type to usage and content type; the false argument leaves audio
			// focus unmanaged, unlike the true used at creation.
			mInternalPlayer.setAudioAttributes(new AudioAttributes.Builder().setUsage(Util.getAudioUsageForStreamType(streamtype))
					.setContentType(Util.getAudioContentTypeForStreamType(streamtype)).build(), false);
		}
	}

	@Override
	public void setLooping(boolean looping) {
		if (mInternalPlayer != null) {
			mInternalPlayer.setRepeatMode(looping ? Player.REPEAT_MODE_ONE : Player.REPEAT_MODE_OFF);
		}
	}

	@Override
	public boolean isLooping() {
		boolean looping = false;
		if (mInternalPlayer != null) {
			int repeatMode = mInternalPlayer.getRepeatMode();
			// Any mode other than OFF, including REPEAT_MODE_ALL, counts as looping.
			looping = (repeatMode != Player.REPEAT_MODE_OFF);
		}
		return looping;
	}

	@Override
	public MediaPlayer.TrackInfo[] getTrackInfo() {
		if (mInternalPlayer != null) {
			return new MediaPlayer.TrackInfo[] {};
		}
		return null;
	}

	/**
	 * Its flags turn ExoPlayer's repeated state callbacks into one prepared event per preparation
	 * and paired buffering start and end events.
	 */
	private class PlayerEventListener implements Player.EventListener {

		/**
		 * True while a BUFFERING_START has been sent and not yet matched by BUFFERING_END.
		 */
		private boolean mIsBuffering = false;
		/**
		 * Guards notifyOnPrepared so it fires once after IDLE or ENDED, not again after each
		 * rebuffer.
		 */
		private boolean mIsNotifyReady = false;

		//for live show
		private long mWindowPositionBase = 0;
		/**
		 * mLastPeriod holds the period from the first live timeline and is never replaced;
		 * mCurPeriod is reused as the output of later getPeriod calls.
		 */
		private Timeline.Period mLastPeriod = null;
		private Timeline.Period mCurPeriod = null;

		public void reset() {
			mIsBuffering = false;
			mIsNotifyReady = false;
			mLastPeriod = mCurPeriod = null;
			mWindowPositionBase = 0;
		}

		/**
		 * Milliseconds added to the player's live position; 0 until a second live timeline
		 * arrives.
		 */
		public long getWindowPosition() {
			return mWindowPositionBase;
		}

		@Override
		public void onTimelineChanged(Timeline timeline, int reason) {
			//currently, only using for live show
			if (!isLive()) {
				return;
			}
			// The first live timeline only records the reference period; each later one recomputes
			// the shift against that same reference.
			if (mLastPeriod == null) {
				mLastPeriod = new Timeline.Period();
				mLastPeriod = timeline.getPeriod(mInternalPlayer.getCurrentPeriodIndex(), mLastPeriod);
			} else {
				if (mCurPeriod == null) {
					mCurPeriod = new Timeline.Period();
				}
				mCurPeriod = timeline.getPeriod(mInternalPlayer.getCurrentPeriodIndex(), mCurPeriod);
				// Example: the first timeline put the period at -5000 ms in the window and a later
				// one at -65000 ms, so the base is -5000 - (-65000) = 60000.
				mWindowPositionBase = mLastPeriod.getPositionInWindowMs() - mCurPeriod.getPositionInWindowMs();
			}
		}

		@Override
		public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
			// This check runs before the switch, so an initial IDLE, BUFFERING, READY sequence
			// sends BUFFERING_START, then BUFFERING_END, then prepared.
			if (mIsBuffering && (playbackState == Player.STATE_READY || playbackState == Player.STATE_ENDED)) {
				notifyOnInfo(MediaPlayer.MEDIA_INFO_BUFFERING_END, mInternalPlayer.getBufferedPercentage());
				mIsBuffering = false;
			}

			switch (playbackState) {
			case Player.STATE_IDLE:
				mIsNotifyReady = false;
				break;
			case Player.STATE_READY:
				if (!mIsNotifyReady) {
					notifyOnPrepared();
					mIsNotifyReady = true;
				}
				break;
			case Player.STATE_BUFFERING:
				// Each BUFFERING callback sends a start, including the initial load before the
				// first READY.
				notifyOnInfo(MediaPlayer.MEDIA_INFO_BUFFERING_START, mInternalPlayer.getBufferedPercentage());
				mIsBuffering = true;
				break;
			case Player.STATE_ENDED:
				notifyOnCompletion();
				// Clearing the flag means a seek out of ENDED that reaches READY reports prepared
				// again.
				mIsNotifyReady = false;
				break;
			}
		}

		@Override
		public void onPlayerError(ExoPlaybackException error) {
			// MEDIA_ERROR_IO covers source errors and any type not matched below. The extra code is
			// always 0.
			int errno = MEDIA_ERROR_IO;
			if (error.type == ExoPlaybackException.TYPE_RENDERER) {
				errno = MediaPlayer.MEDIA_ERROR_SERVER_DIED;
			} else if (error.type == ExoPlaybackException.TYPE_UNEXPECTED) {
				errno = MediaPlayer.MEDIA_ERROR_UNKNOWN;
			}
			notifyOnError(errno, 0);
		}

		@Override
		public void onSeekProcessed() {
			// Forwarded one for one once ExoPlayer has processed a seek.
			notifyOnSeekComplete();
		}

		@Override
		public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {
			// Reports the first selected format with a positive width and height, with a 1:1 pixel
			// aspect ratio; formats without a size, such as audio, fail the check.
			if (trackSelections == null) {
				return;
			}
			TrackSelection[] selections = trackSelections.getAll();
			for (TrackSelection selection : selections) {
				if (selection == null) {
					continue;
				}
				// The cast relies on every selection being an ExoTrackSelection; any other
				// TrackSelection would throw ClassCastException.
				Format format = ((ExoTrackSelection) selection).getSelectedFormat();
				if (format != null && format.width > 0 && format.height > 0) {
					notifyOnVideoSizeChanged(format.width, format.height, 1, 1);
					return;
				}
			}
		}
	}

	private UUID getDrmUuid(String typeString) throws ParserException {
		// Known names match regardless of case; anything else must parse as a UUID, and a
		// malformed one becomes a ParserException.
		switch (typeString.toLowerCase(Locale.US)) {
		case "widevine":
			return C.WIDEVINE_UUID;
		case "playready":
			return C.PLAYREADY_UUID;
		case "clearkey":
			return C.CLEARKEY_UUID;
		default:
			try {
				return UUID.fromString(typeString);
			} catch (RuntimeException e) {
				throw new ParserException("Unsupported drm type: " + typeString);
			}
		}
	}

	private DrmSessionManager buildDrmSessionManagerV18(UUID uuid, String licenseUrl,
			String[] keyRequestPropertiesArray, boolean multiSession) throws UnsupportedDrmException {
		// The true argument makes the license URL passed here be used even if the content carries
		// its own; requests reuse the wrapper's user agent.
		HttpMediaDrmCallback drmCallback = new HttpMediaDrmCallback(licenseUrl, true, new DefaultHttpDataSourceFactory(
				mUserAgent, null));
		drmCallback.setKeyRequestProperty("Content-Type", "text/xml");
		drmCallback.setKeyRequestProperty("SOAPAction",
				"http://schemas.microsoft.com/DRM/2007/03/protocols/AcquireLicense");
		// DrmToken is sent as a request header on each key request.
		drmCallback.setKeyRequestProperty("ExpressPlayToken", DrmToken);

		return new DefaultDrmSessionManager.Builder().setUuidAndExoMediaDrmProvider(uuid,
				FrameworkMediaDrm.DEFAULT_PROVIDER).setMultiSession(multiSession).build(drmCallback);
	}

	private void playerCreateAndPrepare(Uri videoUri) {
		// Releasing first means a second setDataSource replaces playback rather than running two
		// players.
		release();

		DrmSessionManager drmSessionManager = null;
		// DRM needs a non-empty token and API 18 or later, where MediaDrm exists; on failure the
		// trace is printed and playback continues with a null manager.
		if (!TextUtils.isEmpty(DrmToken) && Util.SDK_INT >= 18) {
			try {
				drmSessionManager = buildDrmSessionManagerV18(getDrmUuid("playready"), DrmLaUrl, null, false);
			} catch (UnsupportedDrmException e) {
				e.printStackTrace();
			} catch (ParserException e) {
				e.printStackTrace();
			}
		}

		WasuRenderersFactory renderFactory = new WasuRenderersFactory(mAppContext)
				.setExtensionRendererMode(DefaultRenderersFactory.EXTENSION_RENDERER_MODE_ON);

		mInternalPlayer = new SimpleExoPlayer.Builder(mAppContext, renderFactory).build();
		// A holder set before any player existed is attached here.
		if (mSurfaceHolder != null) {
			mInternalPlayer.setVideoSurface(mSurfaceHolder.getSurface());
		}

		// Listener state from the previous stream is cleared before the new player can call back.
		mPlayerEventListener.reset();
		mInternalPlayer.addListener(mPlayerEventListener);
		// The true argument lets the player manage audio focus itself.
		mInternalPlayer.setAudioAttributes(AudioAttributes.DEFAULT, true);

		MediaSource mediaSource;
		DefaultDataSourceFactory dataSourceFactory = new DefaultDataSourceFactory(mAppContext, mUserAgent);

		// The choice is a substring test on the stored text, so ".m3u8" anywhere in the URI
		// selects HLS; only the DASH branch receives the DRM manager.
		if (mDataSource.contains(".m3u8")) {
			mediaSource = new HlsMediaSource.Factory(dataSourceFactory).createMediaSource(videoUri);
		} else if (mDataSource.contains(".mpd")) {
			DashChunkSource.Factory dashChunkSourceFactory = new DefaultDashChunkSource.Factory(dataSourceFactory);
			mediaSource = new DashMediaSource.Factory(dashChunkSourceFactory, dataSourceFactory).setDrmSessionManager(
					drmSessionManager).createMediaSource(videoUri);
		} else {
			mediaSource = new ProgressiveMediaSource.Factory(dataSourceFactory).createMediaSource(videoUri);
		}

		// Preparation starts here, so BUFFERING and READY callbacks follow without any
		// prepareAsync call.
		mInternalPlayer.prepare(mediaSource);
	}

	private boolean isLive() {
		if (mInternalPlayer == null) {
			return false;
		} else {
			// A dynamic window, one whose range can still change, counts as live; without a player
			// the answer is false.
			return mInternalPlayer.isCurrentWindowDynamic();
		}
	}
}
