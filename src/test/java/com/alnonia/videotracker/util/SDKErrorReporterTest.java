/*
 * Tests SDKErrorReporter's rate limit: a report goes to the stub's "diagnostics" endpoint only
 * when the last report time is at least six hours old. That time lives in memory, in the static
 * _lastReportTime, and in a CookieStore named from VD and SD under KEY. Each test simulates a new
 * process by clearing the static and setting the stored value, then checks which messages reached
 * the server.
 */
package com.alnonia.videotracker.util;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.Build;

import com.alnonia.videotracker.VideoTrackerStub;
import com.alnonia.videotracker.store.CookieStore;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** SDKErrorReporter posts the SDK's own errors, at most once every six hours. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SDKErrorReporterTest {

    /**
     * Store key holding the last report time, in epoch milliseconds, as text.
     */
    private static final String KEY = "_GVD_TRACKER_LastReportTimeKey";
    /**
     * One hour in milliseconds, so 7 * HOUR is 25,200,000 ms.
     */
    private static final long HOUR = 3600 * 1000;

    private CookieStore store;

    /** A new process: nothing in memory, the last report time as a previous run left it. */
    private void newProcess(String storedTime) throws Exception {
        // -1 in the static stands for no time held in memory, so the reporter has to go back to
        // the store.
        VideoTrackerStub.setStatic(SDKErrorReporter.class, "_lastReportTime", -1L);
        store.addOrSetValue(KEY, storedTime);
    }

    /** @return whether a report of this message reached the server */
    private static boolean sent(String message) throws Exception {
        for (JsonObject b : VideoTrackerStub.recorded("diagnostics")) {
            // A sent body is the message behind two bracketed prefixes: the SDK name with its
            // version, and the Android release.
            if (b.get("body").getAsString().equals("[VD Tracker Android 2.0.0.0] [Android " + Build.VERSION.RELEASE + "] " + message)) {
                return true;
            }
        }
        return false;
    }

    @Before
    public void setUp() throws Exception {
        VideoTrackerStub.start();
        Application app = RuntimeEnvironment.getApplication();
        SDKErrorReporter.getInstance().initialize(VideoTrackerStub.VD, VideoTrackerStub.SD, app);
        // The same store the reporter uses, named VD + "--" + SD.
        store = CookieStore.getInstance(VideoTrackerStub.VD + "--" + VideoTrackerStub.SD, app);
    }

    @Test
    public void anErrorIsReportedOnceAndTheNextOneWaitsForTheInterval() throws Exception {
        // The last report was 7 hours ago, more than the six-hour interval, so the first message
        // goes out and restarts the interval, which holds back the second.
        newProcess(String.valueOf(System.currentTimeMillis() - 7 * HOUR));
        SDKErrorReporter.getInstance().Report("play failed once");
        SDKErrorReporter.getInstance().Report("play failed twice");

        assertTrue(sent("play failed once"));
        assertFalse(sent("play failed twice"));
    }

    @Test
    public void theFirstErrorOnlyStartsTheIntervalAndABadStoredTimeIsReset() throws Exception {
        // With no stored time, the first error is not sent; it only stores the current time as the
        // start of the interval.
        newProcess("");
        long before = System.currentTimeMillis();
        SDKErrorReporter.getInstance().Report("first ever");
        assertFalse(sent("first ever"));
        assertTrue(Long.parseLong(store.getValue(KEY)) >= before);

        // A stored -1 counts as a bad time: the first report is not sent, but the next one is.
        newProcess("-1");
        SDKErrorReporter.getInstance().Report("after a bad time");
        // Puts the second report at a later millisecond than the first.
        Thread.sleep(5);
        SDKErrorReporter.getInstance().Report("next after a bad time");
        assertFalse(sent("after a bad time"));
        assertTrue(sent("next after a bad time"));
    }
}
