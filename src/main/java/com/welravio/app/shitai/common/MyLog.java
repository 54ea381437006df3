/*
 * Sends debug and error messages to logcat under a single tag.
 */
package com.welravio.app.shitai.common;

import android.util.Log;

/**
 * The app's debug log: every message goes to android.util.Log under one tag.
 */
public class MyLog {

	/**
	 * A single tag, so filtering logcat by it shows every message of the app.
	 */
	private static final String TAG = "DigitalCity";

	public static void d(String msg) {
		// Log refuses a null message, so it is written as the text "null".
		Log.d(TAG, String.valueOf(msg));
	}

	/**
	 * Same null handling as d: a null message is written as the text "null".
	 */
	public static void e(String msg) {
		Log.e(TAG, String.valueOf(msg));
	}
}
