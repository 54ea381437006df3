package com.welravio.app.shitai.testing;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;

import com.garlavo.media.control.AudioService;
import com.welravio.app.shitai.MyApplication;
import com.welravio.app.shitai.api.ConfigManager;
import com.welravio.app.shitai.common.PreferenceUtil;

import org.robolectric.Robolectric;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.IOException;

import stubserver.StubServer;

/**
 * MyApplication as its host starts it, in the stand-in world. A phone starts the app in a fresh
 * process and creates the services the app binds; Robolectric keeps static state between tests
 * and answers a bind with no binder. So before MyApplication runs whole, the preferences instance
 * of an earlier test's app goes, the player's AudioService (which MyApplication binds) is created
 * and registered, and the app's hosts are the stand-in server: the config URL and the JVM's HTTP
 * proxy (for the analytics hosts the code names) point at it.
 */
public class HostedApplication extends MyApplication {

    private static StubServer sServer;

    /** Makes server the stand-in of the apps started from now on. */
    public static synchronized void useServer(StubServer server) {
        sServer = server;
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.getPort()));
        System.setProperty("videotracker.config.sourceUrl", server.getBaseUrl() + "/vdconfig/");
        System.setProperty("videotracker.config.backupSourceUrl", server.getBaseUrl() + "/vdconfig/");
        System.setProperty("videotracker.reportUrl", server.getBaseUrl() + "/");
    }

    /** The stand-in's data set, stubs/server/data. */
    public static File dataDir() {
        File here = new File("stubs/server/data");
        return here.isDirectory() ? here : new File("../stubs/server/data");
    }

    /** The stand-in server of the apps, started on a free port with the first of them. */
    public static synchronized StubServer server() {
        if (sServer == null) {
            try {
                useServer(StubServer.start(0, dataDir()));
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
        return sServer;
    }

    @Override
    public void onCreate() {
        ConfigManager.instance().setCofnigUrl(server().getConfigUrl());
        ReflectionHelpers.setStaticField(PreferenceUtil.class, "instance", null);
        AudioService service = Robolectric.buildService(AudioService.class).create().get();
        shadowOf(this).setComponentNameAndServiceForBindService(
                new ComponentName(this, AudioService.class), service.onBind(null));
        super.onCreate();
    }
}
