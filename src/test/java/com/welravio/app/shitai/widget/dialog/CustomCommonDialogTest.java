/*
 * Robolectric tests of the report-reason picker. showReasonDialog builds the dialog over
 * Constants.reportReason in a fresh empty Activity, shows it and idles the main looper so the show
 * has fully run. One test checks the row count and row 2's text, then clicks row 2 and expects the
 * pick to be recorded and the dialog gone. The other presses the negative button and expects the
 * dialog gone with no pick.
 */
package com.welravio.app.shitai.widget.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.welravio.app.shitai.Constants;
import com.welravio.app.shitai.R;
import com.welravio.app.shitai.adapter.MyListAdapter;
import com.welravio.app.shitai.testing.HostedApplication;
import com.welravio.app.shitai.ui.ContentItemText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;

/** The report-reason picker of the comment and post lists. */
@RunWith(RobolectricTestRunner.class)
@Config(application = HostedApplication.class)
public class CustomCommonDialogTest {

    private CustomCommonDialog dialog;
    /**
     * -1 means nothing picked, since positions start at 0; JUnit makes a new instance for each
     * test, so a pick never carries over.
     */
    private int picked = -1;

    /** Built as FollowListContentFragment.createReasonDialog builds it. */
    private void showReasonDialog() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ArrayList<String> list = new ArrayList<String>(Arrays.asList(Constants.reportReason));
        MyListAdapter<String> adapter = new MyListAdapter<String>(activity, ContentItemText.class, list);
        dialog = new CustomCommonDialog.Builder(activity)
                .setTitle(R.string.pelease_select)
                .setAdapter(adapter)
                .setOnClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // The field is read at click time, by which point create() has assigned
                        // it.
                        dialog.dismiss();
                        picked = position;
                    }
                })
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        d.dismiss();
                    }
                })
                .create();
        dialog.show();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void listsTheReasonsAndReportsThePickedOne() {
        showReasonDialog();
        ListView list = (ListView) dialog.findViewById(R.id.custom_common_dialog_list);
        assertEquals(Constants.reportReason.length, list.getCount());
        // A null convertView makes the adapter inflate a fresh row, so the check does not depend
        // on which rows the list has laid out.
        View row = list.getAdapter().getView(2, null, list);
        // Must equal Constants.reportReason[2]; reordering that array breaks this line.
        assertEquals("地域攻击", ((TextView) row.findViewById(R.id.tv_content_item_text)).getText().toString());

        // Position and id are both 2; the click goes to the item listener above, which dismisses
        // and stores the position.
        list.performItemClick(row, 2, 2);
        assertEquals(2, picked);
        assertFalse(dialog.isShowing());
    }

    @Test
    public void theNegativeButtonClosesWithoutAPick() {
        showReasonDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.custom_common_dialog_negative).performClick();
        assertFalse(dialog.isShowing());
        assertEquals(-1, picked);
    }
}
