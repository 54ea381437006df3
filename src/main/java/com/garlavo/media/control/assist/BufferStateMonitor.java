/*
 * Detects buffering from a play position that stops advancing. Callers report state changes
 * through resume, pause and release, and feed positions through updatePosition. While playing, a
 * position that stays the same long enough reports buffering true to onBufferStateChanged. Any new
 * position reports false, and so do pause and release. Times come from the uptime clock in
 * milliseconds.
 */
package com.garlavo.media.control.assist;

import android.os.SystemClock;

public abstract class BufferStateMonitor {

    /**
     * The number of milliseconds a position must stay the same during normal play before buffering
     * is reported.
     */
    public static final long DEFAULT_TIMEOUT = 1500;

    private static final int STATE_IDLE = 0;
    private static final int STATE_PLAYING = 1;
    private static final int STATE_PAUSED = 2;

    private static final long INVALID_TIME = Long.MIN_VALUE;

    /**
     * Just after a resume, a stall of only 100 ms counts as buffering, timed from the resume
     * itself.
     */
    private static final long RESUME_TIMEOUT = 100;

    private final long mTimeout;

    private int mState;
    private long mCurrentPosition;

    private long mStartBufferingTime;
    private boolean mBuffering;

    private long mFirstResumeTime;

    public BufferStateMonitor() {
        this(DEFAULT_TIMEOUT);
    }

    public BufferStateMonitor(long timeout) {
        mTimeout = timeout;
        // Sets the starting state. mBuffering starts false, so no callback fires here.
        release();
    }

    public void resume() {
        if (mState != STATE_PLAYING) {
            mState = STATE_PLAYING;
            // Set only on the change to playing, so repeated resume calls do not restart the short
            // window.
            mFirstResumeTime = time();
        }
    }

    public void pause() {
        mState = STATE_PAUSED;
        setBuffering(false);
    }

    public void release() {
        mState = STATE_IDLE;
        // A sentinel, so the first position reported counts as a change.
        mCurrentPosition = Long.MIN_VALUE;
        setBuffering(false);
    }

    public boolean isBuffering() {
        return mBuffering;
    }

    private void setBuffering(boolean buffering) {
        setBuffering(buffering, INVALID_TIME);
    }

    private void setBuffering(boolean buffering, long elapse) {
        // Any call ends the short post-resume window. Later stalls then use mTimeout.
        mFirstResumeTime = INVALID_TIME;

        if (buffering != mBuffering) {
            mBuffering = buffering;
            // When buffering ends, elapse is measured from its start. For example, a start at 1000
            // and an end at 3500 give 2500.
            onBufferStateChanged(buffering, elapse >= 0 ? elapse : time() - mStartBufferingTime);
        }

        if (!buffering) {
            mStartBufferingTime = INVALID_TIME;
        }
    }

    private static final long time() {
        return SystemClock.uptimeMillis();
    }

    public void updatePosition(long position) {
        if (mState == STATE_PLAYING) {
            if (mCurrentPosition != position) {
                mCurrentPosition = position;
                setBuffering(false);
            } else if (!mBuffering) {
                long elapse;
                long time = time();
                // Kept locally since setBuffering() resets mFirstResumeTime.
                long resumeTime = mFirstResumeTime;
                // For example, a resume at t=0 followed by a same-position sample at t=120 reports
                // buffering with 120. The start is then set to 0, so the end is measured from the
                // resume.
                if (resumeTime != INVALID_TIME) {
                    elapse = time - resumeTime;
                    if (elapse >= RESUME_TIMEOUT) {
                        setBuffering(true, elapse);
                        mStartBufferingTime = resumeTime;
                    }
                } else {
                    // The first stalled sample only records the start time. With the 1500 default,
                    // a start at 2000 and a sample at 3600 give 1600, so buffering is reported.
                    if (mStartBufferingTime == INVALID_TIME) {
                        mStartBufferingTime = time;
                    } else {
                        elapse = time - mStartBufferingTime;
                        if (elapse >= mTimeout) {
                            setBuffering(true, elapse);
                        }
                    }
                }
            }
        }
    }

    public abstract void onBufferStateChanged(boolean buffering, long elapse);

}
