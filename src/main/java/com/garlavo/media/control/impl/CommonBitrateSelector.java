/*
 * Offers bitrate choices with an extra automatic row at position 0 placed ahead of the loaded
 * entries. Rows 1 to n map to list index position - 1. Loading data or changing the active id
 * moves the selection and refreshes the rows. A click reports the chosen entry, or BITRATE_AUTO
 * for row 0. Titles show the bitrate divided by 1000, with suffix and automatic-row labels that
 * can be set through XML attributes.
 */
package com.garlavo.media.control.impl;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import com.garlavo.media.R;
import com.garlavo.media.control.VideoController;
import com.garlavo.media.core.DataType;

import java.util.List;

public class CommonBitrateSelector extends CommonListSelector
        implements VideoController.BitrateSelector {

    private int mId;

    private CharSequence mAutoTitle;

    private CharSequence mSuffix;

    private CharSequence mAutoSuffix;

    private List<DataType.IdBitrate> mBitrates;

    private OnBitrateChangeListener mOnBitrateChangeListener;

    public CommonBitrateSelector(Context context) {
        super(context);
        initialize(context, null);
    }

    public CommonBitrateSelector(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize(context, attrs);
    }

    private void initialize(Context context, AttributeSet attrs) {
        // These defaults apply unless the XML supplies non-null text for the matching attribute.
        mAutoTitle = "Auto";
        mAutoSuffix = null;
        mSuffix = "kbps";
        initStyleable(context, attrs);
    }

    private void initStyleable(Context context, AttributeSet attrs) {
        if (attrs != null) {
            final TypedArray array = context.obtainStyledAttributes(
                    attrs, R.styleable.M_CommonBitrateSelector, 0, 0);
            CharSequence autoTitle = array.getText(
                    R.styleable.M_CommonBitrateSelector_m_autoTitle);
            if (autoTitle != null) {
                mAutoTitle = autoTitle;
            }
            CharSequence autoSuffix = array.getText(
                    R.styleable.M_CommonBitrateSelector_m_autoSuffix);
            if (autoSuffix != null) {
                mAutoSuffix = autoSuffix;
            }
            CharSequence suffix = array.getText(
                    R.styleable.M_CommonBitrateSelector_m_suffix);
            if (suffix != null) {
                mSuffix = suffix;
            }
            array.recycle();
        }
    }

    @Override
    public void onReset() {
        // Clears the list while keeping the id, so no rows are shown, not even the automatic one.
        onBitrateLoaded(null, mId);
    }

    @Override
    public void onBitrateLoaded(List<DataType.IdBitrate> bitrates, int id) {
        boolean notify = false;
        // The list is compared by reference, so a new list with the same entries still refreshes
        // the selection.
        if (mBitrates != bitrates) {
            notify = true;
            mBitrates = bitrates;
        }
        if (mId != id) {
            notify = true;
            mId = id;
        }
        if (notify) {
            setSelection(findPosition(id));
            notifyDataSetChanged();
        }
    }

    @Override
    public void setOnBitrateChangeListener(OnBitrateChangeListener l) {
        mOnBitrateChangeListener = l;
    }

    @Override
    protected int getCount() {
        // The extra row is the automatic choice; with no list there are no rows at all.
        return mBitrates != null ? mBitrates.size() + 1 : 0;
    }

    @Override
    protected CharSequence getTitle(int position) {
        // Integer division drops the remainder: a bitrate of 1500999 shows "1500".
        return isAuto(position) ? mAutoTitle : String.valueOf(findBitrate(position).bitrate / 1000);
    }

    @Override
    protected CharSequence getDescription(int position) {
        // The automatic row gets its own suffix, which defaults to null, while every other row
        // gets the shared suffix.
        return isAuto(position) ? mAutoSuffix : mSuffix;
    }

    @Override
    protected void onItemClick(int position) {
        super.onItemClick(position);
        setSelection(position);
        notifyDataSetChanged();
        if (mOnBitrateChangeListener != null) {
            final DataType.IdBitrate bitrate = findBitrate(position);
            if (bitrate != null) {
                mOnBitrateChangeListener.onBitrateSelected(bitrate);
            }
        }
    }

    protected int findPosition(int id) {
        int position = 0;
        // Id -1 selects the automatic row 0. Otherwise the counter is raised before each check, so
        // a match at list index k gives row k + 1. For example, with streams of ids 5 and 7, id 7
        // gives row 2. An id that is not found also ends on the last row, since the loop runs out
        // at the list size.
        if (id != -1 && mBitrates != null) {
            for (DataType.IdBitrate bitrate : mBitrates) {
                ++position;
                if (bitrate.id == id) {
                    break;
                }
            }
        }
        return position;
    }

    protected DataType.IdBitrate findBitrate(int position) {
        // Returns null when no list is loaded, so a click then notifies no one.
        return mBitrates == null ? null
                : position == 0 ? BITRATE_AUTO : mBitrates.get(position - 1);
    }

    protected static boolean isAuto(int position) {
        return position == 0;
    }

}
