/*
 * Supplies the current time in milliseconds and switches to a server-calibrated clock once a
 * synced server stamp is more than five minutes away from the device clock.
 */
package com.dalsaria.standard.live.util;

/**
 * 时间工具，优先使用校准后的服务器时间
 */
public class TimeUtil {

    public static String TAG = TimeUtil.class.getSimpleName();

    //获取服务器时间戳，网络请求成功后，记录接口返回的时间戳
    public static long serverTimeMill = 0L;

    //最初获取服务器时间戳的系统时间毫秒
    public static long initFirstSystemTimeMill;

    public static long getCurrentTimeMill(){
        // For example, server stamp 10,000,000 recorded when the device read 9,000,000: a later
        // device reading of 9,060,000 returns 10,060,000.
        if(Math.abs(TimeUtil.serverTimeMill-System.currentTimeMillis())>5*60*1000&&TimeUtil.serverTimeMill!=0){
            //校准方法：最初服务器时间戳serverTimeMill + 当前系统时间戳 - 获取服务器时间戳时的系统时间（initFirstSystemTimeMill）
            return TimeUtil.serverTimeMill + System.currentTimeMillis() - TimeUtil.initFirstSystemTimeMill;
        }else {
            return System.currentTimeMillis();
        }
    }
}
