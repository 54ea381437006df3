/*
 * Turns accelerometer samples into a proposed screen rotation. The registered listener passes each
 * sample to onAcceleration, which drops weak or near-flat readings, maps the in-plane angle to a
 * quadrant and reports changes through the abstract callback. Each enable resets the proposal, so
 * the first usable reading after it is always reported.
 */
package com.garlavo.media.control.assist;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

/**
 * Proposes a screen rotation (Surface.ROTATION_0 to ROTATION_270) from the accelerometer, the way
 * the window manager does: the device must be held upright enough, and the angle must sit well
 * inside the new rotation's quadrant, before a change is proposed.
 */
public abstract class WindowOrientationListener {

    private static final float RADIANS_TO_DEGREES = (float) (180 / Math.PI);

    /**
     * Tilts steeper than this, toward lying flat, propose nothing.
     */
    private static final int MAX_TILT = 75;

    /**
     * A new rotation needs the angle within 45 - 15 = 30 degrees of its centre, so a device held
     * near a quadrant edge does not flip back and forth.
     */
    private static final int HYSTERESIS = 15;

    private final SensorManager mSensorManager;
    private final Sensor mSensor;
    private final int mRate;

    private boolean mEnabled;
    /**
     * -1 means nothing has been proposed yet; the first accepted reading skips the hysteresis
     * check.
     */
    private int mProposedRotation = -1;

    private final SensorEventListener mSensorEventListener = new SensorEventListener() {
        @Override
        public void onSensorChanged(SensorEvent event) {
            onAcceleration(event.values[0], event.values[1], event.values[2]);
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {
        }
    };

    public WindowOrientationListener(Context context, int rate) {
        mSensorManager = (SensorManager) context.getApplicationContext()
                .getSystemService(Context.SENSOR_SERVICE);
        // A missing sensor service leaves mSensor null, which makes enable a no-op.
        mSensor = mSensorManager != null ? mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER) : null;
        mRate = rate;
    }

    /**
     * Without an accelerometer nothing is ever proposed.
     */
    public void enable() {
        if (!mEnabled && mSensor != null) {
            mEnabled = true;
            // The reset to -1 makes the next valid sample be reported even if the rotation has not
            // changed since disable.
            mProposedRotation = -1;
            mSensorManager.registerListener(mSensorEventListener, mSensor, mRate);
        }
    }

    public void disable() {
        if (mEnabled) {
            mEnabled = false;
            mSensorManager.unregisterListener(mSensorEventListener);
        }
    }

    void onAcceleration(float x, float y, float z) {
        float magnitude = (float) Math.sqrt(x * x + y * y + z * z);
        if (magnitude < 1f) {
            // Free fall or no data.
            return;
        }
        // Near 90 degrees means the screen faces straight up or down; with z at sin(80°) of the
        // magnitude the tilt is 80, above 75, so the sample is ignored.
        int tilt = Math.round((float) Math.asin(z / magnitude) * RADIANS_TO_DEGREES);
        if (Math.abs(tilt) > MAX_TILT) {
            return;
        }
        int angle = Math.round((float) Math.atan2(-x, y) * RADIANS_TO_DEGREES);
        if (angle < 0) {
            angle += 360;
        }
        // Quadrants 0 to 3 are Surface.ROTATION_0 to ROTATION_270.
        int rotation = ((angle + 45) / 90) % 4;
        if (rotation != mProposedRotation) {
            // The distance wraps around 360: at angle 350 the quadrant is 0, and min(350, 10)
            // gives 10.
            int distance = Math.abs(angle - rotation * 90);
            distance = Math.min(distance, 360 - distance);
            // With 0 proposed, angle 60 gives quadrant 1 at distance 30 and is accepted, while
            // angle 50 is at distance 40 and keeps 0.
            if (mProposedRotation == -1 || distance <= 45 - HYSTERESIS) {
                mProposedRotation = rotation;
                onProposedRotationChanged(rotation);
            }
        }
    }

    /**
     * Called with the new Surface.ROTATION_* value when the proposal changes.
     */
    public abstract void onProposedRotationChanged(int rotation);
}
