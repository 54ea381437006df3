/*
 * Builds a page with a 100 px header above a 300 px player that has 4 px padding. Entering full
 * screen should hide the header, stretch the player, set the window's full-screen flag and select
 * the full-screen button. back(), or turning the device upright, should undo every one of these.
 * Landscape is driven through a shadow accelerometer, whose readings are sent to whatever sensor
 * listeners are registered.
 */
package com.garlavo.media.control.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garlavo.media.R;
import com.garlavo.media.control.MediaControl;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

/** The player of a page widening to the whole window and back. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FullScreenTest {

    private Activity activity;
    private TextView header;
    private CommonVideoView videoView;
    private CommonVideoController controller;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        LinearLayout page = new LinearLayout(activity);
        page.setOrientation(LinearLayout.VERTICAL);
        header = new TextView(activity);
        // The header is a sibling of the player, which full screen hides and back() shows again.
        page.addView(header, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 100));
        videoView = (CommonVideoView) LayoutInflater.from(activity).inflate(R.layout.m_video, page, false);
        // The padding and the 300 px height are the values that back() must restore, as checked
        // later.
        videoView.setPadding(4, 4, 4, 4);
        page.addView(videoView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 300));
        activity.setContentView(page);
        controller = (CommonVideoController) videoView.getVideoController();
    }

    @Test
    public void toggleFullscreenFillsTheWindowAndBackLeavesIt() {
        final List<Boolean> changes = new ArrayList<>();
        controller.setOnFullScreenChangedListener(new MediaControl.OnFullScreenChangedListener() {
            @Override
            public void onFullScreenChanged(boolean fullScreen) {
                changes.add(fullScreen);
            }
        });

        controller.toggleFullscreen();
        assertTrue(controller.isFullScreen());
        assertEquals(View.GONE, header.getVisibility());
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, videoView.getLayoutParams().height);
        assertTrue(videoView.findViewById(R.id.m_full_screen).isSelected());
        // FLAG_FULLSCREEN is one bit among the window flags, so the test masks it out.
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);

        // back() returns true when it leaves full screen and false when there is none to leave,
        // which the second call checks.
        assertTrue(controller.back());
        assertFalse(controller.isFullScreen());
        assertEquals(View.VISIBLE, header.getVisibility());
        assertEquals(300, videoView.getLayoutParams().height);
        assertEquals(4, videoView.getPaddingTop());
        assertFalse(videoView.findViewById(R.id.m_full_screen).isSelected());
        // The listener hears each change once, entering and then leaving.
        assertEquals("[true, false]", changes.toString());
        assertFalse(controller.back());
    }

    @Test
    public void turningTheDeviceToLandscapeEntersFullScreen() {
        SensorManager sensorManager = (SensorManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.SENSOR_SERVICE);
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        // The accelerometer is added to the shadow manager before landscape following is turned
        // on.
        shadowOf(sensorManager).addSensor(accelerometer);
        videoView.setFullScreenOnLandscape(true);

        // Gravity of 9.8 along x means the device lies on its side, which the view is expected to
        // treat as landscape.
        shadowOf(sensorManager).sendSensorEventToListeners(
                SensorEventBuilder.newBuilder(accelerometer, new float[]{9.8f, 0f, 0f}).build());
        assertTrue(controller.isFullScreen());

        // Gravity along y means an upright device, and the test expects full screen to end.
        shadowOf(sensorManager).sendSensorEventToListeners(
                SensorEventBuilder.newBuilder(accelerometer, new float[]{0f, 9.8f, 0f}).build());
        assertFalse(controller.isFullScreen());
    }
}
