/*
 * Measures and places children in rows, using the same wrapping rule in onMeasure and onLayout, so
 * the two must change together. onMeasure adds up row heights plus mSpacing between rows and
 * tracks the widest row. onLayout walks the children again from the top-left padding and places
 * each at its running position. Children that are GONE take neither space nor a gap.
 */
package com.welravio.app.shitai.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.welravio.app.shitai.R;

/**
 * Lays its children out left to right and starts a new line when the next child does not fit,
 * with a gap of auto_wrap_spacing between children and between lines.
 */
public class AutoWrapLayout extends ViewGroup {

    private int mSpacing;

    public AutoWrapLayout(Context context) {
        this(context, null);
    }

    public AutoWrapLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mSpacing = getResources().getDimensionPixelSize(R.dimen.auto_wrap_spacing);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int maxWidth = MeasureSpec.getSize(widthMeasureSpec);
        // With an unspecified width there is no limit, so every child stays on one row.
        int lineLimit = widthMode == MeasureSpec.UNSPECIFIED ? Integer.MAX_VALUE
                : maxWidth - getPaddingLeft() - getPaddingRight();
        int x = 0;
        int lineHeight = 0;
        int height = 0;
        int widest = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            measureChild(child, widthMeasureSpec, heightMeasureSpec);
            int w = child.getMeasuredWidth();
            int h = child.getMeasuredHeight();
            // The x > 0 test keeps a child wider than the line on its own row instead of opening
            // an empty row first. Example: limit 300, children 100 wide, spacing 10; the third
            // child would end at 320, so it starts a new row.
            if (x > 0 && x + w > lineLimit) {
                height += lineHeight + mSpacing;
                x = 0;
                lineHeight = 0;
            }
            x += w;
            // Recorded before the gap is added, so the trailing gap after the last child on a row
            // is not counted in the width.
            widest = Math.max(widest, x);
            x += mSpacing;
            lineHeight = Math.max(lineHeight, h);
        }
        height += lineHeight;
        // An exact width is taken as given. Otherwise the width is the widest row plus padding,
        // capped at the offered size under AT_MOST.
        int width = widthMode == MeasureSpec.EXACTLY ? maxWidth
                : widest + getPaddingLeft() + getPaddingRight();
        if (widthMode == MeasureSpec.AT_MOST) {
            width = Math.min(width, maxWidth);
        }
        setMeasuredDimension(width,
                resolveSize(height + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Gives the same available width as onMeasure, because x here starts at the left padding
        // rather than at 0.
        int lineLimit = r - l - getPaddingRight();
        int x = getPaddingLeft();
        int y = getPaddingTop();
        int lineHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            int w = child.getMeasuredWidth();
            int h = child.getMeasuredHeight();
            if (x > getPaddingLeft() && x + w > lineLimit) {
                x = getPaddingLeft();
                y += lineHeight + mSpacing;
                lineHeight = 0;
            }
            child.layout(x, y, x + w, y + h);
            x += w + mSpacing;
            lineHeight = Math.max(lineHeight, h);
        }
    }
}
