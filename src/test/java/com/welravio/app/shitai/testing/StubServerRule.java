/*
 * Gives each test a running stub server, a Volley queue and a ConfigManager already loaded from
 * that server. before() points ConfigManager at the server's config URL, requests the config and
 * blocks in await until the listener sees status "success". await spins the Robolectric main
 * looper, where Volley delivers its responses, so the callbacks run on this same test thread.
 * after() stops the queue, then the server.
 */
package com.welravio.app.shitai.testing;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.welravio.app.shitai.api.ConfigManager;
import com.welravio.app.shitai.base.BaseNet;
import com.welravio.app.shitai.bean.BaseNetResult;

import org.junit.rules.ExternalResource;
import org.robolectric.RuntimeEnvironment;

import stubserver.StubServer;

/**
 * Starts the stand-in server on a free port and loads the app's config from it through
 * ConfigManager, as the app's first screen does; {@link #await} runs the main looper while a
 * request is in flight.
 */
public class StubServerRule extends ExternalResource {

    public StubServer server;
    public RequestQueue queue;

    @Override
    protected void before() throws Throwable {
        server = StubServer.start(0);
        queue = Volley.newRequestQueue(RuntimeEnvironment.getApplication());
        // A one-element array, because the anonymous listener can only write to a final local.
        final boolean[] loaded = new boolean[1];
        ConfigManager.instance().setCofnigUrl(server.getConfigUrl());
        ConfigManager.instance().update(queue, new BaseNet.SuccessListener() {
            @Override
            public void onResponse(BaseNetResult result) {
                // Any status but "success" leaves the flag false, so before() fails with "timed
                // out" after ten seconds.
                loaded[0] = "success".equals(result.getStatus());
            }
        }, null);
        await(new Condition() {
            @Override
            public boolean met() {
                return loaded[0];
            }
        });
    }

    @Override
    protected void after() {
        queue.stop();
        server.stop();
    }

    /** A state the test waits for. */
    public interface Condition {
        boolean met();
    }

    /** Runs the main looper until the condition holds, failing after ten seconds. */
    public static void await(Condition condition) {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.met() && System.currentTimeMillis() < end) {
            // Runs the queued main-thread tasks; without it a delivered response would never reach
            // its listener, since this thread only sleeps.
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
        }
        assertTrue("timed out", condition.met());
    }
}
