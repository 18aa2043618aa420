/*
 * Drives a native multicast receiver through the native MC methods and copies the data it yields
 * into the shared buffer pool held by NativeSocket. The public start records the primary, backup
 * and cache addresses. The private start then resets the statistics, starts a 40 ms timer and
 * passes the URLs and settings to the native side before MCPlay. Each timer tick pulls samples and
 * a JSON status string, and passes the samples to received only when the pool has room; received
 * cuts them into 188-byte packets and advances NativeSocket.startTime as each buffer fills. The
 * tick also runs watchdogs for errors, missing data, stalled consumption and full buffers, each of
 * which asks switchToBackup to restart on the backup address or else logs an error code.
 */
package com.jaldelio.playProxy.utils;

import app.m3u8.Log2;
import app.m3u8.Traffic;

import android.os.SystemClock;

import com.jaldelio.playProxy.Global;

import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

public class NativeSocketDrm {					
	
	/**
	 * Write offset in bytes inside the current pool buffer, and the index of that buffer within
	 * NativeSocket.bufferPool.
	 */
	public int _currentBufferLength = 0;		
	public int _currentBufferIndex = 0;	
	/**
	 * These flags keep the first-package report and each timeout notice from repeating until stop
	 * or returning data clears them.
	 */
	public boolean _isReceivedFirst = false;
	public boolean _isRaisedInfoUdpTimeout = false;
	public boolean _isRaisedInfoUdpTimeoutForBuffer = false;
	/**
	 * Time in ms of the last speed record; 0 means the first full buffer has not yet set it.
	 */
	public long _speedStartTime = 0;
	/**
	 * Count of consecutive ticks whose data was dropped for lack of room, read and changed only
	 * inside bufferIsNotEnough.
	 */
	public long _bufferIsNotEnoughNum = 0; 
	
	public long receivedBytes = 0;	
	public String mcInfo = "";
	/**
	 * These statistics are overwritten from the getMCInfo JSON on every tick; fccEnabled stays -1
	 * until a tick with data reports it.
	 */
	public int downloadSpeed = 0;		
	public float currentLostRate = 0.0f;
	public float maxLostRate = 0.0f;
	public float avgLostRate = 0.0f;
	/**
	 * Stays -1 until the native side reports a delay; received treats any larger value as the
	 * first data having arrived.
	 */
	public int mcDelayTime = -1;
	public int liveServerTime = 0;
	public int errorType = 0;
	public int errorNo = 0;
	public int fccEnabled = -1;
	public int patChanged = 0;
	public int pmtChanged = 0;	
	public boolean hasFccUrl = false;
	public boolean isBackup = false;
	
	public String mcMultiNetworkDevice = "";
	public String mcKeyUrl = "";
	public String mcUserAgent = "";
	public String mcUrlFragment = "";
	public String mcUserCertFilePath = "";
	public String mcUserKeyFilePath = "";
	
	public String _ip = "";		
	public int _port = 0;
	public String _bakip = "";
	public int _bakport = 0;
	public String _mCacheIp = "";
	public int _mCachePort = 0;
	public boolean _needThrowException = true;	
				
	public Timer mTimer = null;
	public TimerTask mTimerTask = null;
	public boolean mTimerTaskCompleted = true;
	/**
	 * Tick period in ms, also the amount each duration counter grows per tick, so those durations
	 * are multiples of 40.
	 */
	public int mTimerInterval = 40;		
	public int mNoDataDurationError = 0;
	public int mNoDataDurationInfo = 0;
	public int mNoDataDurationInfoForBuffer = 0;
	public int mCannotPushDataDuration = 0;
	/**
	 * NativeSocket.endTime as seen on the previous tick, used to detect that the consumer stopped
	 * moving.
	 */
	public long mLastPushedBufferCount = 0;
									
	/**
	 * 8 MiB scratch buffer that every tick refills through getMCSamples and that received reads on
	 * the same tick.
	 */
	public byte[] samples = new byte[1024 * 1024 * 8];		
	
	private void start(String ip, int port, String mIp, int mPort) {
		// Stopping first removes the old timer and native session before the counters reset and a
		// new timer starts.
		stop();				
		
		downloadSpeed = 0;		
		currentLostRate = 0.0f;
		maxLostRate = 0.0f;
		avgLostRate = 0.0f;
		mcDelayTime = -1;
		liveServerTime = 0;
		errorType = 0;
		errorNo = 0;
		fccEnabled = -1;
		patChanged = 0;
		pmtChanged = 0;		
		
		bufferIsNotEnough(1);
		startTimer();
		
		String mcUrl = String.format(java.util.Locale.US, "udp://%s:%d", ip, port);
		// Roles 1 and 2 take the main UDP stream from the backup address instead of the one passed
		// in.
		if (Global.bakMultiRole == 1 || Global.bakMultiRole == 2) {
			mcUrl = String.format(java.util.Locale.US, "udp://%s:%d", _bakip, _bakport);
		}		
		Log2.info("m3u8", String.format(java.util.Locale.US, "udp url: %s", mcUrl));
		setMCUrl(mcUrl);
		
		// FCC is used only on a primary run that has a cache host and a positive cache port.
		if (!Log2.isEmpty(mIp) 
				&& mPort > 0
				&& !isBackup) {
			hasFccUrl = true;
		} else {
			hasFccUrl = false;
		}
		if (hasFccUrl && Global.enableMCC) {
			String mcFccUrl = String.format(java.util.Locale.US, "%s:%d", mIp, mPort);
			// Role 1 yields "mIp:mPort#_ip:_port", role 2 yields "mIp:mPort#_bakip:_bakport", and
			// role 0 leaves just "mIp:mPort".
			if (Global.bakMultiRole == 1) {
				mcFccUrl = String.format(java.util.Locale.US, "%s#%s:%d", mcFccUrl, _ip, _port);						
			} else if (Global.bakMultiRole == 2) {
				mcFccUrl = String.format(java.util.Locale.US, "%s#%s:%d", mcFccUrl, _bakip, _bakport);
			}									
			Log2.info("m3u8", String.format(java.util.Locale.US, "fcc url: %s", mcFccUrl));
			setMCFCCUrl(mcFccUrl);
		}
		// Only the network device is skipped when empty; the key URL, agent, fragment and file
		// paths are passed even when empty.
		if (!Log2.isEmpty(mcMultiNetworkDevice)) {
			setMCNetworkDevice(mcMultiNetworkDevice);
	    }				
		setMCKeyUrl(mcKeyUrl);
		setMCUserAgent(mcUserAgent);
		setMCUrlFragment(mcUrlFragment);
		setMCUserCertFilePath(mcUserCertFilePath);
		setMCUserKeyFilePath(mcUserKeyFilePath);															
		
		Log2.info("m3u8", "MCPlay start");
		// The result is only logged; a false return leaves the timer running.
		boolean bRet = MCPlay();		
		Log2.info("m3u8", String.format(java.util.Locale.US, "MCPlay end: %b", bRet));
	}
	
	public void start(String urlHost, int urlPort, String urlMCHost, int urlMCPort, String bakurlHost, int bakurlPort) {
		_ip = urlHost;
		_port = urlPort;
		_bakip = bakurlHost;
		_bakport = bakurlPort;
		_mCacheIp = urlMCHost;
		_mCachePort = urlMCPort;
		// Forcing the global role to 0 makes the private start use the primary address and a plain
		// FCC URL.
		if (Log2.isEmpty(_bakip) || _bakport == 0) {
			Log2.info("m3u8", "no bakip or bakport, so bakMultiRole adjust to 0");
			Global.bakMultiRole = 0;
		}
		// Errors are held back only when a backup exists and bakMultiRole is 0, so switchToBackup can
		// switch to it.
		if (!Log2.isEmpty(_bakip) && (_bakport > 0) && Global.bakMultiRole == 0) {
			_needThrowException = false;		
		} else {
			_needThrowException = true;
		}						
		Log2.info("m3u8", String.format(java.util.Locale.US, "udp params, ip:%s, port:%d, mIp:%s, mPort:%d, bakip:%s, bakport:%d",
				urlHost,  urlPort, urlMCHost, urlMCPort, bakurlHost, bakurlPort));
		
		// Marks this run as primary so the private start may set an FCC URL.
		isBackup = false;
		start(urlHost,  urlPort, urlMCHost, urlMCPort);	
	}
			
	public boolean switchToBackup(String errorCode) {
		// The fallback happens at most once per start: only "2001" and "2101" to "2105" switch to
		// the backup, and setting _needThrowException first makes later errors return false. Any
		// other code changes nothing and returns false.
		if (!_needThrowException && (errorCode.equalsIgnoreCase("2001") || errorCode.matches("210[1-5]"))) {
			_needThrowException = true;
			// isBackup makes the private start skip the FCC URL on the backup run.
			isBackup = true;
			Log2.warn("m3u8", "error: " + errorCode + ", ready to play backup udp");
			start(_bakip, _bakport, _mCacheIp, _mCachePort);
			return true;
		}
		return false;
	}
	
	public void stop() {
		++NativeSocket.bufferIndex;
		// The timer goes first so a tick in progress can finish, waiting up to 500 ms, before the
		// native receiver is stopped.
		stopTimer();
		Log2.info("m3u8", "MCStop start");
		MCStop();
		Log2.info("m3u8", "MCStop end");
	    _currentBufferLength = 0;
	    _currentBufferIndex = 0;	  
	    // Zeroing both counters marks every pool buffer as free for the timer's room check.
	    NativeSocket.startTime = 0;
	    NativeSocket.endTime = 0;
	    _speedStartTime = 0;    
	    _isReceivedFirst = false;
	    _isRaisedInfoUdpTimeout = false;
	    _isRaisedInfoUdpTimeoutForBuffer = false;
	    receivedBytes = 0;
	}
			
	public void received(byte[] buf, int size) {		
	  // Size of one transport-stream packet; data is copied only in whole packets.
	  int packetSize = 188;	
	  
	  // if receiving some error, then need raise exception
	  if (errorNo != 0 && !(errorType == 1 && (errorNo == 2))) {
		  String szMsg = String.format(java.util.Locale.US, "errorType: %d, errorNo: %d", 
				  errorType, errorNo);
		  Log2.error("m3u8_err_udp", szMsg);
		  if (switchToBackup("2102")) {
			  return;
		  }
		  Log2.error("m3u8_err_throw", "2102");
		  return;
	  }
	  
	  long currentTime = System.currentTimeMillis();
	  
	  // raise info receiving first data
	  if (!_isReceivedFirst && mcDelayTime > -1) {
		  _isReceivedFirst = true;
		  Log2.info("m3u8", String.format(java.util.Locale.US, "received first package: %d ms", mcDelayTime));
		  String szMsg = String.valueOf(mcDelayTime);
		  Log2.infoThrow("m3u8_info_throw_MultiDelay", szMsg);
	  }
	  
      // For example, size 1316 gives 7 packets with nothing left over, while size 1400 gives 7
      // packets and the last 84 bytes are dropped.
      int packetCount = size / packetSize;
      for (int i = 0; i < packetCount; i++) {  
    	  // stop sets mTimer to null, so a batch in progress halts once the receiver is stopped.
    	  if (mTimer == null) {
    		  return;
    	  }
          System.arraycopy(buf, i * packetSize, NativeSocket.bufferPool.get(_currentBufferIndex), _currentBufferLength, packetSize);
          _currentBufferLength += packetSize;

          // buffer is full
          if (_currentBufferLength == NativeSocket.bufferSize) {
        	  ++_currentBufferIndex;
        	  if (_currentBufferIndex > (NativeSocket.bufferCount - 1)) {
        		  _currentBufferIndex = 0;		          
        	  }
        	  _currentBufferLength = 0;
        	  // startTime counts filled buffers; the timer subtracts endTime from it to find how
        	  // many buffers are still in use.
        	  ++NativeSocket.startTime;
        	  
        	  // calc speed and info
	    	  if (_speedStartTime == 0) {
	    		  _speedStartTime = currentTime;
	    	  } else if (currentTime - _speedStartTime > 1000) {
                  Traffic.instance.monitor.record(downloadSpeed / 8);             
                  _speedStartTime = currentTime;  
                  Log2.debug("m3u8", String.format(java.util.Locale.US, "received: %.2f MB", 
          				  receivedBytes / 1024.0f / 1024.0f));
                  Log2.debug("m3u8", String.format(java.util.Locale.US, "current MCInfo: %s", mcInfo));
                  
                  // A lost rate at or above the limit tries the backup, and otherwise logs 2103.
                  if (currentLostRate >= Global.udpErrorLostRatePerSample) {
                	  if (!switchToBackup("2103")) {
                		  Log2.error("m3u8_err_throw", "2103");
                	  }    				  
            	  }
        	  }               	  
          }
      }
	}
			
	private void startTimer() {			
		mTimerTask = new TimerTask() {
			public void run() {
				// Cleared while the tick runs so stopTimer can wait for it.
				mTimerTaskCompleted = false;
				
				try {					
					// Returns the number of bytes written into samples; zero or less means no data
					// this tick.
					int size = getMCSamples(samples);
					// The global first-sample time is set only once, while it is still 0.
					if (size > 0 && Global.firstSampleTimestamp == 0) {
						Global.firstSampleTimestamp = SystemClock.elapsedRealtime();
						Log2.info("m3u8", String.format(java.util.Locale.US, "start play timestamp: %d, first sample timestamp: %d, offset: %d", 
								Global.startPlayTimestamp, Global.firstSampleTimestamp, Global.firstSampleTimestamp - Global.startPlayTimestamp));
					}			
					
					receivedBytes += size;
					Log2.debug("m3u8", String.format(java.util.Locale.US, "getMCSamples: %d", size));
					
					mcInfo = getMCInfo();
					Log2.debug("m3u8", String.format(java.util.Locale.US, "getMCInfo: %s", mcInfo));
					// getInt and getDouble throw when a key is missing, and the catch below then
					// ends the tick before the watchdogs run.
					JSONObject jsonObject = new JSONObject(mcInfo);
					downloadSpeed = jsonObject.getInt("DownloadSpeed");
					currentLostRate = (float)jsonObject.getDouble("CurrentLostRate");
					maxLostRate = (float)jsonObject.getDouble("MaxLostRate");
					avgLostRate = (float)jsonObject.getDouble("AvgLostRate");
					mcDelayTime = jsonObject.getInt("MCDelayTime");
					liveServerTime = jsonObject.getInt("LiveServerTime");
					errorType = jsonObject.getInt("ErrorType");
					errorNo = jsonObject.getInt("ErrorNo");
					if (size > 0 
							&& fccEnabled == -1
							&& jsonObject.has("FCCEnabled")) {
						fccEnabled = jsonObject.getInt("FCCEnabled");
					}
					if (jsonObject.has("PATChanged")) {
						patChanged = jsonObject.getInt("PATChanged");
					}
					if (jsonObject.has("PMTChanged")) {
						pmtChanged = jsonObject.getInt("PMTChanged");
					}
										
					// Free bytes in the pool, for example 8 buffers with startTime 10 and endTime
					// 7 leave (8 - 3) * bufferSize.
					long remainSize = (NativeSocket.bufferCount - (NativeSocket.startTime - NativeSocket.endTime)) * NativeSocket.bufferSize;
					// With no room the whole tick's data is discarded and counted as a full-buffer
					// tick.
					if (remainSize != 0 && remainSize >= size) {
						bufferIsNotEnough(1);
						received(samples, size);
					} else {
						bufferIsNotEnough(0);
						Log2.debug("m3u8", String.format(java.util.Locale.US, "buffer is not enough(discard the data), %d, %d, %d", 
								remainSize, size, _bufferIsNotEnoughNum));
					}
					// Time grows only while unconsumed buffers exist and endTime has not moved
					// since the previous tick.
					if ((NativeSocket.endTime != 0)
							&& (NativeSocket.endTime != NativeSocket.startTime)
							&& (NativeSocket.endTime == mLastPushedBufferCount)) {
						mCannotPushDataDuration += mTimerInterval;
					} else {
						mCannotPushDataDuration = 0;
					}
					mLastPushedBufferCount = NativeSocket.endTime;
					if ((mCannotPushDataDuration > Global.udpCannotPushDataMaxMS)					
							&& !switchToBackup("2105")) {
						
						Log2.error("m3u8_err_throw", "2105");
					}
					// Resetting the count after it passes the limit raises 2104 once, then
					// requires the full limit to pass again.
					if (NativeSocket.drm.bufferIsNotEnough(-1)) {
						  // buffer stayed full for too long
						  NativeSocket.drm.bufferIsNotEnough(1);
						if (!switchToBackup("2104")) {
							  Log2.error("m3u8_err_throw", "2104");
						}  					  
					  }
					
					// Missing data is timed only after the first buffer has filled, so a slow
					// start does not trigger the timeouts.
					if (size <= 0 && NativeSocket.startTime != 0) {
						mNoDataDurationError += mTimerInterval;
						mNoDataDurationInfo += mTimerInterval;
						mNoDataDurationInfoForBuffer += mTimerInterval;										
					} else {
						mNoDataDurationError = 0;
						mNoDataDurationInfo = 0;
						mNoDataDurationInfoForBuffer = 0;
					}
								
					if ((mNoDataDurationError > Global.udpErrorTimeout)							
							&& !switchToBackup("2101")) {
						Log2.error("m3u8_err_throw", "2101");
					}
					// The notice is raised once per outage; the block below reports recovery on
					// the next tick with data.
					if (!_isRaisedInfoUdpTimeout && mNoDataDurationInfo > Global.udpInfoTimeout) {
						Log2.infoThrow("m3u8_info_throw_UdpTimeout", "0");				
						mNoDataDurationInfo = 0;
						_isRaisedInfoUdpTimeout = true;
					}
					if (_isRaisedInfoUdpTimeout && size > 0) {
						Log2.infoThrow("m3u8_info_throw_UdpTimeoutOk", "0");				
					    _isRaisedInfoUdpTimeout = false;
					}
					if (!_isRaisedInfoUdpTimeoutForBuffer && mNoDataDurationInfoForBuffer > Global.udpInfoTimeoutForBuffer) {
						Log2.infoThrow("m3u8_info_throw_UdpTimeoutForBuffer", "0");							
						mNoDataDurationInfoForBuffer = 0;
						_isRaisedInfoUdpTimeoutForBuffer = true;
					}
					if (_isRaisedInfoUdpTimeoutForBuffer && size > 0) {
						Log2.infoThrow("m3u8_info_throw_UdpTimeoutForBufferOk", "0");				
						_isRaisedInfoUdpTimeoutForBuffer = false;
					}	
					
					// PAT or PMT changed
					if ((patChanged == 1) || (pmtChanged == 1)) {
						String szMsg = String.format(java.util.Locale.US, "patChanged:%d, pmtChanged:%d", 
								patChanged, pmtChanged);
						Log2.warn("m3u8", szMsg);
						
						Log2.error("m3u8_err_throw", String.valueOf(5010));
					}
				} catch (Exception e) {
					Log2.warn("m3u8", "get so data failed: " + e.toString());
				}
				
				// Set even after an exception so stopTimer does not wait its full 500 ms.
				mTimerTaskCompleted = true;
			}
		};
				
		// Daemon timer running the task with a fixed delay of 40 ms between runs.
		mTimer = new Timer(true);
		mTimer.schedule(mTimerTask, mTimerInterval, mTimerInterval);
	}
		
	private void stopTimer() {
		mNoDataDurationError = 0;
		mNoDataDurationInfo = 0;
		mNoDataDurationInfoForBuffer = 0;
		
		if (mTimerTask != null) {
			mTimerTask.cancel();
			mTimerTask = null;
		}
		
		if (mTimer != null) {
			mTimer.cancel();			
			mTimer.purge();
			mTimer = null;
		}
		
		Log2.info("m3u8", "stop timer start");
		int mLoopTimes = 0;
		// Timer cancellation does not stop a tick already running, so this waits up to 50 × 10 ms
		// = 500 ms for it.
		while (!mTimerTaskCompleted && mLoopTimes < 50) {
			++mLoopTimes;
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		Log2.info("m3u8", "stop timer end");
	}
	
	public native void setMCUrl(String url);
	public native void setMCFCCUrl(String url);	
	public native void setMCKeyUrl(String keyUrl);
	public native void setMCUserAgent(String userAgent);
	public native void setMCUrlFragment(String urlFragment);
	public native void setMCUserCertFilePath(String userCertFilePath);
	public native void setMCUserKeyFilePath(String userKeyFilePath);	
	public native boolean MCPlay();
	public native void MCStop();	
	public native int getMCSamples(byte[] data);
	public native String getMCInfo();
	public native void itvMCClearLostRate();
	public native void setMCNetworkDevice(String szDeviceName);
	public native void setMCAudioIdentifier(int language);
	
	public boolean bufferIsNotEnough(int action) {
		// 0 counts a full-buffer tick, 1 resets the count, anything else reports whether the limit is exceeded
		synchronized (this) {
			if (action == 0) {
				++_bufferIsNotEnoughNum;
				return false;
			} else if (action == 1) {
				_bufferIsNotEnoughNum = 0;
				return false;
			} else {
				// With a limit of 2000 ms, 2000 / 40 = 50, so this is true once 51 consecutive
				// ticks have been counted.
				return (_bufferIsNotEnoughNum > (Global.udpBufferIsFullMaxMS / mTimerInterval));			
			}			
		}	
    }	
}
