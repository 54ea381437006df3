/*
 * Exercises the live TV page. Before each test the tracker is replaced and the home is launched
 * through VideoTesting. A channel is then opened either from the video tab's list or from the main
 * menu's live category, and LiveSummaryActivity is built from the captured intent and awaited
 * until it plays the expected stream. The guide test checks the five day tabs, whose titles are
 * worked out from today's weekday, the programme rows, the colours of playable and
 * not-yet-playable programmes, and playing a past programme. The tracker test checks the ordered
 * actions recorded for one play.
 */
package com.welravio.app.shitai.activity.live;

import static com.welravio.app.shitai.activity.live.VideoTesting.awaitPlaying;
import static com.welravio.app.shitai.activity.live.VideoTesting.awaitRows;
import static com.welravio.app.shitai.activity.live.VideoTesting.base;
import static com.welravio.app.shitai.activity.live.VideoTesting.clickMainMenu;
import static com.welravio.app.shitai.activity.live.VideoTesting.started;
import static com.welravio.app.shitai.activity.live.VideoTesting.tap;
import static com.welravio.app.shitai.testing.AppRunner.awaitText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Color;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.widget.ListView;
import android.widget.TextView;

import com.alnonia.videotracker.play.LivePlay;
import com.garlavo.media.control.impl.CommonVideoController;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.welravio.app.shitai.R;
import com.welravio.app.shitai.activity.MainActivity;
import com.welravio.app.shitai.bean.summary.EpisodeItem;
import com.welravio.app.shitai.fragment.LiveFragment;
import com.welravio.app.shitai.testing.HostedApplication;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import java.util.Calendar;

/** Live TV: a channel from the video tab or from the live categories plays with its guide. */
@RunWith(RobolectricTestRunner.class)
@Config(application = HostedApplication.class)
public class LiveSummaryActivityTest {

    /**
     * Index 0 is Sunday, matching Calendar.DAY_OF_WEEK minus one.
     */
    private static final String[] WEEK = {"周日", "周一", "周二", "周三", "周四", "周五", "周六"};

    private ActivityController<MainActivity> home;
    private MainActivity main;

    @Before
    public void launch() throws Exception {
        // The tracker must be replaced before the home launches, so every play is recorded by it.
        VideoTesting.useTrackerStub();
        VideoTesting.forgetChannelLists();
        home = VideoTesting.launchHome();
        main = home.get();
    }

    @After
    public void close() {
        // Every test launches the home, so it is always closed here.
        home.pause().stop().destroy();
    }

    @Test
    public void aChannelOfTheVideoTabPlaysItsGuideListsFiveDaysAndAProgrammePlays() {
        main.findViewById(R.id.fl_tab_2).performClick();
        awaitText(main.getWindow().getDecorView(), "城市新闻综合");
        ListView channels = ((PullToRefreshListView) LiveFragment.getInstance().getView()
                .findViewById(R.id.id_content_listview)).getRefreshableView();
        tap(channels, 1);                      // under the pull header: 城市新闻综合
        Intent intent = started(main);
        assertEquals(LiveSummaryActivity.class.getName(), intent.getComponent().getClassName());

        LiveSummaryActivity live = Robolectric.buildActivity(LiveSummaryActivity.class, intent).setup().get();
        awaitPlaying(live, base() + "/media/live/tv1.m3u8");

        ViewPager pager = (ViewPager) live.findViewById(R.id.pager);
        assertEquals(5, pager.getAdapter().getCount());
        // Calendar gives 1 for Sunday through 7 for Saturday, so this is 0 to 6.
        int today = Calendar.getInstance().get(Calendar.DAY_OF_WEEK) - 1;
        assertEquals("今天", pager.getAdapter().getPageTitle(0));
        assertEquals("昨天", pager.getAdapter().getPageTitle(1));
        assertEquals("前天", pager.getAdapter().getPageTitle(2));
        // Page 3 is three days before today: (today + 4) % 7 equals today − 3 modulo 7. For
        // Wednesday (3) that gives 0, Sunday. Page 4 uses (today + 3) % 7, four days back, which
        // gives 6, Saturday.
        assertEquals(WEEK[(today + 4) % 7], pager.getAdapter().getPageTitle(3));
        assertEquals(WEEK[(today + 3) % 7], pager.getAdapter().getPageTitle(4));

        // The pager has made today's page and yesterday's, whose programmes have all begun.
        awaitRows((ListView) pager.getChildAt(0), 8);
        ListView yesterday = (ListView) pager.getChildAt(1);
        awaitRows(yesterday, 8);
        // On the light page a playable programme reads dark, one not yet playable lighter.
        TextView name = (TextView) yesterday.getAdapter().getView(2, null, yesterday)
                .findViewById(R.id.iv_episode_item_name);
        // The colour for the empty state set is the default colour, which is the lighter
        // not-yet-playable one.
        int notYet = name.getTextColors().getColorForState(new int[0], 0);
        TypedValue page = new TypedValue();
        live.getTheme().resolveAttribute(android.R.attr.colorBackground, page, true);
        // The colours must get lighter in order: the playable programme's text, then the
        // not-yet-playable text, then the page background.
        assertTrue(Color.luminance(name.getCurrentTextColor()) < Color.luminance(notYet));
        assertTrue(Color.luminance(notYet) < Color.luminance(page.data));
        EpisodeItem programme = (EpisodeItem) yesterday.getAdapter().getItem(2);
        assertEquals("午间新闻", programme.getSubtitle());
        // Tapping a past programme switches playback to that programme's own URL.
        tap(yesterday, 2);
        awaitPlaying(live, programme.getVideoPlayUrl());
    }

    @Test
    public void theLiveCategoryOfTheMainMenuOpensTheFirstLiveChannel() {
        LiveSummaryActivity live = openLiveCategory().get();
        awaitPlaying(live, base() + "/media/live/tv1.m3u8");
        assertEquals("城市新闻综合", ((TextView) live.findViewById(R.id.tv_actionbar_title)).getText().toString());
    }

    /** The live TV page as the main menu's 直播 page opens it for its 电视直播 category. */
    private ActivityController<LiveSummaryActivity> openLiveCategory() {
        clickMainMenu(main, "直播");
        ListView categories = (ListView) main.findViewById(R.id.lv_content);
        awaitRows(categories, 2);
        tap(categories, 0);                    // 电视直播
        return Robolectric.buildActivity(LiveSummaryActivity.class, started(main)).setup();
    }

    @Test
    public void aPlaysStartPauseAndEndReachTheVideoTrackersCollector() throws Exception {
        ActivityController<LiveSummaryActivity> page = openLiveCategory();
        LiveSummaryActivity live = page.get();
        awaitPlaying(live, base() + "/media/live/tv1.m3u8");
        // The pause goes through the page's video controller, so the tracker should record the
        // paused state.
        CommonVideoController.find(live).pauseMedia();
        // The play is read before the page is destroyed, because its id is needed to look up the
        // recorded actions.
        LivePlay play = ReflectionHelpers.getField(live, "mLivePlay");
        page.pause().stop().destroy();          // the page closes: the play ends

        // The expected order runs from load through open, playing and paused, to end on destroy.
        assertEquals("[load, open, state:playing, state:paused, end]",
                VideoTesting.trackerActions(play.getPlayID(), 5).toString());
    }
}
