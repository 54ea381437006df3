/*
 * Builds, shows and removes the ongoing player notification, which uses a custom RemoteViews
 * layout. show() uses its status argument to pick which of the two play/pause buttons is visible,
 * and wires that button to an AudioService command. It also sends a tap on the notification body
 * to the broadcast summary screen and a tap on the delete button to a stop command. Both methods
 * use notification id 1, so each show() replaces the previous notification and remove() cancels
 * it.
 */
package com.welravio.app.shitai.audio;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.RemoteViews;

import com.welravio.app.shitai.MyApplication;
import com.welravio.app.shitai.R;
import com.welravio.app.shitai.activity.live.BroadcastSummaryActivity;
import com.welravio.app.shitai.common.PreferenceUtil;

public class AudioNotification {
	private NotificationManager notificationManager;
	private PreferenceUtil sp;
	private RemoteViews remoteViews;
	private Notification notification;

	public AudioNotification(Context context) {
		sp = PreferenceUtil.getInstance(context);
		notificationManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
	}

	// 移除
	public void remove() {
		notificationManager.cancel(1);
	}

	// 展示
	@SuppressWarnings("deprecation")
	public void show(final Context context, int status) {
		remoteViews = new RemoteViews(context.getPackageName(),
				R.layout.music_notification);
		if (!TextUtils.isEmpty(sp.getString("play_title")))
			remoteViews.setTextViewText(R.id.title_music_name,
					sp.getString("play_title"));
		// Status 0 shows play_music, and tapping it sends pause to the service; status 1 shows
		// play_pause_music, and tapping it sends playing to resume. Any other status leaves both
		// buttons as the layout defines them.
		if (status == 0) {
			
			Intent intent = new Intent(context, AudioService.class);
			intent.putExtra("playStatus", AudioService.AUDIO_STATUS_PAUSE);
			// Each service PendingIntent has its own request code (0, 1, 2) because extras are not
			// compared when PendingIntents are matched; with a shared code, the buttons would
			// reuse one another's command.
			PendingIntent pendIntent = PendingIntent.getService(context, 0,
					intent, 0);
			remoteViews.setViewVisibility(R.id.play_music, View.VISIBLE);
			remoteViews.setViewVisibility(R.id.play_pause_music, View.GONE);
			remoteViews.setOnClickPendingIntent(R.id.play_music, pendIntent);
        } else if (status == 1) {
            Intent intent = new Intent(context, AudioService.class);
            intent.putExtra("playStatus", AudioService.AUDIO_STATUS_PLAYING);
            PendingIntent pendIntent = PendingIntent.getService(context, 1,
                    intent, 0);
            remoteViews.setViewVisibility(R.id.play_music, View.GONE);
            remoteViews.setViewVisibility(R.id.play_pause_music, View.VISIBLE);
            remoteViews.setOnClickPendingIntent(R.id.play_pause_music, pendIntent);
		}
		// 点击通知打开广播页面
		Intent buttonLayIntent = new Intent(context, BroadcastSummaryActivity.class);
		buttonLayIntent.putExtra("INTENT_KEY_PARAM", sp.getString("mode"));
		buttonLayIntent.putExtra("INTENT_KEY_TITLE", "广播");
		buttonLayIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP + Intent.FLAG_ACTIVITY_NEW_TASK);
		PendingIntent pendButtonLayIntent = PendingIntent.getActivity(
				MyApplication.getInstance(), 0, buttonLayIntent, 0);
		remoteViews.setOnClickPendingIntent(R.id.music_notifi_lay, pendButtonLayIntent);
		// stop
		Intent intent2 = new Intent(context, AudioService.class);
		intent2.putExtra("playStatus", AudioService.AUDIO_STATUS_STOP);
		PendingIntent pendIntent2 = PendingIntent.getService(context, 2,
				intent2, 0);
		remoteViews.setOnClickPendingIntent(R.id.delete_music, pendIntent2);
		notification = new Notification();
		notification.icon = R.drawable.ic_launcher;
		// The ongoing and no-clear flags stop the user from swiping the notification away, so it
		// stays until remove() cancels it.
		notification.flags = Notification.FLAG_ONGOING_EVENT
				| Notification.FLAG_NO_CLEAR;
		notification.contentView = remoteViews;
		notificationManager.notify(1, notification);
	}
}
