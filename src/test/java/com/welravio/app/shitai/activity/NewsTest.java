/*
 * Drives the app's news screens under Robolectric against the hosted application's data. Each test
 * starts MainActivity and waits for the home to load, then taps views. It takes the intent that
 * MainActivity or a sub screen records, builds that activity with open, and checks what it shows
 * or starts next. The helpers open, screen, shownList, rowOf and text are package-visible and also
 * used by NewsPagingTest. Fragments that need no screen of their own are shown in a bare
 * FragmentActivity through host, and the logged-in state is set by writing preference keys.
 */
package com.welravio.app.shitai.activity;

import static com.welravio.app.shitai.testing.AppRunner.awaitText;
import static com.welravio.app.shitai.testing.AppRunner.find;
import static com.welravio.app.shitai.testing.AppRunner.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RadioGroup;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.welravio.app.shitai.R;
import com.welravio.app.shitai.activity.login.LoginActivity;
import com.welravio.app.shitai.activity.news.SummaryNewsActivity1;
import com.welravio.app.shitai.activity.special.SpecialSummaryActivity;
import com.welravio.app.shitai.common.PreferenceUtil;
import com.welravio.app.shitai.fragment.FilterGirdContentFragment;
import com.welravio.app.shitai.fragment.FunanLeaderSpeech;
import com.welravio.app.shitai.fragment.RequestLinkWebFragment;
import com.welravio.app.shitai.testing.AppRunner;
import com.welravio.app.shitai.testing.Community;
import com.welravio.app.shitai.testing.HostedApplication;
import com.welravio.app.shitai.ui.ContentItemImageView2;
import com.welravio.app.shitai.widget.PageGridView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/**
 * The news screens, opened from the home as the app joins them and filled from the stand-in
 * server.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = HostedApplication.class)
public class NewsTest {

    private ActivityController<MainActivity> controller;
    private MainActivity main;

    @Before
    public void launch() {
        // AppRunner.launch(null) starts MainActivity; setup ends only once a known headline is
        // shown, so each test starts on a loaded home.
        controller = AppRunner.launch(null);
        main = controller.get();
        awaitText(main.getWindow().getDecorView(), "城东新区地铁站今日开通");
    }

    @After
    public void close() {
        // Tests may leave the activity already destroyed; the controller tears it down only
        // otherwise.
        if (!main.isDestroyed()) {
            controller.pause().stop().destroy();
        }
    }

    /** The activity that intent starts, set up. */
    static Activity open(Intent intent) {
        try {
            // Resolves the started class by name and builds it with the same intent, so its extras
            // reach the activity as in a real start, and setup runs its lifecycle through to
            // resumed. An unknown class name becomes an AssertionError, failing the test without a
            // checked exception for callers.
            Class<? extends Activity> c = Class.forName(intent.getComponent().getClassName())
                    .asSubclass(Activity.class);
            return Robolectric.buildActivity(c, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    static View screen(Activity a) {
        // The window's decor view, the root that awaitText and texts search for all shown text.
        return a.getWindow().getDecorView();
    }

    private static void logIn(Activity a) {
        // Marks the app as logged in as user u1001 with a token; the favourite test later reads a
        // preference whose key joins this user id with the article id a1001.
        PreferenceUtil p = PreferenceUtil.getInstance(a);
        p.setBoolean("preference_key_is_login", true);
        p.setString("preference_user_id", "u1001");
        p.setString("preference_users_token", "tok-u1001");
    }

    @Test
    public void theHomesBannerMenuEntryAndRecommendedItemOpenTheirScreens() {
        ViewPager banner = (ViewPager) find(main, R.id.gallery_viewpage);
        // Banner page 0 is shown without animation, its child 0 is taken as that page and tapped,
        // and the started intent must target the article screen with id a1001.
        banner.setCurrentItem(0, false);
        banner.getChildAt(0).performClick();
        Intent article = shadowOf(main).getNextStartedActivity();
        assertEquals(SummaryNewsActivity1.class.getName(), article.getComponent().getClassName());
        assertEquals("a1001", article.getStringExtra("intent_key_param_id"));

        PageGridView pages = (PageGridView) find(main, R.id.pageGrid);
        // The menu grid is paged, and the grid on the current page is the visible one; its first
        // cell opens a section in SubMainActivity.
        GridView grid = (GridView) pages.getChildAt(pages.getCurrentItem());
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        Intent section = shadowOf(main).getNextStartedActivity();
        assertEquals(SubMainActivity.class.getName(), section.getComponent().getClassName());

        ListView recommended = (ListView) find(main, R.id.fragment_index_list);
        // The recommended list's first row must open the article screen for a1002.
        recommended.performItemClick(recommended.getChildAt(0), 0, 0);
        Intent item = shadowOf(main).getNextStartedActivity();
        assertEquals(SummaryNewsActivity1.class.getName(), item.getComponent().getClassName());
        assertEquals("a1002", item.getStringExtra("intent_key_param_id"));
    }

    @Test
    public void aFindEntryOpensItsSectionWithAFilterGrid() {
        // Tab 3 of the home shows a page whose grid has a 房产 cell.
        find(main, R.id.fl_tab_3).performClick();
        awaitText(screen(main), "房产");
        GridView grid = gridWith(screen(main), "房产");
        int cell = rowOf(grid, "房产");
        // rowOf gives a child index, passed as both the view and the position; the two agree only
        // while the grid's first visible position is 0.
        grid.performItemClick(grid.getChildAt(cell), cell, 0);
        Activity sub = open(shadowOf(main).getNextStartedActivity());
        awaitText(screen(sub), "滨江花园");
        assertTrue(texts(screen(sub)).contains("新苑公寓"));
        assertTrue(texts(screen(sub)).contains("优惠"));

        // the chips filter the 新盘 tab's own items: 不限 all of them, 两室 the two-room one
        View page = null;
        // The loop keeps the view of the last FilterGirdContentFragment the manager holds, so the
        // checks below look at that tab's page alone, not the whole screen.
        for (Fragment f : ((FragmentActivity) sub).getSupportFragmentManager().getFragments()) {
            page = f instanceof FilterGirdContentFragment ? f.getView() : page;
        }
        // The 新盘 page must not show a headline from the news lists, and its grid cells must be
        // ContentItemImageView2 views.
        assertFalse(texts(page).contains("新能源车展周末开幕"));
        assertTrue(gridWith(page, "滨江花园").getChildAt(0) instanceof ContentItemImageView2);
        Community.withText(page, "两室").performClick();
        // chosen is a copy of page because page is reassigned in the loop above, and a lambda can
        // capture only effectively final locals.
        final View chosen = page;
        AppRunner.await(() -> !texts(chosen).contains("滨江花园"));
        assertTrue(texts(chosen).contains("新苑公寓"));
    }

    /** The grid in view that holds a cell with text. */
    private static GridView gridWith(View view, String text) {
        // Searches depth-first, in child order, for the first GridView whose texts hold text
        // followed by a line break, the same form openMenu matches on. A GridView that does not
        // match is still searched into, so a nested grid can be found. The result is null when
        // nothing matches.
        if (view instanceof GridView && texts(view).contains(text + "\n")) {
            return (GridView) view;
        }
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                GridView g = gridWith(((android.view.ViewGroup) view).getChildAt(i), text);
                if (g != null) {
                    return g;
                }
            }
        }
        return null;
    }

    @Test
    public void aSectionsTabsLoadTheirListsAndATapOpensTheItem() {
        // The 新闻 section must open on a list with the headline and show a 热点 tab title.
        Activity sub = openMenu("新闻");
        awaitText(screen(sub), "城东新区地铁站今日开通");
        assertTrue(texts(screen(sub)).contains("热点"));

        ViewPager pager = (ViewPager) find(sub, R.id.pager);
        // Jumps without animation to pager page 5, which must list the special topic entry.
        pager.setCurrentItem(5, false);
        awaitText(screen(sub), "专题：新区建设十年");
        ListView list = shownList(sub);
        int row = rowOf(list, "专题：新区建设十年");
        // Tapping that row must start SpecialSummaryActivity rather than the article screen.
        list.performItemClick(list.getChildAt(row), row, 0);
        Intent special = shadowOf(sub).getNextStartedActivity();
        assertEquals(SpecialSummaryActivity.class.getName(), special.getComponent().getClassName());
    }

    @Test
    public void aSectionShowsItsPictureHeaderUnderTheAppsBarOnALightPage() {
        Activity sub = openMenu("新闻");
        awaitText(screen(sub), "城东新区地铁站今日开通");
        assertTrue(sub.getActionBar().isShowing());
        TypedValue page = new TypedValue();
        // The theme's colorBackground is resolved, following references, and must have a luminance
        // above 0.5, a light page; white, for example, gives 1.0.
        sub.getTheme().resolveAttribute(android.R.attr.colorBackground, page, true);
        assertTrue(Color.luminance(page.data) > 0.5f);

        // The picture pager sits inside the shown list. The wait needs an adapter and a finished
        // layout so the height is final, and that height must be 250 dp rounded to pixels: at
        // density 1.5 that is 375 px.
        final ViewPager pictures = (ViewPager) shownList(sub).findViewById(R.id.id_content_viewpage);
        AppRunner.await(new AppRunner.Condition() {
            @Override
            public boolean met() {
                return pictures.getAdapter() != null && !pictures.isLayoutRequested();
            }
        });
        assertEquals(Math.round(250 * sub.getResources().getDisplayMetrics().density), pictures.getHeight());
    }

    @Test
    public void aDistrictsStreetsShowBesideTheNarrowedValueList() {
        Activity sub = openMenu("美食");
        awaitText(screen(sub), "老街面馆");
        ((RadioGroup) find(sub, R.id.id_filter_radioGroup)).getChildAt(0).performClick();
        AppRunner.idle();
        ListView values = (ListView) find(sub, R.id.id_filter_values);
        int row = rowOf(values, "城东");
        values.performItemClick(values.getChildAt(row), row, 0);
        awaitText(screen(sub), "人民路");
        final View streets = find(sub, R.id.id_filter_subValues);
        AppRunner.await(new AppRunner.Condition() {
            @Override
            public boolean met() {
                return !streets.isLayoutRequested();
            }
        });
        // Once layout settles, the second list must take at least a third of the screen width,
        // using integer division: on a 1080 px screen that is at least 360 px.
        assertTrue(streets.getWidth() >= screen(sub).getWidth() / 3);
    }

    @Test
    public void aFilterListReloadsWhenAFilterChanges() {
        Activity sub = openMenu("美食");
        awaitText(screen(sub), "老街面馆");
        assertTrue(texts(screen(sub)).contains("江边火锅"));

        RadioGroup tabs = (RadioGroup) find(sub, R.id.id_filter_radioGroup);
        // Choosing 火锅 under filter tab 1 reloads the list: the wait ends when 老街面馆 leaves, and
        // 江边火锅 must remain.
        tabs.getChildAt(1).performClick();
        AppRunner.idle();
        ListView values = (ListView) find(sub, R.id.id_filter_values);
        int row = rowOf(values, "火锅");
        values.performItemClick(values.getChildAt(row), row, 0);
        AppRunner.await(new AppRunner.Condition() {
            @Override
            public boolean met() {
                return !texts(screen(sub)).contains("老街面馆");
            }
        });
        assertTrue(texts(screen(sub)).contains("江边火锅"));
    }

    @Test
    public void anArticleShowsItsBodyAndSendsToLoginWhenNotLoggedIn() {
        SummaryNewsActivity1 article = openArticle();
        // The body is read from the data of the shadow's last loadDataWithBaseURL call and must
        // hold a sentence from the article's body.
        String body = shadowOf((android.webkit.WebView) find(article, R.id.webview_news_content))
                .getLastLoadDataWithBaseURL().data;
        assertTrue(body.contains("城东新区首座地铁站正式开通运营"));

        // Without the login preferences, comment, favourite and praise must each start
        // LoginActivity; assertLogin takes one recorded start per check.
        find(article, R.id.tv_comment).performClick();
        assertLogin(article);
        find(article, R.id.iv_favorite).performClick();
        assertLogin(article);
        find(article, R.id.ll_praise).performClick();
        assertLogin(article);
    }

    @Test
    public void sharingAnArticleThatFailedToLoadDoesNothing() {
        // The error view for article a9999 must appear before sharing; tapping share afterwards
        // must leave the activity open.
        SummaryNewsActivity1.gotoSummaryNewsActivity(main, "a9999", "news", "新闻", "-", "-", false);
        final SummaryNewsActivity1 article = (SummaryNewsActivity1) open(shadowOf(main).getNextStartedActivity());
        AppRunner.await(() -> find(article, R.id.id_loading_error).getVisibility() == View.VISIBLE);
        find(article, R.id.iv_share).performClick();
        assertFalse(article.isFinishing());
    }

    private static void assertLogin(Activity a) {
        assertEquals(LoginActivity.class.getName(),
                shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aLoggedInReaderCommentsFavouritesAndPraisesAnArticle() {
        logIn(main);
        final SummaryNewsActivity1 article = openArticle();
        // The count is read before commenting, and sending a comment through the dialog must raise
        // it by exactly one, 12 becoming 13 for example; both texts must parse as integers.
        final String follows = text(article, R.id.tv_follow_num);
        find(article, R.id.tv_comment).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.comment_dialog_reply_ed)).setText("地铁站很方便");
        dialog.findViewById(R.id.comment_dialog_reply_sure).performClick();
        AppRunner.await(new AppRunner.Condition() {
            @Override
            public boolean met() {
                return !follows.equals(text(article, R.id.tv_follow_num));
            }
        });
        assertEquals(Integer.parseInt(follows) + 1, Integer.parseInt(text(article, R.id.tv_follow_num)));

        find(article, R.id.iv_favorite).performClick();
        AppRunner.await(new AppRunner.Condition() {
            @Override
            public boolean met() {
                return find(article, R.id.iv_favorite).isSelected();
            }
        });
        // Favouriting must both select the icon and store true under u1001a1001_like, the key
        // joining the logged-in user and the article.
        assertTrue(PreferenceUtil.getInstance(article).getBoolean("u1001a1001_like", false));

        final String praise = text(article, R.id.tv_praise);
        find(article, R.id.ll_praise).performClick();
        AppRunner.await(new AppRunner.Condition() {
            @Override
            public boolean met() {
                return !praise.equals(text(article, R.id.tv_praise));
            }
        });
        // Praise needs only tv_praise to change; no start is pending, so none of the logged-in
        // actions sent the reader to login.
        assertNull(shadowOf(article).getNextStartedActivity());
    }

    @Test
    public void aSpecialTopicShowsItsTagsAndTheirLists() {
        // Special topic s5001 must show its tags 民生 and 影像 together with an item from each tag's
        // list.
        SpecialSummaryActivity.gotoSpecialSummaryActivity(main, "s5001", "新闻", "-");
        Activity special = open(shadowOf(main).getNextStartedActivity());
        awaitText(screen(special), "专题：新区建设十年");
        String texts = texts(screen(special));
        assertTrue(texts.contains("民生"));
        assertTrue(texts.contains("影像"));
        assertTrue(texts.contains("市政府发布老旧小区改造计划"));
        assertTrue(texts.contains("图说：新区夜景"));
    }

    @Test
    public void aWebItemOpensItsPage() {
        ListView recommended = (ListView) find(main, R.id.fragment_index_list);
        int row = rowOf(recommended, "城市服务指南（网页）");
        // The web row must open WebViewActivity, whose WebView last loaded a URL ending in
        // /share/guide.html; only the ending is checked, leaving the server's address out.
        recommended.performItemClick(recommended.getChildAt(row), row, 0);
        Activity web = open(shadowOf(main).getNextStartedActivity());
        assertTrue(web instanceof WebViewActivity);
        android.webkit.WebView page = (android.webkit.WebView) find(web, R.id.id_content_webview_view);
        assertTrue(shadowOf(page).getLastLoadedUrl().endsWith("/share/guide.html"));
    }

    /** Shows fragment with the argument key=value in a bare activity. */
    private static android.support.v4.app.Fragment host(android.support.v4.app.Fragment fragment,
            String key, String value) {
        // Arguments are set before the fragment is added, and commitNow runs the transaction at
        // once on a set-up host, so the fragment's view exists when this returns.
        android.support.v4.app.FragmentActivity host = Robolectric
                .buildActivity(android.support.v4.app.FragmentActivity.class).setup().get();
        android.os.Bundle b = new android.os.Bundle();
        b.putString(key, value);
        fragment.setArguments(b);
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment)
                .commitNow();
        return fragment;
    }

    @Test
    public void aBranchPageLoadsOnlyTheLinkTheServerNames() {
        // The fragment is given only branch id b7, and the wait ends once its WebView has loaded
        // any URL, which must then end in /share/branch.html?branchId=b7.
        android.support.v4.app.Fragment f = host(new RequestLinkWebFragment(), "intent_key_param_id", "b7");
        final android.webkit.WebView page = (android.webkit.WebView) f.getView()
                .findViewById(R.id.id_content_webview_view);
        AppRunner.await(new AppRunner.Condition() {
            @Override
            public boolean met() {
                return shadowOf(page).getLastLoadedUrl() != null;
            }
        });
        assertTrue(shadowOf(page).getLastLoadedUrl().endsWith("/share/branch.html?branchId=b7"));
    }

    @Test
    public void aLeaderSpeechShowsItsTitleAndDecodedBody() {
        android.support.v4.app.Fragment f = host(new FunanLeaderSpeech(), "INTENT_KEY_PARAM", "a1006");
        awaitText(f.getView(), "市长在城市建设工作会上的讲话");
        android.webkit.WebView body = (android.webkit.WebView) f.getView()
                .findViewById(R.id.summary_news_content_txt);
        // The body may arrive by loadData or by loadDataWithBaseURL, so whichever shadow record
        // exists is read; it must hold a sentence from item a1006.
        String html = shadowOf(body).getLastLoadData() != null ? shadowOf(body).getLastLoadData().data
                : shadowOf(body).getLastLoadDataWithBaseURL().data;
        assertTrue(html.contains("城市建设的关键一年"));
    }

    static String text(Activity a, int id) {
        // Used to compare counters before and after an action; the view must be a TextView.
        return ((android.widget.TextView) find(a, id)).getText().toString();
    }

    private SummaryNewsActivity1 openArticle() {
        // Starts article a1001 through the screen's own static starter, builds it from the
        // recorded intent, and returns once its headline shows.
        SummaryNewsActivity1.gotoSummaryNewsActivity(main, "a1001", "news", "新闻", "-", "-", false);
        SummaryNewsActivity1 article = (SummaryNewsActivity1) open(shadowOf(main).getNextStartedActivity());
        awaitText(screen(article), "城东新区地铁站今日开通");
        return article;
    }

    /** Opens the home's menu entry titled title, or the 分类 tab's. */
    private Activity openMenu(String title) {
        // Only the visible page of the menu grid is searched, and a cell matches when its texts
        // start with the title and a line break, so 新闻 never matches a longer entry that begins
        // with it.
        PageGridView pages = (PageGridView) find(main, R.id.pageGrid);
        GridView grid = (GridView) pages.getChildAt(pages.getCurrentItem());
        for (int i = 0; i < grid.getCount(); i++) {
            if (texts(grid.getChildAt(i)).startsWith(title + "\n")) {
                grid.performItemClick(grid.getChildAt(i), i, 0);
                return open(shadowOf(main).getNextStartedActivity());
            }
        }
        throw new AssertionError("no entry " + title);
    }

    /** The list of the page shown. */
    static ListView shownList(Activity a) {
        final ViewPager pager = (ViewPager) find(a, R.id.pager);
        // Waits until the fragment the adapter gives for the current page has a view, then returns
        // the inner list of that view's PullToRefreshListView.
        AppRunner.await(new AppRunner.Condition() {
            @Override
            public boolean met() {
                android.support.v4.app.Fragment page = ((android.support.v4.app.FragmentPagerAdapter)
                        pager.getAdapter()).getItem(pager.getCurrentItem());
                return page.getView() != null;
            }
        });
        android.support.v4.app.Fragment page = ((android.support.v4.app.FragmentPagerAdapter)
                pager.getAdapter()).getItem(pager.getCurrentItem());
        return ((PullToRefreshListView) page.getView().findViewById(R.id.id_content_listview))
                .getRefreshableView();
    }

    static int rowOf(android.widget.AbsListView list, String text) {
        // Returns an index among the list's child views, not an adapter position; callers pass it
        // as both, which agree while the first visible row is position 0. With no match, the
        // failure message holds all the list's texts.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (texts(list.getChildAt(i)).contains(text)) {
                return i;
            }
        }
        throw new AssertionError("no row " + text + " in\n" + texts(list));
    }
}
