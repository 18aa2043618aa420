/*
 * Writes info-level lines under one fixed Android tag, with the caller's tag set in brackets.
 */
package com.ixrevan.living.sdk;

import android.util.Log;

public class AgentLog {
	
	public static void info(final String tag, final String msg) { //info级别的日志
		final String format = "[%s] %s";
		Log.i("M-Agent-v100-0520", String.format(format, tag, msg));
	}
}
