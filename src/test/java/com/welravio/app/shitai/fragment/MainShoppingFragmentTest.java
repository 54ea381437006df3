/*
 * Checks the shop fragment's page and its login hand-off. The YouzanBrowser must have loaded the
 * server's shop.html. The page's getUserInfo bridge call for a visitor must start LoginActivity
 * for a result. Passing that result back to the host must register the user with YouzanSDK. The
 * SDK's static sUser is cleared first and read afterwards by reflection, so the outcome does not
 * depend on what earlier tests left in that static.
 */
package com.welravio.app.shitai.fragment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.widget.EditText;

import com.welravio.app.shitai.R;
import com.welravio.app.shitai.activity.PersonalTesting;
import com.welravio.app.shitai.activity.login.LoginActivity;
import com.welravio.app.shitai.common.PreferenceUtil;
import com.welravio.app.shitai.testing.AppRunner;
import com.welravio.app.shitai.testing.HostedApplication;
import com.welravio.app.shitai.testing.StubServerRule;
import com.youzan.sdk.YouzanSDK;
import com.youzan.sdk.web.plugin.YouzanBrowser;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

import java.net.HttpURLConnection;
import java.net.URL;

/** The shop page: it loads the config's shop URL, and a visitor the page asks about signs in first. */
@RunWith(RobolectricTestRunner.class)
@Config(application = HostedApplication.class)
public class MainShoppingFragmentTest {

    @Rule
    public StubServerRule rule = new StubServerRule();

    @Test
    public void theShopPageLoadsAndAVisitorItAsksAboutSignsInThenIsHandedToTheShop() throws Exception {
        PreferenceUtil sp = PersonalTesting.visitor();
        // Clearing the static user makes the bridge see no user, whatever earlier tests in the
        // same JVM set.
        ReflectionHelpers.setStaticField(YouzanSDK.class, "sUser", null);
        FragmentActivity host = PersonalTesting.host(new MainShoppingFragment());
        YouzanBrowser browser = (YouzanBrowser) host.findViewById(R.id.webview);
        String url = shadowOf(browser).getLastLoadedUrl();
        assertEquals(rule.server.getBaseUrl() + "/share/shop.html", url);
        // Opening the URL directly checks that the server really serves the page, since the shadow
        // WebView only records the URL it was given.
        assertEquals(200, ((HttpURLConnection) new URL(url).openConnection()).getResponseCode());

        // The page asks for the user through the bridge.
        Object bridge = shadowOf(browser).getJavascriptInterface("YouzanJSBridge");
        // Invokes the bridge method by reflection, as the page's script would. idle then runs any
        // posted work before the started activity is read.
        ReflectionHelpers.callInstanceMethod(bridge, "getUserInfo");
        AppRunner.idle();
        ShadowActivity.IntentForResult login = shadowOf(host).getNextStartedActivityForResult();
        assertEquals(LoginActivity.class.getName(), login.intent.getComponent().getClassName());

        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class, login.intent).setup().get();
        ((EditText) activity.findViewById(R.id.login_et_account)).setText("zhangsan");
        ((EditText) activity.findViewById(R.id.login_et_password)).setText("123456");
        activity.findViewById(R.id.login_bt_signin).performClick();
        StubServerRule.await(activity::isFinishing);
        // The host only gets a user to pass on if LoginActivity reports success.
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());

        // receiveResult feeds the login's code and data into the host's activity-result handling,
        // as the framework would once the login screen closes. The request intent passed is the
        // one the host started.
        shadowOf(host).receiveResult(login.intent, shadowOf(activity).getResultCode(), shadowOf(activity).getResultIntent());
        Object user = ReflectionHelpers.getStaticField(YouzanSDK.class, "sUser");
        assertEquals("u1001", ReflectionHelpers.getField(user, "userId"));
        // The name handed to the SDK must equal what sign-in stored in preferences under
        // preference_user_name.
        assertEquals(sp.getString("preference_user_name"), ReflectionHelpers.getField(user, "userName"));
    }
}
