/*
 * Static helpers for the login and profile tests. They reset the PreferenceUtil singleton, seed a
 * signed-in user under the preference keys the app reads, and drive views by their ids. They poll
 * through StubServerRule.await for a toast or a finishing activity, and they fetch the SMS code
 * that the server issued through its /_stub/sms endpoint. freshPreferences is called before an
 * activity is built, so the activity and the assertions share one new instance.
 */
package com.welravio.app.shitai.activity.login;

import android.app.Activity;
import android.widget.EditText;

import com.google.gson.JsonParser;
import com.welravio.app.shitai.common.PreferenceUtil;
import com.welravio.app.shitai.testing.Community;
import com.welravio.app.shitai.testing.StubServerRule;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.net.URL;

/** Helpers of the account screens' tests. */
final class AccountTesting {

    private AccountTesting() {
    }

    /** A fresh PreferenceUtil on this test's application, so no login leaks between tests. */
    static PreferenceUtil freshPreferences() {
        // Nulling the static field makes getInstance build a new instance on the current test's
        // application; otherwise it would return the instance an earlier test created.
        ReflectionHelpers.setStaticField(PreferenceUtil.class, "instance", null);
        return PreferenceUtil.getInstance(RuntimeEnvironment.getApplication());
    }

    /** Stores a signed-in user as LoginActivity does. */
    static PreferenceUtil signedIn(String uid, String name, String signature, String token) {
        PreferenceUtil sp = freshPreferences();
        sp.setString("preference_user_id", uid);
        sp.setString("preference_user_name", name);
        sp.setString("preference_users_signature", signature);
        sp.setString("preference_users_token", token);
        // The login flag is the value the tests check for a signed-in state; the other fields are
        // set alongside it, as they would be after a sign-in.
        sp.setBoolean("preference_key_is_login", true);
        return sp;
    }

    /**
     * This replaces the field's whole text. The view must be an EditText, or the cast throws.
     */
    static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    static void click(Activity activity, int id) {
        // performClick runs the view's click listener at once on this thread. Any server call that
        // the listener starts finishes later, which is why the await helpers exist.
        activity.findViewById(id).performClick();
    }

    /** Waits for a toast with this text. */
    static void awaitToast(final String text) {
        StubServerRule.await(new StubServerRule.Condition() {
            @Override
            public boolean met() {
                // showedToast matches any toast shown so far in this test, not just the latest
                // one, so an earlier toast with the same text also ends the wait.
                return ShadowToast.showedToast(text);
            }
        });
    }

    static void awaitFinishing(final Activity activity) {
        StubServerRule.await(new StubServerRule.Condition() {
            @Override
            public boolean met() {
                // The tests use a finishing activity as the sign that a sign-in or save succeeded.
                return activity.isFinishing();
            }
        });
    }

    /** The SMS code the stand-in server sent to this phone. */
    static String smsCode(StubServerRule rule, String phone) throws Exception {
        // The phone number goes into the query as it is, with no encoding, which digits do not
        // need. The endpoint answers with JSON that has a "code" field.
        String json = new String(read(new URL(rule.server.getBaseUrl() + "/_stub/sms?phone=" + phone)), "UTF-8");
        return JsonParser.parseString(json).getAsJsonObject().get("code").getAsString();
    }

    static byte[] read(URL url) throws Exception {
        // This returns raw bytes because it is used both for JSON text and for binary files such
        // as the picked picture and the uploaded head.
        return Community.read(url.openStream());
    }
}
