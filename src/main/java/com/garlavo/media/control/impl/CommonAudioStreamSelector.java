/*
 * Lists the audio streams reported by the video controller and lets the user pick one.
 * onAudioStreamsLoaded stores the list and the active id, moves the selection to the row with that
 * id and refreshes the rows. onReset drops the list but keeps the id. Row titles come from an
 * optional format string given the stream's id and name. A click selects the row and passes the
 * chosen stream to the change listener.
 */
package com.garlavo.media.control.impl;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import com.garlavo.media.R;
import com.garlavo.media.control.VideoController;
import com.garlavo.media.core.DataType;

import java.util.List;

public class CommonAudioStreamSelector extends CommonListSelector
        implements VideoController.AudioStreamSelector {

    private int mId;

    private String mTitleFormat;

    private List<DataType.IdLanguage> mAudioStreams;

    private OnAudioStreamChangeListener mOnAudioStreamChangeListener;

    public CommonAudioStreamSelector(Context context) {
        super(context);
        initialize(context, null);
    }

    public CommonAudioStreamSelector(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize(context, attrs);
    }

    private void initialize(Context context, AttributeSet attrs) {
        initStyleable(context, attrs);
        setEnabled(false);
    }

    private void initStyleable(Context context, AttributeSet attrs) {
        if (attrs != null) {
            final TypedArray array = context.obtainStyledAttributes(attrs,
                    R.styleable.M_CommonAudioStreamSelector, 0, 0);
            CharSequence titleFormat = array.getString(
                    R.styleable.M_CommonAudioStreamSelector_m_titleFormat);
            if (titleFormat != null) {
                mTitleFormat = titleFormat.toString();
            }
            array.recycle();
        }
    }

    @Override
    public void onReset() {
        // Passing null with the current id clears all rows; a refresh happens only if a list was
        // set before.
        onAudioStreamsLoaded(null, mId);
    }

    @Override
    public void onAudioStreamsLoaded(List<DataType.IdLanguage> audioStreams, int id) {
        boolean notify = false;
        // The list is compared by reference, so a new list with equal contents still triggers a
        // refresh.
        if (mAudioStreams != audioStreams) {
            notify = true;
            mAudioStreams = audioStreams;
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
    public void setOnAudioStreamChangeListener(
            VideoController.AudioStreamSelector.OnAudioStreamChangeListener l) {
        mOnAudioStreamChangeListener = l;
    }

    @Override
    protected int getCount() {
        return mAudioStreams != null ? mAudioStreams.size() : 0;
    }

    @Override
    protected CharSequence getTitle(int position) {
        final DataType.IdLanguage stream = findAudioStream(position);
        // The format receives the id and then the name; for example, "%d %s" with id 2 gives "2 "
        // followed by the stream name. Without a format, only the name is shown.
        return mTitleFormat != null
                ? String.format(mTitleFormat, stream.id, stream.name) : stream.name;
    }

    @Override
    protected CharSequence getDescription(int position) {
        return null;
    }

    @Override
    protected void onItemClick(int position) {
        super.onItemClick(position);
        setSelection(position);
        notifyDataSetChanged();
        // The null-list check guards findAudioStream; with no streams loaded, no listener call is
        // made.
        if (mAudioStreams != null && mOnAudioStreamChangeListener != null) {
            final DataType.IdLanguage stream = findAudioStream(position);
            if (stream != null) {
                mOnAudioStreamChangeListener.onAudioStreamSelected(stream);
            }
        }
    }

    public void setTitleFormat(String format) {
        mTitleFormat = format;
        notifyDataSetChanged();
    }

    protected int findPosition(int id) {
        int position = 0;
        if (mAudioStreams != null) {
            // If no stream matches, the position ends at the list size, one past the last row; an
            // empty or null list gives 0.
            for (DataType.IdLanguage stream : mAudioStreams) {
                if (stream.id == id) {
                    break;
                }
                ++position;
            }
        }
        return position;
    }

    protected DataType.IdLanguage findAudioStream(int position) {
        // A position outside the list makes List.get throw IndexOutOfBoundsException.
        return mAudioStreams == null ? null : mAudioStreams.get(position);
    }

}
