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
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.welravio.app.shitai.R;
import com.welravio.app.shitai.activity.route.RouteActivity;
import com.welravio.app.shitai.testing.RouteTesting;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

/** The 换乘 tab of a traffic section: the route form, its history, and the ways it finds. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class RouteContentFragmentTest {

    private RouteContentFragment form;
    private FragmentActivity host;

    @Before
    public void setUp() {
        RouteTesting.setPosition(null);
        RouteTesting.freshPreferences();
        form = new RouteContentFragment();
        host = RouteTesting.host(form);
    }

    @After
    public void tearDown() {
        RouteTesting.reset();
    }

    private EditText field(int id) {
        return (EditText) form.getView().findViewById(id);
    }

    private void find(String start, String stop) {
        field(R.id.content_route_et_start).setText(start);
        field(R.id.content_route_et_stop).setText(stop);
        form.getView().findViewById(R.id.content_route_bt_find).performClick();
    }

    private ListView history() {
        return (ListView) form.getView().findViewById(R.id.content_route_listview);
    }

    /** Leaves the form (it saves its history) and comes back to a new one (it reads it). */
    private void reopen() {
        host.getSupportFragmentManager().beginTransaction().remove(form).commitNow();
        form = new RouteContentFragment();
        host.getSupportFragmentManager().beginTransaction().add(0x7f0a7001, form).commitNow();
    }

    @Test
    public void theFormKeepsItsHistorySwapsAndClearsIt() {
        find("火车站", "九华广场");
        Intent route = shadowOf(host).getNextStartedActivity();
        assertEquals(RouteActivity.class.getName(), route.getComponent().getClassName());
        assertEquals("火车站", route.getStringExtra("INTENT_KEY_MAP_START"));
        assertEquals("九华广场", route.getStringExtra("INTENT_KEY_MAP_END"));
        find("池州学院", "杏花村");

        reopen();
        assertArrayEquals(new String[]{"火车站 → 九华广场", "池州学院 → 杏花村"}, rowTexts(history(), 0));
        history().performItemClick(null, 0, 0);
        form.getView().findViewById(R.id.content_route_bt_change).performClick();
        assertEquals("九华广场", field(R.id.content_route_et_start).getText().toString());
        assertEquals("火车站", field(R.id.content_route_et_stop).getText().toString());

        form.getView().findViewById(R.id.content_route_bt_clean).performClick();
        AlertDialog confirm = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(0, history().getAdapter().getCount());
        reopen();
        assertEquals(0, history().getAdapter().getCount());
    }

    @Test
    public void anEmptyPlaceIsAskedForAndKeptOutOfHistory() {
        find("", "九华广场");
        assertEquals(string(R.string.bus_input_start_point), toastText());
        find("火车站", "");
        assertEquals(string(R.string.bus_input_end_point), toastText());
        assertNull(shadowOf(host).getNextStartedActivity());
        assertEquals(0, history().getAdapter().getCount());
    }

    @Test
    public void aRouteIsKeptOnceAndALongPressDropsIt() {
        find("火车站", "九华广场");
        find("池州学院", "杏花村");
        find("火车站", "九华广场");
        assertArrayEquals(new String[]{"火车站 → 九华广场", "池州学院 → 杏花村"}, rowTexts(history(), 0));

        history().getOnItemLongClickListener().onItemLongClick(history(), null, 0, 0);
        reopen();
        assertArrayEquals(new String[]{"池州学院 → 杏花村"}, rowTexts(history(), 0));
    }

    @Test
    public void theWaysBetweenTheTwoPlacesAreListed() {
        find("火车站", "九华广场");
        RouteActivity ways = Robolectric.buildActivity(RouteActivity.class,
                shadowOf(host).getNextStartedActivity()).setup().get();
        idle();
        assertArrayEquals(new String[]{"11路", "1路"},
                rowTexts((ListView) ways.findViewById(R.id.lv_route_new), R.id.tv_content_item_bus_path_title));
    }

    @Test
    public void anUnknownPlaceIsReported() {
        find("火星基地", "九华广场");
        RouteActivity ways = Robolectric.buildActivity(RouteActivity.class,
                shadowOf(host).getNextStartedActivity()).setup().get();
        idle();
        assertEquals(string(R.string.bus_not_find_start_point), toastText());
        assertEquals(View.VISIBLE, ways.findViewById(R.id.id_loading_nodata).getVisibility());
        assertEquals(0, ((ListView) ways.findViewById(R.id.lv_route_new)).getAdapter().getCount());
    }
}
