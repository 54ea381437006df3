/*
 * Tracks a live-stream play by building a PlayLogic tagged "lvpl" with no parent play and handing
 * it to Play, which forwards every tracking call to it.
 */
package com.alnonia.videotracker.play;

import android.content.Context;

import com.alnonia.videotracker.core.PlayLogic;
import com.alnonia.videotracker.entity.LiveMetaInfo;
import com.alnonia.videotracker.entity.VideoInfo;
import com.alnonia.videotracker.provider.ILiveInfoProvider;

public class LivePlay extends Play {

	public LivePlay(String playID, String vdProfileID, String sdProfileID,
			VideoInfo videoInfo, ILiveInfoProvider infoProvider, Context context) {
		super(playID, null, vdProfileID, sdProfileID, videoInfo,
				new PlayLogic(playID, null, vdProfileID, sdProfileID, videoInfo,
						infoProvider, "lvpl", context),
				context);
	}

	/**
	 * Delegates to generalEndPerparing, which logs an error for null metadata and ignores the call
	 * once the video is ready.
	 */
	public void endPerparing(Boolean isSuccessful, LiveMetaInfo metaData) {
		super.generalEndPerparing(isSuccessful, metaData);
	}

	/**
	 * Same as endPerparing, under the other spelling.
	 */
	public void endPreparing(Boolean isSuccessful, LiveMetaInfo metaData) {
		endPerparing(isSuccessful, metaData);
	}

	@Override
	public void onStateChanged(String currentState) {
		super.onStateChanged(currentState);
	}
}
