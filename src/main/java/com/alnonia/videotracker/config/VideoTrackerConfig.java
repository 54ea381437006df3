/*
 * Holds the heartbeat period in one volatile static field, so a new value is seen by the heartbeat
 * timers of all plays.
 */
package com.alnonia.videotracker.config;

/**
 * Process-wide settings of the tracker. The data send interval is the heartbeat period of a play;
 * the downloaded config (its send frequency) replaces the default.
 */
public class VideoTrackerConfig {

	// one minute until the config says otherwise
	private static volatile long _dataSendInterval = 60000;

	/**
	 * The period is read each time a heartbeat is scheduled, so a change applies from the next
	 * beat.
	 */
	public static void setDataSendInterval(long interval) {
		_dataSendInterval = interval;
	}

	public static long getDataSendInterval() {
		return _dataSendInterval;
	}
}
