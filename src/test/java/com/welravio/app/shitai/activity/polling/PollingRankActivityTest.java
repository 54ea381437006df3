/*
 * Robolectric tests of the ranking page. The page is reached by clicking the poll page's rank icon
 * and is launched from the intent that the click started. Its rows live in the pull-to-refresh
 * view's inner ListView. Both tests wait for all four candidates of poll p4001 before they read
 * any rows.
 */
package com.welravio.app.shitai.activity.polling;

import static com.welravio.app.shitai.activity.polling.PollTesting.awaitRows;
import static com.welravio.app.shitai.activity.polling.PollTesting.awaitToast;
import static com.welravio.app.shitai.activity.polling.PollTesting.names;
import static com.welravio.app.shitai.activity.polling.PollTesting.openPoll;
import static com.welravio.app.shitai.activity.polling.PollTesting.row;
import static com.welravio.app.shitai.activity.polling.PollTesting.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.welravio.app.shitai.R;
import com.welravio.app.shitai.testing.HostedApplication;
import com.welravio.app.shitai.testing.StubServerRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The ranking page against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
@Config(application = HostedApplication.class)
public class PollingRankActivityTest {

    @Rule
    public StubServerRule rule = new StubServerRule();

    @Test
    public void theRankPageOpensFromThePollAndOrdersByVotes() {
        PollingSummaryActivity poll = openPoll("p4001");
        poll.findViewById(R.id.iv_rank).performClick();
        PollingRankActivity rank = PollTesting.launchNext(poll, PollingRankActivity.class);
        // The rows belong to the ListView inside the PullToRefreshListView, not to the wrapper
        // itself.
        ListView list = ((PullToRefreshListView) rank.findViewById(R.id.ptr_lv)).getRefreshableView();
        // Four is the full set of candidates in p4001, so the wait ends only once all of them are
        // loaded.
        awaitRows(list, 4);

        // The rows are ordered by votes, from 120 and 98 down to the two lowest.
        assertEquals("阳光社区,滨江社区,和平社区,新苑社区", names(list));
        assertEquals("120票", text(row(list, "阳光社区"), R.id.tv_poll_num));
        assertEquals("98票", text(row(list, "滨江社区"), R.id.tv_poll_num));
        // The top three get a wide bar, the rest a narrow one.
        assertTrue(row(list, "和平社区").findViewById(R.id.view_rank).getLayoutParams().width
                > row(list, "新苑社区").findViewById(R.id.view_rank).getLayoutParams().width);
    }

    @Test
    public void aVoteOnTheRankPageUpdatesTheRowVotedFor() {
        PollingSummaryActivity poll = openPoll("p4001");
        poll.findViewById(R.id.iv_rank).performClick();
        PollingRankActivity rank = PollTesting.launchNext(poll, PollingRankActivity.class);
        ListView list = ((PullToRefreshListView) rank.findViewById(R.id.ptr_lv)).getRefreshableView();
        awaitRows(list, 4);

        // This vote raises 新苑社区 from 75 to 76, above 和平社区 at 75. The assertions find both rows by
        // name, because their order can change.
        row(list, "新苑社区").findViewById(R.id.tv_poll_btn).performClick();
        awaitToast("投票成功");
        assertEquals("76票", text(row(list, "新苑社区"), R.id.tv_poll_num));
        assertEquals("75票", text(row(list, "和平社区"), R.id.tv_poll_num));
    }
}
