/*
 * Tests CommentActivity as reached from a post row on the report tab. setUp clears static state,
 * puts a post by u1002 with one comment on the server, signs in u1001, and opens the tab's page 1.
 * openComments taps a view in the row and builds the CommentActivity the tap started, and send
 * types and submits. One test posts a comment and a reply and waits for both rows. The other
 * checks that an empty comment is refused and that a signed-out tap leads to LoginActivity.
 */
package com.welravio.app.shitai.activity;

import static com.welravio.app.shitai.testing.Community.awaitRow;
import static com.welravio.app.shitai.testing.Community.exposePage;
import static com.welravio.app.shitai.testing.Community.showRow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.welravio.app.shitai.R;
import com.welravio.app.shitai.activity.login.LoginActivity;
import com.welravio.app.shitai.common.PreferenceUtil;
import com.welravio.app.shitai.fragment.FollowListContentFragment;
import com.welravio.app.shitai.fragment.PostListContentFragment;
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
import org.robolectric.shadows.ShadowToast;

/** Comments and replies written on a post of the 报料 tab, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
@Config(application = HostedApplication.class)
public class CommentActivityTest {

    private ActivityController<MainActivity> controller;
    private MainActivity main;
    private PostListContentFragment list;

    @Before
    public void setUp() throws Exception {
        // Cleared first so state from earlier tests doesn't leak into this test's data or sign-in.
        Community.freshStatics();
        String id = Community.post("u1002", "expose_traffic", "路灯不亮评论测试");
        Community.comment("u1002", id, "三天了还没修");
        // Signed in after the data is made and before the tab opens, so the page loads for u1001.
        Community.signIn("u1001", "张三");
        controller = Community.openExposeTab(1);
        main = controller.get();
        list = exposePage(main, 1);
    }

    @After
    public void close() {
        // Skips teardown when the home is already destroyed.
        if (!main.isDestroyed()) {
            controller.pause().stop().destroy();
        }
    }

    /** The comments screen the tap on the row's view started, open. */
    private CommentActivity openComments(View tapped) {
        // Cleared so the intent read next is the one this tap started.
        shadowOf(main).clearNextStartedActivities();
        tapped.performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(CommentActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(CommentActivity.class, intent).setup().get();
    }

    private static Fragment comments(CommentActivity activity) {
        // Looked up on each call, so it finds the list fragment of whichever activity is passed
        // in.
        return activity.getSupportFragmentManager().findFragmentById(R.id.comment_list);
    }

    private static void send(CommentActivity activity, String text) {
        ((EditText) activity.findViewById(R.id.comment_content)).setText(text);
        activity.findViewById(R.id.comment_send).performClick();
    }

    @Test
    public void aCommentOnAPostAndAReplyToACommentShowOnTheCommentsPage() {
        View row = showRow(list, "路灯不亮评论测试");

        // The comment icon opens the comments of the post itself, not a reply.
        CommentActivity comment = openComments(row.findViewById(R.id.iv_comment));
        awaitRow(comments(comment), "三天了还没修");
        send(comment, "我家门口也不亮");
        // The toast says the comment shows after review, yet the page lists the user's own comment
        // anyway.
        Community.awaitToast("评论成功，审核后显示");
        View mine = awaitRow(comments(comment), "我家门口也不亮");
        // The new row begins with the signed-in user's name, so it was posted as u1001.
        assertTrue(AppRunner.texts(mine).startsWith("张三\n"));

        // The row's reply from 李四 opens the page to answer 李四.
        View reply = ((ViewGroup) row.findViewById(R.id.content_item_post_user_list_group)).getChildAt(0);
        CommentActivity answer = openComments(reply);
        // The hint names who is being answered, which shows the page opened in reply mode.
        assertEquals("回复 李四", ((EditText) answer.findViewById(R.id.comment_content)).getHint().toString());
        // Reset so the wait below matches this send's toast, not the earlier toast with the same
        // text.
        ShadowToast.reset();
        send(answer, "已经报修了");
        Community.awaitToast("评论成功，审核后显示");
        View answered = awaitRow(comments(answer), "已经报修了");
        // The reply row shows its reply marker and the name being answered.
        assertEquals(View.VISIBLE, answered.findViewById(R.id.content_follow_list_replay_tv).getVisibility());
        assertTrue(AppRunner.texts(answered).contains("李四\n"));
    }

    @Test
    public void anEmptyCommentIsNotSentAndAVisitorIsSentToLogIn() throws Exception {
        View row = showRow(list, "路灯不亮评论测试");
        CommentActivity comment = openComments(row.findViewById(R.id.tv_comment));
        awaitRow(comments(comment), "三天了还没修");
        // A comment of only spaces counts as empty.
        send(comment, "   ");
        AppRunner.idle();
        assertTrue(Community.toastShown("评论内容不能为空"));
        // Still only the one comment made in setUp, so nothing was added.
        assertEquals(1, ((FollowListContentFragment) comments(comment)).getListItems().size());

        // Marks the user as signed out; the row's icon checks this when tapped.
        PreferenceUtil.getInstance(main).setBoolean("preference_key_is_login", false);
        shadowOf(main).clearNextStartedActivities();
        row.findViewById(R.id.iv_comment).performClick();
        assertEquals(LoginActivity.class.getName(), Community.nextStarted(main));
        // Only LoginActivity started; no comment page was opened behind it.
        assertNull(shadowOf(main).getNextStartedActivity());
    }
}
