/*
 * Holds the shared state and listener wiring for a player behind the IPlayer interface; its public
 * fields carry playback status, video size, loss, speed, multicast and buffering figures that
 * subclasses fill in and read. The listener setters only store callbacks. performPrepared sets the
 * status to prepared and then calls the prepared listener, and performCompletion calls the
 * completion listener, each skipping a null listener. Many IPlayer operations have empty bodies or
 * return fixed values here, so real behaviour comes from subclasses, which must also supply
 * playStart, playEnd and playHeartbeat.
 */
package com.jaldelio.playProxy.player;

import app.m3u8.Log2;
import app.offline.stream.SeqCounter;

import android.content.Context;
import android.view.SurfaceHolder;

public abstract class ItvPlayerBase implements IPlayer {

	// ////////////////////////////////////////////////////
	// 具体实现, 可定制
	// ////////////////////////////////////////////////////
	public enum PlayerStatus {
		/**
		 * Of these states, only init (the default) and prepared are assigned in the code shown.
		 */
		init, prepare, prepared, started, paused, stopped, released
	}

	public Context _context;

	public SurfaceHolder _surfaceHolder;
	public OnPreparedListener mOnPreparedListener;
	public OnCompletionListener mOnCompletionListener;
	public OnInfoListener mOnInfoListener;
	public OnErrorListener mOnErrorListener;

	// 播放内核的一些参数
	public String _multiNetworkDevice = "";// 多网络地址
	public String _originalUrl = "";// 初始设置的URL链接
	public PlayerStatus _playerStatus = PlayerStatus.init;

	public int _videoWidth = 0;
	public int _videoHeight = 0;

	public String _mcInfo = "";// 系列化的mc信息
	public int _downloadSpeed = 0;// B/S
	public float _currentLostRate = 0f;// 丢包率
	public float _maxLostRate = 0f;
	public float _avgLostRate = 0f;
	public int _mcDelayTime = 0;// 组播延时, ms

	public int _liveServerTime = 0;// 服务器当前时间

	public int _fccEnabled = 0;// 是否启用快速切换

	/**
	 * Its count is what the logging subclass reports as the stream rate.
	 */
	public SeqCounter _multiModel = new SeqCounter();

	public boolean _isUdp = false;
	public boolean _isReceivedFirst = false;// 首包
	public long _timestamp1SStart = 0;// 接收首包之后的1秒钟
	public boolean _hasFccUrl = false;// fcc是否启用

	public ItvPlayerBase(Context context) {
	}

	@Override
	public void setVolume(float leftVolume, float rightVolume) {
	}

	@Override
	public void setLooping(boolean looping) {

	}

	@Override
	public void setOnInfoListener(OnInfoListener listener) {
		this.mOnInfoListener = listener;
	}

	@Override
	public void setOnErrorListener(OnErrorListener listener) {
		this.mOnErrorListener = listener;
	}

	@Override
	public void release() {
	}

	@Override
	public boolean isLooping() {
		// Always false here, whatever setLooping was given.
		return false;
	}

	@Override
	public int getVideoWidth() {
		return _videoWidth;
	}

	@Override
	public int getVideoHeight() {
		return _videoHeight;
	}

	@Override
	public int getDuration() {
		// Duration and position both read 0 unless a subclass overrides them.
		return 0;
	}

	@Override
	public int getCurrentPosition() {
		return 0;
	}

	@Override
	public void setOnPreparedListener(OnPreparedListener listener) {
		this.mOnPreparedListener = listener;
	}

	@Override
	public void setOnCompletionListener(OnCompletionListener listener) {
		this.mOnCompletionListener = listener;
	}

	public boolean _needThrowException = true;

	@Override
	public void setDisplay(SurfaceHolder holder) {
	}

	public void vFrameAtBuffering(int videoClock) {
	}

	@Override
	public void stop() {
	}

	@Override
	public void pause() {
	}

	@Override
	public void start() {
	}

	@Override
	public void seekTo(int msec) {

	}

	public void seekAtStart(long startTime) {

	}

	@Override
	public void setDataSource(String url, String channelId, String userId,String areaId) {
	}

	private void setDataSourceReal(String url) {
	}

	@Override
	public void setDataSource(String url) {
		setDataSourceReal(url);
	}

	@Override
	public void prepareAsync() {
	}

	/**
	 * The logging subclass measures play duration against elapsedRealtime from this value; while
	 * it is 0 the reported duration stays 0.
	 */
	public long _timestampStart = 0;
	public long _timestampBufferStart = 0;
	/**
	 * The first and total buffer times go through adjustDuration when reported, so negative or
	 * oversized values show as 0.
	 */
	public long _bufferTimeFirst = 0;// 首次缓冲时间
	public long _bufferTimeTotal = 0;// 累计缓冲时间
	public long _bufferTimeLast = 0;
	public long _bufferTimeMax = 0;
	public int _bufferCount = 0;// 缓冲次数
	public int _lostCount = 0;// 丢包次数
	/**
	 * These speeds are reported divided by 1024, and each heartbeat report resets the min and max
	 * to 0.
	 */
	public int _downloadSpeedAvgLast8Seconds = 0;
	public int _minDownloadSpeed = 0;
	public int _maxDownloadSpeed = 0;
	/**
	 * When positive, it replaces the action code of a stop report.
	 */
	public int _lastErrorCode = 0;
	public String _uuid = "";

	@Override
	public void setAudioIdentifier(int audioType) {
	}

	private void setOption() {
	}

	public void performPrepared(IPlayer mp) {
		// The status is set before the listener runs, so the callback already sees prepared.
		_playerStatus = PlayerStatus.prepared;

		Log2.log("m3u8", "performPrepared");

		if (mOnPreparedListener != null) {
			mOnPreparedListener.onPrepared(mp);
		}
	}

	public void performCompletion(IPlayer mp) {
		Log2.log("m3u8", "performCompletion");

		if (mOnCompletionListener != null) {
			mOnCompletionListener.onCompletion(mp);
		}
	}

	// ---------------------------------------------------- cdn 统计

	abstract public void playStart();

	abstract public void playEnd();

	abstract public void playHeartbeat();

	/**
	 * Called after each heartbeat report so that loss figures start over for the next interval; it
	 * has no body here.
	 */
	public void clearLostRate() {

	}

}
