/*
 * Drives a Robolectric-hosted app the way a device would. The main looper runs with its clock
 * advancing while the real thread sleeps, so the stub server's answers can arrive between rounds.
 * Every wait goes through await with a polled Condition. On top of that sit helpers that start the
 * app from StartActivity through to MainActivity, pick up the activities it starts, and read the
 * visible texts of a view tree for assertions and failure messages.
 */
package com.welravio.app.shitai.testing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.welravio.app.shitai.StartActivity;
import com.welravio.app.shitai.activity.MainActivity;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

/**
 * Runs the app as its host does, for tests under HostedApplication: the looper runs with its
 * clock going on (Volley's image answers and timers are delayed messages), and the activities the
 * app starts are started.
 */
public final class AppRunner {

    /**
     * Static helpers only; the class is never instantiated.
     */
    private AppRunner() {
    }

    /** A state the test waits for. */
    public interface Condition {
        boolean met();
    }

    /**
     * Runs the main looper until the condition holds, each round letting 20 ms pass on its clock
     * and 10 ms in the world (where the server answers); fails after 2000 rounds.
     */
    public static void await(Condition condition) {
        // Polls before each round and stops as soon as the condition holds. At most 2000 rounds
        // run, which means about 20 s of real sleep and 40 s of looper time.
        for (int i = 0; i < 2000 && !condition.met(); i++) {
            // Advancing the looper's clock lets delayed messages, such as Volley's timers and
            // posted image answers, come due and run.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            try {
                // Real time passes so that the server's and Volley's own threads can make progress
                // between rounds.
                Thread.sleep(10);
            } catch (InterruptedException e) {
                // Restores the interrupt flag and returns without asserting, so an interrupted
                // wait does not report a timeout.
                Thread.currentThread().interrupt();
                return;
            }
        }
        // Asks the condition one last time, so a state reached during the final round still
        // passes.
        assertTrue("timed out", condition.met());
    }

    /** Runs what is due on the main looper. */
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The activity the given one starts next, once it has. */
    public static Intent awaitStarted(final Activity activity) {
        // Holds the first Intent seen, because getNextStartedActivity removes the Intent it
        // returns. await calls met() again after the loop, and without this holder that second
        // call would find nothing and fail.
        final Intent[] started = new Intent[1];
        await(new Condition() {
            @Override
            public boolean met() {
                if (started[0] == null) {
                    started[0] = shadowOf(activity).getNextStartedActivity();
                }
                return started[0] != null;
            }
        });
        return started[0];
    }

    /** StartActivity, started with extras (or none), until it opens MainActivity. */
    public static ActivityController<MainActivity> launch(Intent extras) {
        // Copies the caller's Intent, so the caller's extras object is never changed; null means
        // no extras.
        Intent intent = extras == null ? new Intent() : new Intent(extras);
        // setup() takes StartActivity through create, start and resume, which is where it decides
        // to move on.
        StartActivity start = Robolectric.buildActivity(StartActivity.class, intent).setup().get();
        Intent next = awaitStarted(start);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // Builds MainActivity from the very Intent StartActivity sent, so any extras it forwarded
        // reach MainActivity.
        return Robolectric.buildActivity(MainActivity.class, next).setup();
    }

    /** Waits until text is on screen in view. */
    public static void awaitText(final View view, final String text) {
        // Converts a bare timeout into a message that lists every visible text, to show what was
        // on screen instead.
        try {
            await(new Condition() {
                @Override
                public boolean met() {
                    // A substring match on the joined texts, so the text may be part of a longer
                    // line.
                    return texts(view).contains(text);
                }
            });
        } catch (AssertionError e) {
            throw new AssertionError("no \"" + text + "\" on screen:\n" + texts(view));
        }
    }

    /** The texts of the visible text views in view, a line each. */
    public static String texts(View view) {
        StringBuilder sb = new StringBuilder();
        collect(view, sb);
        return sb.toString();
    }

    private static void collect(View view, StringBuilder sb) {
        // Skips an INVISIBLE or GONE view together with everything under it, so hidden screens add
        // no text.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            // Texts come out depth-first in child order, one line each, so a view's own text comes
            // before its children's.
            sb.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), sb);
            }
        }
    }

    /** The view of id in activity, which must be there. */
    public static View find(Activity activity, int id) {
        // Fails at once with an assertion if the id is not in the activity's current layout.
        View v = activity.findViewById(id);
        assertNotNull(v);
        return v;
    }
}
