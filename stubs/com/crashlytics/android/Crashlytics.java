package com.crashlytics.android;

import android.content.Context;

/**
 * Stand-in for the Crashlytics crash-report service, which can't be had here: starting it only
 * records that it was started, and no report is sent anywhere.
 */
public class Crashlytics {

	private static boolean started;

	public static void start(Context context) {
		started = true;
	}

	public static boolean isStarted() {
		return started;
	}
}
