/*
 * Seek bar that writes each seek state's position string into a TextView inside its popup content.
 * That view is found by the m_popupPositionId attribute. The latest text is kept, so popup content
 * set later shows it at once.
 */
package com.garlavo.media.control.impl;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.garlavo.media.R;
import com.garlavo.media.control.VideoController;

/**
 * Implementation of {@link CommonSeekBar} with position text.
 */
public class CommonPositionSeekBar extends CommonSeekBar {

    private int mPositionId;

    /**
     * The position id must name a TextView, because the lookup casts the found view.
     */
    private TextView mPosition;
    private CharSequence mPositionText;

    public CommonPositionSeekBar(Context context) {
        super(context);
        initialize(context, null);
    }

    public CommonPositionSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize(context, attrs);
    }

    public CommonPositionSeekBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initialize(context, attrs);
    }

    /**
     * The base constructor may inflate popup content from its attribute before this class has read
     * the id. The lookup is therefore repeated here once the id is known.
     */
    private void initialize(Context context, AttributeSet attrs) {
        mPositionId = -1;

        initStyleable(context, attrs);

        findPosition(getPopupContent());
    }

    private void initStyleable(Context context, AttributeSet attrs) {
        if (attrs != null) {
            final TypedArray a = context.obtainStyledAttributes(
                    attrs, R.styleable.M_CommonPositionSeekBar, 0, 0);

            mPositionId = a.getResourceId(
                    R.styleable.M_CommonPositionSeekBar_m_popupPositionId, mPositionId);

            a.recycle();
        }
    }

    @Override
    protected void onPopupContentChanged(View popupContent) {
        super.onPopupContentChanged(popupContent);

        findPosition(popupContent);
    }

    /**
     * The text is set before the base class repositions the popup. This way the popup is measured
     * with the new text width.
     */
    @Override
    public void onStateChanged(VideoController.SeekState state) {
        mPositionText = state.positionString;
        if (mPosition != null) mPosition.setText(mPositionText);
        super.onStateChanged(state);
    }

    private void findPosition(View content) {
        if (content != null && mPositionId != -1) {
            mPosition = (TextView) content.findViewById(mPositionId);
            if (mPosition != null) mPosition.setText(mPositionText);
        }
    }
}
