/*
 * Groups rapid clicks into one session. The first click starts it, and each click is reported and
 * restarts a timer set to the platform double-tap timeout. When that timer runs out with no new
 * click, the session finishes. cancel ends a running session without the finish callback.
 */
package com.garlavo.media.control.assist;

import android.os.Handler;
import android.os.Message;
import android.view.ViewConfiguration;

public abstract class MultiClickDetector
{
    private static final int TIMEOUT = ViewConfiguration.getDoubleTapTimeout();

    private static final int MSG_TIMEOUT = 1;

    /**
     * Bound to the Looper of the constructing thread, so instances must be created on a thread
     * that has one, and the finish callback runs there.
     */
    private final Handler mHandler = new Handler(new Handler.Callback()
    {
        @Override
        public boolean handleMessage(Message msg)
        {
            boolean handled = false;
            switch (msg.what)
            {
                case MSG_TIMEOUT:
                    mStarted = false;
                    onFinishMultiClick();
                    handled = true;
                    break;
            }
            return handled;
        }
    });

    private boolean mStarted;

    public MultiClickDetector()
    {
    }

    public final void onClick(int tag)
    {
        if (!mStarted)
        {
            mStarted = true;
            // Start is reported before the first click's onSingleClick.
            onStartMultiClick();
        }
        Handler handler;
        Message message;
        onSingleClick(tag);
        handler = mHandler;
        // Dropping the pending timeout lets each click extend the session.
        handler.removeMessages(MSG_TIMEOUT);
        message = handler.obtainMessage(MSG_TIMEOUT);
        handler.sendMessageDelayed(message, TIMEOUT);
    }

    public final void cancel()
    {
        if (mStarted)
        {
            mStarted = false;
            mHandler.removeMessages(MSG_TIMEOUT);
            onCancelMultiClick();
        }
    }

    protected abstract void onStartMultiClick();

    protected abstract void onSingleClick(int tag);

    protected abstract void onFinishMultiClick();

    protected abstract void onCancelMultiClick();
}
