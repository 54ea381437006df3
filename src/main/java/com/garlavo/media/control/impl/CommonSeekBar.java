/*
 * SeekBar that applies incoming seek states and reports its own drag states to a seek state
 * listener. From each state it sets enabled, progress and dragging. It registers its own change
 * listener with SeekBar and forwards to any listener given through the public setter. While the
 * state says dragging and popup content exists, a non-focusable popup follows the thumb above the
 * bar. On the right half of the visible frame the popup flips to the thumb's left. Layout,
 * configuration, visibility and progress changes all run updatePopupState to move or hide the
 * popup.
 */
package com.garlavo.media.control.impl;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.SeekBar;

import com.garlavo.media.R;
import com.garlavo.media.control.VideoController;

/**
 * Implementation of {@link SeekBar} with {@link VideoController.SeekStateObserver}
 * and {@link VideoController.SeekStateProvider}
 * support for {@link VideoController.SeekState}, and with a popup window support.
 * The popup content can be set by {@link #setPopupContent(View)} or by
 * the resource id in attribute <code>m_popupContentLayout</code>.
 * Two offset attributes <code>m_popupOffsetX</code>
 * and <code>m_popupOffsetY</code> in form of pixel can be set
 * for position adjusting.
 */
public class CommonSeekBar extends SeekBar implements VideoController.SeekStateObserver,
        VideoController.SeekStateProvider {

    /**
     * Scratch buffers shared by all instances, overwritten on each popup update.
     */
    private static final int[] TEMP_LOCATION = new int[2];
    private static final Rect TEMP_RECT = new Rect();

    // Unspecified measure spec used to measure the popup content.
    private static final int MEASURE_SPEC = View.MeasureSpec.makeMeasureSpec(0, 0);

    /**
     * Listener given through setOnSeekBarChangeListener. It is called after the internal listener
     * has done its work.
     */
    private OnSeekBarChangeListener mOnSeekBarChangeListener_Stub;

    /**
     * Internal listener, the one actually registered with SeekBar. Every progress change
     * repositions the popup. Touch events become dragging states: 1 at start, 2 while the user
     * moves the bar, and 0 at stop.
     */
    private final OnSeekBarChangeListener mOnSeekBarChangeListener = new OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            updatePopupState();
            if (fromUser) {
                notifyDraggingStateChanged(2);
            }
            if (mOnSeekBarChangeListener_Stub != null) {
                mOnSeekBarChangeListener_Stub.onProgressChanged(seekBar, progress, fromUser);
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            notifyDraggingStateChanged(1);
            if (mOnSeekBarChangeListener_Stub != null) {
                mOnSeekBarChangeListener_Stub.onStartTrackingTouch(seekBar);
            }
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            notifyDraggingStateChanged(0);
            if (mOnSeekBarChangeListener_Stub != null) {
                mOnSeekBarChangeListener_Stub.onStopTrackingTouch(seekBar);
            }
        }
    };

    private Drawable mThumb;

    private PopupWindow mPopup;
    private View mPopupContent;

    private int mPopupContentResource;
    private int mOffsetX;
    private int mOffsetY;

    private OnSeekStateChangeListener mOnSeekStateChangeListener;

    /**
     * Dragging flag taken from the latest seek state, not from touch events. The popup shows only
     * while it is true.
     */
    private boolean mDragging;

    public CommonSeekBar(Context context) {
        super(context);
        initialize(context, null);
    }

    public CommonSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize(context, attrs);
    }

    public CommonSeekBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initialize(context, attrs);
    }

    /**
     * The popup must exist before attributes are read, because a content layout attribute sets its
     * content right away. The internal listener is registered through super, since this class's
     * own setter only stores an outside listener.
     */
    private void initialize(Context context, AttributeSet attrs) {
        mPopup = createPopup(context);
        mOffsetX = 0;
        mOffsetY = 0;

        initStyleable(context, attrs);

        super.setOnSeekBarChangeListener(mOnSeekBarChangeListener);
    }

    private void initStyleable(Context context, AttributeSet attrs) {
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(
                    attrs, R.styleable.M_CommonSeekBar, 0, 0);

            mOffsetX = a.getDimensionPixelSize(
                    R.styleable.M_CommonSeekBar_m_popupOffsetX, mOffsetX);
            mOffsetY = a.getDimensionPixelSize(
                    R.styleable.M_CommonSeekBar_m_popupOffsetY, mOffsetY);

            final int resId = a.getResourceId(
                    R.styleable.M_CommonSeekBar_m_popupContentLayout, -1);
            if (resId != -1) {
                setPopupContent(resId);
            }

            a.recycle();
        }
    }

    /**
     * Kept so getAvailableWidth can subtract the thumb's width.
     */
    @Override
    public void setThumb(Drawable thumb) {
        mThumb = thumb;
        super.setThumb(thumb);
    }

    @Override
    public void setOnSeekBarChangeListener(OnSeekBarChangeListener onSeekBarChangeListener) {
        mOnSeekBarChangeListener_Stub = onSeekBarChangeListener;
    }

    /**
     * Layout changes, configuration changes and visibility changes each move or hide the popup.
     */
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (changed) updatePopupState();
    }

    @Override
    protected void onConfigurationChanged(Configuration configuration) {
        super.onConfigurationChanged(configuration);
        updatePopupState();
    }

    @Override
    protected void onVisibilityChanged(View view, int visibility) {
        super.onVisibilityChanged(view, visibility);
        updatePopupState();
    }

    /**
     * Progress 250 of max 1000 gives 0.25.
     */
    @Override
    public float getPercent() {
        return getProgress() / (float) getMax();
    }

    @Override
    public void setOnSeekStateChangeListener(OnSeekStateChangeListener listener) {
        this.mOnSeekStateChangeListener = listener;
    }

    /**
     * When available, percent 0.42 of max 1000 gives progress 420. When unavailable, the bar is
     * disabled and shown full for live and empty otherwise. A changed progress already updates the
     * popup through the listener. The final call covers unchanged progress and a changed dragging
     * flag.
     */
    @Override
    public void onStateChanged(VideoController.SeekState state) {
        boolean available = state.available;
        mDragging = state.dragging;
        setEnabled(available);
        if (available) {
            setProgress((int) (getMax() * state.percent));
        }
        else {
            setProgress(state.live ? getMax() : 0);
        }
        updatePopupState();
    }

    public boolean isPopupShowable() {
        return mDragging && mPopupContent != null && isShown();
    }

    public void setPopupOffset(int x, int y) {
        if (mOffsetX != x || mOffsetY != y) {
            mOffsetX = x;
            mOffsetY = y;
            updatePopupState();
        }
    }

    /**
     * Setting the same resource again does nothing, and 0 clears the content. The layout is
     * inflated with no parent, so the root's layout params are not applied.
     */
    public void setPopupContent(int resource) {
        if (mPopupContentResource != resource) {
            mPopupContentResource = resource;
            if (resource != 0) {
                final LayoutInflater inflater = LayoutInflater.from(getContext());
                final View content = inflater.inflate(resource, null);
                onPopupContentChanged(content);
            }
            else {
                onPopupContentChanged(null);
            }
        }
    }

    /**
     * Forgets the remembered resource, so a later call with that resource inflates it again.
     */
    public void setPopupContent(View content) {
        if (mPopupContent != content) {
            mPopupContentResource = 0;
            onPopupContentChanged(content);
        }
    }

    public View getPopupContent() {
        return mPopupContent;
    }

    /**
     * Overrides must call this, so the field and the popup's content stay in step.
     */
    protected void onPopupContentChanged(View content) {
        mPopupContent = content;
        mPopup.setContentView(content);
    }

    /**
     * Wrap-content size, a transparent background and no focus, so showing the popup does not take
     * focus from the seek bar during a drag.
     */
    protected PopupWindow createPopup(Context context) {
        final PopupWindow popup = new PopupWindow(context);
        popup.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        popup.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        popup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        popup.setFocusable(false);
        return popup;
    }

    /**
     * Reached only through updatePopupState, after isPopupShowable has confirmed that content is
     * set.
     */
    protected void updatePopup() {
        getLocationOnScreen(TEMP_LOCATION);
        getWindowVisibleDisplayFrame(TEMP_RECT);

        // Bottom gravity counts y up from the bottom of the window. With root height 1920, bar top
        // at 1700 and offset 10, y is 230, so the popup's bottom sits 10 px above the bar.
        final int y = getRootView().getHeight() - TEMP_LOCATION[1] + mOffsetY;
        int x = TEMP_LOCATION[0] + getProgressX();
        final View content = mPopupContent;
        // With a frame from 0 to 1080, the thumb at 800, content 200 wide and offset 16, x becomes
        // 800 - 216 = 584. True is passed to setChecked when the popup lies right of the thumb.
        if (x > (TEMP_RECT.left + TEMP_RECT.right) / 2) {
            VideoController.setChecked(content, false);
            content.measure(MEASURE_SPEC, MEASURE_SPEC);
            x += -(content.getMeasuredWidth() + mOffsetX);
        }
        else {
            VideoController.setChecked(content, true);
            x += mOffsetX;
        }

        // A popup already showing is moved and keeps its size. Otherwise it is shown anchored to
        // the window's bottom left.
        if (mPopup.isShowing()) {
            mPopup.update(x, y, mPopup.getWidth(), mPopup.getHeight());
        }
        else {
            mPopup.showAtLocation(this, Gravity.BOTTOM | Gravity.LEFT, x, y);
        }
    }

    protected final void updatePopupState() {
        if (isPopupShowable()) {
            updatePopup();
        }
        else if (mPopup.isShowing()) {
            mPopup.dismiss();
        }
    }

    /**
     * Width 600, thumb offset 16, padding 16 on each side and a 32-wide thumb give an available
     * width of 600 + 32 - 32 - 32 = 568. At 0.5, x is 16 + 284 = 300.
     */
    private int getProgressX() {
        return this.getAvailableLeft()
                + (int) (getPercent() * getAvailableWidth());
    }

    private int getAvailableLeft() {
        return getPaddingLeft();
    }

    private int getAvailableWidth() {
        int availableWidth = getWidth();
        availableWidth += 2 * getThumbOffset();
        availableWidth -= (getPaddingLeft() + getPaddingRight());
        if (mThumb != null) {
            availableWidth -= mThumb.getIntrinsicWidth();
        }
        return availableWidth;
    }

    /**
     * States are 0 at stop, 1 at start and 2 on user progress. They are dropped when no listener
     * is set.
     */
    private void notifyDraggingStateChanged(int draggingState) {
        if (mOnSeekStateChangeListener != null) {
            mOnSeekStateChangeListener.onSeekStateChanged(this, draggingState);
        }
    }
}
