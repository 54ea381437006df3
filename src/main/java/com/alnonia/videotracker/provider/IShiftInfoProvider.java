/*
 * Is the interface a time-shift play reads its numbers from; only the position sets it apart from
 * the live one.
 */
package com.alnonia.videotracker.provider;

/**
 * What the player tells a time-shift play when it reports: the position (ms) in the shifted
 * stream, the frame rate and the bitrate.
 */
public interface IShiftInfoProvider {

	double getPosition();

	double getFramesPerSecond();

	double getBitrate();
}
