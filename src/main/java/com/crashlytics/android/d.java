/*
 * Holds a byte array treated as fixed once built: factories either copy a range of a caller's
 * array or UTF-8 encode a string, equals compares contents byte by byte, and hashCode is computed
 * lazily and cached in b. b() exposes the bytes as a fresh stream each time.
 */
package com.crashlytics.android;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;

final class d {
	/**
	 * Cached hash; 0 means not computed yet.
	 */
	private volatile int b;
	private final byte[] a;

	static {
		new d(new byte[0]);
	}

	private d(byte[] bytes) {
		this.b = 0;
		this.a = bytes;
	}

	public final int a() {
		return this.a.length;
	}

	public static d a(byte[] bytes, int start, int len) {
		// Copying means later changes to the caller's array do not reach this instance.
		byte[] copy = new byte[len];
		System.arraycopy(bytes, start, copy, 0, len);
		return new d(copy);
	}

	public static d a(String s) {
		try {
			return new d(s.getBytes("UTF-8"));
		} catch (UnsupportedEncodingException e) {
			throw new RuntimeException("UTF-8 not supported.", e);
		}
	}

	public final void a(byte[] target, int sourceStart, int targetStart, int len) {
		System.arraycopy(this.a, sourceStart, target, targetStart, len);
	}

	@Override
	public final boolean equals(Object o) {
		boolean result;
		if (o == this) {
			result = true;
		} else if (!(o instanceof d)) {
			result = false;
		} else {
			d other = (d) o;
			int length = this.a.length;
			if (length != other.a.length) {
				result = false;
			} else {
				byte[] mine = this.a;
				byte[] theirs = other.a;
				for (int i = 0; i < length; ++i) {
					if (mine[i] != theirs[i]) {
						return false;
					}
				}
				result = true;
			}
		}
		return result;
	}

	@Override
	public final int hashCode() {
		// The hash starts at the length and folds in each signed byte with ret*31; bytes {1,2}
		// give 2*31+1 = 63, then 63*31+2 = 1955. A result of 0 is stored as 1 so the cache's 0
		// keeps meaning "not computed"; racing threads just compute the same value.
		int result = b;
		if (result == 0) {
			byte[] data = this.a;
			int len = this.a.length;
			int ret = len;
			for (int i = 0; i < len; ++i) {
				ret = ret * 31 + data[i];
			}
			if (ret == 0) {
				ret = 1;
			}
			result = ret;
			b = ret;
		} else {
			result = b;
		}
		return result;
	}

	public final InputStream b() {
		return new ByteArrayInputStream(this.a);
	}
}
