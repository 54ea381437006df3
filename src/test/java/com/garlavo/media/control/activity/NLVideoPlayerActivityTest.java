/*
 * Opens the full-window player the way a caller would, through NLVideoPlayerActivity.open. It then
 * advances Robolectric's main looper and ShadowMediaPlayer to check three things: the URL starts
 * playing, the top control bar reports itself unsupported, and the activity finishes once the
 * media ends.
 */
package com.garlavo.media.control.activity;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.garlavo.media.R;
import com.garlavo.media.control.VideoController;
import com.garlavo.media.control.impl.CommonVideoController;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/** The full-window player plays the URL it is opened with and closes when it ends. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class NLVideoPlayerActivityTest {

    private static final String URL = "http://127.0.0.1:8090/media/vod/park.mp4";

    @Test
    public void playsTheUrlAndFinishesOnCompletion() {
        // Robolectric's MediaInfo takes the duration and then the preparation delay, so this media
        // lasts 5000 ms and becomes ready 300 ms after it is opened.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(URL), new ShadowMediaPlayer.MediaInfo(5000, 300));
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        NLVideoPlayerActivity.open(caller, URL);
        // open only records the started intent on the caller's shadow, and building the activity
        // from that intent is what carries the URL into the player.
        Intent intent = shadowOf(caller).getNextStartedActivity();
        NLVideoPlayerActivity activity = Robolectric.buildActivity(NLVideoPlayerActivity.class, intent).setup().get();
        VideoController controller = CommonVideoController.find(activity);

        // 400 ms is enough to pass the 300 ms preparation, so playback has begun when the state is
        // read.
        idle(400);
        assertTrue(controller.isPlaying());
        assertFalse(((VideoController.ControlBar) activity.findViewById(R.id.m_top_bar_panel)).isSupported());
        // Another 5000 ms carries playback past the 5 s end, and the test expects completion to
        // finish the activity.
        idle(5000);
        assertTrue(activity.isFinishing());
    }

    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(millis, TimeUnit.MILLISECONDS);
    }
}
