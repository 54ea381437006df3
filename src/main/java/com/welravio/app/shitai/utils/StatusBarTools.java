/*
 * Chooses between two ways of putting a colour behind the status bar, depending on the window
 * flags and the SDK level. When content draws under a translucent bar, addStatusView inserts a
 * coloured spacer sized by getStatusBarHeight. Otherwise it calls setStatusBarColor, as
 * dealStatusBar always does. setStatusBarColor does nothing below API 21.
 */
package com.welravio.app.shitai.utils;

import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;

/**
 * Status bar colouring for screens that draw their own top bar.
 */
public class StatusBarTools {

    /**
     * Black status bar for the full-screen picture viewer (Android 5.0 and later; earlier the
     * system bar stays as it is).
     */
    public static void dealStatusBar(Activity activity) {
        setStatusBarColor(activity, Color.BLACK);
    }

    /**
     * Gives the top of a tab page the colour color behind the status bar. When the window draws
     * under a translucent status bar (Android 4.4 and later), a view of the status bar's height
     * in that colour goes first in root, so the page starts below the bar; otherwise the status
     * bar itself takes the colour (Android 5.0 and later).
     */
    public static void addStatusView(Activity activity, LinearLayout root, int color) {
        // A null activity or root is ignored silently.
        if (activity == null || root == null) {
            return;
        }
        Window window = activity.getWindow();
        // FLAG_TRANSLUCENT_STATUS exists only from API 19, hence the level check before testing
        // it.
        boolean translucent = Build.VERSION.SDK_INT >= 19
                && (window.getAttributes().flags
                & WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS) != 0;
        if (translucent) {
            View statusView = new View(activity);
            statusView.setBackgroundColor(color);
            // Index 0 puts the spacer above every existing child. Calling this twice adds two
            // spacers.
            root.addView(statusView, 0, new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, getStatusBarHeight(activity)));
        } else {
            setStatusBarColor(activity, color);
        }
    }

    private static void setStatusBarColor(Activity activity, int color) {
        if (Build.VERSION.SDK_INT >= 21) {
            Window window = activity.getWindow();
            // The window paints the status bar colour only with FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS
            // set and the translucent flag cleared; a translucent bar would ignore
            // setStatusBarColor.
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(color);
        }
    }

    private static int getStatusBarHeight(Activity activity) {
        // getIdentifier returns 0 when the system has no such dimension. With the fallback,
        // density 3 gives 72 pixels.
        int resId = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resId > 0) {
            return activity.getResources().getDimensionPixelSize(resId);
        }
        // 24dp, the usual height, when the system does not say.
        return (int) (24 * activity.getResources().getDisplayMetrics().density + 0.5f);
    }
}
