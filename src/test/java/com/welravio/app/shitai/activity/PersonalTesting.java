/*
 * Shared helpers for the settings and personal-centre tests: they reset the preferences singleton
 * and store a login, tap views so Butter Knife handlers run, read the latest custom toast, host a
 * fragment in a bare activity, and wait on a list fragment's rows by reflection. Call the
 * preference helpers before building the activity under test, so that the activity sees the stored
 * values.
 */
package com.welravio.app.shitai.activity;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.welravio.app.shitai.R;

import com.welravio.app.shitai.common.PreferenceUtil;
import com.welravio.app.shitai.testing.StubServerRule;

import butterknife.internal.DebouncingOnClickListener;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

/** Helpers of the personal centre's and the settings' tests. */
public final class PersonalTesting {

    private PersonalTesting() {
    }

    /** Stores a signed-in user as LoginActivity does, on fresh preferences. */
    public static PreferenceUtil signedIn(String uid, String name) {
        // Nulling the singleton's static field keeps getInstance from handing back an instance
        // created for an earlier test's application.
        ReflectionHelpers.setStaticField(PreferenceUtil.class, "instance", null);
        PreferenceUtil sp = PreferenceUtil.getInstance(RuntimeEnvironment.getApplication());
        sp.setString("preference_user_id", uid);
        sp.setString("preference_user_name", name);
        // The token is derived from the id, so "u1001" gets "tok-u1001".
        sp.setString("preference_users_token", "tok-" + uid);
        sp.setBoolean("preference_key_is_login", true);
        return sp;
    }

    /**
     * Taps the view and runs the looper. Butter Knife's click listeners share one static flag that
     * a message posted after each tap sets again; a tap whose message never ran (an earlier test's
     * last) would leave it off, so it is set first.
     */
    public static void tap(View view) {
        ReflectionHelpers.setStaticField(DebouncingOnClickListener.class, "enabled", true);
        view.performClick();
        // Idling the main looper runs what the click posted, including the message that turns the
        // shared flag back on.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The text of the last toast (ToastUtil's have their own view). */
    public static String lastToast() {
        Toast toast = ShadowToast.getLatestToast();
        // Null when no toast was shown; otherwise the toast's view must contain a TextView with id
        // toast_tv, or this cast and lookup fail.
        return toast == null ? null : ((TextView) toast.getView().findViewById(R.id.toast_tv)).getText().toString();
    }

    /** Fresh preferences with no one signed in. */
    public static PreferenceUtil visitor() {
        ReflectionHelpers.setStaticField(PreferenceUtil.class, "instance", null);
        return PreferenceUtil.getInstance(RuntimeEnvironment.getApplication());
    }

    /** The fragment shown in a plain activity, as a tab or a page shows it. */
    public static FragmentActivity host(Fragment fragment) {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // commitNow attaches the fragment at once, so its view exists when this returns.
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        return activity;
    }

    /** The ids of the rows a list fragment holds in its field, once it has some. */
    public static List<String> awaitIds(final Object fragment, final String field, final int count) {
        StubServerRule.await(new StubServerRule.Condition() {
            @Override
            public boolean met() {
                List<?> l = ReflectionHelpers.getField(fragment, field);
                // Waits for an exact size: a list that is still null, or that holds a different
                // number of rows, keeps the wait going.
                return l != null && l.size() == count;
            }
        });
        List<String> ids = new ArrayList<String>();
        for (Object o : (List<?>) ReflectionHelpers.getField(fragment, field)) {
            Object id = ReflectionHelpers.callInstanceMethod(o,
                    o.getClass().getSimpleName().equals("User") ? "getuid" : "getId");
            ids.add((String) id);
        }
        return ids;
    }
}
