/*
 * Drives MainActivity as AppRunner.launch brings it up, filled with data from the test server.
 * Each test gets a fresh home, which close destroys unless the test already did. screen, shown and
 * find locate views and the page visible in main_container, and awaitText waits for text because
 * pages load in the background. The tests cover the five bottom tabs, the home's menu grid, the
 * drawer menu, and people's pages and favourites. They also cover the report list after a publish,
 * recreation, and the apping flag that push handling reads.
 */
package com.welravio.app.shitai.activity;

import static com.welravio.app.shitai.testing.AppRunner.awaitText;
import static com.welravio.app.shitai.testing.AppRunner.find;
import static com.welravio.app.shitai.testing.AppRunner.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.welravio.app.shitai.R;
import com.welravio.app.shitai.activity.video.VodCateActivity;
import com.welravio.app.shitai.bean.menu.MenuItem;
import com.welravio.app.shitai.bean.menu.MenuTargetView;
import com.welravio.app.shitai.common.PreferenceUtil;
import com.welravio.app.shitai.fragment.MainExposeFragment;
import com.welravio.app.shitai.fragment.MainFindFragment;
import com.welravio.app.shitai.fragment.MainIndexFragment;
import com.welravio.app.shitai.fragment.MainLiveFragment;
import com.welravio.app.shitai.fragment.MainNewsFragment;
import com.welravio.app.shitai.fragment.MainShoppingFragment;
import com.welravio.app.shitai.fragment.MainVideoFragment;
import com.welravio.app.shitai.fragment.MyFollowListContentFragment;
import com.welravio.app.shitai.testing.AppRunner;
import com.welravio.app.shitai.testing.Community;
import com.welravio.app.shitai.testing.HostedApplication;
import com.welravio.app.shitai.widget.PageGridView;

import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

/**
 * The home with its five tabs, launched as the host does and filled from the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = HostedApplication.class)
public class MainActivityTest {

    private ActivityController<MainActivity> controller;
    private MainActivity main;

    @Before
    public void launch() {
        controller = AppRunner.launch(null);
        main = controller.get();
    }

    @After
    public void close() {
        if (!main.isDestroyed()) {
            controller.pause().stop().destroy();
        }
    }

    private View screen() {
        return main.getWindow().getDecorView();
    }

    /** The page shown in the tab area. */
    private Fragment shown() {
        // Returns the first fragment in main_container that is added and not hidden, or null when
        // none is. Pages are hidden rather than replaced, so several can sit in the container at
        // once.
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f.isAdded() && !f.isHidden() && f.getId() == R.id.main_container) {
                return f;
            }
        }
        return null;
    }

    @Test
    public void theHomeShowsTheServersBannerMenuAndRecommendedItems() {
        awaitText(screen(), "市民公园改造完成 周末迎来游客高峰");
        // The live tiles come from a second request, started once the recommendations show.
        awaitText(screen(), "电视直播");
        String texts = texts(screen());
        assertTrue(texts.contains("城东新区地铁站今日开通"));
        assertTrue(texts.contains("点播"));
    }

    @Test
    public void eachTabShowsItsPageWithTheServersData() {
        // Each tab tap waits for text from that tab's data before the next tap.
        find(main, R.id.fl_tab_2).performClick();
        awaitText(screen(), "城市新闻综合");
        // Checked after the text shows, when the fragment has surely been added.
        assertTrue(shown() instanceof MainVideoFragment);
        assertTrue(texts(screen()).contains("广播"));

        find(main, R.id.fl_tab_3).performClick();
        awaitText(screen(), "生活服务");
        assertTrue(texts(screen()).contains("美食"));

        find(main, R.id.fl_tab_4).performClick();
        awaitText(screen(), "人民路12号门口的井盖松动，晚上经过很危险，希望尽快修理。");
        assertTrue(texts(screen()).contains("交通"));

        find(main, R.id.fl_tab_5).performClick();
        awaitText(screen(), "注册/登录");

        find(main, R.id.fl_tab_1).performClick();
        // Back on the first tab, its earlier content shows again.
        awaitText(screen(), "城东新区地铁站今日开通");
    }

    @Test
    public void theVideoTabShowsItsLiveListAfterTheReportTab() {
        // Visiting the report tab first must not keep the video tab from loading its live list.
        find(main, R.id.fl_tab_4).performClick();
        awaitText(screen(), "人民路12号门口的井盖松动，晚上经过很危险，希望尽快修理。");
        find(main, R.id.fl_tab_2).performClick();
        awaitText(screen(), "城市新闻综合");
    }

    @Test
    public void aHomeMenuEntryForLiveExposeOrFindShowsItsTab() {
        // Waits until the grid shows its entries before clickMenu searches it.
        awaitText(screen(), "发现");
        clickMenu("直播");
        assertTrue(shown() instanceof MainVideoFragment);
        // The matching tab's pressed marker shows as well as its page.
        assertEquals(View.VISIBLE, find(main, R.id.iv_tab_press_2).getVisibility());

        // Back to the first tab each time, since the menu grid is on the home page.
        find(main, R.id.fl_tab_1).performClick();
        AppRunner.idle();
        clickMenu("报料");
        assertTrue(shown() instanceof MainExposeFragment);

        find(main, R.id.fl_tab_1).performClick();
        AppRunner.idle();
        clickMenu("发现");
        assertTrue(shown() instanceof MainFindFragment);
        assertEquals(View.VISIBLE, find(main, R.id.iv_tab_press_3).getVisibility());
    }

    /** Taps the home grid's entry titled title. */
    private void clickMenu(String title) {
        // Only the grid of the current page is searched, so an entry on another page raises the
        // error below.
        PageGridView pages = (PageGridView) find(main, R.id.pageGrid);
        GridView grid = (GridView) pages.getChildAt(pages.getCurrentItem());
        for (int i = 0; i < grid.getCount(); i++) {
            View item = grid.getChildAt(i);
            // An item's texts begin with its title and a newline. Title "A" therefore matches
            // "A\n…" but not an entry titled "AB".
            if (texts(item).startsWith(title + "\n")) {
                // performItemClick runs the grid's item listener as a tap would.
                grid.performItemClick(item, i, grid.getItemIdAtPosition(i));
                AppRunner.idle();
                return;
            }
        }
        throw new AssertionError("no entry " + title);
    }

    @Test
    public void theMainMenusNewsLiveAndShopEntriesOpenTheirPagesInTheTabArea() {
        // Waits for the drawer menu's list to have entries.
        AppRunner.await(new AppRunner.Condition() {
            @Override
            public boolean met() {
                // Looked up under main_menu on each poll, since the list may not exist yet.
                ListView list = (ListView) find(main, R.id.main_menu).findViewById(android.R.id.list);
                return list != null && list.getCount() > 0;
            }
        });
        // The menu's own pick of its default entry (新闻) left the home as it was.
        assertTrue(shown() instanceof MainIndexFragment);

        clickMainMenu("新闻");
        assertTrue(shown() instanceof MainNewsFragment);
        awaitText(screen(), "政务");

        clickMainMenu("直播");
        assertTrue(shown() instanceof MainLiveFragment);
        awaitText(screen(), "电视直播");

        clickMainMenu("商城");
        assertTrue(shown() instanceof MainShoppingFragment);
    }

    @Test
    public void theMainMenusOtherEntriesGoAsTheHomesMenuGridDoes() {
        clickMainMenu("点播");
        assertEquals(VodCateActivity.class.getName(), Community.nextStarted(main));

        clickMainMenu("投票");
        Intent section = shadowOf(main).getNextStartedActivity();
        assertEquals(SubMainActivity.class.getName(), section.getComponent().getClassName());
        // The intent carries a MenuTargetView whose params name the section, here polling.
        assertEquals("polling", ((MenuTargetView) section.getSerializableExtra("INTENT_KEY_PARAM")).getParams().getId());
    }

    @Test
    public void aPostsHeadOpensItsAuthorsPageAndAFanThereOpensTheFansOwn() {
        Community.signIn("u1001", "张三");
        // Signed in first so the pages below load for u1001.
        clickMainMenu("圈子");
        Activity moments = NewsTest.open(shadowOf(main).getNextStartedActivity());
        awaitText(NewsTest.screen(moments), "小编");
        // Tapping the post's author image opens the author's page.
        find(moments, R.id.content_item_post_image_iv).performClick();
        Activity editor = NewsTest.open(shadowOf(moments).getNextStartedActivity());
        // personName is null until the page's list head exists, so this waits for the head and the
        // name together.
        AppRunner.await(() -> "小编".equals(personName(editor)));

        PersonalTesting.tap(find(editor, R.id.personal_center_bt_fans));
        SlideContentActivity fans = (SlideContentActivity) NewsTest.open(shadowOf(editor).getNextStartedActivity());
        // The activity's own list of pages, read by reflection; page 0 holds the fans.
        List<Fragment> pages = ReflectionHelpers.getField(fans, "mPageFragments");
        AppRunner.await(() -> pages.get(0).getView() != null);
        // Tapping 李四's avatar in the fans list opens 李四's own page.
        Community.awaitRow(pages.get(0), "李四").findViewById(R.id.content_user_list_image_iv).performClick();
        Activity lisi = NewsTest.open(shadowOf(fans).getNextStartedActivity());
        AppRunner.await(() -> "李四".equals(personName(lisi)));
        // 李四's page lists a post of theirs from the server's data.
        awaitText(NewsTest.screen(lisi), "人民路12号门口的井盖松动，晚上经过很危险，希望尽快修理。");
    }

    @Test
    public void myCommentsAreATabOfMyFavourites() {
        Community.signIn("u1001", "张三");
        find(main, R.id.fl_tab_5).performClick();
        AppRunner.idle();
        PersonalTesting.tap(find(main, R.id.lay_shoucang));
        Activity mine = NewsTest.open(shadowOf(main).getNextStartedActivity());
        awaitText(NewsTest.screen(mine), "我的评论");
        List<Fragment> pages = ReflectionHelpers.getField(mine, "mPageFragments");
        ((ViewPager) find(mine, R.id.pager)).setCurrentItem(pages.size() - 1, false);
        Fragment follows = pages.get(pages.size() - 1);
        assertTrue(follows instanceof MyFollowListContentFragment);
        AppRunner.await(() -> follows.getView() != null);
        // Waits until mListItems holds three items and compares their ids in list order.
        assertEquals(Arrays.asList("f2", "f6", "f3"), PersonalTesting.awaitIds(follows, "mListItems", 3));
    }

    /** The name a person's page shows, null before its list head is made. */
    private static String personName(Activity page) {
        // findViewById gives null before the list head is made, hence the check.
        TextView name = (TextView) page.findViewById(R.id.personal_center_name);
        return name == null ? null : name.getText().toString();
    }

    /** Opens the main menu and taps its entry titled title. */
    private void clickMainMenu(String title) {
        ((DrawerLayout) find(main, R.id.main_drawer)).openDrawer(GravityCompat.START, false);
        AppRunner.idle();
        AppRunner.await(() -> find(main, R.id.main_menu).findViewById(android.R.id.list) != null
                && ((ListView) find(main, R.id.main_menu).findViewById(android.R.id.list)).getCount() > 0);
        ListView list = (ListView) find(main, R.id.main_menu).findViewById(android.R.id.list);
        for (int i = 0; i < list.getCount(); i++) {
            // Matched on the item's title, not on drawn views. A null view is passed, so the click
            // goes by position alone.
            if (title.equals(((MenuItem) list.getItemAtPosition(i)).getTitle())) {
                list.performItemClick(null, i, list.getItemIdAtPosition(i));
                AppRunner.idle();
                return;
            }
        }
        throw new AssertionError("no menu entry " + title);
    }

    @Test
    public void aReportPublishedFromTheReportTabRefreshesItsLists() throws Exception {
        find(main, R.id.fl_tab_4).performClick();
        awaitText(screen(), "人民路12号门口的井盖松动，晚上经过很危险，希望尽快修理。");
        // Posted straight to the server, not through the app's publish screen.
        publish("{\"terminal\":\"android\",\"mode\":\"publish\",\"menuId\":\"expose\","
                + "\"categoryId\":\"expose_city\",\"memberId\":\"u1001\",\"content\":\"桥下积水很深\"}");
        AppRunner.idle();
        // The list does not refresh by itself after a publish.
        assertFalse(texts(screen()).contains("桥下积水很深"));

        // What PublishedActivity answers when the report is sent.
        main.onActivityResult(9, Activity.RESULT_OK, null);
        // The list is newest first, and the stand-in dates some of today's reports later in the day.
        Community.showRow(Community.exposePage(main, 0), "桥下积水很深");
    }

    /** Sends a post to the stand-in as user u1001. */
    private static void publish(String json) throws Exception {
        // A form post whose body is json= followed by the URL-encoded JSON; the Authorization
        // token stands for u1001.
        HttpURLConnection c = (HttpURLConnection) new URL(HostedApplication.server().getBaseUrl()
                + "/api/feed").openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Authorization", "tok-u1001");
        c.getOutputStream().write(("json=" + URLEncoder.encode(json, "UTF-8")).getBytes("UTF-8"));
        // getResponseCode sends the request; closing the input stream ends the exchange.
        assertEquals(200, c.getResponseCode());
        c.getInputStream().close();
    }

    @Test
    public void aRecreatedHomeKeepsItsPageAndMakesNoSecondOne() {
        // the home's answers land before the recreation, as a user's would
        awaitText(screen(), "市民公园改造完成 周末迎来游客高峰");
        awaitText(screen(), "电视直播");
        find(main, R.id.fl_tab_3).performClick();
        awaitText(screen(), "生活服务");
        // recreate tears the activity down and rebuilds it as a configuration change would. main
        // is replaced, so later lookups use the new activity.
        main = controller.recreate().get();
        AppRunner.idle();
        // The tab shown before recreation is still shown.
        assertTrue(shown() instanceof MainFindFragment);
        int pages = 0;
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            pages += f.getId() == R.id.main_container ? 1 : 0;
        }
        // Exactly two pages sit in the container: the home page and the find page visited above,
        // restored rather than made again.
        assertEquals(2, pages);
        find(main, R.id.fl_tab_1).performClick();
        AppRunner.idle();
        assertTrue(shown() instanceof MainIndexFragment);
    }

    @Test
    public void theAppCountsAsRunningForPushesWhileTheHomeIsOpen() {
        PreferenceUtil prefs = PreferenceUtil.getInstance(main);
        // The home sets apping while it runs; reading with a default of false shows it was written
        // as true.
        assertTrue(prefs.getBoolean("apping", false));
        controller.pause().stop().destroy();
        // Destroying the home clears it; a default of true shows false was written.
        assertFalse(prefs.getBoolean("apping", true));
    }
}
