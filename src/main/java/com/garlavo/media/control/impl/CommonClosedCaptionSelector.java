/*
 * Offers closed-caption channels as a list, one row per caption name, but only after captions have
 * been detected; before that the count is zero. The player callbacks (reset, detected and
 * switched) all go through resetClosedCaption. It stores the caption flag and channel, and only
 * when either one changed does it select the matching row and refresh. A click selects and
 * refreshes the row, then reports that row's channel to the registered listener. Positions map
 * one-to-one to channels through findPosition and findChannel, which subclasses can override.
 */
package com.garlavo.media.control.impl;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import com.garlavo.media.R;
import com.garlavo.media.control.VideoController;

public class CommonClosedCaptionSelector extends CommonListSelector
    implements VideoController.ClosedCaptionSelector {

    /**
     * Used unless the layout attribute m_closedCaptionNames or setClosedCaptionNames supplies
     * other names.
     */
    private static final CharSequence[] DEFAULT_CLOSED_CAPTIONS_NAMES
        = {"OFF", "CC1", "CC2", "DTV CC1", "DTV CC2"};

    private boolean mHasClosedCaption;
    private CharSequence[] mClosedCaptionNames;
    private int mChannel;

    private OnClosedCaptionChangeListener mOnClosedCaptionChangeListener;

    public CommonClosedCaptionSelector(Context context) {
        super(context);

        initialize(context, null);
    }

    public CommonClosedCaptionSelector(Context context, AttributeSet attrs) {
        super(context, attrs);

        initialize(context, attrs);
    }

    private void initialize(Context context, AttributeSet attrs) {
        mClosedCaptionNames = DEFAULT_CLOSED_CAPTIONS_NAMES;
        initStyleable(context, attrs);
    }

    private void initStyleable(Context context, AttributeSet attrs) {
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.M_CommonClosedCaptionSelector, 0, 0);

            CharSequence[] array = a.getTextArray(R.styleable.M_CommonClosedCaptionSelector_m_closedCaptionNames);
            if (array != null) {
                mClosedCaptionNames = array;
            }

            a.recycle();
        }
    }

    @Override
    public void onReset() {
        // Keeps the last channel and only clears the caption flag, so the list empties but the
        // channel is remembered.
        resetClosedCaption(false, mChannel);
    }

    @Override
    public void onClosedCaptionDetected(int channel) {
        resetClosedCaption(true, channel);
    }

    @Override
    public void onClosedCaptionSwitched(int channel) {
        // A switch leaves the detected flag as it is and only moves the channel.
        resetClosedCaption(mHasClosedCaption, channel);
    }

    @Override
    public void setOnClosedCaptionChangeListener(
        OnClosedCaptionChangeListener l) {
        mOnClosedCaptionChangeListener = l;
    }

    @Override
    protected void onDataSetChanged() {
        super.onDataSetChanged();

        // A negative selection is clamped to 0, so the button's drawable level is never negative.
        // For example, selection 2 gives level 2.
        int selection = Math.max(getSelection(), 0);
        VideoController.setDrawableLevel(getButton(), selection);

    }

    @Override
    protected int getCount() {
        // With no captions detected the list is empty, whatever names are set.
        return mHasClosedCaption ? mClosedCaptionNames.length : 0;
    }

    @Override
    protected CharSequence getTitle(int position) {
        int channel = findChannel(position);
        // The channel indexes the names array directly, so the array needs an entry for every
        // channel that is reported.
        CharSequence title = mClosedCaptionNames[channel];
        return title;
    }

    @Override
    protected CharSequence getDescription(int position) {
        return null;
    }

    @Override
    protected void onItemClick(int position) {
        super.onItemClick(position);

        setSelection(position);
        notifyDataSetChanged();

        // The listener is told only while captions are present and a listener is set; the
        // selection itself changes either way.
        if (mHasClosedCaption && mOnClosedCaptionChangeListener != null) {
            int channel = findChannel(position);
            mOnClosedCaptionChangeListener.onClosedCaptionSelected(
                channel);
        }
    }

    public void setClosedCaptionNames(CharSequence[] names)
        throws NullPointerException {

        // Null is rejected because getCount and getTitle read the array without checking it.
        if (names == null) {
            throw new NullPointerException("Names cannot be null.");
        }

        mClosedCaptionNames = names;
        notifyDataSetChanged();
    }

    protected int findPosition(int channel) {
        return channel;
    }

    protected int findChannel(int position) {
        return position;
    }

    /**
     * Example: with state (true, 1), onClosedCaptionSwitched(1) changes nothing and skips the
     * refresh, while onClosedCaptionDetected(2) selects position 2 and refreshes.
     */
    protected void resetClosedCaption(boolean hasCC, int channel) {
        boolean changed = false;
        if (mHasClosedCaption != hasCC) {
            changed = true;
            mHasClosedCaption = hasCC;
        }

        if (mChannel != channel) {
            changed = true;
            mChannel = channel;
        }

        if (changed) {
            setSelection(findPosition(channel));
            notifyDataSetChanged();
        }
    }
}
