/*
 * Runs the app's home against a StubServer that reads a copy of the shared data folder, edited
 * before launch. Each test starts once the home's first headline is shown. The tests cover the
 * live block, paging and refreshing a section list, search filters, and a search fragment hosted
 * on its own. After each test the application is pointed back at its earlier server and this one
 * is stopped.
 */
package com.welravio.app.shitai.activity;

import static com.welravio.app.shitai.activity.NewsTest.open;
import static com.welravio.app.shitai.activity.NewsTest.screen;
import static com.welravio.app.shitai.testing.AppRunner.awaitText;
import static com.welravio.app.shitai.testing.AppRunner.find;
import static com.welravio.app.shitai.testing.AppRunner.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RadioButton;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.welravio.app.shitai.R;
import com.welravio.app.shitai.api.ConfigManager;
import com.welravio.app.shitai.model.DataProviderContent;
import com.welravio.app.shitai.model.DataProviderSearchContent;
import com.welravio.app.shitai.bean.category.CategoryTargetView;
import com.welravio.app.shitai.fragment.SearchListContenFragment;
import com.welravio.app.shitai.testing.AppRunner;
import com.welravio.app.shitai.testing.HostedApplication;
import com.welravio.app.shitai.widget.PageGridView;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import stubserver.StubServer;

/**
 * Lists that run to more than a page (15 rows), and search: the stand-in serves its data set with
 * twenty more local news items, 本地消息1 … 本地消息20, and a news section whose first item has a
 * flavor this app version does not know (no page for it), and one live channel on the home.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = HostedApplication.class)
public class NewsPagingTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * The server the application used before this test; close puts it back.
     */
    private StubServer previous;
    private StubServer server;
    private ActivityController<MainActivity> controller;
    private MainActivity main;

    @Before
    public void launch() throws Exception {
        previous = HostedApplication.server();
        // The data is copied into a temporary folder, so the edits below never touch the shared
        // files that other tests read.
        File data = tmp.newFolder("data");
        for (File f : HostedApplication.dataDir().listFiles()) {
            Files.copy(f.toPath(), new File(data, f.getName()).toPath());
        }
        File contents = new File(data, "contents.json");
        JsonObject root = new JsonParser().parse(new String(Files.readAllBytes(contents.toPath()),
                StandardCharsets.UTF_8)).getAsJsonObject();
        JsonArray items = root.getAsJsonArray("items");
        JsonObject model = null;
        // The last item with id a1003 becomes the template for the clones. If no item has that id,
        // model stays null and the deepCopy below throws, which fails setup.
        for (JsonElement e : items) {
            if ("a1003".equals(e.getAsJsonObject().get("id").getAsString())) {
                model = e.getAsJsonObject();
            }
        }
        for (int i = 1; i <= 20; i++) {
            JsonObject it = model.deepCopy();
            it.addProperty("id", "n" + i);
            it.addProperty("title", "本地消息" + i);
            // Only the minute changes, 11 to 30, so each clone gets its own date string; for
            // example, i = 1 gives "@-3d 10:11".
            it.addProperty("date", "@-3d 10:" + (10 + i));
            JsonArray cats = new JsonArray();
            // Replacing the categories with the single entry local puts every clone in that one
            // list, so it holds more rows than a 15-row page.
            cats.add("local");
            it.add("categories", cats);
            items.add(it);
        }
        Files.write(contents.toPath(), root.toString().getBytes(StandardCharsets.UTF_8));
        File menus = new File(data, "menus.json");
        JsonObject menuRoot = new JsonParser().parse(new String(Files.readAllBytes(menus.toPath()),
                StandardCharsets.UTF_8)).getAsJsonObject();
        JsonArray news = menuRoot.getAsJsonObject("categories").getAsJsonObject("news").getAsJsonArray("items");
        JsonArray first = new JsonArray();
        // Gson's JsonArray has no insert-at-front. A new array is built with the entry first and
        // the old items appended, then put back under "items".
        first.add(new JsonParser().parse("{\"id\":\"old\",\"title\":\"旧版\",\"flavor\":\"oldContent\",\"menuId\":\"news\"}"));
        first.addAll(news);
        menuRoot.getAsJsonObject("categories").getAsJsonObject("news").add("items", first);
        // remove(1) drops the entry at index 1 of livecategory and shifts the later ones down. It
        // throws if the array has fewer than two entries.
        menuRoot.getAsJsonArray("livecategory").remove(1);
        Files.write(menus.toPath(), menuRoot.toString().getBytes(StandardCharsets.UTF_8));
        // Port 0 lets the server pick a free port, so the config URL below is read back from the
        // server, not built by hand.
        server = StubServer.start(0, data);
        HostedApplication.useServer(server);
        // The app of this test was made before the server: its config URL goes to the new one.
        ConfigManager.instance().setCofnigUrl(server.getConfigUrl());
        // A fresh process: no lists cached from an earlier test's server.
        ReflectionHelpers.setStaticField(DataProviderContent.class, "instance", null);
        // The search provider's singleton is cleared for the same reason as the content
        // provider's, so its cached results come from this server only.
        ReflectionHelpers.setStaticField(DataProviderSearchContent.class, "instance", null);
        controller = AppRunner.launch(null);
        main = controller.get();
        // Waiting for this headline ensures the home has loaded from the new server before any
        // test acts on it.
        awaitText(screen(main), "城东新区地铁站今日开通");
    }

    @After
    public void close() {
        // A test may already have destroyed the activity, so only one still alive is driven
        // through pause, stop and destroy.
        if (!main.isDestroyed()) {
            controller.pause().stop().destroy();
        }
        // The application is pointed back at the earlier server before this one stops.
        HostedApplication.useServer(previous);
        server.stop();
    }

    /** The rows of list, without its header and footer. */
    private static int rows(ListView list) {
        // A ListView with header or footer views wraps its adapter in HeaderViewListAdapter, whose
        // count includes them. Unwrapping counts only data rows: 15 items plus a header and a
        // footer count as 15, not 17.
        ListAdapter a = list.getAdapter();
        if (a instanceof HeaderViewListAdapter) {
            a = ((HeaderViewListAdapter) a).getWrappedAdapter();
        }
        return a == null ? 0 : a.getCount();
    }

    /** Scrolls list to its last row, as a user reaching the end does. */
    private static void reachEnd(PullToRefreshListView list) {
        // onScroll with first 0, visible n and total n tells the pull-to-refresh list that every
        // row is visible, so it marks the last item as visible. The idle state change that follows
        // then fires its last-item listener, which loads the next page.
        ListView lv = list.getRefreshableView();
        // n comes from the list's outer adapter, headers and footers included, because the scroll
        // callback counts list positions.
        int n = lv.getAdapter().getCount();
        list.onScroll(lv, 0, n, n);
        list.onScrollStateChanged(lv, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
    }

    private static void awaitRows(final ListView list, final int n) {
        AppRunner.await(new AppRunner.Condition() {
            @Override
            public boolean met() {
                return rows(list) == n;
            }
        });
    }

    @Test
    public void theHomeAndTheVideoTabShowTheOnlyLiveChannel() {
        // The home shows its live block. Tab 2 is the video tab, which lists the channel left
        // after the edit.
        awaitText(screen(main), "电视直播");
        find(main, R.id.fl_tab_2).performClick();
        awaitText(screen(main), "城市新闻综合");
    }

    @Test
    public void aSectionsListPagesAtTheEndAndRefreshes() {
        PageGridView pages = (PageGridView) find(main, R.id.pageGrid);
        // The page grid is a pager of grids. The grid at the current page holds the entries on
        // screen, and its first child is the section entry tapped next.
        GridView grid = (GridView) pages.getChildAt(pages.getCurrentItem());
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        Activity sub = open(shadowOf(main).getNextStartedActivity());
        awaitText(screen(sub), "城东新区地铁站今日开通");
        // The default item (本地) is the first page, though it is the second item.
        assertEquals(0, ((ViewPager) find(sub, R.id.pager)).getCurrentItem());
        ListView list = NewsTest.shownList(sub);
        PullToRefreshListView ptr = (PullToRefreshListView) list.getParent().getParent();
        // The first load fills one page of 15 rows.
        awaitRows(list, 15);

        reachEnd(ptr);
        // Reaching the end loads the next page: 15 rows plus 11 more make 26.
        awaitRows(list, 26);

        // A pull released past the header, as the list answers it.
        PullToRefreshBase.OnRefreshListener<ListView> pull = ReflectionHelpers.getField(ptr, "mOnRefreshListener");
        // Calling the list's own refresh listener does what a released pull does, without a touch
        // gesture. The refresh reloads from page one, so the count drops back to 15.
        pull.onRefresh(ptr);
        awaitRows(list, 15);
    }

    @Test
    public void searchFindsByKeywordAndNarrowsByTypeAndDay() {
        find(main, R.id.iv_search).performClick();
        final Activity search = open(shadowOf(main).getNextStartedActivity());
        // The page opens on a search for everything, which may page on when its list reaches the
        // end; a page that came after the next search would be added to that one's list. So the
        // first list is let settle (its row count the same for 50 rounds).
        final ListView found = ((PullToRefreshListView) find(search, R.id.lv_ptr)).getRefreshableView();
        // seen[0] holds the last row count, and seen[1] holds how many checks in a row it has
        // stayed the same and above zero. The values live in an array because the anonymous class
        // can only use final locals. For example, counts 15, 15, 15 give streaks 0, 1, 2.
        final int[] seen = {-1, 0};
        AppRunner.await(new AppRunner.Condition() {
            @Override
            public boolean met() {
                int n = rows(found);
                seen[1] = n > 0 && n == seen[0] ? seen[1] + 1 : 0;
                seen[0] = n;
                return seen[1] >= 50;
            }
        });
        ((EditText) find(search, R.id.et_search)).setText("新区");
        // Tapping the icon searches for the typed keyword. Both the diagram item and the headline
        // contain it.
        find(search, R.id.iv_search).performClick();
        awaitText(screen(search), "图说：新区夜景");
        assertTrue(texts(screen(search)).contains("城东新区地铁站今日开通"));

        ((RadioButton) find(search, R.id.rb_type_diagram)).setChecked(true);
        // Checking the diagram type must take the article headline off the list while the diagram
        // item stays.
        awaitGone(search, "城东新区地铁站今日开通");
        assertTrue(texts(screen(search)).contains("图说：新区夜景"));

        ((RadioButton) find(search, R.id.rb_type_all)).setChecked(true);
        // Going back to all types brings the headline back first, so the day filter then starts
        // from the full result.
        awaitText(screen(search), "城东新区地铁站今日开通");
        ((RadioButton) find(search, R.id.rb_date_today)).setChecked(true);
        // The today filter must remove the topic item and keep the headline.
        awaitGone(search, "专题：新区建设十年");
        assertTrue(texts(screen(search)).contains("城东新区地铁站今日开通"));
    }

    private static void awaitGone(final Activity a, final String text) {
        try {
            AppRunner.await(new AppRunner.Condition() {
                @Override
                public boolean met() {
                    return !texts(screen(a)).contains(text);
                }
            });
        } catch (AssertionError e) {
            // The error is rethrown with the screen's current texts, so a failure shows what was
            // still there.
            throw new AssertionError("\"" + text + "\" still on screen:\n" + texts(screen(a)));
        }
    }

    @Test
    public void aSearchListRefusesAnEmptyKeywordAndPagesOnToTheNextPage() {
        // A bare FragmentActivity hosts the fragment on its own, with no home or search page
        // around it.
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        SearchListContenFragment fragment = new SearchListContenFragment();
        CategoryTargetView target = new CategoryTargetView();
        target.setMenuId("news");
        Bundle b = new Bundle();
        b.putSerializable("INTENT_KEY_PARAM", target);
        fragment.setArguments(b);
        // commitNow attaches the fragment at once, so its view exists when the next line looks it
        // up.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        PullToRefreshListView ptr = (PullToRefreshListView) fragment.getView().findViewById(R.id.id_content_listview);
        ListView list = ptr.getRefreshableView();

        // An empty keyword loads nothing, so the list still has no rows after idling.
        fragment.updateAllData("");
        AppRunner.idle();
        assertEquals(0, rows(list));

        fragment.updateAllData("本地消息");
        awaitRows(list, 15);
        reachEnd(ptr);
        // The twenty 本地消息 items fill a 15-row page, and reaching the end brings the other 5, for
        // 20 in all.
        awaitRows(list, 20);
    }
}
