/*
 * Declares the playback contract shared by player wrappers and the ad-aware layout: lifecycle,
 * position and size queries, ad progress, clipping and observers.
 */
package com.media;

import android.view.View;

public interface IMediaControl {
	enum PreferPlayer {
		DEFAULT,
		SYSTEM,
		ArcSoft,
		sony_mtk,
		IJK,
		Exo,
		ExoV2,
		Hisense,
		Hisense_Demand,
		InjectPlayer
	}

	void setInterceptListener(IMediaInterceptListener listener);

	IMediaControl getMediaControl();

	View getVideoView();

	void suspend();

	void resume(String path);

	void stopPlayback();

	/**
	 * In AdPlayerView this flag decides whether stopping also asks the ad engine to refresh its
	 * ads.
	 */
	void stopPlayback(boolean isClearLast);

	boolean isInPlaybackState();

	boolean isPlaying();

	boolean isPreparing();

	int getDuration();

	int getCurrentPosition();

	int getCurrentADPosition();

	int getCurrentADDuration();

	int getVideoWidth();

	int getVideoHeight();

	void setVideoClips(int begintime, int endtime);

	/**
	 * Implementations may throw when the path cannot be resolved to a playable URL.
	 */
	void setVideoPath(String path, UrlProperty property) throws IllegalArgumentException;

	void start();

	void pause();

	void seekTo(int msec);

	void addObserver(IMediaListener listener);

	void removeObserver(IMediaListener listener);

}
