/*
 * Tests LiveEpgPageAdapter against a local StubServer. Setup starts the server, points
 * ConfigManager at its config URL and pumps the main looper until the feed URL resolves under the
 * server's base, so the adapter's guide requests reach the server. Two day entries, with offsets
 * -1 and 1, feed the adapter. Its click listener stores the last item and day in fields the tests
 * read. Pages are made directly with instantiateItem and polled until their list has an adapter.
 */
package com.welravio.app.shitai.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.toolbox.Volley;
import com.welravio.app.shitai.R;
import com.welravio.app.shitai.api.ConfigManager;
import com.welravio.app.shitai.bean.GetEpgParam;
import com.welravio.app.shitai.bean.summary.EpisodeItem;
import com.welravio.app.shitai.testing.HostedApplication;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.concurrent.Callable;

import stubserver.StubServer;

/** A live channel's programme guide: one page per day, each a list fed through MyListAdapter. */
@RunWith(RobolectricTestRunner.class)
@Config(application = HostedApplication.class)
public class LiveEpgPageAdapterTest {

    private StubServer server;
    private Activity activity;
    private ViewPager pager;
    private LiveEpgPageAdapter adapter;
    /**
     * Set only by the adapter's click listener; null until a row is clicked.
     */
    private EpisodeItem clicked;
    private int clickedDay;

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the system pick a free port; every URL is then read back from the server.
        server = StubServer.start(0);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        ConfigManager.instance().setCofnigUrl(server.getConfigUrl());
        ConfigManager.instance().update(Volley.newRequestQueue(activity), null, null);
        // Without this wait the adapter could resolve the feed URL before the config arrives and
        // miss the server.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                String feed = ConfigManager.instance().getUrlById("feed.pre.api.url");
                return feed != null && feed.startsWith(server.getBaseUrl());
            }
        });
        ArrayList<GetEpgParam> days = new ArrayList<GetEpgParam>();
        // Page 0 is yesterday and page 1 tomorrow. The tests rely on this order: page 0 holds
        // past, enabled rows and page 1 holds not-yet-started, disabled ones.
        days.add(new GetEpgParam("tv1", -1, "昨天"));
        days.add(new GetEpgParam("tv1", 1, "明天"));
        pager = new ViewPager(activity);
        activity.setContentView(pager);
        adapter = new LiveEpgPageAdapter(activity, days, new LiveEpgPageAdapter.onEpgItemClickListener() {
            @Override
            public void onEpgItemClick(EpisodeItem item, int day) {
                clicked = item;
                clickedDay = day;
            }
        });
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void aDayPageListsItsProgrammesWithTimeTitleAndPositionTag() throws Exception {
        ListView list = loadedList(0);
        ListAdapter adapter = list.getAdapter();
        // tv1 has eight programmes a day
        assertEquals(8, adapter.getCount());
        for (int i = 0; i < 8; i++) {
            View row = adapter.getView(i, null, list);
            // Each row's tag is its Integer position, 0 to 7.
            assertEquals(Integer.valueOf(i), row.getTag());
            assertTrue(adapter.isEnabled(i));
        }
        View third = adapter.getView(2, null, list);
        assertEquals("12:00", text(third, R.id.iv_episode_item_time));
        assertEquals("午间新闻", text(third, R.id.iv_episode_item_name));

        // A click on page 0 reports day -1, the offset of its GetEpgParam, along with the clicked
        // item.
        list.performItemClick(third, 2, 2);
        assertEquals("午间新闻", clicked.getSubtitle());
        assertEquals(-1, clickedDay);
    }

    @Test
    public void programmesNotYetStartedAreDisabledRows() throws Exception {
        ListView list = loadedList(1);
        ListAdapter adapter = list.getAdapter();
        View row = adapter.getView(0, null, list);
        assertFalse(adapter.isEnabled(0));
        assertFalse(row.findViewById(R.id.iv_episode_item_name).isEnabled());
    }

    /** The list of the page the pager makes for the given day, once its guide has arrived. */
    private ListView loadedList(int position) throws Exception {
        // The adapter returns the page view itself, which is added to the pager; its list is
        // filled only once the guide request answers.
        View page = (View) adapter.instantiateItem(pager, position);
        final ListView list = (ListView) page.findViewById(R.id.lv);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return list.getAdapter() != null;
            }
        });
        return list;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** Runs the main looper until the condition holds, while Volley works on its own threads. */
    private static void waitFor(Callable<Boolean> condition) throws Exception {
        // A 10-second deadline. Each round runs the main looper's pending tasks, so Volley's
        // responses delivered there are handled, then sleeps 20 ms to let the network threads move
        // on.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }
}
