/*
 * Checks the order of MediaTracker callbacks that a VideoView reports to its MediaAnalytics over
 * one playback, from open to release. The MediaAnalytics below creates a SimpleMediaTracker that
 * logs each callback into events, and logs its own destroyTracker. The test drives the view while
 * stepping the main looper by hand, so ShadowMediaPlayer's preparation delay and playback clock
 * decide when prepared and completion arrive. The whole log is compared as one string, so an
 * extra, missing or reordered callback fails it.
 */
package com.garlavo.media.control;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;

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

/** A tracker of the player's analytics hears each step of a playback. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MediaAnalyticsTest {

    private static final String URL = "http://127.0.0.1:8090/media/vod/park.mp4";

    /**
     * Shared by the tracker and destroyTracker, so one list shows the whole sequence in order.
     */
    private final List<String> events = new ArrayList<>();

    private final MediaAnalytics analytics = new MediaAnalytics() {
        @Override
        public MediaTracker createTracker(MediaControl player) {
            return new SimpleMediaTracker(player) {
                @Override public void trackOpen() { events.add("open"); }
                @Override public void trackPreparing() { events.add("preparing"); }
                // The cost reported here comes out as 300, the preparation delay set below.
                @Override public void trackPrepared(long cost) { events.add("prepared " + cost); }
                @Override public void trackResume(boolean finished) { events.add("resume"); }
                @Override public void trackPause(boolean finished) { events.add("pause"); }
                @Override public void trackSeek(long position) { events.add("seek " + position); }
                @Override public void trackSeekCompleted() { events.add("seek completed"); }
                @Override public void trackCompletion() { events.add("completion"); }
                @Override public void trackReset(boolean openNextMedia) { events.add("reset " + openNextMedia); }
                @Override public void trackRelease(boolean openNextMedia) { events.add("release " + openNextMedia); }
            };
        }

        @Override
        public void destroyTracker(MediaTracker tracker) {
            events.add("destroyed");
        }
    };

    @Test
    public void theTrackerFollowsAPlaybackToItsRelease() {
        // MediaInfo(10000, 300): 10000 ms of media, prepared after 300 ms.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(URL), new ShadowMediaPlayer.MediaInfo(10000, 300));
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        VideoView videoView = new VideoView(activity);
        activity.setContentView(videoView);
        videoView.setMediaAnalytics(analytics);

        videoView.openMedia(URL);
        // 300 ms finishes preparation; playback then starts, which is logged as the first resume.
        idle(300);
        videoView.pauseMedia();
        videoView.resumeMedia();
        // Seeking to 5000 leaves 5000 ms of media, and the 6000 ms idle covers it, so seek
        // completed and then completion are logged.
        videoView.seekTo(5000);
        idle(6000);
        // Release logs reset and release, both with false, and then destroys the tracker.
        videoView.releaseMedia();

        assertEquals("[open, preparing, prepared 300, resume, pause, resume, seek 5000, seek completed,"
                + " completion, reset false, release false, destroyed]", events.toString());
    }

    /**
     * Advances the main looper by millis and runs what falls due, which moves the shadow player's
     * clock.
     */
    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(millis, TimeUnit.MILLISECONDS);
    }
}
