/*
 * Lets a live play pull the current frame rate and bitrate.
 */
package com.alnonia.videotracker.provider;

/**
 * What the player tells a live play when it reports; a live stream has no position.
 */
public interface ILiveInfoProvider {

	double getFramesPerSecond();

	double getBitrate();
}
