/*
 * Measures and places this FrameLayout inside a PopupWindow of its own, which the constructor
 * creates with this view as its content. showPopup takes the window's visible frame as the screen,
 * and the anchor's on-screen bounds or that screen as the target. It measures this view against
 * both, places each axis with place, sets the background level, adds the offsets and clamps the
 * result into the screen, then shows or updates the window. mScreen, mTarget and mLocation are
 * reused by every call, and mAnchor is kept so an orientation change can dismiss the popup or run
 * showPopup again. Attributes are read only in the constructor, so a view built without an
 * AttributeSet keeps the defaults.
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
import android.widget.FrameLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.garlavo.media.R;

/**
 * A layout that shows itself in its own popup window over a target: the anchor view, or the whole
 * window after {@link #setTargetByScreen()}. The m_* attributes size it (a dimension,
 * match_parent, wrap_content or match_target, capped by m_maxWidth and m_maxHeight), place it
 * inside the target (m_horizontalAlign and m_verticalAlign: start, end, or centred when unset) or
 * beside it (m_horizontalPreferredDirection and m_verticalPreferredDirection: start, end, or auto
 * for the side with more room), keep it m_*ScreenPadding inside the window and move it by
 * m_offsetX and m_offsetY.
 */
public class CommonPopupLayout extends FrameLayout {

    /**
     * Size value for m_popupWidth and m_popupHeight meaning the target's size; it must differ from
     * MATCH_PARENT (-1) and WRAP_CONTENT (-2) because measureSpec switches on all three.
     */
    private static final int MATCH_TARGET = -3;

    /**
     * Compared with m_horizontalAlign and m_verticalAlign; any value other than start or end
     * centres the popup on the target.
     */
    private static final int ALIGN_CENTER = 0;
    private static final int ALIGN_START = 1;
    private static final int ALIGN_END = 2;

    /**
     * DIRECTION_NONE is the default when no preferred direction is set and makes place align
     * inside the target; the other three are compared with the m_*PreferredDirection values.
     */
    private static final int DIRECTION_NONE = -1;
    private static final int DIRECTION_AUTO = 0;
    private static final int DIRECTION_START = 1;
    private static final int DIRECTION_END = 2;

    /**
     * m_updateBackgroundLevel flags: the background level gets 1 when the popup went before the
     * target horizontally and 2 vertically, so a pointer drawable can follow.
     */
    private static final int LEVEL_HORIZONTALLY = 1;
    private static final int LEVEL_VERTICALLY = 2;

    /**
     * Actions for m_adjustConfigChanges on an orientation change while showing: dismiss, the
     * default, or show again at the new size; any other value leaves the popup as it is.
     */
    private static final int CONFIG_CHANGES_DISMISS = 1;
    private static final int CONFIG_CHANGES_UPDATE = 2;

    /**
     * One window for the life of this view; it is shown, updated and dismissed again and again
     * with this view as its content.
     */
    private final PopupWindow mPopupWindow;
    /**
     * Scratch rectangles refilled by each showPopup, both in screen coordinates: the usable window
     * area after screen padding, and the area the popup is placed against.
     */
    private final Rect mScreen = new Rect();
    private final Rect mTarget = new Rect();
    /**
     * Out-array for getLocationOnScreen, shared by the screen fallback and the anchor lookup.
     */
    private final int[] mLocation = new int[2];

    /**
     * Kept after the constructor so showPopup can set its level; null when m_popupBackground is
     * unset.
     */
    private Drawable mPopupBackground;
    private int mHorizontalScreenPadding;
    private int mVerticalScreenPadding;
    private int mOffsetX;
    private int mOffsetY;
    /**
     * Each holds either a pixel size or one of WRAP_CONTENT, MATCH_PARENT and MATCH_TARGET; a max
     * of 0 means no cap besides the screen.
     */
    private int mPopupWidth = ViewGroup.LayoutParams.WRAP_CONTENT;
    private int mPopupHeight = ViewGroup.LayoutParams.WRAP_CONTENT;
    private int mMaxWidth;
    private int mMaxHeight;
    private int mHorizontalAlign = ALIGN_CENTER;
    private int mVerticalAlign = ALIGN_CENTER;
    private int mHorizontalDirection = DIRECTION_NONE;
    private int mVerticalDirection = DIRECTION_NONE;
    /**
     * 0 turns off the row cap in limitedMaxHeight; mUpdateBackgroundLevel holds LEVEL_* flags, and
     * 0 leaves the background level alone.
     */
    private int mMaxListItems;
    private int mUpdateBackgroundLevel;
    private int mAdjustConfigChanges = CONFIG_CHANGES_DISMISS;

    /**
     * Set by setTargetByScreen and never cleared; mAnchor is the last anchor shown, kept for the
     * re-show on an orientation change.
     */
    private boolean mTargetByScreen;
    private View mAnchor;
    /**
     * Orientation at construction or at the last change, so onConfigurationChanged acts only when
     * it really flips.
     */
    private int mScreenOrientation;

    public CommonPopupLayout(Context context) {
        this(context, null);
    }

    public CommonPopupLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPopupWindow = new PopupWindow(context);
        boolean modal = false;
        // -1 keeps the PopupWindow's own animation unless m_popupAnimationStyle names a resource.
        int animationStyle = -1;
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.M_CommonPopupLayout, 0, 0);
            animationStyle = a.getResourceId(R.styleable.M_CommonPopupLayout_m_popupAnimationStyle, animationStyle);
            mPopupBackground = a.getDrawable(R.styleable.M_CommonPopupLayout_m_popupBackground);
            modal = a.getBoolean(R.styleable.M_CommonPopupLayout_m_modal, modal);
            mHorizontalScreenPadding = a.getDimensionPixelSize(R.styleable.M_CommonPopupLayout_m_horizontalScreenPadding, 0);
            mVerticalScreenPadding = a.getDimensionPixelSize(R.styleable.M_CommonPopupLayout_m_verticalScreenPadding, 0);
            mOffsetX = a.getDimensionPixelOffset(R.styleable.M_CommonPopupLayout_m_offsetX, 0);
            mOffsetY = a.getDimensionPixelOffset(R.styleable.M_CommonPopupLayout_m_offsetY, 0);
            // getLayoutDimension accepts a dimension or a size keyword, so these fields may hold
            // negative keyword values.
            mPopupWidth = a.getLayoutDimension(R.styleable.M_CommonPopupLayout_m_popupWidth, mPopupWidth);
            mPopupHeight = a.getLayoutDimension(R.styleable.M_CommonPopupLayout_m_popupHeight, mPopupHeight);
            mMaxWidth = a.getDimensionPixelSize(R.styleable.M_CommonPopupLayout_m_maxWidth, 0);
            mMaxHeight = a.getDimensionPixelSize(R.styleable.M_CommonPopupLayout_m_maxHeight, 0);
            mHorizontalAlign = a.getInt(R.styleable.M_CommonPopupLayout_m_horizontalAlign, mHorizontalAlign);
            mVerticalAlign = a.getInt(R.styleable.M_CommonPopupLayout_m_verticalAlign, mVerticalAlign);
            mHorizontalDirection = a.getInt(R.styleable.M_CommonPopupLayout_m_horizontalPreferredDirection, mHorizontalDirection);
            mVerticalDirection = a.getInt(R.styleable.M_CommonPopupLayout_m_verticalPreferredDirection, mVerticalDirection);
            mMaxListItems = a.getInt(R.styleable.M_CommonPopupLayout_m_maxListItems, 0);
            mUpdateBackgroundLevel = a.getInt(R.styleable.M_CommonPopupLayout_m_updateBackgroundLevel, 0);
            mAdjustConfigChanges = a.getInt(R.styleable.M_CommonPopupLayout_m_adjustConfigChanges, mAdjustConfigChanges);
            a.recycle();
        }
        if (animationStyle != -1) {
            mPopupWindow.setAnimationStyle(animationStyle);
        }
        // Without m_popupBackground the window still gets a drawable, a transparent one, so only
        // this view's own drawing shows.
        mPopupWindow.setBackgroundDrawable(mPopupBackground != null ? mPopupBackground : new ColorDrawable(Color.TRANSPARENT));
        // A modal popup takes the focus and closes on a touch outside; the others let every touch
        // go on to the views below, so a gesture is not cut short.
        mPopupWindow.setFocusable(modal);
        mPopupWindow.setOutsideTouchable(modal);
        mPopupWindow.setTouchable(modal);
        mPopupWindow.setContentView(this);
        mScreenOrientation = context.getResources().getConfiguration().orientation;
    }

    /**
     * Inflates a layout whose root is a CommonPopupLayout.
     */
    public static CommonPopupLayout from(Context context, int layoutRes) {
        // Inflated without a parent, so the root's layout_* parameters are not applied; a root of
        // any other class makes the cast throw ClassCastException.
        return (CommonPopupLayout) LayoutInflater.from(context).inflate(layoutRes, null);
    }

    /**
     * The next popups are placed over the whole window instead of the anchor.
     */
    public CommonPopupLayout setTargetByScreen() {
        mTargetByScreen = true;
        return this;
    }

    public boolean isShowingPopup() {
        return mPopupWindow.isShowing();
    }

    /**
     * Shows the popup in the anchor's window, or moves it there when it is showing. An anchor
     * that is not attached to a window shows nothing.
     */
    public void showPopup(View anchor) {
        if (anchor == null || anchor.getWindowToken() == null) {
            return;
        }
        mAnchor = anchor;
        // The visible frame of the anchor's window is the screen; when it is empty, the root
        // view's own bounds on screen are used.
        View root = anchor.getRootView();
        root.getWindowVisibleDisplayFrame(mScreen);
        if (mScreen.isEmpty()) {
            root.getLocationOnScreen(mLocation);
            mScreen.set(mLocation[0], mLocation[1], mLocation[0] + root.getWidth(), mLocation[1] + root.getHeight());
        }
        // Padding shrinks both sides: 16 px of horizontal padding on a frame 1080 px wide leaves
        // 16..1064, and a target by screen is that inset area.
        mScreen.inset(mHorizontalScreenPadding, mVerticalScreenPadding);
        if (mTargetByScreen) {
            mTarget.set(mScreen);
        } else {
            anchor.getLocationOnScreen(mLocation);
            mTarget.set(mLocation[0], mLocation[1], mLocation[0] + anchor.getWidth(), mLocation[1] + anchor.getHeight());
        }

        // Both specs limit the size by the screen and by m_maxWidth or the height from
        // limitedMaxHeight, so the popup is asked to fit the usable area on each axis.
        measure(measureSpec(mPopupWidth, mMaxWidth, mScreen.width(), mTarget.width()),
                measureSpec(mPopupHeight, limitedMaxHeight(), mScreen.height(), mTarget.height()));
        int width = getMeasuredWidth();
        int height = getMeasuredHeight();

        int level = 0;
        // The level flag is set only when the whole popup ends at or before the target's left
        // edge, which is what place returns for the start side: targetStart - size.
        int x = place(mTarget.left, mTarget.right, width, mScreen.left, mScreen.right, mHorizontalAlign, mHorizontalDirection);
        if (x + width <= mTarget.left && (mUpdateBackgroundLevel & LEVEL_HORIZONTALLY) != 0) {
            level |= LEVEL_HORIZONTALLY;
        }
        int y = place(mTarget.top, mTarget.bottom, height, mScreen.top, mScreen.bottom, mVerticalAlign, mVerticalDirection);
        if (y + height <= mTarget.top && (mUpdateBackgroundLevel & LEVEL_VERTICALLY) != 0) {
            level |= LEVEL_VERTICALLY;
        }
        // Set only when a background exists and some LEVEL_* flag is enabled; a popup after the
        // target gets level 0.
        if (mPopupBackground != null && mUpdateBackgroundLevel != 0) {
            mPopupBackground.setLevel(level);
        }
        // Offsets apply after placement and the result is kept in the screen; a popup wider than
        // the screen makes max fall below min, so clamp returns the screen start: width 600 on a
        // 0..500 screen gives x 0.
        x = clamp(x + mOffsetX, mScreen.left, mScreen.right - width);
        y = clamp(y + mOffsetY, mScreen.top, mScreen.bottom - height);

        // A showing popup is moved and resized in place; otherwise the size is fixed first and the
        // anchor supplies the window to show in.
        if (mPopupWindow.isShowing()) {
            mPopupWindow.update(x, y, width, height);
        } else {
            mPopupWindow.setWidth(width);
            mPopupWindow.setHeight(height);
            mPopupWindow.showAtLocation(anchor, Gravity.LEFT | Gravity.TOP, x, y);
        }
    }

    public void dismissPopup() {
        if (mPopupWindow.isShowing()) {
            mPopupWindow.dismiss();
        }
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Only an orientation flip acts here. UPDATE runs showPopup with the kept anchor, which
        // measures again and then takes the update branch.
        if (mScreenOrientation != newConfig.orientation) {
            mScreenOrientation = newConfig.orientation;
            if (isShowingPopup()) {
                if (mAdjustConfigChanges == CONFIG_CHANGES_DISMISS) {
                    dismissPopup();
                } else if (mAdjustConfigChanges == CONFIG_CHANGES_UPDATE) {
                    showPopup(mAnchor);
                }
            }
        }
    }

    /**
     * m_maxListItems caps the height at that many rows of the first ListView inside, measured by
     * its first row.
     */
    private int limitedMaxHeight() {
        // Starts from m_maxHeight; the row cap applies only when the adapter has more rows than
        // m_maxListItems, so a shorter list just wraps.
        int maxHeight = mMaxHeight;
        ListView list = mMaxListItems > 0 ? findListView(this) : null;
        ListAdapter adapter = list != null ? list.getAdapter() : null;
        if (adapter != null && adapter.getCount() > mMaxListItems) {
            // The first row is built with no recycled view and measured unbounded, and every row
            // is assumed to be that tall.
            View row = adapter.getView(0, null, list);
            row.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                    MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            // Example: 5 items, 48 px rows, 2 px dividers, 8 px list padding top and bottom and 4
            // px on this layout: 5 * 50 + 16 + 8 = 274 px, then the smaller of that and
            // m_maxHeight when that is set.
            int listHeight = mMaxListItems * (row.getMeasuredHeight() + list.getDividerHeight())
                    + list.getPaddingTop() + list.getPaddingBottom();
            int height = listHeight + getPaddingTop() + getPaddingBottom();
            maxHeight = maxHeight > 0 ? Math.min(maxHeight, height) : height;
        }
        return maxHeight;
    }

    /**
     * Depth-first search in child order: the first ListView met wins, and null comes back when
     * there is none.
     */
    private static ListView findListView(View view) {
        if (view instanceof ListView) {
            return (ListView) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                ListView list = findListView(group.getChildAt(i));
                if (list != null) {
                    return list;
                }
            }
        }
        return null;
    }

    /**
     * Example with screen 1000 and max 400: WRAP_CONTENT gives AT_MOST 400, MATCH_PARENT EXACTLY
     * 400, MATCH_TARGET with a 200 px target EXACTLY 200, and a 600 px size EXACTLY 400; with max
     * 0 only the screen limits.
     */
    private static int measureSpec(int size, int max, int screen, int target) {
        int limit = max > 0 ? Math.min(max, screen) : screen;
        switch (size) {
            case ViewGroup.LayoutParams.WRAP_CONTENT:
                return MeasureSpec.makeMeasureSpec(limit, MeasureSpec.AT_MOST);
            case ViewGroup.LayoutParams.MATCH_PARENT:
                return MeasureSpec.makeMeasureSpec(limit, MeasureSpec.EXACTLY);
            case MATCH_TARGET:
                return MeasureSpec.makeMeasureSpec(Math.min(target, limit), MeasureSpec.EXACTLY);
            default:
                return MeasureSpec.makeMeasureSpec(Math.min(size, limit), MeasureSpec.EXACTLY);
        }
    }

    /**
     * The start of a popup of the given size on one axis, beside the target when a direction is
     * set, else inside it.
     */
    private static int place(int targetStart, int targetEnd, int size, int screenStart, int screenEnd,
                             int align, int direction) {
        // With a direction the popup sits just outside the target, and AUTO picks the end side
        // when the room after is at least the room before. Example: target 100..300 on screen
        // 0..1000 with size 80 has 700 after against 100 before, so 300; DIRECTION_START gives 20.
        if (direction != DIRECTION_NONE) {
            boolean after = direction == DIRECTION_END
                    || (direction == DIRECTION_AUTO && screenEnd - targetEnd >= targetStart - screenStart);
            return after ? targetEnd : targetStart - size;
        }
        // Inside the target: the start edge, the end edge, or centred, where target 100..300 and
        // size 80 give (400 - 80) / 2 = 160; a popup larger than the target overhangs both sides
        // equally.
        switch (align) {
            case ALIGN_START:
                return targetStart;
            case ALIGN_END:
                return targetEnd - size;
            default:
                return (targetStart + targetEnd - size) / 2;
        }
    }

    private static int clamp(int value, int min, int max) {
        return Math.max(min, Math.min(value, max));
    }
}
