/* Stand-in for Trinea's AutoScrollViewPager: a ViewPager that, once started, moves on to the next
 * page every interval, going back to the first page after the last. Its own page changes are
 * drawn out by the scroll duration factor; a touch holds the timer until the finger is lifted.
 * Only the members the app calls are supplied. */
package cn.trinea.android.view.autoscrollviewpager;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.animation.Interpolator;
import android.widget.Scroller;

import java.lang.reflect.Field;

public class AutoScrollViewPager extends ViewPager {

    /**
     * Three seconds here; Trinea's pager defaults to 1500 ms, so a pager that never calls
     * setInterval moves half as often.
     */
    private static final long DEFAULT_INTERVAL = 3000;

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private long mInterval = DEFAULT_INTERVAL;
    private double mScrollDurationFactor = 1.0;
    private boolean mBorderAnimation = true;
    private boolean mAutoScroll;
    private DurationScroller mScroller;

    private final Runnable mScrollTask = new Runnable() {
        @Override
        public void run() {
            if (!mAutoScroll) {
                return;
            }
            scrollOnce();
            mHandler.postDelayed(this, mInterval);
        }
    };

    public AutoScrollViewPager(Context context) {
        super(context);
        installScroller();
    }

    public AutoScrollViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        installScroller();
    }

    /** Time in milliseconds each page stays before the next one is shown. */
    public void setInterval(long interval) {
        mInterval = interval;
    }

    /** Multiplies the duration of the scroll used when the pager moves on by itself. */
    public void setScrollDurationFactor(double factor) {
        mScrollDurationFactor = factor;
    }

    /** Whether going from the last page back to the first one is animated. */
    public void setBorderAnimation(boolean borderAnimation) {
        mBorderAnimation = borderAnimation;
    }

    /** Starts (or restarts) the timer; the first move comes one interval from now. */
    public void startAutoScroll() {
        mAutoScroll = true;
        schedule();
    }

    public void stopAutoScroll() {
        mAutoScroll = false;
        mHandler.removeCallbacks(mScrollTask);
    }

    private void schedule() {
        mHandler.removeCallbacks(mScrollTask);
        if (mAutoScroll) {
            mHandler.postDelayed(mScrollTask, mInterval);
        }
    }

    private void scrollOnce() {
        PagerAdapter adapter = getAdapter();
        int count = adapter != null ? adapter.getCount() : 0;
        if (count <= 1) {
            return;
        }
        int next = getCurrentItem() + 1;
        boolean smooth = true;
        if (next >= count) {
            next = 0;
            smooth = mBorderAnimation;
        }
        // The pager starts its scroller inside setCurrentItem, so the factor covers this move only.
        if (mScroller != null) {
            mScroller.factor = mScrollDurationFactor;
        }
        try {
            setCurrentItem(next, smooth);
        } finally {
            if (mScroller != null) {
                mScroller.factor = 1.0;
            }
        }
    }

    // ViewPager keeps its Scroller in a private field; replacing it is the only way to change the
    // duration of its page scrolls. If that fails the pager still works at the normal speed.
    private void installScroller() {
        try {
            Field field = ViewPager.class.getDeclaredField("mScroller");
            field.setAccessible(true);
            DurationScroller scroller = new DurationScroller(getContext());
            field.set(this, scroller);
            mScroller = scroller;
        } catch (Exception e) {
            mScroller = null;
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mHandler.removeCallbacks(mScrollTask);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                schedule();
                break;
            default:
                break;
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        schedule();
    }

    @Override
    protected void onDetachedFromWindow() {
        mHandler.removeCallbacks(mScrollTask);
        super.onDetachedFromWindow();
    }

    private static class DurationScroller extends Scroller {

        // Eases out quickly and settles gently, like the pager's own scroll.
        private static final Interpolator EASE_OUT = new Interpolator() {
            @Override
            public float getInterpolation(float t) {
                t -= 1.0f;
                return t * t * t * t * t + 1.0f;
            }
        };

        double factor = 1.0;

        DurationScroller(Context context) {
            super(context, EASE_OUT);
        }

        @Override
        public void startScroll(int startX, int startY, int dx, int dy, int duration) {
            super.startScroll(startX, startY, dx, dy, (int) (duration * factor));
        }
    }
}
