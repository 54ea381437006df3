/*
 * Combines an inflated text view and a toggle view. setText and clicks on the toggle only set
 * mRelayout and request layout; the real work happens in the next onMeasure. That pass measures
 * the text unbounded to count its lines. If the text runs past COLLAPSED_LINES, the pass limits it
 * according to mCollapsed, labels the toggle and measures again.
 */
package com.welravio.app.shitai.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welravio.app.shitai.R;

/**
 * Text that shows its first COLLAPSED_LINES lines with a toggle to show all of it and fold it
 * again; the toggle only appears when the text is longer than that.
 */
public class ExpandableTextView extends LinearLayout implements View.OnClickListener {

    private static final int COLLAPSED_LINES = 3;

    private TextView mText;
    private TextView mToggle;
    /**
     * The folded state is kept across setText calls, so new long text shows folded only if the
     * view was folded.
     */
    private boolean mCollapsed = true;
    /** Set when the text changed, so the next measure decides again whether it needs folding. */
    private boolean mRelayout;

    public ExpandableTextView(Context context) {
        super(context);
        init(context);
    }

    public ExpandableTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        setOrientation(VERTICAL);
        LayoutInflater.from(context).inflate(R.layout.widget_expandable_text, this);
        // Both ids must exist in widget_expandable_text, because mToggle is used at once.
        mText = (TextView) findViewById(R.id.expandable_text);
        mToggle = (TextView) findViewById(R.id.expandable_toggle);
        mToggle.setOnClickListener(this);
    }

    public void setText(CharSequence text) {
        mRelayout = true;
        mText.setText(text);
        requestLayout();
    }

    @Override
    public void onClick(View v) {
        mCollapsed = !mCollapsed;
        mRelayout = true;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Ordinary measures skip the line count, so the toggle and the line limit stay as last
        // decided.
        if (!mRelayout || getVisibility() == GONE) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }
        mRelayout = false;
        // Measures the whole text first to learn how many lines it takes.
        mToggle.setVisibility(GONE);
        mText.setMaxLines(Integer.MAX_VALUE);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Short text keeps all its lines and shows no toggle.
        if (mText.getLineCount() <= COLLAPSED_LINES) {
            return;
        }
        if (mCollapsed) {
            mText.setMaxLines(COLLAPSED_LINES);
        }
        mToggle.setText(mCollapsed ? R.string.expandable_text_expand : R.string.expandable_text_collapse);
        mToggle.setVisibility(VISIBLE);
        // A second measure is needed because the line limit and the toggle's visibility changed
        // the children's sizes.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
