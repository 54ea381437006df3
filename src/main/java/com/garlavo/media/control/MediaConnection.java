/*
 * Describes how a player gets and drives a remote playback target. A MediaConnection hands out a
 * RemoteControl for a given MediaControl and MediaRequest, says whether it is enabled, and
 * notifies listeners when that changes. Playback commands and queries go to the RemoteControl, and
 * its events come back through one Callback. The abstract base classes hold the enabled flag, the
 * listener set and the callback, and give subclasses helper methods that fire these notifications.
 */
package com.garlavo.media.control;

import java.util.LinkedHashSet;
import java.util.Set;

public interface MediaConnection {

    RemoteControl getRemoteControl(MediaControl mediaControl, MediaRequest request);

    boolean isEnabled();

    void addOnConnectionChangedListener(OnConnectionChangedListener listener);

    void removeOnConnectionChangedListener(OnConnectionChangedListener listener);

    public static interface OnConnectionChangedListener {

        void onConnectionChanged(MediaConnection connection);

    }

    public static interface RemoteControl {

        void prepareAsync();

        void setCallback(Callback callback);

        void setVolume(float left, float right);

        void start();

        void pause();

        void stop();

        void release();

        long getDuration();

        long getCurrentPosition();

        void seekTo(long position);

        int getVideoWidth();

        int getVideoHeight();

        boolean canPreSeek();

        boolean canSeek();

        boolean isPlaying();

        boolean isPaused();

        boolean isStopped();

        boolean isBuffering();

        boolean isLive();

        int getExtraFeatures();

        public static interface Callback {

            void onPrepared(RemoteControl remote);

            void onVideoSizeChanged(RemoteControl remote, int width, int height);

            void onCompletion(RemoteControl remote);

            void onBufferingUpdate(RemoteControl remote, int percent);

            void onBufferStateChanged(RemoteControl remote, boolean isBuffering);

            void onSeekCompleted(RemoteControl remote);

            void onError(RemoteControl remote, int what, int extra, String message);

            void onStatusUpdated(RemoteControl remote);
        }

        /**
         * Empty implementations of every callback, so a subclass overrides only the events it
         * handles.
         */
        public static class SimpleCallback implements Callback {

            @Override
            public void onPrepared(RemoteControl remote) {}

            @Override
            public void onVideoSizeChanged(RemoteControl remote, int width, int height) {}

            @Override
            public void onCompletion(RemoteControl remote) {}

            @Override
            public void onBufferingUpdate(RemoteControl remote, int percent) {}

            @Override
            public void onBufferStateChanged(RemoteControl control, boolean isBuffering) {}

            @Override
            public void onSeekCompleted(RemoteControl remote) {}

            @Override
            public void onError(RemoteControl remote, int what, int extra, String message) {}

            @Override
            public void onStatusUpdated(RemoteControl remote) {}
        }
    }

    /**
     * Subclasses call setEnabled to change the connection state; registered listeners are notified
     * through onConnectionChanged.
     */
    public static abstract class AbstractMediaConnection implements MediaConnection {

        /**
         * Starts false, so a new connection reports disabled until setEnabled(true).
         */
        private boolean mEnabled;

        /**
         * Created on the first add and null until then; LinkedHashSet keeps listeners in add order
         * and ignores a repeated add of the same listener.
         */
        private Set<OnConnectionChangedListener> mOnConnectionChangedListeners;

        /**
         * Listeners fire only on a real change: calling setEnabled(true) twice notifies once.
         */
        public void setEnabled(boolean enabled) {
            if (mEnabled != enabled) {
                mEnabled = enabled;
                onConnectionChanged();
            }
        }

        protected void onConnectionChanged() {
            if (mOnConnectionChangedListeners != null && !mOnConnectionChangedListeners.isEmpty()) {
                // Iterates over an array copy, so a listener may add or remove listeners during
                // notification without breaking the loop.
                for (Object listener : mOnConnectionChangedListeners.toArray()) {
                    ((OnConnectionChangedListener) listener).onConnectionChanged(this);
                }
            }
        }

        /**
         * May return null when no listener was ever added.
         */
        protected Set<OnConnectionChangedListener> getOnConnectionChangedListeners() {
            return mOnConnectionChangedListeners;
        }

        @Override
        public boolean isEnabled() {
            return mEnabled;
        }

        @Override
        public void addOnConnectionChangedListener(OnConnectionChangedListener listener) {
            // Null listeners are ignored.
            if (listener != null) {
                if (mOnConnectionChangedListeners == null) mOnConnectionChangedListeners = new LinkedHashSet<>();
                mOnConnectionChangedListeners.add(listener);
            }
        }

        @Override
        public void removeOnConnectionChangedListener(OnConnectionChangedListener listener) {
            if (listener != null && mOnConnectionChangedListeners != null) mOnConnectionChangedListeners.remove(listener);
        }
    }

    /**
     * Holds one callback and gives subclasses on* helpers that forward events to it. Defaults: not
     * buffering, seekable, no pre-seek, extra features 0.
     */
    public static abstract class AbstractRemoteControl implements RemoteControl {

        /**
         * Only one callback at a time; setCallback replaces the previous one, and null stops
         * delivery.
         */
        private Callback mCallback;

        @Override
        public boolean isBuffering() {
            return false;
        }

        @Override
        public boolean canSeek() {
            return true;
        }

        @Override
        public boolean canPreSeek() {
            return false;
        }

        /**
         * Each helper is a no-op when no callback is set, so events raised before setCallback are
         * lost.
         */
        protected void onPrepared() {
            if (mCallback != null) mCallback.onPrepared(this);
        }

        protected void onVideoSizeChanged(int width, int height) {
            if (mCallback != null) mCallback.onVideoSizeChanged(this, width, height);
        }

        protected void onCompletion() {
            if (mCallback != null) mCallback.onCompletion(this);
        }

        protected void onBufferingUpdate(int percent) {
            if (mCallback != null) mCallback.onBufferingUpdate(this, percent);
        }

        /**
         * Forwards to Callback.onBufferStateChanged despite the different name.
         */
        protected void onBufferingStatusChanged(boolean isBuffering) {
            if (mCallback != null) mCallback.onBufferStateChanged(this, isBuffering);
        }

        protected void onSeekCompleted() {
            if (mCallback != null) mCallback.onSeekCompleted(this);
        }

        protected void onError(int what, int extra, String message) {
            if (mCallback != null) mCallback.onError(this, what, extra, message);
        }

        protected void onStatusUpdated() {
            if (mCallback != null) mCallback.onStatusUpdated(this);
        }

        protected Callback getCallback() {
            return mCallback;
        }

        @Override
        public void setCallback(Callback callback) {
            mCallback = callback;
        }

        /**
         * Subclasses override to report a nonzero value.
         */
        @Override
        public int getExtraFeatures() {
            return 0;
        }
    }
}
