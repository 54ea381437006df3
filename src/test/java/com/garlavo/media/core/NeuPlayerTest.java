/*
 * Runs NeuPlayer in its Native mode on Robolectric's ShadowMediaPlayer and moves the paused main
 * looper by hand, so posted work runs only when idle is called. One test counts caption position
 * updates across start/pause rounds and after release. The other registers an exception for a path
 * and checks the what/extra pair passed to the error listener. JUnit builds a new instance for
 * each test, so the updates counter starts at zero every time.
 */
package com.garlavo.media.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/** The system player: its position task feeds the captions every 50 ms while it plays; a source it refuses is an error. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class NeuPlayerTest {

    private static final String URL = "http://127.0.0.1:8090/media/vod/park.mp4";

    private int updates;

    @Test
    public void pausingAndResumingKeepsOnePositionTaskAndReleaseEndsIt() {
        // The shadow plays only sources registered with it. This registers the URL with a 60000 ms
        // duration and no preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(URL), new ShadowMediaPlayer.MediaInfo(60000, 0));
        NeuPlayer player = new NeuPlayer(DataType.PlayerType.Native);
        player.setClosedCaptionRender(new ClosedCaptionRender() {
            @Override public void reset() { }
            @Override public void postSample(long dts, String ccTexts) { }
            @Override public void updatePosition(long positionMs) { updates++; }
        });
        player.setDataSource(URL);
        player.prepareAsync();
        // Idling for zero ms runs only the work already due, which lets the prepare finish before
        // start is called.
        idle(0);

        for (int i = 0; i < 3; i++) {
            player.start();
            player.pause();
        }
        player.start();
        idle(1000);
        // At one update every 50 ms, a second gives about 20, and the 18 to 21 window allows for
        // where the first tick falls. If a start/pause round left its own task running, each extra
        // task would add about 20 more, for example about 40 with two, and the count would fall
        // outside the window.
        assertTrue("updates: " + updates, updates >= 18 && updates <= 21);

        player.release();
        int released = updates;
        idle(1000);
        // The count is taken right after release, and another second is idled. Equal counts show
        // that no update ran once the player was released.
        assertEquals(released, updates);
    }

    @Test
    public void aSourceTheSystemPlayerRefusesIsReportedAsAnError() {
        String bad = "/sdcard/missing.mp4";
        ShadowMediaPlayer.addException(DataSource.toDataSource(bad), new IOException("no such file"));
        final List<String> errors = new ArrayList<String>();
        NeuPlayer player = new NeuPlayer(DataType.PlayerType.Native);
        player.setOnErrorListener(new NeuPlayer.OnErrorListener() {
            @Override
            public void onError(NeuPlayer mp, int what, int extra, String message) {
                errors.add(what + "/" + extra);
            }

            @Override
            public boolean onDownloadError(NeuPlayer mp, DataType.DownloadError downloadError) {
                return false;
            }
        });
        player.setDataSource(bad);
        player.prepareAsync();
        idle(1000);
        // Exactly one error call is expected, with what 4 and extra 1. The list's toString gives
        // the bracketed form.
        assertEquals("[4/1]", errors.toString());
    }

    /**
     * idleFor moves the main looper's clock forward and runs every task due by then. This lets the
     * 50 ms position task fire in step with the time the tests idle.
     */
    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(millis, TimeUnit.MILLISECONDS);
    }
}
