/*
 * Shows or hides a LinearLayout bar, with optional animations, as a controller calls show, hide,
 * setSupported and setRequestedVisible. mShowing records what the controller last asked for.
 * Showable means supported and requested visible, and says whether the bar may appear at all; the
 * real visibility follows both. The first show or hide call applies even if it matches the current
 * state, and a first hide never animates. Showable changes are stored but not acted on before that
 * first call. The hide animation's end listener sets GONE, and a guard keeps a cleared animation
 * from hiding a bar that is being shown again.
 */
package com.garlavo.media.control.impl;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;

import com.garlavo.media.R;
import com.garlavo.media.control.VideoController;

public class CommonControlBar extends LinearLayout implements VideoController.ControlBar {

    private Animation mShowAnimation;
    private Animation mHideAnimation;

    /**
     * True until the first show or hide; while it is true, updateState only records values.
     */
    private boolean mFirst;
    private boolean mSupported;
    private boolean mRequestedVisible;

    private boolean mShowing;
    /**
     * The animation flag from the last show, reused when the bar becomes showable again.
     */
    private boolean mShowingAnimation;

    /**
     * True only while tryClearAnimation runs, so the hide listener can skip ends caused by
     * clearing.
     */
    private boolean mTempBlockAnimationEndListener;

    public CommonControlBar(Context context) {
        super(context);

        initialize(context, null);
    }

    public CommonControlBar(Context context, AttributeSet attrs) {
        super(context, attrs);

        initialize(context, attrs);
    }

    private void initialize(Context context, AttributeSet attrs) {
        mFirst = true;
        mSupported = true;
        mRequestedVisible = true;
        initStyleable(context, attrs);

        setClickable(true);
        setAnimationCacheEnabled(false);
        // mFirst is still true here, so this only stores the styled values and changes no
        // visibility.
        updateState(mSupported, mRequestedVisible);
    }

    private void initStyleable(Context context, AttributeSet attrs) {
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.M_CommonControlBar, 0, 0);

            mSupported = a.getBoolean(R.styleable.M_CommonControlBar_m_supported, mSupported);

            // -1 stands for the attribute being absent, so no animation is loaded.
            int resId = a.getResourceId(R.styleable.M_CommonControlBar_m_showAnimation, -1);
            if (resId != -1) {
                setShowAnimation(resId);
            }

            resId = a.getResourceId(R.styleable.M_CommonControlBar_m_hideAnimation, -1);
            if (resId != -1) {
                setHideAnimation(resId);
            }

            a.recycle();
        }
    }

    @Override
    public boolean isSupported() {
        return mSupported;
    }

    @Override
    public boolean isShowable() {
        return mSupported && mRequestedVisible;
    }

    @Override
    public void setSupported(boolean supported) {
        if (mSupported != supported) {
            updateState(supported, mRequestedVisible);
        }
    }

    @Override
    public void setRequestedVisible(boolean visible) {
        if (mRequestedVisible != visible) {
            updateState(mSupported, visible);
        }
    }

    @Override
    public void show(boolean animation) {
        mShowingAnimation = animation;

        //If this is the first call, we must show this bar on screen.
        //An unset mShowing also indicates that we should overwrite the former UI parameters,
        //in order to maintain consistency.
        if (mFirst || !mShowing) {
            mFirst = false;
            mShowing = true;
            // When the bar is not showable, mShowing is still set, so onShowableChanged reveals
            // the bar later once it becomes showable.
            if (isShowable()) {
                onShow(animation);
            }
        }
    }

    @Override
    public void hide(boolean animation) {
        //If this is the first call, we must hide this bar on screen.
        if (mFirst || mShowing) {
            boolean fromFirst = mFirst;
            mFirst = false;
            mShowing = false;
            // Example: a first call hide(true) runs onHide(false), so the bar goes GONE at once.
            animation = animation && !fromFirst; //disables animation for the first time
            onHide(animation);
        }
    }

    public void setShowAnimation(int animation) {
        setShowAnimation(AnimationUtils.loadAnimation(getContext(), animation));
    }

    public void setShowAnimation(Animation animation) {
        mShowAnimation = animation;
    }

    public void setHideAnimation(int animation) {
        setHideAnimation(AnimationUtils.loadAnimation(getContext(), animation));
    }

    public void setHideAnimation(Animation animation) {
        mHideAnimation = animation;
        if (animation != null) {
            // Only the hide animation gets the end listener; the show animation needs no end
            // handling.
            animation.setAnimationListener(mHideAnimationListener);
        }
    }

    protected void onShow(boolean animation) {
        tryClearAnimation();
        setVisibility(VISIBLE);
        tryStartAnimation(mShowAnimation, animation);
    }

    protected void onHide(boolean animation) {
        tryClearAnimation();

        // The bar goes GONE at once when it is not showable or when no hide animation starts;
        // otherwise the listener hides it when the animation ends.
        if (!isShowable() || !tryStartAnimation(mHideAnimation, animation)) {
            setVisibility(GONE);
        }
    }

    protected void onShowableChanged(boolean showable) {
        if (showable) {
            if (mShowing) {
                // The bar is shown again only if the controller's last request was show.
                onShow(mShowingAnimation);
            }
        } else {
            onHide(false);
        }
    }

    private void updateState(boolean supported, boolean visible) {
        final boolean lastShowable = isShowable();
        mSupported = supported;
        mRequestedVisible = visible;
        final boolean currShowable = isShowable();
        // Only real transitions of showable after the first show or hide lead to onShow or onHide.
        if (currShowable != lastShowable && !mFirst) {
            onShowableChanged(currShowable);
        }
    }

    private boolean tryStartAnimation(Animation current, boolean animation) {
        boolean started;

        if (animation && current != null) {
            // Reset so that a reused Animation instance starts again from its beginning.
            current.reset();
            startAnimation(current);
            started = true;
        } else {
            started = false;
        }

        return started;
    }

    /**
     * clearAnimation can end a running hide animation and call its listener right away. The flag
     * makes the listener skip that end, and finally clears the flag even if clearAnimation throws.
     */
    private void tryClearAnimation() {
        mTempBlockAnimationEndListener = true;
        try {
            clearAnimation();
        } finally {
            mTempBlockAnimationEndListener = false;
        }
    }

    private final Animation.AnimationListener mHideAnimationListener = new Animation.AnimationListener() {

        @Override
        public void onAnimationStart(Animation animation) {

        }

        @Override
        public void onAnimationRepeat(Animation animation) {

        }

        @Override
        public void onAnimationEnd(Animation animation) {
            // If show was called while the hide animation ran, mShowing is true and the bar stays
            // visible.
            if (!mTempBlockAnimationEndListener && !mShowing) {
                setVisibility(GONE);
            }
        }
    };

}
