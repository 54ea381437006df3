/*
 * Exercises the settings screen and the screens it opens against the HTTP server that
 * StubServerRule runs: the Wi-Fi-only switch and its effect on image loading, clearing the Volley
 * caches, signing out, sending feedback, the terms and privacy pages, and the rows of the
 * more_preference screen. Each test first resets preferences through PersonalTesting, builds its
 * activity with Robolectric, taps views through PersonalTesting.tap and confirms dialogs through
 * confirm. Server-side effects are checked by reading the server's records endpoint, and image
 * loading goes through the application's own ImageLoader, pointed at the server's base URL.
 */
package com.welravio.app.shitai.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.NoConnectionError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.google.gson.JsonArray;
import com.google.gson.JsonParser;
import com.welravio.app.shitai.MyApplication;
import com.welravio.app.shitai.R;
import com.welravio.app.shitai.common.DeviceUtil;
import com.welravio.app.shitai.common.PreferenceUtil;
import com.welravio.app.shitai.testing.AppRunner;
import com.welravio.app.shitai.testing.HostedApplication;
import com.welravio.app.shitai.testing.StubServerRule;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.Scanner;

/** The settings (SettingFragment, MorePreference) and the feedback screen against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
@Config(application = HostedApplication.class)
public class SettingActivityTest {

    /**
     * The rule supplies rule.server, and every request in these tests is built on its base URL.
     */
    @Rule
    public StubServerRule rule = new StubServerRule();

    /**
     * DeviceUtil.isFeathImageEnable is static, so whatever value a test leaves it at outlives that
     * test; setting it back to true keeps a test that stops with it false from affecting later
     * ones.
     */
    @After
    public void imagesBackOn() {
        DeviceUtil.isFeathImageEnable = true;
    }

    private static void confirm() {
        // Presses the positive button of the most recent alert dialog; AppRunner.idle then runs
        // the work the dialog's handler posted, so effects can be asserted right after.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppRunner.idle();
    }

    /** Loads an image through the app's image loader: the bitmap, or the error. */
    private Object loadImage(String name) {
        // A one-slot array lets the anonymous listener hand its result back; it stays null until a
        // bitmap or an error arrives.
        final Object[] got = new Object[1];
        MyApplication.getInstance().getImageLoader().get(rule.server.getBaseUrl() + "/files/img/" + name,
                new ImageLoader.ImageListener() {
                    @Override
                    public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
                        // ImageLoader may first call onResponse with no bitmap while the request
                        // is still pending, so only a non-null bitmap counts as an answer.
                        if (response.getBitmap() != null) {
                            got[0] = response.getBitmap();
                        }
                    }

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        got[0] = error;
                    }
                });
        // The image loader hands its answers on after a delay, so the clock has to run.
        AppRunner.await(() -> got[0] != null);
        return got[0];
    }

    @Test
    public void theWifiOnlySwitchStopsImageLoadingAndTurningItOffLetsImagesIn() {
        PreferenceUtil sp = PersonalTesting.visitor();
        // Built after visitor(), so the switch starts out unselected.
        SettingActivity activity = Robolectric.buildActivity(SettingActivity.class).setup().get();
        View wifi = activity.findViewById(R.id.setting_wifi_bt);
        assertFalse(wifi.isSelected());

        // The first tap turns the Wi-Fi-only setting on; with it on, the loader fails with
        // NoConnectionError instead of returning an image.
        PersonalTesting.tap(wifi);
        assertTrue(sp.getBoolean("preference_setting_wifi"));
        assertTrue(loadImage("head_u1001.png") instanceof NoConnectionError);

        // A second tap turns the setting off again, and a load of a different file now yields a
        // Bitmap.
        PersonalTesting.tap(wifi);
        assertFalse(sp.getBoolean("preference_setting_wifi"));
        assertTrue(loadImage("head_u1002.png") instanceof android.graphics.Bitmap);
    }

    @Test
    public void clearingTheCacheEmptiesIt() throws Exception {
        PersonalTesting.visitor();
        File volley = new File(MyApplication.getInstance().getCacheDir(), "volley");
        File json = new File(MyApplication.getInstance().getCacheDir(), "volley_json");
        // Each cache directory gets one 1024-byte file before the activity is built, so the size
        // the activity shows on creation cannot be 0B.
        for (File dir : new File[] {volley, json}) {
            dir.mkdirs();
            FileOutputStream out = new FileOutputStream(new File(dir, "entry"));
            out.write(new byte[1024]);
            out.close();
        }
        SettingActivity activity = Robolectric.buildActivity(SettingActivity.class).setup().get();
        TextView size = (TextView) activity.findViewById(R.id.setting_clean_cache_bt);
        assertFalse("0B".equals(size.getText().toString()));

        // Tapping the row opens a confirm dialog; the caches are emptied only after its positive
        // button, and then the label reads 0B and both files are gone.
        PersonalTesting.tap(activity.findViewById(R.id.setting_clean_cache_ll));
        confirm();
        assertEquals("0B", size.getText().toString());
        assertFalse(new File(volley, "entry").exists());
        assertFalse(new File(json, "entry").exists());
    }

    @Test
    public void signingOutClearsTheLoginAndCloses() {
        // Signed in, so the sign-out row is visible and there is a login to clear.
        PreferenceUtil sp = PersonalTesting.signedIn("u1001", "zhangsan");
        SettingActivity activity = Robolectric.buildActivity(SettingActivity.class).setup().get();
        View out = activity.findViewById(R.id.tv_login_out);
        assertEquals(View.VISIBLE, out.getVisibility());
        PersonalTesting.tap(out);
        confirm();
        assertFalse(sp.getBoolean("preference_key_is_login"));
        assertTrue(activity.isFinishing());
    }

    /**
     * Reads the whole records document: the \A delimiter makes Scanner return the stream as one
     * token. A missing feedback array yields an empty JsonArray, so a count check also works
     * before any feedback exists.
     */
    private JsonArray feedbackRecords() throws Exception {
        InputStream in = new URL(rule.server.getBaseUrl() + "/_stub/records").openStream();
        try {
            String json = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
            JsonArray a = JsonParser.parseString(json).getAsJsonObject().getAsJsonArray("feedback");
            return a == null ? new JsonArray() : a;
        } finally {
            in.close();
        }
    }

    @Test
    public void feedbackFromTheSettingsReachesTheServerAndAnEmptyOrMalformedOneIsRefused() throws Exception {
        PersonalTesting.signedIn("u1001", "zhangsan");
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        PersonalTesting.tap(settings.findViewById(R.id.setting_feedback_ll));
        // The tap only queues an intent; building FeedBackActivity from that intent is what runs
        // the feedback screen.
        FeedBackActivity activity = Robolectric.buildActivity(FeedBackActivity.class,
                shadowOf(settings).getNextStartedActivity()).setup().get();

        // An empty content field is refused with a toast, and the screen stays open.
        PersonalTesting.tap(activity.findViewById(R.id.feedback_send));
        assertEquals("反馈内容不能为空", PersonalTesting.lastToast());
        assertFalse(activity.isFinishing());

        ((EditText) activity.findViewById(R.id.feedback_content)).setText("首页图片加载慢");
        ((EditText) activity.findViewById(R.id.feedback_email)).setText("zhangsan");
        // Content with a badly formed address is refused too; the toast is polled through
        // StubServerRule.await until it shows.
        PersonalTesting.tap(activity.findViewById(R.id.feedback_send));
        StubServerRule.await(() -> "邮箱格式不正确".equals(PersonalTesting.lastToast()));
        assertFalse(activity.isFinishing());

        ((EditText) activity.findViewById(R.id.feedback_email)).setText("zhangsan@example.com");
        // With a well-formed address the send goes through, and the screen finishes once it has.
        PersonalTesting.tap(activity.findViewById(R.id.feedback_send));
        StubServerRule.await(activity::isFinishing);
        JsonArray records = feedbackRecords();
        // Exactly one record shows that neither refused send reached the server.
        assertEquals(1, records.size());
        assertEquals("首页图片加载慢", records.get(0).getAsJsonObject().get("content").getAsString());
        assertEquals("zhangsan", records.get(0).getAsJsonObject().get("name").getAsString());
    }

    @Test
    public void theTermsAndThePrivacyRowsOpenTheirPages() {
        PersonalTesting.visitor();
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        // Each tap queues a WebActivity intent; getNextStartedActivity removes the intent it
        // returns, so the second call gets the privacy page's intent, not the terms intent again.
        PersonalTesting.tap(settings.findViewById(R.id.tv_fuwu));
        WebActivity terms = Robolectric.buildActivity(WebActivity.class,
                shadowOf(settings).getNextStartedActivity()).setup().get();
        assertEquals("服务条款", ((TextView) terms.findViewById(R.id.tv_actionbar_title)).getText().toString());
        PersonalTesting.tap(settings.findViewById(R.id.tv_celue));
        WebActivity privacy = Robolectric.buildActivity(WebActivity.class,
                shadowOf(settings).getNextStartedActivity()).setup().get();
        assertEquals("隐私政策", ((TextView) privacy.findViewById(R.id.tv_actionbar_title)).getText().toString());
    }

    /** The preference rows of xml/more_preference, as a preference screen shows them. */
    public static class MoreActivity extends PreferenceActivity {
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            addPreferencesFromResource(R.xml.more_preference);
        }
    }

    @Test
    public void theMoreRowsShowTheCacheSizeAndOpenFeedbackAndAbout() {
        PersonalTesting.visitor();
        MoreActivity activity = Robolectric.buildActivity(MoreActivity.class).setup().get();
        Preference clean = activity.findPreference("clean");
        // getView inflates the preference's row against a ListView parent, so the custom layout's
        // textView1 title and its second text view, visible for this row, can be checked.
        View row = clean.getView(null, new ListView(activity));
        assertEquals("清除缓存", ((TextView) row.findViewById(R.id.textView1)).getText().toString());
        assertEquals(View.VISIBLE, row.findViewById(R.id.textView2).getVisibility());

        Preference feedback = activity.findPreference("feedback");
        // The listeners are called directly; each returns true to mark the click handled and must
        // have started its activity.
        assertTrue(feedback.getOnPreferenceClickListener().onPreferenceClick(feedback));
        assertEquals(FeedBackActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        Preference about = activity.findPreference("about");
        assertTrue(about.getOnPreferenceClickListener().onPreferenceClick(about));
        assertEquals(AboutActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
