/*
 * Robolectric tests of a candidate's page. openCandidate opens the poll page, finds the
 * candidate's row by name and clicks it through the list's shadow. It then launches the page that
 * the click started and waits until the page's vote count is filled. The tests check the count,
 * the rank and the media the page shows, and that a vote on the page updates the count and the
 * rank.
 */
package com.welravio.app.shitai.activity.polling;

import static com.welravio.app.shitai.activity.polling.PollTesting.awaitToast;
import static com.welravio.app.shitai.activity.polling.PollTesting.openPoll;
import static com.welravio.app.shitai.activity.polling.PollTesting.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ListView;

import com.welravio.app.shitai.R;
import com.welravio.app.shitai.bean.ProviderResult;
import com.welravio.app.shitai.bean.ResultBean;
import com.welravio.app.shitai.request.API;
import com.welravio.app.shitai.request.GetJsonListener;
import com.welravio.app.shitai.testing.AppRunner;
import com.welravio.app.shitai.testing.HostedApplication;
import com.welravio.app.shitai.testing.StubServerRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** A candidate's page against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
@Config(application = HostedApplication.class)
public class PollingItemSummaryActivityTest {

    @Rule
    public StubServerRule rule = new StubServerRule();

    /** Opens a candidate's page from its row on the poll page, and waits for it to load. */
    private static PollingItemSummaryActivity openCandidate(String pollId, String name) {
        PollingSummaryActivity poll = openPoll(pollId);
        ListView list = (ListView) poll.findViewById(R.id.lv_content);
        // getPositionForView gives the adapter position of the laid-out row, headers included,
        // which is the position performItemClick needs.
        int position = list.getPositionForView(PollTesting.row(list, name));
        shadowOf(list).performItemClick(position);
        final PollingItemSummaryActivity page = PollTesting.launchNext(poll, PollingItemSummaryActivity.class);
        // An empty vote count means the page's details have not arrived yet.
        AppRunner.await(new AppRunner.Condition() {
            @Override
            public boolean met() {
                return text(page.getWindow().getDecorView(), R.id.tv_poll_num).length() > 0;
            }
        });
        return page;
    }

    @Test
    public void aVoteRaisesTheCandidatesCountAndRank() {
        // Another device's vote for 新苑社区 puts 和平社区 fourth.
        final boolean[] sent = new boolean[1];
        // This visitor vote, sent under another device id, goes straight through API before the
        // page opens, so the counts the page loads already include it.
        new API().sendPolling_visitor("p4001", "pc4", "0", "another-device", new GetJsonListener<ResultBean>() {
            @Override
            public void onStart() {
            }

            @Override
            public void onSuccess(ResultBean bean) {
                // Only a "success" status sets the flag, so a refused vote leaves the wait below
                // unmet.
                sent[0] = "success".equals(bean.getStatus());
            }

            @Override
            public void onFailed(ProviderResult result) {
            }
        });
        AppRunner.await(new AppRunner.Condition() {
            @Override
            public boolean met() {
                return sent[0];
            }
        });

        // After that extra vote, the assertions expect 和平社区 at 75 votes, in rank 4.
        PollingItemSummaryActivity page = openCandidate("p4001", "和平社区");
        View root = page.getWindow().getDecorView();
        assertEquals("和平社区", text(root, R.id.tv_title));
        assertEquals("75票", text(root, R.id.tv_poll_num));
        assertEquals("4名", text(root, R.id.tv_poll_rank));

        // This vote raises the count from 75 to 76, and the page then shows rank 3.
        page.findViewById(R.id.tv_polling).performClick();
        awaitToast("投票成功");
        assertEquals("76票", text(root, R.id.tv_poll_num));
        assertEquals("3名", text(root, R.id.tv_poll_rank));
    }

    @Test
    public void aCandidateShowsItsVideoAndPicturesAndText() {
        // Two candidates of the same poll cover both layouts: one with a video, and one with
        // pictures, where the video view is gone.
        PollingItemSummaryActivity withVideo = openCandidate("p4001", "滨江社区");
        assertEquals(View.VISIBLE, withVideo.findViewById(R.id.video_polling).getVisibility());
        assertEquals("临江而建的宜居社区", text(withVideo.getWindow().getDecorView(), R.id.tv_introduce));

        PollingItemSummaryActivity withPictures = openCandidate("p4001", "阳光社区");
        assertEquals(View.GONE, withPictures.findViewById(R.id.video_polling).getVisibility());
        assertEquals(View.VISIBLE, withPictures.findViewById(R.id.diagram_polling).getVisibility());
    }
}
