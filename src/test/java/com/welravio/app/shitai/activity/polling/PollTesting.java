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
import com.welravio.app.shitai.testing.StubServerRule;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** Helpers of the poll screens' tests. */
final class PollTesting {

    private PollTesting() {
    }

    /** A fresh PreferenceUtil on this test's application: a visitor unless signed in after. */
    static PreferenceUtil freshPreferences() {
        ReflectionHelpers.setStaticField(PreferenceUtil.class, "instance", null);
        return PreferenceUtil.getInstance(RuntimeEnvironment.getApplication());
    }

    /** Stores a signed-in member as LoginActivity does. */
    static void signIn(String uid, String token) {
        PreferenceUtil sp = freshPreferences();
        sp.setString("preference_user_id", uid);
        sp.setString("preference_users_token", token);
        sp.setBoolean("preference_key_is_login", true);
    }

    /** Launches the activity that the caller started last, with the intent it started it with. */
    static <T extends Activity> T launchNext(Activity caller, Class<T> type) {
        Intent intent = shadowOf(caller).getNextStartedActivity();
        if (intent == null || !type.getName().equals(intent.getComponent().getClassName())) {
            throw new AssertionError("expected " + type.getSimpleName() + " to start, got " + intent);
        }
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Opens a poll page the way a list item does, and waits for its candidates. */
    static PollingSummaryActivity openPoll(String id) {
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        PollingSummaryActivity.gotoPollingSummaryActivity(caller, id, "polling", "新闻", "投票", "-");
        PollingSummaryActivity poll = launchNext(caller, PollingSummaryActivity.class);
        awaitRows((ListView) poll.findViewById(R.id.lv_content), 1);
        return poll;
    }

    /** Waits until the list shows at least this many rows besides its headers. */
    static void awaitRows(final ListView list, final int rows) {
        StubServerRule.await(new StubServerRule.Condition() {
            @Override
            public boolean met() {
                return list.getAdapter() != null
                        && list.getAdapter().getCount() - list.getHeaderViewsCount() >= rows;
            }
        });
    }

    /** The candidate names the list shows, in order. */
    static String names(ListView list) {
        StringBuilder b = new StringBuilder();
        for (int i = list.getHeaderViewsCount(); i < list.getAdapter().getCount(); i++) {
            b.append(b.length() == 0 ? "" : ",").append(text(row(list, i), R.id.tv_title));
        }
        return b.toString();
    }

    /** The row the list shows at this position (headers included), laid out as on screen. */
    static View row(ListView list, int position) {
        shadowOf(list).populateItems();
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    /** The row of the candidate with this name. */
    static View row(ListView list, String name) {
        for (int i = list.getHeaderViewsCount(); i < list.getAdapter().getCount(); i++) {
            View row = row(list, i);
            if (name.equals(text(row, R.id.tv_title))) {
                return row;
            }
        }
        throw new AssertionError("no row " + name + " in " + names(list));
    }

    static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /** The text of the last toast ToastUtil showed. */
    static String lastToast() {
        Toast toast = ShadowToast.getLatestToast();
        return toast == null ? null : text(toast.getView(), R.id.toast_tv);
    }

    static void awaitToast(final String text) {
        StubServerRule.await(new StubServerRule.Condition() {
            @Override
            public boolean met() {
                return text.equals(lastToast());
            }
        });
    }
}
