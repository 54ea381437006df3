/*
 * Checks HandlerTimer's contract on the main looper. onUpdate runs soon after startUpdate, and its
 * return value is the delay before the next run. INTERVAL_NONE ends the series, stopUpdate drops a
 * pending run, and chooseInterval picks between two delays.
 */
package com.garlavo.media.control.assist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The player's progress and control-bar updates run on a HandlerTimer. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class HandlerTimerTest {

    private static class CountingTimer extends HandlerTimer {
        int updates;

        @Override
        protected long onUpdate() {
            updates++;
            // Returns 500 after the first and second updates and INTERVAL_NONE after the third, so
            // a full run counts 1, 2 and 3 over about a second.
            return updates < 3 ? 500 : INTERVAL_NONE;
        }
    }

    @Test
    public void updatesAtTheReturnedDelayUntilANegativeOne() {
        CountingTimer timer = new CountingTimer();
        timer.startUpdate();
        // idle() runs only what is due now, so the first update runs without waiting 500 ms.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, timer.updates);
        assertTrue(timer.isUpdating());
        shadowOf(Looper.getMainLooper()).idleFor(500, TimeUnit.MILLISECONDS);
        assertEquals(2, timer.updates);
        shadowOf(Looper.getMainLooper()).idleFor(500, TimeUnit.MILLISECONDS);
        assertEquals(3, timer.updates);
        assertFalse(timer.isUpdating());
    }

    @Test
    public void stopUpdateCancelsThePendingUpdate() {
        CountingTimer timer = new CountingTimer();
        timer.startUpdate();
        // Stopping before the looper ever runs drops even the first update, so after 5 s the count
        // is still 0.
        timer.stopUpdate();
        shadowOf(Looper.getMainLooper()).idleFor(5, TimeUnit.SECONDS);
        assertEquals(0, timer.updates);
    }

    @Test
    public void theShorterNonNegativeIntervalWins() {
        // A negative argument loses to any non-negative one: -1 against 500 gives 500, and 300
        // against -1 gives 300.
        assertEquals(500, HandlerTimer.chooseInterval(-1, 500));
        assertEquals(300, HandlerTimer.chooseInterval(300, 500));
        assertEquals(300, HandlerTimer.chooseInterval(300, -1));
    }
}
