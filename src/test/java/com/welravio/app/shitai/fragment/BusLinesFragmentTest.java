/*
 * Drives the bus line tab. Each test types a line name into the section's line page, clicks search
 * and drains queued work with idle. It then follows a result into the stop list, and a stop into
 * the map. Each screen is built from the intent the previous one recorded. The map check walks the
 * markers on screen and splits them by whether their info window is open.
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

import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.Marker;
import com.welravio.app.shitai.R;
import com.welravio.app.shitai.activity.SubMainActivity;
import com.welravio.app.shitai.route.BusLineListActivity;
import com.welravio.app.shitai.route.BusLineMapActivity;
import com.welravio.app.shitai.testing.HostedApplication;
import com.welravio.app.shitai.testing.RouteTesting;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The 公交 section's 路线 tab: bus lines by name, a line's stops, and the line on the map. */
@RunWith(RobolectricTestRunner.class)
@Config(application = HostedApplication.class)
public class BusLinesFragmentTest {

    private SubMainActivity section;
    private BusLinesFragment lines;

    @Before
    public void setUp() {
        section = RouteTesting.openSection("公交").get();
        // Page index 1 of the pager holds the line tab.
        lines = (BusLinesFragment) RouteTesting.page(section, 1);
    }

    @After
    public void tearDown() {
        RouteTesting.reset();
    }

    private ListView search(String lineName) {
        ((EditText) lines.getView().findViewById(R.id.ed_bus_line)).setText(lineName);
        lines.getView().findViewById(R.id.bt_bus_line).performClick();
        idle();
        return (ListView) lines.getView().findViewById(R.id.list_view_bus_line);
    }

    @Test
    public void aLineNameListsItsLinesWhoseStopsAndMapShow() {
        ListView found = search("3路");
        // One line name yields one row per direction, each shown as start--end.
        assertArrayEquals(new String[]{"3路(百荷公园--汽车站)", "3路(汽车站--百荷公园)"},
                rowTexts(found, R.id.tv_content_item_bus_line_name));

        // Row 1 is the direction that starts at 汽车站, which is why the stop list below begins
        // there.
        found.performItemClick(null, 1, 1);
        Intent stopsIntent = shadowOf(section).getNextStartedActivity();
        BusLineListActivity stops = Robolectric.buildActivity(BusLineListActivity.class, stopsIntent)
                .setup().get();
        ListView stopList = (ListView) stops.findViewById(R.id.list_view_activity_bus_line_list);
        assertArrayEquals(new String[]{"汽车站", "九华广场", "长江中路", "百荷公园"},
                rowTexts(stopList, R.id.tv_content_item_bus_station));

        // Position 2 is 长江中路, the third stop of this direction.
        stopList.performItemClick(null, 2, 2);
        Intent mapIntent = shadowOf(stops).getNextStartedActivity();
        BusLineMapActivity map = Robolectric.buildActivity(BusLineMapActivity.class, mapIntent)
                .setup().get();
        MapView mapView = (MapView) map.findViewById(R.id.activity_bus_line_map);
        // the line's four stops, and the tapped one marked with its bubble open
        Marker marked = null;
        int stopMarkers = 0;
        // A marker with its info window open is taken as the tapped stop, and every other marker
        // counts as a stop marker. If no window were open, marked would stay null and the title
        // check would fail with a NullPointerException.
        for (Marker m : mapView.getMap().getMapScreenMarkers()) {
            if (m.isInfoWindowShown()) {
                marked = m;
            } else {
                stopMarkers++;
            }
        }
        assertEquals(4, stopMarkers);
        assertEquals("长江中路", marked.getTitle());
    }

    @Test
    public void anEmptyOrUnknownNameListsNothingAndSaysWhy() {
        // An empty name and a name with no match each give their own toast and leave the list
        // without an adapter.
        ListView found = search("");
        assertEquals(string(R.string.bus_input_line_name), toastText());
        assertNull(found.getAdapter());

        found = search("99路");
        assertEquals(string(R.string.bus_not_find_data), toastText());
        assertNull(found.getAdapter());
    }
}
