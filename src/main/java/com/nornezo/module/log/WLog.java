/*
 * Static facade that routes tagged messages to one process-wide logger chosen at init: the
 * platform log, the file logger, or a caller-supplied ILogger. Each static method calls innerLog
 * on the singleton. innerLog drops messages below the configured level and forwards the rest to
 * the matching ILogger method while holding a lock on the singleton. Before init runs, no level is
 * set and every message is discarded; later init calls are ignored.
 */
package com.nornezo.module.log;

import com.nornezo.module.IModule;

public class WLog extends IModule{
	public static final int TYPE_ANDROID = 1;
	public static final int TYPE_FILE = 2;
	private static WLog g_instance = null;
	public static WLog getInstance()
	{
		synchronized (WLog.class) {
				if (null == g_instance)
				{
					g_instance = new WLog();
				}
				return g_instance;
			}
	}
	private LogLevel mCurrentLevel;
	private ILogger myLog;
	private WLog()
	{
	}
	/**
	 * 
	 * @param type 1-android  2-file
	 * @param path only useful for TYPE_FILE
	 */
	public void init(int type,LogLevel lvl,String path)
	{
		if (isInited()) {
			return;
		}
		if (type == TYPE_ANDROID)
			myLog = new AndroidLog();
		else if (type == TYPE_FILE)
			myLog = new FileLogger();
		// For TYPE_FILE the path chooses the log directory, with null meaning external storage.
		myLog.setPath(path);
		mCurrentLevel = lvl;
		setInited(true);
	}
	public void init(LogLevel lvl,ILogger customLog)
	{
		if (isInited()) {
			return;
		}
		myLog = customLog;
		mCurrentLevel = lvl;
		setInited(true);
	}
	public static void v(String Tag,String Message)
	{
		getInstance().innerLog(LogLevel.VERBOSE, Tag, Message);
	}
	public static void d(String Tag,String Message)
	{
		getInstance().innerLog(LogLevel.DEBUG, Tag, Message);
	}
	public static void i(String Tag,String Message)
	{
		getInstance().innerLog(LogLevel.INFO, Tag, Message);
	}
	public static void w(String Tag,String Message)
	{
		getInstance().innerLog(LogLevel.WARNING, Tag, Message);
	}
	public static void e(String Tag,String Message)
	{
		getInstance().innerLog(LogLevel.ERROR, Tag, Message);
	}
	private void innerLog(LogLevel lvl,String Tag,String Message)
	{
		if (null != mCurrentLevel)
		{
			// With level WARNING (4), a DEBUG (2) message fails 4 <= 2 and returns here, while
			// ERROR (5) passes.
			if (mCurrentLevel.isEnabled(lvl) == false) {
				return;
			}
		}
		else {
			return;
		}
		synchronized (g_instance) {
			if (null == myLog)
			{
				init(TYPE_ANDROID, LogLevel.WARNING, null);
			}
			
			if(lvl == LogLevel.VERBOSE)
				myLog.v(Tag, Message);
			else if(lvl == LogLevel.DEBUG)
				myLog.d(Tag, Message);
			else if(lvl == LogLevel.INFO)
				myLog.i(Tag, Message);
			else if(lvl == LogLevel.WARNING)
				myLog.w(Tag, Message);
			else if(lvl == LogLevel.ERROR)
				myLog.e(Tag, Message);
		}
		
	}
}
