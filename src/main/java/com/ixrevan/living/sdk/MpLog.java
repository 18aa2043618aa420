/*
 * Logs at debug, error, info and warn levels under one fixed Android tag, as "[tag] msg" or, with
 * args, "[tag] msg: args".
 */
package com.ixrevan.living.sdk;

import android.util.Log;

public class MpLog {
	
	public static void debug(final String tag, final String msg) { //debug级别的日志
		final String format = "[%s] %s";
		Log.d("MP-v100-0520", String.format(format, tag, msg));
	}
	
	/**
	 * Example: debug("Net", "open", "3") logs "[Net] open: 3".
	 */
	public static void debug(final String tag, final String msg, final String args) { //debug级别的日志，参数显示
		final String format = "[%s] %s: %s";
		Log.d("MP-v100-0520", String.format(format, tag, msg, args));
	}

	public static void error(final String tag, final String msg) { //error级别的日志
		final String format = "[%s] %s";
		Log.e("MP-v100-0520", String.format(format, tag, msg));
	}

	public static void error(final String tag, final String msg, final String args) { //error级别的日志，参数显示
		final String format = "[%s] %s: %s";
		Log.e("MP-v100-0520", String.format(format, tag, msg, args));
	}
	
	public static void info(final String tag, final String msg) { //info级别的日志
		final String format = "[%s] %s";
		Log.i("MP-v100-0520", String.format(format, tag, msg));
	}

	public static void info(final String tag, final String msg, final String args) { //info级别的日志，参数显示
		// This format puts a space before the colon, so info("Net", "open", "3") logs "[Net] open
		// : 3", unlike the other args forms.
		final String format = "[%s] %s : %s";
		Log.i("MP-v100-0520", String.format(format, tag, msg, args));
	}

	/**
	 * Only warn has no two-argument form.
	 */
	public static void warn(final String tag, final String msg, final String args) { //warn级别的日志, 参数显示
		final String format = "[%s] %s: %s";
		Log.w("MP-v100-0520", String.format(format, tag, msg, args));
	}
}
