package com.alnonia.videotracker.entity;

/**
 * The meta data of a live stream, given to LivePlay.endPerparing.
 */
public class LiveMetaInfo extends MetaInfo {
}
