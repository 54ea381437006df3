/*
 * Reads the device class once from an integer resource and uses it to answer whether the device is
 * a phone or a tablet and to choose the screen orientation. createInstance must run before
 * getInstance, which otherwise throws IllegalStateException. Only the first createInstance call
 * reads the resource.
 */
package com.welravio.app.shitai.api;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;

import com.welravio.app.shitai.R;

/**
 * The DeviceManager class to manage device type.
 */
public class DeviceManager {

    public static final int DT_PHONE = 0;
    public static final int DT_TABLET_7_INCH = 1;
    public static final int DT_TABLET_10_INCH = 2;

    private static DeviceManager sInstance;
    private final int mDeviceType;

    private DeviceManager(Context context) {
        // Read once at construction, so the stored value never changes after that.
        mDeviceType = context.getApplicationContext().getResources().
                getInteger(R.integer.d_current_device_type);
    }

    public static void createInstance(Context context) {
        if (sInstance == null)
            sInstance = new DeviceManager(context);
    }

    public static DeviceManager getInstance() {
        if (sInstance == null) {
            throw new IllegalStateException("Please create an instance first.");
        }

        return sInstance;
    }

    public int getDeviceType() {
        return mDeviceType;
    }

    public boolean isPhone() {
        return mDeviceType == DT_PHONE;
    }

    public boolean isTablet() {
        // A resource value other than 0, 1 or 2 makes the device count as neither a phone nor a
        // tablet.
        return mDeviceType == DT_TABLET_7_INCH || mDeviceType == DT_TABLET_10_INCH;
    }

    public void setScreenOrientation(Activity activity) {
        // Any value that is not DT_PHONE, including unknown ones, gets sensor-driven rotation;
        // phones are locked to portrait.
        activity.setRequestedOrientation(
                isPhone()? ActivityInfo.SCREEN_ORIENTATION_PORTRAIT : ActivityInfo.SCREEN_ORIENTATION_SENSOR);
    }
}
