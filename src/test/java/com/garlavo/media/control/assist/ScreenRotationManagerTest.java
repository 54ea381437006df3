/*
 * Checks how a proposed display rotation becomes the orientation an observer reports. The
 * manager's singleton is cleared first, then an anonymous observer records every value it is
 * handed. The four Surface rotations are fed in turn, and exactly one report per rotation is
 * expected, in the same order.
 */
package com.garlavo.media.control.assist;

import static com.garlavo.media.control.assist.ScreenRotationManager.ScreenRotationObserver.LANDSCAPE;
import static com.garlavo.media.control.assist.ScreenRotationManager.ScreenRotationObserver.LANDSCAPE_REVERSED;
import static com.garlavo.media.control.assist.ScreenRotationManager.ScreenRotationObserver.PORTRAIT;
import static com.garlavo.media.control.assist.ScreenRotationManager.ScreenRotationObserver.PORTRAIT_REVERSED;
import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.view.Surface;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

/** A phone (natural portrait) turned to each of its four sides. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ScreenRotationManagerTest {

    @Test
    public void eachSideIsReportedAsItsOwnOrientation() {
        // Clearing the static instance keeps a manager left by an earlier test in this JVM from
        // carrying its state into this one. ReflectionHelpers writes the private field by name, so
        // renaming that field breaks this line.
        ReflectionHelpers.setStaticField(ScreenRotationManager.class, "sInstance", null);
        final List<Integer> reported = new ArrayList<Integer>();
        ScreenRotationManager.ScreenRotationObserver observer =
                new ScreenRotationManager.ScreenRotationObserver(RuntimeEnvironment.getApplication()) {
                    @Override
                    public void onScreenRotationChanged(int rotation) {
                        reported.add(rotation);
                    }
                };
        for (int rotation : new int[]{Surface.ROTATION_0, Surface.ROTATION_90, Surface.ROTATION_180, Surface.ROTATION_270}) {
            observer.onProposedRotationChanged(rotation);
        }
        // The mapping checked is 0 to PORTRAIT, 90 to LANDSCAPE, 180 to PORTRAIT_REVERSED and 270
        // to LANDSCAPE_REVERSED. Because the lists are compared whole, a skipped, repeated or
        // out-of-order report also fails.
        assertEquals(Arrays.asList(PORTRAIT, LANDSCAPE, PORTRAIT_REVERSED, LANDSCAPE_REVERSED), reported);
    }
}
