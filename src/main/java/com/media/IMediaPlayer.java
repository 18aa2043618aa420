package com.media;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.view.Surface;
import android.view.SurfaceHolder;

import java.io.FileDescriptor;
import java.io.IOException;
import java.util.Map;

/**
 * 封装mediaplayer接口
 * 
 */
public interface IMediaPlayer {
	/**
	 * Unspecified media player error.
	 * 
	 * @see android.media.MediaPlayer.OnErrorListener
	 */
	int MEDIA_ERROR_UNKNOWN = 1;

	/**
	 * Media server died.
	 * 
	 * @see android.media.MediaPlayer.OnErrorListener
	 */
	int MEDIA_ERROR_SERVER_DIED = 100;

	/**
	 * Info and error codes share small values, for example 4 versus MEDIA_ERROR_UNKNOWN = 1. Read
	 * a value by whether it came through onInfo or onError.
	 */
	int MEDIA_INFO_STARTED_AS_NEXT = 2;

	/**
	 * 第一帧视图开始播放
	 */
	int MEDIA_INFO_VIDEO_RENDERING_START = 3;

	int MEDIA_ERROR_STATE = 4;

	/**
	 * Some operation takes too long to complete.
	 * 
	 * @see android.media.MediaPlayer.OnErrorListener
	 */
	int MEDIA_ERROR_TIMED_OUT = -110;

	/**
	 * Negative codes match android.media.MediaPlayer's values, and on that player they arrive as
	 * extra rather than what.
	 */
	int MEDIA_ERROR_IO = -1004;

	/**
	 * Interface definition for a callback to be invoked when the media source
	 * is ready for playback.
	 */
	interface OnPreparedListener {
		/**
		 * Called when the media file is ready for playback.
		 * 
		 * @param mp
		 *            the MediaPlayer that is ready for playback
		 */
		void onPrepared(IMediaPlayer mp);
	}

	/**
	 * Interface definition for a callback to be invoked when playback of a
	 * media source has completed.
	 */
	interface OnCompletionListener {
		/**
		 * Called when the end of a media source has been reached during
		 * playback.
		 * 
		 * @param mp
		 *            the MediaPlayer that reached the end of the file
		 */
		void onCompletion(IMediaPlayer mp);
	}

	/**
	 * Interface definition of a callback to be invoked to communicate some
	 * info/warning about the media or its playback.
	 */
	interface OnInfoListener {
		/**
		 * Called to indicate an info or a warning.
		 * 
		 * @param mp
		 *            the MediaPlayer the info pertains to.
		 * @param what
		 *            the type of info or warning.
		 * @param extra
		 *            an extra code, specific to the info. Typically
		 *            implementation dependant.
		 * @return True if the method handled the info, false if it didn't.
		 */
		boolean onInfo(IMediaPlayer mp, int what, int extra);
	}

	/**
	 * Interface definition of a callback to be invoked to communicate the
	 * buffering status of a media stream.
	 */
	interface OnBufferingUpdateListener {
		/**
		 * Called to update status in buffering a media stream.
		 * 
		 * @param mp
		 *            the MediaPlayer the update pertains to
		 * @param percent
		 *            the percentage (0-100) of the content that has been
		 *            buffered or played thus far
		 */
		void onBufferingUpdate(IMediaPlayer mp, int percent);
	}

	/**
	 * Interface definition of a callback to be invoked indicating the
	 * completion of a seek operation.
	 */
	interface OnSeekCompleteListener {
		/**
		 * Called to indicate the completion of a seek operation.
		 * 
		 * @param mp
		 *            the MediaPlayer that issued the seek operation
		 */
		void onSeekComplete(IMediaPlayer mp);
	}

	/**
	 * Interface definition of a callback to be invoked when the
	 * video size is first known or updated
	 */
	interface OnVideoSizeChangedListener {
		/**
		 * Called to indicate the video size
		 * 
		 * @param mp
		 *            the MediaPlayer associated with this callback
		 * @param width
		 *            the width of the video
		 * @param height
		 *            the height of the video
		 */
		void onVideoSizeChanged(IMediaPlayer mp, int width, int height);
	}

	/**
	 * Interface definition of a callback to be invoked to communicate an
	 * error about the media or its playback.
	 */
	interface OnErrorListener {
		/**
		 * Called to indicate an error.
		 * 
		 * @param mp
		 *            the MediaPlayer the error pertains to
		 * @param what
		 *            the type of error that has occurred:
		 * <ul>
		 * <li>{@link #MEDIA_ERROR_UNKNOWN}
		 * <li>{@link #MEDIA_ERROR_SERVER_DIED}
		 * </ul>
		 * @param extra
		 *            an extra code, specific to the error. Typically
		 *            implementation dependant.
		 * @return True if the method handled the error, false if it didn't.
		 */
		boolean onError(IMediaPlayer mp, int what, int extra);
	}

	int getVideoWidth();

	int getVideoHeight();

	boolean isPlaying();

	/**
	 * Positions and durations here are milliseconds as long, while IVideoView uses int.
	 */
	void seekTo(long msec) throws IllegalStateException;

	long getCurrentPosition();

	long getDuration();

	void release();

	void reset();

	void setAudioStreamType(int streamtype);

	void setLooping(boolean looping);

	boolean isLooping();

	void setScreenOnWhilePlaying(boolean screenOn);

	/**
	 * This exposes android.media.MediaPlayer's TrackInfo type, so implementations must produce
	 * that platform class.
	 */
	MediaPlayer.TrackInfo[] getTrackInfo();

	/**
	 * Players without speed control throw UnsupportedOperationException, so callers must catch it.
	 */
	void setPlaySpeed(float speed) throws UnsupportedOperationException, IllegalStateException;

	void setOnVideoSizeChangedListener(OnVideoSizeChangedListener listener);

	void setOnPreparedListener(OnPreparedListener listener);

	void setOnCompletionListener(OnCompletionListener listener);

	void setOnBufferingUpdateListener(OnBufferingUpdateListener listener);

	void setOnSeekCompleteListener(OnSeekCompleteListener listener);

	void setOnErrorListener(OnErrorListener listener);

	void setOnInfoListener(OnInfoListener listener);

	void setDisplay(SurfaceHolder sh);

	void setSurface(Surface surface);

	/**
	 * A data source must be set before prepareAsync. The IllegalStateException on these calls
	 * marks use in the wrong state.
	 */
	void setDataSource(FileDescriptor fd) throws IOException, IllegalArgumentException,
			IllegalStateException;

	void setDataSource(Context context, Uri uri, Map<String, String> headers) throws IOException,
			IllegalArgumentException, SecurityException, IllegalStateException;

	void setDataSource(Context context, Uri uri) throws IOException, IllegalArgumentException,
			SecurityException, IllegalStateException;

	void setDataSource(String path) throws IOException, IllegalArgumentException,
			SecurityException, IllegalStateException;

	/**
	 * This returns before the source is ready. Set OnPreparedListener before calling it, or
	 * readiness can be missed.
	 */
	void prepareAsync() throws IllegalStateException, IOException;

	void start() throws IllegalStateException;

	void stop() throws IllegalStateException;

	void pause() throws IllegalStateException;

	void setVolume(float leftVolume, float rightVolume);

	int getAudioSessionId();
}
