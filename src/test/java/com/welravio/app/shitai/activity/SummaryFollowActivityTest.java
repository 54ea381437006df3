/*
 * Tests the comments page of one article, reached from the article's comment bar: adding a comment
 * from the article and deleting it, and reporting another member's comment. setUp resets statics,
 * signs a member in, launches MainActivity and opens the article from it; close destroys the main
 * activity unless it is already destroyed. Rows are found by their text through Community, and
 * long presses call the list's listener directly with the row's real position and id.
 */
package com.welravio.app.shitai.activity;

import static com.welravio.app.shitai.testing.Community.awaitRow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.welravio.app.shitai.R;
import com.welravio.app.shitai.activity.news.SummaryNewsActivity1;
import com.welravio.app.shitai.testing.AppRunner;
import com.welravio.app.shitai.testing.Community;
import com.welravio.app.shitai.testing.HostedApplication;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** The comments page of an article, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
@Config(application = HostedApplication.class)
public class SummaryFollowActivityTest {

    /**
     * Held so that close can tear the main activity down after each test.
     */
    private ActivityController<MainActivity> controller;
    private SummaryNewsActivity1 article;

    @Before
    public void setUp() {
        Community.freshStatics();
        Community.signIn("u1002", "李四");
        controller = AppRunner.launch(null);
        MainActivity main = controller.get();
        SummaryNewsActivity1.gotoSummaryNewsActivity(main, "a1002", "news", "新闻", "-", "-", false);
        Intent intent = shadowOf(main).getNextStartedActivity();
        article = Robolectric.buildActivity(SummaryNewsActivity1.class, intent).setup().get();
    }

    @After
    public void close() {
        // Skips the teardown when the activity has already been destroyed.
        if (!controller.get().isDestroyed()) {
            controller.pause().stop().destroy();
        }
    }

    /** The comments page the article's comment bar opens. */
    private SummaryFollowActivity openComments() {
        article.findViewById(R.id.rl_bottom_follow).performClick();
        Intent intent = shadowOf(article).getNextStartedActivity();
        assertEquals(SummaryFollowActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(SummaryFollowActivity.class, intent).setup().get();
    }

    private static Fragment comments(SummaryFollowActivity page) {
        return page.getSupportFragmentManager().findFragmentById(R.id.fragment_host_content);
    }

    private static boolean longPress(Fragment list, View row) {
        ListView lv = Community.listView(list);
        // The row's position comes from the list itself, so headers and ordering need no counting
        // here.
        int position = lv.getPositionForView(row);
        return lv.getOnItemLongClickListener().onItemLongClick(lv, row, position, lv.getItemIdAtPosition(position));
    }

    @Test
    public void theCommentsPageListsACommentAddedOnTheArticleAndDeletesItButNotAnothers() throws Exception {
        // Waits for the article's title so the article has loaded before its comment box is used.
        AppRunner.awaitText(article.getWindow().getDecorView(), "市民公园改造完成 周末迎来游客高峰");
        article.findViewById(R.id.tv_comment).performClick();
        Dialog box = ShadowDialog.getLatestDialog();
        ((EditText) box.findViewById(R.id.comment_dialog_reply_ed)).setText("排队的人太多了");
        box.findViewById(R.id.comment_dialog_reply_sure).performClick();
        // The send is complete once the success toast appears.
        Community.awaitToast("评论成功，审核后显示");

        SummaryFollowActivity page = openComments();
        final Fragment list = comments(page);
        View mine = awaitRow(list, "排队的人太多了");
        View others = awaitRow(list, "周末带孩子去看看。");

        // Clearing the recorded dialogs makes the null check below mean that the long press on
        // another member's comment opened no dialog, even though the press returns true.
        ShadowDialog.reset();
        assertTrue(longPress(list, others));
        assertNull(ShadowDialog.getLatestDialog());

        assertTrue(longPress(list, mine));
        // On the signed-in member's own comment, the long press offers deletion, confirmed through
        // the positive button.
        Community.pressDialogButton(DialogInterface.BUTTON_POSITIVE);
        Community.awaitToast("删除成功");
        assertNull(Community.row(list, "排队的人太多了"));
        // Querying the feed's follow mode for this article as that member confirms the server no
        // longer returns the comment, not just that the row left the list.
        assertFalse(Community.feed("u1002", "{\"terminal\":\"android\",\"mode\":\"follow\",\"menuId\":\"news\","
                + "\"id\":\"a1002\",\"pageSize\":\"15\",\"currentPage\":\"0\"}").toString().contains("排队的人太多了"));
    }

    @Test
    public void anotherMembersCommentIsReportedWithAReason() throws Exception {
        SummaryFollowActivity page = openComments();
        Fragment list = comments(page);
        View others = awaitRow(list, "周末带孩子去看看。");
        others.findViewById(R.id.follow_item_post_report).performClick();
        // Picks the fourth reason in the report dialog; the server's records must then show
        // comment f3 reported with that reason's text.
        Community.pickInLatestDialog(3);
        Community.awaitToast("举报成功");
        assertTrue(Community.inspect("records").contains("\"reportContentId\":\"f3\",\"reportReason\":\"其他理由\""));
    }
}
