/*
 * Shows a popup of feedback while a gesture adjusts a value. The value is either a fraction shown
 * on a progress bar, or a seek position shown as text beside the current position. View ids come
 * from layout attributes, and the views are looked up once after inflation. An id left at -1 makes
 * findViewById return null, and the update for that view is skipped. Each notifyUiChanged call
 * updates the views and the optional GestureStrategy, then shows the popup against the given
 * parent if it is not already showing.
 */
package com.garlavo.media.control.impl;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Checkable;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.garlavo.media.R;
import com.garlavo.media.control.VideoController;

public class CommonGesturePopupLayout extends CommonPopupLayout {

    private int mSeekBarId;
    private int mScrollPositionId;
    private int mCheckableParent;
    private int mCurrentPositionId;

    private ProgressBar mSeekBar;
    private Checkable mParent;
    private TextView mScrollPosition;
    private TextView mStartPosition;
    /**
     * Shared by all instances to format positions.
     */
    private static final VideoController.MediaTimeFormat sMediaTimeFormat = new CommonMediaTimeFormat();

    private GestureStrategy mGestureStrategy;

    public CommonGesturePopupLayout(Context context) {
        super(context);

        initialize(context, null);
    }

    public CommonGesturePopupLayout(Context context, AttributeSet attrs) {
        super(context, attrs);

        initialize(context, attrs);
    }

    private void initialize(Context context, AttributeSet attrs) {
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.M_GesturePopupLayout, 0, 0);

            mCheckableParent = a.getResourceId(R.styleable.M_GesturePopupLayout_m_gestureCheckableParentId, -1);
            mSeekBarId = a.getResourceId(R.styleable.M_GesturePopupLayout_m_gestureSeekBarId, -1);
            mScrollPositionId = a.getResourceId(R.styleable.M_GesturePopupLayout_m_gestureScrollPositionId, -1);
            mCurrentPositionId = a.getResourceId(R.styleable.M_GesturePopupLayout_m_gestureCurrentPositionId, -1);

            a.recycle();
        } else {
            // Without attributes every id is -1, so no inner view is found and only the strategy
            // receives updates.
            mCheckableParent = -1;
            mSeekBarId = -1;
            mScrollPositionId = -1;
            mCurrentPositionId = -1;
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        mSeekBar = (ProgressBar)findViewById(mSeekBarId);
        mScrollPosition = (TextView)findViewById(mScrollPositionId);
        mStartPosition = (TextView)findViewById(mCurrentPositionId);
        mParent = (Checkable)findViewById(mCheckableParent);
    }

    public void setGestureStrategy(GestureStrategy l) {
        mGestureStrategy = l;
    }

    public void notifyUiChanged(View parent, float progress) {
        setProgress(progress);

        if (!isShowingPopup()) {
            setTargetByScreen().showPopup(parent);
        }
    }

    public void notifyUiChanged(View parent, long scrollPosition, long currentPosition, boolean isLive) {
        setScrollPosition(scrollPosition, currentPosition, isLive);

        if (!isShowingPopup()) {
            setTargetByScreen().showPopup(parent);
        }
    }

    private void setProgress(float progress) {
        // Example: progress 0.3 with a seek bar max of 100 gives 30. Without a seek bar the
        // strategy receives the progress truncated to an int, so 0.3 becomes 0.
        int percent = (int) progress;
        if (mSeekBar != null) {
            percent = (int) (mSeekBar.getMax() * progress);
            mSeekBar.setProgress(percent);
        }

        if (mGestureStrategy != null)
            mGestureStrategy.onScrollChanged(mParent,percent);
    }

    private void setScrollPosition(long scrollPosition,long curPosition, boolean isLive) {
        if (mGestureStrategy != null)
            mGestureStrategy.onScrollChanged(mParent,scrollPosition,curPosition);

        if (mScrollPosition != null) {
            // For live streams the scroll text shows the negated scroll position, formatted with
            // the live flag set.
            long scrollDisplay = isLive ? -scrollPosition : scrollPosition;

            CharSequence scrollPositionText = sMediaTimeFormat.formatPosition(scrollDisplay, isLive);
            mScrollPosition.setText(scrollPositionText);
        }

        if (mStartPosition != null) {
            // For live streams the start text always shows 0; otherwise it shows the current
            // position.
            long startDisplay = isLive ? 0 : curPosition;
            CharSequence startPositionText = sMediaTimeFormat.formatPosition(startDisplay, false);
            mStartPosition.setText(startPositionText);
        }


    }



    /**
     * Lets a host react to gesture updates, typically by changing the checked state of the
     * checkable parent.
     */
    public interface GestureStrategy {
        void onScrollChanged(Checkable parent, int progress);
        void onScrollChanged(Checkable parent, long scrollPosition, long currentPosition);
    }

    public static class CommonGestureStrategy implements GestureStrategy {

        @Override
        public void onScrollChanged(Checkable parent, int progress) {
            // Checked for any positive progress, so 0 unchecks the parent.
            if (parent != null)
                parent.setChecked(progress > 0);
        }

        @Override
        public void onScrollChanged(Checkable parent, long scrollPosition, long currentPosition) {
            // Checked when the seek target is at or past the current position, which is a forward
            // seek.
            if (parent != null)
                parent.setChecked(scrollPosition >= currentPosition);
        }
    }

}
