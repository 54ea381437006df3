package com.alnonia.videotracker.play;

import android.content.Context;

import com.alnonia.videotracker.VideoTracker;
import com.alnonia.videotracker.core.AdvStatusInfo;
import com.alnonia.videotracker.core.PlayLogic;
import com.alnonia.videotracker.debug.TrackerLog;
import com.alnonia.videotracker.entity.MetaInfo;
import com.alnonia.videotracker.entity.VideoInfo;
import com.alnonia.videotracker.provider.IVodInfoProvider;
import com.alnonia.videotracker.util.SDKErrorReporter;
import com.alnonia.videotracker.util.UniqueIDGenerator;

/**
 * A public wrapper around PlayLogic. Most calls report exceptions through SDKErrorReporter and
 * return a default value instead of throwing.
 */
public class Play {

	private String _playID = null;

	private String _parentPlayID = null;

	private String _vdProfileID = null;

	private String _sdProfileID = null;

	private Boolean _disposed = false;

	protected PlayLogic _playLogic = null;

	private Context _context = null;

	public Play(String playID, String parentPlayID, String vdProfileID,
			String sdProfileID, VideoInfo videoInfo, PlayLogic playLogic,
			Context context) {
		try {
			// A null videoInfo is only logged; construction still goes on.
			if (videoInfo == null) {
				TrackerLog.e("Error",
						"Parameter videoInfo should not be null.");
			}
			_playID = playID;
			_parentPlayID = parentPlayID;
			_vdProfileID = vdProfileID;
			_sdProfileID = sdProfileID;
			_playLogic = playLogic;
			_context = context;

		} catch (Exception exp) {
			SDKErrorReporter.getInstance().Report(exp.getMessage());
		}
	}

	public void setVideoInfo(VideoInfo videoInfo) {
		try {
			_playLogic.setVideoInfo(videoInfo);
		} catch (Exception exp) {
			SDKErrorReporter.getInstance().Report(exp.getMessage());
		}
	}

	/**
	 * Creates a child ad play that uses this play's id as its parent, registers it with the
	 * tracker, and records it as an unfinished ad on this play.
	 */
	public VideoAdPlay newVideoAdPlay(VideoInfo videoInfo,
			IVodInfoProvider infoProvider, int videoAdType) {
		if (videoInfo == null) {
			TrackerLog
					.e("Error",
							"NewVideoAdPlay's parameter:VideoInfo should not be null.");
		}
		String advPlayID = UniqueIDGenerator.Generate();
		VideoAdPlay advPlay = new VideoAdPlay(advPlayID, _playID, _vdProfileID,
				_sdProfileID, videoInfo, infoProvider, _context);
		VideoTracker.getInstance(_vdProfileID, _sdProfileID, _context).addPlay(
				advPlayID, advPlay);
		AdvStatusInfo advStatus=new AdvStatusInfo();
		advStatus.advPlayID=advPlayID;
		advStatus.videoInfo=videoInfo;
	    advStatus.isFinished=false;
		_playLogic.addAdvertismentInfo(advStatus);

		return advPlay;
	}

	public void beginPerparing() {
		try {
			// Loading is not started again once the video is ready, so repeated calls do nothing.
			if (!_playLogic.getIsVideoReady()) {
				_playLogic.beginLoading();
			}
		} catch (Exception exp) {
			SDKErrorReporter.getInstance().Report(exp.getMessage());
		}
	}

	public void beginPreparing() {
		beginPerparing();
	}

	public void generalEndPerparing(Boolean isSuccessful, MetaInfo metaData) {
		if (metaData == null) {
			TrackerLog.e("Error",
					"generalEndPerparing's parameter:MetaInfo should not be null.");
		} else {
			try {
				// Calls made after the video is ready are ignored, so only the first preparation
				// result is counted.
				if (!_playLogic.getIsVideoReady()) {
					if (isSuccessful) {
						_playLogic.setMetaData(metaData);
						_playLogic.openSuccess();
					} else {
						_playLogic.openFailed();
					}
				}
			} catch (Exception exp) {
				SDKErrorReporter.getInstance().Report(exp.getMessage());
			}
		}
	}

	public void generalEndPreparing(Boolean isSuccessful, MetaInfo metaData) {
		generalEndPerparing(isSuccessful, metaData);
	}

	public Boolean getIsVideoReady() {
		Boolean result = false;
		try {
			result = _playLogic.getIsVideoReady();
		} catch (Exception exp) {
			SDKErrorReporter.getInstance().Report(exp.getMessage());
		}
		return result;
	}

	public void onStateChanged(String currentState) {
		try {
			_playLogic.OnCurrentStateChanged(currentState);
		} catch (Exception exp) {
			SDKErrorReporter.getInstance().Report(exp.getMessage());
		}
	}

	/**
	 * The controls set Visibility
	 * 
	 * @param visibility
	 */
	public void setVisibility(boolean visibility) {
		try {
			_playLogic.setVisibility(visibility);
		} catch (Exception exp) {
			SDKErrorReporter.getInstance().Report(exp.getMessage());
		}
	}

	public void setPageUrl(String pageUrl) {
		try {
			_playLogic.setPageUrl(pageUrl);
		} catch (Exception exp) {
			SDKErrorReporter.getInstance().Report(exp.getMessage());
		}
	}

	public void setPageTitle(String pageTitle) {
		try {
			_playLogic.setPageTitle(pageTitle);
		} catch (Exception exp) {
			SDKErrorReporter.getInstance().Report(exp.getMessage());
		}
	}
	
	/**
    *
    * <p>  
    * traces a behavior as an event with default category, label and prior<br>
    * <p>
    * @param actionName
    * 
    * @return true if the event was traced
    */
	public Boolean onBehavior(String actionName) {
		Boolean result = false;
		try {
			// Omitted category and label default to "-", and prior defaults to 1. The other
			// overloads below use the same defaults.
			result = _playLogic.traceEvent(actionName, "-", "-", 1);
		} catch (Exception exp) {
			SDKErrorReporter.getInstance().Report(exp.getMessage());
		}
		return result;
	}

    /**
     *
    * <p>  
    * for example:traceEvent("Show comment", "Video comment", "News",1)<br>
     * <p>
	  * @param actionName
	  * @param actionCategory
	  * @param actionLabel
	  * @param prior 1-5
     * 
    * @return true if the event was traced
    */
	public boolean traceEvent(String actionName, String actionCategory,
			String actionLabel, int prior) {
		boolean result = false;
		try {
			result = _playLogic
					.traceEvent(actionName, actionCategory, actionLabel, prior);
		} catch (Exception exp) {
			SDKErrorReporter.getInstance().Report(exp.getMessage());
			result = false;
		}
		return result;
	}
	/**
	 * traceEvent
	 * @see com.alnonia.videotracker.play.Play#traceEvent(String,String)
	 * @param actionName
	 * @param actionCategory
	 * @return true if the event was traced
	 */
	public boolean traceEvent(String actionName, String actionCategory) {
		boolean result = false;
		try {
			result = _playLogic.traceEvent(actionName, actionCategory, "-", 1);
		} catch (Exception exp) {
			SDKErrorReporter.getInstance().Report(exp.getMessage());
			result = false;
		}
		return result;
	}
	/**
	 * traceEvent
	 * @see com.alnonia.videotracker.play.Play#traceEvent(String, int)
	 * @param actionName
	 * @param prior
	 * @return true if the event was traced
	 */

	public boolean traceEvent(String actionName, int prior) {
		boolean result = false;
		try {
			result = _playLogic.traceEvent(actionName, "-", "-", prior);
		} catch (Exception exp) {
			SDKErrorReporter.getInstance().Report(exp.getMessage());
			result = false;
		}
		return result;
	}
	/**
	 * traceEvent
	 * @see com.alnonia.videotracker.play.Play#traceEvent(String)
	 * @param actionName
	 * @return true if the event was traced
	 */
	public boolean traceEvent(String actionName) {
		boolean result = false;
		try {
			result = _playLogic.traceEvent(actionName, "-", "-", 1);
		} catch (Exception exp) {
			SDKErrorReporter.getInstance().Report(exp.getMessage());
			result = false;
		}
		return result;
	}

    /**
     * <p>
    * start tracking an event when event starts<br>
    *  ...<br>
    * int actionEventId = play.beginEvent("adbuffering");<br>
    * 
    * <p>
    *  ...<br>
    * play.endEvent(actionEventId);<br>
     * 
    * @param actionName
    * @param actionCategory
    * @param actionLabel
    * @param prior
    * @return 事件ID，开始失败的情况下则为-1
    */
	public int beginEvent(String actionName, String actionCategory,
			String actionLabel, int prior) {
		// Returns -1 when PlayLogic throws; callers must not pass -1 to endEvent.
		int result = -1;
		try {
			result = _playLogic.beginEvent(actionName, actionCategory,
					actionLabel, prior);
		} catch (Exception exp) {
			SDKErrorReporter.getInstance().Report(exp.getMessage());
			result = -1;
		}
		return result;
	}
	/**
	 * beginEvent
	 * @see com.alnonia.videotracker.play.Play#beginEvent(String, int)
	 * @param actionName
	 * @param prior
	 * @return the event id, or -1 on failure
	 */
	public int beginEvent(String actionName, int prior) {
		int result = -1;
		try {
			result = _playLogic.beginEvent(actionName, "-", "-", prior);
		} catch (Exception exp) {
			SDKErrorReporter.getInstance().Report(exp.getMessage());
			result = -1;
		}
		return result;
	}
	/**
	 * beginEvent
	 * @see com.alnonia.videotracker.play.Play#beginEvent(String)
	 * @param actionName
	 * @return the event id, or -1 on failure
	 */
	public int beginEvent(String actionName) {
		int result = -1;
		try {
			result = _playLogic.beginEvent(actionName, "-", "-", 1);
		} catch (Exception exp) {
			SDKErrorReporter.getInstance().Report(exp.getMessage());
			result = -1;
		}
		return result;
	}
	/**
	 * beginEvent
	 * @see com.alnonia.videotracker.play.Play#beginEvent(String, String)
	 * @param actionName
	 * @param actionCategory
	 * @return the event id, or -1 on failure
	 */
	public int beginEvent(String actionName, String actionCategory) {
		int result = -1;
		try {
			result = _playLogic.beginEvent(actionName, actionCategory, "-", 1);
		} catch (Exception exp) {
			SDKErrorReporter.getInstance().Report(exp.getMessage());
			result = -1;
		}
		return result;
	}
	
    
    /**
    *
    * <p>
    * end the tracking of an event when event ends<br>
     * <p>
     * 
     * @param eventId
    * @return True 结束成功
    */
	public boolean endEvent(int eventId) {
		boolean result = false;
		try {
			result = _playLogic.endEvent(eventId);
		} catch (Exception exp) {
			SDKErrorReporter.getInstance().Report(exp.getMessage());
			result = false;
		}
		return result;
	}

	
	/**
     * <p>
     * Tracker reports the error have happened
     * <p>
     *
     * @param errDetail Error description
     * @return True Receiving an error information correctly
     */

	public Boolean onError(String errDetail) {
		Boolean result = false;
		try {
			result = _playLogic.onError(errDetail);
		} catch (Exception exp) {
			SDKErrorReporter.getInstance().Report(exp.getMessage());
			result = false;
		}
		return result;
	}

	/**
	 * Unlike the other methods, exceptions from here and from updateUserId reach the caller.
	 */
	public void notifyChildPlayEnd(String childPlayID, Boolean isSuccessful) {
		_playLogic.notifyAdvEnd(childPlayID, isSuccessful);
	}

	public void endPlay() {
		try {
			endPlay(true);
		} catch (Exception exp) {
			SDKErrorReporter.getInstance().Report(exp.getMessage());
		}
	}

	public void endPlay(Boolean isSuccessful) {
		try {
			// The play is marked ended before notifying, so getIsEnded returns true even if the
			// later steps throw.
			_disposed = true;
			// The tracker is notified before the logic ends, with the parent id so that a parent
			// can learn that its child ad has ended.
			VideoTracker.getInstance(_vdProfileID, _sdProfileID, _context)
					.notifyPlayEnd(_playID, _parentPlayID, isSuccessful);
			_playLogic.end(isSuccessful);
		} catch (Exception exp) {
			SDKErrorReporter.getInstance().Report(exp.getMessage());
		}
	}

	public Boolean getIsEnded() {
		Boolean result = false;
		try {
			result = _disposed;
		} catch (Exception exp) {
			SDKErrorReporter.getInstance().Report(exp.getMessage());
		}
		return result;
	}

	public String getPlayID() {
		return _playID;
	}

	public void updateUserId(String userId) {
		_playLogic.updateUserId(userId);
	}
}
