/*
 * Checks the credit flow through StubServerRule. CreditManager's singleton state is released
 * first, then launching the home loads the credit rules, which are read by reflection from
 * mCreditMap until it holds four entries. A signed-in user then shares a link with toastShareUrl.
 * The test waits for the preference flag keyed by today's date plus "share" and reads the server's
 * recorded credit calls. It expects exactly one, for that member, with action share.
 */
package com.welravio.app.shitai.api;

import static org.junit.Assert.assertEquals;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.welravio.app.shitai.activity.MainActivity;
import com.welravio.app.shitai.activity.PersonalTesting;
import com.welravio.app.shitai.common.PreferenceUtil;
import com.welravio.app.shitai.common.ShareCommon;
import com.welravio.app.shitai.testing.AppRunner;
import com.welravio.app.shitai.testing.HostedApplication;
import com.welravio.app.shitai.testing.StubServerRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import java.io.InputStream;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;
import java.util.Scanner;

/** Credits: the start loads the rules (mode config), and a share earns its credit (mode credit), marked as taken for the day. */
@RunWith(RobolectricTestRunner.class)
@Config(application = HostedApplication.class)
public class CreditManagerTest {

    @Rule
    public StubServerRule rule = new StubServerRule();

    private JsonArray creditRecords() throws Exception {
        // Fetches every request the server recorded, as one JSON object with a key per kind.
        InputStream in = new URL(rule.server.getBaseUrl() + "/_stub/records").openStream();
        try {
            // The "\\A" delimiter makes Scanner return the whole body as a single token.
            JsonObject all = JsonParser.parseString(new Scanner(in, "UTF-8").useDelimiter("\\A").next()).getAsJsonObject();
            // A missing "credit" key gives an empty array, so the size assertion fails cleanly
            // instead of throwing.
            return all.has("credit") ? all.getAsJsonArray("credit") : new JsonArray();
        } finally {
            in.close();
        }
    }

    @Test
    public void theStartLoadsTheRulesAndAShareEarnsItsCreditMarkedForTheDay() throws Exception {
        // Released before the launch so the rules counted below come from this run, not from an
        // earlier test.
        CreditManager.getInstance().release();
        MainActivity home = AppRunner.launch(null).get();
        PreferenceUtil sp = PersonalTesting.signedIn("u1001", "zhangsan");
        final Map<?, ?> rules = ReflectionHelpers.getField(CreditManager.getInstance(), "mCreditMap");
        AppRunner.await(() -> rules.size() == 4);

        // The share that earns credit (ShareCommon's other shares do not).
        ShareCommon.getInstance().toastShareUrl(home, rule.server.getBaseUrl() + "/share/a1001.html");
        // The key is the date in yyyy/MM/dd form followed by "share"; the test waits for the
        // credit code to set this flag.
        String today = new SimpleDateFormat("yyyy/MM/dd", Locale.CHINESE).format(new Date());
        AppRunner.await(() -> sp.getBoolean(today + "share"));
        JsonArray records = creditRecords();
        assertEquals(1, records.size());
        assertEquals("u1001", records.get(0).getAsJsonObject().get("memberId").getAsString());
        assertEquals("share", records.get(0).getAsJsonObject().get("action").getAsString());
    }
}
