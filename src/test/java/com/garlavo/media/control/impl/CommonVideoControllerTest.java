/*
 * Drives the controller that the m_video layout builds, over Robolectric's system media player.
 * Every test opens a URL whose 60 s length and 300 ms preparation are set in setUp. The tests
 * follow loading, playing, pausing, seeking, completion, error and retry, checking the
 * controller's flags alongside the panels, buttons and texts it shows. They also check that the
 * bitrate, audio and caption selectors stay hidden and empty when the player offers no choices.
 */
package com.garlavo.media.control.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.garlavo.media.R;
import com.garlavo.media.control.MediaControl;
import com.garlavo.media.control.MediaRequest;
import com.welravio.app.shitai.testing.HostedApplication;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/** A media opened in the m_video player on the system player, its controller following. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CommonVideoControllerTest {

    private static final String URL = "http://127.0.0.1:8090/media/vod/park.mp4";

    private CommonVideoView videoView;
    private CommonVideoController controller;
    /**
     * Kept so that a test can schedule events on this media before opening it, since Robolectric
     * looks the info up by data source.
     */
    private ShadowMediaPlayer.MediaInfo media;

    @Before
    public void setUp() {
        media = new ShadowMediaPlayer.MediaInfo(60000, 300);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(URL), media);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        videoView = (CommonVideoView) LayoutInflater.from(activity).inflate(R.layout.m_video, null);
        activity.setContentView(videoView);
        // This is the controller the layout builds inside the view, not a separate instance.
        controller = (CommonVideoController) videoView.getVideoController();
    }

    @Test
    public void playsPausesSeeksAndCompletes() {
        // The title goes through editTexts() and reaches the view only on commit.
        controller.editTexts().setTitleText("Park").commit();
        controller.openMedia(new MediaRequest(URL));
        // Right after openMedia the 300 ms preparation is still pending, so the loading panel is
        // up.
        assertTrue(shown(R.id.m_loading_panel));
        assertEquals("Park", text(R.id.m_title));

        idle(400);
        assertTrue(controller.isPlaying());
        assertFalse(shown(R.id.m_loading_panel));
        // The play button is selected while playing and deselected while paused, as the next steps
        // check.
        assertTrue(videoView.findViewById(R.id.m_play).isSelected());

        controller.togglePauseResume();
        assertFalse(controller.isPlaying());
        assertFalse(videoView.findViewById(R.id.m_play).isSelected());
        controller.togglePauseResume();
        assertTrue(controller.isPlaying());

        controller.seekTo(30000);
        idle(1000);
        // Seeking to 30000 and playing 1000 ms more puts the position at 31 s, against a 60 s
        // duration.
        assertEquals("0:00:31", text(R.id.m_position));
        assertEquals("0:01:00", text(R.id.m_duration));

        // 30000 ms more from 31 s runs past the 60 s end.
        idle(30000);
        assertTrue(controller.isCompleted());
        assertFalse(controller.isPlaying());
    }

    @Test
    public void aPauseWhilePreparingHoldsAndPlayAfterTheEndStartsOver() {
        controller.openMedia(new MediaRequest(URL));
        // The pause arrives before preparation ends. The test expects the media to stay paused
        // once it is ready and the loading panel to go.
        controller.pauseMedia();
        idle(400);
        assertFalse(controller.isPlaying());
        assertFalse(shown(R.id.m_loading_panel));
        controller.resumeMedia();
        assertTrue(controller.isPlaying());

        idle(61000);
        assertTrue(controller.isCompleted());
        // After completion the play button starts again from the beginning, so the position is
        // under one second after 400 ms.
        videoView.findViewById(R.id.m_play).performClick();
        idle(400);
        assertTrue(controller.isPlaying());
        assertTrue(controller.getCurrentPosition() < 1000);
    }

    @Test
    public void anErrorShowsTheErrorPanelUntilRetryLoadsAgain() {
        // Schedules an error 1000 ms into playback, with the first code generic and the second an
        // I/O error.
        media.scheduleErrorAtOffset(1000, MediaPlayer.MEDIA_ERROR_UNKNOWN, MediaPlayer.MEDIA_ERROR_IO);
        final List<String> events = new ArrayList<>();
        controller.setOnErrorListener(new MediaControl.OnErrorListener() {
            @Override
            public void onError(CharSequence message) {
                events.add("error");
            }
        });
        controller.setOnCompletionListener(new MediaControl.OnCompletionListener() {
            @Override
            public void onCompletion() {
                events.add("completion");
            }
        });
        controller.openMedia(new MediaRequest(URL));
        idle(2000);

        // The system player completes after an unhandled error; that is not a completion.
        assertEquals("[error]", events.toString());
        assertTrue(controller.isError);
        assertTrue(shown(R.id.m_error_panel));

        // Retry clears the error flag and swaps the error panel for the loading panel at once,
        // before the reload finishes.
        videoView.findViewById(R.id.m_retry).performClick();
        assertFalse(controller.isError);
        assertTrue(shown(R.id.m_loading_panel));
        assertFalse(shown(R.id.m_error_panel));
        idle(400);
        assertTrue(controller.isPlaying());
    }

    @Test
    @Config(application = HostedApplication.class)
    public void aMediumTheServerDoesNotHaveShowsTheErrorPanel() {
        // Runs under HostedApplication, so the request goes to its test server for a path that
        // server does not serve. The test expects the error panel rather than a loading panel left
        // up.
        controller.openMedia(new MediaRequest(HostedApplication.server().getBaseUrl() + "/nothing/park.mp4"));
        idle(2000);
        assertTrue(controller.isError);
        assertTrue(shown(R.id.m_error_panel));
        assertFalse(shown(R.id.m_loading_panel));
    }

    @Test
    public void theSelectorsStayEmptyOnTheSystemPlayer() {
        controller.openMedia(new MediaRequest(URL));
        idle(400);

        // The system player offers no bitrate, audio-stream or caption choices, so all three
        // buttons are gone.
        assertFalse(controller.isMbr() || controller.isMultiAudioStreams() || controller.hasClosedCaption());
        assertEquals(View.GONE, videoView.findViewById(R.id.m_bitrate).getVisibility());
        assertEquals(View.GONE, videoView.findViewById(R.id.m_audio).getVisibility());
        assertEquals(View.GONE, videoView.findViewById(R.id.m_closed_caption).getVisibility());
        CommonBitrateSelector bitrates = (CommonBitrateSelector) videoView.findViewById(R.id.m_bitrate);
        // Clicking the hidden bitrate selector still builds its popup, and the popup's list is
        // empty.
        bitrates.performClick();
        assertEquals(0, ((ListView) bitrates.getPopupContent()).getAdapter().getCount());
    }

    private void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(millis, TimeUnit.MILLISECONDS);
    }

    private boolean shown(int id) {
        return videoView.findViewById(id).isShown();
    }

    private String text(int id) {
        return ((TextView) videoView.findViewById(id)).getText().toString();
    }
}
