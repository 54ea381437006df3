/*
 * Signs a member in by resetting the preferences singleton and setting the login values, opens
 * UserHomepageActivity, and confirms its sign-out dialog.
 */
package com.welravio.app.shitai.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;

import com.welravio.app.shitai.R;
import com.welravio.app.shitai.common.PreferenceUtil;
import com.welravio.app.shitai.testing.HostedApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

/** Sign-out from the user's own page. */
@RunWith(RobolectricTestRunner.class)
@Config(application = HostedApplication.class)
public class UserHomepageActivityTest {

    @Test
    public void signingOutClearsTheLoginAndReportsItBack() {
        // Nulling the static instance keeps getInstance from reusing preferences built for another
        // test.
        ReflectionHelpers.setStaticField(PreferenceUtil.class, "instance", null);
        PreferenceUtil sp = PreferenceUtil.getInstance(RuntimeEnvironment.getApplication());
        sp.setString("preference_user_id", "u1001");
        sp.setBoolean("preference_key_is_login", true);
        UserHomepageActivity activity = Robolectric.buildActivity(UserHomepageActivity.class).setup().get();

        activity.findViewById(R.id.user_homepage_bt_logout).performClick();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        // The positive button confirms sign-out; idling the main looper then runs anything it
        // posted before the checks.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertFalse(sp.getBoolean("preference_key_is_login"));
        assertTrue(activity.isFinishing());
        // Besides finishing, the page must return RESULT_OK to the activity that started it.
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
    }
}
