/*
 * Advances a ViewPager one page at a time on a timer, wrapping from the last adapter page back to
 * the first. A single Runnable is posted on a Handler and reposts itself every DELAY_MILLIS while
 * both flags hold. Attaching to the window starts it, detaching removes it, and touch pauses it on
 * press and resumes it on release or cancel. setAutoSlideEnable is the only public switch and acts
 * only when the flag actually changes, so repeated calls don't stack extra posts.
 */
package com.welravio.app.shitai.widget;

import android.content.Context;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class AutoSlideLoopViewPage extends ViewPager {
    private long DELAY_MILLIS = 3000;
    private boolean mAutoFlag = true;
    private boolean isContinueFlag = true;
    private int mCurItemIndex = 0;
    private Handler mTimerHandler = new Handler();
    /**
     * Both flags are checked on every tick, so clearing either one ends the chain at the next run
     * instead of rescheduling it.
     */
    private Runnable mTimerRunable = new Runnable() {
        public void run() {
            if (mAutoFlag && isContinueFlag) {
                autoSlide();
                mTimerHandler.postDelayed(this, DELAY_MILLIS);
            } 
        }
    };
    
    public AutoSlideLoopViewPage(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    
    public AutoSlideLoopViewPage(Context context) {
        super(context);
    }
    public void setAutoSlideEnable(boolean flag) {
        if (flag != this.mAutoFlag) {
            if (flag == true) {
                this.mTimerHandler.postDelayed(this.mTimerRunable, DELAY_MILLIS);
            } else {
                this.mTimerHandler.removeCallbacks(this.mTimerRunable);
            }
            mAutoFlag = flag;
        }
    }
    private void autoSlide() {
        if (null != getAdapter()) {
            // Example with three pages: index 2 becomes 3, which equals getCount(), so it resets
            // to 0 and the pager jumps back to the first page.
            mCurItemIndex ++;
            if (mCurItemIndex == getAdapter().getCount()) {
                mCurItemIndex = 0;
            }
            setCurrentItem(mCurItemIndex);
        }
    }

    
    private void startAutoSlide() {
        if (mAutoFlag == true) {
            mTimerHandler.postDelayed(mTimerRunable, DELAY_MILLIS);
        }
    }
    
    private void stopAutoSlide() {
        if (mAutoFlag == true) {
            mTimerHandler.removeCallbacks(mTimerRunable);
        }
    }
    
    @Override
    protected void onAttachedToWindow() {
        startAutoSlide();
        super.onAttachedToWindow();
    }

    @Override
    protected void onDetachedFromWindow() {
        stopAutoSlide();
        super.onDetachedFromWindow();
    }
    
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                setAutoSlideEnable(false);
            break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                setAutoSlideEnable(true);
            break;
        }
        return super.onTouchEvent(ev);
    }
}
