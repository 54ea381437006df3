/*
 * A plain record that PlayLogic counts when its play ends: all entries as adn, finished ones as
 * adf.
 */
package com.alnonia.videotracker.core;

import com.alnonia.videotracker.entity.VideoInfo;

/**
 * An ad play started inside a play, and whether it has ended.
 */
public class AdvStatusInfo {

	public String advPlayID = null;

	public VideoInfo videoInfo = null;

	public boolean isFinished = false;
}
