package com.welravio.app.shitai.fragment;

import static com.welravio.app.shitai.testing.RouteTesting.idle;
import static com.welravio.app.shitai.testing.RouteTesting.rowTexts;
import static com.welravio.app.shitai.testing.RouteTesting.string;
import static com.welravio.app.shitai.testing.RouteTesting.toastText;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ListView;

import com.amap.api.services.core.LatLonPoint;
import com.welravio.app.shitai.R;
import com.welravio.app.shitai.route.RouteNewActivity;
import com.welravio.app.shitai.testing.RouteTesting;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The 附近 tab: bus stops near the current position, and a route to one of them. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BusNearbyFragmentTest {

    @After
    public void tearDown() {
        RouteTesting.reset();
    }

    @Test
    public void listsTheStopsNearThePositionAndRoutesToATappedOne() {
        // beside the railway station
        RouteTesting.setPosition("30.6380,117.5150");
        BusNearbyFragment fragment = new BusNearbyFragment();
        FragmentActivity host = RouteTesting.host(fragment);
        idle();

        ListView list = (ListView) fragment.getView().findViewById(R.id.lv_bus_nearby);
        // within 3 km, nearest first
        assertArrayEquals(new String[]{"火车站", "池州学院", "平天湖", "开发区"},
                rowTexts(list, R.id.tv_content_item_bus_station));
        assertEquals(View.GONE, fragment.getView().findViewById(R.id.id_laoding_bg).getVisibility());

        list.performItemClick(null, 1, 1);
        Intent route = shadowOf(host).getNextStartedActivity();
        assertEquals(RouteNewActivity.class.getName(), route.getComponent().getClassName());
        LatLonPoint start = route.getParcelableExtra("INTENT_KEY_MAP_START");
        LatLonPoint end = route.getParcelableExtra("INTENT_KEY_MAP_END");
        assertEquals(30.6380, start.getLatitude(), 1e-9);
        assertEquals(30.6480, end.getLatitude(), 1e-9);
        assertEquals(3, route.getIntExtra("intent_key_param_mode", 0));

        RouteNewActivity ways = Robolectric.buildActivity(RouteNewActivity.class, route).setup().get();
        idle();
        String[] titles = rowTexts((ListView) ways.findViewById(R.id.lv_route_new),
                R.id.tv_content_item_bus_path_title);
        assertTrue(titles.length > 0);
        assertEquals("1路", titles[0]);
    }

    @Test
    public void aFailedFixOrNoStopNearbyShowsItsStateAndToast() {
        RouteTesting.setPosition("not a position");
        BusNearbyFragment failed = new BusNearbyFragment();
        RouteTesting.host(failed);
        idle();
        assertEquals(string(R.string.location_failure), toastText());
        assertEquals(View.VISIBLE, failed.getView().findViewById(R.id.id_loading_error).getVisibility());
        RouteTesting.reset();

        // in the countryside, far from every stop
        RouteTesting.setPosition("30.8000,117.3000");
        BusNearbyFragment none = new BusNearbyFragment();
        RouteTesting.host(none);
        idle();
        assertEquals(string(R.string.bus_not_find_station), toastText());
        assertEquals(View.VISIBLE, none.getView().findViewById(R.id.id_loading_nodata).getVisibility());
    }
}
