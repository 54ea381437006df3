/*
 * Posts and opens notifications through JPushInterface, then checks which activity the app starts
 * and with which extras. setUp turns push back on and empties the started-activity queue, so each
 * test sees only its own starts. open() delivers a notification and idles the looper, and
 * awaitStarted polls the queue for one class. The "apping" preference chooses the route: while it
 * is true the item's screen starts at once. While it is false, StartActivity starts with the push
 * flag and then hands the push on to the home, which opens the item.
 */
package com.welravio.app.shitai;

import static com.welravio.app.shitai.testing.AppRunner.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.welravio.app.shitai.activity.MainActivity;
import com.welravio.app.shitai.activity.SummaryCommodityActivity;
import com.welravio.app.shitai.activity.diagram.SummaryImageActivity;
import com.welravio.app.shitai.activity.live.LiveSummaryActivity;
import com.welravio.app.shitai.activity.live.VideoTesting;
import com.welravio.app.shitai.activity.news.SummaryNewsActivity1;
import com.welravio.app.shitai.common.PreferenceUtil;
import com.welravio.app.shitai.testing.AppRunner;
import com.welravio.app.shitai.testing.HostedApplication;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

import cn.jpush.android.api.JPushInterface;

/**
 * Pushes delivered by the JPush stand-in to JpushReceiver: an opened notification opens its item,
 * directly while the app runs and through StartActivity while it does not.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = HostedApplication.class)
public class JpushReceiverTest {

    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Push may have been left stopped by an earlier test, so each test starts with push
        // delivering again.
        JPushInterface.resumePush(app);
        AppRunner.idle();
        // getNextStartedActivity reads and removes one queued start, so the empty loop drains the
        // queue and later checks see only this test's starts.
        while (shadowOf(app).getNextStartedActivity() != null) {
            // what earlier starts left
        }
    }

    /** The user opens a pushed notification with these extras. */
    private void open(String extras) {
        // The title and alert text are fixed; only the extras JSON decides what the receiver
        // opens.
        JPushInterface.openNotification(JPushInterface.pushNotification("数字城市", "推送", extras));
        AppRunner.idle();
    }

    /** The next activity the app starts of the class, skipping others. */
    private Intent awaitStarted(final Class<?> cls) {
        // A one-element array lets the anonymous Condition hand its match back out, since the
        // local itself must stay effectively final.
        final Intent[] found = new Intent[1];
        await(new AppRunner.Condition() {
            @Override
            public boolean met() {
                Intent i;
                // Each call consumes one start, so starts of other classes are dropped. Once a
                // match is found the loop stops, and later starts stay queued for the next call.
                // If the queue empties first, met returns false and await polls again.
                while (found[0] == null && (i = shadowOf(app).getNextStartedActivity()) != null) {
                    if (i.getComponent() != null && cls.getName().equals(i.getComponent().getClassName())) {
                        found[0] = i;
                    }
                }
                return found[0] != null;
            }
        });
        return found[0];
    }

    @Test
    public void aNewsPushOpenedWhileTheAppRunsShowsTheArticle() {
        // With the home open the app counts as running, so the receiver starts the article
        // directly rather than through StartActivity.
        ActivityController<MainActivity> home = AppRunner.launch(null);
        open("{\"id\":\"a1001\",\"type\":\"news\",\"menuId\":\"news\"}");
        Intent article = awaitStarted(SummaryNewsActivity1.class);
        // The push's id and menuId come through as the extras the article screen is started with.
        assertEquals("a1001", article.getStringExtra("intent_key_param_id"));
        assertEquals("news", article.getStringExtra("INTENT_KEY_MENU_ID"));
        // Robolectric only records the start, so the test builds the activity from the captured
        // intent to check that it loads the article.
        SummaryNewsActivity1 news = Robolectric.buildActivity(SummaryNewsActivity1.class, article).setup().get();
        AppRunner.awaitText(news.getWindow().getDecorView(), "城东新区地铁站今日开通");
        home.pause().stop().destroy();
    }

    @Test
    public void aNewsPushOpenedWhileTheAppDoesNotRunGoesThroughStartToTheArticle() {
        // With apping false the receiver takes the route through StartActivity.
        PreferenceUtil.getInstance(app).setBoolean("apping", false);
        open("{\"id\":\"a1002\",\"type\":\"news\",\"menuId\":\"news\"}");
        Intent start = awaitStarted(StartActivity.class);
        // The push flag marks this start as coming from a notification, so the start sequence
        // passes the push on.
        assertTrue(start.getBooleanExtra(Constants.INTENT_KEY_PUSH_FLAG, false));

        // Launching with StartActivity's own intent lets the flag and extras travel on to the
        // home, which then starts the article.
        ActivityController<MainActivity> home = AppRunner.launch(start);
        Intent article = awaitStarted(SummaryNewsActivity1.class);
        assertEquals("a1002", article.getStringExtra("intent_key_param_id"));
        SummaryNewsActivity1 news = Robolectric.buildActivity(SummaryNewsActivity1.class, article).setup().get();
        AppRunner.awaitText(news.getWindow().getDecorView(), "市民公园改造完成 周末迎来游客高峰");
        home.pause().stop().destroy();
    }

    @Test
    public void aPlayerPushOpenedWhileTheAppDoesNotRunGoesThroughStartAndPlaysTheChannel() throws Exception {
        // Set before any activity is built, so the live screen built below uses the stub.
        VideoTesting.useTrackerStub();
        PreferenceUtil.getInstance(app).setBoolean("apping", false);
        open("{\"id\":\"tv2\",\"type\":\"player\",\"menuId\":\"live\"}");
        ActivityController<MainActivity> home = AppRunner.launch(awaitStarted(StartActivity.class));
        LiveSummaryActivity live = Robolectric.buildActivity(LiveSummaryActivity.class,
                awaitStarted(LiveSummaryActivity.class)).setup().get();
        // The channel id tv2 from the push picks the stream under the test server's base URL.
        VideoTesting.awaitPlaying(live, VideoTesting.base() + "/media/live/tv2.m3u8");
        home.pause().stop().destroy();
    }

    @Test
    public void eachTypeOpensItsScreenAndAnIncompleteOrUnknownPushOpensNothing() {
        // With apping true each push starts its screen during open(), so the queue is read below
        // without awaiting.
        PreferenceUtil.getInstance(app).setBoolean("apping", true);
        Class<?>[] targets = {SummaryImageActivity.class, SummaryCommodityActivity.class};
        // Paired by index with targets. For example, i = 0 sends id x0, type PHOTO and menuId m,
        // and expects SummaryImageActivity with x0 and m.
        String[] types = {"PHOTO", "commodity"};
        for (int i = 0; i < types.length; i++) {
            open("{\"id\":\"x" + i + "\",\"type\":\"" + types[i] + "\",\"menuId\":\"m\"}");
            // Read without awaiting; this relies on open() having idled the looper after the
            // receiver ran.
            Intent target = shadowOf(app).getNextStartedActivity();
            assertEquals(targets[i].getName(), target.getComponent().getClassName());
            assertEquals("x" + i, target.getStringExtra("intent_key_param_id"));
            assertEquals("m", target.getStringExtra("INTENT_KEY_MENU_ID"));
        }
        // Three pushes that must start nothing: one without menuId, one whose type no screen
        // handles, and an empty object. A single null check afterwards covers all three.
        open("{\"id\":\"a1001\",\"type\":\"news\"}");
        open("{\"id\":\"a1001\",\"type\":\"weather\",\"menuId\":\"news\"}");
        open("{}");
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void theCommodityPushShowsTheItem() {
        PreferenceUtil.getInstance(app).setBoolean("apping", true);
        open("{\"id\":\"c7001\",\"type\":\"commodity\",\"menuId\":\"food\"}");
        Intent target = awaitStarted(SummaryCommodityActivity.class);
        // The screen built from the intent loads item c7001 from the server before its name shows.
        SummaryCommodityActivity item = Robolectric.buildActivity(SummaryCommodityActivity.class, target).setup().get();
        AppRunner.awaitText(item.getWindow().getDecorView(), "老街面馆");
    }

    @Test
    public void registrationMessagesAndConnectionAreLoggedAndStoppedPushDeliversNothing() {
        // Cleared so only lines logged by this test's init and message are matched.
        ShadowLog.clear();
        JPushInterface.init(app);
        JPushInterface.pushMessage("自定义消息", "{}");
        AppRunner.idle();
        // All JPush-tagged messages joined one per line, so a failed assertion prints the whole
        // log.
        String log = logOf("JPush");
        assertTrue(log, log.contains("接收Registration Id : " + JPushInterface.getRegistrationID(app)));
        assertTrue(log, log.contains("connected state change to true"));
        assertTrue(log, log.contains("接收到推送下来的自定义消息: 自定义消息"));

        JPushInterface.stopPush(app);
        // While push is stopped, pushNotification returns 0, so the notification never reaches the
        // receiver.
        assertEquals(0, JPushInterface.pushNotification("数字城市", "推送", "{\"id\":\"a1001\",\"type\":\"news\",\"menuId\":\"news\"}"));
        // Turned back on so push is not left stopped after this test.
        JPushInterface.resumePush(app);
    }

    /**
     * Joins the messages logged under tag, each followed by a newline; gives an empty string when
     * nothing was logged.
     */
    private static String logOf(String tag) {
        StringBuilder sb = new StringBuilder();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            sb.append(item.msg).append('\n');
        }
        return sb.toString();
    }
}
