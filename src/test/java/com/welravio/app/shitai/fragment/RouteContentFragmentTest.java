/*
 * Exercises the route part of a SubMainActivity opened on the 交通 section: page 1 is the
 * RouteContentFragment form, page 0 the line search. find() fills both places and taps search. A
 * valid pair starts RouteActivity and adds the pair to a history list. comeBack() stops and
 * restarts the host so the history goes through a save and a reload, which is how persistence is
 * checked. idle lets posted work, such as dialog clicks and RouteActivity's loading, finish before
 * the asserts.
 */
package com.welravio.app.shitai.fragment;

import static com.welravio.app.shitai.testing.RouteTesting.idle;
import static com.welravio.app.shitai.testing.RouteTesting.rowTexts;
import static com.welravio.app.shitai.testing.RouteTesting.string;
import static com.welravio.app.shitai.testing.RouteTesting.toastText;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.welravio.app.shitai.R;
import com.welravio.app.shitai.activity.SubMainActivity;
import com.welravio.app.shitai.activity.route.RouteActivity;
import com.welravio.app.shitai.testing.AppRunner;
import com.welravio.app.shitai.testing.HostedApplication;
import com.welravio.app.shitai.testing.RouteTesting;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

/** The 交通 section's 换乘 tab: the route form, its history, and the ways it finds; its 线路 tab. */
@RunWith(RobolectricTestRunner.class)
@Config(application = HostedApplication.class)
public class RouteContentFragmentTest {

    /**
     * Kept so comeBack can cycle the same activity the form lives in.
     */
    private ActivityController<SubMainActivity> controller;
    private SubMainActivity section;
    private RouteContentFragment form;

    @Before
    public void setUp() {
        controller = RouteTesting.openSection("交通");
        section = controller.get();
        // Page index 1 of the section is the route form; index 0 is the line tab used further
        // down.
        form = (RouteContentFragment) RouteTesting.page(section, 1);
    }

    @After
    public void tearDown() {
        // Undoes RouteTesting's setup after every test, whether it passed or failed.
        RouteTesting.reset();
    }

    private EditText field(int id) {
        return (EditText) form.getView().findViewById(id);
    }

    private void find(String start, String stop) {
        field(R.id.content_route_et_start).setText(start);
        field(R.id.content_route_et_stop).setText(stop);
        // The click is handled synchronously. A complete pair starts RouteActivity and is
        // recorded; an empty field shows a toast instead.
        form.getView().findViewById(R.id.content_route_bt_find).performClick();
    }

    private ListView history() {
        return (ListView) form.getView().findViewById(R.id.content_route_listview);
    }

    /** Leaves the section (the form saves its history) and comes back (the form reads it). */
    private void comeBack() {
        controller.pause().stop();
        controller.restart().resume();
    }

    @Test
    public void theFormKeepsItsHistorySwapsAndClearsIt() {
        find("火车站", "九华广场");
        Intent route = shadowOf(section).getNextStartedActivity();
        assertEquals(RouteActivity.class.getName(), route.getComponent().getClassName());
        assertEquals("火车站", route.getStringExtra("INTENT_KEY_MAP_START"));
        assertEquals("九华广场", route.getStringExtra("INTENT_KEY_MAP_END"));
        find("池州学院", "杏花村");

        comeBack();
        // Rows are in first-search order, each drawn as "start → stop", so the 火车站 search is row
        // 0.
        assertArrayEquals(new String[]{"火车站 → 九华广场", "池州学院 → 杏花村"}, rowTexts(history(), 0));
        // Tapping row 0 puts 火车站 and 九华广场 back into the fields, and the swap button then exchanges
        // them.
        history().performItemClick(null, 0, 0);
        form.getView().findViewById(R.id.content_route_bt_change).performClick();
        assertEquals("九华广场", field(R.id.content_route_et_start).getText().toString());
        assertEquals("火车站", field(R.id.content_route_et_stop).getText().toString());

        form.getView().findViewById(R.id.content_route_bt_clean).performClick();
        // Clearing asks for confirmation first; the list empties only after the positive button,
        // and idle lets its handler run.
        AlertDialog confirm = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(0, history().getAdapter().getCount());
        // A second comeBack shows that the empty history was saved, not just that the adapter was
        // cleared.
        comeBack();
        assertEquals(0, history().getAdapter().getCount());
    }

    @Test
    public void anEmptyPlaceIsAskedForAndKeptOutOfHistory() {
        find("", "九华广场");
        assertEquals(string(R.string.bus_input_start_point), toastText());
        find("火车站", "");
        assertEquals(string(R.string.bus_input_end_point), toastText());
        // Neither incomplete search started RouteActivity or added a row.
        assertNull(shadowOf(section).getNextStartedActivity());
        assertEquals(0, history().getAdapter().getCount());
    }

    @Test
    public void aRouteIsKeptOnceAndALongPressDropsIt() {
        find("火车站", "九华广场");
        find("池州学院", "杏花村");
        // Searching the first pair again still leaves two rows in their original order, so a
        // repeat is neither added nor moved.
        find("火车站", "九华广场");
        assertArrayEquals(new String[]{"火车站 → 九华广场", "池州学院 → 杏花村"}, rowTexts(history(), 0));

        // Calls the long-press listener directly for position 0, dropping the 火车站 row; comeBack
        // then shows the removal was saved.
        history().getOnItemLongClickListener().onItemLongClick(history(), null, 0, 0);
        comeBack();
        assertArrayEquals(new String[]{"池州学院 → 杏花村"}, rowTexts(history(), 0));
    }

    @Test
    public void theWaysBetweenTheTwoPlacesAreListed() {
        find("火车站", "九华广场");
        RouteActivity ways = Robolectric.buildActivity(RouteActivity.class,
                shadowOf(section).getNextStartedActivity()).setup().get();
        idle();
        // The ways for this pair are 11路 then 1路, read from each row's title view.
        assertArrayEquals(new String[]{"11路", "1路"}, rowTexts(
                (ListView) ways.findViewById(R.id.list_view_route), R.id.tv_content_item_bus_path_title));
    }

    @Test
    public void theLineTabFindsTheTypedLine() {
        View lines = RouteTesting.page(section, 0).getView();
        ((EditText) lines.findViewById(R.id.content_line_et)).setText("5路");
        lines.findViewById(R.id.content_line_bt_find).performClick();
        // awaitText waits for the asynchronous answer: the line name, a blank line, then its stops
        // and first and last times.
        AppRunner.awaitText(lines, "5路\n\n汽车站—解放路—会展中心，首班6:30 末班21:30\n");
    }

    @Test
    public void anUnknownPlaceIsReported() {
        find("火星基地", "九华广场");
        RouteActivity ways = Robolectric.buildActivity(RouteActivity.class,
                shadowOf(section).getNextStartedActivity()).setup().get();
        idle();
        // An unknown start place gives the not-found toast and an empty list.
        assertEquals(string(R.string.bus_not_find_start_point), toastText());
        assertEquals(0, ((ListView) ways.findViewById(R.id.list_view_route)).getAdapter().getCount());
    }
}
