/*
 * Calls onUpdate repeatedly through a Handler. startUpdate posts an immediate message. Each
 * onUpdate result schedules the next call after that many milliseconds, and a negative result such
 * as INTERVAL_NONE ends the loop.
 */
package com.garlavo.media.control.assist;

import android.os.Handler;
import android.os.Message;

public abstract class HandlerTimer {

    public static final long INTERVAL_NONE = -1;

    private static final int MESSAGE = 1;

    /**
     * Created along with the object and bound to the constructing thread's Looper, so onUpdate
     * runs on that thread.
     */
    private final Handler mHandler = new Handler(new Handler.Callback() {
        @Override public boolean handleMessage(Message msg) {
            boolean handled = false;
            if (msg.what == MESSAGE) {
                long delay = onUpdate();
                if (delay >= 0) {
                    mHandler.sendEmptyMessageDelayed(MESSAGE, delay);
                }
                handled = true;
            }
            return handled;
        }
    });

    public static long chooseInterval(long interval1, long interval2) {
        // A negative value means no interval. For example, (-1, 500) gives 500, (200, 500) gives
        // 200, and two negatives give the second.
        return interval1 < 0 ? interval2 : (interval2 < 0 ? interval1 : Math.min(interval1, interval2));
    }

    protected abstract long onUpdate();

    public void startUpdate() {
        // Removing any pending message first keeps a restart from running two loops at once.
        stopUpdate();
        mHandler.sendEmptyMessage(MESSAGE);
    }

    public void stopUpdate() {
        mHandler.removeMessages(MESSAGE);
    }

    public boolean isUpdating() {
        // False while onUpdate runs, because the message has already been taken. Also false after
        // a negative result ends the loop.
        return mHandler.hasMessages(MESSAGE);
    }

}
