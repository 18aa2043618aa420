/*
 * Samples received traffic on a Timer thread about twice a second and posts the download rate as
 * text to a Handler. startShowNetSpeed records a baseline of received kilobytes and time, then
 * schedules showNetSpeed. Each tick computes the rate since the previous tick, moves the baseline
 * forward, and sends a message with what 100 and a string such as "600.00Kb/s". cancel clears the
 * handler and stops the timer, and a later startShowNetSpeed restores the handler from
 * reportHandler.
 */
package com.dalsaria.standard.live.util;

import android.content.Context;
import android.net.TrafficStats;
import android.os.Handler;
import android.os.Message;

import com.dalsaria.xlog.XLog;

import java.text.DecimalFormat;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 获取当前网络下载速度
 */

public class NetWorkSpeedUtils {
    private Context context;
    private Handler mHandler;
    /**
     * Fixed copy of the constructor's handler; cancel nulls mHandler, and this copy lets a later
     * start report again.
     */
    private final Handler reportHandler;
    private Timer timer;
    private TimerTask task;
    private long lastTotalRxBytes = 0L;
    private long lastTimeStamp = 0L;

    public NetWorkSpeedUtils(Context context, Handler mHandler) {
        this.context = context;
        this.mHandler = mHandler;
        this.reportHandler = mHandler;
    }

    // 启动网速求取的线程
    public void startShowNetSpeed() {
        try {
            lastTotalRxBytes = getTotalRxBytes();
            lastTimeStamp = TimeUtil.getCurrentTimeMill();
            mHandler = reportHandler;
            // Cancelling any earlier timer keeps a single sampling thread when start is called
            // twice.
            if (null != timer) {
                timer.cancel();
            }
            timer = new Timer();
            task = new TimerTask() {
                @Override
                public void run() {
                    showNetSpeed();
                }
            };
            // First sample after 100 ms, then one every 500 ms, all on the Timer's own thread.
            timer.schedule(task, 100, 500);
        } catch (Exception e) {
            XLog.e("NetWorkSpeedUtils",e);
        }

    }

    // 获取接受数据大小
    private long getTotalRxBytes() {
        // Gives 0 when the per-uid counter reports -1, the TrafficStats unsupported value;
        // otherwise gives the device-wide received bytes divided into KB.
        return TrafficStats.getUidRxBytes(context.getApplicationInfo().uid) == -1 ? 0
                : (TrafficStats.getTotalRxBytes() / 1024);// 转为KB
    }

    // 显示网络速度
    private void showNetSpeed() {
        long speed = 0;
        String[] flag = {"Kb", "Mb", "Gb", "Tb"};

        try {
            long totalRxBytes = getTotalRxBytes();
            long nowTimeStamp = TimeUtil.getCurrentTimeMill();// 毫秒
            // Kilobytes per second: for example 300 KB received over 500 ms gives 300 * 1000 / 500
            // = 600.
            speed = ((totalRxBytes - lastTotalRxBytes) * 1000 / (nowTimeStamp - lastTimeStamp));// 毫秒转换
            long speed2 = ((totalRxBytes - lastTotalRxBytes) * 1000 % (nowTimeStamp - lastTimeStamp));// 毫秒转换

            lastTimeStamp = nowTimeStamp;
            lastTotalRxBytes = totalRxBytes;

            // Reading the field once means a cancel that nulls mHandler between the check and the
            // send does not affect this tick.
            Handler handler = mHandler;
            if (null != handler) {
                Message message = handler.obtainMessage();
                message.what = 100;
                DecimalFormat df = new DecimalFormat("#.00");
                StringBuilder netSpeed = new StringBuilder();

                String speedString = "0.00Kb";
                // For example, 600 becomes "600.00Kb" and 2048 becomes 2048 / 1024.0 = "2.00Mb";
                // zero, negative values and values of at least 1024*1024*1024 keep the "0.00Kb"
                // default.
                if (speed < 1024 && speed > 0) {
                    speedString = netSpeed.append(df.format(speed)).append(flag[0]).toString();
                } else if (speed < 1024 * 1024 && speed > 0) {
                    speedString = netSpeed.append(df.format(speed / 1024.0)).append(flag[1]).toString();
                } else if (speed < 1024 * 1024 * 1024 && speed > 0) {
                    speedString = netSpeed.append(df.format(speed / (1024.0 * 1024.0))).append(flag[2]).toString();
                }

                speedString = speedString.trim();
                // Any text that begins with the decimal point is normalised to "0.00Kb".
                if (".00Kb".equals(speedString) || " .00Kb".equals(speedString) || "  .00Kb".equals(speedString)) {
                    speedString = "0.00Kb";
                }

                message.obj = speedString + "/s";
                handler.sendMessage(message);
            } else {
                // A null handler means cancel ran, so this tick stops its own task.
                if (null != task) {
                    task.cancel();
                }
            }
        } catch (Throwable e) {
            // Any throwable during a tick stops all sampling through cancel.
            e.printStackTrace();
            cancel();
        }
    }

    public void cancel() {
        if (null != mHandler) {
            mHandler = null;
        }
        if (null != timer) {
            timer.purge();
            timer.cancel();
            timer = null;
        }

        if (null != task) {
            task.cancel();
            task = null;
        }
    }
}
