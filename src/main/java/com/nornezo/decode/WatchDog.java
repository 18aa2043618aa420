/*
 * Keeps a clock based on server time. A background thread fetches JSON time from TimeUrl, while a
 * Timer counts seconds since the last accepted value. A screen-on broadcast forces a new fetch.
 * getWatchParam adds ticks to the stored server time and falls back to the system clock while no
 * server time is held. runWatch starts the thread, timer and receiver on the singleton; stopWatch
 * ends all three. mServerTime and mTimeTicks are updated together under the WatchDog.class lock.
 */
package com.nornezo.decode;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.text.TextUtils;
import android.util.Log;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

public class WatchDog {
	
	/**
	 * Retry backoff: each failure adds TIME_GAP_RETRY_TICKS to the wait, capped at TIME_GAP_SHORT;
	 * a success sets TIME_GAP_LONG.
	 */
	private static final int TIME_GAP_SHORT = 10 * 60 * 1000; //失败重试的最长间隔：10分钟
	private static final int TIME_GAP_LONG = 60 * 60 * 1000; //校时成功后60分钟再次校时
	private static final int TIME_GAP_RETRY_TICKS = 10 * 1000; //每次重试间隔增加10秒
	private static final String VERSION = "3.0.0";
	private String   TimeUrl = "http://time.example/getJsonTime";
	
	private Timer mTimer;
	private static WatchDog g_instance;
	/**
	 * The fetch loop runs only while it is the thread stored here, so clearing or replacing this
	 * field makes the old loop exit.
	 */
	private volatile Thread mTimerThread = null;
	private volatile boolean  mbExitTimeCheck = false;
	private Context mReceiverContext = null;
	private int timeCheckGap = 0;
	/**
	 * -1 before any run, 0 while no accepted value is held, otherwise the server time in
	 * milliseconds at the last tick reset.
	 */
	private volatile long mServerTime = -1;
	private volatile long mTimeTicks = 0;
	private String mAgentCache = null;
	private static final long MIN_TIMER = 1548745107000l; // 有效服务器时间下限
	private static final long MAX_TIMER = 2136297600000l; // 有效服务器时间上限
	/**
	 * The lazy singleton is created under the class lock, the same lock that guards the time
	 * fields.
	 */
	public synchronized static WatchDog getInstance() {
		if (g_instance == null) {
			g_instance = new WatchDog();
		}
		return g_instance;
	}

	public void runWatch(Context context) {
		// A second start while the fetch thread is alive is ignored, so no second timer or
		// receiver is registered.
		if( mTimerThread != null && mTimerThread.isAlive() )
		{
			Log.e("tvsdk","already start");
			return;
		}
		
		mbExitTimeCheck = false;
		prefetchAgent(context);
		doTimeCheck(TimeUrl);
		doTimeTicks();
		registerScreenActionReceiver(context);
	}
	public void runWatch(Context context,String Url) {
		// The fetch thread captures the URL when it starts, so a new URL has no effect while a
		// watch is already running.
		TimeUrl = Url;
		runWatch(context);
	}
	private final BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			Log.d("tvsdk", "onReceive screen intent: " + intent.getAction());
			if( intent != null && intent.getAction().equals("android.intent.action.SCREEN_ON" ) )
			{				
				//只在屏幕打开时做一次时间校验
				mServerTime = 0;
				if( mTimerThread != null )
					mTimerThread.interrupt();
			}			
		}
	};
	
	private void registerScreenActionReceiver(Context context){
		IntentFilter filter = new IntentFilter();
		filter.addAction(Intent.ACTION_SCREEN_OFF);
		filter.addAction(Intent.ACTION_SCREEN_ON);
		context.registerReceiver(receiver, filter);
		mReceiverContext = context;
	}

	private TimerTask timeTicks = new TimerTask() {
		public void run() {
			synchronized(WatchDog.class)
			{
				// Incremented under the class lock so it cannot interleave with the reset of
				// mServerTime and mTimeTicks or with a read in getWatchParam.
				mTimeTicks++;
			}
		}
	};
	
	private void doTimeTicks(){
		mTimer = new Timer();
		// Ticks once per second after a one-second delay; each tick stands for 1000 ms in
		// getWatchParam.
		mTimer.schedule(new TimerTask() {
			public void run() {
				timeTicks.run();
			}
		}, 1000, 1000);
	}
	
	public void stopWatch(){
		// The exit flag is set and mTimerThread cleared before the interrupt, so the woken loop
		// fails its condition and ends. A cancelled Timer cannot be reused; the next runWatch
		// creates a new one.
		mbExitTimeCheck = true;
		if( mTimer != null ){
			mTimer.cancel();
		}
		Thread thread = mTimerThread;
		mTimerThread = null;
		if( thread != null )
			thread.interrupt();
		if( mReceiverContext != null ){
			mReceiverContext.unregisterReceiver(receiver);
			mReceiverContext = null;
		}
	}
	
	public long getWatchParam() {		
		synchronized(WatchDog.class)
		{
			// With server time T and 90 ticks since it was set, the result is T + 90000.
			if( mServerTime > 0 )
				return mServerTime + mTimeTicks * 1000;
		}
		
		return System.currentTimeMillis();
	}
	private void prefetchAgent(Context context){
		//创建agent cache
		try {
			// 获取默认的http.agent {"Dalvik/1.6.0 (hammerhead-eng...)", "Dalvik/1.6.0KitKat...." }
	        mAgentCache = System.getProperty("http.agent");
	        // 加上版本号、包名和应用版本
	        PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
	        String versionName = packageInfo.versionName;
			// The agent reads "(V/<VERSION> <package>/<versionName>)", two spaces, then the system
			// http.agent. It falls back to "V:<VERSION>" when that string is empty.
			mAgentCache = "(V/" + VERSION + " " + context.getPackageName() + "/" + versionName + ") "+" "+mAgentCache;
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	    
	    if (TextUtils.isEmpty(mAgentCache)) {       
	    	mAgentCache = "V:" + VERSION;
	    }
	}
	

	private int getRetryTime(int gap_time)
	{
		// e.g. 0 becomes 10000, while 590000 reaches 600000 and is capped there.
		if( (gap_time + TIME_GAP_RETRY_TICKS) < TIME_GAP_SHORT )
			return gap_time + TIME_GAP_RETRY_TICKS;
		
		return TIME_GAP_SHORT;
	}
	private void doTimeCheck(String Url){
		final String url = Url;
		
		// Cleared before the thread starts so getWatchParam reports system time until the first
		// accepted fetch.
		mServerTime = 0;

		mTimerThread = new Thread(new Runnable() {
			public void run() {
				while(!mbExitTimeCheck && mTimerThread == Thread.currentThread() ){
					HttpURLConnection conn = null;
					try {
							Log.d("tvsdk",TimeUrl+"");
							conn = (HttpURLConnection) new URL(url).openConnection();
							conn.addRequestProperty("User-Agent", mAgentCache);
							conn.setRequestMethod("GET");
							conn.setReadTimeout(5000);
							int code = conn.getResponseCode();
							if (code == 200) {
								InputStream in = conn.getInputStream();
								StringBuilder builder = new StringBuilder();
								String line;
								BufferedReader reader = new BufferedReader(new InputStreamReader(in));
								while((line = reader.readLine()) !=null){
									builder.append(line);
								}
								reader.close();
								String timeString = builder.toString().trim();
								JSONObject jason_obj = new JSONObject(timeString);
								long server_time = 0;
								// "result" holds seconds as a possibly fractional double (12.5
								// becomes 12500 ms); otherwise "data" must hold whole seconds.
								if (jason_obj.has("result")) {
									double time_sec = jason_obj.getDouble("result");
									server_time = (long)(time_sec * 1000);
								}  else {
									server_time = jason_obj.getLong("data") * 1000;
								} 
								Log.d("tvsdk", "Server time: " + server_time
										+ ";mTimeTicks: " + mTimeTicks);
								// Out-of-range times are discarded and keep the previous base.
								// Accepted ones reset the ticks in the same locked block, so a
								// reader never pairs a new base with old ticks.
								if ( server_time >= MIN_TIMER && server_time <= MAX_TIMER ) { // 服务器时间在有效范围内
									synchronized(WatchDog.class)
									{
										mServerTime = server_time;
										mTimeTicks = 0;
									}
									//定时器强制重置,保证每次拿到的定时器结果始终是一致的
									timeCheckGap = TIME_GAP_LONG; //正常情况下1小时校正一次时钟
								}else {
									timeCheckGap = getRetryTime(timeCheckGap);//否则逐步延长重试间隔，最长TIME_GAP_SHORT
								}
							}else {
								Log.e("tvsdk","server time unavaliable, ret code="+code);
								timeCheckGap = getRetryTime(timeCheckGap);//否则逐步延长重试间隔，最长TIME_GAP_SHORT
							}
						} catch (Exception e) {
							e.printStackTrace();
							// Exceptions add an extra step before backoff, so the gap grows by 20
							// s per failure: 0, 20000, 40000, up to 600000.
							timeCheckGap = getRetryTime(timeCheckGap + TIME_GAP_RETRY_TICKS);//否则逐步延长重试间隔，最长TIME_GAP_SHORT 
						} finally {
							if (conn != null)
								conn.disconnect();
						}
						try {
							// An interrupt from the screen receiver or stopWatch ends the wait
							// early. The loop then re-checks its condition and either fetches
							// again or exits.
							Thread.sleep(timeCheckGap);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
			}
		});
		mTimerThread.start();
	}
}
