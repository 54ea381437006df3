/*
 * Exercises the gallery article screen against StubServerRule. Each test opens the screen either
 * from a home list row or through the screen's static start helper, captures the Intent that was
 * started, and builds SummaryImageActivity from it. The test then drives the screen with
 * PictureTesting's frame-based touches and waits. Sign-in is done by writing preference keys
 * before opening, which decides whether favourite and comment reach the server or send the user to
 * LoginActivity. Effects on the server are checked by querying the feed endpoint directly, and
 * effects on screen by texts, visibility, toasts and started intents.
 */
package com.welravio.app.shitai.activity.diagram;

import static com.welravio.app.shitai.activity.diagram.PictureTesting.await;
import static com.welravio.app.shitai.activity.diagram.PictureTesting.awaitText;
import static com.welravio.app.shitai.activity.diagram.PictureTesting.awaitToast;
import static com.welravio.app.shitai.activity.diagram.PictureTesting.doubleTap;
import static com.welravio.app.shitai.activity.diagram.PictureTesting.feed;
import static com.welravio.app.shitai.activity.diagram.PictureTesting.swipe;
import static com.welravio.app.shitai.activity.diagram.PictureTesting.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.welravio.app.shitai.R;
import com.welravio.app.shitai.activity.MainActivity;
import com.welravio.app.shitai.activity.SummaryFollowActivity;
import com.welravio.app.shitai.activity.login.LoginActivity;
import com.welravio.app.shitai.common.PreferenceUtil;
import com.welravio.app.shitai.testing.AppRunner;
import com.welravio.app.shitai.testing.HostedApplication;
import com.welravio.app.shitai.testing.StubServerRule;
import com.welravio.app.shitai.ui.galleryview.MyImageView;
import com.welravio.app.shitai.ui.galleryview.PicGallery;
import com.welravio.app.shitai.widget.dialog.CommentDialog;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/**
 * The gallery article (SummaryImageActivity with PictureViewFragment) as a photo item opens it:
 * from the home, and through the start helper the lists, search and push call, with the
 * stand-in server's gallery g2001 (three pictures, one comment).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = HostedApplication.class)
public class SummaryImageActivityTest {

    /**
     * Supplies the server the screens talk to, and the await and Condition types that every wait
     * here relies on.
     */
    @Rule
    public StubServerRule rule = new StubServerRule();

    /**
     * Set by open or by the home test; text and gallery read from it, so they work only after the
     * screen is built.
     */
    private SummaryImageActivity activity;

    /** Opens the item as the lists and search do, through the screen's start helper. */
    private void open(String id) {
        // A bare activity gives the start helper a context whose started intents can be read back.
        Activity list = Robolectric.buildActivity(Activity.class).setup().get();
        // Robolectric does not launch the started activity itself, so the intent is captured and
        // the screen is built from it by hand.
        SummaryImageActivity.gotoSummaryImageActivity(list, id, "news", "首页", "新闻", "图片");
        Intent started = shadowOf(list).getNextStartedActivity();
        // Fails early if the helper starts some other screen.
        assertEquals(SummaryImageActivity.class.getName(), started.getComponent().getClassName());
        activity = Robolectric.buildActivity(SummaryImageActivity.class, started).setup().get();
    }

    private void openGallery() {
        open("g2001");
        // The counter reads "1/3" only once g2001 has loaded with its three pictures and the first
        // one is selected.
        awaitText(text(R.id.pic_summary_image_count), "1/3");
    }

    private TextView text(int id) {
        return (TextView) activity.findViewById(id);
    }

    private PicGallery gallery() {
        return (PicGallery) activity.findViewById(R.id.pic_summary_gallery);
    }

    /**
     * Tests call this before opening the screen. It writes the user id, the token and the login
     * flag that the favourite and comment paths check.
     */
    private static void signIn(String uid, String token) {
        PreferenceUtil sp = PreferenceUtil.getInstance(RuntimeEnvironment.getApplication());
        sp.setString("preference_user_id", uid);
        sp.setString("preference_users_token", token);
        sp.setBoolean("preference_key_is_login", true);
    }

    /**
     * Each call takes the intent off the shadow's queue, so two calls in a row return two
     * successive starts.
     */
    private Intent nextStarted() {
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void aPhotoItemOnTheHomeOpensTheGalleryWithItsPicturesAndTexts() {
        MainActivity main = AppRunner.launch(null).get();
        final ListView list = (ListView) main.findViewById(R.id.fragment_index_list);
        AppRunner.awaitText(list, "图说：春日花海");
        // Only a row whose texts begin with the title followed by a line break is clicked. If none
        // matches, awaitStarted fails.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (AppRunner.texts(list.getChildAt(i)).startsWith("图说：春日花海\n")) {
                list.performItemClick(list.getChildAt(i), i, list.getItemIdAtPosition(i));
            }
        }
        Intent started = AppRunner.awaitStarted(main);
        assertEquals(SummaryImageActivity.class.getName(), started.getComponent().getClassName());
        activity = Robolectric.buildActivity(SummaryImageActivity.class, started).setup().get();

        // This home item has two pictures, unlike g2001.
        awaitText(text(R.id.pic_summary_image_count), "1/2");
        assertEquals("图说：春日花海", text(R.id.pic_summary_image_title).getText().toString());
        assertEquals("郊野公园的油菜花", text(R.id.pic_summary_image_txt).getText().toString());
        // The item has no comments, so the count starts at zero.
        assertEquals("0", text(R.id.tv_follow_num).getText().toString());
        assertEquals(2, gallery().getAdapter().getCount());
        assertTrue(gallery().getSelectedView() instanceof MyImageView);
    }

    @Test
    public void theCounterAndTheDescriptionFollowASwipe() {
        openGallery();

        // Right-to-left moves to the next picture; the swipe at 249 goes left-to-right and returns
        // to the first.
        swipe(gallery(), 280, 40);
        awaitText(text(R.id.pic_summary_image_count), "2/3");
        assertEquals("夜晚的滨江步道", text(R.id.pic_summary_image_txt).getText().toString());

        swipe(gallery(), 40, 280);
        awaitText(text(R.id.pic_summary_image_count), "1/3");
        assertEquals("新区中心广场灯光秀", text(R.id.pic_summary_image_txt).getText().toString());
    }

    @Test
    public void aFavouriteReachesTheServerAndASecondTapOnlySaysSo() throws Exception {
        // The same token is sent as the Authorization header when the favourites are read back at
        // 263.
        signIn("u1002", "tok-u1002");
        openGallery();
        ImageView favorite = (ImageView) activity.findViewById(R.id.iv_favorite);

        favorite.performClick();
        awaitToast("收藏成功");
        assertTrue(favorite.isSelected());
        // The server's myfavorites list for u1002 must now hold g2001, proving the favourite was
        // sent and not just shown.
        assertTrue(feed("{\"mode\":\"myfavorites\",\"memberId\":\"u1002\"}", "tok-u1002").contains("\"g2001\""));
        // The local flag key is the user id followed by the item id, so "u1002" and "g2001" give
        // "u1002g2001_like".
        assertTrue(PreferenceUtil.getInstance(activity).getBoolean("u1002g2001_like"));

        // With the flag set, the second click must answer with a different toast.
        favorite.performClick();
        awaitToast("已经收藏过了");
    }

    @Test
    public void aCommentReachesTheServerAndAnEmptyOneIsRefused() throws Exception {
        signIn("u1001", "tok-u1001");
        openGallery();

        activity.findViewById(R.id.tv_comment).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof CommentDialog);
        // Sending with the field still empty must be refused with a toast, and the count must stay
        // at the one comment g2001 has.
        dialog.findViewById(R.id.comment_dialog_reply_sure).performClick();
        awaitToast("评论内容不能为空");
        assertEquals("1", text(R.id.tv_follow_num).getText().toString());

        activity.findViewById(R.id.tv_comment).performClick();
        ((EditText) dialog.findViewById(R.id.comment_dialog_reply_ed)).setText("灯光秀太美了");
        dialog.findViewById(R.id.comment_dialog_reply_sure).performClick();
        // The count rising from 1 to 2 shows the screen refreshed after posting.
        awaitText(text(R.id.tv_follow_num), "2");
        // The comment list is read without a token, and the new text must be in it.
        assertTrue(feed("{\"mode\":\"follow\",\"id\":\"g2001\",\"menuId\":\"news\"}", null).contains("灯光秀太美了"));
    }

    @Test
    public void aVisitorIsSentToSignInInsteadOfFavouriteOrComment() {
        openGallery();

        // A visitor's favourite click opens LoginActivity instead.
        activity.findViewById(R.id.iv_favorite).performClick();
        assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());
        activity.findViewById(R.id.tv_comment).performClick();
        assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());
        // No comment dialog was ever shown to the visitor.
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void theCommentListOpensForThisItem() {
        openGallery();

        // The action-bar button opens the comment list with the id and the "news" menu id that
        // open passed in.
        activity.findViewById(R.id.iv_actionbar_right).performClick();
        Intent intent = nextStarted();
        assertEquals(SummaryFollowActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("g2001", intent.getStringExtra("INTENT_KEY_PARAM"));
        assertEquals("news", intent.getStringExtra("INTENT_KEY_MENU_ID"));
    }

    @Test
    public void aTapOnAPictureHidesTheTextsAndTheBarAndTheNextShowsThem() {
        openGallery();
        View texts = activity.findViewById(R.id.pic_summary_image_content);
        View bar = activity.findViewById(R.id.pic_summary_image_actionbar);

        // Each tap waits 480 ms of frames, so the screen has time to treat it as a single tap and
        // not the start of a double tap.
        tap(gallery());
        assertEquals(View.GONE, texts.getVisibility());
        assertEquals(View.GONE, bar.getVisibility());
        tap(gallery());
        assertEquals(View.VISIBLE, texts.getVisibility());
        assertEquals(View.VISIBLE, bar.getVisibility());
    }

    @Test
    public void aDoubleTapZoomsThePictureInAndTheNextZoomsItBackOut() {
        openGallery();
        // a picture that arrives later starts unzoomed, so the taps wait for it
        await(new StubServerRule.Condition() {
            @Override
            public boolean met() {
                return ((ImageView) gallery().getSelectedView()).getDrawable() instanceof BitmapDrawable;
            }
        });
        // The view is read once after the bitmap arrives, so both zoom checks look at the same
        // picture.
        MyImageView picture = (MyImageView) gallery().getSelectedView();

        doubleTap(gallery());
        // The tolerance of 0.01 allows for a zoom animation that ends close to, but not exactly
        // on, the limit.
        assertEquals(picture.getMaxZoom(), picture.getScale(), 0.01f);
        doubleTap(gallery());
        assertEquals(picture.getMiniZoom(), picture.getScale(), 0.01f);
    }

    @Test
    public void anItemTheServerNoLongerHasShowsTheNoDataView() {
        // The server has no item g9999.
        open("g9999");
        await(new StubServerRule.Condition() {
            @Override
            public boolean met() {
                return activity.findViewById(R.id.id_loading_nodata).getVisibility() == View.VISIBLE;
            }
        });
        // The loading layer stays up showing its no-data view, and its progress spinner is hidden.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.id_summary_loading_view).getVisibility());
        assertFalse(activity.findViewById(R.id.id_loading_progress).getVisibility() == View.VISIBLE);

        // With no summary, share does nothing and the comment list still opens.
        activity.findViewById(R.id.iv_share).performClick();
        // The comment-list row still works without loaded content, since the item id comes from
        // the intent.
        activity.findViewById(R.id.rl_bottom_follow).performClick();
        assertEquals(SummaryFollowActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
