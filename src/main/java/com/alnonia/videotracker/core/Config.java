/*
 * A lazily created singleton shared by the config updater and the plays. initialize records the
 * profile and context that updates are fetched for, and the update state fields record progress
 * and outcome. The value fields hold the last applied config, which getConfigText writes back into
 * the text form that ConfigAnalysis reads. Every field is volatile, so a value set on the
 * updater's thread is seen by heartbeat threads without a lock.
 */
package com.alnonia.videotracker.core;

import android.content.Context;

import java.util.List;

/**
 * Process-wide state of the downloaded config: where it comes from, whether the last update
 * worked, and what it said (sampling rate, collector addresses, background heartbeats, send
 * frequency).
 */
public class Config {

	/**
	 * System properties naming the config server and its backup; "<profileId>.js" is appended to
	 * each, so both end with "/".
	 */
	public static final String SOURCE_URL_PROPERTY = "videotracker.config.sourceUrl";
	public static final String BACKUP_SOURCE_URL_PROPERTY = "videotracker.config.backupSourceUrl";

	private static final String DEFAULT_SOURCE_URL = "http://cfg.vdtracker.example/";
	private static final String DEFAULT_BACKUP_SOURCE_URL = "http://cfg-backup.vdtracker.example/";

	/**
	 * Created on the first getInstance; the synchronized getter keeps it to one instance.
	 */
	private static Config _instance = null;

	private volatile String _profileId = null;
	private volatile Context _context = null;

	private volatile int _repeatCount = 0;
	// 3 while an update runs, 1 when it is over
	private volatile int _configUpdateState = 0;
	private volatile boolean _updateSucceed = false;

	/**
	 * Defaults before any config: every user sampled (1), no collectors, no hidden heartbeats,
	 * frequency 0.
	 */
	private volatile float _samplingRate = 1;
	private volatile List<String> _destinationAddresses = null;
	private volatile List<String> _realDestinationAddresses = null;
	/**
	 * PlayLogic reads this at every heartbeat while the player is hidden.
	 */
	private volatile int _backgroundlc = 0;
	private volatile long _sendFrequency = 0;

	private Config() {
	}

	public static synchronized Config getInstance() {
		if (_instance == null) {
			_instance = new Config();
		}
		return _instance;
	}

	public void initialize(String profileId, Context context) {
		_profileId = profileId;
		_context = context;
	}

	public String getSourceUrl() {
		// The system property is read on every call, so setting it before the next update changes
		// the server without a restart; the built-in default applies while it is unset.
		return System.getProperty(SOURCE_URL_PROPERTY, DEFAULT_SOURCE_URL);
	}

	public String getBackupSourceUrl() {
		return System.getProperty(BACKUP_SOURCE_URL_PROPERTY, DEFAULT_BACKUP_SOURCE_URL);
	}

	public String getProfileId() {
		return _profileId;
	}

	public Context getContext() {
		return _context;
	}

	public int getRepeatCount() {
		return _repeatCount;
	}

	public void setRepeatCount(int repeatCount) {
		_repeatCount = repeatCount;
	}

	public void setConfigUpdateState(int state) {
		_configUpdateState = state;
	}

	public boolean getUpdateSucceed() {
		return _updateSucceed;
	}

	public void setUpdateSucceed(boolean updateSucceed) {
		_updateSucceed = updateSucceed;
	}

	public float getSamplingRate() {
		return _samplingRate;
	}

	public void setSamplingRate(float samplingRate) {
		_samplingRate = samplingRate;
	}

	public List<String> getDestinationAddresses() {
		return _destinationAddresses;
	}

	public void setDestinationAddresses(List<String> addresses) {
		_destinationAddresses = addresses;
	}

	public List<String> getRealDestinationAddresses() {
		return _realDestinationAddresses;
	}

	public void setRealDestinationAddresses(List<String> addresses) {
		_realDestinationAddresses = addresses;
	}

	/**
	 * @return how many heartbeats a play still sends while it is not visible
	 */
	public int getBackgroundlc() {
		return _backgroundlc;
	}

	public void setBackgroundlc(int backgroundlc) {
		_backgroundlc = backgroundlc;
	}

	public long getSendFrequency() {
		return _sendFrequency;
	}

	public void setSendFrequency(long sendFrequency) {
		_sendFrequency = sendFrequency;
	}

	/**
	 * The config now in force, written in the served form (one key=value a line), so that it can
	 * be stored and read back by ConfigAnalysis; null before any config was applied.
	 */
	public String getConfigText() {
		// Before the first successful update there is nothing to write, even though the fields
		// hold defaults.
		if (!_updateSucceed) {
			return null;
		}
		StringBuilder text = new StringBuilder();
		// For rate 0.5, frequency 60000, backgroundlc 2 and one collector x, the lines are
		// "samplerate=0.5", "sendfrequency=60000", "backgroundlc=2" and "addr=x". A rate of 1
		// prints as "1.0", which Float.parseFloat reads back.
		text.append(ConfigAnalysis.KEY_SAMPLE_RATE).append('=').append(_samplingRate).append('\n');
		text.append(ConfigAnalysis.KEY_SEND_FREQUENCY).append('=').append(_sendFrequency).append('\n');
		text.append(ConfigAnalysis.KEY_BACKGROUND_LC).append('=').append(_backgroundlc).append('\n');
		appendAll(text, ConfigAnalysis.KEY_ADDR, _destinationAddresses);
		appendAll(text, ConfigAnalysis.KEY_REAL_ADDR, _realDestinationAddresses);
		return text.toString();
	}

	private static void appendAll(StringBuilder text, String key, List<String> values) {
		// A null list writes no lines, and ConfigAnalysis refuses a text that has no addr line.
		if (values != null) {
			for (String value : values) {
				text.append(key).append('=').append(value).append('\n');
			}
		}
	}
}
