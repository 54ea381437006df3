/*
 * Play for on-demand video: it builds its PlayLogic with a null second argument and the tag
 * "vopl", and passes state changes and end-of-preparation results on to the parent Play.
 */
package com.alnonia.videotracker.play;

import android.content.Context;

import com.alnonia.videotracker.core.PlayLogic;
import com.alnonia.videotracker.entity.VideoInfo;
import com.alnonia.videotracker.entity.VodMetaInfo;
import com.alnonia.videotracker.provider.IVodInfoProvider;

public class VodPlay extends Play {
	public VodPlay(String playID, String vdProfileID,
                   String sdProfileID, VideoInfo videoInfo,
                   IVodInfoProvider infoProvider, Context context){
		// The play ID, profile IDs, video info and context go to both the parent and the PlayLogic
		// it receives; the info provider goes only to PlayLogic.
		super(playID, null, vdProfileID, sdProfileID, videoInfo, new PlayLogic(playID,
                null, vdProfileID, sdProfileID, videoInfo, infoProvider, "vopl", context), context);
	}

	@Override
    public void onStateChanged(String newState){
		super.onStateChanged(newState);	
	}

        public void endPerparing(Boolean isSuccess, VodMetaInfo metaInfo) {
            super.generalEndPerparing(isSuccess, metaInfo);
        }

        /**
         * Goes through endPerparing, so both method names end in the parent's generalEndPerparing.
         */
        public void endPreparing(Boolean isSuccess, VodMetaInfo metaInfo){
		endPerparing(isSuccess, metaInfo); 
	}

}
