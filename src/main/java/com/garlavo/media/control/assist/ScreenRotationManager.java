/*
 * Works out the device's natural orientation once, from the default display's current rotation and
 * size, and turns rotation proposals into portrait or landscape constants relative to it.
 * createInstance builds the singleton and getInstance throws until then. ScreenRotationObserver
 * calls createInstance itself before it reads isNaturalLandscape, so an observer can be
 * constructed before anything else sets up the manager. The natural orientation is fixed at
 * construction and never recomputed. The observer maps each value passed to
 * onProposedRotationChanged to one of its PORTRAIT or LANDSCAPE constants and passes it on to
 * onScreenRotationChanged.
 */
package com.garlavo.media.control.assist;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Point;
import android.hardware.SensorManager;
import android.util.Log;
import android.view.Display;
import android.view.Surface;
import android.view.WindowManager;

import com.garlavo.media.control.compat.DisplayCompat;

final public class ScreenRotationManager {

    private static final String TAG = "ScreenRotationManager";

    private static ScreenRotationManager sInstance;

    /**
     * One of Configuration.ORIENTATION_PORTRAIT or ORIENTATION_LANDSCAPE, as derived in the
     * constructor.
     */
    private final int mNaturalOrientation;

    private ScreenRotationManager(Context context) {
        // The application context is used so the singleton does not hold on to the caller's
        // context.
        final WindowManager wm = getWindowManager(context.getApplicationContext());
        final Display display = wm.getDefaultDisplay();
        final int rotation = display.getRotation();
        final int orientation = getScreenOrientation(display);
        int naturalOrientation = orientation;
        // At a quarter turn the current orientation is the opposite of the natural one, and at 0
        // or 180 it is the same. For example, a display reporting 800x1280 at ROTATION_90 is
        // portrait now, so the natural orientation is landscape. Any other rotation value leaves
        // the current orientation as the natural one.
        switch (rotation) {
            case Surface.ROTATION_90:
            case Surface.ROTATION_270: {
                naturalOrientation = orientation == Configuration.ORIENTATION_LANDSCAPE ?
                        Configuration.ORIENTATION_PORTRAIT :
                        Configuration.ORIENTATION_LANDSCAPE;
                break;
            }
            case Surface.ROTATION_0:
            case Surface.ROTATION_180: {
                naturalOrientation = orientation;
                break;
            }
        }
        mNaturalOrientation = naturalOrientation;
        final StringBuilder msg = new StringBuilder();
        msg.append("natural orientation: ").append(isNaturalLandscape() ? "land" : "prot")
                .append(", rotation: ").append(rotation)
                .append(", orientation: ");
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            msg.append("land");
        } else {
            msg.append("port");
        }
        Log.d(TAG, msg.toString());
    }

    /**
     * Only the first call builds the instance; later calls, even with another context, are
     * ignored.
     */
    public static void createInstance(Context context) {
        if (sInstance == null) {
            sInstance = new ScreenRotationManager(context);
        }
    }

    public static ScreenRotationManager getInstance() {
        if (sInstance == null) {
            throw new IllegalStateException("Please create an instance first.");
        }
        return sInstance;
    }

    public static WindowManager getWindowManager(Context context) {
        return (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
    }

    public int getNaturalOrientation() {
        return mNaturalOrientation;
    }

    public boolean isNaturalLandscape() {
        return mNaturalOrientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    @SuppressWarnings("deprecation")
    private static final int getScreenOrientation(Display d) {
        // A square display, where x equals y, counts as portrait.
        final Point size = DisplayCompat.getSize(d, new Point());
        return size.x > size.y ? Configuration.ORIENTATION_LANDSCAPE : Configuration.ORIENTATION_PORTRAIT;
    }

    public abstract static class ScreenRotationObserver extends WindowOrientationListener {

        /**
         * These values belong to this class and differ from the Surface.ROTATION_* constants, so
         * subclasses must compare against these.
         */
        public static final int UNSPECIFIED = -1;

        public static final int PORTRAIT = 1;
        public static final int PORTRAIT_REVERSED = 2;
        public static final int LANDSCAPE = 3;
        public static final int LANDSCAPE_REVERSED = 4;

        private final boolean mNaturalLandscape;

        public ScreenRotationObserver(Context context) {
            this(context, SensorManager.SENSOR_DELAY_NORMAL);
        }

        public ScreenRotationObserver(Context context, int rate) {
            super(context, rate);
            // Creating the manager here lets getInstance on the next line succeed even when
            // nothing has called createInstance yet; each observer reads the natural orientation
            // once.
            ScreenRotationManager.createInstance(context);
            mNaturalLandscape = ScreenRotationManager.getInstance().isNaturalLandscape();
        }

        @Override
        public void onProposedRotationChanged(int rotation) {
            final int generated = generateRotation(rotation, mNaturalLandscape);
            // Rotation values outside the four Surface constants give UNSPECIFIED and are dropped
            // without a callback.
            if (generated != UNSPECIFIED) {
                onScreenRotationChanged(generated);
            }
        }

        /**
         * ROTATION_180 and ROTATION_270 give the reversed forms of ROTATION_0 and ROTATION_90. For
         * example, a natural-landscape device at ROTATION_90 gives PORTRAIT.
         */
        private static int generateRotation(int rotation, boolean naturalLandscape) {
            switch (rotation) {
                case Surface.ROTATION_0:
                    return naturalLandscape ? LANDSCAPE : PORTRAIT;
                case Surface.ROTATION_90:
                    return naturalLandscape ? PORTRAIT : LANDSCAPE;
                case Surface.ROTATION_180:
                    return naturalLandscape ? LANDSCAPE_REVERSED : PORTRAIT_REVERSED;
                case Surface.ROTATION_270:
                    return naturalLandscape ? PORTRAIT_REVERSED : LANDSCAPE_REVERSED;
                default:
                    return UNSPECIFIED;
            }
        }

        public abstract void onScreenRotationChanged(int rotation);

    }

}
