/*
 * Drives the tracker through real activity lifecycles, taps and direct calls, then checks what it
 * sent by reading the beacons the server recorded. Every check goes through awaitBeacon, which
 * polls the server's list, idles the main looper so posted work runs, and matches on key/value
 * pairs. pvid, read from dissector.pageViewId, ties a beacon to the screen just started. The
 * dissector and ConfigManager2 singletons are shared by all tests, so some tests set their fields
 * directly (targets, sessionToken, lastPauseTime, codelessEnabled, configHost). Of these, only
 * codelessEnabled and configHost are put back afterwards.
 */
package com.alnonia.tracker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Pair;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.welravio.app.shitai.R;
import com.welravio.app.shitai.activity.MainActivity;
import com.welravio.app.shitai.testing.AppRunner;
import com.welravio.app.shitai.testing.HostedApplication;
import com.welravio.app.shitai.utils.BuryUtils;

import java.io.InputStreamReader;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import stubserver.StubServer;

/**
 * The tracker's jobs on the phone HostedApplication stands for, with its collectors, rules and
 * token host reached on the stand-in server through the JVM's HTTP proxy settings.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = HostedApplication.class)
public class TrackerTest {

    /** A screen with a bottom bar whose second tab is "新闻". */
    public static class Screen extends Activity {
        /**
         * Kept so tests can click the second child directly. Its parent is the bar, which other
         * tests add views to.
         */
        TextView news;

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            // Set before super.onCreate so the theme is in place before the window and content
            // view are made.
            setTheme(android.R.style.Theme_DeviceDefault_Light_NoActionBar);
            super.onCreate(savedInstanceState);
            LinearLayout bar = new LinearLayout(this);
            bar.addView(new TextView(this));
            news = new TextView(this);
            news.setText("新闻");
            bar.addView(news);
            setContentView(bar);
        }
    }

    /**
     * The host the server files beacons under. awaitBeaconAt and countAt filter by it to look at
     * this collector's beacons alone.
     */
    private static final String FIRST_COLLECTOR = "recv.tracker.example";

    private StubServer server;
    private Application app;
    /**
     * The shared singleton. Its fields are read and written directly, so changes made by one test
     * carry into the next.
     */
    private AlnoniaWebDissector dissector = AlnoniaWebDissector.getInstance();

    @Before
    public void setUp() throws Exception {
        // Fetched again for each test. Lookups match on pvid or on a value unique to the test, so
        // beacons recorded by other tests are not picked up.
        server = HostedApplication.server();
        app = RuntimeEnvironment.getApplication();
    }

    @Test
    public void theAppStartedAsItsHostStartsItSendsItsHomesPageView() throws Exception {
        // There is no dissector.setup call here, so the page-view beacon has to come from the
        // launch alone.
        ActivityController<MainActivity> home = AppRunner.launch(null);
        awaitBeacon("gstype", "pv", "gspage", "MainActivity");
        // Runs the rest of the lifecycle so this activity does not stay resumed into later tests.
        home.pause().stop().destroy();
    }

    @Test
    public void aTapOnTheStartedAppsScreenSendsAMouseClickBeaconAndReachesTheTappedView() throws Exception {
        ActivityController<MainActivity> home = AppRunner.launch(null);
        View tab = AppRunner.find(home.get(), R.id.fl_tab_5);
        // The tab's centre in window coordinates is its location plus half its size. For example,
        // a 200 px wide tab at x 400 gives x 500.
        int[] at = new int[2];
        tab.getLocationInWindow(at);
        float x = at[0] + tab.getWidth() / 2f;
        float y = at[1] + tab.getHeight() / 2f;
        View screen = home.get().getWindow().getDecorView();
        long t = SystemClock.uptimeMillis();
        // A down and an up 50 ms apart at the same point, sent through the decor view so the touch
        // travels the window's normal dispatch path. The beacon must call it a "singletap".
        screen.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        screen.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));

        JsonObject mc = awaitBeacon("gstype", "mc", "pvid", dissector.pageViewId);
        assertEquals("singletap", mc.get("gsmctype").getAsString());
        assertEquals("MainActivity", mc.get("gspage").getAsString());
        // x is sent truncated to an int, so 500.5 is expected as "500".
        assertEquals(String.valueOf((int) x), mc.get("gsmcx").getAsString());
        // The tap must still reach the tab: the screen it opens shows "注册/登录".
        AppRunner.awaitText(screen, "注册/登录");
        home.pause().stop().destroy();
    }

    @Test
    public void anEventTrackedFromAScreenReachesTheCollector() throws Exception {
        Screen screen = Robolectric.buildActivity(Screen.class).setup().get();
        // The first four arguments are joined into gscv as "页面:…;栏目:…;位置:…;行为类型:…", and the last
        // becomes gsevact, which is the key this beacon is found by.
        BuryUtils.buryPoint(screen, "新闻", "列表推荐", "-", "点击", "市政新闻一");

        JsonObject ev = awaitBeacon("gsevact", "市政新闻一");
        assertEquals("ev", ev.get("gstype").getAsString());
        assertEquals("页面:新闻;栏目:列表推荐;位置:-;行为类型:点击", ev.get("gscv").getAsString());
        assertEquals("200", ev.get("gsevval").getAsString());
        assertEquals("Screen", ev.get("gspage").getAsString());
        assertEquals("GSD-200151", ev.get("gsclient").getAsString());
    }

    @Test
    public void aResumedScreenSendsAPageViewAndItsPauseAHeartbeat() throws Exception {
        dissector.setup(app);
        ActivityController<Screen> screen = Robolectric.buildActivity(Screen.class).setup();
        // Read right after setup() has resumed the screen, when the id belongs to this screen. The
        // pause beacon is matched by the same id.
        String pvid = dissector.pageViewId;
        JsonObject pv = awaitBeacon("pvid", pvid);
        assertEquals("pv", pv.get("gstype").getAsString());
        assertEquals("Screen", pv.get("gspage").getAsString());

        screen.pause();
        JsonObject hb = awaitBeacon("gstype", "hb", "pvid", pvid);
        // gsdelay only has to parse as a non-negative number, since the time between resume and
        // pause differs between runs.
        assertTrue(Long.parseLong(hb.get("gsdelay").getAsString()) >= 0);
    }

    @Test
    public void aVisitContinuesWithinTheSessionTimeoutAndATaggedIntentStartsOneOnce() throws Exception {
        dissector.setup(app);
        Robolectric.buildActivity(Screen.class).setup().pause();
        String sid = awaitBeacon("pvid", dissector.pageViewId).get("gssid").getAsString();

        // A second screen within the session timeout must report gsnew "0" and keep the first
        // screen's gssid.
        Robolectric.buildActivity(Screen.class).setup().pause();
        JsonObject again = awaitBeacon("pvid", dissector.pageViewId);
        assertEquals("0", again.get("gsnew").getAsString());
        assertEquals(sid, again.get("gssid").getAsString());

        // Moving the last pause back by a full sessionTimeout puts the next screen at or past the
        // timeout. For example, a pause at 1,000,000 ms with a 30,000 ms timeout becomes 970,000.
        // A new gssid with gsnew "1" is then expected.
        dissector.lastPauseTime -= dissector.sessionTimeout;
        Robolectric.buildActivity(Screen.class).setup().pause();
        JsonObject later = awaitBeacon("pvid", dissector.pageViewId);
        assertEquals("1", later.get("gsnew").getAsString());
        assertNotEquals(sid, later.get("gssid").getAsString());

        // A screen started with the tag extra opens a new visit and reports the tag as gstag. The
        // extra is then removed from the intent, so it is counted only once.
        Intent push = new Intent(app, Screen.class).putExtra("_alnoniaTag", "push");
        ActivityController<Screen> tagged = Robolectric.buildActivity(Screen.class, push).setup();
        JsonObject fromPush = awaitBeacon("pvid", dissector.pageViewId);
        assertEquals("push", fromPush.get("gstag").getAsString());
        assertEquals("1", fromPush.get("gsnew").getAsString());
        assertFalse(tagged.get().getIntent().hasExtra("_alnoniaTag"));
    }

    @Test
    public void aCodelessClickSendsAUserBehaviourBeacon() throws Exception {
        dissector.setup(app);
        Screen screen = Robolectric.buildActivity(Screen.class).setup().get();
        // trackOnClick must return false for this tracked click on the second child.
        assertFalse(AlnoniaCodeless.trackOnClick(screen.news));

        JsonObject ub = awaitBeacon("gstype", "ub", "tgtxt", "新闻", "pvid", dissector.pageViewId);
        assertEquals("click", ub.get("ubtype").getAsString());
        // tgpth lists every ancestor from the decor view down, and {n} is the view's 1-based place
        // among its siblings. The last step carries no index; its place, 2, is sent separately as
        // tgidx.
        assertEquals("DecorView{1}>LinearLayout{1}>FrameLayout{2}>LinearLayout{1}>TextView",
                ub.get("tgpth").getAsString());
        assertEquals("2", ub.get("tgidx").getAsString());
        assertEquals(dissector.pageViewId, ub.get("pvid").getAsString());
        assertEquals("app://" + app.getPackageName() + "/" + Screen.class.getName(), ub.get("gsmcurl").getAsString());
    }

    @Test
    public void clicksRepeatedWithin50msOrWithCodelessOffAreNotTracked() throws Exception {
        dissector.setup(app);
        Screen screen = Robolectric.buildActivity(Screen.class).setup().get();
        // A separate view, so that its click and repeat are counted apart from the clicks on the
        // "新闻" view.
        TextView once = new TextView(screen);
        once.setText("once");
        ((LinearLayout) screen.news.getParent()).addView(once);
        AlnoniaCodeless.trackOnClick(once);
        // the repeat comes right after the click, however long the first click's work took
        dissector.lastTouchTime = System.currentTimeMillis();
        // This second call comes within 50 ms of the touch time just set, so it must be dropped,
        // leaving one "once" beacon.
        AlnoniaCodeless.trackOnClick(once);
        // While codelessEnabled is off the click is dropped. Turning it back on lets the next
        // identical click through, so exactly one "新闻" beacon is expected.
        dissector.codelessEnabled = false;
        AlnoniaCodeless.trackOnClick(screen.news);
        dissector.codelessEnabled = true;
        AlnoniaCodeless.trackOnClick(screen.news);

        // each collector gets the beacons in the order they were sent
        String pvid = dissector.pageViewId;
        // Waits for the last click's beacon first. The earlier clicks' beacons are already there
        // by then, so the counts below cannot miss a late one.
        awaitBeaconAt(FIRST_COLLECTOR, "tgtxt", "新闻", "pvid", pvid);
        assertEquals(1, countAt(FIRST_COLLECTOR, "tgtxt", "once", "pvid", pvid));
        assertEquals(1, countAt(FIRST_COLLECTOR, "tgtxt", "新闻", "pvid", pvid));
    }

    @Test
    public void fetchedCodelessRulesFireTheirEventOnAMatchingClick() throws Exception {
        // Cleared first so the loop below can tell when fetchConfig has filled it. The loop polls
        // every 50 ms for up to 10 s; if targets is still null after that, the next line throws.
        ConfigManager2.Singleton.instance.targets = null;
        ConfigManager2.Singleton.instance.fetchConfig();
        Screen screen = Robolectric.buildActivity(Screen.class).setup().get();
        long end = System.currentTimeMillis() + 10000;
        while (ConfigManager2.Singleton.instance.targets == null && System.currentTimeMillis() < end) {
            Thread.sleep(50);
        }
        // The served rules hold two targets. One must match a click on the "新闻" text and fire the
        // event checked next.
        assertEquals(2, ConfigManager2.Singleton.instance.targets.length);
        AlnoniaCodeless.trackOnClick(screen.news);

        JsonObject ev = awaitBeacon("gsevact", "点击新闻");
        assertEquals("底导航", ev.get("gsevcat").getAsString());
        assertEquals("点击底部新闻标签", ev.get("gsevlbl").getAsString());
        assertEquals("页面:新闻", ev.get("gscv").getAsString());
        // The fetched rules are also kept as gsubcfg.json in the app's files directory.
        assertTrue(app.getFileStreamPath("gsubcfg.json").exists());
    }

    @Test
    public void anOrderBecomesOneBeaconUrlWithAllItsProducts() {
        AlnoniaOrder order = new AlnoniaOrder("A-1", 0, props("渠道", "app"));
        order.addProduct(new AlnoniaProduct("台历", "S1", "文创", 12.5, 2, null));
        order.addProduct(new AlnoniaProduct("地图", "S2", null, 30, 1, props("色", "蓝")));

        // Each returned string is appended to a URL that already has a query, so it is parsed as
        // extra query parameters.
        ArrayList<String> urls = ConfigManager2.UrlRule.buildOrderUrls(order, "&gstype=order", 100);
        assertEquals(1, urls.size());
        Uri uri = Uri.parse("http://c/gs.gif?x=1" + urls.get(0));
        assertEquals("A-1", uri.getQueryParameter("gsorderid"));
        // The order total given here is 0, and the products' sum is reported: 12.5 × 2 + 30 × 1 =
        // 55.0. gsquan is the quantities added up, 2 + 1 = 3.
        assertEquals("55.0", uri.getQueryParameter("gstotal"));
        assertEquals("3", uri.getQueryParameter("gsquan"));
        assertEquals("CNY", uri.getQueryParameter("gscur"));
        assertEquals("渠道:app", uri.getQueryParameter("ecp"));
        // Products are joined by "||", and each product is key::value pairs joined by ",,". price
        // is unitPrice × quantity, a null category is left out, and product properties come last
        // as procp.
        assertEquals("orderid::A-1,,name::台历,,sku::S1,,quantity::2,,unitPrice::12.5,,price::25.0,,category::文创,,currency::CNY"
                + "||orderid::A-1,,name::地图,,sku::S2,,quantity::1,,unitPrice::30.0,,price::30.0,,currency::CNY,,procp::色:蓝",
                uri.getQueryParameter("gsproducts"));
    }

    @Test
    public void anOrderTrackedFromAScreenReachesTheCollectorWithItsProducts() throws Exception {
        dissector.setup(app);
        Screen screen = Robolectric.buildActivity(Screen.class).setup().get();
        AlnoniaOrder order = new AlnoniaOrder("C-3", 42.5, null);
        order.addProduct(new AlnoniaProduct("台历", "S1", "文创", 12.5, 1, null));
        order.addProduct(new AlnoniaProduct("地图", "S2", null, 15, 2, null));
        // The beacon carries the current pvid, which ties the order to the screen just created.
        dissector.trackOrder(screen, order);

        JsonObject od = awaitBeacon("gsorderid", "C-3");
        assertEquals("order", od.get("gstype").getAsString());
        assertEquals("42.5", od.get("gstotal").getAsString());
        assertEquals("orderid::C-3,,name::台历,,sku::S1,,quantity::1,,unitPrice::12.5,,price::12.5,,category::文创,,currency::CNY"
                + "||orderid::C-3,,name::地图,,sku::S2,,quantity::2,,unitPrice::15.0,,price::30.0,,currency::CNY",
                od.get("gsproducts").getAsString());
        assertEquals(dissector.pageViewId, od.get("pvid").getAsString());
    }

    @Test
    public void anOrderTooLongForOneUrlIsSplitPerProduct() {
        // Three products of 33 each make 99. With 1900 passed, each product gets its own string,
        // and every string repeats the order-level fields such as gstotal.
        AlnoniaOrder order = new AlnoniaOrder("B-2", 99, null);
        for (int i = 0; i < 3; i++) {
            order.addProduct(new AlnoniaProduct("商品" + i, "S" + i, "类", 33, 1, null));
        }
        ArrayList<String> urls = ConfigManager2.UrlRule.buildOrderUrls(order, "", 1900);
        assertEquals(3, urls.size());
        for (int i = 0; i < 3; i++) {
            Uri uri = Uri.parse("http://c/gs.gif?x=1" + urls.get(i));
            assertEquals("99.0", uri.getQueryParameter("gstotal"));
            assertTrue(uri.getQueryParameter("gsproducts").startsWith("orderid::B-2,,name::商品" + i + ",,"));
            assertFalse(uri.getQueryParameter("gsproducts").contains("||"));
        }
    }

    @Test
    public void anUncaughtExceptionIsReportedByItsRootCauseAndPassedOn() throws Exception {
        // The previous default handler is saved and restored in finally, so later tests do not
        // inherit the recording handler.
        Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        final List<Throwable> passedOn = new ArrayList<Throwable>();
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread t, Throwable e) {
                passedOn.add(e);
            }
        });
        try {
            new CrashHandler();                 // the tracker's, in front of the handler it finds, as setup puts it
            // The wrapper's message differs from its cause's, so matching gsexmsg shows that the
            // report uses the root cause.
            final RuntimeException crash = new RuntimeException("wrapper", new IllegalStateException("根本原因"));
            Thread thread = new Thread() {
                @Override
                public void run() {
                    throw crash;
                }
            };
            thread.start();
            // join returns only after the thread has ended, which is after its uncaught exception
            // has gone through the handlers.
            thread.join();

            JsonObject ex = awaitBeacon("gstype", "ex", "gsexmsg", "根本原因");
            assertEquals(IllegalStateException.class.getName(), ex.get("gsexcls").getAsString());
            // The tracker's handler must pass the same wrapper on to the handler it found, not the
            // cause.
            assertEquals(Arrays.<Throwable>asList(crash), passedOn);
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(previous);
        }
    }

    @Test
    public void eventsLongerThanAUrlAreCutBeforeAnEscapeAndStillDelivered() throws Exception {
        Screen screen = Robolectric.buildActivity(Screen.class).setup().get();
        StringBuilder title = new StringBuilder();
        // 600 CJK characters, each nine characters once UTF-8 percent-encoded, so about 5,400
        // characters on the wire.
        for (int i = 0; i < 300; i++) {
            title.append("标题");
        }
        // shifted by one character each, so the cut falls at each place within an escape
        for (String shift : new String[]{"", "a", "ab"}) {
            dissector.trackEvent(screen, "long", "长标题" + shift, "-", 1, props("标题", shift + title));
        }
        for (String shift : new String[]{"", "a", "ab"}) {
            JsonObject ev = awaitBeacon("gsevact", "长标题" + shift);
            // Only the start of gscv is checked. It must decode, which means the cut left no
            // partial escape behind.
            assertTrue(ev.get("gscv").getAsString().startsWith("标题:" + shift + "标题标题"));
        }
    }

    @Test
    public void anAlnoniaLinkOpensACodelessSessionWhoseCircleFollowsAVerticalDrag() throws Exception {
        dissector.setup(app);
        ConfigManager2 config = ConfigManager2.Singleton.instance;
        String defaultConfigHost = config.configHost;
        // Cleared so the loop below can tell when opening the link has set a new token.
        config.sessionToken = null;
        // The server's base URL is encoded so that its ':' and '/' stay inside the single
        // gs_cfgurl value.
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("alnonia://codeless?gs_token=t8&gs_cfgurl="
                + Uri.encode(server.getBaseUrl())));
        try {
            Robolectric.buildActivity(Screen.class, link).setup();
            long end = System.currentTimeMillis() + 10000;
            while (config.sessionToken == null && System.currentTimeMillis() < end) {
                Thread.sleep(50);
            }
            assertTrue(config.sessionToken.startsWith("session-"));
            assertEquals(server.getBaseUrl(), config.configHost);
        } finally {
            // The link pointed the shared config at the server's base URL, so the default host is
            // put back for later tests.
            config.configHost = defaultConfigHost;
        }

        CodelessOverlay overlay = dissector.codelessManager;
        // The overlay window's starting y, kept so it can be compared after the drag.
        int y = overlay.layoutParams.y;
        long t = SystemClock.uptimeMillis();
        // A down at y 100 and a move to y 400 on the overlay's first child make a 300 px vertical
        // drag, which must move the window.
        overlay.container.getChildAt(0).dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 100, 0));
        overlay.container.getChildAt(0).dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 50, 400, 0));
        assertNotEquals(y, overlay.layoutParams.y);
    }

    /**
     * Builds the one-pair property list used for orders, products and events.
     */
    private static ArrayList<Pair<String, String>> props(String key, String value) {
        ArrayList<Pair<String, String>> list = new ArrayList<Pair<String, String>>();
        list.add(new Pair<String, String>(key, value));
        return list;
    }

    /** The params of the first tracker beacon with these key/value pairs, waiting up to 10 s. */
    private JsonObject awaitBeacon(String... keyValues) throws Exception {
        return awaitBeaconAt(null, keyValues);
    }

    /**
     * Re-reads every recorded beacon each round and returns the first match found within 10 s.
     * Between rounds the main looper is idled so work the tracker posted there can run. On
     * timeout, the error lists the tracker beacons from all hosts.
     */
    private JsonObject awaitBeaconAt(String host, String... keyValues) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            for (JsonObject params : trackerBeacons(host)) {
                if (matches(params, keyValues)) {
                    return params;
                }
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("no beacon with " + Arrays.toString(keyValues) + " in " + trackerBeacons(null));
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
    }

    /**
     * Counts once, without waiting, so the result means something only after an awaited beacon
     * shows the sends have arrived.
     */
    private int countAt(String host, String... keyValues) throws Exception {
        int n = 0;
        for (JsonObject params : trackerBeacons(host)) {
            n += matches(params, keyValues) ? 1 : 0;
        }
        return n;
    }

    /**
     * keyValues alternates key and value. A missing key or a different string fails the match, and
     * with no pairs every beacon matches.
     */
    private static boolean matches(JsonObject params, String... keyValues) {
        for (int i = 0; i < keyValues.length; i += 2) {
            JsonElement v = params.get(keyValues[i]);
            if (v == null || !v.getAsString().equals(keyValues[i + 1])) {
                return false;
            }
        }
        return true;
    }

    /**
     * Parses /_stub/beacons and keeps the params of beacons whose kind is "tracker". A null host
     * keeps beacons from every host; otherwise only that host's beacons are kept.
     */
    private List<JsonObject> trackerBeacons(String host) throws Exception {
        List<JsonObject> list = new ArrayList<JsonObject>();
        URL url = new URL(server.getBaseUrl() + "/_stub/beacons");
        try (InputStreamReader in = new InputStreamReader(url.openStream(), "UTF-8")) {
            for (JsonElement e : JsonParser.parseReader(in).getAsJsonObject().getAsJsonArray("beacons")) {
                JsonObject b = e.getAsJsonObject();
                if ("tracker".equals(b.get("kind").getAsString())
                        && (host == null || host.equals(b.get("host").getAsString()))) {
                    list.add(b.getAsJsonObject("params"));
                }
            }
        }
        return list;
    }
}
