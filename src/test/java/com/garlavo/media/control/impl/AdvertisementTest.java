/*
 * Plays a two-ad break in front of a media through CommonVideoView.setAdvertisement. AdBreak
 * records the media calls the player makes and keeps the callback the view registers. Through that
 * callback the test fires the start, prepared and stop events itself. It then reads the counter
 * and time-left texts of the advertisement controller and checks that the media plays only after
 * the break stops.
 */
package com.garlavo.media.control.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.garlavo.media.R;
import com.garlavo.media.control.MediaAdvertisement;
import com.garlavo.media.control.MediaRequest;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/** An ad break of two ads before the media, counted and timed by the advertisement controller. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AdvertisementTest {

    private static final String URL = "http://127.0.0.1:8090/media/vod/park.mp4";

    /** Two ads of 10 and 20 seconds, played by the test through the callback. */
    private static class AdBreak implements MediaAdvertisement {
        /**
         * Names of the MediaAdvertisement hooks the player called, in call order, compared as a
         * list string.
         */
        final List<String> events = new ArrayList<>();
        /**
         * Set when the view registers itself; the test calls through it, so it is null until
         * setAdvertisement has run.
         */
        Callback callback;
        /**
         * index and position are what the controller reads back, set by the test as if the ad had
         * advanced.
         */
        int index;
        long position;

        @Override public void registerCallback(Callback callback) { this.callback = callback; }
        @Override public void unregisterCallback() { callback = null; }
        @Override public void pauseAdvertisement() { }
        @Override public void resumeAdvertisement() { }
        @Override public int getCurrentIndex() { return index; }
        @Override public long getCurrentPosition() { return position; }
        @Override public int getCount() { return 2; }
        @Override public long getDuration(int index) { return index == 0 ? 10000 : 20000; }
        @Override public void onMediaOpen(MediaRequest request) { events.add("open"); }
        @Override public void onMediaPrepared(MediaRequest request, long duration) { events.add("prepared"); }
        @Override public void onMediaRelease() { events.add("release"); }
    }

    @Test
    public void theControllerCountsTheAdsAndTheirTimeLeftBeforeTheMediaPlays() {
        // A 60 s media that becomes ready 300 ms after opening.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(URL), new ShadowMediaPlayer.MediaInfo(60000, 300));
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        CommonVideoView videoView = (CommonVideoView) LayoutInflater.from(activity).inflate(R.layout.m_video, null);
        activity.setContentView(videoView);
        AdBreak ads = new AdBreak();
        videoView.setAdvertisement(ads);

        videoView.openMedia(URL);
        // Opening the media calls onMediaOpen at once and nothing else yet.
        assertEquals("[open]", ads.events.toString());
        ads.index = 1;
        ads.position = 5000;
        // Start and then prepared, both with the second ad current and 5000 ms in, the state that
        // the counter and timer texts are drawn from.
        ads.callback.onAdvertisementStart(ads);
        ads.callback.onAdvertisementPrepared(ads);
        idle(100);
        assertEquals(View.VISIBLE, videoView.getAdvertisementController().getVisibility());
        // Index 1 shows one-based against getCount() of 2. The time left is the current ad's 20000
        // ms less 5000 ms, which is 15 s.
        assertEquals("AD 2 : 2", text(videoView, R.id.m_advertisement_counter));
        assertEquals(":15", text(videoView, R.id.m_advertisement_current_remaining));

        ads.position = 12000;
        // After a 500 ms tick the controller reads the new position: 20000 − 12000 leaves 8 s,
        // shown with a leading zero.
        idle(500);
        assertEquals(":08", text(videoView, R.id.m_advertisement_current_remaining));
        // The media stays paused under the ad even though its 300 ms preparation has long passed.
        assertFalse(videoView.isPlaying());

        ads.callback.onAdvertisementStop(ads);
        // Stop hides the controller at once, and the 400 ms that follow let the media start.
        assertEquals(View.GONE, videoView.getAdvertisementController().getVisibility());
        idle(400);
        assertTrue(videoView.isPlaying());
    }

    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(millis, TimeUnit.MILLISECONDS);
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }
}
