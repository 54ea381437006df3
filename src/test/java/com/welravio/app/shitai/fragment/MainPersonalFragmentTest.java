/*
 * Drives the personal tab end to end inside a bare FragmentActivity. The fragment is attached, and
 * a visitor's tap on the head yields a LoginActivity intent. That intent is run as a real activity
 * against the rule's server, and the host is then cycled so the fragment shows the signed-in
 * state. Each getNextStartedActivity is read right after the tap that should have started it, so
 * it returns that tap's intent.
 */
package com.welravio.app.shitai.fragment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.widget.EditText;
import android.widget.TextView;

import com.welravio.app.shitai.R;
import com.welravio.app.shitai.activity.PersonalTesting;
import com.welravio.app.shitai.activity.SettingActivity;
import com.welravio.app.shitai.activity.login.LoginActivity;
import com.welravio.app.shitai.activity.login.ModifyActivity;
import com.welravio.app.shitai.testing.HostedApplication;
import com.welravio.app.shitai.testing.StubServerRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/** The 我的 tab: a visitor is sent to sign in and comes back signed in; the rows open their screens. */
@RunWith(RobolectricTestRunner.class)
@Config(application = HostedApplication.class)
public class MainPersonalFragmentTest {

    /**
     * Supplies the server the sign-in request reaches, and the await helper used after the sign-in
     * click.
     */
    @Rule
    public StubServerRule rule = new StubServerRule();

    @Test
    public void aVisitorTappingTheHeadSignsInAndComesBackToTheirNameAndProfile() {
        PersonalTesting.visitor();
        ActivityController<FragmentActivity> controller = Robolectric.buildActivity(FragmentActivity.class).setup();
        FragmentActivity host = controller.get();
        // commitNow attaches the fragment synchronously, so its views exist for the findViewById
        // on the next line; a plain commit would leave name null there.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new MainPersonalFragment()).commitNow();
        TextView name = (TextView) host.findViewById(R.id.tv_nickname);
        assertEquals("注册/登录", name.getText().toString());

        PersonalTesting.tap(host.findViewById(R.id.iv_personnal_head));
        Intent login = shadowOf(host).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class, login).setup().get();
        ((EditText) activity.findViewById(R.id.login_et_account)).setText("zhangsan");
        ((EditText) activity.findViewById(R.id.login_et_password)).setText("123456");
        activity.findViewById(R.id.login_bt_signin).performClick();
        // Sign-in completes asynchronously. Waiting until the login screen is finishing means the
        // round trip is over before the host is cycled.
        StubServerRule.await(activity::isFinishing);

        // Cycling the host puts the fragment through stop, start and resume again, the point at
        // which the new name is expected. name is the same TextView reference, so the assert sees
        // its current text.
        controller.pause().stop().restart().start().resume();
        assertEquals("张三", name.getText().toString());
        PersonalTesting.tap(name);
        Intent modify = shadowOf(host).getNextStartedActivity();
        assertEquals(ModifyActivity.class.getName(), modify.getComponent().getClassName());
        // The modify screen gets the id expected after signing in as zhangsan.
        assertEquals("u1001", modify.getStringExtra("INTENT_KEY_PERSON_ID"));

        PersonalTesting.tap(host.findViewById(R.id.lay_setting));
        assertEquals(SettingActivity.class.getName(), shadowOf(host).getNextStartedActivity().getComponent().getClassName());
    }
}
