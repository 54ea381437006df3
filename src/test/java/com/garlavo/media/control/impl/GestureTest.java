/*
 * Sends synthetic drags to the controller inflated from m_video. A vertical drag on the left
 * changes the volume, and one on the right changes the window brightness through
 * MediaBrightnessManager. A drag of half the controller's height counts for about half the range.
 */
package com.garlavo.media.control.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.MotionEvent;

import com.garlavo.media.R;
import com.garlavo.media.control.assist.MediaBrightnessManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Dragging up or down on the left half sets the volume, on the right half the brightness. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class GestureTest {

    private Activity activity;
    private CommonVideoController controller;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        activity.setContentView(LayoutInflater.from(activity).inflate(R.layout.m_video, null));
        // Runs the tasks posted while the layout was set up before the controller is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        controller = CommonVideoController.find(activity);
    }

    @Test
    public void verticalDragsSetVolumeAndBrightness() {
        controller.setVolumePercent(0.2f);
        float volume = controller.getVolumePercent();
        // An upward drag of half the height at a quarter of the width, after which the test
        // expects the volume to rise from 0.2 by at least 0.4.
        drag(controller.getWidth() / 4f, -controller.getHeight() / 2f);
        assertTrue(controller.getVolumePercent() >= volume + 0.4f);

        MediaBrightnessManager.getInstance().setBrightness(activity, 0.8f);
        // A downward drag of half the height on the right, taking the brightness from 0.8 down to
        // about 0.3, within 0.05.
        drag(controller.getWidth() * 3 / 4f, controller.getHeight() / 2f);
        float brightness = activity.getWindow().getAttributes().screenBrightness;
        assertEquals(0.3f, brightness, 0.05f);
        // The window attribute and the manager's percent have to agree.
        assertEquals(brightness, MediaBrightnessManager.getInstance().getBrightnessPercent(), 0.001f);
    }

    /** A finger going down at mid height and moving by dy in ten steps. */
    private void drag(float x, float dy) {
        long time = SystemClock.uptimeMillis();
        // Starts half of dy before mid height so the drag is centred on it: for dy = −h/2 the
        // finger goes from 3h/4 up to h/4.
        float y = controller.getHeight() / 2f - dy / 2;
        controller.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 10; i++) {
            // Ten moves 20 ms apart, each a tenth of dy further, followed by the up event at 220
            // ms.
            controller.dispatchTouchEvent(MotionEvent.obtain(time, time + i * 20, MotionEvent.ACTION_MOVE, x, y + dy * i / 10, 0));
        }
        controller.dispatchTouchEvent(MotionEvent.obtain(time, time + 220, MotionEvent.ACTION_UP, x, y + dy, 0));
    }
}
