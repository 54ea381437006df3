/*
 * Compares accelerometer readings spaced at least UPDATE_INTERVAL_MS apart. The first reading
 * after start() becomes the baseline. From then on, the distance between successive readings is
 * scaled to a rate per 100 ms. When the rate reaches SPEED_THRESHOLD and SHAKE_GAP_MS has passed
 * since the last reported shake, onShake is called. The owner must call stop() to release the
 * sensor.
 */
package com.welravio.app.shitai.api;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

/**
 * Tells its listener when the phone is shaken. It starts listening to the accelerometer as soon
 * as it is made, and reports at most one shake a second.
 */
public class ShakeListener implements SensorEventListener {

    /** Change of acceleration, in m/s² per 100 ms, that counts as a shake. */
    private static final float SPEED_THRESHOLD = 30f;
    /** Readings closer together than this are skipped, in ms. */
    private static final long UPDATE_INTERVAL_MS = 70;
    /** Quiet time after a reported shake, in ms. */
    private static final long SHAKE_GAP_MS = 1000;

    private OnShakeListener mOnShakeListener;
    private float mLastX;
    private float mLastY;
    private float mLastZ;
    private long mLastUpdateTime;
    private long mLastShakeTime;
    private boolean mHasLast;
    private SensorManager mSensorManager;
    private Sensor mSensor;

    public ShakeListener(Context context) {
        // The service is taken from the application context; the given context is not stored.
        mSensorManager = (SensorManager) context.getApplicationContext()
                .getSystemService(Context.SENSOR_SERVICE);
        // Without a sensor service or an accelerometer, start() does nothing and no shake is ever
        // reported.
        if (mSensorManager != null) {
            mSensor = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        }
        start();
    }

    /** Starts listening to the accelerometer, for example again after stop(). */
    public void start() {
        if (mSensorManager != null && mSensor != null) {
            // The baseline is cleared, so the first reading after a restart is not compared with
            // one taken before stop().
            mHasLast = false;
            mSensorManager.registerListener(this, mSensor, SensorManager.SENSOR_DELAY_GAME);
        }
    }

    /** Stops listening to the accelerometer. */
    public void stop() {
        if (mSensorManager != null) {
            mSensorManager.unregisterListener(this);
        }
    }

    public void setOnShakeListener(OnShakeListener listener) {
        mOnShakeListener = listener;
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        long now = System.currentTimeMillis();
        long interval = now - mLastUpdateTime;
        // Readings that come too soon are dropped and do not move the baseline.
        if (mHasLast && interval < UPDATE_INTERVAL_MS) {
            return;
        }
        float x = event.values[0];
        float y = event.values[1];
        float z = event.values[2];
        // The first reading only sets the baseline.
        if (!mHasLast) {
            mHasLast = true;
            mLastUpdateTime = now;
            mLastX = x;
            mLastY = y;
            mLastZ = z;
            return;
        }
        float dx = x - mLastX;
        float dy = y - mLastY;
        float dz = z - mLastZ;
        mLastUpdateTime = now;
        mLastX = x;
        mLastY = y;
        mLastZ = z;

        // Example: a change of 25 m/s² over a 70 ms interval gives 25 / 70 × 100 ≈ 35.7, at or
        // above 30, so it is a shake. The same change over 100 ms gives 25, which is not.
        double speed = Math.sqrt(dx * dx + dy * dy + dz * dz) / interval * 100;
        // mLastShakeTime starts at 0, so the first strong movement always passes the gap check.
        if (speed >= SPEED_THRESHOLD && now - mLastShakeTime >= SHAKE_GAP_MS) {
            mLastShakeTime = now;
            if (mOnShakeListener != null) {
                mOnShakeListener.onShake();
            }
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    public interface OnShakeListener {
        void onShake();
    }
}
