/*
 * Holds a global timeout of 60000 ms that any code may reassign; the getter returns its current
 * value.
 */
package com.ixrevan.living.sdk;

public class SdkConfig {

	public static long timeoutMillis = 60*1000;
	public static final int defaultValue = 0;

	static {
		Runtime.getRuntime().availableProcessors();
	}

	public static long getTimeoutMillis() {
		return SdkConfig.timeoutMillis;
	}
}
