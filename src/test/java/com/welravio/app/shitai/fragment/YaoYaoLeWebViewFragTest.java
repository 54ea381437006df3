/*
 * Covers the shake page reached from the 分类 tab. open() launches MainActivity, opens the 摇一摇 entry
 * into a SubMainActivity and waits until its pager has two pages. setUp registers an accelerometer
 * on the shadow SensorManager and media info for the raw shake sound with ShadowMediaPlayer, so
 * the page has a sensor and a playable sound. close() destroys whichever activities are still
 * alive. The tests check that a visitor is sent to login and the screen closes on cancel, that a
 * member's page is shown the current activity and is called on a shake, and that the second tab
 * lists the member's prizes.
 */
package com.welravio.app.shitai.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.support.v4.view.ViewPager;
import android.webkit.WebView;

import com.google.gson.JsonObject;
import com.welravio.app.shitai.R;
import com.welravio.app.shitai.activity.MainActivity;
import com.welravio.app.shitai.activity.SubMainActivity;
import com.welravio.app.shitai.activity.login.LoginActivity;
import com.welravio.app.shitai.testing.AppRunner;
import com.welravio.app.shitai.testing.Community;
import com.welravio.app.shitai.testing.HostedApplication;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.util.DataSource;

/** The 摇一摇 entry of the 分类 tab: the shake page and the member's prizes. */
@RunWith(RobolectricTestRunner.class)
@Config(application = HostedApplication.class)
public class YaoYaoLeWebViewFragTest {

    private ActivityController<MainActivity> controller;
    private ActivityController<SubMainActivity> sub;
    private SensorManager sensors;

    @Before
    public void setUp() {
        Community.freshStatics();
        // The phone's accelerometer and the shake sound.
        Context app = RuntimeEnvironment.getApplication();
        sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        // Registers the raw sound's URI with a 300 ms duration and no preparation delay; without
        // media info for this source the shadow player would not know the sound.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://" + app.getPackageName() + "/"
                + R.raw.yaoyaole), new ShadowMediaPlayer.MediaInfo(300, 0));
    }

    @After
    public void close() {
        // An activity may already be destroyed by the test itself, so each controller is torn down
        // only if its activity is not yet destroyed.
        if (sub != null && !sub.get().isDestroyed()) {
            sub.pause().stop().destroy();
        }
        if (!controller.get().isDestroyed()) {
            controller.pause().stop().destroy();
        }
    }

    private SubMainActivity open() {
        controller = AppRunner.launch(null);
        sub = Community.openFindEntry(controller.get(), "摇一摇");
        AppRunner.await(new AppRunner.Condition() {
            @Override
            public boolean met() {
                ViewPager pager = (ViewPager) sub.get().findViewById(R.id.pager);
                // Two pages means the section has set up both tabs; the idle after this lets their
                // posted work run.
                return pager.getAdapter().getCount() == 2;
            }
        });
        AppRunner.idle();
        return sub.get();
    }

    private static WebView page(Activity activity) {
        return (WebView) activity.findViewById(R.id.id_content_webview_view);
    }

    private void shake() throws InterruptedException {
        // getDefaultSensor returns the accelerometer registered in setUp.
        Sensor accelerometer = sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        // A resting reading, then one 120 ms later with x raised from 0 to 45, makes up the shake.
        // The sleep puts real time between the two events.
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(accelerometer).setValues(new float[]{0f, 0f, 9.8f}).build());
        Thread.sleep(120);
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(accelerometer).setValues(new float[]{45f, 0f, 9.8f}).build());
        AppRunner.idle();
    }

    @Test
    public void aVisitorIsSentToLogInAndTheScreenClosesWhenTheyDoNot() {
        SubMainActivity activity = open();
        // Opening as a visitor starts LoginActivity for a result and loads nothing into the web
        // view.
        Intent login = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        assertEquals(null, shadowOf(page(activity)).getLastLoadedUrl());

        // A cancelled login with no data makes the sub activity finish.
        shadowOf(activity).receiveResult(login, Activity.RESULT_CANCELED, null);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aMemberSeesTheActivityRunningNowAndAShakeCallsThePage() throws Exception {
        Community.signIn("u1001", "张三");
        SubMainActivity activity = open();
        final WebView web = page(activity);
        final String host = HostedApplication.server().getBaseUrl() + "/api/feed";
        AppRunner.await(new AppRunner.Condition() {
            @Override
            public boolean met() {
                // The page is expected to be fed javascript:show with the activity title and the
                // feed URL; the loop polls until that is the last load.
                return ("javascript:show('美食节摇一摇','" + host + "')").equals(shadowOf(web).getLastLoadedUrl());
            }
        });

        shake();
        // The shake passes the member id and the activity id y9101 to the page's shake function.
        assertEquals("javascript:shake('u1001','y9101')", shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void theSecondTabListsTheMembersPrizes() throws Exception {
        Community.signIn("u1002", "李四");
        String prize = "谢谢参与";
        // Asks the feed up to three times, stopping at the first prize other than 谢谢参与. If all
        // three answers are 谢谢参与, that text is what the tab is searched for.
        for (int i = 0; i < 3 && "谢谢参与".equals(prize); i++) {
            // What the shake page asks the server for.
            JsonObject answer = Community.feed("u1002", "{\"terminal\":\"android\",\"mode\":\"shake\",\"id\":\"y9101\","
                    + "\"memberId\":\"u1002\"}");
            prize = answer.getAsJsonObject("content").get("prize").getAsString();
        }
        SubMainActivity activity = open();
        ((ViewPager) activity.findViewById(R.id.pager)).setCurrentItem(1, false);
        AppRunner.awaitText(activity.findViewById(R.id.pager), prize);
        // The prize list also names the activity the prize came from.
        assertTrue(AppRunner.texts(activity.findViewById(R.id.pager)).contains("美食节摇一摇"));
    }
}
