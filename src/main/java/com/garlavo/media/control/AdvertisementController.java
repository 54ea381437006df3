/*
 * A view that tracks progress through a break of several ads. Binding a MediaAdvertisement builds
 * an AdvertisementState and starts a HandlerTimer. Each tick refreshes that state from the
 * advertisement and passes it to onAdvertisementStateChanged for subclasses to render. The player
 * binding is separate and is used only to forward releaseMedia.
 */
package com.garlavo.media.control;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.garlavo.media.control.assist.HandlerTimer;

public class AdvertisementController extends FrameLayout {
    /**
     * Value returned by each timer tick while a state is still bound.
     */
    private static final long INTERVAL = 500;

    protected MediaControl mPlayer;
    protected AdvertisementState mAdvertisementState;

    /**
     * Each tick re-checks canUpdateAdvertisement, so after onUnbindAdvertisement clears the state
     * the next tick returns -1 instead of touching a null state.
     */
    private final HandlerTimer mAdvertisementTimer = new HandlerTimer() {
        @Override
        protected long onUpdate() {
            if (canUpdateAdvertisement()) {
                // The field is read once into a local, so the object updated is the same one
                // passed to the callback.
                AdvertisementState state = mAdvertisementState;
                state.update();
                onAdvertisementStateChanged(state);
                return INTERVAL;
            }

            return -1;
        }
    };

    public AdvertisementController(Context context) {
        super(context);
    }

    public AdvertisementController(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AdvertisementController(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    protected void onBindPlayer(MediaControl control) {
        mPlayer = control;
    }

    protected void onUnbindPlayer() {
        mPlayer = null;
    }

    /**
     * Any earlier state is replaced; the state is set before starting the timer because
     * startUpdateAdvertisement only starts it when canUpdateAdvertisement sees a state.
     */
    protected void onBindAdvertisement(MediaAdvertisement advertisement) {
        mAdvertisementState = new AdvertisementState(advertisement);
        startUpdateAdvertisement();
    }

    protected void onUnbindAdvertisement() {
        mAdvertisementState = null;
    }

    protected void onAdvertisementStateChanged(AdvertisementState state) {
    }

    public final boolean isPlayerAvailable() {
        return mPlayer != null;
    }

    public final MediaControl getPlayer() {
        return mPlayer;
    }

    public final boolean isAdvertisementAvailable() {
        return mAdvertisementState != null;
    }

    public final AdvertisementState getAdvertisementState() {
        return mAdvertisementState;
    }

    public void releaseMedia() {
        if (mPlayer != null) {
            mPlayer.releaseMedia();
        }
    }

    /**
     * Always throws here; subclasses that can skip override it.
     */
    public void skipAdvertisement() throws UnsupportedOperationException {
        throw new UnsupportedOperationException();
    }

    /**
     * The timer's start and every tick consult this, so an override can add conditions that pause
     * updates.
     */
    protected boolean canUpdateAdvertisement() {
        return mAdvertisementState != null;
    }

    protected void startUpdateAdvertisement() {
        if (canUpdateAdvertisement()) {
            mAdvertisementTimer.startUpdate();
        }
    }

    public static class AdvertisementState {
        private final MediaAdvertisement mAdvertisement;
        private final int mCount;
        private final long mDuration;
        private final long[] mDurationArray;
        private final long[] mPositionArray;

        private long mCurrentDuration;
        private long mCurrentPosition;
        private int mCurrentIndex;

        /**
         * Builds cumulative offsets, e.g. ad durations 10, 20 and 30 give start offsets 0, 10 and
         * 30, end offsets 10, 30 and 60, and a total of 60; update runs at the end so the getters
         * are valid at once.
         */
        AdvertisementState(MediaAdvertisement advertisement) {
            final int count = advertisement.getCount();
            final long[] positionArray = new long[count];
            final long[] durationArray = new long[count];

            long duration = 0;
            for (int i = 0; i < count; i++) {
                positionArray[i] = duration;
                duration += advertisement.getDuration(i);
                durationArray[i] = duration;
            }

            mCount = count;
            mDuration = duration;
            mDurationArray = durationArray;
            mPositionArray = positionArray;
            mAdvertisement = advertisement;
            update();
        }

        /*package*/ void update() {
            int currentIndex = mAdvertisement.getCurrentIndex();
            // An out-of-range index is clamped, e.g. with 3 ads, -1 becomes 0 and 5 becomes 2, and
            // position and duration are zeroed.
            if (currentIndex < 0 || currentIndex >= mCount) {
                mCurrentIndex = Math.max(Math.min(currentIndex, mCount - 1), 0);
                mCurrentPosition = 0;
                mCurrentDuration = 0;
            } else {
                long currentPosition = mAdvertisement.getCurrentPosition();
                // The arrays hold each ad's start and end within the whole break.
                long currentDuration = mDurationArray[currentIndex] - mPositionArray[currentIndex];

                mCurrentIndex = currentIndex;
                // Position is kept within 0 and the current ad's length.
                mCurrentPosition = Math.max(Math.min(currentPosition, currentDuration), 0);
                mCurrentDuration = currentDuration;
            }
        }

        public int getCount() {
            return mCount;
        }

        public int getCurrentIndex() {
            return mCurrentIndex;
        }

        public long getRemaining() {
            // E.g. with the ads above, index 1 and position 5 give 60 - 10 - 5 = 45.
            return mDuration - mPositionArray[mCurrentIndex] - mCurrentPosition;
        }

        public long getCurrentRemaining() {
            // This is zero whenever update met an out-of-range index.
            return mCurrentDuration - mCurrentPosition;
        }

        public MediaAdvertisement getAdvertisement() {
            return mAdvertisement;
        }
    }

    /**
     * Turns the counter values and a remaining time into display text.
     */
    public interface AdvertisementFormat {
        CharSequence formatCounter(int current, int count);

        CharSequence formatRemaining(long remaining);
    }
}
