/*
 * Tests AudioService's global player under Robolectric, with ShadowMediaPlayer standing in for the
 * real player and the main looper's clock stepped by hand. setUp creates the service and registers
 * its binder, so a bind from AudioService.startService reaches that instance once the main looper
 * runs. getGlobalPlayer returns an AudioControl that drives the service's player. The second test
 * checks that a thread blocked in getGlobalPlayer, before the bind is delivered, does not stop
 * another startService call from returning.
 */
package com.garlavo.media.control;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/** Audio played in the background by the service's global player. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AudioServiceTest {

    /**
     * Only registered with ShadowMediaPlayer; nothing is fetched from this address.
     */
    private static final String URL = "http://127.0.0.1:8090/media/live/radio.mp3";

    private Application application;
    private AudioService service;

    @Before
    public void setUp() {
        // MediaInfo(3000, 200) gives the media a 3000 ms duration and a 200 ms preparation delay,
        // which the idle steps below are sized to.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(URL), new ShadowMediaPlayer.MediaInfo(3000, 200));
        application = RuntimeEnvironment.getApplication();
        // The system would create the service for the bind; here the test does.
        service = Robolectric.buildService(AudioService.class).create().get();
        // Any bind to AudioService receives this service's binder, since Robolectric does not
        // create bound services itself.
        shadowOf(application).setComponentNameAndServiceForBindService(
                new ComponentName(application, AudioService.class), service.onBind(new Intent()));
    }

    @Test
    public void theGlobalPlayerPlaysTheServicesMedia() {
        AudioService.startService(application, true);
        // Runs the pending main-looper work, delivering the bind before the global player is asked
        // for.
        idle(0);
        AudioControl player = AudioService.getGlobalPlayer();
        final List<String> events = new ArrayList<>();
        player.addOnPreparedListener(new MediaControl.OnPreparedListener() {
            @Override
            public void onPrepared() {
                events.add("prepared");
            }
        });
        player.addOnCompletionListener(new MediaControl.OnCompletionListener() {
            @Override
            public void onCompletion() {
                events.add("completion");
            }
        });

        player.openMedia(new MediaRequest(URL));
        // 200 ms covers the preparation delay, after which playback has started on both the global
        // player and the service's own player.
        idle(200);
        assertTrue(player.isPlaying());
        assertTrue(service.getPlayer().isPlaying());
        // 3000 more ms runs the media to its end, so completion fires after prepared and playback
        // stops.
        idle(3000);
        assertEquals("[prepared, completion]", events.toString());
        assertFalse(player.isPlaying());
    }

    @Test
    public void waitingForTheGlobalPlayerLeavesTheServiceFree() throws Exception {
        AudioService.startService(application, true);
        final AtomicReference<AudioControl> global = new AtomicReference<>();
        Thread waiter = new Thread(new Runnable() {
            @Override
            public void run() {
                global.set(AudioService.getGlobalPlayer());
            }
        });
        waiter.setDaemon(true);
        waiter.start();
        while (waiter.getState() != Thread.State.WAITING && waiter.isAlive()) {
            Thread.sleep(10);
        }
        // Another start while the waiter waits must not block on it.
        Thread starter = new Thread(new Runnable() {
            @Override
            public void run() {
                AudioService.startService(application, false);
            }
        });
        starter.setDaemon(true);
        starter.start();
        // If startService blocked on the waiter, the starter would still be alive after the 2 s
        // join.
        starter.join(2000);
        assertFalse(starter.isAlive());

        // Delivering the bind releases the waiter, which then holds a player.
        idle(0);
        waiter.join(2000);
        assertFalse(waiter.isAlive());
        assertNotNull(global.get());
    }

    /**
     * Advances the main looper's clock by millis and runs what falls due, which is how media time
     * passes in these tests.
     */
    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(millis, TimeUnit.MILLISECONDS);
    }
}
