/*
 * Periodically downloads the tracker's remote config and applies it to the shared Config
 * singleton, falling back to a locally cached copy when downloads keep failing.
 * beginUpdateConfigTimer starts a Timer whose tick resets the repeat count and calls UpdateConfig.
 * UpdateConfig fetches the file over HTTP and hands its lines to OnComplete, while each failure
 * goes through configUpdateFail, which retries by calling UpdateConfig again until the retry limit
 * is reached. A successful parse copies the values into Config, caches the config text in the
 * cookie store and, when the send frequency changes, notifies listeners through the event manager.
 */
package com.alnonia.videotracker.core;

import com.alnonia.videotracker.config.VideoTrackerConfig;
import com.alnonia.videotracker.debug.TrackerLog;
import com.alnonia.videotracker.store.CookieStore;
import com.alnonia.videotracker.util.StringUtil;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class UpdateConfigTimerLogic {

	// this is the update frequency
	private static final int _updateConfigInterval = 300000;

	// source url
	private static String _sourceUrl = null;
	/**
	 * Fallback server, chosen once the repeat count reaches MAX_SINGLE_REPEAT_COUNT; when it is
	 * null or empty only the primary server is tried.
	 */
	private static String _backupSourceUrl = null;
	/**
	 * Rebuilt on every attempt from the chosen server, the profile id and a random query value.
	 */
	private static String _targetUrl = null;

	// profile id
	private static String _profileId = null;

	/**
	 * Created lazily by getInstance; the constructor copies the URLs and profile id from Config
	 * only once, so later changes to them in Config are not picked up.
	 */
	private static UpdateConfigTimerLogic _instance = null;

	/**
	 * Static guard so that repeated calls to beginUpdateConfigTimer start only one Timer.
	 */
	private static boolean _isTimerBegin = false;
	
	// timer for update config
	private Timer _updateConfigTimer = null;
	protected TimerTask _updateConfigTimerTask = null;

	/**
	 * Last send frequency pushed to VideoTrackerConfig; because it starts at 0, the first
	 * successful parse with a non-zero frequency counts as a change.
	 */
	private long _oldSendFrequency = 0;
	/**
	 * Keeps the cached-config fallback available until a parse succeeds or the fallback has
	 * already run once at the retry limit.
	 */
	private boolean _isNeededGetConfigFromConcreteStorage = true;
	/**
	 * Counts send-frequency changes, capped at MAX_CFG_SERVER_COUNT; reaching the value 1 triggers
	 * the first-update event.
	 */
	private int _updatedConut = 0;
	/**
	 * Number of config servers (primary and backup); it doubles the retry limit when a backup
	 * exists and also caps _updatedConut.
	 */
	private static final  int MAX_CFG_SERVER_COUNT = 2;
	/**
	 * Attempts made against one server per tick before switching to the backup.
	 */
	private static final int MAX_SINGLE_REPEAT_COUNT = 3;
    /**
     * Holds the last config text that parsed, under _GVD_TRACKER_CookieConcreteConfigKey, so that
     * text is still available when later downloads fail.
     */
    private CookieStore _cookieStore = null;
    
	// The flag to judge whether the current config can still work
	private boolean _haveFailed = false;

	/**
	 * Listeners get _UpdateSfrEventKey on every send-frequency change and _FirstUpdateSfrEventKey
	 * when the change count reaches 1.
	 */
	private EventListenerManager _configChangedEventListenerManager = null;

	UpdateConfigTimerLogic() {
		_sourceUrl = Config.getInstance().getSourceUrl();
		_backupSourceUrl = Config.getInstance().getBackupSourceUrl();
		_profileId = Config.getInstance().getProfileId();
		_cookieStore = CookieStore.getInstance("concreteStore",
				Config.getInstance().getContext());
		_configChangedEventListenerManager = new EventListenerManager();
	}

	/**
	 * Checks once without the lock and again inside it, so a caller that waited on the lock does
	 * not create a second instance.
	 */
	public static UpdateConfigTimerLogic getInstance() {
		if (_instance == null) {
			synchronized (UpdateConfigTimerLogic.class) {
				if (_instance == null) {
					_instance = new UpdateConfigTimerLogic();
				}
			}
		}
		return _instance;
	}

	public void beginUpdateConfigTimer() {
		if (_isTimerBegin == false) {
			_isTimerBegin = true;
			_updateConfigTimer = new Timer();
			_updateConfigTimerTask = new TimerTask() {
				@Override
				public void run() {
					UpdateConfig_Tick();
				}
			};
			// The first run starts at delay 0, that is immediately, and then repeats every 300000
			// ms (five minutes) on the Timer's background thread.
			_updateConfigTimer.schedule(_updateConfigTimerTask, 0,
					_updateConfigInterval);
		}

	}

	private void UpdateConfig_Tick() {
		try {
			// Each tick starts with a fresh retry budget, so the primary server is tried first
			// again.
			Config.getInstance().setRepeatCount(0);
			this.UpdateConfig();
		} catch (Exception exp) {
			TrackerLog
					.e("Error",
							"UpdateConfigTimerLogic.UpdateConfig_Tick - Error occur while getting config message: "
									+ exp.getMessage(), exp);
		}
	}

	/**
	 * Update the config file from server
	 */
	private void UpdateConfig() {
		// State is 3 while a fetch is in progress; the success, failure and parse paths set it
		// back to 1.
		Config.getInstance().setConfigUpdateState(3);
		int repeatTimes = Config.getInstance().getRepeatCount();
		// Repeat counts 0 to 2 use the primary server; counts of 3 and above use the backup.
		if (repeatTimes < MAX_SINGLE_REPEAT_COUNT) {
			_targetUrl = _sourceUrl;
		} else {
			_targetUrl = _backupSourceUrl;
		}
		if (!StringUtil.isNullOrEmpty(_targetUrl)) {
			try {
				Random rd = new Random();
				// The random sn value makes every request URL distinct, for example
				// <server><profileId>.js?sn=0.4217.
				_targetUrl = _targetUrl + _profileId + ".js?sn="
						+ rd.nextDouble();
				
				HttpGet getMethod = new HttpGet(_targetUrl);
				HttpParams httpParams = new BasicHttpParams();
				// Both connecting and waiting for data are limited to 30 seconds; a timeout is
				// thrown as an exception and ends up in configUpdateFail.
				HttpConnectionParams.setConnectionTimeout(httpParams, 30000);
				HttpConnectionParams.setSoTimeout(httpParams, 30000);
				HttpClient httpClient = new DefaultHttpClient(httpParams);
				
				HttpResponse response = httpClient.execute(getMethod);
				if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK){
					HttpEntity httpEntity = response.getEntity();
					Boolean isStream = httpEntity.isStreaming();
					if (isStream) {
						InputStream fileInStream = httpEntity.getContent();
						BufferedReader reader = new BufferedReader(
								new InputStreamReader(fileInStream));
						// read all lines of the config file
						List<String> configInfos = new ArrayList<String>();
						String line = null;
						while ((line = reader.readLine()) != null) {
							configInfos.add(line);
						}
						this.OnComplete(configInfos);
					} else {
						TrackerLog
							.i("Error",
									"UpdateConfigTimerLogic.UpdateConfig - Error occur while getting config message: read config file error!");
						configUpdateFail();
					}
				}else{
					TrackerLog
							.i("Error",
									"UpdateConfigTimerLogic.UpdateConfig - Error occur while getting config message: http request can't get a correct return code!");
					configUpdateFail();
				}
			}catch(Exception exp){
				TrackerLog
					.e("Error",
							"UpdateConfigTimerLogic.UpdateConfig - Error occur while getting config message: "
									+ exp.getMessage(), exp);
				configUpdateFail();
			}
		}else{
			// An empty target URL counts as a failed attempt, just like a failed download.
			configUpdateFail();
		}
	}

	/**
	 * Returns true only when ConfigAnalysis accepts the lines; in that case all parsed values are
	 * copied into Config together and the cache fallback is switched off.
	 */
	private boolean analysisConfigAndUpdatLocaleConfig(List<String> configInfos){
		boolean tmpResult = false;
		ConfigAnalysis configAnal = new ConfigAnalysis(configInfos);
		Config tmpConfig = Config.getInstance();
		if (configAnal.Analysis()) {
			tmpConfig.setSamplingRate(configAnal.getSampleRate());
			tmpConfig.setDestinationAddresses(configAnal.getAddrList());
			tmpConfig.setRealDestinationAddresses(configAnal.getRealaddrList());
			tmpConfig.setBackgroundlc(configAnal.getBackgroundlc());
			tmpConfig.setSendFrequency(configAnal.getSendFrequency());
			tmpConfig.setConfigUpdateState(1);
			tmpConfig.setUpdateSucceed(true);
			tmpResult = true;
			_isNeededGetConfigFromConcreteStorage = false;
			if (tmpConfig.getSendFrequency() != _oldSendFrequency) {
				_oldSendFrequency = tmpConfig.getSendFrequency();
				VideoTrackerConfig.setDataSendInterval(_oldSendFrequency);
				_configChangedEventListenerManager
						.notifies(new CusEvent(this, "_UpdateSfrEventKey"));
				// Worked through: 0 becomes 1, 1 becomes 2, and 2 stays 2 because 2 + 1 exceeds
				// the cap.
				_updatedConut = _updatedConut + 1> MAX_CFG_SERVER_COUNT ? MAX_CFG_SERVER_COUNT : ++_updatedConut;
				// Fires only on the change that brings the count to 1, meaning the first change
				// after start or after setUpdatedConut resets the count.
				if (_updatedConut == 1) {
					_configChangedEventListenerManager
							.notifies(new CusEvent(this,
									"_FirstUpdateSfrEventKey"));
				}
			}
		} else {
			TrackerLog
					.i("Error",
							"UpdateConfigTimerLogic.analysisConfigAndUpdatLocaleConfig - Error occur while getting config message: can't get config info!");
			tmpConfig.setConfigUpdateState(1);
		}
		return tmpResult;
	}
	/**
	 * Records one failed attempt, then either retries at once through UpdateConfig or, at the
	 * limit, stops for this tick.
	 */
	private void  configUpdateFail(){
		try{
			Config.getInstance().setRepeatCount(Config.getInstance().getRepeatCount() + 1);
			Config.getInstance().setConfigUpdateState(1);
			// The limit is 3 without a backup URL and 6 with one: counts 0-2 use the primary, 3-5
			// use the backup, and the sixth failure raises the count to 6 and ends the retries.
			int repeatTimes = (_backupSourceUrl==null||
					_backupSourceUrl=="")
							? MAX_SINGLE_REPEAT_COUNT
							: MAX_SINGLE_REPEAT_COUNT * MAX_CFG_SERVER_COUNT;
			boolean tmpResult = false;
			if(Config.getInstance().getRepeatCount()>=repeatTimes){
				// The cached config is parsed at most once, so later ticks that fail again keep
				// whatever Config already holds.
				if(this._isNeededGetConfigFromConcreteStorage){
					String configFromConcreteStorage = _cookieStore.getValue("_GVD_TRACKER_CookieConcreteConfigKey");
					if (configFromConcreteStorage != null) {
						List<String> lst = StringUtil.readAllLineToList(configFromConcreteStorage);
						if(lst!=null){
							tmpResult = this.analysisConfigAndUpdatLocaleConfig(lst);
							if (!tmpResult && !this._haveFailed){
								this._haveFailed = true;
							}
						}
					}
					_isNeededGetConfigFromConcreteStorage = false;
				}
				return;
			}
		}catch(Exception exp){
			TrackerLog.e("Error", "UpdateConfigTimerLogic.configUpdateFail - Update Config Fail! Detail Message: " + exp.getMessage(), exp);
		}
		// Reached when the count is below the limit, or after an exception above, and starts the
		// next attempt on the same thread.
		UpdateConfig();
	}
	/**
	 * On a good parse the current config text is cached; otherwise the cached copy is parsed
	 * instead, and configUpdateFail is called when the cache is absent, unreadable or also fails
	 * to parse.
	 */
	public void OnComplete(List<String> configInfos) {
		
		try {
			if (analysisConfigAndUpdatLocaleConfig(configInfos)) {
				String config = Config.getInstance().getConfigText();
				if (config != null) {
					_cookieStore.addOrSetValue(
							"_GVD_TRACKER_CookieConcreteConfigKey", config);
				}
			} else {
				String configFromConcreteStorage = _cookieStore
						.getValue("_GVD_TRACKER_CookieConcreteConfigKey");
				if (configFromConcreteStorage == null) {
					configUpdateFail();
				}
				List<String> lst = StringUtil
						.readAllLineToList(configFromConcreteStorage);
				if (lst == null) {
					configUpdateFail();
				}
					
				if(!analysisConfigAndUpdatLocaleConfig(lst)){
					configUpdateFail();
				}
			}
		} catch (Exception err) {
			// Exceptions here are logged and end the attempt with state 1, without a retry.
			Config.getInstance().setConfigUpdateState(1);
			TrackerLog
					.i("Error",
							"UpdateConfigTimerLogic.OnComplete - Error occur while completing loading config : "
									+ err.getMessage());
		}

	}

	public EventListenerManager getConfigChangedEventListenerManager() {
		return _configChangedEventListenerManager;
	}
	
	public int getUpdatedConut()
	{
		return this._updatedConut;
	}

	/**
	 * Lets callers reset the change counter so that the first-update event can fire again.
	 */
	public void setUpdatedConut(int newVlaue) {
		this._updatedConut = newVlaue;
	}
}
