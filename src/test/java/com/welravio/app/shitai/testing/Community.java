/*
 * Supports the community tests against the stub server. freshStatics and signIn prepare app state
 * before launch. feed, post, comment and upload write to the server over plain HTTP, as the app
 * would. inspect reads back what the server stored. The remaining helpers work the running app:
 * they open the 报料 tab or a 分类 entry, find list rows and items by text, and operate dialogs and
 * toasts. Every wait goes through AppRunner.await, so the main looper keeps running while the
 * server answers.
 */
package com.welravio.app.shitai.testing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.welravio.app.shitai.R;
import com.welravio.app.shitai.activity.MainActivity;
import com.welravio.app.shitai.activity.SubMainActivity;
import com.welravio.app.shitai.common.MomentsDownloadManager;
import com.welravio.app.shitai.common.PreferenceUtil;
import com.welravio.app.shitai.fragment.PostListContentFragment;
import com.welravio.app.shitai.model.DataProviderContent;
import com.welravio.app.shitai.model.DataProviderFollowContent;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * Helpers of the community tests (reports, posts, comments, the lottery): a member signed in as
 * LoginActivity leaves it, posts made on the stand-in server, and the 报料 tab of the running app.
 */
public final class Community {

    /**
     * Static helpers only; the class is never instantiated.
     */
    private Community() {
    }

    /**
     * The lists, comments and downloads the app keeps in statics, which outlive an earlier
     * test's app; a phone starts each run without them.
     */
    public static void freshStatics() {
        // Clearing these fields makes the next access build new instances, so each test starts
        // with empty lists and downloads. Call this before launching the app.
        ReflectionHelpers.setStaticField(DataProviderContent.class, "instance", null);
        ReflectionHelpers.setStaticField(DataProviderFollowContent.class, "instance", null);
        ReflectionHelpers.setStaticField(MomentsDownloadManager.class, "mDownManager", null);
    }

    /** Stores a signed-in member (u1001 张三, u1002 李四 …) as LoginActivity does. */
    public static void signIn(String uid, String name) {
        // Writes the keys that mark a member as signed in. The token is "tok-" plus the uid, the
        // same value feed sends as its Authorization header.
        PreferenceUtil sp = PreferenceUtil.getInstance(RuntimeEnvironment.getApplication());
        sp.setString("preference_user_id", uid);
        sp.setString("preference_user_name", name);
        sp.setString("preference_users_token", "tok-" + uid);
        sp.setBoolean("preference_key_is_login", true);
    }

    /** Sends json to the stand-in's feed API as member uid; its answer. */
    public static JsonObject feed(String uid, String json) throws Exception {
        // The URL is built from the server's base URL on every call, so it follows whichever
        // server HostedApplication currently holds.
        HttpURLConnection c = (HttpURLConnection) new URL(HostedApplication.server().getBaseUrl()
                + "/api/feed").openConnection();
        // Setting output on HttpURLConnection turns the request into a POST.
        c.setDoOutput(true);
        c.setRequestProperty("Authorization", "tok-" + uid);
        // The body is a form with one field, json, holding the URL-encoded JSON text. The request
        // is sent when the input stream is first read.
        c.getOutputStream().write(("json=" + URLEncoder.encode(json, "UTF-8")).getBytes("UTF-8"));
        // Parses the reply as a JSON object; a reply that is not a JSON object makes this throw.
        return JsonParser.parseString(new String(read(c.getInputStream()), "UTF-8")).getAsJsonObject();
    }

    /** A text post of member uid in a category of the 报料 menu; its id. */
    public static String post(String uid, String categoryId, String text) throws Exception {
        // The JSON is built by string concatenation, so categoryId and text go into it exactly as
        // given.
        JsonObject answer = feed(uid, "{\"terminal\":\"android\",\"mode\":\"publish\",\"menuId\":\"expose\","
                + "\"categoryId\":\"" + categoryId + "\",\"memberId\":\"" + uid + "\",\"content\":\"" + text + "\"}");
        // Fails the test unless the server reports success, so the id returned always belongs to a
        // stored post.
        assertEquals("success", answer.get("status").getAsString());
        return answer.get("id").getAsString();
    }

    /** A comment of member uid on the 报料 post with id. */
    public static void comment(String uid, String id, String text) throws Exception {
        // Uses mode sendfollow on the post's id. The server's answer is discarded, so a failed
        // comment only shows up in later checks.
        feed(uid, "{\"terminal\":\"android\",\"mode\":\"sendfollow\",\"menuId\":\"expose\",\"id\":\""
                + id + "\",\"memberId\":\"" + uid + "\",\"content\":\"" + text + "\"}");
    }

    /** Sends a file's bytes to the stand-in's upload endpoint (path and query), as UploadImage does. */
    public static void upload(String pathAndQuery, byte[] data) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(HostedApplication.server().getBaseUrl()
                + pathAndQuery).openConnection();
        c.setDoOutput(true);
        // The bytes form the whole request body, with no form encoding.
        c.getOutputStream().write(data);
        // Reading the response code sends the request; any status other than 200 fails the test.
        assertEquals(200, c.getResponseCode());
    }

    /** Whether one of the app's toasts (ToastUtil's, with their own view) said text. */
    public static boolean toastShown(String text) {
        // Searches every toast shown since the app started, not only the latest, so a toast that
        // has already been replaced still counts.
        for (Toast toast : shadowOf(RuntimeEnvironment.getApplication()).getShownToasts()) {
            // Toasts without a custom view, or whose view lacks toast_tv, are passed over instead
            // of failing.
            TextView tv = toast.getView() == null ? null : (TextView) toast.getView().findViewById(R.id.toast_tv);
            if (tv != null && text.equals(tv.getText().toString())) {
                return true;
            }
        }
        return false;
    }

    /** Waits for one of the app's toasts to say text. */
    public static void awaitToast(final String text) {
        AppRunner.await(new AppRunner.Condition() {
            @Override
            public boolean met() {
                return toastShown(text);
            }
        });
    }

    /** What the stand-in keeps of its own state, at /_stub/<what>. */
    public static String inspect(String what) throws Exception {
        // Returns the body of a GET on /_stub/ plus the given path, as UTF-8 text.
        return new String(read(new URL(HostedApplication.server().getBaseUrl() + "/_stub/" + what).openStream()), "UTF-8");
    }

    /** All of in, which is then closed. */
    public static byte[] read(InputStream in) throws Exception {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            // Reads in 8 KB chunks until read returns -1 at the end of the stream.
            for (int n; (n = in.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        } finally {
            // Closes the stream even when reading fails, since callers pass streams they never
            // close themselves.
            in.close();
        }
    }

    /** The app launched as its host does, on its 报料 tab with the post list of tab page shown. */
    public static ActivityController<MainActivity> openExposeTab(int page) {
        // Launches through StartActivity as a device would, so MainActivity starts with the Intent
        // StartActivity built.
        ActivityController<MainActivity> controller = AppRunner.launch(null);
        final MainActivity main = controller.get();
        // fl_tab_4 is the tab this helper treats as 报料. Its pages are filled in only after the
        // click, hence the wait below.
        AppRunner.find(main, R.id.fl_tab_4).performClick();
        AppRunner.await(new AppRunner.Condition() {
            @Override
            public boolean met() {
                ViewPager pager = (ViewPager) main.findViewById(R.id.pager);
                // Holds only once the pager exists, has an adapter, and that adapter has at least
                // one page.
                return pager != null && pager.getAdapter() != null && pager.getAdapter().getCount() > 0;
            }
        });
        ((ViewPager) main.findViewById(R.id.pager)).setCurrentItem(page, false);
        // Jumps to the page without animation, then runs the looper once so the page's fragment
        // can attach.
        AppRunner.idle();
        return controller;
    }

    /**
     * The screen the 分类 tab's entry titled title opens (SubMainActivity for the community
     * entries), started from the running app.
     */
    public static ActivityController<SubMainActivity> openFindEntry(final MainActivity main, final String title) {
        AppRunner.find(main, R.id.fl_tab_3).performClick();
        // Waits until the title appears anywhere on screen, which means the 分类 menus have been
        // built.
        AppRunner.awaitText(main.getWindow().getDecorView(), title);
        ViewGroup container = (ViewGroup) main.findViewById(R.id.fragment_find_container_linear);
        for (int i = 0; i < container.getChildCount(); i++) {
            GridView grid = (GridView) container.getChildAt(i).findViewById(R.id.fragment_find_menu_grid);
            // A container child without a menu grid yields null and is skipped.
            for (int j = 0; grid != null && j < grid.getChildCount(); j++) {
                // texts puts a newline after each text, so this matches a cell whose first visible
                // text is exactly the title. For example, 公交 matches a cell reading 公交 and then
                // more lines, but not one whose first line is 公交线路.
                if (AppRunner.texts(grid.getChildAt(j)).startsWith(title + "\n")) {
                    // Clears activities started earlier, so the Intent read next comes from this
                    // click.
                    shadowOf(main).clearNextStartedActivities();
                    grid.performItemClick(grid.getChildAt(j), j, grid.getItemIdAtPosition(j));
                    Intent next = shadowOf(main).getNextStartedActivity();
                    assertEquals(SubMainActivity.class.getName(), next.getComponent().getClassName());
                    return Robolectric.buildActivity(SubMainActivity.class, next).setup();
                }
            }
        }
        // Reached when no grid holds a cell titled with the given title.
        throw new AssertionError("no entry " + title);
    }

    /** The view of root, or under it, whose text is text. */
    public static View withText(View root, String text) {
        // An exact, whole-text match that ignores visibility, unlike AppRunner.texts.
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                // Depth-first search; the first match in child order wins.
                View v = withText(((ViewGroup) root).getChildAt(i), text);
                if (v != null) {
                    return v;
                }
            }
        }
        return null;
    }

    /** The post list on page of the 报料 tab. */
    public static PostListContentFragment exposePage(MainActivity main, int page) {
        ViewPager pager = (ViewPager) main.findViewById(R.id.pager);
        // The cast assumes the pager uses a FragmentPagerAdapter of PostListContentFragment pages.
        return (PostListContentFragment) ((FragmentPagerAdapter) pager.getAdapter()).getItem(page);
    }

    /** Waits for the row of list that shows text, and gives it. */
    public static View awaitRow(final Fragment list, final String text) {
        final View[] row = new View[1];
        AppRunner.await(new AppRunner.Condition() {
            @Override
            public boolean met() {
                // Searches again on every round, because rows are laid out, and replaced, as the
                // list updates.
                row[0] = row(list, text);
                return row[0] != null;
            }
        });
        return row[0];
    }

    /**
     * Waits until the list holds the post with text, scrolls its row to the top and gives the
     * row.
     */
    public static View showRow(final PostListContentFragment list, final String text) {
        AppRunner.await(new AppRunner.Condition() {
            @Override
            public boolean met() {
                // Waits on the list's data rather than its rows, because a post can be loaded but
                // scrolled out of view.
                return indexOf(list, text) >= 0;
            }
        });
        ListView lv = listView(list);
        // ListView positions count header views, such as the pull-to-refresh header, before the
        // items. For example, item 3 behind 1 header is position 4.
        lv.setSelection(indexOf(list, text) + lv.getHeaderViewsCount());
        // Lets the list lay out after the jump, so the row becomes one of its children.
        AppRunner.idle();
        return awaitRow(list, text);
    }

    /** The place of the post with text in the list's items, or -1. */
    public static int indexOf(PostListContentFragment list, String text) {
        if (list.getListItems() != null) {
            for (int i = 0; i < list.getListItems().size(); i++) {
                // Compares each item's content exactly and returns the first match.
                if (text.equals(list.getListItems().get(i).getContent())) {
                    return i;
                }
            }
        }
        return -1;
    }

    /** The row of list that shows text, or null. */
    public static View row(Fragment list, String text) {
        // A fragment not yet given its view has no rows to search.
        if (list.getView() == null) {
            return null;
        }
        ListView lv = listView(list);
        // Searches only the rows currently laid out, so a post scrolled out of view is not found;
        // showRow scrolls first for that reason.
        for (int i = 0; i < lv.getChildCount(); i++) {
            View child = lv.getChildAt(i);
            if (AppRunner.texts(child).contains(text)) {
                return child;
            }
        }
        return null;
    }

    /** The list view of a list fragment. */
    public static ListView listView(Fragment list) {
        // PullToRefreshListView wraps the real ListView, which getRefreshableView returns.
        return ((PullToRefreshListView) list.getView().findViewById(R.id.id_content_listview)).getRefreshableView();
    }

    /** Presses the button of the dialog shown last (BUTTON_POSITIVE …). */
    public static void pressDialogButton(int which) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        ((AlertDialog) dialog).getButton(which).performClick();
        AppRunner.idle();
    }

    /** Taps the row of position in the list of the dialog shown last. */
    public static void pickInLatestDialog(int position) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        ListView list = (ListView) dialog.findViewById(R.id.custom_common_dialog_list);
        // Makes the ListView create its item views, so getChildAt returns a view for the position.
        shadowOf(list).populateItems();
        list.performItemClick(list.getChildAt(position), position, list.getItemIdAtPosition(position));
        // Runs what the tap posted to the looper before the test continues.
        AppRunner.idle();
    }

    /** The class of the screen the activity started next, or null. */
    public static String nextStarted(Activity activity) {
        // Takes the Intent out of the queue, so a second call returns the next started activity or
        // null.
        Intent i = shadowOf(activity).getNextStartedActivity();
        // Also null for an Intent that names no component.
        return i == null || i.getComponent() == null ? null : i.getComponent().getClassName();
    }
}
