/*
 * Checks the application's set-up and StartActivity's start sequence. StartActivity loads the
 * config from the URL ConfigManager holds. The tests point that URL at the shared test server, at
 * a private StubServer over an altered data copy, or at a path that fails. Each test then waits
 * with awaitDialog for the AlertDialog StartActivity shows and presses one of its buttons. OK on a
 * plain greeting, or a retry that now succeeds, reaches MainActivity, while quitting a forced
 * upgrade finishes StartActivity and starts nothing.
 */
package com.welravio.app.shitai;

import static com.welravio.app.shitai.testing.AppRunner.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.amap.api.maps2d.MapsInitializer;
import com.garlavo.media.control.AudioService;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.welravio.app.shitai.activity.MainActivity;
import com.welravio.app.shitai.api.ConfigManager;
import com.welravio.app.shitai.testing.AppRunner;
import com.welravio.app.shitai.testing.HostedApplication;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowApplication;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import stubserver.StubServer;

/**
 * The app's start: MyApplication's set-up, and StartActivity loading the config before it opens
 * the home (after a plain greeting's OK), or showing the forced upgrade or the failure instead.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = HostedApplication.class)
public class StartTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void theApplicationSetsUpItsServicesQueuesFoldersAndConfigUrl() {
        MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();
        // getInstance gives back the very object Robolectric created, so code that reaches the
        // application statically sees the same instance.
        assertSame(app, MyApplication.getInstance());
        assertNotNull(app.getImageLoader());
        assertNotNull(app.getImageLoaderJson());
        // The feed URL is fixed to local port 8090, with the terminal and mode passed as JSON in
        // the query.
        assertEquals("http://127.0.0.1:8090/config?json={\"terminal\":\"android\",\"mode\":\"config\"}",
                Constants.CONFIG_FEED_URL);
        assertEquals(0, Constants.APP_TYPE);
        // Both cache folders must already exist as directories once the application has started.
        assertTrue(new File(MyApplication.MOMENTS_VIDEO_CACHE_DIR).isDirectory());
        assertTrue(new File(MyApplication.VIDEO_DOWNLOAD_DIR).isDirectory());
        assertFalse(MapsInitializer.getNetworkEnable());
        // The first service queued by the application's start is AudioService.
        assertEquals(AudioService.class.getName(),
                shadowOf(app).getNextStartedService().getComponent().getClassName());
        boolean netReceiver = false;
        // Scans every registered receiver; the check passes if any NetBroadCastReciver listens for
        // CONNECTIVITY_ACTION.
        for (ShadowApplication.Wrapper w : shadowOf(app).getRegisteredReceivers()) {
            netReceiver |= w.broadcastReceiver instanceof NetBroadCastReciver
                    && w.intentFilter.hasAction(ConnectivityManager.CONNECTIVITY_ACTION);
        }
        assertTrue(netReceiver);
    }

    @Test
    public void thePushExtrasGoOnToTheHome() {
        // An intent shaped like a push-launched start: the push flag, plus the raw extras JSON
        // under JPush's extra key.
        Intent push = new Intent().putExtra(Constants.INTENT_KEY_PUSH_FLAG, true)
                .putExtra("cn.jpush.android.EXTRA", "{\"id\":\"a1001\",\"type\":\"news\",\"menuId\":\"news\"}");
        ActivityController<MainActivity> home = AppRunner.launch(push);
        Intent intent = home.get().getIntent();
        // The home's own intent still carries both extras unchanged, so MainActivity can act on
        // the push.
        assertTrue(intent.getBooleanExtra(Constants.INTENT_KEY_PUSH_FLAG, false));
        assertEquals("{\"id\":\"a1001\",\"type\":\"news\",\"menuId\":\"news\"}", intent.getStringExtra("cn.jpush.android.EXTRA"));
        home.pause().stop().destroy();
    }

    @Test
    public void aForcedUpgradeOffersOnlyUpdateOrQuit() throws Exception {
        // A private server over the altered copy, stopped in finally so it goes down even when an
        // assertion fails.
        StubServer server = StubServer.start(0, forcedUpgradeData());
        try {
            // The request asks for the greeting, so the response carries the greeting the dialog
            // shows.
            ConfigManager.instance().setCofnigUrl(server.getBaseUrl()
                    + "/config?json={\"terminal\":\"android\",\"mode\":\"config\",\"greeting\":\"on\"}");
            // setup runs onCreate through onResume, which starts the config request. The dialog
            // only shows after the response, hence the wait.
            StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
            AlertDialog dialog = awaitDialog();
            assertEquals("新版本", shadowOf(dialog).getTitle());
            assertEquals("数字城市有新版本可用", shadowOf(dialog).getMessage());
            assertEquals("更新", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText());
            // Not cancelable, so back or a tap outside can't skip the choice between update and
            // quit.
            assertFalse(shadowOf(dialog).isCancelable());

            // The negative button quits: StartActivity finishes and starts nothing, not even the
            // home.
            dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
            AppRunner.idle();
            assertTrue(start.isFinishing());
            assertEquals(null, shadowOf(start).getNextStartedActivity());
        } finally {
            server.stop();
        }
    }

    @Test
    public void aPlainGreetingsOkGoesOnToTheHome() {
        ConfigManager.instance().setCofnigUrl(HostedApplication.server().getBaseUrl()
                + "/config?json={\"terminal\":\"android\",\"mode\":\"config\",\"greeting\":\"on\"}");
        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        AlertDialog dialog = awaitDialog();
        // The same message as the forced case; only the forceUpgrade flag in the greeting's params
        // differs.
        assertEquals("数字城市有新版本可用", shadowOf(dialog).getMessage());
        // OK on a greeting that forces nothing lets the start sequence go on to MainActivity.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals(MainActivity.class.getName(), AppRunner.awaitStarted(start).getComponent().getClassName());
    }

    /** The stand-in's data, with a greeting that forces the upgrade. */
    private File forcedUpgradeData() throws Exception {
        // Copies every file of the shared data folder, so the shared one stays untouched;
        // TemporaryFolder removes the copy afterwards.
        File dir = folder.newFolder("data");
        for (File f : HostedApplication.dataDir().listFiles()) {
            Files.copy(f.toPath(), new File(dir, f.getName()).toPath());
        }
        File config = new File(dir, "config.json");
        JsonObject json = JsonParser.parseString(new String(Files.readAllBytes(config.toPath()),
                StandardCharsets.UTF_8)).getAsJsonObject();
        // Requires config.json to hold greeting.params as an object. Otherwise getAsJsonObject
        // yields null and this line throws.
        json.getAsJsonObject("greeting").getAsJsonObject("params").addProperty("forceUpgrade", true);
        // Written back as compact UTF-8 JSON over the copied file.
        Files.write(config.toPath(), json.toString().getBytes(StandardCharsets.UTF_8));
        return dir;
    }

    @Test
    public void aConfigFailureOffersRetryOrQuitAndARetryGoesOn() {
        // Kept so the working URL can be restored before the retry.
        String good = HostedApplication.server().getConfigUrl();
        // The server serves nothing at this path, so the config load fails and the error dialog
        // shows.
        ConfigManager.instance().setCofnigUrl(HostedApplication.server().getBaseUrl() + "/nothing?json={}");
        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        AlertDialog dialog = awaitDialog();
        assertEquals("错误", shadowOf(dialog).getTitle());
        assertEquals("获取配置失败，请检查网络后重试", shadowOf(dialog).getMessage());
        assertFalse(shadowOf(dialog).isCancelable());

        // Restored before pressing retry, since the retry loads from whatever URL ConfigManager
        // holds at that moment.
        ConfigManager.instance().setCofnigUrl(good);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals(MainActivity.class.getName(), AppRunner.awaitStarted(start).getComponent().getClassName());
    }

    /**
     * Polls until any AlertDialog has shown, then returns the latest one. A dialog shown earlier
     * in the same test would satisfy it at once.
     */
    private static AlertDialog awaitDialog() {
        await(new AppRunner.Condition() {
            @Override
            public boolean met() {
                return ShadowAlertDialog.getLatestAlertDialog() != null;
            }
        });
        return ShadowAlertDialog.getLatestAlertDialog();
    }
}
