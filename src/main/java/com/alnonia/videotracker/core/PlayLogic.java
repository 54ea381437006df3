/*
 * Runs one play from load to end: beginLoading, then openSuccess or openFailed, then state, event
 * and error reports, then end. Every public method holds the object's lock, as does the heartbeat
 * run by the play's own daemon timer, so message numbering and the ended flag never race. Each
 * report builds an ordered map with newMessage, adds its own fields and passes it to send, which
 * encodes and enqueues it; only heartbeats are marked real-time. The ended flag, set once by end,
 * guards every report and stops the timer.
 */
package com.alnonia.videotracker.core;

import android.content.Context;

import com.alnonia.videotracker.VideoTracker;
import com.alnonia.videotracker.config.VideoTrackerConfig;
import com.alnonia.videotracker.debug.TrackerLog;
import com.alnonia.videotracker.entity.MetaInfo;
import com.alnonia.videotracker.entity.VideoInfo;
import com.alnonia.videotracker.provider.ILiveInfoProvider;
import com.alnonia.videotracker.provider.IShiftInfoProvider;
import com.alnonia.videotracker.provider.IVodInfoProvider;
import com.alnonia.videotracker.util.SendQueue;
import com.alnonia.videotracker.util.StringUtil;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * The engine of one play: it turns the player's calls into messages for the SendQueue and sends a
 * heartbeat while the video is open.
 * <p>
 * A message is a query string. Every message carries gvd, gsd (the profiles), ck (the cookie id),
 * pltp (play type: vopl, lvpl, sfpl, adpl), plid, pplid (parent play, "-" if none), act, sq (the
 * message's number within the play), ts (ms), the video (vid, vonm, vnm, vurl, vtag, vtvc, vwc,
 * vfc, vpr, ext1..ext10, cdn), the device (mfrs, dev, chip, os), the page (pgurl, pgtl), uid and
 * vis (1 while the player is visible). The actions and what they add:
 * <ul>
 * <li>load: preparing began;</li>
 * <li>open / fail: preparing ended well or not; ld = ms since load; open adds brc (1 when the
 * bitrate can change) and mfps (frame rate of the meta data);</li>
 * <li>state: st = the player's new state ("playing", "paused", "seeking", "stopped" …), pos;</li>
 * <li>hb: heartbeat every data send interval after open: st, pos, fps, br; sent to the real-time
 * collectors. While the player is hidden only the config's backgroundlc heartbeats are sent;</li>
 * <li>evt: an event: evn, evc, evl, evp (prior 1-5), dur (ms, 0 for a traced event), pos;</li>
 * <li>err: err = the error text, pos;</li>
 * <li>end: ok (1/0), st, pos, pd (ms since open), adn / adf (ad plays started / ended).</li>
 * </ul>
 * pos is in ms and "-" for a live play. Nothing is sent after end.
 */
public class PlayLogic {

	private static final String NONE = "-";

	private final String _playID;
	private final String _parentPlayID;
	private final String _vdProfileID;
	private final String _sdProfileID;
	private final String _playType;
	private final Context _context;

	/**
	 * Exactly one of the three providers is non-null, chosen by the public constructor used;
	 * position, frame rate and bitrate ask whichever it is.
	 */
	private final IVodInfoProvider _vodInfoProvider;
	private final ILiveInfoProvider _liveInfoProvider;
	private final IShiftInfoProvider _shiftInfoProvider;

	private VideoInfo _videoInfo;
	private MetaInfo _metaData = null;

	private boolean _isVideoReady = false;
	private boolean _isEnded = false;
	/**
	 * Visible by default. _hiddenHeartbeats counts the beats sent while hidden since the player
	 * last became visible.
	 */
	private boolean _visibility = true;
	private int _hiddenHeartbeats = 0;
	/**
	 * The last state sent; it is "-" until the first state change.
	 */
	private String _currentState = NONE;
	private String _pageUrl = NONE;
	private String _pageTitle = NONE;
	private String _userId = NONE;

	/**
	 * -1 means loading never began, so ld becomes "-"; for _openTime it means the play never
	 * opened, so pd becomes "0".
	 */
	private long _loadingBeginTime = -1;
	private long _openTime = -1;
	/**
	 * Raised before each message, so the first message of a play has sq 1.
	 */
	private int _sequence = 0;
	/**
	 * Created only by openSuccess, and null for a play that never opened.
	 */
	private Timer _heartbeatTimer = null;

	private final List<AdvStatusInfo> _advertisments = new ArrayList<AdvStatusInfo>();

	/**
	 * Events begun but not yet ended, keyed by the id beginEvent returned; ids count up from 0 and
	 * are never reused.
	 */
	private final Map<Integer, PendingEvent> _events = new HashMap<Integer, PendingEvent>();
	private int _nextEventId = 0;

	public PlayLogic(String playID, String parentPlayID, String vdProfileID, String sdProfileID,
			VideoInfo videoInfo, IVodInfoProvider infoProvider, String playType, Context context) {
		this(playID, parentPlayID, vdProfileID, sdProfileID, videoInfo, infoProvider, null, null,
				playType, context);
	}

	public PlayLogic(String playID, String parentPlayID, String vdProfileID, String sdProfileID,
			VideoInfo videoInfo, ILiveInfoProvider infoProvider, String playType, Context context) {
		this(playID, parentPlayID, vdProfileID, sdProfileID, videoInfo, null, infoProvider, null,
				playType, context);
	}

	public PlayLogic(String playID, String parentPlayID, String vdProfileID, String sdProfileID,
			VideoInfo videoInfo, IShiftInfoProvider infoProvider, String playType, Context context) {
		this(playID, parentPlayID, vdProfileID, sdProfileID, videoInfo, null, null, infoProvider,
				playType, context);
	}

	/**
	 * The common constructor; each public one passes its own provider and null for the other two.
	 */
	private PlayLogic(String playID, String parentPlayID, String vdProfileID, String sdProfileID,
			VideoInfo videoInfo, IVodInfoProvider vodInfoProvider,
			ILiveInfoProvider liveInfoProvider, IShiftInfoProvider shiftInfoProvider,
			String playType, Context context) {
		_playID = playID;
		_parentPlayID = parentPlayID;
		_vdProfileID = vdProfileID;
		_sdProfileID = sdProfileID;
		_videoInfo = videoInfo;
		_vodInfoProvider = vodInfoProvider;
		_liveInfoProvider = liveInfoProvider;
		_shiftInfoProvider = shiftInfoProvider;
		_playType = playType;
		_context = context;
	}

	public synchronized void setVideoInfo(VideoInfo videoInfo) {
		_videoInfo = videoInfo;
	}

	public synchronized void setMetaData(MetaInfo metaData) {
		_metaData = metaData;
	}

	public synchronized void addAdvertismentInfo(AdvStatusInfo advStatusInfo) {
		_advertisments.add(advStatusInfo);
	}

	public synchronized boolean getIsVideoReady() {
		return _isVideoReady;
	}

	/**
	 * Becoming visible resets the hidden count, so each new hidden spell may again send
	 * backgroundlc beats; hiding leaves the count as it is.
	 */
	public synchronized void setVisibility(boolean visibility) {
		_visibility = visibility;
		if (visibility) {
			_hiddenHeartbeats = 0;
		}
	}

	public synchronized void setPageUrl(String pageUrl) {
		_pageUrl = pageUrl;
	}

	public synchronized void setPageTitle(String pageTitle) {
		_pageTitle = pageTitle;
	}

	public synchronized void updateUserId(String userId) {
		_userId = userId;
	}

	public synchronized void beginLoading() {
		if (_isEnded) {
			return;
		}
		// A second call restarts the loading clock, so ld counts from the last load.
		_loadingBeginTime = System.currentTimeMillis();
		send(newMessage("load"), false);
	}

	public synchronized void openSuccess() {
		// A second success is ignored, so only one open is sent and only one heartbeat timer is
		// ever created.
		if (_isEnded || _isVideoReady) {
			return;
		}
		_isVideoReady = true;
		_openTime = System.currentTimeMillis();
		Map<String, String> message = newMessage("open");
		// A load at 10,000 ms and an open at 12,500 ms give ld "2500".
		message.put("ld", loadingDuration());
		message.put("brc", _metaData != null && _metaData.getIsBitrateChangeable() ? "1" : "0");
		// A frame rate of 25.0 goes out as "25"; without meta data it goes out as "-".
		message.put("mfps", _metaData == null ? NONE : number(_metaData.getFramesPerSecond()));
		send(message, false);

		// A daemon timer, so it never keeps the process alive; its thread is named after the play.
		_heartbeatTimer = new Timer("VideoTracker heartbeat " + _playID, true);
		scheduleHeartbeat();
	}

	/**
	 * Leaves the play not ready and starts no heartbeat; end is still needed to send the end
	 * message.
	 */
	public synchronized void openFailed() {
		if (_isEnded) {
			return;
		}
		Map<String, String> message = newMessage("fail");
		message.put("ld", loadingDuration());
		send(message, false);
	}

	/**
	 * Sends the new state; a state equal to the last one is not sent again.
	 */
	public synchronized void OnCurrentStateChanged(String currentState) {
		// Starting from "-", the calls "playing", "playing", "paused" send two messages; null is
		// ignored.
		if (_isEnded || currentState == null || currentState.equals(_currentState)) {
			return;
		}
		_currentState = currentState;
		Map<String, String> message = newMessage("state");
		message.put("st", currentState);
		message.put("pos", position());
		send(message, false);
	}

	/**
	 * @return false when the play has ended, the name is empty or prior is not 1-5
	 */
	public synchronized boolean traceEvent(String actionName, String actionCategory,
			String actionLabel, int prior) {
		if (!isValidEvent(actionName, prior)) {
			return false;
		}
		// A traced event is sent at once with duration 0 and is never kept in the pending map.
		send(eventMessage(new PendingEvent(actionName, actionCategory, actionLabel, prior), 0),
				false);
		return true;
	}

	/**
	 * @return the id to give to endEvent, or -1 when the event cannot start (see traceEvent)
	 */
	public synchronized int beginEvent(String actionName, String actionCategory,
			String actionLabel, int prior) {
		if (!isValidEvent(actionName, prior)) {
			return -1;
		}
		// Nothing is sent yet; the begin time is taken now, inside PendingEvent.
		int eventId = _nextEventId++;
		_events.put(eventId, new PendingEvent(actionName, actionCategory, actionLabel, prior));
		return eventId;
	}

	/**
	 * Sends the event begun under this id with its duration.
	 *
	 * @return false for an unknown or already ended id, or when the play has ended
	 */
	public synchronized boolean endEvent(int eventId) {
		// The entry is removed before the ended check, so after end an endEvent still drops its
		// event and returns false.
		PendingEvent event = _events.remove(eventId);
		if (event == null || _isEnded) {
			return false;
		}
		// An event begun at 5,000 ms and ended at 8,200 ms gives dur "3200".
		send(eventMessage(event, System.currentTimeMillis() - event.beginTime), false);
		return true;
	}

	public synchronized boolean onError(String errDetail) {
		if (_isEnded) {
			return false;
		}
		Map<String, String> message = newMessage("err");
		message.put("err", errDetail == null ? NONE : errDetail);
		message.put("pos", position());
		send(message, false);
		return true;
	}

	/**
	 * Marks an ad play of this play as ended.
	 */
	public synchronized void notifyAdvEnd(String childPlayID, Boolean isSuccessful) {
		// Every entry with that id is marked; an id never added with addAdvertismentInfo changes
		// nothing.
		for (AdvStatusInfo advertisment : _advertisments) {
			if (advertisment.advPlayID != null && advertisment.advPlayID.equals(childPlayID)) {
				advertisment.isFinished = true;
			}
		}
	}

	/**
	 * Stops the heartbeat and sends the end; later calls do nothing.
	 */
	public synchronized void end(Boolean isSuccessful) {
		if (_isEnded) {
			return;
		}
		// Set first, so a heartbeat waiting on the lock sees it and neither sends nor reschedules
		// on the cancelled timer.
		_isEnded = true;
		if (_heartbeatTimer != null) {
			_heartbeatTimer.cancel();
		}
		// Three ads of which two ended give adn "3" and adf "2".
		int finished = 0;
		for (AdvStatusInfo advertisment : _advertisments) {
			finished += advertisment.isFinished ? 1 : 0;
		}
		Map<String, String> message = newMessage("end");
		// A null result counts as unsuccessful.
		message.put("ok", isSuccessful != null && isSuccessful ? "1" : "0");
		message.put("st", _currentState);
		message.put("pos", position());
		// An open at 12,500 and an end at 72,500 give pd "60000"; a play that never opened sends
		// "0".
		message.put("pd", _openTime < 0 ? "0" : String.valueOf(System.currentTimeMillis() - _openTime));
		message.put("adn", String.valueOf(_advertisments.size()));
		message.put("adf", String.valueOf(finished));
		send(message, false);
	}

	// ---- heartbeat ------------------------------------------------------------------------------

	/**
	 * One beat after the current data send interval, so that a new interval from the config takes
	 * effect at the next beat.
	 */
	private void scheduleHeartbeat() {
		// A one-shot task, not a repeating one: heartbeat schedules the next beat itself after
		// taking the play's lock.
		_heartbeatTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				heartbeat();
			}
		}, VideoTrackerConfig.getDataSendInterval());
	}

	private synchronized void heartbeat() {
		if (_isEnded) {
			return;
		}
		try {
			// Visible beats are always sent. With backgroundlc 2, the first two hidden beats are
			// sent (count 1, then 2) and later ones are skipped until setVisibility(true).
			if (_visibility || _hiddenHeartbeats < Config.getInstance().getBackgroundlc()) {
				if (!_visibility) {
					_hiddenHeartbeats++;
				}
				Map<String, String> message = newMessage("hb");
				message.put("st", _currentState);
				message.put("pos", position());
				message.put("fps", framesPerSecond());
				message.put("br", bitrate());
				// The only message marked as real-time data.
				send(message, true);
			}
		} catch (Exception exp) {
			// Logged, not thrown, because an exception escaping a TimerTask ends the timer thread
			// and with it all later beats.
			TrackerLog.e("Error", "PlayLogic.heartbeat - " + exp.getMessage(), exp);
		}
		// Rescheduled even when the beat was skipped while hidden, so beats resume once the player
		// is shown again.
		scheduleHeartbeat();
	}

	// ---- messages -------------------------------------------------------------------------------

	private boolean isValidEvent(String actionName, int prior) {
		// An event needs a non-empty name and a prior from 1 to 5; prior 0 or 6 is refused.
		return !_isEnded && !StringUtil.isNullOrEmpty(actionName) && prior >= 1 && prior <= 5;
	}

	private Map<String, String> eventMessage(PendingEvent event, long duration) {
		Map<String, String> message = newMessage("evt");
		message.put("evn", event.name);
		message.put("evc", event.category);
		message.put("evl", event.label);
		message.put("evp", String.valueOf(event.prior));
		message.put("dur", String.valueOf(duration));
		message.put("pos", position());
		return message;
	}

	/**
	 * A LinkedHashMap keeps insertion order, so fields go out in the order they are put here.
	 */
	private Map<String, String> newMessage(String action) {
		Map<String, String> message = new LinkedHashMap<String, String>();
		message.put("gvd", _vdProfileID);
		message.put("gsd", _sdProfileID);
		// The cookie id comes from the tracker of the same profiles; getInstance creates that
		// tracker if it does not exist yet.
		message.put("ck", VideoTracker.getInstance(_vdProfileID, _sdProfileID, _context)
				.getCookieID());
		message.put("pltp", _playType);
		message.put("plid", _playID);
		message.put("pplid", _parentPlayID);
		message.put("act", action);
		message.put("sq", String.valueOf(++_sequence));
		message.put("ts", String.valueOf(System.currentTimeMillis()));
		// Read once into a local; with no video info, every video field is left out of the message
		// entirely.
		VideoInfo v = _videoInfo;
		if (v != null) {
			message.put("vid", v.VideoID);
			message.put("vonm", v.VideoOriginalName);
			message.put("vnm", v.VideoName);
			message.put("vurl", v.VideoUrl);
			message.put("vtag", v.VideoTag);
			message.put("vtvc", v.VideoTVChannel);
			message.put("vwc", v.VideoWebChannel);
			message.put("vfc", v.VideoFocus);
			message.put("vpr", v.VideoParent);
			// The ten extension properties become ext1 to ext10 in order; a null one is sent as
			// "-" by send.
			String[] ext = { v.extendProperty1, v.extendProperty2, v.extendProperty3,
					v.extendProperty4, v.extendProperty5, v.extendProperty6, v.extendProperty7,
					v.extendProperty8, v.extendProperty9, v.extendProperty10 };
			for (int i = 0; i < ext.length; i++) {
				message.put("ext" + (i + 1), ext[i]);
			}
			message.put("cdn", v.Cdn);
		}
		message.put("mfrs", VideoTracker.getMfrs());
		message.put("dev", VideoTracker.getDevice());
		message.put("chip", VideoTracker.getChip());
		message.put("os", BrowserOSInfoProvider.getOSName());
		message.put("pgurl", _pageUrl);
		message.put("pgtl", _pageTitle);
		message.put("uid", _userId);
		message.put("vis", _visibility ? "1" : "0");
		return message;
	}

	/**
	 * Keys are used as they are, while values are URL-encoded as UTF-8 and a null value becomes
	 * "-"; a name "a b&c" goes out as vnm=a+b%26c.
	 */
	private void send(Map<String, String> message, boolean isRealTimeData) {
		StringBuilder query = new StringBuilder();
		try {
			for (Map.Entry<String, String> field : message.entrySet()) {
				if (query.length() > 0) {
					query.append('&');
				}
				String value = field.getValue() == null ? NONE : field.getValue();
				query.append(field.getKey()).append('=').append(URLEncoder.encode(value, "UTF-8"));
			}
		} catch (java.io.UnsupportedEncodingException exp) {
			// Every Java platform must support UTF-8, so this branch is not reached in practice.
			throw new IllegalStateException(exp);
		}
		SendQueue.getInstance().enqueue(query.toString(), isRealTimeData);
	}

	private String loadingDuration() {
		return _loadingBeginTime < 0 ? NONE
				: String.valueOf(System.currentTimeMillis() - _loadingBeginTime);
	}

	/**
	 * Only the VOD and time-shift providers are asked, and the cast truncates to whole ms, so
	 * 1234.9 gives "1234". A provider that throws gives "-".
	 */
	private String position() {
		try {
			if (_vodInfoProvider != null) {
				return String.valueOf((long) _vodInfoProvider.getPosition());
			}
			if (_shiftInfoProvider != null) {
				return String.valueOf((long) _shiftInfoProvider.getPosition());
			}
		} catch (Exception exp) {
			TrackerLog.e("Error", "PlayLogic.position - " + exp.getMessage(), exp);
		}
		return NONE;
	}

	/**
	 * Providers are tried in the order VOD, live, shift; a failure, or no provider at all, gives
	 * "-".
	 */
	private String framesPerSecond() {
		try {
			if (_vodInfoProvider != null) {
				return number(_vodInfoProvider.getFramesPerSecond());
			}
			if (_liveInfoProvider != null) {
				return number(_liveInfoProvider.getFramesPerSecond());
			}
			if (_shiftInfoProvider != null) {
				return number(_shiftInfoProvider.getFramesPerSecond());
			}
		} catch (Exception exp) {
			TrackerLog.e("Error", "PlayLogic.framesPerSecond - " + exp.getMessage(), exp);
		}
		return NONE;
	}

	/**
	 * Same order and fallback as framesPerSecond.
	 */
	private String bitrate() {
		try {
			if (_vodInfoProvider != null) {
				return number(_vodInfoProvider.getBitrate());
			}
			if (_liveInfoProvider != null) {
				return number(_liveInfoProvider.getBitrate());
			}
			if (_shiftInfoProvider != null) {
				return number(_shiftInfoProvider.getBitrate());
			}
		} catch (Exception exp) {
			TrackerLog.e("Error", "PlayLogic.bitrate - " + exp.getMessage(), exp);
		}
		return NONE;
	}

	/** 25.0 as "25", 23.976 as "23.976". */
	private static String number(double value) {
		// NaN never equals itself, so it prints as "NaN"; infinities are kept out of the
		// whole-number branch and print as "Infinity".
		return value == Math.rint(value) && !Double.isInfinite(value)
				? String.valueOf((long) value) : String.valueOf(value);
	}

	/**
	 * beginTime is taken at construction, so for a begun event it marks when beginEvent ran.
	 */
	private static class PendingEvent {
		final String name;
		final String category;
		final String label;
		final int prior;
		final long beginTime = System.currentTimeMillis();

		PendingEvent(String name, String category, String label, int prior) {
			this.name = name;
			this.category = category;
			this.label = label;
			this.prior = prior;
		}
	}
}
