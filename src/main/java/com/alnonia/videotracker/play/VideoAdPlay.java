/*
 * Tracks an ad play inside a main play; PlayLogic is tagged "adpl" and keeps the parent play id.
 * Play.newVideoAdPlay creates it, registers it with VideoTracker and records its AdvStatusInfo on
 * the parent's logic.
 */
package com.alnonia.videotracker.play;

import android.content.Context;

import com.alnonia.videotracker.core.PlayLogic;
import com.alnonia.videotracker.entity.VideoInfo;
import com.alnonia.videotracker.entity.VodMetaInfo;
import com.alnonia.videotracker.provider.IVodInfoProvider;

public class VideoAdPlay extends Play {

	/**
	 * parentPlayID links the ad to its main play; Play.endPlay passes it to
	 * VideoTracker.notifyPlayEnd.
	 */
	public VideoAdPlay(String playID, String parentPlayID, String vdProfileID,
			String sdProfileID, VideoInfo videoInfo,
			IVodInfoProvider infoProvider, Context context) {
		super(playID, parentPlayID, vdProfileID, sdProfileID, videoInfo,
				new PlayLogic(playID, parentPlayID, vdProfileID, sdProfileID,
						videoInfo, infoProvider, "adpl", context),context);

	}

	/**
	 * Delegates to generalEndPerparing with VOD metadata; null metadata is only logged.
	 */
	public void endPerparing(Boolean isSuccessful, VodMetaInfo metaData) {
		super.generalEndPerparing(isSuccessful, metaData);
	}

	public void endPreparing(Boolean isSuccessful, VodMetaInfo metaData) {
		endPerparing(isSuccessful, metaData);
	}
	
	@Override
	public void onStateChanged(String currentState) {
		super.onStateChanged(currentState);
	}
}
