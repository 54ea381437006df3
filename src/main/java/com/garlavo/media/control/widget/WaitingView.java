/*
 * A TextView that animates a waiting indicator by cycling through "", ".", "..", "..." every 750
 * ms while the view is shown. A HandlerTimer drives the cycle, and it is restarted on attach and
 * on visibility changes whenever it is not already running.
 */
package com.garlavo.media.control.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.garlavo.media.control.assist.HandlerTimer;

public class WaitingView extends TextView {

    private static final long INTERVAL = 750;

    private static final String[] TEXTS = {"", ".", "..", "..."};

    private int mCurrentIndex;

    public WaitingView(Context context) {
        super(context);
    }

    public WaitingView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public WaitingView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        startUpdate();
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        startUpdate();
    }

    private void startUpdate() {
        HandlerTimer timer = mTimer;
        // Restarting only when not already updating keeps repeated visibility callbacks from
        // resetting the cycle mid-run.
        if (timer != null && !timer.isUpdating() && canUpdate()) {
            // -1 makes the first tick show index 0, the empty text.
            mCurrentIndex = -1;
            timer.startUpdate();
        }
    }

    private boolean canUpdate() {
        return isShown();
    }

    private final HandlerTimer mTimer = new HandlerTimer() {

        @Override
        protected long onUpdate() {
            // When the view is not shown, no text is set and -1 is returned instead of INTERVAL.
            long interval = -1;
            if (canUpdate()) {
                int index = mCurrentIndex;
                if (index < 0) {
                    index = 0;
                } else {
                    // The index wraps after the last entry, e.g. 3 becomes (3 + 1) % 4 = 0.
                    index = (index + 1) % TEXTS.length;
                }
                setText(TEXTS[mCurrentIndex = index]);
                interval = INTERVAL;
            }
            return interval;
        }

    };
}
