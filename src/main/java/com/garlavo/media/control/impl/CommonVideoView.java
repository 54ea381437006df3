/*
 * A VideoView that reads its full-screen settings from XML attributes. A full-screen request made
 * in the layout is held in a flag until the view is attached to a window, and is applied then. Any
 * explicit setFullScreen call, or any full-screen change reported to onFullScreenChanged, clears
 * the pending request, so it fires at most once and never overrides a later choice.
 */
package com.garlavo.media.control.impl;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import com.garlavo.media.R;
import com.garlavo.media.control.VideoView;

public class CommonVideoView extends VideoView {

    private boolean mInitializeFullScreen;

    public CommonVideoView(Context context) {
        super(context);
        initialize(context, null);
    }

    public CommonVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize(context, attrs);
    }

    public CommonVideoView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initialize(context, attrs);
    }

    private void initialize(Context context, AttributeSet attrs) {
        mInitializeFullScreen = false;
        initStyleable(context, attrs);
    }

    private void initStyleable(Context context, AttributeSet attrs) {
        if (attrs == null) return;
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.M_CommonVideoView, 0, 0);
        // This defaults to false when the attribute is absent, and it only records the request; it
        // is acted on in onAttachedToWindow.
        mInitializeFullScreen = a.getBoolean(R.styleable.M_CommonVideoView_m_fullScreen, mInitializeFullScreen);
        setFullScreenOnLandscape(a.getBoolean(R.styleable.M_CommonVideoView_m_fullScreenOnLandscape, false));
        setFullScreenSystemUiSupported(a.getBoolean(R.styleable.M_CommonVideoView_m_fullScreenSystemUiSupported, false));
        // Enum values 0 to 4 map to ActivityInfo orientations; any other value leaves the
        // orientation as the superclass set it.
        switch (a.getInt(R.styleable.M_CommonVideoView_m_fullScreenOrientation, 0)) {
            case 0: setFullScreenOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED); break;
            case 1: setFullScreenOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR); break;
            case 2: setFullScreenOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE); break;
            case 3: setFullScreenOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE); break;
            case 4: setFullScreenOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE); break;
        }
        a.recycle();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (mInitializeFullScreen) {
            // The flag is cleared before the call so a later attach does not enter full screen
            // again.
            mInitializeFullScreen = false;
            setFullScreen(true);
        }
    }

    @Override
    public void setFullScreen(boolean fullScreen) {
        // An explicit call replaces any request still waiting for attach.
        mInitializeFullScreen = false;
        super.setFullScreen(fullScreen);
    }

    @Override
    protected void onFullScreenChanged(boolean fullScreen) {
        mInitializeFullScreen = false;
        super.onFullScreenChanged(fullScreen);
    }

    /**
     * This only takes effect at the next onAttachedToWindow, and only if nothing clears it first.
     */
    public void setInitializeFullScreen(boolean initializeFullScreen) {
        mInitializeFullScreen = initializeFullScreen;
    }
}
