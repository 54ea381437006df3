/*
 * Opens the home through VideoTesting, taps the grid entry labelled 点播, and builds the categories
 * activity from the intent that tap started. Setup then waits until the container holds four
 * children. Each test taps a menu cell or a recommended item and builds the next activity from the
 * intent started by the tap. It then checks that activity's texts or the address its player plays.
 * Only the home is torn down after each test.
 */
package com.welravio.app.shitai.activity.video;

import static com.welravio.app.shitai.activity.live.VideoTesting.awaitPlaying;
import static com.welravio.app.shitai.activity.live.VideoTesting.awaitRows;
import static com.welravio.app.shitai.activity.live.VideoTesting.base;
import static com.welravio.app.shitai.activity.live.VideoTesting.started;
import static com.welravio.app.shitai.testing.AppRunner.awaitText;
import static com.welravio.app.shitai.testing.AppRunner.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.media.MediaPlayer;
import android.view.View;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.welravio.app.shitai.R;
import com.welravio.app.shitai.activity.MainActivity;
import com.welravio.app.shitai.activity.live.VideoTesting;
import com.welravio.app.shitai.testing.AppRunner;
import com.welravio.app.shitai.testing.HostedApplication;
import com.welravio.app.shitai.widget.PageGridView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.ArrayList;
import java.util.List;

/** VOD: the categories page from the home's 点播 entry, a single video and a series. */
@RunWith(RobolectricTestRunner.class)
@Config(application = HostedApplication.class)
public class VodTest {

    private ActivityController<MainActivity> home;
    private VodCateActivity cate;

    @Before
    public void openCategories() throws Exception {
        VideoTesting.useTrackerStub();
        home = VideoTesting.launchHome();
        MainActivity main = home.get();
        PageGridView pages = (PageGridView) main.findViewById(R.id.pageGrid);
        GridView grid = (GridView) pages.getChildAt(pages.getCurrentItem());
        // Each child is checked, and one whose text starts with 点播 followed by a newline is
        // tapped. The newline keeps a longer label that only begins with those characters from
        // matching.
        for (int i = 0; i < grid.getChildCount(); i++) {
            if (texts(grid.getChildAt(i)).startsWith("点播\n")) {
                grid.performItemClick(grid.getChildAt(i), i, grid.getItemIdAtPosition(i));
            }
        }
        Intent intent = started(main);
        // Checking the target class first makes a wrong tap fail here rather than as a stall in
        // the wait below.
        assertEquals(VodCateActivity.class.getName(), intent.getComponent().getClassName());
        cate = Robolectric.buildActivity(VodCateActivity.class, intent).setup().get();
        AppRunner.await(new AppRunner.Condition() {
            @Override
            public boolean met() {
                // block searches from index 1, so child 0 is not a category block. A count of four
                // means the three blocks after it have been added.
                return ((LinearLayout) cate.findViewById(R.id.ll_container)).getChildCount() == 4;
            }
        });
    }

    @After
    public void close() {
        home.pause().stop().destroy();
    }

    /** The recommended block of the category titled title. */
    private GridView block(String title) {
        LinearLayout container = (LinearLayout) cate.findViewById(R.id.ll_container);
        // The search starts at 1 to skip the first child. If no block has the given title, an
        // AssertionError names it.
        for (int i = 1; i < container.getChildCount(); i++) {
            View block = container.getChildAt(i);
            if (title.equals(((TextView) block.findViewById(R.id.tv_title)).getText().toString())) {
                return (GridView) block.findViewById(R.id.gv_vod_recommend);
            }
        }
        throw new AssertionError("no block " + title);
    }

    private static void tap(AbsListView list, int position) {
        // getView builds a fresh row from the adapter instead of using a child on screen, so rows
        // not yet laid out can still be tapped. The position also serves as the id.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }

    @Test
    public void aCategoryOfTheMenuOpensItsList() {
        GridView menu = (GridView) cate.findViewById(R.id.gv_vod_cate_menu);
        // The menu has three category cells.
        assertEquals(3, menu.getAdapter().getCount());
        tap(menu, 1);                           // 纪录片
        VodContentActivity list = Robolectric.buildActivity(VodContentActivity.class, started(cate)).setup().get();
        awaitText(list.getWindow().getDecorView(), "纪录片：江城四季");
        assertTrue(texts(list.getWindow().getDecorView()).contains("纪录片：老手艺"));
    }

    @Test
    public void aSingleVideoPlays() {
        tap(block("电影"), 0);                  // 微电影：回家
        VodSingleSummaryActivity single = Robolectric.buildActivity(VodSingleSummaryActivity.class, started(cate)).setup().get();
        // The single-video page starts playing on opening. base() supplies the server root that
        // the media path is appended to.
        awaitPlaying(single, base() + "/media/vod/home.mp4");
        assertEquals("微电影：回家", ((TextView) single.findViewById(R.id.tv_title)).getText().toString());
        assertTrue(((TextView) single.findViewById(R.id.tv_click_count)).getText().toString().endsWith("人观看"));
        assertEquals("一位游子多年后回到家乡。", ((TextView) single.findViewById(R.id.tv_desc)).getText().toString());
    }

    @Test
    public void aVideoThatFailsWhilePlayingShowsTheRetryIconWhichPlaysItAgain() {
        final List<ShadowMediaPlayer> players = new ArrayList<ShadowMediaPlayer>();
        // The create listener records every player's shadow, so the last one in the list belongs
        // to the player made for this page.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        tap(block("电影"), 0);                  // 微电影：回家
        VodSingleSummaryActivity single = Robolectric.buildActivity(VodSingleSummaryActivity.class, started(cate)).setup().get();
        awaitPlaying(single, base() + "/media/vod/home.mp4");
        View retry = single.findViewById(R.id.ic_retry);
        assertEquals(View.GONE, retry.getVisibility());

        // the network goes while it plays
        players.get(players.size() - 1).invokeErrorListener(MediaPlayer.MEDIA_ERROR_UNKNOWN, MediaPlayer.MEDIA_ERROR_IO);
        // No idle runs in between, so the icon must be shown within the error callback itself.
        assertEquals(View.VISIBLE, retry.getVisibility());
        retry.performClick();
        // Tapping retry hides the icon at once and plays the same address again.
        assertEquals(View.GONE, retry.getVisibility());
        awaitPlaying(single, base() + "/media/vod/home.mp4");
    }

    @Test
    public void aSeriesPlaysItsFirstEpisodeAndAnEpisodeTapSwitches() {
        tap(block("纪录片"), 0);                // 纪录片：江城四季
        VodMultiSummaryActivity series = Robolectric.buildActivity(VodMultiSummaryActivity.class, started(cate)).setup().get();
        awaitPlaying(series, base() + "/media/vod/season1.mp4");
        ListView episodes = (ListView) series.findViewById(R.id.lv_content);
        awaitRows(episodes, 5);                 // the header and four episodes
        assertEquals("全4集", ((TextView) series.findViewById(R.id.iv_collection_num)).getText().toString());
        // Position 3 counts the header row, so it is the third episode.
        tap(episodes, 3);                       // 第3集 秋
        awaitPlaying(series, base() + "/media/vod/season3.mp4");
    }
}
