/*
 * Static helpers for the poll tests. They seed a signed-in member and launch the activity that a
 * screen just started, using its recorded intent. They open a poll page the way a list item does,
 * wait for its rows, and read or find candidate rows by their title text. Row lookups skip the
 * list's headers and footers, and row() has Robolectric lay out the items before it reads a child.
 * awaitToast matches text in ToastUtil's own toast view.
 */
package com.welravio.app.shitai.activity.polling;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.welravio.app.shitai.R;
import com.welravio.app.shitai.common.PreferenceUtil;
import com.welravio.app.shitai.testing.AppRunner;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Helpers of the poll screens' tests. */
public final class PollTesting {

    private PollTesting() {
    }

    /** Stores a signed-in member as LoginActivity does. */
    public static void signIn(String uid, String token) {
        // Unlike AccountTesting, this does not reset the singleton, so any other values already in
        // the preferences stay.
        PreferenceUtil sp = PreferenceUtil.getInstance(RuntimeEnvironment.getApplication());
        sp.setString("preference_user_id", uid);
        sp.setString("preference_users_token", token);
        sp.setBoolean("preference_key_is_login", true);
    }

    /** Launches the activity that the caller started last, with the intent it started it with. */
    public static <T extends Activity> T launchNext(Activity caller, Class<T> type) {
        Intent intent = shadowOf(caller).getNextStartedActivity();
        // A null intent means that nothing was started. The class-name check catches a screen that
        // started a different activity.
        if (intent == null || !type.getName().equals(intent.getComponent().getClassName())) {
            throw new AssertionError("expected " + type.getSimpleName() + " to start, got " + intent);
        }
        // Building from the recorded intent passes on the extras the caller put in, as the system
        // would.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Opens a poll page the way a list item does, and waits for its candidates. */
    public static PollingSummaryActivity openPoll(String id) {
        // A bare Activity serves as the caller, so the poll page gets the intent built by its
        // static starter rather than one made here.
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        PollingSummaryActivity.gotoPollingSummaryActivity(caller, id, "polling", "新闻", "投票", "-");
        PollingSummaryActivity poll = launchNext(caller, PollingSummaryActivity.class);
        // One row is enough to show that the candidates have arrived; callers wait for more rows
        // where they need them.
        awaitRows((ListView) poll.findViewById(R.id.lv_content), 1);
        return poll;
    }

    /** Waits until the list shows at least this many rows besides its headers. */
    public static void awaitRows(final ListView list, final int rows) {
        AppRunner.await(new AppRunner.Condition() {
            @Override
            public boolean met() {
                return list.getAdapter() != null && rows(list) >= rows;
            }
        });
    }

    /** The number of rows the list shows besides its headers and footers. */
    public static int rows(ListView list) {
        // For example, an adapter count of 6 with one header and one footer gives 4 rows.
        return list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    /** The candidate names the list shows, in order. */
    public static String names(ListView list) {
        StringBuilder b = new StringBuilder();
        // Positions start after the headers and cover exactly rows(list) entries, so footers are
        // never read.
        for (int i = list.getHeaderViewsCount(); i < list.getHeaderViewsCount() + rows(list); i++) {
            b.append(b.length() == 0 ? "" : ",").append(text(row(list, i), R.id.tv_title));
        }
        return b.toString();
    }

    /** The row the list shows at this position (headers included), laid out as on screen. */
    public static View row(ListView list, int position) {
        // populateItems makes the list lay out its items as children, which getChildAt below
        // reads.
        shadowOf(list).populateItems();
        // Child indexes count from the first visible position, so that position is subtracted. A
        // position outside the laid-out children gives null.
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    /** The row of the candidate with this name. */
    public static View row(ListView list, String name) {
        for (int i = list.getHeaderViewsCount(); i < list.getHeaderViewsCount() + rows(list); i++) {
            View row = row(list, i);
            if (name.equals(text(row, R.id.tv_title))) {
                return row;
            }
        }
        // The message lists the names the list shows, to help tell a missing candidate from a
        // misspelled one.
        throw new AssertionError("no row " + name + " in " + names(list));
    }

    public static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /** The text of the last toast ToastUtil showed. */
    public static String lastToast() {
        Toast toast = ShadowToast.getLatestToast();
        // ToastUtil shows a custom view, so the text is read from that view's toast_tv.
        return toast == null ? null : text(toast.getView(), R.id.toast_tv);
    }

    public static void awaitToast(final String text) {
        try {
            AppRunner.await(new AppRunner.Condition() {
                @Override
                public boolean met() {
                    // Only the latest toast counts, so an earlier toast with the same text does
                    // not end this wait, unlike AccountTesting.awaitToast.
                    return text.equals(lastToast());
                }
            });
        } catch (AssertionError e) {
            // The wait's error is replaced by one that names both the expected text and the last
            // toast's text.
            throw new AssertionError("no toast \"" + text + "\", last: " + lastToast());
        }
    }
}
