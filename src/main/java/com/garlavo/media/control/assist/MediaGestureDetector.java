/*
 * Turns raw touch events on a view into media gestures: taps, double taps, one-finger scrolls
 * locked to one axis, two-finger pinches, and a held touch in the top-right corner that triggers a
 * debug callback. onTouchEvent first runs handleTouchEvent, which tracks pinches and reports the
 * end of a scroll. It then passes the event to Android's GestureDetector unless a pinch callback
 * consumed it, and the inner listener handles taps and scrolls. Both paths share mState (idle,
 * pinching, or scrolling on one axis) and the view size captured before each event. ScrollHelper
 * turns reported offsets into a clamped fraction.
 */
package com.garlavo.media.control.assist;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

public class MediaGestureDetector
{
    private static final long DEBUG_TIMEOUT = 5000;

    /**
     * Passed to setSideGestureDistance, which turns it into the fraction of the usable width each
     * side band takes.
     */
    public static final int DEFAULT_SIDE_GESTURE_DISTANCE = 2;

    /**
     * Inset in dp from every edge; scrolls that start inside this strip are ignored, and the touch
     * areas exclude it.
     */
    public static final float DEFAULT_SCROLL_BORDER = 20f;

    /**
     * Side in dp of the top-right square that must be held for the debug callback.
     */
    public static final float DEFAULT_MIN_DEBUG_DISTANCE_DP = 80f;

    public static final float DEFAULT_MIN_PINCH_DISTANCE_DP = 150f;

    public static final int TOUCH_AREA_UNKNOWN = 0;

    public static final int TOUCH_AREA_LEFT = 1;

    public static final int TOUCH_AREA_MIDDLE = 2;

    public static final int TOUCH_AREA_RIGHT = 3;

    private static final int MSG_DEBUG = 1;

    private static final int STATE_IDEL = 0;

    private static final int STATE_SCROLLING_HORIZONTALLY = 2;

    private static final int STATE_SCROLLING_VERTICALLY = 3;

    private static final int STATE_PINCHING = 1;

    private final GestureDetector mGestureDetector;

    private OnMediaGestureListener mListener;

    /**
     * Bound to the Looper of the thread that builds the detector; the delayed debug message
     * arrives here and fires onDebug once the hold has lasted the full timeout.
     */
    private final Handler mHandler = new Handler(new Handler.Callback()
    {
        @Override
        public boolean handleMessage(Message msg)
        {
            boolean handled = false;
            switch (msg.what)
            {
                case MSG_DEBUG:
                    mTestingDebug = false;
                    if (mListener != null)
                    {
                        mListener.onDebug();
                    }
                    handled = true;
                    break;
            }
            return handled;
        }
    });

    private int mWidth;

    private int mHeight;

    private final float mDensity;

    private float mSideGestureDistance;

    private float mScrollBorder;

    private float mMinDebugDistance;

    private float mMinPinchDistance;

    /**
     * Squared pixel distance between the first two pointers when the pinch began.
     */
    private float mStartPinchDistance;

    /**
     * Last axis offset from the touch-down point, reported again when the scroll finishes.
     */
    private int mScrollOffset;

    /**
     * True only when the current gesture went down inside the scroll border; it gates all scroll
     * handling.
     */
    private boolean mScrollDown;

    private int mState;

    private boolean mPinchSupported = true;

    private boolean mDoubleClickSupported = true;

    private boolean mScrollHorizontallySupported = true;

    private boolean mScrollVerticallySupported = true;

    private boolean mTestingDebug;

    public MediaGestureDetector(Context context)
    {
        this(context, null);
    }

    public MediaGestureDetector(Context context, OnMediaGestureListener listener)
    {
        mState = STATE_IDEL;
        mDensity = context.getResources().getDisplayMetrics().density;
        mGestureDetector = new GestureDetector(context, mOnGestureListener);
        // With long press off, holding still before moving does not stop later onScroll calls.
        mGestureDetector.setIsLongpressEnabled(false);
        setOnGestureListener(listener);
        setScrollBorderDP(DEFAULT_SCROLL_BORDER);
        setMinDebugDistanceDP(DEFAULT_MIN_DEBUG_DISTANCE_DP);
        setMinPinchDistanceDP(DEFAULT_MIN_PINCH_DISTANCE_DP);
        setSideGestureDistance(DEFAULT_SIDE_GESTURE_DISTANCE);
    }

    public void setOnGestureListener(OnMediaGestureListener listener)
    {
        mListener = listener;
    }

    public void setScrollBorderDP(float distance)
    {
        setScrollBorderPX(distance * mDensity);
    }

    public void setScrollBorderPX(float distance)
    {
        mScrollBorder = distance;
    }

    public void setMinDebugDistanceDP(float distance)
    {
        setMinDebugDistancePX(distance * mDensity);
    }

    public void setMinDebugDistancePX(float distance)
    {
        mMinDebugDistance = distance;
    }

    public void setMinPinchDistanceDP(float distance)
    {
        setMinPinchDistancePX(distance * mDensity);
    }

    public void setMinPinchDistancePX(float distance)
    {
        if (distance > 0)
        {
            // Pinch distances are squared lengths, so d is stored as d*d + d*d; e.g. 150 dp at
            // density 2 is 300 px, stored as 180000.
            mMinPinchDistance = computePinchDistance(distance, distance);
        }
        else
        {
            mMinPinchDistance = 0f;
        }
    }

    public void setSideGestureDistance(int distance)
    {
        // E.g. 2 gives 0.5 and 3 gives about 0.333 of the width between the borders.
        mSideGestureDistance = 1f / distance;
    }

    public void setPinchSupported(boolean support)
    {
        mPinchSupported = support;
    }

    public void setDoubleClickSupported(boolean support)
    {
        mDoubleClickSupported = support;
    }

    public void setScrollHorizontallySupported(boolean support)
    {
        mScrollHorizontallySupported = support;
    }

    public void setScrollVerticallySupported(boolean support)
    {
        mScrollVerticallySupported = support;
    }

    /**
     * The owner must call this for each event separately from onTouchEvent. A down inside the
     * corner square arms a DEBUG_TIMEOUT ms timer, and lifting, cancelling or sliding out of the
     * square disarms it.
     */
    public void testDebug(View view, MotionEvent event)
    {
        switch (event.getAction())
        {
            case MotionEvent.ACTION_DOWN:
                if (checkTestingDebug(view, event))
                {
                    mTestingDebug = true;
                    mHandler.removeMessages(MSG_DEBUG);
                    // Any pending message is dropped first, so only one timer runs.
                    mHandler.sendEmptyMessageDelayed(MSG_DEBUG, DEBUG_TIMEOUT);
                }
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                if (mTestingDebug)
                {
                    mHandler.removeMessages(MSG_DEBUG);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (mTestingDebug)
                {
                    if (!checkTestingDebug(view, event))
                    {
                        mHandler.removeMessages(MSG_DEBUG);
                    }
                }
                break;
        }
    }

    /**
     * Always returns true so the view keeps receiving the rest of the gesture. The size is
     * refreshed first because onDown and the touch-area split read mWidth and mHeight; a null view
     * gives a size of 0.
     */
    public boolean onTouchEvent(View view, MotionEvent event)
    {
        updateSize(view);
        if (!handleTouchEvent(event))
        {
            // Skipped only when a pinch callback consumed the move.
            mGestureDetector.onTouchEvent(event);
        }
        return true;
    }

    public boolean onContainerTouchEvent(View view, MotionEvent event)
    {
        updateSize(view);
        if (!handleTouchEvent(event))
        {
            mGestureDetector.onTouchEvent(event);
        }
        return true;
    }

    private void updateSize(View view)
    {
        if (view == null)
        {
            mWidth = 0;
            mHeight = 0;
        }
        else
        {
            mWidth = view.getWidth();
            mHeight = view.getHeight();
        }
    }

    private boolean handleTouchEvent(MotionEvent event)
    {
        boolean result = false;
        switch (event.getActionMasked())
        {
            case MotionEvent.ACTION_POINTER_DOWN:
                // A second finger starts a pinch only from idle, so it cannot interrupt a scroll
                // already under way.
                if (mState == STATE_IDEL && mPinchSupported)
                {
                    mStartPinchDistance = computePinchDistance(event);
                    mState = STATE_PINCHING;
                }
                break;
            case MotionEvent.ACTION_POINTER_UP:
                if (mState == STATE_PINCHING)
                {
                    // The count still includes the finger being lifted, so 2 means one finger
                    // remains and the pinch ends.
                    if (event.getPointerCount() <= 2)
                    {
                        mState = STATE_IDEL;
                    }
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (mState == STATE_PINCHING)
                {
                    float distance = computePinchDistance(event);
                    // -1 means fewer than two pointers are down, which also ends the pinch.
                    if (distance >= 0)
                    {
                        distance -= mStartPinchDistance;
                        // The baseline stays put after a callback, so each later move past the
                        // threshold calls onPinch again; a negative change means the fingers moved
                        // closer.
                        if (Math.abs(distance) > mMinPinchDistance)
                        {
                            result = mListener != null && mListener.onPinch(distance < 0);
                        }
                    }
                    else
                    {
                        mState = STATE_IDEL;
                    }
                }
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                // The finished offset is the last one computed during the scroll, measured from
                // the touch-down point.
                mScrollDown = false;
                if (mListener != null)
                {
                    switch (mState)
                    {
                        case STATE_SCROLLING_HORIZONTALLY:
                            mListener.onFinishScrollHorizontally(mScrollOffset);
                            break;
                        case STATE_SCROLLING_VERTICALLY:
                            mListener.onFinishScrollVertically(mScrollOffset);
                            break;
                    }
                }
                mState = STATE_IDEL;
                break;
        }
        return result;
    }

    private final GestureDetector.SimpleOnGestureListener mOnGestureListener = new GestureDetector.SimpleOnGestureListener()
    {
        private float mStartScrollPosition;

        private int mTouchArea = TOUCH_AREA_UNKNOWN;

        @Override
        public boolean onDown(MotionEvent event)
        {
            float left = mScrollBorder;
            float top = mScrollBorder;
            float right = mWidth - mScrollBorder;
            float bottom = mHeight - mScrollBorder;
            float x = event.getX();
            float y = event.getY();
            // Only a down inside the rectangle inset by mScrollBorder on every side enables
            // scrolling; e.g. a 1000 by 600 px view with a 40 px border accepts x in [40, 960) and
            // y in [40, 560).
            mScrollDown = x >= left && x < right && y >= top && y < bottom;
            mTouchArea = computeTouchArea(event);
            return true;
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e)
        {
            // Without double-click support the click fires on tap up with no wait; with it, the
            // click waits for onSingleTapConfirmed after the double-tap timeout.
            return !mDoubleClickSupported && mListener != null && mListener.onClick();
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e)
        {
            return mDoubleClickSupported && mListener != null && mListener.onClick();
        }

        @Override
        public boolean onDoubleTap(MotionEvent e)
        {
            return mDoubleClickSupported && mListener != null && mListener.onDoubleClick();
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY)
        {
            boolean result = false;
            if (mScrollDown)
            {
                int state = mState;
                if (state == STATE_IDEL)
                {
                    // The axis is chosen on the first scroll event from idle, and ties go
                    // horizontal. If that axis is disabled, the state stays idle and the next
                    // event chooses again.
                    if (Math.abs(distanceX) >= Math.abs(distanceY))
                    {
                        if (mScrollHorizontallySupported)
                        {
                            // The start is the touch-down position rather than where the scroll
                            // was recognized, so offsets include the movement before it.
                            mStartScrollPosition = e1.getX();
                            mState = STATE_SCROLLING_HORIZONTALLY;
                        }
                    }
                    else
                    {
                        if (mScrollVerticallySupported)
                        {
                            mStartScrollPosition = e1.getY();
                            mState = STATE_SCROLLING_VERTICALLY;
                        }
                    }
                }

                // While pinching neither case matches, so scroll events are ignored.
                switch (mState)
                {
                    case STATE_SCROLLING_HORIZONTALLY:
                        result = true;
                        int offsetX = computeScrollOffset(e2.getX());
                        if (mListener != null)
                        {
                            // GestureDetector's distance is the previous position minus the
                            // current one, so negating it gives a delta that is positive for
                            // rightward or downward movement.
                            mListener.onScrollHorizontally(mTouchArea, (int) -distanceX, offsetX);
                        }
                        break;
                    case STATE_SCROLLING_VERTICALLY:
                        result = true;
                        int offsetY = computeScrollOffset(e2.getY());
                        if (mListener != null)
                        {
                            mListener.onScrollVertically(mTouchArea, (int) -distanceY, offsetY);
                        }
                        break;
                }
            }
            return result;
        }

        // Stores the offset from the scroll start so it can be reported when the gesture finishes.
        private int computeScrollOffset(float position)
        {
            return mScrollOffset = (int) (position - mStartScrollPosition);
        }

        private int computeTouchArea(MotionEvent event)
        {
            float currentX = event.getX();
            // E.g. width 1000, border 40 and fraction 0.5 give bands 460 wide, so left is 40 < x <
            // 500, middle is only x = 500, and right is 500 < x < 960; points in the border are
            // unknown.
            float sideWidth = (mWidth - 2 * mScrollBorder) * mSideGestureDistance;
            if (currentX > mScrollBorder && currentX < mScrollBorder + sideWidth)
            {
                return TOUCH_AREA_LEFT;
            }
            else if (currentX >= mScrollBorder + sideWidth && currentX <= mWidth - mScrollBorder - sideWidth)
            {
                return TOUCH_AREA_MIDDLE;
            }
            else if (currentX > mWidth - mScrollBorder - sideWidth && currentX < mWidth - mScrollBorder)
            {
                return TOUCH_AREA_RIGHT;
            }
            return TOUCH_AREA_UNKNOWN;
        }
    };

    /**
     * Returns the squared distance between pointers 0 and 1 without a square root, or -1 when
     * fewer than two pointers are down.
     */
    private static float computePinchDistance(MotionEvent event)
    {
        if (event.getPointerCount() >= 2)
        {
            float x = event.getX(0) - event.getX(1);
            float y = event.getY(0) - event.getY(1);
            return computePinchDistance(x, y);
        }
        return -1;
    }

    private static float computePinchDistance(float x, float y)
    {
        return x * x + y * y;
    }

    private boolean checkTestingDebug(View view, MotionEvent event)
    {
        // The square sits against the top-right corner; e.g. 80 dp at density 2 covers x in [width
        // - 160, width) and y in [0, 160).
        float left = view.getWidth() - mMinDebugDistance;
        float top = 0;
        float right = view.getWidth();
        float bottom = top + mMinDebugDistance;
        float x = event.getX();
        float y = event.getY();
        return x >= left && x < right && y >= top && y < bottom;
    }

    /**
     * Maps a stream of total scroll offsets, in fraction units, onto a value from 0 to 1 that
     * starts from a base value.
     */
    public static final class ScrollHelper
    {
        private boolean mStarted;

        private float mStartValue;

        private float mCurrentTotalOffset;

        private float mStartTotalOffset;

        /**
         * The base is taken on the first call, and again whenever startPercent sits at a bound
         * while direction pushes past it, so reversing after an overshoot moves the value at once.
         * E.g. base 0.5 at offset 0 and offset 0.7 give 1; pushing on with startPercent 1 at
         * offset 0.8 rebases there, so going back to offset 0.7 gives 0.9.
         */
        public void scroll(int direction, float startPercent, float totalOffset)
        {
            mCurrentTotalOffset = totalOffset;
            boolean shouldUpdateStatus = !mStarted;
            shouldUpdateStatus = shouldUpdateStatus || (direction < 0 && startPercent <= 0f);
            shouldUpdateStatus = shouldUpdateStatus || (direction > 0 && startPercent >= 1f);
            if (shouldUpdateStatus)
            {
                mStarted = true;
                mStartValue = startPercent;
                mStartTotalOffset = totalOffset;
            }
        }

        public float getScrollPercent()
        {
            return fix(mStartValue + mCurrentTotalOffset - mStartTotalOffset);
        }

        public boolean isStarted()
        {
            return mStarted;
        }

        public void reset()
        {
            // The next scroll call takes a fresh base.
            mStarted = false;
        }

        private static float fix(float value)
        {
            // Values within 0.001 of a bound snap to it and values past a bound are clamped, e.g.
            // 1.2 becomes 1 and 0.0004 becomes 0.
            if (value < 0.001f)
            {
                value = 0;
            }
            else if (value > 0.999f)
            {
                value = 1;
            }
            return value;
        }
    }

    /**
     * onClick, onDoubleClick and onPinch return whether the event was consumed.
     */
    public interface OnMediaGestureListener
    {
        boolean onClick();

        boolean onDoubleClick();

        void onScrollHorizontally(int touchArea, int delta, int offset);

        void onFinishScrollHorizontally(int totalOffset);

        void onScrollVertically(int touchArea, int delta, int offset);

        void onFinishScrollVertically(int totalOffset);

        boolean onPinch(boolean in);

        void onDebug();
    }
}
