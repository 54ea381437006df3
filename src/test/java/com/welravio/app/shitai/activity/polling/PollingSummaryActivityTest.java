/*
 * Robolectric tests of the poll page. The page is opened from the home list or directly, and then
 * its candidate list, its vote buttons for visitors and members, and its search are driven against
 * the server. vote clicks the vote button inside the row it finds by candidate name. Each outcome
 * is read from the toast text, the row's count, or the activity the page started. Poll p4001 takes
 * visitor votes, while p4002 sends visitors to sign in.
 */
package com.welravio.app.shitai.activity.polling;

import static com.welravio.app.shitai.activity.polling.PollTesting.awaitRows;
import static com.welravio.app.shitai.activity.polling.PollTesting.awaitToast;
import static com.welravio.app.shitai.activity.polling.PollTesting.names;
import static com.welravio.app.shitai.activity.polling.PollTesting.openPoll;
import static com.welravio.app.shitai.activity.polling.PollTesting.row;
import static com.welravio.app.shitai.activity.polling.PollTesting.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;

import com.welravio.app.shitai.R;
import com.welravio.app.shitai.activity.MainActivity;
import com.welravio.app.shitai.activity.login.LoginActivity;
import com.welravio.app.shitai.testing.AppRunner;
import com.welravio.app.shitai.testing.HostedApplication;
import com.welravio.app.shitai.testing.StubServerRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** The poll page against the stand-in server: candidates, votes and search. */
@RunWith(RobolectricTestRunner.class)
@Config(application = HostedApplication.class)
public class PollingSummaryActivityTest {

    @Rule
    public StubServerRule rule = new StubServerRule();

    /**
     * performClick on the button inside the row runs only the button's listener, not the list's
     * item click.
     */
    private static void vote(ListView list, String name) {
        row(list, name).findViewById(R.id.tv_poll_btn).performClick();
    }

    @Test
    public void aPollOpensFromItsItemInTheHomeListWithItsCandidates() {
        MainActivity main = AppRunner.launch(null).get();
        // Waiting for the poll's title makes sure the home list has loaded before it is searched.
        AppRunner.awaitText(main.getWindow().getDecorView(), "最美社区评选");
        ListView recommended = (ListView) main.findViewById(R.id.fragment_index_list);
        // Every laid-out row that contains the title is clicked, and launchNext then takes the
        // page that was started.
        for (int i = 0; i < recommended.getChildCount(); i++) {
            if (AppRunner.texts(recommended.getChildAt(i)).contains("最美社区评选")) {
                recommended.performItemClick(recommended.getChildAt(i), i, recommended.getItemIdAtPosition(i));
            }
        }
        PollingSummaryActivity poll = PollTesting.launchNext(main, PollingSummaryActivity.class);
        ListView list = (ListView) poll.findViewById(R.id.lv_content);
        awaitRows(list, 4);

        assertEquals("阳光社区,滨江社区,和平社区,新苑社区", names(list));
        assertEquals("120票", text(row(list, "阳光社区"), R.id.tv_poll_num));
        // Child 0 is the list's header, which carries the poll's title.
        assertEquals("最美社区评选", text(list.getChildAt(0), R.id.tv_title));
    }

    @Test
    public void aSecondVoteForTheSameCandidateIsAnsweredAsTheServerRules() {
        ListView list = (ListView) openPoll("p4001").findViewById(R.id.lv_content);
        vote(list, "阳光社区");
        awaitToast("投票成功");
        assertEquals("121票", text(row(list, "阳光社区"), R.id.tv_poll_num));

        // A second vote for the same candidate on the same day is refused with the server's
        // message, and the count stays at 121.
        vote(list, "阳光社区");
        awaitToast("今天已经为该选项投过票了，明天再来吧");
        assertEquals("121票", text(row(list, "阳光社区"), R.id.tv_poll_num));
    }

    @Test
    public void aLoginOnlyPollSendsAVisitorToLoginAndSendsNoVote() {
        PollingSummaryActivity poll = openPoll("p4002");
        vote((ListView) poll.findViewById(R.id.lv_content), "张师傅");
        assertEquals(LoginActivity.class.getName(),
                shadowOf(poll).getNextStartedActivity().getComponent().getClassName());
        // No dialog is shown, so the page went straight to LoginActivity.
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void aMemberVotesWithTheTokenAndAnExpiredTokenIsSentToLogin() {
        // Member votes carry the stored token. tok-u1001 is accepted, and the count rises from 30
        // to 31.
        PollTesting.signIn("u1001", "tok-u1001");
        PollingSummaryActivity poll = openPoll("p4002");
        ListView list = (ListView) poll.findViewById(R.id.lv_content);
        vote(list, "张师傅");
        awaitToast("投票成功");
        assertEquals("31票", text(row(list, "张师傅"), R.id.tv_poll_num));

        // The token is replaced without reopening the page, so the refusal shows that each vote
        // reads the stored token afresh.
        PollTesting.signIn("u1001", "tok-expired");
        vote(list, "李阿姨");
        awaitToast("Token已过期，请重新登录！");
        assertEquals(LoginActivity.class.getName(),
                shadowOf(poll).getNextStartedActivity().getComponent().getClassName());
        // The count of 李阿姨 stays at 42, because the refused vote was not counted.
        assertEquals("42票", text(row(list, "李阿姨"), R.id.tv_poll_num));
    }

    @Test
    public void aCandidateSearchNarrowsTheListAndAnEmptyKeywordBringsAllBack() {
        PollingSummaryActivity poll = openPoll("p4001");
        final ListView list = (ListView) poll.findViewById(R.id.lv_content);
        EditText search = (EditText) poll.findViewById(R.id.et_search);
        // The keyword has spaces on both sides, and the single expected match shows that the
        // spaces do not stop the search.
        search.setText(" 滨江 ");
        poll.findViewById(R.id.iv_search).performClick();
        // This waits for exactly one row rather than at least one, because the list starts with
        // all four.
        AppRunner.await(new AppRunner.Condition() {
            @Override
            public boolean met() {
                return PollTesting.rows(list) == 1;
            }
        });
        assertEquals("滨江社区", names(list));

        search.setText("");
        // An empty keyword, sent from the keyboard's search action instead of the icon, brings all
        // four candidates back in their first order.
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        awaitRows(list, 4);
        assertEquals("阳光社区,滨江社区,和平社区,新苑社区", names(list));
    }
}
