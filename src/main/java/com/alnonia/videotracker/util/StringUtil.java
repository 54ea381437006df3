/*
 * Holds small string helpers used across the SDK.
 */
package com.alnonia.videotracker.util;

import java.util.ArrayList;
import java.util.List;

public class StringUtil {

	public static boolean isNullOrEmpty(String value) {
		return value == null || value.length() == 0;
	}

	/**
	 * Splits a text into its lines (LF or CRLF), without the line ends.
	 *
	 * @return the lines, or null for a null text
	 */
	public static List<String> readAllLineToList(String text) {
		if (text == null) {
			return null;
		}
		List<String> lines = new ArrayList<String>();
		// split drops trailing empty strings, so "a\nb\n" gives [a, b], "\n\n" gives an empty
		// list, and "" gives one empty line.
		for (String line : text.split("\r?\n")) {
			lines.add(line);
		}
		return lines;
	}
}
