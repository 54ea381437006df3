/*
 * Follows an episode download from the episode list through the downloading and downloaded grids
 * to playback and deletion. It also checks that a file already complete on disk counts as
 * finished. DownloadManager.instance hands out the manager held in the static mDownManager, so
 * setUp nulls it to get a new manager per test. setUp also sets Constants.APP_TYPE to a build that
 * offers downloads, and tearDown restores it. The grids come from DownloadContentFragment hosted
 * in a bare FragmentActivity, chosen by a flavor string in its arguments.
 */
package com.welravio.app.shitai.fragment;

import static com.welravio.app.shitai.activity.live.VideoTesting.awaitPlaying;
import static com.welravio.app.shitai.activity.live.VideoTesting.awaitRows;
import static com.welravio.app.shitai.activity.live.VideoTesting.base;
import static com.welravio.app.shitai.activity.live.VideoTesting.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.welravio.app.shitai.Constants;
import com.welravio.app.shitai.MyApplication;
import com.welravio.app.shitai.R;
import com.welravio.app.shitai.activity.MainActivity;
import com.welravio.app.shitai.activity.live.SummaryVideoActivity_new;
import com.welravio.app.shitai.activity.live.VideoTesting;
import com.welravio.app.shitai.bean.DownLoadItem;
import com.welravio.app.shitai.common.DownloadManager;
import com.welravio.app.shitai.testing.AppRunner;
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
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Downloads: an episode queued from its list downloads, shows as done, opens and is deleted.
 * Nothing in the first commit starts SummaryVideoActivity_new (the episode list with the download
 * buttons) or hosts DownloadContentFragment, so the test opens them with their extras.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = HostedApplication.class)
public class DownloadContentFragmentTest {

    /**
     * APP_TYPE as it was before the test. It is put back in tearDown because the field is static
     * and outlives the test.
     */
    private int appType;
    private ActivityController<MainActivity> home;

    @Before
    public void setUp() {
        // the app started as its host starts it: the config has loaded
        home = VideoTesting.launchHome();
        // Dropping the cached manager makes instance() build a new one, so no item from an earlier
        // test stays queued.
        ReflectionHelpers.setStaticField(DownloadManager.class, "mDownManager", null);
        // the builds whose app_type offers downloads (not 0, 3, 4 or 6)
        appType = Constants.APP_TYPE;
        Constants.APP_TYPE = 1;
    }

    @After
    public void tearDown() {
        home.pause().stop().destroy();
        Constants.APP_TYPE = appType;
    }

    /**
     * flavor is "downloading" for queued items or "downloaded" for finished ones, as the tests
     * pass it. commitNow attaches the fragment synchronously, so its grid can be looked up as soon
     * as this returns.
     */
    private FragmentActivity downloads(String flavor) {
        DownloadContentFragment fragment = new DownloadContentFragment();
        Bundle args = new Bundle();
        args.putString("INTENT_KEY_PARAM", flavor);
        fragment.setArguments(args);
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        return host;
    }

    @Test
    public void anEpisodeDownloadCompletesShowsInTheListOpensAndIsDeleted() {
        String base = base();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SummaryVideoActivity_new.class);
        intent.putExtra("INTENT_KEY_PARAM", "m3101");
        intent.putExtra("INTENT_KEY_MENU_ID", "vod");
        final SummaryVideoActivity_new video = Robolectric.buildActivity(SummaryVideoActivity_new.class, intent).setup().get();
        // The list view appears only after the episode data has loaded, so the test waits for it
        // before touching rows.
        AppRunner.await(new AppRunner.Condition() {
            @Override
            public boolean met() {
                return video.findViewById(R.id.listView1) != null;
            }
        });
        ListView episodes = (ListView) video.findViewById(R.id.listView1);
        awaitRows(episodes, 4);
        // Opening the list plays the first episode; waiting for that lets loading finish before
        // the download button is used.
        awaitPlaying(video, base + "/media/vod/season1.mp4");

        // Row 1 is the second episode, the one queued below.
        View second = episodes.getAdapter().getView(1, null, episodes);
        Button download = (Button) second.findViewById(R.id.button1);
        assertEquals(View.VISIBLE, download.getVisibility());
        assertTrue(download.isEnabled());
        download.performClick();
        // The click disables the button at once. A freshly built view for the same row is disabled
        // too, so the queued state is kept outside the view and survives recycling.
        assertFalse(download.isEnabled());
        View again = episodes.getAdapter().getView(1, null, episodes);
        assertFalse(again.findViewById(R.id.button1).isEnabled());

        FragmentActivity loading = downloads("downloading");
        GridView grid = (GridView) loading.findViewById(R.id.id_content_gridview);
        // The new item waits in the queue as one row, with the episode title and the waiting
        // status text.
        assertEquals(1, grid.getAdapter().getCount());
        View row = grid.getAdapter().getView(0, null, grid);
        assertEquals("第2集 夏", ((TextView) row.findViewById(R.id.id_download_item_title)).getText().toString());
        assertEquals("等待", ((TextView) row.findViewById(R.id.id_download_item_title_tv1)).getText().toString());
        // Clicking the waiting row starts the transfer, and the test waits until the manager moves
        // the item to its finished list.
        grid.performItemClick(row, 0, 0);
        final DownloadManager dm = DownloadManager.instance(loading);
        AppRunner.await(new AppRunner.Condition() {
            @Override
            public boolean met() {
                return dm.getDownloadOverList().size() == 1;
            }
        });
        DownLoadItem item = dm.getDownloadOverList().get(0);
        File file = new File(MyApplication.VIDEO_DOWNLOAD_DIR, "season2.mp4");
        // The file is saved under VIDEO_DOWNLOAD_DIR with the episode's file name. Its length
        // equals the item's total size, so nothing was left partial.
        assertEquals(file.getPath(), item.getPath());
        assertEquals(item.getTotalSize(), file.length());
        // Gives the downloading grid time to refresh; the finished item is no longer counted
        // there.
        idle(1000);
        assertEquals(0, grid.getAdapter().getCount());

        FragmentActivity done = downloads("downloaded");
        GridView doneGrid = (GridView) done.findViewById(R.id.id_content_gridview);
        assertEquals(1, doneGrid.getAdapter().getCount());
        View doneRow = doneGrid.getAdapter().getView(0, null, doneGrid);
        // Finished rows show the play icon. Clicking one hands the file to a viewer with
        // ACTION_VIEW, type video/mp4 and the file's path.
        assertEquals(View.VISIBLE, doneRow.findViewById(R.id.id_download_item_play).getVisibility());
        doneGrid.performItemClick(doneRow, 0, 0);
        Intent open = shadowOf(done).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals("video/mp4", open.getType());
        assertEquals(file.getPath(), open.getData().getPath());

        // The same menu item first switches the grid to selection and then confirms, with row 0
        // checked in between. The confirmation dialog's positive button does the deleting.
        shadowOf(done).clickMenuItem(0x02);     // delete
        doneGrid.setItemChecked(0, true);
        shadowOf(done).clickMenuItem(0x02);     // done
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(0);
        // Deleting empties the grid, removes the file from disk and drops the item from the
        // manager's video list.
        assertEquals(0, doneGrid.getAdapter().getCount());
        assertFalse(file.exists());
        assertTrue(dm.getDownloadVideoList().isEmpty());
    }

    @Test
    public void aFileAlreadyCompleteOnTheDeviceIsListedAsDownloaded() throws Exception {
        // The item is set to wait with a total size of 3, and a 3-byte file already sits at its
        // path. downLoadItem therefore marks it over and files it only in the finished list.
        DownLoadItem item = new DownLoadItem();
        item.setKey("season3.mp4");
        item.setPath(MyApplication.VIDEO_DOWNLOAD_DIR + "/season3.mp4");
        item.setStatus("wait");
        item.setTotalSize(3);
        item.setTitle("第3集 秋");
        item.setUrl(base() + "/download/video?id=m3101e3&file_name=season3.mp4&category_id=video");
        item.setType("video");
        // Writes exactly totalSize bytes, so the file on disk matches the expected size.
        FileOutputStream out = new FileOutputStream(item.getPath());
        out.write(new byte[3]);
        out.close();
        DownloadManager dm = DownloadManager.instance(RuntimeEnvironment.getApplication());
        dm.addDownloadItem(item);

        dm.downLoadItem(item);
        assertEquals("over", item.getStatus());
        assertTrue(dm.getDownloadNotOverList().isEmpty());
        assertEquals(1, dm.getDownloadOverList().size());
        assertEquals(1, dm.getDownloadVideoList().size());
    }
}
