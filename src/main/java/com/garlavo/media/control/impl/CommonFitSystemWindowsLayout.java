/*
 * Pads a FrameLayout with system-window insets, but only while its nearest VideoView ancestor has
 * full-screen system UI enabled. On attach it walks up the parents to find that VideoView,
 * registers callbacks and copies the current enabled flag; on detach it unregisters them. Callers
 * cannot set padding. Only inset handling and the disable callback change it, and the disable
 * callback resets it to zero. When enabled, insets become padding without being consumed;
 * otherwise the default handling runs.
 */
package com.garlavo.media.control.impl;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;

import com.garlavo.media.control.VideoView;
import com.garlavo.media.control.compat.SystemUiCompat;

public class CommonFitSystemWindowsLayout extends FrameLayout {

    private boolean mFullScreenSystemUiEnabled;

    public CommonFitSystemWindowsLayout(Context context) {
        super(context);

        initialize(context);
    }

    public CommonFitSystemWindowsLayout(Context context, AttributeSet attrs) {
        super(context, attrs);

        initialize(context);
    }

    public CommonFitSystemWindowsLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        initialize(context);
    }

    private void initialize(Context context) {
        SystemUiCompat.setFitsSystemWindows(this, true);
    }

    /**
     * Callers cannot set padding; this class uses super.setPadding wherever it needs padding.
     */
    @Override
    public void setPadding(int left, int top, int right, int bottom) {
        // Do nothing
    }


    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        // Cleared first so that a layout with no VideoView ancestor behaves as not full-screen.
        mFullScreenSystemUiEnabled = false;
        VideoView videoView = findAncestralVideoView(this);
        if (videoView != null) {
            videoView.addFullScreenSystemUiCallbacks(mFullScreenSystemUiCallbacks);
            mFullScreenSystemUiEnabled = videoView.isFullScreenSystemUiEnabled();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        mFullScreenSystemUiEnabled = false;
        VideoView videoView = findAncestralVideoView(this);
        if (videoView != null) {
            videoView.removeFullScreenSystemUiCallbacks(mFullScreenSystemUiCallbacks);
        }
    }

    @Override
    protected boolean fitSystemWindows(Rect insets) {
        boolean consumed = false;

        if (mFullScreenSystemUiEnabled) {
            // Returning false leaves the insets unconsumed, so they keep being dispatched to other
            // views.
            super.setPadding(insets.left, insets.top, insets.right, insets.bottom);
            consumed = false;
        } else {
            consumed = super.fitSystemWindows(insets);
        }

        return consumed;
    }

    private final VideoView.FullScreenSystemUiCallbacks mFullScreenSystemUiCallbacks = new VideoView.FullScreenSystemUiCallbacks() {
        @Override
        public void onFullScreenSystemUiEnabled() {
            mFullScreenSystemUiEnabled = true;
        }

        @Override
        public void onFullScreenSystemUiDisabled() {
            mFullScreenSystemUiEnabled = false;
            // Padding applied while full-screen was enabled would otherwise stay, since
            // fitSystemWindows no longer sets it.
            CommonFitSystemWindowsLayout.super.setPadding(0, 0, 0, 0);
        }

        @Override
        public void onFullScreenSystemUiShown() {

        }

        @Override
        public void onFullScreenSystemUiHidden() {

        }
    };

    /**
     * Recurses up the parents and returns the first VideoView, which may be the view passed in. It
     * returns null once a parent is not a ViewGroup.
     */
    private static VideoView findAncestralVideoView(View descendant) {
        VideoView view = null;
        if (descendant instanceof VideoView) {
            view = (VideoView) descendant;
        } else {
            ViewParent parent = descendant.getParent();
            view = parent instanceof ViewGroup ? findAncestralVideoView((ViewGroup) parent) : null;
        }
        return view;
    }

}
