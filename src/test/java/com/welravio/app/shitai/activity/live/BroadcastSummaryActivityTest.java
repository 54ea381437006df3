/*
 * Exercises radio playback across the page, the background service and its notification. The test
 * opens the first radio channel from the home's video tab, catches the intents the page sends to
 * AudioService, and hands them to a Robolectric-built service. That way the service's MediaPlayer,
 * its notification and the page's play button can be checked together. The notification's
 * RemoteViews are inflated and clicked to fire their PendingIntents, and each click leads to
 * another service intent that is delivered the same way. The service controller is created on the
 * first delivery and reused, so player and notification state carry over from one command to the
 * next.
 */
package com.welravio.app.shitai.activity.live;

import static com.welravio.app.shitai.activity.live.VideoTesting.awaitRows;
import static com.welravio.app.shitai.activity.live.VideoTesting.base;
import static com.welravio.app.shitai.testing.AppRunner.awaitText;
import static com.welravio.app.shitai.activity.live.VideoTesting.idle;
import static com.welravio.app.shitai.activity.live.VideoTesting.started;
import static com.welravio.app.shitai.activity.live.VideoTesting.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.animation.ObjectAnimator;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.support.v4.view.ViewPager;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.welravio.app.shitai.R;
import com.welravio.app.shitai.audio.AudioService;
import com.welravio.app.shitai.fragment.BroadCastFragment;
import com.welravio.app.shitai.fragment.LiveFragment;
import com.welravio.app.shitai.activity.MainActivity;
import com.welravio.app.shitai.testing.AppRunner;
import com.welravio.app.shitai.testing.HostedApplication;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.util.ReflectionHelpers;

/** Radio: a channel plays in the background service, driven from its page and its notification. */
@RunWith(RobolectricTestRunner.class)
@Config(application = HostedApplication.class)
public class BroadcastSummaryActivityTest {

    /**
     * The stream the first radio channel is expected to play.
     */
    private String url;
    private Application app;
    private ServiceController<AudioService> service;
    private ActivityController<MainActivity> home;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        url = base() + "/media/live/fm1.m3u8";
        VideoTesting.forgetChannelLists();
    }

    @After
    public void close() {
        // Null when a test never opens the home, as in the receiver test.
        if (home != null) {
            home.pause().stop().destroy();
        }
    }

    /** The radio page of the first channel of the video tab's radio list. */
    private BroadcastSummaryActivity openFirstRadioChannel() {
        home = VideoTesting.launchHome();
        MainActivity main = home.get();
        // Tab 2 shows the live list; the wait ends when its first TV channel's name appears.
        main.findViewById(R.id.fl_tab_2).performClick();
        awaitText(main.getWindow().getDecorView(), "城市新闻综合");
        ((ViewPager) LiveFragment.getInstance().getView().getParent()).setCurrentItem(1);
        ListView list = ((PullToRefreshListView) BroadCastFragment.getInstance().getView()
                .findViewById(R.id.id_content_listview)).getRefreshableView();
        awaitRows(list, 3);                    // the pull header and the two stations
        // Row 1 is the first station under the pull header.
        tap(list, 1);
        return Robolectric.buildActivity(BroadcastSummaryActivity.class, started(main)).setup().get();
    }

    /** Hands the intent the app sent to the service on, as the system does. */
    private void deliver(Intent intent) {
        // The service is created once, with the first intent. Later deliveries reuse it, so the
        // player and notification persist.
        if (service == null) {
            service = Robolectric.buildService(AudioService.class, intent).create();
        }
        // Every command uses flags 0 and start id 1, then idle(300) lets the player start or stop.
        service.withIntent(intent).startCommand(0, 1);
        idle(300);
    }

    /** The next start of the radio service (the player's own service also starts with the app). */
    private Intent nextServiceIntent() {
        Intent intent;
        // Other service starts are skipped. The message fails the test if the queue runs out
        // before AudioService turns up.
        do {
            intent = shadowOf(app).getNextStartedService();
            assertNotNull("the radio service was not started", intent);
        } while (!AudioService.class.getName().equals(intent.getComponent().getClassName()));
        return intent;
    }

    private MediaPlayer player() {
        // The service's private player field, read by reflection.
        return ReflectionHelpers.getField(service.get(), "player");
    }

    private Notification notification() {
        // The service posts its notification under id 1. The result is null once it has been
        // cancelled.
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(1);
    }

    /** Taps a view of the notification, which sends its PendingIntent. */
    private void tapNotification(int id) {
        // Inflating the RemoteViews gives real views whose clicks fire the notification's
        // PendingIntents, and idle(0) runs what they start.
        View shown = notification().contentView.apply(app, new FrameLayout(app));
        shown.findViewById(id).performClick();
        idle(0);
    }

    @Test
    public void aChannelPlaysInTheServiceAndIsPausedResumedReopenedAndStoppedFromTheNotification() {
        BroadcastSummaryActivity page = openFirstRadioChannel();
        Intent play = nextServiceIntent();
        assertEquals("play", play.getStringExtra("playStatus"));
        assertEquals(url, play.getStringExtra("url"));
        deliver(play);
        assertTrue(player().isPlaying());
        assertTrue(page.mPlayButton.isSelected());
        View shown = notification().contentView.apply(app, new FrameLayout(app));
        assertEquals("城市交通广播 FM101.8", ((TextView) shown.findViewById(R.id.title_music_name)).getText().toString());

        // The aCallPausesTheRadio test shows play_music is the button visible while playing;
        // tapping it sends a pause command.
        tapNotification(R.id.play_music);
        deliver(nextServiceIntent());
        assertFalse(player().isPlaying());
        assertFalse(page.mPlayButton.isSelected());

        // play_pause_music is the button visible while paused; tapping it resumes.
        tapNotification(R.id.play_pause_music);
        deliver(nextServiceIntent());
        assertTrue(player().isPlaying());
        assertTrue(page.mPlayButton.isSelected());

        // Tapping the notification body reopens the page. The reopened page starts the service
        // again with the same URL, after a delay, so the test waits for that start.
        tapNotification(R.id.music_notifi_lay);
        Intent reopen = shadowOf(app).getNextStartedActivity();
        BroadcastSummaryActivity reopened = Robolectric.buildActivity(BroadcastSummaryActivity.class, reopen).setup().get();
        AppRunner.await(new AppRunner.Condition() {
            @Override
            public boolean met() {
                return shadowOf(app).peekNextStartedService() != null;
            }
        });
        assertEquals(url, nextServiceIntent().getStringExtra("url"));

        tapNotification(R.id.delete_music);
        // the disc turns while the radio plays (Robolectric ends endless animations early)
        ObjectAnimator disc = ReflectionHelpers.getField(page, "discAnimation");
        disc.start();
        deliver(nextServiceIntent());
        // The delete command makes the service stop itself and turn the page back to not playing.
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
        assertFalse(page.mPlayButton.isSelected());
        assertTrue(disc.isPaused());
        // Destroying the service removes its notification.
        service.destroy();
        assertNull(notification());
    }

    @Test
    public void aCallPausesTheRadio() {
        openFirstRadioChannel();
        deliver(nextServiceIntent());
        TelephonyManager phone = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        // A ringing call set on the shadow TelephonyManager must pause the player without any
        // intent to the service.
        shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_RINGING);
        idle(0);
        assertFalse(player().isPlaying());
        View shown = notification().contentView.apply(app, new FrameLayout(app));
        // After the pause the notification offers the resume button and hides the pause button.
        assertEquals(View.VISIBLE, shown.findViewById(R.id.play_pause_music).getVisibility());
        assertEquals(View.GONE, shown.findViewById(R.id.play_music).getVisibility());
    }

    @Test
    public void aClosedPageLeavesNoStatusReceiverHoweverOftenItWasRestarted() {
        // The page is built directly with the "broadcast" extra, without the home.
        Intent intent = new Intent(app, BroadcastSummaryActivity.class);
        intent.putExtra("INTENT_KEY_PARAM", "broadcast");
        ActivityController<BroadcastSummaryActivity> page = Robolectric.buildActivity(BroadcastSummaryActivity.class, intent).setup();
        // One extra stop-restart-start cycle. A receiver registered on every start must be
        // unregistered each time, or a copy would outlive destroy.
        page.pause().stop().restart().start().resume();
        page.pause().stop().destroy();
        for (ShadowApplication.Wrapper w : shadowOf(app).getRegisteredReceivers()) {
            assertFalse(w.intentFilter.hasAction("com.welravio.app.digitalcity.audio.play.status"));
        }
    }
}
