/*
 * Declares a video view that plays through the IMediaPlayer listener types. Callers can choose a
 * scale type and a preferred player, load a path together with a parameter map, and then start,
 * pause, seek and stop playback. Positions and durations are int here, whereas IMediaPlayer uses
 * long. getView returns the Android View that holds the picture.
 */
package com.media;

import android.view.View;

import java.util.Map;

public interface IVideoView {

	void setScaleType(ScaleType scaleType);

	void setPreferPlayer(PreferPlayer preferPlayer);

	void setOnPreparedListener(IMediaPlayer.OnPreparedListener l);

	void setOnCompletionListener(IMediaPlayer.OnCompletionListener l);

	void setOnErrorListener(IMediaPlayer.OnErrorListener l);

	void setOnInfoListener(IMediaPlayer.OnInfoListener l);

	void setOnSeekCompleteListener(IMediaPlayer.OnSeekCompleteListener l);

	int setConfig(String key, Object val);

	Object getConfig(String key);

	void resume();

	void suspend();

	void stopPlayback();

	void setVideoPath(String path, Map<String, String> params);

	void seekTo(int pos);

	boolean isPlaying();

	int getDuration();

	int getCurrentPosition();

	void pause();

	boolean canPause();

	boolean canSeekBackward();

	boolean canSeekForward();

	void start();

	void setVolume(float leftVolume, float rightVolume);

	int getVideoWidth();

	int getVideoHeight();

	View getView();

	int getBufferPercentage();

	/**
	 * Names the player backends a caller can ask for; DEFAULT leaves the choice to the
	 * implementation.
	 */
	enum PreferPlayer {

		DEFAULT, // 默认播放器

		SYSTEM,

		IJKPlayer,

		EXOPlayer,

		EXOPlayerV2,

		MTKPlayer,

		Hisense,

		Hisense_Demand,

		InjectPlayer

	}

	enum ScaleType {

		fitXY, // 拉伸全屏

		crop, // 裁剪全屏

		normal // 原视频尺寸

	}
}
