/*
 * Is the interface a VOD play reads its numbers from, the same shape as the time-shift one.
 */
package com.alnonia.videotracker.provider;

/**
 * What the player tells a VOD play when it reports: the position (ms), the frame rate and the
 * bitrate.
 */
public interface IVodInfoProvider {

	double getPosition();

	double getFramesPerSecond();

	double getBitrate();
}
