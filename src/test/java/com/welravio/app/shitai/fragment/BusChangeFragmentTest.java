/*
 * Drives the bus transfer tab end to end. Each test opens the section through RouteTesting, takes
 * one pager page as BusChangeFragment, fills the start and end fields, clicks search and reads the
 * result list. Robolectric only records the activities the app starts. The tests read each
 * recorded intent back and build the map and step screens from it, so every screen gets exactly
 * the extras the previous one put in.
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

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.services.core.LatLonPoint;
import com.welravio.app.shitai.R;
import com.welravio.app.shitai.activity.SubMainActivity;
import com.welravio.app.shitai.route.BusRouteDetailActivity;
import com.welravio.app.shitai.route.BusRouteMapActivity;
import com.welravio.app.shitai.testing.HostedApplication;
import com.welravio.app.shitai.testing.RouteTesting;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The 公交 section's 换乘 tab: bus ways from one place to another, a way on the map and its steps. */
@RunWith(RobolectricTestRunner.class)
@Config(application = HostedApplication.class)
public class BusChangeFragmentTest {

    private SubMainActivity section;
    private BusChangeFragment change;

    @Before
    public void setUp() {
        section = RouteTesting.openSection("公交").get();
        // Page index 2 of the section's pager holds the transfer tab; the cast fails if the page
        // order changes.
        change = (BusChangeFragment) RouteTesting.page(section, 2);
    }

    @After
    public void tearDown() {
        RouteTesting.reset();
    }

    /**
     * Both fields are set before the click so the search reads the pair together. idle then runs
     * the queued search work, so the list is filled, or left without an adapter, before it is
     * returned.
     */
    private ListView search(String begin, String end) {
        ((EditText) change.getView().findViewById(R.id.ed_bus_change_begin)).setText(begin);
        ((EditText) change.getView().findViewById(R.id.ed_bus_change_end)).setText(end);
        change.getView().findViewById(R.id.bt_bus_change_search).performClick();
        idle();
        return (ListView) change.getView().findViewById(R.id.list_view_bus_change);
    }

    @Test
    public void aTransferListsWaysAndAWayShowsOnTheMapWithItsSteps() {
        ListView ways = search("火车站", "九华广场");
        // Two ways are expected for this pair, in this order. Row 0's description joins duration,
        // distance and walking length with bars.
        assertArrayEquals(new String[]{"11路", "1路"}, rowTexts(ways, R.id.tv_content_item_bus_path_title));
        assertEquals("17分钟 | 5.2公里 | 步行70米", rowTexts(ways, R.id.tv_content_item_bus_path_desc)[0]);

        ways.performItemClick(null, 0, 0);
        // The item click only records the map intent on the section; it is read back here and
        // passed to buildActivity.
        Intent mapIntent = shadowOf(section).getNextStartedActivity();
        BusRouteMapActivity map = Robolectric.buildActivity(BusRouteMapActivity.class, mapIntent)
                .setup().get();
        assertEquals("17分钟(5.2公里)",
                ((TextView) map.findViewById(R.id.activity_bus_route_map_time)).getText().toString());

        // Tapping the map's bottom bar starts the step list, which is recorded and built the same
        // way.
        map.findViewById(R.id.bottom_layout).performClick();
        Intent detailIntent = shadowOf(map).getNextStartedActivity();
        BusRouteDetailActivity detail = Robolectric.buildActivity(BusRouteDetailActivity.class,
                detailIntent).setup().get();
        // The first expected row joins the way's title and description with a newline. The second
        // names the line with its direction, then the stops ridden and their count.
        assertArrayEquals(new String[]{"11路\n17分钟 | 5.2公里 | 步行70米",
                        "乘坐11路(火车站--汽车站)：火车站 → 九华广场（2站）"},
                rowTexts((ListView) detail.findViewById(R.id.list_view_route), 0));
    }

    @Test
    public void anUnknownPlaceIsReportedAndNoWayIsSought() {
        ListView ways = search("火星基地", "九华广场");
        assertEquals(string(R.string.bus_not_find_start_point), toastText());
        // An unknown place stops the search before any list is bound, so the adapter stays null
        // rather than empty.
        assertNull(ways.getAdapter());

        // This case uses a known start, so the check reaches the end point's lookup.
        ways = search("火车站", "火星基地");
        assertEquals(string(R.string.bus_not_find_end_point), toastText());
        assertNull(ways.getAdapter());
    }

    @Test
    public void anEmptyPlaceIsAskedFor() {
        // Blank fields are refused with their own prompts, distinct from the not-found toasts
        // above.
        search("", "九华广场");
        assertEquals(string(R.string.bus_input_start_point), toastText());
        search("火车站", "");
        assertEquals(string(R.string.bus_input_end_point), toastText());
    }

    @Test
    public void myPositionStartsAtTheAddressOfTheAppsFix() {
        ListView ways = search("我的位置", "火车站");
        ways.performItemClick(null, 0, 0);
        // The resolved start travels in the INTENT_KEY_MAP_START extra of the intent that the row
        // click records.
        LatLonPoint start = shadowOf(section).getNextStartedActivity()
                .getParcelableExtra("INTENT_KEY_MAP_START");
        // the app located itself at its start, at the address of 长江中路
        assertEquals(30.6655, start.getLatitude(), 1e-9);
        assertEquals(117.4872, start.getLongitude(), 1e-9);
    }
}
