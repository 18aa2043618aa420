/*
 * Wraps a media player class loaded at run time from a jar so it can be used through the
 * AbsMediaPlayer API. The constructor loads that class with a BaseDexClassLoader, first from the
 * system framework jar and then from a copy in the app's files directory, and sets its player type
 * to the MTK_STREAM_PLAYER constant. Each playback, query and setter method forwards to the loaded
 * instance by method name and parameter types through MethodAccess.invoke. The listener setters
 * store the caller's listener in the superclass and register a platform MediaPlayer listener that
 * reports each event through the superclass notify methods.
 */
package com.media.mtkplayer;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.Log;
import android.view.Surface;
import android.view.SurfaceHolder;

import com.media.AbsMediaPlayer;
import com.media.IMediaPlayer;

import dalvik.system.BaseDexClassLoader;

import java.io.File;
import java.io.FileDescriptor;
import java.io.IOException;
import java.util.Map;

public class MTKPlayer extends AbsMediaPlayer {
	/**
	 * Instance created by LoadSystemPlayer; the constructor throws when it is null, yet every
	 * method still checks for null before use.
	 */
	private Object mPlayer;
	/**
	 * Player-type class from the same class loader as mPlayer; LoadSystemPlayer sets it as a side
	 * effect, so it only holds a value after that call has loaded the classes.
	 */
	private Class<?> mPlayerTypeClass;

	public MTKPlayer(Context context) {
		mPlayer = LoadSystemPlayer(context);
		// A null result means both jar locations failed, so construction stops here, although the
		// message names only the system path.
		if(mPlayer == null){
			throw new IllegalStateException("failed load "
					+ "/system/framework/com.mediatek.mmp.jar");
		}

		try {
			// Must run after LoadSystemPlayer, which fills mPlayerTypeClass; both the
			// setPlayerType parameter type and the MTK_STREAM_PLAYER value come from that class,
			// so they belong to the same loader as the player.
			MethodAccess.invoke(mPlayer, "setPlayerType", new Class<?>[]{mPlayerTypeClass}, mPlayerTypeClass.getField(
							"MTK_STREAM_PLAYER").get("MTK_STREAM_PLAYER"));
		} catch (NoSuchFieldException e) {
			// A missing constant or an access failure is only logged, and the player keeps
			// whatever type it was created with.
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		}
		Log.d("examplemedia", "==========using MTKPlayer==========");
	}

	private Object LoadSystemPlayer(Context context) {
		// Private app directory used as the optimized-dex output directory for both class loaders
		// below; Context.getDir creates it when absent.
		File context_dir = context.getDir("dex", Context.MODE_PRIVATE);
		if (!context_dir.exists()) {
			return null;
		}
		File mtkJarFile = new File("/system/framework/com.mediatek.mmp.jar");
		if (mtkJarFile.exists()) {
			// No native library path is given, and the app's class loader is the parent, so
			// framework types such as the MediaPlayer listener interfaces resolve to the same
			// classes the app uses.
			BaseDexClassLoader loader = new BaseDexClassLoader("/system/framework/com.mediatek.mmp.jar", context_dir, null, context.getClassLoader());
			Class<?> type;
			try {
				type = loader.loadClass("com.mediatek.MtkMediaPlayer");
				mPlayerTypeClass = loader.loadClass("com.mediatek.MtkMediaPlayer$PlayerType");
				// newInstance uses the public no-argument constructor; any failure in loading or
				// construction is logged and falls through to the files-directory copy.
				return type.newInstance();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// fall back to a copy of the library in the app's files directory
		String filesDirJarPath = context.getFilesDir() + "/com.mediatek.mmp.jar";
		// The copied jar's existence is not checked first; if it is missing, loadClass throws, the
		// catch below logs it and null is returned.
		BaseDexClassLoader loader = new BaseDexClassLoader(filesDirJarPath, context_dir, null, context.getClassLoader());
		try {
			Class<?> type = loader.loadClass("com.mediatek.MtkMediaPlayer");
			mPlayerTypeClass = loader.loadClass("com.mediatek.MtkMediaPlayer$PlayerType");
			return type.newInstance();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	@Override
	public long getCurrentPosition() {
		if (mPlayer == null)
			return 0;
		int position = 0;
		try {
			// The result is cast to Integer, unboxed and widened to long; a failed call, a null
			// result or a non-Integer result all land in the catch and give 0.
			position = (Integer) MethodAccess.invoke(mPlayer, "getCurrentPosition", null, (Object[]) null);
			return position;
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return 0;
	}

	@Override
	public long getDuration() {
		if (mPlayer == null)
			return 0;
		try {
			return (Integer) MethodAccess.invoke(mPlayer, "getDuration", null, (Object[]) null);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return 0;
	}

	@Override
	public int getVideoHeight() {
		if (mPlayer == null)
			return 0;
		try {
			// Width and height read 0 both without a player and when the call fails, so callers
			// cannot tell those cases apart from a zero-sized video.
			return (Integer) MethodAccess.invoke(mPlayer, "getVideoHeight", null, (Object[]) null);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return 0;
	}

	@Override
	public int getVideoWidth() {
		if (mPlayer == null)
			return 0;
		try {
			return (Integer) MethodAccess.invoke(mPlayer, "getVideoWidth", null, (Object[]) null);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return 0;
	}

	@Override
	public int getAudioSessionId() {
		if (mPlayer == null)
			return 0;
		try {
			return (Integer) MethodAccess.invoke(mPlayer, "getAudioSessionId", null, (Object[]) null);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return 0;
	}

	@Override
	public MediaPlayer.TrackInfo[] getTrackInfo() {
		if (mPlayer == null)
			return null;
		// Stays null if the call throws, so callers get null both without a player and on failure.
		MediaPlayer.TrackInfo[] returnTrackinfo = null;
		try {
			returnTrackinfo = (MediaPlayer.TrackInfo[]) MethodAccess.invoke(mPlayer, "getTrackInfo", null, (Object[]) null);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return returnTrackinfo;
	}

	@Override
	public boolean isLooping() {
		if (mPlayer == null)
			return false;
		// Unlike the getters above, nothing is caught here, so an exception from the call, or from
		// unboxing its result, reaches the caller.
		return (Boolean) MethodAccess.invoke(mPlayer, "isLooping", null, (Object[]) null);
	}

	@Override
	public boolean isPlaying() {
		if (mPlayer == null)
			return false;
		return (Boolean) MethodAccess.invoke(mPlayer, "isPlaying", null, (Object[]) null);
	}

	@Override
	public void start() throws IllegalStateException {
		if (mPlayer == null)
			return;
		// Control calls likewise let exceptions from the loaded player propagate instead of
		// logging them.
		MethodAccess.invoke(mPlayer, "start", null, (Object[]) null);
	}

	@Override
	public void stop() throws IllegalStateException {
		if (mPlayer == null)
			return;
		MethodAccess.invoke(mPlayer, "stop", null, (Object[]) null);
	}

	@Override
	public void pause() throws IllegalStateException {
		if (mPlayer == null)
			return;
		MethodAccess.invoke(mPlayer, "pause", null, (Object[]) null);
	}

	@Override
	public void prepareAsync() throws IllegalStateException {
		if (mPlayer == null)
			return;
		MethodAccess.invoke(mPlayer, "prepareAsync", null, (Object[]) null);
	}

	@Override
	public void release() {
		if (mPlayer == null)
			return;
		// mPlayer is kept after release, so later calls still reach the released instance rather
		// than the null guard.
		MethodAccess.invoke(mPlayer, "release", null, (Object[]) null);
	}

	@Override
	public void reset() {
		if (mPlayer == null)
			return;
		MethodAccess.invoke(mPlayer, "reset", null, (Object[]) null);
	}

	@Override
	public void seekTo(long msec) throws IllegalStateException {
		if (mPlayer == null)
			return;
		// The long position is narrowed to match the int parameter; values past Integer.MAX_VALUE
		// wrap, for example 3000000000 becomes -1294967296.
		MethodAccess.invoke(mPlayer, "seekTo", new Class<?>[]{int.class}, (int) msec);
	}

	@Override
	public void setAudioStreamType(int streamtype) {
		if (mPlayer == null)
			return;
		MethodAccess.invoke(mPlayer, "setAudioStreamType", new Class<?>[]{int.class}, streamtype);
	}

	@Override
	public void setDataSource(String path) throws IOException,
			IllegalArgumentException, SecurityException, IllegalStateException {
		if (mPlayer == null)
			return;
		MethodAccess.invoke(mPlayer, "setDataSource", new Class<?>[]{String.class}, path);
	}

	@Override
	public void setDataSource(FileDescriptor fd) throws IOException,
			IllegalArgumentException, IllegalStateException {
		if (mPlayer == null)
			return;
		MethodAccess.invoke(mPlayer, "setDataSource", new Class<?>[]{
				FileDescriptor.class}, fd);
	}

	@Override
	public void setDataSource(Context context, Uri uri,
	                          Map<String, String> headers) throws IOException,
			IllegalArgumentException, SecurityException, IllegalStateException {
		if (mPlayer == null)
			return;
		if (headers == null) {
			// Null headers go to the two-argument overload, which also keeps headers.getClass
			// below from running on null.
			setDataSource(context, uri);
		} else {
			// The declared parameter type is the runtime class of headers, for example HashMap for
			// a HashMap argument, not the Map interface.
			MethodAccess.invoke(mPlayer, "setDataSource", new Class<?>[]{Context.class,
							Uri.class, headers.getClass()}, context, uri,
					headers);
		}
	}

	@Override
	public void setDataSource(Context context, Uri uri) throws IOException,
			IllegalArgumentException, SecurityException, IllegalStateException {
		if (mPlayer == null)
			return;
		MethodAccess.invoke(mPlayer, "setDataSource", new Class<?>[]{Context.class, Uri.class},
				context, uri);
	}

	@Override
	public void setDisplay(SurfaceHolder sh) {
		if (mPlayer == null)
			return;
		MethodAccess.invoke(mPlayer, "setDisplay", new Class<?>[]{SurfaceHolder.class},
				sh);
	}

	@Override
	public void setSurface(Surface surface) {
		if (mPlayer == null)
			return;
		MethodAccess.invoke(mPlayer, "setSurface", new Class<?>[]{Surface.class},
				surface);
	}

	@Override
	public void setLooping(boolean looping) {
		if (mPlayer == null)
			return;
		MethodAccess.invoke(mPlayer, "setLooping", new Class<?>[]{boolean.class}, looping);
	}

	@Override
	public void setScreenOnWhilePlaying(boolean screenOn) {
		if (mPlayer == null)
			return;
		MethodAccess.invoke(mPlayer, "setScreenOnWhilePlaying", new Class<?>[]{boolean.class}, screenOn);
	}

	@Override
	public void setVolume(float leftVolume, float rightVolume) {
		if (mPlayer == null)
			return;
		MethodAccess.invoke(mPlayer, "setVolume", new Class<?>[]{float.class,
				float.class}, leftVolume, rightVolume);
	}

	@Override
	public void setOnPreparedListener(final IMediaPlayer.OnPreparedListener listener) {
		if (mPlayer == null)
			return;
		// The caller's listener is handed to the superclass first; the wrapper below never uses it
		// directly and reports through notifyOnPrepared instead.
		super.setOnPreparedListener(listener);
		// The wrapper is declared with the platform MediaPlayer listener type and ignores the
		// MediaPlayer argument it receives, as every wrapper in this class does.
		MethodAccess.invoke(mPlayer, "setOnPreparedListener", new Class<?>[]{
						MediaPlayer.OnPreparedListener.class},
				new MediaPlayer.OnPreparedListener() {
					@Override
					public void onPrepared(MediaPlayer mp) {
						notifyOnPrepared();
					}
				});
	}

	@Override
	public void setOnCompletionListener(
			final IMediaPlayer.OnCompletionListener listener) {
		if (mPlayer == null)
			return;
		super.setOnCompletionListener(listener);
		MethodAccess.invoke(mPlayer, "setOnCompletionListener", new Class<?>[]{
						MediaPlayer.OnCompletionListener.class},
				new MediaPlayer.OnCompletionListener() {
					@Override
					public void onCompletion(MediaPlayer mp) {
						notifyOnCompletion();
					}
				});
	}

	@Override
	public void setOnBufferingUpdateListener(
			final IMediaPlayer.OnBufferingUpdateListener listener) {
		if (mPlayer == null)
			return;
		super.setOnBufferingUpdateListener(listener);
		MethodAccess.invoke(mPlayer, "setOnBufferingUpdateListener", new Class<?>[]{
						MediaPlayer.OnBufferingUpdateListener.class},
				new MediaPlayer.OnBufferingUpdateListener() {
					@Override
					public void onBufferingUpdate(MediaPlayer mp, int percent) {
						// Only the buffering percentage is forwarded.
						notifyOnBufferingUpdate(percent);
					}
				});
	}

	@Override
	public void setOnVideoSizeChangedListener(
			final IMediaPlayer.OnVideoSizeChangedListener listener) {
		if (mPlayer == null)
			return;
		super.setOnVideoSizeChangedListener(listener);
		MethodAccess.invoke(mPlayer, "setOnVideoSizeChangedListener", new Class<?>[]{
						MediaPlayer.OnVideoSizeChangedListener.class},
				new MediaPlayer.OnVideoSizeChangedListener() {

					@Override
					public void onVideoSizeChanged(MediaPlayer mp, int width,
												   int height) {
						// This callback carries only width and height, so the two further
						// arguments are passed as 0.
						notifyOnVideoSizeChanged(width, height, 0, 0);
					}
				});
	}

	@Override
	public void setOnErrorListener(final IMediaPlayer.OnErrorListener listener) {
		if (mPlayer == null)
			return;
		super.setOnErrorListener(listener);
		MethodAccess.invoke(mPlayer, "setOnErrorListener", new Class<?>[]{
						MediaPlayer.OnErrorListener.class},
				new MediaPlayer.OnErrorListener() {
					@Override
					public boolean onError(MediaPlayer mp, int what, int extra) {
						// The boolean from notifyOnError is returned to the loaded player as this
						// listener's result.
						return notifyOnError(what, extra);
					}
				});
	}

	@Override
	public void setOnInfoListener(final IMediaPlayer.OnInfoListener listener) {
		if (mPlayer == null)
			return;
		super.setOnInfoListener(listener);
		MethodAccess.invoke(mPlayer, "setOnInfoListener", new Class<?>[]{
						MediaPlayer.OnInfoListener.class},
				new MediaPlayer.OnInfoListener() {
					@Override
					public boolean onInfo(MediaPlayer mp, int what, int extra) {
						// The result of notifyOnInfo is likewise returned to the loaded player
						// unchanged.
						return notifyOnInfo(what, extra);
					}
				});
	}

	@Override
	public void setOnSeekCompleteListener(
			final IMediaPlayer.OnSeekCompleteListener listener) {
		if (mPlayer == null)
			return;
		super.setOnSeekCompleteListener(listener);
		MethodAccess.invoke(mPlayer, "setOnSeekCompleteListener", new Class<?>[]{
						MediaPlayer.OnSeekCompleteListener.class},
				new MediaPlayer.OnSeekCompleteListener() {
					@Override
					public void onSeekComplete(MediaPlayer mp) {
						// Seek completion carries no data, so only the notification is forwarded.
						notifyOnSeekComplete();
					}
				});
	}
}
