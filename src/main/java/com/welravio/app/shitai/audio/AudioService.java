/*
 * Plays a streamed audio url in a background MediaPlayer, driven by the playStatus extra of each
 * start intent. onStartCommand handles play, pause, resume (playing) and stop. It saves the status
 * in preferences, updates the notification and broadcasts the new status on a fixed action so that
 * screens can follow along. A phone-state listener pauses playback when the call state changes.
 * Stopping ends the service, and onDestroy then releases the player, clears the saved playback
 * preferences and removes the notification.
 */
package com.welravio.app.shitai.audio;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.IBinder;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.welravio.app.shitai.common.PreferenceUtil;

import java.io.IOException;

public class AudioService extends Service {
	public final static String AUDIO_STATUS_PLAY = "play";
	public final static String AUDIO_STATUS_PAUSE = "pause";
	public final static String AUDIO_STATUS_STOP = "stop";
    public final static String AUDIO_STATUS_PLAYING = "playing";

	private MediaPlayer player = null;// 唯一一个播放器用来播放音乐
	private String url;
	private String playStatus;
	private PreferenceUtil sp;
	private AudioNotification audioNotification;// 通知管理
	private TelephonyManager mTelephonyManager;// 系统电话管理器
	private int mInitialCallState;// 电话初始状态
	// 电话监听器
	private PhoneStateListener mPhoneStateListener = new PhoneStateListener() {
		@Override
		public void onCallStateChanged(int state, String incomingNumber) {
			/** 电话状态改变时的回调方法，来电时暂停音乐播放 */			
			if (state == TelephonyManager.CALL_STATE_IDLE) {
				return;
			}
			// Comparing with the state read in onCreate means a call already in progress when the
			// service started does not pause playback; playback is not resumed when a call ends.
			if (state == mInitialCallState) { // 与初始电话状态相同时忽略
				return;
			}
			// 音乐后台播放
			if (player != null) {
				// 设置播放状态
				player.pause();
				sp.setString("broadcast_play_status", AUDIO_STATUS_PAUSE);
                // Status 1 switches the notification to the resume button, matching the now paused
                // player.
                audioNotification.show(AudioService.this, 1);
				Intent intent = new Intent("com.welravio.app.digitalcity.audio.play.status");
				intent.putExtra("playStatus", AUDIO_STATUS_PAUSE);
				sendBroadcast(intent);
			}
		}
	};

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		sp = PreferenceUtil.getInstance(this);
		audioNotification = new AudioNotification(this);
		mTelephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		mTelephonyManager.listen(mPhoneStateListener,
				PhoneStateListener.LISTEN_CALL_STATE);// 设置电话状态监听listener
		mInitialCallState = mTelephonyManager.getCallState();// 初始化电话状态
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// START_STICKY below lets the system restart the service with a null intent after killing
		// it; no player exists at that point, so the service stops itself instead.
		if (intent == null) {
			stopSelf();
		} else {
			url = intent.getStringExtra("url");
			playStatus = intent.getStringExtra("playStatus");
			sp.setString("broadcast_play_status", playStatus);
			// 播放、暂停、停止处理
			if (playStatus.equals(AUDIO_STATUS_PLAY)) {
				playAudio(url);
				Intent intentPlay = new Intent("com.welravio.app.digitalcity.audio.play.status");
				intentPlay.putExtra("playStatus", playStatus);
				sendBroadcast(intentPlay);

			} else if (playStatus.equals(AUDIO_STATUS_PAUSE)) {
				if (player != null) {
                    audioNotification.show(AudioService.this, 1);
					player.pause();
					Intent intentPasue = new Intent("com.welravio.app.digitalcity.audio.play.status");
					intentPasue.putExtra("playStatus", playStatus);
					sendBroadcast(intentPasue);
				}
			} else if (playStatus.equals(AUDIO_STATUS_STOP)) {
				Intent intentStop = new Intent("com.welravio.app.digitalcity.audio.play.status");
				intentStop.putExtra("playStatus", playStatus);
				sendBroadcast(intentStop);
				// stopSelf leads to onDestroy, which releases the player and clears the saved
				// state.
				stopSelf();
			}else if (playStatus.equals(AUDIO_STATUS_PLAYING)) {
                if (player != null) {
                    audioNotification.show(AudioService.this, 0);
                    player.start();
                    Intent intent2 = new Intent("com.welravio.app.digitalcity.audio.play.status");
                    intent2.putExtra("playStatus", playStatus);
                    sendBroadcast(intent2);
                }
            }
		}
		return Service.START_STICKY;
	}
	
	@Override
	public void onStart(Intent intent, int startId) {

	}

	// 音乐播放
	private void playAudio(final String url) {
		if (TextUtils.isEmpty(url)) {
			return;
		}

		// Only one player is kept: any previous stream is released before a new one is prepared,
		// so a second play command replaces the audio instead of mixing it.
		if (player != null) {
			player.release();
			player = null;
		}

		audioNotification.show(AudioService.this, 0);
		player = new MediaPlayer();
		player.reset();
		try {
			player.setDataSource(url);
			// Preparation runs in the background, and playback starts only in onPrepared, where
			// the notification is refreshed again.
			player.prepareAsync();
			player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
				@Override
				public void onPrepared(MediaPlayer mp) {
					player.start();
				    audioNotification.show(AudioService.this, 0);
				}
			});
			player.setOnErrorListener(new MediaPlayer.OnErrorListener() {
				@Override
				public boolean onError(MediaPlayer mp, int what, int extra) {
					// Returning false makes MediaPlayer call the completion listener, which does
					// nothing, so an error simply leaves playback stopped.
					return false;
				}
			});
			player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer mp) {
				}
			});

		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onDestroy() {
		if (player != null) {
			player.release();
			player = null;
		}
		reSetPlayerStatus();
		//清除通知
		if (audioNotification != null) {
			audioNotification.remove();
		}
		super.onDestroy();
	}

	// 重置播放状态
	private void reSetPlayerStatus() {
		sp.setString("broadcast_play_status", "");
		sp.setString("play_channel_id", "");
		// Resets the stored playback markers to fixed defaults so that no channel or title still
		// shows as playing after the service ends.
		sp.setInt("playing_page", 6);
		sp.setInt("playing_position", -1);
		sp.setString("preference_key_audio_play_id", "");
		sp.setString("play_title", "");
	}
}
