/*
 * Both values are read straight from android.os.Build fields, so they need no Context and stay
 * fixed for the life of the process.
 */
package com.welravio.app.shitai.utils;

import android.os.Build;

/**
 * What the video analytics report about the device: its model and its Android version.
 */
public class DeviceInfoUtils {

    /**
     * The device model, e.g. "Pixel 7".
     */
    public static String getSystemModel() {
        return Build.MODEL;
    }

    /**
     * The Android release, e.g. "14".
     */
    public static String getOsVersion() {
        return Build.VERSION.RELEASE;
    }
}
