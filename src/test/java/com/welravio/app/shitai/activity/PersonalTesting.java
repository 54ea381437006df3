package com.welravio.app.shitai.activity;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.welravio.app.shitai.common.PreferenceUtil;
import com.welravio.app.shitai.testing.StubServerRule;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

/** Helpers of the personal centre's and the settings' tests. */
public final class PersonalTesting {

    private PersonalTesting() {
    }

    /** Stores a signed-in user as LoginActivity does, on fresh preferences. */
    public static PreferenceUtil signedIn(String uid, String name) {
        ReflectionHelpers.setStaticField(PreferenceUtil.class, "instance", null);
        PreferenceUtil sp = PreferenceUtil.getInstance(RuntimeEnvironment.getApplication());
        sp.setString("preference_user_id", uid);
        sp.setString("preference_user_name", name);
        sp.setString("preference_users_token", "tok-" + uid);
        sp.setBoolean("preference_key_is_login", true);
        return sp;
    }

    /** Fresh preferences with no one signed in. */
    public static PreferenceUtil visitor() {
        ReflectionHelpers.setStaticField(PreferenceUtil.class, "instance", null);
        return PreferenceUtil.getInstance(RuntimeEnvironment.getApplication());
    }

    /** The fragment shown in a plain activity, as a tab or a page shows it. */
    public static FragmentActivity host(Fragment fragment) {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        return activity;
    }

    /** The ids of the rows a list fragment holds in its field, once it has some. */
    public static List<String> awaitIds(final Object fragment, final String field, final int count) {
        StubServerRule.await(new StubServerRule.Condition() {
            @Override
            public boolean met() {
                List<?> l = ReflectionHelpers.getField(fragment, field);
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
