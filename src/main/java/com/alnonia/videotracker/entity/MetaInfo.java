/*
 * Holds two facts from the player, whether the bitrate can change and the frame rate, which the
 * per-stream subclasses inherit unchanged.
 */
package com.alnonia.videotracker.entity;

/**
 * What the player knows once a video is open; sent with the play's open message.
 */
public class MetaInfo {

	/**
	 * Both fields keep their defaults, false and 0, until a setter runs.
	 */
	private boolean _isBitrateChangeable = false;

	private double _framesPerSecond = 0;

	public void setIsBitrateChangeable(boolean isBitrateChangeable) {
		_isBitrateChangeable = isBitrateChangeable;
	}

	public boolean getIsBitrateChangeable() {
		return _isBitrateChangeable;
	}

	public void setFramesPerSecond(double framesPerSecond) {
		_framesPerSecond = framesPerSecond;
	}

	public double getFramesPerSecond() {
		return _framesPerSecond;
	}
}
