/*
 * Samples the device's total received bytes once a second on a Timer. It keeps the last second's
 * amount in KB, a running total and average, and a running sum of squared deviations, all updated
 * under the monitor's lock.
 */
package com.ixrevan.living.sdk;

import android.net.TrafficStats;

import java.util.Timer;
import java.util.TimerTask;

public class NetworkSpeedMonitor {
	public long lastRxBytes = 0L;
	public long currentKb = 0L;
	public long averageKb = 0L;
	public long sampleCount = 0L;
	public long totalKb = 0L;
	public double sumSquares = 0.0D;
	public Timer sampler = new Timer();

	/**
	 * 开始采集流量数据
	 */
	public void startSampling() {
		this.totalKb = 0L;
		this.sampleCount = 0L;
		this.currentKb = 0L;
		this.lastRxBytes = 0L;
		this.sampleCount = 0L;
		// The first run comes after 1000 ms and later runs every 1000 ms. The Timer's thread keeps
		// running until sampler is cancelled.
		this.sampler.schedule(new TrafficSampleTask(), 1000L, 1000L);
	}

	public class TrafficSampleTask extends TimerTask {

		public void run() {
			long rxBytes = TrafficStats.getTotalRxBytes();

			synchronized (NetworkSpeedMonitor.this) {
				++NetworkSpeedMonitor.this.sampleCount;
				// The first sample only records a baseline but still counts, so the average
				// divides by one more than the number of deltas. For example, deltas of 100 and
				// 200 KB over three samples give averageKb 300 / 3 = 100.
				if (NetworkSpeedMonitor.this.lastRxBytes != 0L) {
					NetworkSpeedMonitor.this.currentKb = ((rxBytes - NetworkSpeedMonitor.this.lastRxBytes) / 1024L);
					NetworkSpeedMonitor.this.totalKb += NetworkSpeedMonitor.this.currentKb;
					NetworkSpeedMonitor.this.averageKb = (NetworkSpeedMonitor.this.totalKb / NetworkSpeedMonitor.this.sampleCount);

					NetworkSpeedMonitor.this.sumSquares += Math.pow(
							NetworkSpeedMonitor.this.currentKb - NetworkSpeedMonitor.this.averageKb, 2.0D);
					double deviation = Math.pow(NetworkSpeedMonitor.this.sumSquares / NetworkSpeedMonitor.this.sampleCount,
							0.5D);
				}
				NetworkSpeedMonitor.this.lastRxBytes = rxBytes;
			}
		}
	}
}
