/*
 * Pairs one queued message text with a flag that picks the real-time addresses; both are fixed
 * when the object is built.
 */
package com.alnonia.videotracker.entity;

/**
 * One message waiting in the SendQueue, and whether it goes to the real-time addresses.
 */
public class DataInfo {

	private final String _message;

	private final boolean _isRealTimeData;

	public DataInfo(String message, Boolean isRealTimeData) {
		_message = message;
		// A null Boolean counts as false.
		_isRealTimeData = isRealTimeData != null && isRealTimeData;
	}

	public String getMessage() {
		return _message;
	}

	public boolean isRealTimeData() {
		return _isRealTimeData;
	}
}
