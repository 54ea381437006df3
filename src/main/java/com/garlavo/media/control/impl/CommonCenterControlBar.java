/*
 * Scrolls a control bar so that one chosen view inside its single child sits centered in the bar.
 * addView lets the bar take one child, and that child must be a CenterLayout. CenterLayout
 * installs its own hierarchy listener on itself. The first child added with LinearLayout gravity
 * exactly CENTER becomes the target, and removing that child clears it. Each layout pass and each
 * target change calls fix, which scrolls the parent so the middle of the target, or of the whole
 * CenterLayout when there is no target, lines up with the parent's middle.
 */
package com.garlavo.media.control.impl;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.LinearLayout;

public class CommonCenterControlBar extends CommonControlBar {

    public CommonCenterControlBar(Context context) {
        super(context);
    }

    public CommonCenterControlBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * ViewGroup's other addView overloads pass through this three-argument form, so children
     * inflated from XML are checked as well.
     */
    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        onAddingView(child);
        super.addView(child, index, params);
    }

    /**
     * Throws before super.addView runs, so a rejected child is never attached. A second child
     * fails even if it is a CenterLayout.
     */
    private void onAddingView(View child) throws IllegalStateException {
        if (getChildCount() > 0) {
            throw new IllegalStateException("Only supports one direct child");
        }

        if (!(child instanceof CenterLayout)) {
            throw new IllegalStateException("Child must be CenterLayout.");
        }
    }

    public static class CenterLayout extends LinearLayout {

        private View mTarget;

        public CenterLayout(Context context) {
            super(context);
            initialize(context);
        }

        public CenterLayout(Context context, AttributeSet attrs) {
            super(context, attrs);
            initialize(context);
        }

        private void initialize(Context context) {
            // Goes to super because the overridden setter below only stores the listener. The
            // field initializer has already run by the time the constructor body calls this, so
            // the listener is not null here.
            super.setOnHierarchyChangeListener(mOnHierarchyChangeListener);
        }

        //do not allow user to set this listener
        private OnHierarchyChangeListener mOnHierarchyChangeListener_Stub;
        @Override
        public void setOnHierarchyChangeListener(OnHierarchyChangeListener listener) {
            mOnHierarchyChangeListener_Stub = listener;
        }

        private OnHierarchyChangeListener mOnHierarchyChangeListener = new OnHierarchyChangeListener() {

            @Override
            public void onChildViewAdded(View root, View child) {
                if (mOnHierarchyChangeListener_Stub != null) {
                    mOnHierarchyChangeListener_Stub.onChildViewAdded(root, child);
                }

                // Only a child added while there is no target can become the target, so later
                // CENTER children are ignored until the current target is removed. The match is
                // exact, so for example CENTER_HORIZONTAL does not qualify.
                if (mTarget == null) {
                    ViewGroup.LayoutParams clp = child.getLayoutParams();
                    if (clp instanceof LinearLayout.LayoutParams) {
                        LinearLayout.LayoutParams llp = (LinearLayout.LayoutParams)clp;
                        if (llp.gravity == Gravity.CENTER) {
                            setTarget(child);
                        }
                    }
                }
            }

            @Override
            public void onChildViewRemoved(View root, View child) {
                if (mOnHierarchyChangeListener_Stub != null) {
                    mOnHierarchyChangeListener_Stub.onChildViewRemoved(root, child);
                }

                if (mTarget == child) {
                    setTarget(null);
                }
            }
        };

        @Override
        protected void onLayout(boolean changed, int l, int t, int r, int b) {
            // Re-centers after every layout because the target's offsets and size may have
            // changed.
            super.onLayout(changed, l, t, r, b);
            fix();
        }

        /**
         * Setting the same view again does nothing; a new view, or null, re-scrolls at once.
         */
        public void setTarget(View view) {
            if (mTarget != view) {
                mTarget = view;
                fix();
            }
        }

        /**
         * Horizontal example: this layout at left 0, target at left 300 with width 100, parent
         * width 200. Then start = 300, end = 400, and the scroll is (700 - 200) / 2 = 250, which
         * puts the target's centre 350 at the parent's middle. Nothing happens when the parent is
         * not a View.
         */
        private void fix() {
            ViewParent parent = getParent();
            if (parent instanceof View) {
                View root = (View)parent;
                View target = mTarget;
                if (getOrientation() == HORIZONTAL) {
                    int start, end;
                    if (target != null) {
                        start = getLeft() + target.getLeft();
                        end = start + target.getWidth();
                    } else {
                        start = getLeft();
                        end = getRight();
                    }

                    root.scrollTo((start + end - root.getWidth()) / 2, 0);
                } else {
                    int start, end;
                    if (target != null) {
                        start = getTop() + target.getTop();
                        end = start + target.getHeight();
                    } else {
                        start = getTop();
                        end = getBottom();
                    }

                    root.scrollTo(0, (start + end - root.getHeight()) / 2);
                }
            }
        }
    }

}
