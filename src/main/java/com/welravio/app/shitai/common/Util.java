/*
 * Static helpers that keep no state between calls: reading the installed package's version name,
 * adding up the bytes under a path by walking it recursively, turning a byte count into text with
 * 1024-based units, and wrapping each non-blank line of text in a paragraph tag.
 */
package com.welravio.app.shitai.common;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.io.File;
import java.util.Locale;

/**
 * Small helpers: the app's version name, the size of a cache folder and how to show it, and the
 * HTML wrapping of plain article text.
 */
public class Util {

	/**
	 * The versionName of this package, or "" when the package manager cannot answer.
	 */
	public static String getAppVersionName(Context context) {
		try {
			PackageInfo info = context.getPackageManager().getPackageInfo(
					context.getPackageName(), 0);
			// A null versionName becomes "", so callers never receive null.
			return info.versionName == null ? "" : info.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			return "";
		}
	}

	/**
	 * Bytes held by a file, or by a folder and everything below it; 0 for a missing path.
	 */
	public static long getDirSize(File dir) {
		if (dir == null || !dir.exists()) {
			return 0L;
		}
		if (dir.isFile()) {
			return dir.length();
		}
		long size = 0L;
		// listFiles gives null for a folder that cannot be listed, which then counts as 0 bytes;
		// each child recurses, so a subfolder's total is added into its parent's.
		File[] files = dir.listFiles();
		if (files != null) {
			for (File file : files) {
				size += getDirSize(file);
			}
		}
		return size;
	}

	/**
	 * A byte count for people: "512B", "1.5KB", "2.30MB", "1.02GB".
	 */
	public static String getSizeString(long size) {
		if (size < 1024L) {
			return size + "B";
		}
		// The limits are powers of 1024: 1536 gives 1.5KB, while 1048575 stays in this branch and
		// rounds to 1024.0KB.
		if (size < 1024L * 1024L) {
			// Locale.US keeps the decimal separator a dot whatever language the device uses.
			return String.format(Locale.US, "%.1fKB", size / 1024f);
		}
		if (size < 1024L * 1024L * 1024L) {
			return String.format(Locale.US, "%.2fMB", size / (1024f * 1024f));
		}
		return String.format(Locale.US, "%.2fGB", size / (1024f * 1024f * 1024f));
	}

	/**
	 * Turns article text that does not start with a paragraph tag into HTML: each line becomes a
	 * paragraph, blank lines are dropped, and markup already in a line is kept as it is.
	 */
	public static String getHtmlContent(String content) {
		if (content == null) {
			return "";
		}
		StringBuilder sb = new StringBuilder();
		// Splitting on all three line-ending styles leaves no stray \r in Windows text; a line of
		// only spaces trims to empty and is skipped, so text made only of blank lines returns "".
		String[] lines = content.split("\r\n|\r|\n");
		for (String line : lines) {
			String text = line.trim();
			if (text.length() > 0) {
				sb.append("<p>").append(text).append("</p>");
			}
		}
		return sb.toString();
	}
}
