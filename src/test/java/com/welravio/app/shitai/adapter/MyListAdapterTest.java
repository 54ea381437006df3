/*
 * Checks how MyListAdapter binds rows, using two row view classes. Episode rows whose items have
 * no time show a label built from their 1-based position. A ContentItemText row reused for another
 * item stays the same View, takes the new position as its tag and shows the new text again. The
 * ListView only serves as the parent passed to getView; it is never given the adapter.
 */
package com.welravio.app.shitai.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.welravio.app.shitai.R;
import com.welravio.app.shitai.bean.summary.EpisodeItem;
import com.welravio.app.shitai.testing.HostedApplication;
import com.welravio.app.shitai.ui.ContentItemText;
import com.welravio.app.shitai.ui.EpisodeItemView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Arrays;

/** How MyListAdapter binds the rows a list shows. */
@RunWith(RobolectricTestRunner.class)
@Config(application = HostedApplication.class)
public class MyListAdapterTest {

    private Activity activity;
    private ListView list;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        list = new ListView(activity);
    }

    @Test
    public void rowsReadTheirPositionTagWhenTheyAreDrawn() {
        // episodes without a time are labelled by their place in the list
        MyListAdapter<EpisodeItem> adapter = new MyListAdapter<EpisodeItem>(activity, EpisodeItemView.class,
                Arrays.asList(new EpisodeItem(), new EpisodeItem()));
        // Position 0 gives " No.1 ": the label is 1-based, with a space on either side.
        assertEquals(" No.1 ", text(adapter.getView(0, null, list), R.id.iv_episode_item_time));
        assertEquals(" No.2 ", text(adapter.getView(1, null, list), R.id.iv_episode_item_time));
    }

    @Test
    public void aRecycledRowIsBoundToItsNewItem() {
        MyListAdapter<String> adapter = new MyListAdapter<String>(activity, ContentItemText.class,
                Arrays.asList("", "其他理由"));
        View row = adapter.getView(0, null, list);
        // Passing the first row as convertView makes the adapter rebind it instead of inflating a
        // new one, as assertSame shows.
        View again = adapter.getView(1, row, list);
        assertSame(row, again);
        assertEquals(Integer.valueOf(1), again.getTag());
        TextView text = (TextView) again.findViewById(R.id.tv_content_item_text);
        assertEquals("其他理由", text.getText().toString());
        // the empty item hid the text; the row shows it again for the next one
        assertEquals(View.VISIBLE, text.getVisibility());
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }
}
