/*
 * Runs the lists that SlideContentActivity hosts, opened from the 我的 tab or from a person's page,
 * with data from the StubServerRule's server. It covers favourites with deletion, a topic
 * favourite added straight through the feed API, the member's posts, the member's comments, and
 * another member's page with following, fans, the following list and credit. Each activity is
 * built from the intent the previous screen queued. page returns a hosted fragment once its view
 * exists, and PersonalTesting.awaitIds then polls the fragment's mListItems until it holds the
 * expected number of rows before the ids are compared in order. Server state carries from one step
 * of a test to the next.
 */
package com.welravio.app.shitai.activity;

import static com.welravio.app.shitai.activity.PersonalTesting.awaitIds;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.welravio.app.shitai.Constants;
import com.welravio.app.shitai.R;
import com.welravio.app.shitai.activity.special.SpecialSummaryActivity;
import com.welravio.app.shitai.bean.menu.MenuTargetView;
import com.welravio.app.shitai.bean.menu.Params;
import com.welravio.app.shitai.common.PreferenceUtil;
import com.welravio.app.shitai.common.UiUtil;
import com.welravio.app.shitai.fragment.MainPersonalFragment;
import com.welravio.app.shitai.fragment.MyFavoritListContentFragment;
import com.welravio.app.shitai.fragment.MyFollowListContentFragment;
import com.welravio.app.shitai.fragment.MyPostListContentFragment;
import com.welravio.app.shitai.fragment.PersonalCenterFragment;
import com.welravio.app.shitai.fragment.UserListContentFragment;
import com.welravio.app.shitai.testing.HostedApplication;
import com.welravio.app.shitai.testing.StubServerRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Arrays;
import java.util.List;

/**
 * The 我的 tab's lists in SlideContentActivity against the stand-in server: favourites (and
 * deleting one), my reports, my comments, and a person's page with its fans and following.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = HostedApplication.class)
public class SlideContentActivityTest {

    @Rule
    public StubServerRule rule = new StubServerRule();

    /** The SlideContentActivity a tap on a row of the 我的 tab opens. */
    private SlideContentActivity openFromPersonalTab(int row) {
        // The 我的 tab's fragment is hosted on its own; the row tap must queue a
        // SlideContentActivity intent, which then builds the activity under test.
        Activity host = PersonalTesting.host(new MainPersonalFragment());
        PersonalTesting.tap(host.findViewById(row));
        Intent next = shadowOf(host).getNextStartedActivity();
        assertEquals(SlideContentActivity.class.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(SlideContentActivity.class, next).setup().get();
    }

    private static Fragment page(SlideContentActivity activity, int index) {
        // The pages list is read once by reflection; the wait passes only when the page at index
        // exists and has created its view.
        List<Fragment> pages = ReflectionHelpers.getField(activity, "mPageFragments");
        StubServerRule.await(() -> pages.size() > index && pages.get(index).getView() != null);
        return pages.get(index);
    }

    @Test
    public void favouritesListWhatTheServerHoldsAndALongPressDeletesOne() {
        PreferenceUtil sp = PersonalTesting.signedIn("u1001", "zhangsan");
        // The like flag for this favourite is set beforehand so the test can see the deletion
        // clear it; its key joins the member id, the item id and _like.
        sp.setBoolean("u1001g2001_like", true);
        SlideContentActivity activity = openFromPersonalTab(R.id.lay_shoucang);
        MyFavoritListContentFragment all = (MyFavoritListContentFragment) page(activity, 0);
        assertEquals(Arrays.asList("g2001", "a1002"), awaitIds(all, "mListItems", 2));

        ListView list = ReflectionHelpers.getField(all, "mActureListView");
        // Position getHeaderViewsCount() is the first data row past any list headers; the view is
        // null and the id 0 because the listener is invoked directly.
        list.getOnItemLongClickListener().onItemLongClick(list, null, list.getHeaderViewsCount(), 0);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // After confirming, the list drops to the one remaining favourite, and the like flag reads
        // false.
        assertEquals(Arrays.asList("a1002"), awaitIds(all, "mListItems", 1));
        assertFalse(sp.getBoolean("u1001g2001_like"));

        // The server holds one now.
        all.forceUpdateAll();
        // forceUpdateAll reloads from the server; the list is awaited non-null before its contents
        // are compared.
        StubServerRule.await(() -> ReflectionHelpers.getField(all, "mListItems") != null);
        assertEquals(Arrays.asList("a1002"), awaitIds(all, "mListItems", 1));
    }

    @Test
    public void aFavouriteTopicOpensThatTopic() throws Exception {
        PersonalTesting.signedIn("u1001", "zhangsan");
        // Adds a topic favourite for the member by posting the form field json straight to the
        // feed endpoint before the favourites screen is opened.
        HttpURLConnection c = (HttpURLConnection) new URL(rule.server.getBaseUrl() + "/api/feed").openConnection();
        c.setDoOutput(true);
        c.getOutputStream().write(("json=" + URLEncoder.encode("{\"terminal\":\"android\",\"mode\":\"sendfavorites\","
                + "\"id\":\"s5001\",\"memberId\":\"u1001\"}", "UTF-8")).getBytes("UTF-8"));
        assertEquals(200, c.getResponseCode());
        SlideContentActivity activity = openFromPersonalTab(R.id.lay_shoucang);
        MyFavoritListContentFragment all = (MyFavoritListContentFragment) page(activity, 0);
        // The newly added topic comes first, ahead of the two favourites the server already held.
        assertEquals(Arrays.asList("s5001", "g2001", "a1002"), awaitIds(all, "mListItems", 3));

        // Clicking the topic row must start SpecialSummaryActivity carrying the topic's id.
        all.dealOnListItemClick(0);
        Intent topic = shadowOf(activity).getNextStartedActivity();
        assertEquals(SpecialSummaryActivity.class.getName(), topic.getComponent().getClassName());
        assertEquals("s5001", topic.getStringExtra("intent_key_param_id"));
    }

    @Test
    public void myReportsListTheMembersPosts() {
        PersonalTesting.signedIn("u1001", "zhangsan");
        SlideContentActivity activity = openFromPersonalTab(R.id.lay_baoliao);
        MyPostListContentFragment posts = (MyPostListContentFragment) page(activity, 0);
        assertEquals(Arrays.asList("e8002"), awaitIds(posts, "mListItems", 1));
    }

    @Test
    public void myCommentsListWhatTheMemberWrote() {
        PersonalTesting.signedIn("u1001", "zhangsan");
        // Builds a menu target of flavor content whose params ask for follows with flavor
        // followContent, and starts SlideContentActivity from it instead of going through the 我的
        // tab.
        Params params = new Params();
        params.setId("follows");
        params.setFlavor("followContent");
        MenuTargetView target = new MenuTargetView();
        target.setFlavor("content");
        target.setTitle("我的评论");
        target.setParams(params);
        SlideContentActivity activity = Robolectric.buildActivity(SlideContentActivity.class,
                new Intent().putExtra("INTENT_KEY_MENU_TARGETVIEW", target)).setup().get();
        MyFollowListContentFragment follows = (MyFollowListContentFragment) page(activity, 0);
        assertEquals(Arrays.asList("f2", "f6", "f3"), awaitIds(follows, "mListItems", 3));

        // a comment opens the article it was written on
        follows.dealOnListItemClick(0);
        assertEquals("a1001", shadowOf(activity).getNextStartedActivity().getStringExtra("intent_key_param_id"));
    }

    @Test
    public void followingAUserChangesTheCountsTheirFansAndFollowingListThemAndTheCreditOpensItsPage() {
        PersonalTesting.signedIn("u1001", "zhangsan");
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        // The signed-in member's own credit is set to 120, so a later check can show that viewing
        // another person's page, whose credit differs, leaves it untouched.
        PreferenceUtil.getInstance(from).setInt("preference_users_credit", 120);
        // Opening a person's page only queues an intent on the plain activity, which then builds
        // the SlideContentActivity.
        UiUtil.JumpToPersonCenter(from, "u1002");
        SlideContentActivity activity = Robolectric.buildActivity(SlideContentActivity.class,
                shadowOf(from).getNextStartedActivity()).setup().get();
        Fragment center = page(activity, 0);
        assertTrue(center instanceof PersonalCenterFragment);
        // mHeadView may still be null after setup, so it is awaited before its text views are
        // looked up.
        StubServerRule.await(() -> ReflectionHelpers.getField(center, "mHeadView") != null);
        View head = ReflectionHelpers.getField(center, "mHeadView");
        TextView name = (TextView) head.findViewById(R.id.personal_center_name);
        TextView fans = (TextView) head.findViewById(R.id.personal_center_bt_fans);
        TextView follow = (TextView) head.findViewById(R.id.personal_center_attent);
        // The name is awaited as the sign that the person's data has been applied; the counts and
        // follow label are then read at once: two followed, no fans, not yet followed.
        StubServerRule.await(() -> "李四".equals(name.getText().toString()));
        assertEquals("关注2", ((TextView) head.findViewById(R.id.personal_center_bt_attentions)).getText().toString());
        assertEquals("粉丝0", fans.getText().toString());
        assertEquals("关注", follow.getText().toString());

        // Following takes the fans count from 0 to 1 and switches the button to its unfollow
        // label.
        PersonalTesting.tap(follow);
        StubServerRule.await(() -> "粉丝1".equals(fans.getText().toString()));
        assertEquals("取消关注", follow.getText().toString());

        // The fans count opens a list page whose only row is the signed-in member who has just
        // followed.
        PersonalTesting.tap(fans);
        SlideContentActivity fansPage = Robolectric.buildActivity(SlideContentActivity.class,
                shadowOf(activity).getNextStartedActivity()).setup().get();
        assertEquals(Arrays.asList("u1001"), awaitIds((UserListContentFragment) page(fansPage, 0), "mListItems", 1));

        // The following count opens a list of the two members this person follows, in that order.
        PersonalTesting.tap(head.findViewById(R.id.personal_center_bt_attentions));
        SlideContentActivity followingPage = Robolectric.buildActivity(SlideContentActivity.class,
                shadowOf(activity).getNextStartedActivity()).setup().get();
        assertEquals(Arrays.asList("u1003", "u1001"),
                awaitIds((UserListContentFragment) page(followingPage, 0), "mListItems", 2));

        // The credit opens the config's credit page.
        TextView credit = (TextView) head.findViewById(R.id.personal_center_bt_credit);
        // The credit label shows the viewed person's 45, not the signed-in member's 120.
        assertEquals("积分 45", credit.getText().toString());
        // The signed-in user's own credit stays theirs.
        assertEquals(120, PreferenceUtil.getInstance(from).getInt("preference_users_credit"));
        PersonalTesting.tap(credit);
        assertEquals(rule.server.getBaseUrl() + "/share/credit.html",
                shadowOf(activity).getNextStartedActivity().getStringExtra(Constants.INTENT_KEY_LINK_URL));
    }
}
