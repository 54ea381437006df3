/*
 * Drives the publish screens under Robolectric against the hosted test server. PublishedActivity
 * is opened from the 报料 tab and PublishPaikeActivity from the 拍客 entry. Pictures or a clip are
 * added through the grid's add tile, its popup sheet and a picker activity, and the test then
 * sends and checks the post the server lists. The chosen pictures live in Bimp's statics, shared
 * by the publish, picker and photo screens, so they are cleared before each test. The helpers are
 * used in order: open, addFromSheet, pickInGallery, send, then awaitFinished.
 */
package com.example.testpic;

import static com.welravio.app.shitai.testing.Community.exposePage;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RadioButton;

import com.welravio.app.shitai.R;
import com.welravio.app.shitai.activity.MainActivity;
import com.welravio.app.shitai.activity.SubMainActivity;
import com.welravio.app.shitai.activity.diagram.VideoAlbumActivity;
import com.welravio.app.shitai.bean.content.ContentItem;
import com.welravio.app.shitai.fragment.PaikeListContentFragment;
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
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;

/** Publishing a report or a paike clip, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
@Config(application = HostedApplication.class)
public class PublishedActivityTest {

    /**
     * Holds the main activity so close() can tear it down; set by openPublishFromExposeTab or by
     * AppRunner.launch.
     */
    private ActivityController<MainActivity> controller;
    private MainActivity main;

    @Before
    public void setUp() {
        Community.freshStatics();
        // The chosen pictures are statics too.
        Bimp.bmp.clear();
        Bimp.drr.clear();
        // max is reset along with the lists, so nothing from a previous test's picks remains.
        Bimp.max = 0;
        // Every test publishes as this signed-in user.
        Community.signIn("u1001", "张三");
    }

    @After
    public void close() {
        // A main activity that is already destroyed is not destroyed a second time.
        if (controller != null && !main.isDestroyed()) {
            controller.pause().stop().destroy();
        }
    }

    /** The publish screen the 报料 tab's publish button opens. */
    private ActivityController<PublishedActivity> openPublishFromExposeTab(Intent[] started) {
        controller = Community.openExposeTab(1);
        main = controller.get();
        // Clears earlier starts, so the next started activity is the one the publish button
        // launched.
        shadowOf(main).clearNextStartedActivities();
        main.findViewById(R.id.iv_publish).performClick();
        // The intent is handed back through the array: callers read its extras and later return
        // RESULT_OK to main against it.
        started[0] = shadowOf(main).getNextStartedActivity();
        assertEquals(PublishedActivity.class.getName(), started[0].getComponent().getClassName());
        // Built from the same intent, so the publish screen sees the tab's extras.
        return Robolectric.buildActivity(PublishedActivity.class, started[0]).setup();
    }

    /** Taps the grid's add tile and, in the sheet it shows, the button of id. */
    private static void addFromSheet(PublishedActivity activity, int button) {
        GridView grid = (GridView) activity.findViewById(R.id.content_post_activity_gridview);
        // Lays out the grid's children so getChildAt can return the tile.
        shadowOf(grid).populateItems();
        // The add tile comes right after the chosen pictures, so with one picture chosen it is
        // child and position 1.
        grid.performItemClick(grid.getChildAt(Bimp.bmp.size()), Bimp.bmp.size(), 0);
        // The sheet is the most recently shown popup window.
        PopupWindow sheet = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        sheet.getContentView().findViewById(button).performClick();
    }

    /** A picture file in the phone's storage. */
    private static File picture(String name, Bitmap.CompressFormat format) throws Exception {
        File f = new File(Environment.getExternalStorageDirectory(), "DCIM/" + name);
        f.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(f);
        // A 40×30 bitmap saved at quality 90 in the given format, so the file really holds PNG or
        // JPEG bytes.
        Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(format, 90, out);
        out.close();
        return f;
    }

    /**
     * Picks file in the phone's gallery through the picker screen the publish screen started
     * (ImageBucketActivity or VideoAlbumActivity), and comes back to the publish screen.
     */
    private static void pickInGallery(ActivityController<? extends PublishedActivity> publish,
            Class<? extends Activity> picker, File file) {
        // The publish screen started the picker for a result, and the result is routed back
        // against this intent.
        Intent toPicker = shadowOf(publish.get()).getNextStartedActivityForResult().intent;
        assertEquals(picker.getName(), toPicker.getComponent().getClassName());
        // Publish is paused and stopped as if the picker covered it, then restarted after the
        // result, as on a device.
        publish.pause().stop();
        Activity pick = Robolectric.buildActivity(picker, toPicker).setup().get();
        // The picker starts an ACTION_PICK of its own, answered here with the file's URI.
        Intent toGallery = shadowOf(pick).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, toGallery.getAction());
        shadowOf(pick).receiveResult(toGallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        // After the pick the picker finishes at once and passes its result on.
        assertTrue(pick.isFinishing());
        shadowOf(publish.get()).receiveResult(toPicker, shadowOf(pick).getResultCode(), shadowOf(pick).getResultIntent());
        publish.restart().resume();
    }

    private static void send(PublishedActivity activity, String text) {
        ((EditText) activity.findViewById(R.id.content_post_activity_editText)).setText(text);
        // The send button is found by its label 发布.
        Community.withText(activity.getWindow().getDecorView(), "发布").performClick();
    }

    private static void awaitFinished(final Activity activity) {
        AppRunner.await(new AppRunner.Condition() {
            @Override
            public boolean met() {
                // The screen only finishes after a successful publish; refused sends leave it
                // open, as the refusal test checks.
                return activity.isFinishing();
            }
        });
    }

    @Test
    public void aReportWithTwoPicturesIsCreatedWithBothUploadedAndShowsInTheList() throws Exception {
        Intent[] started = new Intent[1];
        ActivityController<PublishedActivity> publish = openPublishFromExposeTab(started);
        // The tab's category goes in as INTENT_KEY_PARAM and comes out as the preselected radio
        // button.
        assertArrayEquals(new String[]{"交通"}, started[0].getStringArrayExtra("INTENT_KEY_PARAM"));
        assertEquals("交通", ((RadioButton) publish.get().findViewById(
                R.id.content_post_activity_rbt_category)).getText().toString());

        addFromSheet(publish.get(), R.id.item_popupwindows_Photo);
        pickInGallery(publish, ImageBucketActivity.class, picture("IMG_A.PNG", Bitmap.CompressFormat.PNG));
        addFromSheet(publish.get(), R.id.item_popupwindows_Photo);
        pickInGallery(publish, ImageBucketActivity.class, picture("b.jpg", Bitmap.CompressFormat.JPEG));
        // Sends only once both picked pictures have landed in Bimp.bmp.
        AppRunner.await(new AppRunner.Condition() {
            @Override
            public boolean met() {
                return Bimp.bmp.size() == 2;
            }
        });

        send(publish.get(), "两张图的报料");
        awaitFinished(publish.get());
        assertEquals(Activity.RESULT_OK, shadowOf(publish.get()).getResultCode());
        Community.awaitToast("发布成功，审核后显示");

        // Gives main the result its publish start was waiting for, as the finished screen would.
        shadowOf(main).receiveResult(started[0], Activity.RESULT_OK, null);
        PostListContentFragment list = exposePage(main, 1);
        Community.showRow(list, "两张图的报料");
        ContentItem post = list.getListItems().get(Community.indexOf(list, "两张图的报料"));
        // Two pictures give two thumbnails. The uploads are named by post id and pick order, with
        // the extension of each file's format: the PNG becomes id/0.png and the JPEG id/1.jpg.
        assertEquals(2, post.getThumbUrls().length);
        String uploads = Community.inspect("records");
        assertTrue(uploads.contains("\"" + post.getId() + "/0.png\""));
        assertTrue(uploads.contains("\"" + post.getId() + "/1.jpg\""));
    }

    @Test
    public void aChosenPictureIsShownWholeAndTakenOutOfThePost() throws Exception {
        ActivityController<PublishedActivity> publish = openPublishFromExposeTab(new Intent[1]);
        addFromSheet(publish.get(), R.id.item_popupwindows_Photo);
        File a = picture("a.png", Bitmap.CompressFormat.PNG);
        pickInGallery(publish, ImageBucketActivity.class, a);
        addFromSheet(publish.get(), R.id.item_popupwindows_Photo);
        File b = picture("b.png", Bitmap.CompressFormat.PNG);
        pickInGallery(publish, ImageBucketActivity.class, b);
        AppRunner.await(new AppRunner.Condition() {
            @Override
            public boolean met() {
                return Bimp.bmp.size() == 2;
            }
        });

        GridView grid = (GridView) publish.get().findViewById(R.id.content_post_activity_gridview);
        shadowOf(grid).populateItems();
        // Tapping the first chosen picture, at position 0, opens PhotoActivity for it.
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        Intent view = shadowOf(publish.get()).getNextStartedActivity();
        assertEquals(PhotoActivity.class.getName(), view.getComponent().getClassName());
        PhotoActivity photo = Robolectric.buildActivity(PhotoActivity.class, view).setup().get();
        ImageView shown = (ImageView) photo.findViewById(R.id.photo_image);
        // The photo screen shows the very Bitmap object held in Bimp.bmp, not a copy of it.
        assertSame(Bimp.bmp.get(0), ((BitmapDrawable) shown.getDrawable()).getBitmap());
        photo.findViewById(R.id.photo_delete).performClick();
        assertTrue(photo.isFinishing());
        // After the delete only b's path remains in Bimp.drr.
        assertEquals(Arrays.asList(b.getPath()), Bimp.drr);

        // Cycling the screen refreshes the grid; a count of 2 is b's picture plus the add tile.
        publish.pause().stop().restart().resume();
        AppRunner.idle();
        assertEquals(2, grid.getAdapter().getCount());
    }

    @Test
    public void anEmptyReportAndAPaikeClipWithoutItsVideoAreRefused() throws Exception {
        ActivityController<PublishedActivity> publish = openPublishFromExposeTab(new Intent[1]);
        // Empty text is refused with a toast, and the screen stays open.
        send(publish.get(), "");
        AppRunner.idle();
        assertTrue(Community.toastShown("内容不能为空"));
        assertFalse(publish.get().isFinishing());

        // A paike clip needs a video: text alone is refused while the video area is hidden.
        ActivityController<SubMainActivity> paiker = Community.openFindEntry(main, "拍客");
        paiker.get().findViewById(R.id.iv_actionbar_right).performClick();
        Intent intent = shadowOf(paiker.get()).getNextStartedActivity();
        ActivityController<PublishPaikeActivity> clipScreen = Robolectric.buildActivity(PublishPaikeActivity.class, intent).setup();
        PublishPaikeActivity clip = clipScreen.get();
        assertEquals(View.GONE, clip.findViewById(R.id.linearLayout2).getVisibility());
        send(clip, "只有文字的拍客");
        AppRunner.idle();
        assertTrue(Community.toastShown("请添加视频"));
        assertFalse(clip.isFinishing());

        // A file with no video size in its metadata is refused with the transcoder's message.
        File plain = new File(Environment.getExternalStorageDirectory(), "DCIM/plain.mp4");
        plain.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(plain);
        // 5000 zero bytes, with no metadata registered in ShadowMediaMetadataRetriever, so the
        // file has no video size.
        out.write(new byte[5000]);
        out.close();
        addFromSheet(clip, R.id.item_popupwindows_videofromphoto);
        pickInGallery(clipScreen, VideoAlbumActivity.class, plain);
        send(clip, "没有视频信息的拍客");
        AppRunner.idle();
        assertTrue(ShadowToast.showedToast("该文件没有视频信息"));
        assertFalse(clip.isFinishing());
    }

    @Test
    public void aPaikeClipIsPickedTranscodedAndUploadedThenShowsInThePaikeList() throws Exception {
        controller = AppRunner.launch(null);
        main = controller.get();
        ActivityController<SubMainActivity> paiker = Community.openFindEntry(main, "拍客");
        paiker.get().findViewById(R.id.iv_actionbar_right).performClick();
        Intent started = shadowOf(paiker.get()).getNextStartedActivity();
        assertEquals(PublishPaikeActivity.class.getName(), started.getComponent().getClassName());
        ActivityController<PublishPaikeActivity> publish = Robolectric.buildActivity(PublishPaikeActivity.class, started).setup();

        File clip = new File(Environment.getExternalStorageDirectory(), "DCIM/river.mp4");
        clip.getParentFile().mkdirs();
        // 50,000 bytes, the size the listed post's video must report below.
        byte[] bytes = new byte[50000];
        Arrays.fill(bytes, (byte) 3);
        FileOutputStream out = new FileOutputStream(clip);
        out.write(bytes);
        out.close();
        // Width and height metadata give the file a video size, unlike plain.mp4, so it is
        // accepted.
        ShadowMediaMetadataRetriever.addMetadata(clip.getPath(), MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "320");
        ShadowMediaMetadataRetriever.addMetadata(clip.getPath(), MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "240");

        addFromSheet(publish.get(), R.id.item_popupwindows_videofromphoto);
        pickInGallery(publish, VideoAlbumActivity.class, clip);
        // Once a clip is picked, the video view is shown.
        assertEquals(View.VISIBLE, publish.get().findViewById(R.id.content_post_video_view).getVisibility());

        send(publish.get(), "江边的风");
        awaitFinished(publish.get());
        assertEquals(Activity.RESULT_OK, shadowOf(publish.get()).getResultCode());

        // Returning RESULT_OK to the 拍客 screen refreshes its list, so the new post can be found
        // there.
        shadowOf(paiker.get()).receiveResult(started, Activity.RESULT_OK, null);
        // The 拍客 screen's first fragment is the paike list.
        PaikeListContentFragment list = (PaikeListContentFragment) paiker.get().getSupportFragmentManager().getFragments().get(0);
        View row = Community.showRow(list, "江边的风");
        assertEquals(View.VISIBLE, row.findViewById(R.id.content_item_post_imageview).getVisibility());
        ContentItem post = list.getListItems().get(Community.indexOf(list, "江边的风"));
        assertEquals(50000, post.getVideos()[0].getFileSize());
        // The video's source URL lies under /uploads/<post id>/ on the hosted server.
        assertTrue(post.getVideos()[0].getSrcUrl().startsWith(HostedApplication.server().getBaseUrl() + "/uploads/" + post.getId() + "/"));
    }
}
