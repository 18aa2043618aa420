/*
 * Formats debug and error lines as "[tag] msg" under one fixed Android tag.
 */
package com.ixrevan.living.sdk;

import android.util.Log;

public class LiveLog {
	
	public static void debug(final String tag, final String msg) { //debug级别的日志
		final String format = "[%s] %s";
		// A null tag or msg prints as "null" via String.format.
		Log.d("LiveSdk-v100-0520", String.format(format, tag, msg));
	}

	public static void error(final String tag, final String msg) { //error级别的日志
		final String format = "[%s] %s";
		Log.e("LiveSdk-v100-0520", String.format(format, tag, msg));
	}
}
