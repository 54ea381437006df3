/*
 * Starts MyApplication with the stub server as every host it contacts and with a device setup like
 * a phone's. useServer points the JVM's HTTP proxy and the videotracker URLs at the server.
 * server() starts that server once, on a free port, and keeps it for the rest of the JVM. onCreate
 * prepares the device, the media player, the config URL, the preference singleton and the bound
 * AudioService, and only then calls MyApplication's onCreate. mediaInfo answers Robolectric's
 * player by asking the server with a HEAD request what it serves at a URL.
 */
package com.welravio.app.shitai.testing;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;

import com.garlavo.media.control.AudioService;
import com.welravio.app.shitai.MyApplication;
import com.welravio.app.shitai.api.ConfigManager;
import com.welravio.app.shitai.common.PreferenceUtil;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

import stubserver.StubServer;

/**
 * MyApplication as its host starts it, in the stand-in world. A phone starts the app in a fresh
 * process and creates the services the app binds; Robolectric keeps static state between tests
 * and answers a bind with no binder. So before MyApplication runs whole, the preferences instance
 * of an earlier test's app goes, the player's AudioService (which MyApplication binds) is created
 * and registered, and the app's hosts are the stand-in server: the config URL and the JVM's HTTP
 * proxy (for the analytics hosts the code names) point at it. The device is a phone's: it has an
 * ANDROID_ID, an active Wi-Fi network, and a system player that plays what the stand-in serves.
 */
public class HostedApplication extends MyApplication {

    /**
     * Shared by every app this JVM starts, so all tests in a run talk to the same server.
     */
    private static StubServer sServer;

    /** Makes server the stand-in of the apps started from now on. */
    public static synchronized void useServer(StubServer server) {
        sServer = server;
        // The JVM's HTTP proxy setting sends plain http requests for any host to the server's port
        // on localhost.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.getPort()));
        System.setProperty("videotracker.config.sourceUrl", server.getBaseUrl() + "/vdconfig/");
        System.setProperty("videotracker.config.backupSourceUrl", server.getBaseUrl() + "/vdconfig/");
        System.setProperty("videotracker.reportUrl", server.getBaseUrl() + "/");
    }

    /** The stand-in's data set, stubs/server/data. */
    public static File dataDir() {
        // The path is relative to the working directory, so the parent directory is tried as well,
        // which lets tests run from either the project root or a module directory.
        File here = new File("stubs/server/data");
        return here.isDirectory() ? here : new File("../stubs/server/data");
    }

    /** The stand-in server of the apps, started on a free port with the first of them. */
    public static synchronized StubServer server() {
        // Synchronized with useServer, so concurrent first calls start only one server.
        if (sServer == null) {
            try {
                // Port 0 asks for any free port, and useServer then points all proxy and tracker
                // settings at the port actually bound.
                useServer(StubServer.start(0, dataDir()));
            } catch (IOException e) {
                // Wrapped unchecked, so a server that fails to start aborts the test instead of
                // every caller having to handle it.
                throw new IllegalStateException(e);
            }
        }
        return sServer;
    }

    /**
     * What the system player finds at a URL: the medium the stand-in serves there, prepared in
     * 200 ms and running for the X-Content-Duration it sends or, with none (a live playlist), a
     * stream with no end in reach whose duration is -1 as on a phone. A URL it serves no medium at
     * (or that can't be reached) the player takes, as a phone's does, and then reports an I/O
     * error through its error listener; Robolectric runs a medium's errors on its playback clock,
     * so the error comes at its first millisecond, once the app starts it.
     */
    static ShadowMediaPlayer.MediaInfo mediaInfo(DataSource source) {
        try {
            // DataSource does not expose its URL, so the private dataSource field is read by
            // reflection.
            URLConnection c = new URL(ReflectionHelpers.<String>getField(source, "dataSource")).openConnection();
            if (!(c instanceof HttpURLConnection)) {
                // Non-HTTP sources, such as file URLs, are all treated as unplayable.
                return unreadable();
            }
            HttpURLConnection http = (HttpURLConnection) c;
            // A HEAD request reads status and headers without downloading the medium. The 5 s
            // timeouts keep an unreachable URL from hanging the player.
            http.setRequestMethod("HEAD");
            http.setConnectTimeout(5000);
            http.setReadTimeout(5000);
            // Accepts audio or video types and playlist types ending in mpegurl. String.valueOf
            // turns a missing type into the text "null", which fails the match.
            if (http.getResponseCode() != 200 || !String.valueOf(http.getContentType()).matches("(audio|video)/.*|.*mpegurl")) {
                return unreadable();
            }
            String seconds = http.getHeaderField("X-Content-Duration");
            ShadowMediaPlayer.MediaInfo info = new ShadowMediaPlayer.MediaInfo(
                    seconds == null ? Integer.MAX_VALUE : (int) (Double.parseDouble(seconds) * 1000), 200);
            // A live playlist keeps MAX_VALUE as its playing length but reports -1 as its
            // duration.
            info.duration = seconds == null ? -1 : info.duration;
            return info;
        } catch (IOException e) {
            // A refused or timed-out connection is reported like any other unplayable URL.
            return unreadable();
        }
    }

    private static ShadowMediaPlayer.MediaInfo unreadable() {
        // Still prepares normally after 200 ms, so the app only learns of the failure once it
        // starts playback.
        ShadowMediaPlayer.MediaInfo info = new ShadowMediaPlayer.MediaInfo(Integer.MAX_VALUE, 200);
        // The error fires 1 ms into playback, with MEDIA_ERROR_UNKNOWN as the code and
        // MEDIA_ERROR_IO as the extra.
        info.scheduleErrorAtOffset(1, MediaPlayer.MEDIA_ERROR_UNKNOWN, MediaPlayer.MEDIA_ERROR_IO);
        return info;
    }

    @Override
    public void onCreate() {
        // Gives the device a fixed ANDROID_ID, which Robolectric does not set by default.
        Settings.Secure.putString(getContentResolver(), Settings.Secure.ANDROID_ID, "3f2a9c71d04b8e65");
        // Reports an active, connected Wi-Fi network, so connectivity checks in the app pass.
        shadowOf((ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE)).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // Every MediaPlayer created from here on asks mediaInfo what its data source holds.
        ShadowMediaPlayer.setMediaInfoProvider(HostedApplication::mediaInfo);
        // Set before super.onCreate, which is where MyApplication reads its configuration.
        ConfigManager.instance().setCofnigUrl(server().getConfigUrl());
        // Drops an earlier test's preference singleton, so the next getInstance is built on this
        // application.
        ReflectionHelpers.setStaticField(PreferenceUtil.class, "instance", null);
        // The service is created first so that onBind below can hand out its binder.
        AudioService service = Robolectric.buildService(AudioService.class).create().get();
        // Robolectric hands this binder to any bindService call for AudioService, so
        // MyApplication's bind connects.
        shadowOf(this).setComponentNameAndServiceForBindService(
                new ComponentName(this, AudioService.class), service.onBind(null));
        // Runs last, because everything above must already be in place when MyApplication starts.
        super.onCreate();
    }
}
