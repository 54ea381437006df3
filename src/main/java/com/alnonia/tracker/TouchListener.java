/*
 * Receives gestures from the detector that ActivityTracker installs on each resume, and reports
 * single taps and long presses to handleMouseClick with a label and the activity. Every callback
 * returns false, so recording a gesture never consumes it, and other gestures are ignored.
 */
package com.alnonia.tracker;

import android.app.Activity;
import android.view.GestureDetector;
import android.view.MotionEvent;

final class TouchListener implements GestureDetector.OnDoubleTapListener,
        GestureDetector.OnGestureListener {
    /**
     * Fixed when the listener is made and passed with every reported click.
     */
    private Activity activity;

    TouchListener(Activity activity) {
        this.activity = activity;
    }

    @Override
    public final boolean onSingleTapConfirmed(MotionEvent e) {
        return false;
    }

    @Override
    public final boolean onDoubleTap(MotionEvent e) {
        return false;
    }

    @Override
    public final boolean onDoubleTapEvent(MotionEvent e) {
        return false;
    }

    @Override
    public final boolean onDown(MotionEvent e) {
        return false;
    }

    @Override
    public final void onShowPress(MotionEvent e) {

    }

    @Override
    public final boolean onSingleTapUp(MotionEvent e) {
        // Fires on the finger lifting from a plain tap, before any double-tap is confirmed.
        AlnoniaWebDissector.getInstance().handleMouseClick(e, activity, "singletap");
        return false;
    }

    @Override
    public final boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
                                  float distanceY) {
        return false;
    }

    @Override
    public final void onLongPress(MotionEvent e) {
        AlnoniaWebDissector.getInstance().handleMouseClick(e, activity, "longpress");
    }

    @Override
    public final boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
                                 float velocityY) {
        return false;
    }
}
