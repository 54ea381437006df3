/*
 * Wraps the View system UI visibility API behind an implementation chosen once by SDK level, with
 * the framework flags re-exported as int constants. From API 16 calls go to the view, null views
 * are ignored, and listeners are adapted. Below 16 every setter is a no-op and visibility reads as
 * visible. Static helpers compose show and hide flag sets, and isSystemUIShown turns a visibility
 * value back into a boolean.
 */
package com.garlavo.media.control.compat;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.os.Build;
import android.view.View;

public class SystemUiCompat {

    /**
     * Zero means no flag is set, which is both the show baseline and the value reported when
     * visibility cannot be read.
     */
    @SuppressLint("InlinedApi")
    public static final int SYSTEM_UI_FLAG_VISIBLE = 0;

    /**
     * The flag constants are copied from View at compile time, so they hold their values even when
     * IMPL is the base version.
     */
    @SuppressLint("InlinedApi")
    public static final int SYSTEM_UI_FLAG_LOW_PROFILE =
            View.SYSTEM_UI_FLAG_LOW_PROFILE;

    @SuppressLint("InlinedApi")
    public static final int SYSTEM_UI_FLAG_HIDE_NAVIGATION =
            View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;

    @SuppressLint("InlinedApi")
    public static final int SYSTEM_UI_FLAG_FULLSCREEN =
            View.SYSTEM_UI_FLAG_FULLSCREEN;

    @SuppressLint("InlinedApi")
    public static final int SYSTEM_UI_FLAG_LAYOUT_STABLE =
            View.SYSTEM_UI_FLAG_LAYOUT_STABLE;

    @SuppressLint("InlinedApi")
    public static final int SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION =
            View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION;

    @SuppressLint("InlinedApi")
    public static final int SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN =
            View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;

    @SuppressLint("InlinedApi")
    public static final int SYSTEM_UI_FLAG_IMMERSIVE =
            View.SYSTEM_UI_FLAG_IMMERSIVE;

    @SuppressLint("InlinedApi")
    public static final int SYSTEM_UI_FLAG_IMMERSIVE_STICKY =
            View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;

    /**
     * Precomputed sets: SHOW is 0, HIDE is IMMERSIVE alone, SHOW_FULL_SCREEN is LAYOUT_FULLSCREEN
     * | LAYOUT_HIDE_NAVIGATION, and HIDE_FULL_SCREEN adds FULLSCREEN and HIDE_NAVIGATION to
     * IMMERSIVE and both layout flags.
     */
    public static final int SYSTEM_UI_SHOW = generateShowFlags(false);
    public static final int SYSTEM_UI_HIDE = generateHideFlags(false);
    public static final int SYSTEM_UI_SHOW_FULL_SCREEN = generateShowFlags(true);
    public static final int SYSTEM_UI_HIDE_FULL_SCREEN = generateHideFlags(true);

    /**
     * Set once in the static block; every public static method forwards to it.
     */
    static SystemUiCompatImpl IMPL;

    static {
        final int version = Build.VERSION.SDK_INT;
        if (version >= 16) {
            IMPL = new JBSystemUiCompatImpl();
        } else {
            IMPL = new BaseSystemUiCompatImpl();
        }
    }

    private SystemUiCompat() {
    }

    public static boolean isSystemUiSupported() {
        return IMPL.isSystemUiSupported();
    }

    public static int getSystemUiVisibility(View view) {
        return IMPL.getSystemUiVisibility(view);
    }

    public static void setFitsSystemWindows(View view, boolean fitSystemWindows) {
        IMPL.setFitsSystemWindows(view, fitSystemWindows);
    }

    public static void setSystemUiVisibility(View view, int systemUiVisibility) {
        IMPL.setSystemUiVisibility(view, systemUiVisibility);
    }

    public static void setOnSystemUiVisibilityChangeListener(View view,
                                                             OnSystemUiVisibilityChangeListenerCompat listener) {
        IMPL.setOnSystemUiVisibilityChangeListener(view, listener);
    }

    /**
     * True only when none of FULLSCREEN, HIDE_NAVIGATION or LOW_PROFILE is set; for example,
     * SYSTEM_UI_SHOW_FULL_SCREEN counts as shown because it carries only layout flags.
     */
    public static boolean isSystemUIShown(int visibility) {
        return (visibility & (SYSTEM_UI_FLAG_FULLSCREEN | SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | SYSTEM_UI_FLAG_LOW_PROFILE)) == 0;
    }

    /**
     * Uses one boolean for both parts, so true yields LAYOUT_FULLSCREEN | LAYOUT_HIDE_NAVIGATION
     * and false yields 0.
     */
    public static int generateShowFlags(boolean fullscreen) {
        return generateShowFlags(fullscreen, fullscreen);
    }

    /**
     * Adds only layout flags, which let content extend under the bars without hiding them; showAll
     * controls the status bar part and showSystemUI the navigation part.
     */
    public static int generateShowFlags(boolean showAll, boolean showSystemUI) {
        int flags = SYSTEM_UI_FLAG_VISIBLE;
        if (showAll) {
            flags |= SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
        }

        if (showSystemUI) {
            flags |= SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION;
        }
        return flags;
    }

    /**
     * Uses one boolean for both parts; false yields IMMERSIVE alone, which hides nothing on its
     * own.
     */
    public static int generateHideFlags(boolean fullscreen) {
        return generateHideFlags(fullscreen, fullscreen);
    }

    /**
     * IMMERSIVE is always included. Each switch adds a hide flag and its matching layout flag, so
     * content keeps its layout when the bars disappear. hideAll(true), hideSystemUI(false) gives
     * IMMERSIVE | FULLSCREEN | LAYOUT_FULLSCREEN.
     */
    public static int generateHideFlags(boolean hideAll, boolean hideSystemUI) {
        int flags = SYSTEM_UI_FLAG_IMMERSIVE;

        if (hideAll) {
            flags |= SYSTEM_UI_FLAG_FULLSCREEN
                    | SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
        }

        if (hideSystemUI) {
            flags |= SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION;
        }

        return flags;
    }

    /**
     * A listener type callers can use on every API level, with no dependency on the framework
     * listener.
     */
    public interface OnSystemUiVisibilityChangeListenerCompat {
        void onSystemUiVisibilityChange(int visibility);
    }

    interface SystemUiCompatImpl {
        boolean isSystemUiSupported();

        int getSystemUiVisibility(View view);

        void setFitsSystemWindows(View view, boolean fitSystemWindows);

        void setSystemUiVisibility(View view, int systemUiVisibility);

        void setOnSystemUiVisibilityChangeListener(View view,
                                                   OnSystemUiVisibilityChangeListenerCompat listener);
    }

    /**
     * Used below API 16: reports no support, reads visibility as visible, and ignores setters and
     * listeners.
     */
    static class BaseSystemUiCompatImpl implements SystemUiCompatImpl {
        @Override
        public boolean isSystemUiSupported() {
            return false;
        }

        @Override
        public int getSystemUiVisibility(View view) {
            return SYSTEM_UI_FLAG_VISIBLE;
        }

        @Override
        public void setFitsSystemWindows(View view, boolean fitSystemWindows) {
            // nop
        }

        @Override
        public void setSystemUiVisibility(View view, int systemUiVisibility) {
            // nop
        }

        @Override
        public void setOnSystemUiVisibilityChangeListener(View view,
                                                          OnSystemUiVisibilityChangeListenerCompat listener) {
            // nop
        }
    }

    /**
     * Forwards to the view; a null view makes setters no-ops and reads as SYSTEM_UI_FLAG_VISIBLE.
     */
    @TargetApi(16)
    static class JBSystemUiCompatImpl implements SystemUiCompatImpl {

        @Override
        public boolean isSystemUiSupported() {
            return true;
        }

        @Override
        public int getSystemUiVisibility(View view) {
            return view != null ? view.getSystemUiVisibility() : SYSTEM_UI_FLAG_VISIBLE;
        }

        @Override
        public void setFitsSystemWindows(View view, boolean fitSystemWindows) {
            if (view != null) {
                view.setFitsSystemWindows(fitSystemWindows);
            }
        }

        @Override
        public void setSystemUiVisibility(View view, int systemUiVisibility) {
            if (view != null) {
                view.setSystemUiVisibility(systemUiVisibility);
            }
        }

        @Override
        public void setOnSystemUiVisibilityChangeListener(View view,
                                                          final OnSystemUiVisibilityChangeListenerCompat listener) {
            if (view != null) {
                // Installs a framework listener that forwards to the compat one; a null listener
                // still replaces any previous framework listener, and then changes are ignored.
                view.setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
                    @Override
                    public void onSystemUiVisibilityChange(int visibility) {
                        if (listener != null) {
                            listener.onSystemUiVisibilityChange(visibility);
                        }
                    }
                });
            }
        }
    }
}
