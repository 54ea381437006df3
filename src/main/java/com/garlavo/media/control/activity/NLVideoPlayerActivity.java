/*
 * Runs one video in a window of its own. The static open helpers put a MediaRequest into an intent
 * extra and start the activity. onCreate inflates a layout found by name, sets up its controller
 * and top bar, and then calls initComponent. initComponent makes completion finish the activity
 * and opens the request. The request comes from a VIEW intent with a "video/" type, or otherwise
 * from the extra. onDestroy releases the media.
 */
package com.garlavo.media.control.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;

import com.garlavo.media.control.MediaControl;
import com.garlavo.media.control.MediaRequest;
import com.garlavo.media.control.VideoController;
import com.garlavo.media.control.VideoView;
import com.garlavo.media.control.impl.CommonVideoController;

public class NLVideoPlayerActivity extends Activity {

    /**
     * The value is read back with getSerializableExtra and cast to MediaRequest.
     */
    public static final String EXTRA_VIDEO_REQUEST = "com.garlavo.media.control.activity.NLVideoPlayerActivity.extra.VIDEO_REQUEST";

    /**
     * Taken from the inflated VideoView. It stays null when the layout cannot be found, and then
     * initComponent and onDestroy do nothing.
     */
    private VideoController mController;

    public static void open(Context context, String videoUrl) {
        open(context, new MediaRequest(videoUrl));
    }

    public static void open(Context context, MediaRequest request) {
        Intent intent = new Intent(context, NLVideoPlayerActivity.class);
        intent.putExtra(EXTRA_VIDEO_REQUEST, request);
        context.startActivity(intent);
    }

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        String packageName = getPackageName();
        Resources res = getResources();
        int id;

        // Look up the layout id.
        id = res.getIdentifier("m_video", "layout", packageName);
        // getIdentifier returns 0 for an unknown resource. In that case no content view is set and
        // no media is opened.
        if (id != 0) {
            // The root of the layout must be a VideoView, or the cast throws ClassCastException.
            VideoView rootView = (VideoView) LayoutInflater.from(this).inflate(id, null);

            // Update media control.
            mController = rootView.getVideoController();
            // Only CommonVideoController takes these settings. Any other controller keeps its
            // defaults.
            if (mController instanceof CommonVideoController) {
                CommonVideoController videoController = (CommonVideoController) mController;

                videoController.setSupportFullScreenControls(false);
                videoController.removeSupportedGestures(2);
            }

            // Do not support to show the top bar panel.
            VideoController.ControlBar controlBar = (VideoController.ControlBar) rootView.findViewById(res.getIdentifier("m_top_bar_panel", "id", packageName));
            // A layout without the top bar yields null here, so there is nothing to disable.
            if (controlBar != null) {
                controlBar.setSupported(false);
            }

            // The content view is set only after the controller and bar have been configured.
            setContentView(rootView);
        }

        // Hook up completion and open the requested media.
        initComponent();
    }

    private void initComponent() {
        if (mController != null) {
            mController.setOnCompletionListener(new MediaControl.OnCompletionListener() {
                // Finishing leads to onDestroy, which releases the media.
                @Override public void onCompletion() {
                    finish();
                }
            });
            MediaRequest req = getVideoRequest();
            // Null when a VIEW intent has a non-video type or no data. The controller then stays
            // idle.
            if (req != null) {
                mController.openMedia(req);
            }
        }
    }

    @Override protected void onDestroy() {
        super.onDestroy();

        // Release the media.
        if (mController != null) {
            mController.releaseMedia();
            // Cleared so that a later call cannot release the media again.
            mController = null;
        }
    }

    private MediaRequest getVideoRequest() {
        MediaRequest request = null;
        Intent intent = getIntent();
        // A VIEW intent needs a type starting with "video/" and a data string, or the result is
        // null. Any other action reads the extra set by open().
        if (Intent.ACTION_VIEW.equals(intent.getAction())) {
            // Only support video.
            String type = intent.getType();
            if (type != null && type.startsWith("video/")) {
                String url = intent.getDataString();
                if (url != null) {
                    request = new MediaRequest(url);
                }
            }
        } else {
            request = (MediaRequest) intent.getSerializableExtra(EXTRA_VIDEO_REQUEST);
        }
        return request;
    }
}
