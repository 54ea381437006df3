/*
 * Names the OS for the os field of each play message.
 */
package com.alnonia.videotracker.core;

import android.os.Build;

public class BrowserOSInfoProvider {

	/**
	 * @return e.g. "Android 15"
	 */
	public static String getOSName() {
		return "Android " + Build.VERSION.RELEASE;
	}
}
