/*
 * Two static helpers read the current display metrics, one from the activity's default display and
 * one from the context's resources.
 */
package com.welravio.app.shitai.utils;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;

/**
 * Screen width and dp to pixel conversion.
 */
public class DisplayUtils {

    /**
     * Screen width in pixels.
     */
    public static int getScreenWidth(Activity activity) {
        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        return dm.widthPixels;
    }

    /**
     * Pixels for dp on this screen, rounded.
     */
    public static int dip2px(Context context, int dp) {
        float density = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds positive values to the nearest pixel: 10 dp at
        // density 2.75 is 27.5, giving 28.
        return (int) (dp * density + 0.5f);
    }
}
