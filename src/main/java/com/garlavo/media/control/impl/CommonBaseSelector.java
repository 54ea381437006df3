/*
 * Acts as a checkable trigger that opens a PopupWindow just above itself. A click on the trigger
 * shows the popup, sets checked state and reports onStartSelecting. The trigger is either this
 * view or a child named by the m_buttonId attribute. Any dismissal clears checked state and
 * reports onFinishSelecting. Checked state is copied to every Checkable child and added to the
 * drawable state. Popup content comes from a layout resource, a view, or createPopupContent as a
 * fallback. An orientation change dismisses the popup.
 */
package com.garlavo.media.control.impl;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Checkable;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.garlavo.media.R;
import com.garlavo.media.control.VideoController;

public abstract class CommonBaseSelector extends LinearLayout implements VideoController.Selector,
        Checkable {

    /**
     * Merged into the drawable state while checked, so the background and child drawables can show
     * a selected look.
     */
    private static final int[] CHECKED_STATE_SET = { android.R.attr.state_checked };

    /**
     * Sentinel width; showPopup treats any value that is not positive as "use this view's width".
     */
    private static final int MATCH_TARGET = -1;

    private int mButtonId;

    private int mPopupWidth;

    private boolean mChecked;

    private View mButton;

    private View mPopupContent;

    private int mPopupContentResource;

    private int mScreenOrientation;

    private PopupWindow mPopupWindow;

    private VideoController.Selector.OnSelectorChangeListener mOnSelectorChangeListener;

    public CommonBaseSelector(Context context) {
        super(context);
        initialize(context, null);
    }

    public CommonBaseSelector(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        if (mButtonId != View.NO_ID) {
            mButton = findViewById(mButtonId);
        }
        // Falls back to this view when no id was given or the id matched no child.
        if (mButton == null) {
            mButton = this;
        }
        mButton.setOnClickListener(mOnClickListener);
    }

    private void initialize(Context context, AttributeSet attrs) {
        // The popup is created before initStyleable, because the styleable setters for animation,
        // background and content write straight to it.
        mPopupWindow = createPopup(context, mOnDismissListener);
        mButtonId = View.NO_ID;
        mPopupWidth = MATCH_TARGET;
        mButton = this;
        initStyleable(context, attrs);
        // The click listener goes on this view, since the button id is only resolved in
        // onFinishInflate, which also sets it on a separate button found there.
        mButton.setOnClickListener(mOnClickListener);
        final int orientation = getResources().getConfiguration().orientation;
        // Records the starting orientation with init set to true, so no change callback runs
        // during construction.
        setScreenOrientation(orientation, true);
    }

    private void initStyleable(Context context, AttributeSet attrs) {
        if (attrs != null) {
            final TypedArray array = context.obtainStyledAttributes(
                    attrs, R.styleable.M_CommonBaseSelector, 0, 0);
            mButtonId = array.getResourceId(
                    R.styleable.M_CommonBaseSelector_m_buttonId, mButtonId);
            mPopupWidth = array.getDimensionPixelSize(
                    R.styleable.M_CommonBaseSelector_m_popupWindowWidth, mPopupWidth);
            int resourceId = array.getResourceId(
                   R.styleable.M_CommonBaseSelector_m_popupAnimationStyle, View.NO_ID);
            if (resourceId != View.NO_ID) {
                setPopupAnimationStyle(resourceId);
            }
            Drawable background = array.getDrawable(
                    R.styleable.M_CommonBaseSelector_m_popupBackground);
            if (background != null) {
                setPopupBackground(background);
            }
            resourceId = array.getResourceId(
                    R.styleable.M_CommonBaseSelector_m_popupContentLayout, View.NO_ID);
            if (resourceId != View.NO_ID) {
                setPopupContent(resourceId);
            }
            array.recycle();
        }
    }

    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        // A newly added child takes the current checked state, so children added later stay in
        // step with this view.
        onAddingView(child);
        super.addView(child, index, params);
    }

    private void onAddingView(View child) throws IllegalStateException {
        if (child instanceof Checkable) {
            ((Checkable) child).setChecked(mChecked);
        }
    }

    @Override
    protected void onConfigurationChanged(android.content.res.Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        setScreenOrientation(newConfig.orientation, false);
    }

    private void setScreenOrientation(int orientation, boolean init) {
        // Only a real change counts; the same orientation reported again does not dismiss the
        // popup.
        if (mScreenOrientation != orientation) {
            mScreenOrientation = orientation;
            if (!init) {
                onScreenOrientationChanged(orientation == Configuration.ORIENTATION_LANDSCAPE);
            }
        }
    }

    protected void onScreenOrientationChanged(boolean landscape) {
        dismissPopup();
    }

    @Override
    public void setChecked(boolean checked) {
        if (mChecked != checked) {
            mChecked = checked;
            refreshDrawableState();
            final int count = getChildCount();
            for (int i = 0; i < count; ++i) {
                final View child = getChildAt(i);
                if (child instanceof Checkable) {
                    ((Checkable) child).setChecked(checked);
                }
            }
        }
    }

    @Override
    public boolean isChecked() {
        return mChecked;
    }

    @Override
    public void toggle() {
        setChecked(!mChecked);
    }

    @Override
    protected int[] onCreateDrawableState(int extraSpace) {
        // One extra slot is reserved for the checked state that may be merged in below.
        final int[] drawableState = super.onCreateDrawableState(extraSpace + 1);
        if (isChecked()) {
            mergeDrawableStates(drawableState, CHECKED_STATE_SET);
        }
        return drawableState;
    }

    @Override
    public void setOnSelectorChangeListener(
            VideoController.Selector.OnSelectorChangeListener l) {
        mOnSelectorChangeListener = l;
    }

    public View getButton() {
        return mButton;
    }

    public void setPopupContent(int resource) {
        // Setting the same resource again is ignored, and resource 0 clears the content.
        if (mPopupContentResource != resource) {
            mPopupContentResource = resource;
            if (resource != 0) {
                final LayoutInflater inflater = LayoutInflater.from(getContext());
                onPopupContentChanged(inflater.inflate(resource, null));
            } else {
                onPopupContentChanged(null);
            }
        }
    }

    public void setPopupAnimationStyle(int style) {
        mPopupWindow.setAnimationStyle(style);
    }

    public void setPopupBackground(Drawable d) {
        mPopupWindow.setBackgroundDrawable(d);
    }

    public void setPopupContent(View view) {
        if (mPopupContent != view) {
            // Resetting the stored resource lets a later setPopupContent(int) call with the
            // earlier id inflate it again instead of being ignored.
            mPopupContentResource = 0;
            onPopupContentChanged(view);
        }
    }

    public View getPopupContent() {
        return mPopupContent;
    }

    protected void onPopupContentChanged(View view) {
        mPopupContent = view;
        mPopupWindow.setContentView(view);
    }

    protected PopupWindow createPopup(Context context,
            PopupWindow.OnDismissListener listener) {
        PopupWindow popup = new PopupWindow(context);
        popup.setHeight(LayoutParams.WRAP_CONTENT);
        // Focusable so the popup takes focus and key input, such as back, while it is shown.
        popup.setFocusable(true);
        popup.setOnDismissListener(listener);
        return popup;
    }

    protected boolean showPopup(PopupWindow popup) {
        // The subclass is asked for content only when none is set, and its result is stored, so it
        // is built once.
        final View content = mPopupContent != null ? mPopupContent : createPopupContent();
        if (content != null && mPopupContent != content) {
            onPopupContentChanged(content);
        }
        boolean result;
        if (content == null) {
            result = false;
        } else {
            // For example, with mPopupWidth at -1 and this view 300 px wide, the popup is 300 px
            // wide.
            popup.setWidth(mPopupWidth > 0 ? mPopupWidth : getWidth());
            final int[] location = new int[2];
            getLocationOnScreen(location);
            int x = location[0];
            // Anchor the popup's bottom edge to the top of this view.
            int y = getRootView().getHeight() - location[1];
            popup.showAtLocation(CommonBaseSelector.this, Gravity.BOTTOM | Gravity.LEFT, x, y);
            result = true;
        }
        return result;
    }

    protected void dismissPopup() {
        if (mPopupWindow.isShowing()) {
            mPopupWindow.dismiss();
        }
    }

    protected View createPopupContent() {
        return null;
    }

    private final OnClickListener mOnClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            // Checked state and the start callback apply only when a popup was actually shown;
            // with no content, a click does nothing.
            if (showPopup(mPopupWindow)) {
                setChecked(true);
                if (mOnSelectorChangeListener != null) {
                    mOnSelectorChangeListener.onStartSelecting(CommonBaseSelector.this);
                }
            }
        }
    };

    private final PopupWindow.OnDismissListener mOnDismissListener = new PopupWindow.OnDismissListener() {
        @Override
        public void onDismiss() {
            // This runs for every dismissal, including dismissPopup after rotation, so checked
            // state and the finish callback always follow.
            setChecked(false);
            if (mOnSelectorChangeListener != null) {
                mOnSelectorChangeListener.onFinishSelecting(CommonBaseSelector.this);
            }
        }
    };

}
