/*
 * Keeps one tracker per pair of profile ids for the whole process and creates plays bound to that
 * pair. getInstance builds a missing tracker from the application context and calls initialize,
 * which wires the error reporter, the send queue and the config timer to the pair. Plays are kept
 * by id in a concurrent map from creation until notifyPlayEnd, which also lets an ad play's parent
 * know it ended. The cookie id is read from, or created in, the persistent cookie store on first
 * use and then kept in memory. The device fields are static and shared by all trackers and their
 * messages.
 */
package com.alnonia.videotracker;

import android.content.Context;

import com.alnonia.videotracker.core.CusEvent;
import com.alnonia.videotracker.core.EventListenerManager;
import com.alnonia.videotracker.core.UpdateConfigTimerLogic;
import com.alnonia.videotracker.debug.TrackerLog;
import com.alnonia.videotracker.entity.VideoInfo;
import com.alnonia.videotracker.play.LivePlay;
import com.alnonia.videotracker.play.Play;
import com.alnonia.videotracker.play.VodPlay;
import com.alnonia.videotracker.provider.ILiveInfoProvider;
import com.alnonia.videotracker.provider.IVodInfoProvider;
import com.alnonia.videotracker.store.CookieStore;
import com.alnonia.videotracker.util.SDKErrorReporter;
import com.alnonia.videotracker.util.SendQueue;
import com.alnonia.videotracker.util.UniqueIDGenerator;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The tracker of one pair of profiles (video "GVD-…" and site "GSD-…"): it starts plays, keeps
 * the running ones, and owns the device's cookie id. The first tracker of the process sets up the
 * error reporter, the send queue and the config updates.
 */
public class VideoTracker {

	private static final String COOKIE_ID_KEY = "_GVD_TRACKER_CookieIDKey";

	/**
	 * Keyed by vdProfileID + "--" + sdProfileID and guarded by the class lock that getInstance
	 * holds.
	 */
	private static final Map<String, VideoTracker> _trackers = new HashMap<String, VideoTracker>();

	/**
	 * Process-wide, so only one first-config listener is ever added, however many trackers exist.
	 */
	private static boolean _isSendingOnFirstConfig = false;

	/**
	 * The device fields are "-" until the app sets them.
	 */
	private static String _mfrs = "-";
	private static String _device = "-";
	private static String _chip = "-";

	private final String _vdProfileID;
	private final String _sdProfileID;
	private final Context _context;
	/**
	 * Concurrent, so plays can be added and removed from different threads without the tracker's
	 * lock.
	 */
	private final Map<String, Play> _plays = new ConcurrentHashMap<String, Play>();
	private String _cookieID = null;

	private VideoTracker(String vdProfileID, String sdProfileID, Context context) {
		_vdProfileID = vdProfileID;
		_sdProfileID = sdProfileID;
		_context = context;
	}

	public static synchronized VideoTracker getInstance(String vdProfileID, String sdProfileID,
			Context context) {
		// Profiles "A" and "B" give the key "A--B"; the same pair always returns the same tracker,
		// whatever context is passed later.
		String key = vdProfileID + "--" + sdProfileID;
		VideoTracker tracker = _trackers.get(key);
		if (tracker == null) {
			// The application context is kept instead of the given one, so a passed-in activity is
			// not held for the life of the process.
			tracker = new VideoTracker(vdProfileID, sdProfileID, context.getApplicationContext());
			_trackers.put(key, tracker);
			// initialize runs while the class lock is still held, so two threads asking for the
			// same new pair cannot both initialize it.
			tracker.initialize();
		}
		return tracker;
	}

	/**
	 * Points the error reporter and the send queue at these profiles and starts the config
	 * updates; messages queued before the first config arrives are sent when it does.
	 */
	private void initialize() {
		SDKErrorReporter.getInstance().initialize(_vdProfileID, _sdProfileID, _context);
		try {
			SendQueue.getInstance().initialize(_vdProfileID, _sdProfileID, _context);
			UpdateConfigTimerLogic updater = UpdateConfigTimerLogic.getInstance();
			// The flag needs no lock of its own, since initialize only runs under getInstance's
			// class lock.
			if (!_isSendingOnFirstConfig) {
				_isSendingOnFirstConfig = true;
				updater.getConfigChangedEventListenerManager().addListener(
						new EventListenerManager.CusEventListener() {
							@Override
							public void handleEvent(CusEvent event) {
								// Other config events are ignored by this listener.
								if ("_FirstUpdateSfrEventKey".equals(event.getKey())) {
									SendQueue.getInstance().send();
								}
							}
						});
			}
			// The listener is added before the timer starts, so it is in place for the first
			// update.
			updater.beginUpdateConfigTimer();
		} catch (Exception exp) {
			// A failure is only logged, and the tracker is still kept and returned by getInstance.
			TrackerLog.e("Error", "VideoTracker.initialize - profiles " + _vdProfileID + ", "
					+ _sdProfileID + ": " + exp.getMessage(), exp);
		}
	}

	/**
	 * @return the new play, or null when it could not be made
	 */
	public VodPlay newVodPlay(VideoInfo videoInfo, IVodInfoProvider infoProvider) {
		try {
			// Each play gets a fresh id, the key under which it is kept until notifyPlayEnd.
			String playID = UniqueIDGenerator.Generate();
			VodPlay play = new VodPlay(playID, _vdProfileID, _sdProfileID, videoInfo,
					infoProvider, _context);
			addPlay(playID, play);
			return play;
		} catch (Exception exp) {
			// Any failure is reported with its message, and the caller gets null instead of an
			// exception.
			SDKErrorReporter.getInstance().Report(exp.getMessage());
			return null;
		}
	}

	/**
	 * @return the new play, or null when it could not be made
	 */
	public LivePlay newLivePlay(VideoInfo videoInfo, ILiveInfoProvider infoProvider) {
		try {
			String playID = UniqueIDGenerator.Generate();
			LivePlay play = new LivePlay(playID, _vdProfileID, _sdProfileID, videoInfo,
					infoProvider, _context);
			addPlay(playID, play);
			return play;
		} catch (Exception exp) {
			SDKErrorReporter.getInstance().Report(exp.getMessage());
			return null;
		}
	}

	/**
	 * A play with an id already in the map replaces the old entry.
	 */
	public void addPlay(String playID, Play play) {
		_plays.put(playID, play);
	}

	/**
	 * Forgets an ended play and, for an ad play, tells its parent.
	 */
	public void notifyPlayEnd(String playID, String parentPlayID, Boolean isSuccessful) {
		// The ended play is removed first. A parent id that is null or no longer in the map is
		// skipped, and no one is told.
		_plays.remove(playID);
		Play parent = parentPlayID == null ? null : _plays.get(parentPlayID);
		if (parent != null) {
			parent.notifyChildPlayEnd(playID, isSuccessful);
		}
	}

	/**
	 * The device's id for the collectors, made once and kept across runs.
	 */
	public synchronized String getCookieID() {
		// Lazy and under the tracker's lock. The first call reads the store; when the store has no
		// value, it generates an id and saves it, so later runs read back the same id. Later calls
		// return the cached value.
		if (_cookieID == null) {
			CookieStore store = CookieStore.getInstance("concreteStore", _context);
			_cookieID = store.getValue(COOKIE_ID_KEY);
			if (_cookieID == null) {
				_cookieID = UniqueIDGenerator.Generate();
				store.addOrSetValue(COOKIE_ID_KEY, _cookieID);
			}
		}
		return _cookieID;
	}

	/** The device's maker or model, sent with every message. */
	public static void setMfrs(String mfrs) {
		// Static: the value applies to every tracker and to every message built after the call.
		_mfrs = mfrs;
	}

	public static String getMfrs() {
		return _mfrs;
	}

	/** The device type, e.g. "Android". */
	public static void setDevice(String device) {
		_device = device;
	}

	public static String getDevice() {
		return _device;
	}

	/** The system version. */
	public static void setChip(String chip) {
		_chip = chip;
	}

	public static String getChip() {
		return _chip;
	}
}
