/*
 * Sends every SDK log line to the Android log under one fixed tag, with the caller's tag in
 * brackets before the message.
 */
package com.alnonia.videotracker.debug;

import android.util.Log;

/**
 * The SDK's log: every line goes to the Android log under "VideoTracker", with the caller's tag in
 * front of the message.
 */
public class TrackerLog {

	private static final String TAG = "VideoTracker";

	public static void e(String tag, String msg, Throwable tr) {
		// Tag "md5" and message "x" give "[md5] x", followed by the throwable's stack trace.
		Log.e(TAG, "[" + tag + "] " + msg, tr);
	}

	public static void e(String tag, String msg) {
		Log.e(TAG, "[" + tag + "] " + msg);
	}

	public static void i(String tag, String msg) {
		Log.i(TAG, "[" + tag + "] " + msg);
	}
}
