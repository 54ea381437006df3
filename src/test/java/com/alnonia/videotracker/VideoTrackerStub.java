/*
 * Starts the server once and points the SDK's config source, backup source and report URL at it
 * through system properties, then reads back what it recorded from /_stub/beacons. messagesOf
 * filters the recorded "videotracker" beacons down to one play and orders them by sq. The await
 * methods poll every 50 ms for up to 15 s and fail the test on timeout. start() has to run before
 * the SDK reads those properties, which is why tests call it first in setUp.
 */
package com.alnonia.videotracker;

import static org.junit.Assert.fail;

import com.alnonia.videotracker.core.Config;
import com.alnonia.videotracker.core.UpdateConfigTimerLogic;
import com.alnonia.videotracker.store.CookieStore;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

import stubserver.StubServer;

/**
 * The stand-in server for the video tracker's tests: its config source (and backup) and error
 * report URL are set before the SDK first reads them; what it recorded is read back.
 */
public final class VideoTrackerStub {

    public static final String VD = "GVD-200151";
    public static final String SD = "GSD-200151";

    /**
     * Created once under start's lock, so all callers share one server and one set of properties.
     */
    private static StubServer server;

    private VideoTrackerStub() {
    }

    /** @return the server's base URL, e.g. http://127.0.0.1:41234 */
    public static synchronized String start() throws Exception {
        if (server == null) {
            server = StubServer.start(0);
            // Set only when the server first starts. Port 0 lets it take any free port, so the
            // base URL is known only from this point on.
            System.setProperty(Config.SOURCE_URL_PROPERTY, server.getBaseUrl() + "/vdconfig/");
            System.setProperty(Config.BACKUP_SOURCE_URL_PROPERTY, server.getBaseUrl() + "/vdbackup/");
            System.setProperty("videotracker.reportUrl", server.getBaseUrl() + "/");
        }
        return server.getBaseUrl();
    }

    /** Everything of this kind the server recorded ("videotracker", "videotracker-config", "diagnostics"). */
    public static List<JsonObject> recorded(String kind) throws Exception {
        List<JsonObject> found = new ArrayList<JsonObject>();
        try (InputStream in = new URL(server.getBaseUrl() + "/_stub/beacons").openStream()) {
            // A Scanner with the \A delimiter reads the whole response as one token.
            String json = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
            for (JsonElement e : JsonParser.parseString(json).getAsJsonObject().getAsJsonArray("beacons")) {
                if (kind.equals(e.getAsJsonObject().get("kind").getAsString())) {
                    found.add(e.getAsJsonObject());
                }
            }
        }
        return found;
    }

    /** The messages of one play that reached the collectors, in the play's order (sq). */
    public static List<JsonObject> messagesOf(String playID) throws Exception {
        List<JsonObject> messages = new ArrayList<JsonObject>();
        for (JsonObject b : recorded("videotracker")) {
            JsonObject params = b.getAsJsonObject("params");
            if (params.has("plid") && playID.equals(params.get("plid").getAsString())) {
                // The request path is copied into params as _path so tests can tell which
                // collector each message reached.
                params.addProperty("_path", b.get("path").getAsString());
                messages.add(params);
            }
        }
        // Sorted by the numeric sq so the list follows the play's own sequence, whatever order the
        // requests were recorded in.
        messages.sort((a, b) -> a.get("sq").getAsInt() - b.get("sq").getAsInt());
        return messages;
    }

    /** Waits up to 15 s until this many messages of the play reached the collectors. */
    public static List<JsonObject> awaitMessages(String playID, int count) throws Exception {
        // The loop's update step does the sleeping, so every round after the first waits 50 ms.
        // fail throws, so the return after it is never reached.
        for (long end = System.currentTimeMillis() + 15000; System.currentTimeMillis() < end; Thread.sleep(50)) {
            List<JsonObject> messages = messagesOf(playID);
            if (messages.size() >= count) {
                return messages;
            }
        }
        fail(count + " messages of play " + playID + " did not reach the collectors: " + messagesOf(playID));
        return null;
    }

    /** Waits up to 15 s until the play's messages include this action. */
    public static List<JsonObject> awaitMessage(String playID, String action) throws Exception {
        for (long end = System.currentTimeMillis() + 15000; System.currentTimeMillis() < end; Thread.sleep(50)) {
            List<JsonObject> messages = messagesOf(playID);
            for (JsonObject m : messages) {
                if (action.equals(m.get("act").getAsString())) {
                    return messages;
                }
            }
        }
        fail("no \"" + action + "\" of play " + playID + " reached the collector");
        return null;
    }

    /** Waits up to 15 s until the downloaded config is in force and kept for the next run. */
    public static void awaitConfig() throws InterruptedException {
        // Waits for both the success flag and the config kept in the cookie store; the second
        // shows the config was saved for the next run.
        for (long end = System.currentTimeMillis() + 15000; !Config.getInstance().getUpdateSucceed()
                || CookieStore.getInstance("concreteStore", Config.getInstance().getContext())
                        .getValue("_GVD_TRACKER_CookieConcreteConfigKey") == null; Thread.sleep(50)) {
            if (System.currentTimeMillis() > end) {
                fail("the config did not arrive");
            }
        }
    }

    /** Forgets the config updater, as a new process would start without one. */
    public static void forgetConfigUpdater() throws Exception {
        // Clears the private statics by reflection so that the next use builds a fresh updater
        // with its timer flag reset.
        setStatic(UpdateConfigTimerLogic.class, "_instance", null);
        setStatic(UpdateConfigTimerLogic.class, "_isTimerBegin", false);
    }

    /**
     * Sets a static field, private or not, through reflection. null is the target because a static
     * field has no instance.
     */
    public static void setStatic(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }
}
