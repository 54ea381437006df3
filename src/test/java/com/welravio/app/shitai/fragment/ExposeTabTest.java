/*
 * Exercises the post lists of the 报料 tab against the server that the hosted application runs.
 * Community helpers seed posts, comments, uploads and a sign-in, open MainActivity on a given tab
 * page and find rows by their text. Each test acts on a row's views and waits with AppRunner for
 * the list, the server or a toast to answer. Community.freshStatics runs before every test, and
 * close destroys the activity unless it is already destroyed.
 */
package com.welravio.app.shitai.fragment;

import static com.welravio.app.shitai.testing.Community.awaitRow;
import static com.welravio.app.shitai.testing.Community.exposePage;
import static com.welravio.app.shitai.testing.Community.listView;
import static com.welravio.app.shitai.testing.Community.showRow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.welravio.app.shitai.bean.content.ContentItem;

import com.welravio.app.shitai.R;
import com.welravio.app.shitai.activity.MainActivity;
import com.welravio.app.shitai.activity.SummaryFollowActivity;
import com.welravio.app.shitai.activity.login.LoginActivity;
import com.welravio.app.shitai.bean.DownLoadItem;
import com.welravio.app.shitai.common.MomentsDownloadManager;
import com.welravio.app.shitai.common.PreferenceUtil;
import com.welravio.app.shitai.testing.AppRunner;
import com.welravio.app.shitai.testing.Community;
import com.welravio.app.shitai.testing.HostedApplication;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.io.File;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/** The 报料 tab's post lists, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
@Config(application = HostedApplication.class)
public class ExposeTabTest {

    /**
     * Set by open. It is still null when a test fails before opening, which close checks.
     */
    private ActivityController<MainActivity> controller;
    private MainActivity main;

    @Before
    public void setUp() {
        Community.freshStatics();
    }

    @After
    public void close() {
        if (controller != null && !controller.get().isDestroyed()) {
            controller.pause().stop().destroy();
        }
    }

    /**
     * page selects the tab's sub-page. main is kept for reading started intents and writing
     * preferences.
     */
    private void open(int page) {
        controller = Community.openExposeTab(page);
        main = controller.get();
    }

    @Test
    public void aPostListLoadsItsFirstPageAndTheNextAtItsEnd() throws Exception {
        // Sixteen posts are one more than a first page of 15, so the last post only arrives with
        // the second page.
        for (int i = 0; i < 16; i++) {
            Community.post("u1002", "expose_traffic", "路口翻页测试" + i);
        }
        open(1);
        final PostListContentFragment list = exposePage(main, 1);
        AppRunner.await(new AppRunner.Condition() {
            @Override
            public boolean met() {
                // Null until the first page has loaded.
                return list.getListItems() != null;
            }
        });
        assertEquals(15, list.getListItems().size());
        awaitRow(list, "路口翻页测试");

        // A fling that comes to rest on the last row.
        ListView lv = listView(list);
        // Selecting the last row, reporting a scroll whose two visible rows end at the count, then
        // the idle state: the list takes this as reaching its end and asks for the next page.
        lv.setSelection(lv.getCount() - 1);
        AbsListView.OnScrollListener scroll = shadowOf(lv).getOnScrollListener();
        scroll.onScroll(lv, lv.getCount() - 2, 2, lv.getCount());
        scroll.onScrollStateChanged(lv, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        AppRunner.await(new AppRunner.Condition() {
            @Override
            public boolean met() {
                return list.getListItems().size() > 15;
            }
        });
        // The texts are compared as a set, so neither the order of posts nor where the page split
        // falls matters; all 16 must be present.
        Set<String> texts = new HashSet<String>();
        for (ContentItem item : list.getListItems()) {
            texts.add(item.getContent());
        }
        for (int i = 0; i < 16; i++) {
            assertTrue(texts.contains("路口翻页测试" + i));
        }
    }

    @Test
    public void aPostsMoreOpensItsCommentsUnderItsOwnTitleAfterAReplyOnAnother() throws Exception {
        String id = Community.post("u1002", "expose_traffic", "井盖松动更多测试");
        // Two replies give this post comments, so its more link has something to open.
        for (String reply : new String[] {"踩上去会响", "昨天还在晃"}) {
            Community.comment("u1002", id, reply);
        }
        Community.post("u1002", "expose_traffic", "路边停车回复测试");
        Community.signIn("u1001", "张三");
        open(1);
        PostListContentFragment list = exposePage(main, 1);
        // A reply is opened on another row first. The check below then shows that the more link
        // still carries its own post's id and title.
        showRow(list, "路边停车回复测试").findViewById(R.id.iv_comment).performClick();

        View more = showRow(list, "井盖松动更多测试").findViewById(R.id.content_item_post_user_more_tv);
        assertEquals(View.VISIBLE, more.getVisibility());
        // Clearing earlier intents makes the next read return the one the more link starts.
        shadowOf(main).clearNextStartedActivities();
        more.performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(SummaryFollowActivity.class.getName(), intent.getComponent().getClassName());
        // The comments screen gets the post id as its parameter and the post's content as its
        // title.
        assertEquals(id, intent.getStringExtra("INTENT_KEY_PARAM"));
        assertEquals("井盖松动更多测试", intent.getStringExtra("INTENT_KEY_TITLE"));
    }

    @Test
    public void aLikeShowsOnThePostOnceAndAVisitorIsSentToLogIn() throws Exception {
        Community.post("u1002", "expose_traffic", "桥洞积水点赞测试");
        Community.signIn("u1001", "张三");
        open(1);
        PostListContentFragment list = exposePage(main, 1);
        final View row = showRow(list, "桥洞积水点赞测试");

        // The first like goes to the server. The count turns to 1, and the liker names end with
        // the signed-in member's name.
        row.findViewById(R.id.iv_zan).performClick();
        AppRunner.await(new AppRunner.Condition() {
            @Override
            public boolean met() {
                return "1".equals(((TextView) row.findViewById(R.id.tv_zan)).getText().toString());
            }
        });
        assertTrue(((TextView) row.findViewById(R.id.content_item_post_like_tv)).getText().toString().endsWith("张三"));

        // The device remembers the like: a second tap only says so.
        row.findViewById(R.id.iv_zan).performClick();
        AppRunner.idle();
        assertTrue(Community.toastShown("已经赞过了"));

        // With the login flag cleared, tapping the count, not only the icon, leads a visitor to
        // LoginActivity.
        PreferenceUtil.getInstance(main).setBoolean("preference_key_is_login", false);
        shadowOf(main).clearNextStartedActivities();
        row.findViewById(R.id.tv_zan).performClick();
        assertEquals(LoginActivity.class.getName(), Community.nextStarted(main));
    }

    @Test
    public void onesOwnPostIsDeletedAndAnothersIsReportedOnceWithAReason() throws Exception {
        String mine = Community.post("u1001", "expose_traffic", "我的报料删除测试");
        String theirs = Community.post("u1002", "expose_traffic", "别人的报料举报测试");
        Community.signIn("u1001", "张三");
        open(1);
        final PostListContentFragment list = exposePage(main, 1);

        // Report is hidden on one's own post, and delete is hidden on another member's post.
        View own = showRow(list, "我的报料删除测试");
        assertEquals(View.GONE, own.findViewById(R.id.content_item_post_report).getVisibility());

        // An expired sign-in keeps the post and sends the member to log in again.
        PreferenceUtil.getInstance(main).setString("preference_users_token", "tok-expired");
        shadowOf(main).clearNextStartedActivities();
        own.findViewById(R.id.content_item_post_delete).performClick();
        Community.pressDialogButton(DialogInterface.BUTTON_POSITIVE);
        Community.awaitToast("Token已过期，请重新登录！");
        assertEquals(LoginActivity.class.getName(), Community.nextStarted(main));
        assertTrue(Community.indexOf(list, "我的报料删除测试") >= 0);

        // With the member's own token the same delete goes through: the row leaves the list and a
        // success toast shows.
        PreferenceUtil.getInstance(main).setString("preference_users_token", "tok-u1001");
        own.findViewById(R.id.content_item_post_delete).performClick();
        Community.pressDialogButton(DialogInterface.BUTTON_POSITIVE);
        AppRunner.await(new AppRunner.Condition() {
            @Override
            public boolean met() {
                return Community.indexOf(list, "我的报料删除测试") < 0;
            }
        });
        assertTrue(Community.toastShown("删除成功"));
        // Asking the server to delete the same id again returns 帖子不存在, which shows the post is
        // gone on the server, not only from the list.
        assertEquals("帖子不存在", Community.feed("u1001", "{\"terminal\":\"android\",\"mode\":\"deletepublish\","
                + "\"id\":\"" + mine + "\",\"memberId\":\"u1001\"}").get("message").getAsString());

        View other = showRow(list, "别人的报料举报测试");
        assertEquals(View.GONE, other.findViewById(R.id.content_item_post_delete).getVisibility());
        other.findViewById(R.id.content_item_post_report).performClick();
        // Dialog item 1 is picked as the reason. The server's records then hold the post id with
        // the reason text that item carries.
        Community.pickInLatestDialog(1);
        Community.awaitToast("举报成功");
        assertTrue(Community.inspect("records").contains("\"reportContentId\":\"" + theirs + "\",\"reportReason\":\"淫秽色情\""));

        // The server takes one report per member and post, and its answer is shown.
        other.findViewById(R.id.content_item_post_report).performClick();
        Community.pickInLatestDialog(0);
        Community.awaitToast("您已经举报过该内容");
    }

    @Test
    public void aPostsVideoDownloadsThenPlaysAndGoesWithThePost() throws Exception {
        // The post is published through the feed with one video name, and the video bytes are
        // uploaded separately under that post's id.
        String id = Community.feed("u1001", "{\"terminal\":\"android\",\"mode\":\"publish\",\"menuId\":\"expose\","
                + "\"categoryId\":\"expose_traffic\",\"memberId\":\"u1001\",\"content\":\"隧道视频下载测试\","
                + "\"videos\":[\"tunnel.mp4\"]}").get("id").getAsString();
        // 70000 bytes of one fixed value let the downloaded length be checked exactly.
        byte[] video = new byte[70000];
        Arrays.fill(video, (byte) 7);
        Community.upload("/upload/video?id=" + id + "&file_name=tunnel.mp4&upload_flag=video", video);
        Community.signIn("u1001", "张三");
        open(1);
        final PostListContentFragment list = exposePage(main, 1);
        final View row = showRow(list, "隧道视频下载测试");
        // The row's download is keyed by the uploaded file's URL under /uploads/<id>/. Before any
        // tap, the item waits and the row offers to download.
        String src = HostedApplication.server().getBaseUrl() + "/uploads/" + id + "/tunnel.mp4";
        final DownLoadItem item = MomentsDownloadManager.instance(main).getItem(src);
        assertEquals("wait", item.getStatus());
        assertEquals("点击下载", ((TextView) row.findViewById(R.id.id_download_item_title_tv1)).getText().toString());

        // The first tap on the picture starts the download. The wait ends when the item is over
        // and the play icon shows.
        row.findViewById(R.id.content_item_post_imageview).performClick();
        AppRunner.await(new AppRunner.Condition() {
            @Override
            public boolean met() {
                return "over".equals(item.getStatus())
                        && row.findViewById(R.id.id_download_item_play).getVisibility() == View.VISIBLE;
            }
        });
        File file = new File(item.getPath());
        assertEquals(70000, file.length());

        // Once downloaded, the same tap opens the local file through ACTION_VIEW with a file: URI.
        row.findViewById(R.id.content_item_post_imageview).performClick();
        Intent play = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, play.getAction());
        assertEquals("video/mp4", play.getType());
        assertEquals("file", play.getData().getScheme());
        assertEquals(file.getPath(), play.getData().getPath());

        // Deleting the post drops its download and the file.
        row.findViewById(R.id.content_item_post_delete).performClick();
        Community.pressDialogButton(DialogInterface.BUTTON_POSITIVE);
        AppRunner.await(new AppRunner.Condition() {
            @Override
            public boolean met() {
                return Community.indexOf(list, "隧道视频下载测试") < 0;
            }
        });
        // Confirming the delete removes the row, the manager's item for that URL and the file on
        // disk.
        assertNull(MomentsDownloadManager.instance(main).getItem(src));
        assertFalse(file.exists());
    }
}
