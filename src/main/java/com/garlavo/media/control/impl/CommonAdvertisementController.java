/*
 * Shows advertisement progress in up to three optional text views (a counter, the total time
 * remaining and the current ad's time remaining) and wires an optional view as a stop control.
 * Child view ids come from XML attributes and are resolved only after inflation. Each text setter
 * stores its view and calls startUpdateAdvertisement. From then on, state changes reach
 * onAdvertisementStateChanged, which formats the values with the lazily created format. Stopping
 * asks the optional listener first and releases media unless the listener reports that it handled
 * the stop.
 */
package com.garlavo.media.control.impl;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.garlavo.media.R;
import com.garlavo.media.control.AdvertisementController;

public class CommonAdvertisementController extends AdvertisementController {

    private TextView mCounter;

    private int mCounterId;

    private TextView mRemaining;

    private int mRemainingId;

    private TextView mCurrentRemaining;

    private int mCurrentRemainingId;

    private int mStopId;

    private OnStopListener mOnStopListener;

    private AdvertisementFormat mAdvertisementFormat;

    public CommonAdvertisementController(Context context) {
        super(context);
        initialize(context, null);
    }

    public CommonAdvertisementController(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize(context, attrs);
    }

    public CommonAdvertisementController(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initialize(context, attrs);
    }

    private void initialize(Context context, AttributeSet attrs) {
        // Every id starts as View.NO_ID, so onFinishInflate skips any child that the XML does not
        // name.
        mStopId = View.NO_ID;
        mCounterId = View.NO_ID;
        mRemainingId = View.NO_ID;
        mCurrentRemainingId = View.NO_ID;
        initStyleable(context, attrs);
    }

    private void initStyleable(Context context, AttributeSet attrs) {
        if (attrs != null) {
            // Each attribute falls back to the NO_ID default when it is absent, and the TypedArray
            // is recycled once all four are read.
            TypedArray array = context.obtainStyledAttributes(
                    attrs, R.styleable.M_CommonAdvertisementController, 0, 0);
            mStopId = array.getResourceId(
                    R.styleable.M_CommonAdvertisementController_m_stop, mStopId);
            mCounterId = array.getResourceId(
                    R.styleable.M_CommonAdvertisementController_m_counter, mCounterId);
            mRemainingId = array.getResourceId(
                    R.styleable.M_CommonAdvertisementController_m_remaining, mRemainingId);
            mCurrentRemainingId = array.getResourceId(
                    R.styleable.M_CommonAdvertisementController_m_currentRemaining,
                    mCurrentRemainingId);
            array.recycle();
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Lookups wait until inflation has finished, because the child views do not exist yet
        // while the constructor runs.
        if (mStopId != View.NO_ID) {
            setStopButton(mStopId);
        }
        if (mCounterId != View.NO_ID) {
            setCounter(mCounterId);
        }
        if (mRemainingId != View.NO_ID) {
            setRemaining(mRemainingId);
        }
        if (mCurrentRemainingId != View.NO_ID) {
            setCurrentRemaining(mCurrentRemainingId);
        }
    }

    @Override
    protected void onAdvertisementStateChanged(AdvertisementState state) {
        final AdvertisementFormat format = getFormat();
        if (mCounter != null) {
            int current = state.getCurrentIndex();
            int count = state.getCount();
            // The state index is zero-based but is shown one-based: index 1 of 3 ads becomes
            // formatCounter(2, 3).
            mCounter.setText(format.formatCounter(current + 1, count));
        }
        if (mRemaining != null) {
            long remaining = state.getRemaining();
            mRemaining.setText(format.formatRemaining(remaining));
        }
        if (mCurrentRemaining != null) {
            long current = state.getCurrentRemaining();
            mCurrentRemaining.setText(format.formatRemaining(current));
        }
    }

    @Override
    protected boolean canUpdateAdvertisement() {
        // Besides the base condition, updates run only while at least one of the three text views
        // is attached.
        return super.canUpdateAdvertisement()
                && (mCounter != null || mRemaining != null || mCurrentRemaining != null);
    }

    public CommonAdvertisementController setStopButton(int resourceId) {
        // If the id is not found, findViewById gives null and the button is simply left unwired.
        return setStopButton(findViewById(resourceId));
    }

    public CommonAdvertisementController setStopButton(View view) {
        if (view != null) {
            view.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    stop();
                }
            });
        }
        return this;
    }

    public CommonAdvertisementController setCounter(int resourceId) {
        return setCounter(findText(resourceId));
    }

    public CommonAdvertisementController setCounter(TextView view) {
        mCounter = view;
        // Updates are restarted so the new view is filled in. A null view clears the slot, and
        // canUpdateAdvertisement then counts only the remaining views.
        startUpdateAdvertisement();
        return this;
    }

    public CommonAdvertisementController setRemaining(int resourceId) {
        return setRemaining(findText(resourceId));
    }

    public CommonAdvertisementController setRemaining(TextView view) {
        mRemaining = view;
        startUpdateAdvertisement();
        return this;
    }

    public CommonAdvertisementController setCurrentRemaining(int resourceId) {
        return setCurrentRemaining(findText(resourceId));
    }

    public CommonAdvertisementController setCurrentRemaining(TextView view) {
        mCurrentRemaining = view;
        startUpdateAdvertisement();
        return this;
    }

    public void setFormat(AdvertisementFormat format) throws NullPointerException {
        if (format == null) {
            throw new NullPointerException("Format must not be null.");
        }
        mAdvertisementFormat = format;
    }

    public AdvertisementFormat getFormat() {
        // The default format is built on first use, so formatting works even if setFormat was
        // never called.
        if (mAdvertisementFormat == null) {
            mAdvertisementFormat = new CommonAdvertisementFormat();
        }
        return mAdvertisementFormat;
    }

    public void stop() {
        // A listener returning true means it took over the stop, so media is kept. With no
        // listener, media is always released.
        if (mOnStopListener == null || !mOnStopListener.onStop(this)) {
            releaseMedia();
        }
    }

    private TextView findText(int resourceId) {
        final View view = findViewById(resourceId);
        // A missing id or a view that is not a TextView both give null, which clears the matching
        // field in the setter.
        return view instanceof TextView ? (TextView) view : null;
    }

    public void setOnStopListener(OnStopListener l) {
        mOnStopListener = l;
    }

    public interface OnStopListener {

        /**
         * @param controller controller
         * @return {@code true} if user handle this event.
         */
        boolean onStop(CommonAdvertisementController controller);

    }

}
