/*
 * Checks the tracker's config cycle end to end against the stub server: VideoTracker is created,
 * the config is fetched and parsed, its values are pushed into Config and VideoTrackerConfig, and
 * the raw text is kept in the "concreteStore" CookieStore. setUp waits for that first config, so
 * each test starts from an applied one. The tests then force the fetch onto a dead source to reach
 * the backup path, or feed UpdateConfigTimerLogic.OnComplete directly to reach the stored
 * fallback. Shared state (system property, stored text, updater) is put back in finally blocks so
 * later tests see the normal config again.
 */
package com.alnonia.videotracker.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.alnonia.videotracker.VideoTracker;
import com.alnonia.videotracker.VideoTrackerStub;
import com.alnonia.videotracker.config.VideoTrackerConfig;
import com.alnonia.videotracker.store.CookieStore;
import com.google.gson.JsonObject;

import java.net.ServerSocket;
import java.util.Arrays;
import java.util.Collections;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The tracker's config: fetched from the source (or its backup), parsed, applied and kept. */
@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(application = Application.class)
public class ConfigUpdateTest {

    /**
     * Key under which the last good config text is stored; the fallback test reads and rewrites
     * it.
     */
    private static final String STORED_KEY = "_GVD_TRACKER_CookieConcreteConfigKey";

    private String base;

    @Before
    public void setUp() throws Exception {
        // start() returns the stub's base URL, and the expected collector addresses are built from
        // it.
        base = VideoTrackerStub.start();
        VideoTracker.getInstance(VideoTrackerStub.VD, VideoTrackerStub.SD, RuntimeEnvironment.getApplication());
        // Without this wait the assertions could run before any config has been applied.
        VideoTrackerStub.awaitConfig();
    }

    /**
     * Looks through the stub's recorded "videotracker-config" requests for one with exactly this
     * path.
     */
    private boolean fetched(String path) throws Exception {
        for (JsonObject b : VideoTrackerStub.recorded("videotracker-config")) {
            if (b.get("path").getAsString().equals(path)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void theTrackerFetchesParsesAndAppliesTheConfig() throws Exception {
        Config config = Config.getInstance();
        assertTrue(fetched("/vdconfig/200151.js"));
        assertEquals(1f, config.getSamplingRate(), 0f);
        assertEquals(Collections.singletonList(base + "/vt/collect"), config.getDestinationAddresses());
        assertEquals(Collections.singletonList(base + "/vt/realtime"), config.getRealDestinationAddresses());
        // The sendfrequency value reaches VideoTrackerConfig as the data send interval.
        assertEquals(60000, VideoTrackerConfig.getDataSendInterval());
        // The whole text is kept, one key=value per line, so it can be applied again when a later
        // answer cannot be parsed.
        assertTrue(CookieStore.getInstance("concreteStore", config.getContext()).getValue(STORED_KEY)
                .contains("addr=" + base + "/vt/collect"));
    }

    @Test
    public void theBackupSourceTakesOverAfterThreeFailures() throws Exception {
        int deadPort;
        // The port is bound and released at once, so connections to it are refused and every fetch
        // from the source fails.
        try (ServerSocket s = new ServerSocket(0)) {
            deadPort = s.getLocalPort();
        }
        // Saved so the finally block can put the real source back.
        String source = System.getProperty(Config.SOURCE_URL_PROPERTY);
        System.setProperty(Config.SOURCE_URL_PROPERTY, "http://127.0.0.1:" + deadPort + "/");
        try {
            // Called before and after so this test's updater state neither comes from nor leaks
            // into other tests.
            VideoTrackerStub.forgetConfigUpdater();
            // Null addresses are what the wait loop watches; only a successfully applied config
            // replaces them.
            Config.getInstance().setDestinationAddresses(null);
            UpdateConfigTimerLogic.getInstance().beginUpdateConfigTimer();
            // Polls every 50 ms, for at most 15 s, until the backup's config has been applied.
            for (long end = System.currentTimeMillis() + 15000; Config.getInstance().getDestinationAddresses() == null
                    && System.currentTimeMillis() < end; ) {
                Thread.sleep(50);
            }
            assertEquals(Collections.singletonList(base + "/vt/collect"), Config.getInstance().getDestinationAddresses());
            // Three failed attempts on the dead source come before the switch to the backup.
            assertEquals(3, Config.getInstance().getRepeatCount());
            assertTrue(fetched("/vdbackup/200151.js"));
        } finally {
            System.setProperty(Config.SOURCE_URL_PROPERTY, source);
            VideoTrackerStub.forgetConfigUpdater();
        }
    }

    @Test
    public void anUnreadableAnswerFallsBackToTheStoredConfig() throws Exception {
        CookieStore store = CookieStore.getInstance("concreteStore", Config.getInstance().getContext());
        // The real stored text, kept so the finally block can restore the normal config.
        String good = store.getValue(STORED_KEY);
        // A stored config with a send frequency of 1234 instead of 60000, so its use is easy to
        // see.
        store.addOrSetValue(STORED_KEY, "samplerate=1\nsendfrequency=1234\naddr=" + base + "/vt/collect");
        try {
            // This answer has no addr line, so it is refused, and the stored text from the line
            // above is applied instead.
            UpdateConfigTimerLogic.getInstance().OnComplete(Arrays.asList("<html><body>502 Bad Gateway</body></html>"));
            assertEquals(1234, Config.getInstance().getSendFrequency());
            assertEquals(1234, VideoTrackerConfig.getDataSendInterval());
        } finally {
            // Feeding the good text back as lines restores the normal config for later tests.
            UpdateConfigTimerLogic.getInstance().OnComplete(Arrays.asList(good.split("\n")));
        }
        assertEquals(60000, VideoTrackerConfig.getDataSendInterval());
    }
}
