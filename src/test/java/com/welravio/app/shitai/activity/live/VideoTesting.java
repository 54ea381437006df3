/*
 * Static helpers shared by the video, live TV, radio and download tests. They reach the
 * HostedApplication's server and clear the video tab's static fragment singletons. They launch the
 * home once both of its tabs have loaded, and they drive or inspect the player, the lists, the
 * drawer menu and the video tracker's stub. Most of the waits poll through AppRunner.await rather
 * than sleeping, so a test waits only as long as the server's answers take. The tracker stub must
 * be started before any player reports, because trackerActions reads only the messages that the
 * stub has gathered.
 */
package com.welravio.app.shitai.activity.live;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.widget.ListView;

import com.alnonia.videotracker.VideoTrackerStub;
import com.garlavo.media.control.MediaRequest;
import com.garlavo.media.control.impl.CommonVideoController;
import com.google.gson.JsonObject;
import com.welravio.app.shitai.R;
import com.welravio.app.shitai.activity.MainActivity;
import com.welravio.app.shitai.fragment.BroadCastFragment;
import com.welravio.app.shitai.fragment.LiveFragment;
import com.welravio.app.shitai.testing.AppRunner;
import com.welravio.app.shitai.testing.HostedApplication;

import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/** Helpers of the video, live TV, radio and download tests, run under HostedApplication. */
public final class VideoTesting {

    /**
     * The class holds only static helpers, so it is never instantiated.
     */
    private VideoTesting() {
    }

    /** The stand-in server's base URL. */
    public static String base() {
        return HostedApplication.server().getBaseUrl();
    }

    /**
     * The video tab's channel lists are singletons; a new process would make them afresh for its
     * home.
     */
    public static void forgetChannelLists() {
        // Clearing these static fields makes the next access build new fragments; leaving them set
        // would carry one test's fragments into the next.
        ReflectionHelpers.setStaticField(LiveFragment.class, "mLiveFragment", null);
        ReflectionHelpers.setStaticField(BroadCastFragment.class, "mBroadCastFragment", null);
    }

    /**
     * The app launched as its host does, once its home has all the server's answers (so none
     * arrives after the test).
     */
    public static ActivityController<MainActivity> launchHome() {
        ActivityController<MainActivity> home = AppRunner.launch(null);
        View screen = home.get().getWindow().getDecorView();
        // Waiting for both tab titles makes sure that the answers for both tabs have been shown
        // before the caller acts. The order of the two waits does not matter, since each one polls
        // until its text appears.
        AppRunner.awaitText(screen, "点播");
        AppRunner.awaitText(screen, "电视直播");
        return home;
    }

    /** Runs the main looper's clock on. */
    public static void idle(long millis) {
        // Robolectric's paused main looper runs delayed messages only when its clock is moved on.
        // For example, idle(500) runs everything that was posted with a delay of up to 500 ms.
        shadowOf(Looper.getMainLooper()).idleFor(millis, TimeUnit.MILLISECONDS);
    }

    /** The URL the screen's player has open, or null. */
    public static String playing(Activity activity) {
        MediaRequest request = CommonVideoController.find(activity).getMediaRequest();
        // A player that has no request yet gives null, so awaitPlaying's equals check simply stays
        // false instead of needing a null test.
        return request == null ? null : request.getDataSource();
    }

    /** Waits until the screen's player plays url. */
    public static void awaitPlaying(final Activity activity, final String url) {
        AppRunner.await(new AppRunner.Condition() {
            @Override
            public boolean met() {
                // Both checks must hold, so a player that already has the URL but is not yet
                // playing keeps the wait going. The url argument must not be null, because equals
                // is called on it.
                return url.equals(playing(activity)) && CommonVideoController.find(activity).isPlaying();
            }
        });
    }

    /** Waits until the list has this many rows (the server answers on Volley's threads). */
    public static void awaitRows(final ListView list, final int count) {
        AppRunner.await(new AppRunner.Condition() {
            @Override
            public boolean met() {
                // Using >= lets the wait end even if more rows than expected have arrived. The
                // null check covers the time before the adapter is set.
                return list.getAdapter() != null && list.getAdapter().getCount() >= count;
            }
        });
    }

    /** Taps the list's row at this position (headers counted). */
    public static void tap(ListView list, int position) {
        // Building the row through the adapter with no convertView means the position does not
        // need to be on screen. performItemClick then calls the list's OnItemClickListener as a
        // real tap would.
        View row = list.getAdapter().getView(position, null, list);
        list.performItemClick(row, position, list.getAdapter().getItemId(position));
    }

    /** The activity the given one started last. */
    public static Intent started(Activity activity) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        // getNextStartedActivity consumes the recorded intent, so calling it twice does not return
        // the same intent.
        assertNotNull("no activity started", intent);
        return intent;
    }

    /** Opens the home's main menu and taps its entry titled title. */
    public static void clickMainMenu(MainActivity main, String title) {
        ((DrawerLayout) main.findViewById(R.id.main_drawer)).openDrawer(GravityCompat.START, false);
        // Idling lets the drawer open and the menu lay out its children, which the loop below
        // reads.
        AppRunner.idle();
        ListView list = (ListView) main.findViewById(R.id.main_menu).findViewById(android.R.id.list);
        // Only rows that the list has laid out as children are searched, so an entry that is off
        // screen is reported as missing.
        for (int i = 0; i < list.getChildCount(); i++) {
            // Matching the title followed by a newline keeps an entry whose title merely begins
            // with the same text from matching. This relies on AppRunner.texts putting a line
            // break after each text it collects.
            if (AppRunner.texts(list.getChildAt(i)).startsWith(title + "\n")) {
                list.performItemClick(list.getChildAt(i), i, list.getItemIdAtPosition(i));
                // Idling after the click lets whatever the entry opens run before this method
                // returns.
                AppRunner.idle();
                return;
            }
        }
        throw new AssertionError("no menu entry " + title);
    }

    /**
     * Points the video tracker at its stand-in (com.alnonia.videotracker.VideoTrackerStub) before
     * a player first reports, as the tracker's own tests expect it in this JVM.
     */
    public static void useTrackerStub() throws Exception {
        VideoTrackerStub.start();
    }

    /**
     * What of this play reached the video tracker's collectors, in the play's order, once there
     * are count messages: "act" or, for a state, "state:" and the state.
     */
    public static List<String> trackerActions(String playID, int count) throws Exception {
        List<String> actions = new ArrayList<String>();
        // The stub is asked to wait for count messages of this playID, and they come back in the
        // order the play sent them.
        for (JsonObject m : VideoTrackerStub.awaitMessages(playID, count)) {
            String act = m.get("act").getAsString();
            // For example, a message with act "state" and st "X" becomes "state:X", while a
            // message with act "seek" stays "seek".
            actions.add(act.equals("state") ? act + ":" + m.get("st").getAsString() : act);
        }
        return actions;
    }
}
