/*
 * Keeps named wall-clock timers in one static list shared by the whole process, and every access
 * synchronizes on that list. start records the current time under a title, restarting it if the
 * title exists. stop logs the milliseconds elapsed since then and removes the entry. Null or empty
 * titles are ignored by both.
 */
package com.syterix.mylibbase;

import com.syterix.mylibprintlog.Logger;

import java.util.ArrayList;

public class StopWatch {
	private static Logger Log = Logger.getLogger(StopWatch.class);
	
	private static class logTime{
		public String title;
		public long time;
		public logTime(){
			title = null;
			time = 0;
		}
	}
	private static ArrayList<logTime> logTimes = new ArrayList<logTime>();
	
	/**
	 * 计时开始
	 * @param title 标题
	 */
	public static void start(String title){
		if(title == null || title.length() <= 0) return;
		synchronized(logTimes){
			boolean find = false;
			int i;
			for(i=0; i < logTimes.size(); i++){
				// Titles match only when exactly equal. Because start reuses an existing entry,
				// the list never holds two entries with the same title.
				if(logTimes.get(i).title.compareTo(title) == 0){
					logTimes.get(i).time = System.currentTimeMillis() ;
					find = true;
					Log.info("["+title+"]计时器已存在！重新开始");
					break;
				}
			}
			if(!find){
				logTime lt = new logTime();
				lt.title = title;
				lt.time = System.currentTimeMillis();
				logTimes.add(lt);
				Log.info("["+lt.title+"]计时器开始！");
			}
		}
	}
	
	/**
	 * 计时结束
	 * @param title 标题
	 */
	public static void stop(String title){
		if(title == null || title.length() <= 0) return;
		synchronized(logTimes){
			boolean find = false;
			int i;
			for(i=0; i < logTimes.size(); i++){
				if(logTimes.get(i).title.compareTo(title) == 0){
					Log.info("["+logTimes.get(i).title+"]计时结束，耗时："+(System.currentTimeMillis() - logTimes.get(i).time) +"毫秒！");
					find = true;
					// Removal means a second stop with the same title logs "not found" until start
					// is called again.
					logTimes.remove(i);
					break;
				}
			}
			if(!find){
				Log.info("["+title+"]计时器未找到！");
			}
		}
	}
}
