/*
 * Parses config lines into five values in one pass. Analysis must be called before the getters,
 * which otherwise return the defaults (1, 60000, 0 and empty lists). A later line with the same
 * number key replaces an earlier one, while collector lines accumulate.
 */
package com.alnonia.videotracker.core;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Reads the config text: one key=value a line, e.g.
 *
 * <pre>
 * samplerate=0.5           share of users whose plays are sent (0 to 1)
 * sendfrequency=60000      heartbeat period in ms
 * backgroundlc=2           heartbeats still sent while the player is hidden
 * addr=http://host/collect       a collector (one line each, at least one)
 * realaddr=http://host/realtime  a real-time collector (one line each)
 * </pre>
 *
 * Blank lines, lines starting with "#" and unknown keys are skipped; a missing number keeps its
 * default. The text is refused when a number is malformed or out of range, or no collector is
 * named.
 */
public class ConfigAnalysis {

	static final String KEY_SAMPLE_RATE = "samplerate";
	static final String KEY_SEND_FREQUENCY = "sendfrequency";
	static final String KEY_BACKGROUND_LC = "backgroundlc";
	static final String KEY_ADDR = "addr";
	static final String KEY_REAL_ADDR = "realaddr";

	private final List<String> _lines;

	private float _sampleRate = 1;
	private long _sendFrequency = 60000;
	private int _backgroundlc = 0;
	private final List<String> _addrList = new ArrayList<String>();
	private final List<String> _realaddrList = new ArrayList<String>();

	public ConfigAnalysis(List<String> lines) {
		_lines = lines;
	}

	/**
	 * @return true when the text is a usable config; the getters then hold its values
	 */
	public boolean Analysis() {
		try {
			// The list itself must not be null; a null line counts as blank.
			for (String line : _lines) {
				line = line == null ? "" : line.trim();
				// Only the first "=" splits, so "addr=x?a=1" keeps "x?a=1" as the value. A line
				// with no "=", or one starting with it, is skipped.
				int separator = line.indexOf('=');
				if (line.length() == 0 || line.startsWith("#") || separator <= 0) {
					continue;
				}
				// Keys are trimmed and lower-cased, so " SampleRate = 0.5" reads as samplerate
				// 0.5.
				String key = line.substring(0, separator).trim().toLowerCase(Locale.US);
				String value = line.substring(separator + 1).trim();
				if (KEY_SAMPLE_RATE.equals(key)) {
					_sampleRate = Float.parseFloat(value);
					// Written as a negation so that NaN, which fails every comparison, is refused
					// too.
					if (!(_sampleRate >= 0 && _sampleRate <= 1)) {
						return false;
					}
				} else if (KEY_SEND_FREQUENCY.equals(key)) {
					_sendFrequency = Long.parseLong(value);
					if (_sendFrequency <= 0) {
						return false;
					}
				} else if (KEY_BACKGROUND_LC.equals(key)) {
					_backgroundlc = Integer.parseInt(value);
					if (_backgroundlc < 0) {
						return false;
					}
				} else if (KEY_ADDR.equals(key) && value.length() > 0) {
					_addrList.add(value);
				} else if (KEY_REAL_ADDR.equals(key) && value.length() > 0) {
					_realaddrList.add(value);
				}
			}
		} catch (NumberFormatException exp) {
			// An empty or non-numeric value, e.g. "sendfrequency=" or "backgroundlc=two", ends
			// parsing with false.
			return false;
		}
		// Reaching the end still needs at least one addr line; realaddr lines alone do not count.
		return !_addrList.isEmpty();
	}

	public float getSampleRate() {
		return _sampleRate;
	}

	public long getSendFrequency() {
		return _sendFrequency;
	}

	public int getBackgroundlc() {
		return _backgroundlc;
	}

	public List<String> getAddrList() {
		return _addrList;
	}

	public List<String> getRealaddrList() {
		return _realaddrList;
	}
}
