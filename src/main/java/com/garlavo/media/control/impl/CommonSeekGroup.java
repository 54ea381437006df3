/*
 * A RelativeLayout that groups a seek bar with duration and position text views and mirrors each
 * incoming SeekState into them. The children come from resource ids in XML attributes, resolved
 * after inflation, or are set directly through the setters. User touches on the seek bar are
 * forwarded to one OnSeekStateChangeListener as numeric seek states, and getPercent reads the
 * bar's current progress back. A child that is itself a SeekStateObserver is not stored, so this
 * group does not drive it. A seek bar that is a SeekStateProvider does not get this group's
 * listener.
 */
package com.garlavo.media.control.impl;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;

import com.garlavo.media.R;
import com.garlavo.media.control.VideoController.SeekState;
import com.garlavo.media.control.VideoController.SeekStateObserver;
import com.garlavo.media.control.VideoController.SeekStateProvider;
import com.garlavo.media.control.VideoController.SeekStateProvider.OnSeekStateChangeListener;

public class CommonSeekGroup extends RelativeLayout implements SeekStateObserver, SeekStateProvider {

    private int mSeekBarId;

    private int mDurationId;

    private int mPositionId;

    private boolean mUseSeekPosition;

    private SeekBar mSeekBar;

    private TextView mDuration;

    private TextView mPosition;

    public CommonSeekGroup(Context context) {
        super(context);
        initialize(context, null);
    }

    public CommonSeekGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize(context, attrs);
    }

    private void initialize(Context context, AttributeSet attrs) {
        mUseSeekPosition = true;
        // -1 means no id was given, and onFinishInflate then skips the lookup for that child.
        mSeekBarId = -1;
        mPositionId = -1;
        mDurationId = -1;
        initStyleable(context, attrs);
    }

    private void initStyleable(Context context, AttributeSet attrs) {
        if (attrs == null) return;
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.M_CommonSeekGroup, 0, 0);
        mSeekBarId = a.getResourceId(R.styleable.M_CommonSeekGroup_m_seekBarId, mSeekBarId);
        mDurationId = a.getResourceId(R.styleable.M_CommonSeekGroup_m_durationId, mDurationId);
        mPositionId = a.getResourceId(R.styleable.M_CommonSeekGroup_m_positionId, mPositionId);
        a.recycle();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The lookup must wait until inflation has finished, because the children do not exist
        // before then; if an id is not found, null is passed, which each setter accepts.
        if (mSeekBarId != -1) setSeekBar((SeekBar) findViewById(mSeekBarId));
        if (mDurationId != -1) setDuration((TextView) findViewById(mDurationId));
        if (mPositionId != -1) setPosition((TextView) findViewById(mPositionId));
    }

    @Override
    public float getPercent() {
        SeekBar seekBar = mSeekBar;
        // The result is progress divided by max, so progress 250 of max 1000 gives 0.25; without a
        // seek bar it returns 0.
        return seekBar != null ? ((float) seekBar.getProgress()) / seekBar.getMax() : 0;
    }

    @Override
    public void setOnSeekStateChangeListener(OnSeekStateChangeListener listener) {
        mOnSeekStateChangeListener = listener;
    }

    @Override
    public void onStateChanged(SeekState state) {
        boolean available = state.available;
        SeekBar seekBar;
        TextView text;
        if ((text = mDuration) != null) {
            text.setEnabled(available);
            text.setText(state.durationString);
        }
        if ((text = mPosition) != null) {
            text.setEnabled(available);
            // With seek position turned off, dragging shows the media's real position instead of
            // the position being dragged to.
            if (!mUseSeekPosition && state.dragging)
                text.setText(state.mediaPositionString);
            else
                text.setText(state.positionString);
        }
        if ((seekBar = mSeekBar) != null) {
            seekBar.setEnabled(available);
            if (available) {
                // percent is scaled to the bar's range and truncated, e.g. 0.4 × 1000 gives
                // progress 400.
                seekBar.setProgress((int) (seekBar.getMax() * state.percent));
            } else {
                // When seeking is unavailable, a live stream shows a full bar and anything else
                // shows an empty one.
                seekBar.setProgress(state.live ? seekBar.getMax() : 0);
            }
        }
    }

    public void setUseSeekPosition(boolean useSeekPosition) {
        mUseSeekPosition = useSeekPosition;
    }

    public void setSeekBar(SeekBar seekBar) {
        // Passing the same bar again returns early, so its listener is not detached and attached
        // again.
        if (mSeekBar == seekBar) return;
        // The old bar is detached so it no longer reports touches to this group.
        if (mSeekBar != null) mSeekBar.setOnSeekBarChangeListener(null);
        if (seekBar != null && !(seekBar instanceof SeekStateProvider))
            seekBar.setOnSeekBarChangeListener(mOnSeekBarChangeListener);
        // The listener above is attached before this check, so a bar that is an observer but not a
        // provider still reports touches even though onStateChanged will not update it.
        mSeekBar = (seekBar instanceof SeekStateObserver) ? null : seekBar;
    }

    public void setDuration(TextView text) {
        mDuration = (text instanceof SeekStateObserver) ? null : text;
    }

    public void setPosition(TextView text) {
        mPosition = (text instanceof SeekStateObserver) ? null : text;
    }

    /**
     * state is 0 for stop, 1 for start or 2 for dragging, as sent by mOnSeekBarChangeListener.
     */
    private void notifyDraggingStateChanged(int state) {
        if (mOnSeekStateChangeListener != null)
            mOnSeekStateChangeListener.onSeekStateChanged(this, state);
    }

    private OnSeekStateChangeListener mOnSeekStateChangeListener;

    // Seek states: 0 = stop, 1 = start, 2 = dragging
    private final OnSeekBarChangeListener mOnSeekBarChangeListener = new OnSeekBarChangeListener() {

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // Only user-driven changes report dragging, so setProgress calls from onStateChanged
            // do not echo back to the listener.
            if (fromUser) notifyDraggingStateChanged(2);
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            notifyDraggingStateChanged(1);
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            notifyDraggingStateChanged(0);
        }
    };
}
