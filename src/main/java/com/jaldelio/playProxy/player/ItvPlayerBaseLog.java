/*
 * Sends playback statistics to a logging server over HTTP, built on the base player's state.
 * setDataSource records channel, user and area, builds a user token from a process-wide random
 * value that is made once and reused, then hands the URL to the base. playStart stamps the
 * interval start and reports a start action. playHeartbeat reports a playing action once more than
 * _bilogInterval seconds have passed, restarts the interval and resets loss and min/max speed.
 * playEnd zeroes the stamp, which stops heartbeats, and reports stop. Each report gathers fields
 * into an ordered map, encrypts and URL-encodes the query, and queues the request on one shared
 * single-thread executor, so all instances' reports go out one at a time in the order queued.
 */
package com.jaldelio.playProxy.player;

import app.m3u8.Log2;
import app.m3u8.core.net.HttpClient;
import app.m3u8.core.net.NetworkType;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.SystemClock;

import com.jaldelio.playProxy.Global;

import java.net.URLEncoder;
import java.text.DecimalFormat;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Random;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public abstract class ItvPlayerBaseLog extends ItvPlayerBase {
	/**
	 * Static and shared by every instance; filled on the first setDataSource call that finds it
	 * empty.
	 */
	public static String _userTokenRandom = "";// 此值不变
	/**
	 * One background thread for all instances, so a slow or hanging request delays every later
	 * report.
	 */
	public static ExecutorService _logPool = Executors.newSingleThreadExecutor();// 统计线程池

	public enum ActionType {
		start, playing, stop, buffer_start, buffer_end, seek, pause, resume, lost_package
	}

	public long _bilogIntervalStartTimestamp = 0;// 上报时间, 类似心跳
	/**
	 * 1000L * 0x7fffffff still fits in a long, so the heartbeat check cannot overflow, and with
	 * this default it is effectively never met.
	 */
	public int _bilogInterval = 0x7fffffff;// 心跳间隔(秒), 默认不上报

	public String _bilogHttpUrl = "";
	public String _contentId = "";// 频道号
	public String _userId = "";
	public String _operatorId = "";// 省份地区
	public String _userToken = "";

	public ItvPlayerBaseLog(Context context) {
		super(context);
	}

	// ---------------------------------------------------- cdn 统计
	static public long adjustDuration(long timeSeconds) {
		if (timeSeconds > 1400000000) {// 抛弃不合法的测量值
			return 0;
		}
		if (timeSeconds < 0) {
			return 0;
		}
		return timeSeconds;
	}

	// 上报播放动作统计
	private void bilogPlayActionHttp(ActionType actionType) {
		// Everything is inside the try, so a failure while building the report is only logged; the
		// request itself runs later on the pool thread.
		try {
			Log2.log("m3u8", "bilogPlayAction start, actionType: " + actionType.ordinal());
			Random random = new Random();
			final LinkedHashMap<String, String> parameters = new LinkedHashMap<String, String>();
			// 保留六位小数
			DecimalFormat df = (DecimalFormat) DecimalFormat.getInstance(Locale.US);
			df.applyPattern("0.000000");

			// 播放总时长
			long tPlayDuration = 0;
			long now = SystemClock.elapsedRealtime();
			if (now > 0 && _timestampStart > 0) {
				tPlayDuration = now - _timestampStart;
			}

			// 丢包次数
			// 有丢包率却没有丢包数信息时, 必须做修正
			if (_lostCount == 0) {
				if (_currentLostRate > 0 || _avgLostRate > 0 || _maxLostRate > 0) {
					// This writes the field, so the corrected count also carries into later
					// reports.
					_lostCount = 1;
				}
			}

			// 是否启用快速切回
			// 2：表示未启用快速切回功能
			int isFccEnabled = _hasFccUrl ? _fccEnabled : 2;// 是否启用快切功能

			int downloadSpeedAvgLast8Seconds = _downloadSpeedAvgLast8Seconds;

			int maxDownloadSpeed = _maxDownloadSpeed;
			int minDownloadSpeed = _minDownloadSpeed;

			int networkType = NetworkType.Unknown.code;
			NetworkInfo info = Log2.getNetworkInfo(_context);
			if (info != null) {// 无网络时, 此处可能为null
				switch (info.getType()) {
				case ConnectivityManager.TYPE_WIFI:
					networkType = NetworkType.Wifi.code;
					break;
				case ConnectivityManager.TYPE_ETHERNET:
					networkType = NetworkType.Wired.code;
					break;
				case ConnectivityManager.TYPE_MOBILE:
				case ConnectivityManager.TYPE_MOBILE_MMS:
				case ConnectivityManager.TYPE_MOBILE_SUPL:
				case ConnectivityManager.TYPE_MOBILE_DUN:
				case ConnectivityManager.TYPE_MOBILE_HIPRI:
					networkType = NetworkType.Mobile.code;
					break;
				default:
					networkType = NetworkType.Unknown.code;
					break;
				}
			}

			// 1代表UDP，0-表示HTTP
			int isUdp = _isUdp ? 1 : 0;

			// 停止时若有错误码, 以错误码代替动作类型
			int iActionType = actionType.ordinal();
			if (actionType == ActionType.stop && _lastErrorCode > 0) {
				Log2.log("m3u8", "bilogPlayAction actionType 2 -> " + _lastErrorCode);
				iActionType = _lastErrorCode;
			}

			// LinkedHashMap keeps insertion order, so keys appear in the query in exactly the
			// order they are put here.
			parameters.put("at", String.valueOf(iActionType));
			parameters.put("u", _userToken); // 用户ID
			parameters.put("pt", "1");// 播放方式
			parameters.put("dt", "6");// 设备类型
			parameters.put("id", _contentId);// 节目ID
			// Milliseconds to whole seconds by integer division, so 95400 ms is reported as 95.
			parameters.put("d", String.valueOf(adjustDuration(tPlayDuration / 1000)));
			parameters.put("fb", String.valueOf(adjustDuration(_bufferTimeFirst)));
			parameters.put("tb", String.valueOf(adjustDuration(_bufferTimeTotal)));
			parameters.put("bt", String.valueOf(_bufferCount));
			parameters.put("nt", String.valueOf(networkType));
			parameters.put("st", String.valueOf(isUdp));
			parameters.put("lr", df.format(_currentLostRate));
			parameters.put("avglr", df.format(_avgLostRate));
			parameters.put("maxlr", df.format(_maxLostRate));

			parameters.put("dmult", String.valueOf(_mcDelayTime));// 当前组播延时
			parameters.put("pid", _uuid);// 本次播放唯一编号
			parameters.put("rate", String.valueOf(_multiModel.count));// 所在码流

			parameters.put("dm", Uri.encode(Build.MODEL));// 机型型号
			parameters.put("pos", "0");
			parameters.put("et", "10");

			String host = "";
			String url = _originalUrl;
			// Group 2 is the text between the scheme and the first dot, so a host "a.b.c" yields
			// "a"; a URL without an http or https scheme leaves host empty.
			String regex = "(?i)(http://|https://)([^\\.]+)(\\..+)";
			Matcher matcher = Pattern.compile(regex, Pattern.CASE_INSENSITIVE).matcher(url);
			if (matcher.find()) host = matcher.group(2);// 抽出域名的第一段
			parameters.put("dp", host);

			parameters.put("version", Global.proxyVersion);// 应用程序版本
			parameters.put("isout", "1");
			parameters.put("oid", _operatorId);// 省份地区

			// Integer division turns bytes per second into whole KB per second, so 3000 becomes 2.
			parameters.put("us", String.valueOf(downloadSpeedAvgLast8Seconds / 1024));
			parameters.put("maxs", String.valueOf(maxDownloadSpeed / 1024));
			parameters.put("mins", String.valueOf(minDownloadSpeed / 1024));
			parameters.put("tbms", String.valueOf(adjustDuration(_bufferTimeTotal)));
			parameters.put("plt", String.valueOf(_lostCount));
			parameters.put("vdtime", String.valueOf(adjustDuration(_bufferTimeFirst)));

			parameters.put("fcc", String.valueOf(isFccEnabled));
			parameters.put("mac", Log2.getMacAddress());
			parameters.put("random", String.valueOf(random.nextInt()));

			String data = Log2.buildQuery(parameters);
			data = Log2.encrypt(data);
			// The encrypted text is URL-encoded last so it can sit inside the data query
			// parameter.
			data = URLEncoder.encode(data);

			// The key is "0x" followed by the current time as yyyyMMddHHmmss.
			String checkkey = "0x" + Log2.formatDate(new Date(), "yyyyMMddHHmmss");
			// The base URL is joined directly to "playaction", so it must already end with its own
			// separator.
			String reportUrl = String.format(Locale.US, "%splayaction?checkkey=%s&data=%s", _bilogHttpUrl, checkkey, data);

			httpReport(reportUrl, "bilogPlayAction");
		} catch (Exception e) {
			Log2.log("m3u8", "bilogPlayAction failed: " + e.toString());
		}
	}


	/**
	 * Returns at once; the request runs later on the shared pool with a 5 s timeout, and failures
	 * are only logged under logKey.
	 */
	private void httpReport(final String url, final String logKey) {
		_logPool.execute(new Runnable() {
			@Override
			public void run() {
				try {
					HttpClient hc = new HttpClient();
					int timeout = 1000 * 5;// 超时, ms
					hc.request(url, timeout);
				} catch (Exception e) {
					Log2.log("m3u8", logKey + " failed: " + e.toString());
				}
			}
		});
	}

	@Override
	public void playStart() {
		// A nonzero stamp is what lets playHeartbeat start sending reports.
		_bilogIntervalStartTimestamp = SystemClock.elapsedRealtime();
		bilogPlayActionHttp(ActionType.start);
	}

	@Override
	public void playEnd() {
		_bilogIntervalStartTimestamp = 0;// 停止心跳上报
		bilogPlayActionHttp(ActionType.stop);
	}

	@Override
	public void setDataSource(String originalUrl, String channelId, String userId,String areaId) {
		_contentId = channelId;// 频道号
		_userId = userId;// 用户
		_operatorId = areaId;// 省份地区

		if (Log2.isEmpty(_userTokenRandom)) {// 此值不变
			_userTokenRandom = UUID.randomUUID().toString() + "_" + Log2.formatDate(new Date(), "yyyyMMdd");
		}
		// With area "a" and user "u" the token is "n_a_p_1_u_1_" followed by the shared random
		// value.
		_userToken = String.format(Locale.US, "n_%s_p_1_%s_1_%s", _operatorId, _userId, _userTokenRandom);

		Log2.log("m3u8", String.format(Locale.US, "setDataSource, url:%s, channelId:%s, userId:%s, areaId:%s, ut:%s", originalUrl, channelId, userId,
				areaId, _userToken));
		super.setDataSource(originalUrl);
	}

	@Override
	public void playHeartbeat() {
		// Zero before playStart and again after playEnd, so heartbeats only run in between.
		if (_bilogIntervalStartTimestamp>0) {
			// For example, with an interval of 60 a report goes out on the first call made more
			// than 60000 ms after the stamp.
			if (SystemClock.elapsedRealtime() - _bilogIntervalStartTimestamp > 1000L * _bilogInterval) {
				bilogPlayActionHttp(ActionType.playing);
				// The interval restarts only after a report, so consecutive reports are at least
				// _bilogInterval seconds apart.
				_bilogIntervalStartTimestamp = SystemClock.elapsedRealtime();
				clearLostRate();
				// Reset after sending so the next report's min and max cover only the new
				// interval.
				_minDownloadSpeed = 0;
				_maxDownloadSpeed = 0;
			}
		}
	}
}
