package com.alnonia.videotracker.entity;

/**
 * The meta data of an on-demand video, given to VodPlay.endPerparing.
 */
public class VodMetaInfo extends MetaInfo {
}
