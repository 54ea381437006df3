/*
 * Drives the nearby-stops tab, which locates the device when the section opens and lists the stops
 * around that fix. Every test sets the position through RouteTesting.setPosition before opening
 * the section, so there is no shared setUp. idle then lets the fix and the stop search finish. A
 * tapped stop becomes a route request; its recorded intent is checked and then used to build
 * RouteNewActivity.
 */
package com.welravio.app.shitai.fragment;

import static com.welravio.app.shitai.testing.RouteTesting.idle;
import static com.welravio.app.shitai.testing.RouteTesting.rowTexts;
import static com.welravio.app.shitai.testing.RouteTesting.string;
import static com.welravio.app.shitai.testing.RouteTesting.toastText;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.amap.api.services.core.LatLonPoint;
import com.welravio.app.shitai.R;
import com.welravio.app.shitai.activity.SubMainActivity;
import com.welravio.app.shitai.route.RouteNewActivity;
import com.welravio.app.shitai.testing.HostedApplication;
import com.welravio.app.shitai.testing.RouteTesting;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The 公交 section's 附近 tab: bus stops near the current position, and a route to one of them. */
@RunWith(RobolectricTestRunner.class)
@Config(application = HostedApplication.class)
public class BusNearbyFragmentTest {

    private SubMainActivity section;

    @After
    public void tearDown() {
        RouteTesting.reset();
    }

    /** The 附近 tab of the 公交 section, opened with the location stand-in set to position. */
    private BusNearbyFragment nearby(String position) {
        // The position is a "latitude,longitude" string, as the callers below pass it, and it is
        // set before the section opens.
        RouteTesting.setPosition(position);
        section = RouteTesting.openSection("公交").get();
        BusNearbyFragment nearby = (BusNearbyFragment) RouteTesting.page(section, 0);
        idle();
        return nearby;
    }

    @Test
    public void listsTheStopsNearThePositionAndRoutesToATappedOne() {
        // beside the railway station
        BusNearbyFragment nearby = nearby("30.6380,117.5150");
        ListView list = (ListView) nearby.getView().findViewById(R.id.lv_bus_nearby);
        // within 3 km, nearest first
        assertArrayEquals(new String[]{"火车站", "池州学院", "平天湖", "开发区"},
                rowTexts(list, R.id.tv_content_item_bus_station));
        // Once the list is filled, the loading background is gone.
        assertEquals(View.GONE, nearby.getView().findViewById(R.id.id_laoding_bg).getVisibility());

        // Row 1 is 池州学院. The route starts at the fix and ends at that stop, so the start latitude
        // is the position's 30.6380 and the end carries the stop's 30.6480.
        list.performItemClick(null, 1, 1);
        Intent route = shadowOf(section).getNextStartedActivity();
        assertEquals(RouteNewActivity.class.getName(), route.getComponent().getClassName());
        LatLonPoint start = route.getParcelableExtra("INTENT_KEY_MAP_START");
        LatLonPoint end = route.getParcelableExtra("INTENT_KEY_MAP_END");
        assertEquals(30.6380, start.getLatitude(), 1e-9);
        assertEquals(30.6480, end.getLatitude(), 1e-9);
        // The mode extra must be 3 here; 0 is only the default returned when the extra is absent.
        assertEquals(3, route.getIntExtra("intent_key_param_mode", 0));

        // Building RouteNewActivity from the same intent and idling shows that the request yields
        // bus ways, with 1路 first.
        RouteNewActivity ways = Robolectric.buildActivity(RouteNewActivity.class, route).setup().get();
        idle();
        assertEquals("1路", rowTexts((ListView) ways.findViewById(R.id.list_view_route),
                R.id.tv_content_item_bus_path_title)[0]);
    }

    @Test
    public void aFailedFixOrNoStopNearbyShowsItsStateAndToast() {
        // A text that is not a coordinate pair makes the fix fail, which shows a failure toast and
        // the error view.
        BusNearbyFragment failed = nearby("not a position");
        assertEquals(string(R.string.location_failure), toastText());
        assertEquals(View.VISIBLE, failed.getView().findViewById(R.id.id_loading_error).getVisibility());
        // Reset between the two cases so the second opening starts as a fresh test would, before
        // the position is set again.
        RouteTesting.reset();

        // in the countryside, far from every stop
        BusNearbyFragment none = nearby("30.8000,117.3000");
        assertEquals(string(R.string.bus_not_find_station), toastText());
        assertEquals(View.VISIBLE, none.getView().findViewById(R.id.id_loading_nodata).getVisibility());
    }
}
