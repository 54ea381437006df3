/*
 * Toggles closed captions from an image button instead of listing channels. Channel 0 counts as
 * off and any positive channel as on. Its internal click listener stays installed because
 * setOnClickListener only stores the caller's listener, which runs after the caption handling.
 * Player callbacks store the caption flag and channel and push the checked state through
 * VideoController.setChecked every time.
 */
package com.garlavo.media.control.impl;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageButton;

import com.garlavo.media.control.VideoController;

public class CommonClosedCaptionSwitchSelector extends ImageButton
    implements VideoController.ClosedCaptionSelector {

    private boolean mHasClosedCaption;
    private int mChannel;

    /**
     * The caller's click listener, called from the internal one after the caption toggle.
     */
    private OnClickListener mClickListener_Stub;

    private OnClosedCaptionChangeListener mOnClosedCaptionChangeListener;

    public CommonClosedCaptionSwitchSelector(Context context) {
        super(context);

        initialize(context, null);
    }

    public CommonClosedCaptionSwitchSelector(Context context, AttributeSet attrs) {
        super(context, attrs);

        initialize(context, attrs);
    }

    private void initialize(Context context, AttributeSet attrs) {
        super.setOnClickListener(mOnClickListener);
    }

    @Override
    public void setOnClickListener(OnClickListener l) {
        mClickListener_Stub = l;
    }

    private final OnClickListener mOnClickListener = new OnClickListener() {

        @Override
        public void onClick(View view) {

            if (mHasClosedCaption) {
                OnClosedCaptionChangeListener listener = mOnClosedCaptionChangeListener;
                if (listener != null) {
                    // Example: at channel 2 the button is checked, so a click requests channel 0;
                    // at channel 0 it requests 1. The new channel is applied locally right after
                    // the listener is told.
                    int newChannel = isChecked() ? 0 : 1;
                    listener.onClosedCaptionSelected(newChannel);
                    resetClosedCaption(true, newChannel);
                }
            }

            if (mClickListener_Stub != null) {
                mClickListener_Stub.onClick(view);
            }
        }
    };

    /**
     * A single toggle has no list selection to report, so this listener is not kept.
     */
    @Override
    public void setOnSelectorChangeListener(OnSelectorChangeListener l) {
        //do nothing
    }

    @Override
    public void setOnClosedCaptionChangeListener(
        OnClosedCaptionChangeListener l) {
        mOnClosedCaptionChangeListener = l;
    }

    @Override
    public void onReset() {
        resetClosedCaption(false, mChannel);
    }

    @Override
    public void onClosedCaptionDetected(int channel) {
        resetClosedCaption(true, channel);
    }

    @Override
    public void onClosedCaptionSwitched(int channel) {
        resetClosedCaption(mHasClosedCaption, channel);
    }

    protected void resetClosedCaption(boolean hasCC, int channel) {
        mHasClosedCaption = hasCC;
        mChannel = channel;
        // Unlike the list selector, this updates the checked state on every call, even when
        // nothing changed.
        VideoController.setChecked(this, isChecked());
    }

    protected boolean isChecked() {
        // Any positive channel counts as on.
        return mChannel > 0;
    }

}
