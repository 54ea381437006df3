/*
 * Tests MyPageAdapter inside an AutoScrollViewPager over a mutable list of three ContentItems
 * built from JSON titles. The click listener reads pager.getCurrentItem() when the tap happens, so
 * a tap opens whichever item is shown. Pages exist only after the main looper runs the pager's
 * layout; they are then found among its children by their Integer position tag. The second test
 * refills the shared list and calls notify, to show the adapter reads that same list.
 */
package com.welravio.app.shitai.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.welravio.app.shitai.R;
import com.welravio.app.shitai.bean.content.ContentItem;
import com.welravio.app.shitai.testing.HostedApplication;
import com.welravio.app.shitai.ui.ContentItemTextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import cn.trinea.android.view.autoscrollviewpager.AutoScrollViewPager;

/** The gallery of a content list: an AutoScrollViewPager of items through MyPageAdapter. */
@RunWith(RobolectricTestRunner.class)
@Config(application = HostedApplication.class)
public class MyPageAdapterTest {

    private AutoScrollViewPager pager;
    /**
     * The adapter and the click listener share this list, so clearing and refilling it changes
     * what both see.
     */
    private final List<ContentItem> items = new ArrayList<ContentItem>();
    private ContentItem opened;

    @Before
    public void setUp() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        items.add(item("一"));
        items.add(item("二"));
        items.add(item("三"));
        pager = new AutoScrollViewPager(activity);
        activity.setContentView(pager);
        // as the list screens do: a tap opens the item of the page shown
        pager.setAdapter(new MyPageAdapter<ContentItem>(activity, ContentItemTextView.class, items,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The item comes from the pager's current position at tap time, not from
                        // the tapped view.
                        opened = items.get(pager.getCurrentItem());
                    }
                }));
    }

    @Test
    public void pagesItsItemsAndATapOpensTheShownOne() {
        assertEquals(3, pager.getAdapter().getCount());
        pager.setCurrentItem(2);
        // The pager creates its pages during layout, so shownPage() would find no children without
        // this.
        layOut();
        View page = shownPage();
        assertEquals("三", title(page));
        page.performClick();
        assertSame(items.get(2), opened);
    }

    @Test
    public void pagesShowTheListAsRefilledAfterNotify() {
        pager.setCurrentItem(1);
        layOut();
        items.clear();
        items.add(item("甲"));
        items.add(item("乙"));
        pager.getAdapter().notifyDataSetChanged();
        layOut();
        assertEquals(2, pager.getAdapter().getCount());
        // The current item stays 1 after the refill, so the shown page is the second new item, 乙.
        assertEquals("乙", title(shownPage()));
    }

    /** Lets the window lay the pager out, which makes its pages. */
    private static void layOut() {
        // Advances the main looper by 100 ms, running the layout and page creation posted there.
        shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
    }

    /** The page of the current item: pages carry their position as an Integer tag. */
    private View shownPage() {
        for (int i = 0; i < pager.getChildCount(); i++) {
            View page = pager.getChildAt(i);
            // Integer.equals against the tag, so a page without a tag or with another position is
            // skipped.
            if (Integer.valueOf(pager.getCurrentItem()).equals(page.getTag())) {
                return page;
            }
        }
        throw new AssertionError("no page for item " + pager.getCurrentItem());
    }

    private static String title(View page) {
        return ((TextView) page.findViewById(R.id.content_text_list_item_title)).getText().toString();
    }

    private static ContentItem item(String title) {
        // The title is inserted into the JSON text as is, so it must not contain quotes or
        // backslashes.
        return new Gson().fromJson("{\"title\":\"" + title + "\"}", ContentItem.class);
    }
}
