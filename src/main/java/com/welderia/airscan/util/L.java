/*
 * Sends every message to android.util.Log under one tag. format() uses String.format only when
 * arguments are given; otherwise String.valueOf passes the text through unparsed, so a message
 * containing % logs as is.
 */
package com.welderia.airscan.util;

import android.util.Log;

/**
 * The app's log: one tag, and a message that is formatted only when arguments are given.
 */
public class L {

	private static final String TAG = "AirScan";

	private static String format(String msg, Object... args) {
		return (args == null || args.length == 0) ? String.valueOf(msg) : String.format(msg, args);
	}

	public static void v(String msg, Object... args) {
		Log.v(TAG, format(msg, args));
	}

	public static void d(String msg, Object... args) {
		Log.d(TAG, format(msg, args));
	}

	public static void i(String msg, Object... args) {
		Log.i(TAG, format(msg, args));
	}

	public static void w(String msg, Object... args) {
		Log.w(TAG, format(msg, args));
	}

	public static void e(String msg, Object... args) {
		Log.e(TAG, format(msg, args));
	}

	public static void e(Throwable t) {
		// A null message logs as "null", and the throwable is passed along so its stack trace is
		// logged.
		Log.e(TAG, String.valueOf(t.getMessage()), t);
	}

	public static void wtf(String msg, Object... args) {
		Log.wtf(TAG, format(msg, args));
	}
}
