/*
 * Gives the device identifiers the app sends (the ANDROID_ID, and the IMEI with the ANDROID_ID as
 * its fallback), the screen width and density of an activity, and a global switch for fetching
 * images. Every method is static and stateless; isFeathImageEnable is public mutable state shared
 * by the whole process and starts as true.
 */
package com.welravio.app.shitai.common;

import android.app.Activity;
import android.content.Context;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;

/**
 * Device identity and screen metrics, and the switch that lets images be fetched.
 */
public class DeviceUtil {

    /** Whether images may be fetched on the current network. */
    public static boolean isFeathImageEnable = true;

    /**
     * The device's ANDROID_ID; the config server's redirect rules match it. "" when there is
     * none.
     */
    public static String getDeviceId(Context context) {
        // ANDROID_ID is read from the secure settings through the context's content resolver.
        String id = Settings.Secure.getString(context.getContentResolver(),
                Settings.Secure.ANDROID_ID);
        return id == null ? "" : id;
    }

    /**
     * The phone's IMEI, sent with a vote to tell devices apart. Where the IMEI cannot be read (no
     * telephony, no READ_PHONE_STATE, or a system that no longer gives it out) the ANDROID_ID
     * stands in, so the value stays stable for the device.
     */
    public static String getDeviceImei(Context context) {
        String imei = null;
        try {
            TelephonyManager tm = (TelephonyManager) context
                    .getSystemService(Context.TELEPHONY_SERVICE);
            if (tm != null) {
                // TelephonyManager.getDeviceId needs READ_PHONE_STATE, and newer Android versions
                // refuse it to ordinary apps with a SecurityException.
                imei = tm.getDeviceId();
            }
        } catch (SecurityException e) {
            imei = null;
        } catch (RuntimeException e) {
            imei = null;
        }
        // Both a null and an empty IMEI fall back, so the result is never null: the IMEI, or else
        // the ANDROID_ID, or else "".
        if (TextUtils.isEmpty(imei)) {
            imei = getDeviceId(context);
        }
        return imei;
    }

    /**
     * Screen width in pixels.
     */
    public static int getSreenWidth(Activity activity) {
        // getMetrics fills dm with the default display's current size, so the width follows the
        // orientation, e.g. the long side in landscape.
        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        return dm.widthPixels;
    }

    /**
     * Pixels per dp, e.g. 2.0 on an xhdpi screen.
     */
    public static float getSreenPerDpi(Activity activity) {
        // dp to pixels is dp × density, e.g. 48 dp on a 3.0 screen gives 144 px.
        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        return dm.density;
    }
}
