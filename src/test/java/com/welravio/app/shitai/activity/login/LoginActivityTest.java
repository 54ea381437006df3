/*
 * Robolectric tests that drive LoginActivity's sign-in, sign-up and forgotten-password forms by
 * view id against the StubServerRule server. Each test then checks the toasts, the activity's
 * result and what was stored in PreferenceUtil. setUp resets the preferences before it builds the
 * activity, so every test starts signed out. fetchCode is the request-a-code step that the two SMS
 * flows share. The users asserted here, such as zhangsan with 123456 as u1001, are accounts that
 * the server already holds.
 */
package com.welravio.app.shitai.activity.login;

import static com.welravio.app.shitai.activity.login.AccountTesting.awaitFinishing;
import static com.welravio.app.shitai.activity.login.AccountTesting.awaitToast;
import static com.welravio.app.shitai.activity.login.AccountTesting.click;
import static com.welravio.app.shitai.activity.login.AccountTesting.smsCode;
import static com.welravio.app.shitai.activity.login.AccountTesting.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;

import com.welravio.app.shitai.R;
import com.welravio.app.shitai.common.PreferenceUtil;
import com.welravio.app.shitai.testing.HostedApplication;
import com.welravio.app.shitai.testing.StubServerRule;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Sign up, sign in and a forgotten password against the stand-in account API. */
@RunWith(RobolectricTestRunner.class)
@Config(application = HostedApplication.class)
public class LoginActivityTest {

    @Rule
    public StubServerRule rule = new StubServerRule();

    private PreferenceUtil sp;
    private LoginActivity activity;

    @Before
    public void setUp() {
        // This runs before the activity is built, so anything the activity fetches through
        // PreferenceUtil.getInstance is this fresh instance.
        sp = AccountTesting.freshPreferences();
        activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
    }

    private void fetchCode(int phoneField, String phone, int codeButton) {
        type(activity, phoneField, phone);
        click(activity, codeButton);
        // Waiting for the "sent" toast makes sure the server has recorded a code before smsCode
        // asks for it.
        awaitToast("验证码已发送");
    }

    @Test
    public void signUpWithTheSmsCodeStoresTheNewUserAndReturnsOk() throws Exception {
        click(activity, R.id.login_tv_to_signup);
        type(activity, R.id.login_et_signup_name, "wangwu");
        type(activity, R.id.login_et_signup_password, "abcdef");
        fetchCode(R.id.login_et_signup_phone, "13900000009", R.id.login_bt_signup_code);
        // smsCode reads the code that the server issued for this phone, so the test types the real
        // code rather than a guess.
        type(activity, R.id.login_et_signup_code, smsCode(rule, "13900000009"));
        click(activity, R.id.login_bt_signup);
        awaitFinishing(activity);

        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertTrue(sp.getBoolean("preference_key_is_login"));
        assertEquals("wangwu", sp.getString("preference_user_name"));
        assertEquals("13900000009", sp.getString("preference_users_phone"));
        // The server makes up the new id and token, so the test pins only their prefixes, "u" and
        // "tok-".
        assertTrue(sp.getString("preference_user_id").startsWith("u"));
        assertTrue(sp.getString("preference_users_token").startsWith("tok-"));
        // The default face URL points at the same server, as its base URL prefix shows.
        assertTrue(sp.getString("preference_users_face_url").startsWith(rule.server.getBaseUrl()));
    }

    @Test
    public void aWrongPasswordIsRefusedAsTheServerSaysThenTheRightOneSignsIn() {
        type(activity, R.id.login_et_account, "zhangsan");
        type(activity, R.id.login_et_password, "wrong1");
        click(activity, R.id.login_bt_signin);
        // The toast carries the server's own wording. The activity stays open, and the login flag
        // is still unset.
        awaitToast("密码错误");
        assertFalse(activity.isFinishing());
        assertFalse(sp.getBoolean("preference_key_is_login"));

        // Only the password is typed again, because the account field still holds zhangsan.
        type(activity, R.id.login_et_password, "123456");
        click(activity, R.id.login_bt_signin);
        awaitFinishing(activity);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertTrue(sp.getBoolean("preference_key_is_login"));
        assertEquals("u1001", sp.getString("preference_user_id"));
        assertEquals("张三", sp.getString("preference_user_name"));
        assertEquals("热爱这座城市", sp.getString("preference_users_signature"));
        // The test pins only a lower bound of 120 on the stored credit, not an exact value.
        assertTrue(sp.getInt("preference_users_credit") >= 120);
    }

    @Test
    public void aForgottenPasswordIsResetWithTheSmsCodeAndTheNewOneSignsIn() throws Exception {
        click(activity, R.id.login_tv_to_forget);
        fetchCode(R.id.login_et_forget_phone, "13800000002", R.id.login_bt_forget_code);
        type(activity, R.id.login_et_forget_code, smsCode(rule, "13800000002"));
        type(activity, R.id.login_et_forget_password, "654321");
        click(activity, R.id.login_bt_forget);
        // This expected text comes from the app's string resource, unlike the other toasts in
        // these tests, which carry server wording.
        awaitToast(activity.getString(R.string.login_password_reset));

        // After a reset, the screen returns to the sign-in form with the phone already in the
        // account field, so only the new password needs typing.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.login_layout_signin).getVisibility());
        assertEquals("13800000002", ((EditText) activity.findViewById(R.id.login_et_account)).getText().toString());
        type(activity, R.id.login_et_password, "654321");
        click(activity, R.id.login_bt_signin);
        awaitFinishing(activity);
        // Signing in by phone with the new password reaches u1002, the user behind 13800000002.
        assertEquals("u1002", sp.getString("preference_user_id"));
    }

    @Test
    public void aWrongSmsCodeLeavesThePasswordAsItWas() {
        click(activity, R.id.login_tv_to_forget);
        fetchCode(R.id.login_et_forget_phone, "13800000002", R.id.login_bt_forget_code);
        // Any text that is not the issued code works here.
        type(activity, R.id.login_et_forget_code, "not-it");
        type(activity, R.id.login_et_forget_password, "654321");
        click(activity, R.id.login_bt_forget);
        awaitToast("验证码错误");

        assertEquals(View.VISIBLE, activity.findViewById(R.id.login_layout_forget).getVisibility());
        // Back returns to the sign-in form without finishing the activity, because the test goes
        // on to use it.
        activity.onBackPressed();
        type(activity, R.id.login_et_account, "lisi");
        // Signing in as lisi, the same user u1002, with the old password 123456 shows that the
        // refused reset left the password unchanged.
        type(activity, R.id.login_et_password, "123456");
        click(activity, R.id.login_bt_signin);
        awaitFinishing(activity);
        assertEquals("u1002", sp.getString("preference_user_id"));
    }
}
