package com.alnonia.videotracker.entity;

/**
 * The meta data of a time-shifted stream, given to ShiftPlay.endPerparing.
 */
public class ShiftMetaInfo extends MetaInfo {
}
