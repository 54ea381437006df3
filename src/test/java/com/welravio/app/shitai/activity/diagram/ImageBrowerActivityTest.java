/*
 * Checks that pictures in an article block and in a post view open the image browser at the
 * picture tapped, using three image URLs on the StubServerRule's server. article and post each
 * host their view in a plain activity and store that activity in page; browser then takes the
 * intent page queued, checks that it targets ImageBrowerActivity, and sets the browser up. The
 * counter text, which PictureTesting.awaitText polls, shows the 1-based position over the total,
 * while the gallery's selection is 0-based.
 */
package com.welravio.app.shitai.activity.diagram;

import static com.welravio.app.shitai.activity.diagram.PictureTesting.awaitText;
import static com.welravio.app.shitai.activity.diagram.PictureTesting.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.Gson;
import com.welravio.app.shitai.R;
import com.welravio.app.shitai.UIModule.NewsDiagram;
import com.welravio.app.shitai.bean.content.ContentItem;
import com.welravio.app.shitai.testing.HostedApplication;
import com.welravio.app.shitai.testing.StubServerRule;
import com.welravio.app.shitai.ui.ContentItemPostView;
import com.welravio.app.shitai.ui.galleryview.PicGallery;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/**
 * The image browser (ImageBrowerActivity with ImageBrowerFragment) as an article's pictures and a
 * post's pictures open it, with three pictures of the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = HostedApplication.class)
public class ImageBrowerActivityTest {

    @Rule
    public StubServerRule rule = new StubServerRule();

    /**
     * Set by article or post; browser reads the started intent from it, so one of those must run
     * first.
     */
    private Activity page;

    private String[] urls() {
        // Three files with the same prefix, numbered 1 to 3, give the browser a total of 3.
        String base = rule.server.getBaseUrl() + "/files/img/g2001_";
        return new String[] {base + "1.png", base + "2.png", base + "3.png"};
    }

    private ActivityController<ImageBrowerActivity> browser() {
        Intent started = shadowOf(page).getNextStartedActivity();
        assertEquals(ImageBrowerActivity.class.getName(), started.getComponent().getClassName());
        return Robolectric.buildActivity(ImageBrowerActivity.class, started).setup();
    }

    /** The article's picture block, NewsDiagram, showing these pictures. */
    private NewsDiagram article() {
        page = Robolectric.buildActivity(Activity.class).setup().get();
        NewsDiagram diagram = new NewsDiagram(page);
        page.setContentView(diagram);
        // The diagram is given all three URLs, and tapping its cover opens the browser at the
        // first.
        diagram.loadDiagram(urls());
        return diagram;
    }

    private static TextView counter(Activity a) {
        return (TextView) a.findViewById(R.id.pic_summary_brower_count);
    }

    @Test
    public void aPictureInAnArticleOpensTheBrowserAtItAndATapClosesIt() {
        article().findViewById(R.id.iv_news_diagram_cover).performClick();
        ImageBrowerActivity activity = browser().get();
        awaitText(counter(activity), "1/3");
        PicGallery gallery = (PicGallery) activity.findViewById(R.id.pic_summary_gallery);
        assertEquals(3, gallery.getAdapter().getCount());
        assertTrue(counter(activity).isShown());
        // While the counter shows, the image content view is hidden.
        assertFalse(activity.findViewById(R.id.pic_summary_image_content).isShown());

        // A single tap on the gallery finishes the browser.
        tap(gallery);
        assertTrue(activity.isFinishing());
    }

    private ContentItemPostView post() {
        page = Robolectric.buildActivity(Activity.class).setup().get();
        ContentItemPostView post = new ContentItemPostView(page);
        // The ContentItem is parsed from JSON so that thumbUrls holds the three URLs; Gson.toJson
        // writes the array as a JSON list.
        post.setParam(new Gson().fromJson("{\"id\":\"p1\",\"type\":\"post\",\"thumbUrls\":"
                + new Gson().toJson(urls()) + "}", ContentItem.class));
        page.setContentView(post);
        return post;
    }

    @Test
    public void aPostsThirdPictureOpensTheBrowserAtTheThird() {
        ViewGroup grid = (ViewGroup) post().findViewById(R.id.content_item_post_gridLayout);
        // Child 2 of the grid is the third picture: the counter reads 3/3 while the gallery's
        // 0-based selection is 2.
        grid.getChildAt(2).performClick();

        ImageBrowerActivity activity = browser().get();
        awaitText(counter(activity), "3/3");
        assertEquals(2, ((PicGallery) activity.findViewById(R.id.pic_summary_gallery)).getSelectedItemPosition());
    }

    @Test
    public void theTwoPictureRowsSecondOpensTheBrowserAtTheSecond() {
        // iv_pic2 is the second picture, so the counter reads 2/3.
        post().findViewById(R.id.iv_pic2).performClick();
        awaitText(counter(browser().get()), "2/3");
    }

    @Test
    public void theBrowserShowsEachPictureOnceAfterARestart() {
        article().findViewById(R.id.iv_news_diagram_cover).performClick();
        ActivityController<ImageBrowerActivity> controller = browser();
        // Running the browser through stop and restart checks that the adapter still holds three
        // pictures afterwards instead of adding them again.
        controller.pause().stop().restart().start().resume();

        PicGallery gallery = (PicGallery) controller.get().findViewById(R.id.pic_summary_gallery);
        assertEquals(3, gallery.getAdapter().getCount());
        awaitText(counter(controller.get()), "1/3");
    }
}
