/*
 * Drives vod and live plays through the same calls a player screen makes, then reads each play's
 * messages back through VideoTrackerStub. Messages are grouped by play ID and ordered by sq.
 * actions() flattens them into names such as "state:paused" so they can be compared with LIFE.
 * config() pushes settings straight into UpdateConfigTimerLogic, and tests that change them
 * restore defaultConfig() in finally so that later tests start from the same settings.
 */
package com.alnonia.videotracker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.alnonia.videotracker.core.UpdateConfigTimerLogic;
import com.alnonia.videotracker.entity.LiveMetaInfo;
import com.alnonia.videotracker.entity.VideoInfo;
import com.alnonia.videotracker.entity.VodMetaInfo;
import com.alnonia.videotracker.play.LivePlay;
import com.alnonia.videotracker.play.VodPlay;
import com.alnonia.videotracker.provider.ILiveInfoProvider;
import com.alnonia.videotracker.provider.IVodInfoProvider;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Plays driven as the video screens drive them, and what reaches the stand-in collectors. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class VideoTrackerPlayTest {

    /**
     * The expected order of one full play: load and open from preparing, one state message for
     * each onStateChanged, then a single end.
     */
    private static final List<String> LIFE = Arrays.asList("load", "open", "state:playing",
            "state:paused", "state:seeking", "state:stopped", "end");

    private String base;
    private Application app;
    private VideoTracker tracker;

    @Before
    public void setUp() throws Exception {
        base = VideoTrackerStub.start();
        app = RuntimeEnvironment.getApplication();
        tracker = VideoTracker.getInstance(VideoTrackerStub.VD, VideoTrackerStub.SD, app);
    }

    private VodPlay newVodPlay(String videoId) {
        VideoInfo info = new VideoInfo(videoId, app);
        info.VideoName = "城市新闻";
        info.VideoWebChannel = "视频/点播/城市新闻";
        // The provider reports a fixed position of 12000, which the end message must carry as pos.
        return tracker.newVodPlay(info, new IVodInfoProvider() {
            public double getPosition() { return 12000; }
            public double getFramesPerSecond() { return 25; }
            public double getBitrate() { return 0; }
        });
    }

    private static List<String> actions(List<JsonObject> messages) {
        List<String> actions = new ArrayList<String>();
        for (JsonObject m : messages) {
            String act = m.get("act").getAsString();
            // State messages are told apart by st, so "state" with st "paused" becomes
            // "state:paused".
            actions.add(act.equals("state") ? act + ":" + m.get("st").getAsString() : act);
        }
        return actions;
    }

    private static void config(String lines) {
        // Hands the lines to the updater as if they had been downloaded, one key=value per line.
        UpdateConfigTimerLogic.getInstance().OnComplete(Arrays.asList(lines.split("\n")));
    }

    private void defaultConfig() {
        // The settings the other tests rely on: samplerate=1, backgroundlc=0, normal messages to
        // /vt/collect and heartbeats to /vt/realtime.
        config("samplerate=1\nsendfrequency=60000\nbackgroundlc=0\naddr=" + base + "/vt/collect\nrealaddr=" + base + "/vt/realtime");
    }

    @Test
    public void aVodPlayReportsItsWholeLifeOnce() throws Exception {
        VodMetaInfo meta = new VodMetaInfo();
        meta.setIsBitrateChangeable(false);
        meta.setFramesPerSecond(25);
        VodPlay play = newVodPlay("vod-1");
        play.beginPreparing();                 // onPlayLoading
        play.endPerparing(true, meta);         // onPlayResume
        play.onStateChanged("playing");
        play.onStateChanged("paused");         // onPlayPause
        play.onStateChanged("seeking");        // onPlaySeek
        play.onStateChanged("stopped");        // onPlayCompletion
        play.endPlay();
        play.endPlay();                        // onDestroy ends it again

        // Waits for the seven messages, then 300 ms more. That gives a duplicate end from the
        // second endPlay time to arrive before the exact comparison.
        VideoTrackerStub.awaitMessages(play.getPlayID(), LIFE.size());
        Thread.sleep(300);
        List<JsonObject> messages = VideoTrackerStub.messagesOf(play.getPlayID());
        assertEquals(LIFE, actions(messages));
        JsonObject end = messages.get(messages.size() - 1);
        assertEquals("vopl", end.get("pltp").getAsString());
        assertEquals("GVD-200151", end.get("gvd").getAsString());
        assertEquals("vod-1", end.get("vid").getAsString());
        assertEquals("视频/点播/城市新闻", end.get("vwc").getAsString());
        assertEquals("12000", end.get("pos").getAsString());
        assertEquals(tracker.getCookieID(), end.get("ck").getAsString());
        // _path is the request path copied in by messagesOf, and it shows that normal messages go
        // to the collect address.
        assertEquals("/vt/collect", end.get("_path").getAsString());
    }

    @Test
    public void aLivePlayReportsItsWholeLife() throws Exception {
        LiveMetaInfo meta = new LiveMetaInfo();
        meta.setIsBitrateChangeable(false);
        LivePlay play = tracker.newLivePlay(new VideoInfo("live-1", app), new ILiveInfoProvider() {
            public double getFramesPerSecond() { return 25; }
            public double getBitrate() { return 0; }
        });
        play.beginPreparing();
        play.endPerparing(true, meta);
        play.onStateChanged("playing");
        play.onStateChanged("paused");
        play.onStateChanged("seeking");
        play.onStateChanged("stopped");
        play.endPlay();

        List<JsonObject> messages = VideoTrackerStub.awaitMessages(play.getPlayID(), LIFE.size());
        assertEquals(LIFE, actions(messages));
        assertEquals("lvpl", messages.get(0).get("pltp").getAsString());
        // The third message, the first state message, must carry "-" as pos for a live play.
        assertEquals("-", messages.get(2).get("pos").getAsString());
    }

    @Test
    public void heartbeatsGoToTheRealTimeCollectorAndAHiddenPlayerSendsOnlyBackgroundlcOfThem() throws Exception {
        // The downloaded config is awaited first so that it cannot arrive later and overwrite the
        // values set next.
        VideoTrackerStub.awaitConfig();
        config("samplerate=1\nsendfrequency=100\nbackgroundlc=1\naddr=" + base + "/vt/collect\nrealaddr=" + base + "/vt/realtime");
        try {
            VodPlay play = newVodPlay("vod-hb");
            play.beginPreparing();
            play.endPerparing(true, new VodMetaInfo());
            play.onStateChanged("playing");
            // At least one heartbeat must arrive while the player is visible, before it is hidden.
            VideoTrackerStub.awaitMessage(play.getPlayID(), "hb");
            play.setVisibility(false);         // the screen's onPause
            // 800 ms at sendfrequency=100 leaves time for several heartbeats while hidden, yet
            // backgroundlc=1 must let only one with vis "0" through.
            Thread.sleep(800);
            play.endPlay();

            int hidden = 0;
            for (JsonObject m : VideoTrackerStub.messagesOf(play.getPlayID())) {
                if (m.get("act").getAsString().equals("hb")) {
                    assertEquals("/vt/realtime", m.get("_path").getAsString());
                    hidden += m.get("vis").getAsString().equals("0") ? 1 : 0;
                }
            }
            assertEquals(1, hidden);
        } finally {
            defaultConfig();
        }
    }

    @Test
    public void aUserOutsideTheSampleSendsNothing() throws Exception {
        VideoTrackerStub.awaitConfig();
        config("samplerate=0\naddr=" + base + "/vt/collect\nrealaddr=" + base + "/vt/realtime");
        VodPlay dropped;
        try {
            dropped = newVodPlay("vod-out");
            dropped.beginPreparing();
            // This play is created, started and ended while the zero rate is in force. The rate is
            // restored before the second play is created.
            dropped.endPlay();
        } finally {
            defaultConfig();
        }
        VodPlay sent = newVodPlay("vod-in");
        sent.beginPreparing();
        sent.endPlay();
        VideoTrackerStub.awaitMessages(sent.getPlayID(), 2);
        // The in-sample play's messages show that sending works. The 300 ms wait gives any message
        // from the dropped play time to arrive before checking that there are none.
        Thread.sleep(300);
        assertTrue(VideoTrackerStub.messagesOf(dropped.getPlayID()).isEmpty());
    }
}
