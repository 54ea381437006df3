/*
 * Makes random 32-digit ids and maps an id to a stable non-negative int.
 */
package com.alnonia.videotracker.util;

import java.util.UUID;

/**
 * Ids for plays and for the device's cookie.
 */
public class UniqueIDGenerator {

	/**
	 * @return 32 hex digits, different on every call
	 */
	public static String Generate() {
		// A UUID's 36-character text minus its four dashes leaves 32 hex digits.
		return UUID.randomUUID().toString().replace("-", "");
	}

	/**
	 * A fixed, non-negative number for an id; the same id always gives the same code, so a user
	 * stays in or out of the sample.
	 */
	public static int GetCodeOfID(String id) {
		if (id == null) {
			return 0;
		}
		// Masking the sign bit keeps the code in 0..2147483647: a hash of -1 becomes 2147483647,
		// and a null id gives 0.
		return id.hashCode() & 0x7fffffff;
	}
}
