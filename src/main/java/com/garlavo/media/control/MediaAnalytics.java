/*
 * Defines analytics hooks for a player: an analytics object creates one tracker per player, and
 * that tracker receives playback events such as open, prepare, seek, bitrate changes, errors,
 * reset and release. SimpleMediaTracker gives empty defaults plus optional position polling on its
 * player. MergedMediaAnalytics fans one player's events out to several analytics, keeping each
 * one's tracker in an insertion-ordered map that its merged trackers read live.
 * WrappedMediaTracker forwards every event to a replaceable inner tracker.
 */
package com.garlavo.media.control;

import com.garlavo.media.core.DataType;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

public interface MediaAnalytics
{
    /**
     * Returns the tracker for one player; MergedMediaAnalytics treats a null result as that
     * analytics having no tracker.
     */
    MediaTracker createTracker(MediaControl player);
    /**
     * Counterpart of createTracker; MergedMediaAnalytics may pass null here for an analytics that
     * holds no tracker.
     */
    void destroyTracker(MediaTracker tracker);

    interface MediaTracker
    {
        void trackOpen();
        void trackPreparing();
        void trackPrepared(long costMilliseconds);

        void trackResume(boolean finished);
        void trackPause(boolean finished);
        void trackSeek(long position);
        void trackSeekCompleted();

        void trackCodecInformationReady(Map<String, String> metaData);

        void trackBitrateChanged(int bitrateId);
        void trackBitrateSwitched(DataType.IdBitrate idBitrate);

        void trackOnBufferTime(long bufferTime);

        void trackCompletion();
        void trackError(boolean finished);

        void trackReset(boolean openNextMedia);
        void trackRelease(boolean openNextMedia);
    }

    /**
     * Base tracker whose event methods do nothing, so subclasses override only what they need; it
     * can also poll the player's position and report it through trackPositionUpdate.
     */
    class SimpleMediaTracker implements MediaTracker
    {
        /**
         * Player this tracker was built for; the position listener is registered on it.
         */
        protected final MediaControl mPlayer;

        /**
         * Created on the first startUpdatePosition and cleared by stopUpdatePosition; null means
         * no polling is active.
         */
        private MediaControl.OnPositionUpdateListener mOnPositionUpdateListener;

        public SimpleMediaTracker(MediaControl player) {
            mPlayer = player;
        }

        @Override
        public void trackOpen() {
            // may be overrode
        }

        @Override
        public void trackPreparing() {
            // may be overrode
        }

        @Override
        public void trackPrepared(long costMilliseconds) {
            // may be overrode
        }

        @Override
        public void trackResume(boolean finished) {
            // may be overrode
        }

        @Override
        public void trackPause(boolean finished) {
            // may be overrode
        }

        @Override
        public void trackSeek(long position) {
            // may be overrode
        }

        @Override
        public void trackSeekCompleted() {
            // may be overrode
        }

        @Override
        public void trackCodecInformationReady(Map<String, String> metaData) {
            // may be overrode
        }

        @Override
        public void trackBitrateChanged(int bitrateId) {
            // may be overrode
        }

        @Override
        public void trackBitrateSwitched(DataType.IdBitrate idBitrate) {
            // may be overrode
        }

        @Override
        public void trackOnBufferTime(long bufferTime) {
            // may be overrode
        }

        @Override
        public void trackCompletion() {
            // may be overrode
        }

        @Override
        public void trackError(boolean finished) {
            // may be overrode
        }

        @Override
        public void trackReset(boolean openNextMedia) {
            // may be overrode
        }

        @Override
        public void trackRelease(boolean openNextMedia) {
            // may be overrode
        }

        /**
         * Receives each position reported while polling is active; empty here.
         */
        @SuppressWarnings("NoopMethodInAbstractClass")
        protected void trackPositionUpdate(long currentPosition) {
        }

        public void startUpdatePosition() {
            // Uses the default interval of 500.
            startUpdatePosition(500);
        }

        /**
         * Reuses the one stored listener, so a second call hands the same object to the player
         * again with the new interval; whether that replaces or adds a registration is up to
         * addOnPositionUpdateListener.
         */
        public void startUpdatePosition(long interval) {
            MediaControl.OnPositionUpdateListener listener = mOnPositionUpdateListener;
            if (listener == null) {
                // Kept in the field so stopUpdatePosition can remove the exact instance that was
                // added.
                mOnPositionUpdateListener = listener = new MediaControl.OnPositionUpdateListener() {
                    @Override
                    public void onPositionUpdate(long currentPosition) {
                        trackPositionUpdate(currentPosition);
                    }
                };
            }
            mPlayer.addOnPositionUpdateListener(listener, interval);
        }

        /**
         * Calling this without a prior start does nothing; clearing the field makes the next start
         * build a fresh listener.
         */
        public void stopUpdatePosition() {
            MediaControl.OnPositionUpdateListener listener = mOnPositionUpdateListener;
            if (listener != null) {
                mPlayer.removeOnPositionUpdateListener(listener);
                mOnPositionUpdateListener = null;
            }
        }
    }

    /**
     * Composite analytics that fans out to every added analytics. The LinkedHashMap keeps
     * insertion order, so inner trackers are called in the order their analytics were added.
     */
    public class MergedMediaAnalytics implements MediaAnalytics
    {
        /**
         * Maps each analytics to the tracker it last created; an entry is null until createTracker
         * stores a tracker and again after destroyTracker.
         */
        private final Map<MediaAnalytics, MediaTracker> mMediaAnalytics = new LinkedHashMap<>();

        /**
         * Rejects null at once. Adding an analytics that is already present keeps its place in the
         * order but resets its stored tracker to null.
         */
        public void add(MediaAnalytics mediaAnalytics) throws NullPointerException {
            if (mediaAnalytics == null) {
                throw new NullPointerException("Analytics can not be null.");
            }
            mMediaAnalytics.put(mediaAnalytics, null);
        }

        /**
         * Destroys the analytics' stored tracker, if any, before dropping the entry; null or
         * unknown analytics change nothing.
         */
        public void remove(MediaAnalytics mediaAnalytics) {
            if (mediaAnalytics != null) {
                Map<MediaAnalytics, MediaTracker> trackerMap = mMediaAnalytics;
                MediaTracker tracker = trackerMap.get(mediaAnalytics);
                if (tracker != null) {
                    mediaAnalytics.destroyTracker(tracker);
                }
                trackerMap.remove(mediaAnalytics);
            }
        }

        /**
         * Asks every analytics for a tracker and stores the non-null ones. For example, with A
         * returning a tracker and B returning null on a fresh map, the merged tracker holds A's
         * tracker and a null, which dispatch skips.
         */
        @Override
        public MediaTracker createTracker(MediaControl player) {
            Map<MediaAnalytics, MediaTracker> trackerMap = mMediaAnalytics;
            for (Map.Entry<MediaAnalytics, MediaTracker> entry : trackerMap.entrySet()) {
                MediaAnalytics analytics = entry.getKey();
                MediaTracker tracker = analytics.createTracker(player);
                if (tracker != null) {
                    entry.setValue(tracker);
                }
            }
            // Passes the map's live values view rather than a copy, so every merged tracker sees
            // later changes to the map; the result is null when no analytics has been added.
            return !trackerMap.isEmpty() ? new MergedMediaTracker(trackerMap.values()) : null;
        }

        /**
         * Ignores its argument and clears every stored tracker, handing each inner value, possibly
         * null, to its own analytics; merged trackers made earlier then find only nulls and do
         * nothing.
         */
        @Override
        public void destroyTracker(MediaTracker tracker) {
            Map<MediaAnalytics, MediaTracker> trackerMap = mMediaAnalytics;
            for (Map.Entry<MediaAnalytics, MediaTracker> entry : trackerMap.entrySet()) {
                MediaAnalytics analytics = entry.getKey();
                MediaTracker innerTracker = entry.getValue();
                if (innerTracker != null) {
                    entry.setValue(null);
                }
                analytics.destroyTracker(innerTracker);
            }
        }

        /**
         * Forwards every event to each inner tracker in map order, skipping nulls.
         */
        private static final class MergedMediaTracker implements MediaTracker
        {
            /**
             * Live view of the owning map's values, shared with the map and with any other merged
             * tracker.
             */
            private final Collection<MediaTracker> mTrackers;

            MergedMediaTracker(Collection<MediaTracker> trackers) {
                mTrackers = trackers;
            }

            @Override
            public void trackOpen() {
                // Entries can be null before their analytics produced a tracker or after
                // destroyTracker, so each call checks for null first.
                for (MediaTracker tracker : mTrackers) {
                    if (tracker != null) {
                        tracker.trackOpen();
                    }
                }
            }

            @Override
            public void trackPreparing() {
                for (MediaTracker tracker : mTrackers) {
                    if (tracker != null) {
                        tracker.trackPreparing();
                    }
                }
            }

            @Override
            public void trackPrepared(long costMilliseconds) {
                for (MediaTracker tracker : mTrackers) {
                    if (tracker != null) {
                        tracker.trackPrepared(costMilliseconds);
                    }
                }
            }

            @Override
            public void trackResume(boolean finished) {
                for (MediaTracker tracker : mTrackers) {
                    if (tracker != null) {
                        tracker.trackResume(finished);
                    }
                }
            }

            @Override
            public void trackPause(boolean finished) {
                for (MediaTracker tracker : mTrackers) {
                    if (tracker != null) {
                        tracker.trackPause(finished);
                    }
                }
            }

            @Override
            public void trackSeek(long position) {
                for (MediaTracker tracker : mTrackers) {
                    if (tracker != null) {
                        tracker.trackSeek(position);
                    }
                }
            }

            @Override
            public void trackSeekCompleted() {
                for (MediaTracker tracker : mTrackers) {
                    if (tracker != null) {
                        tracker.trackSeekCompleted();
                    }
                }
            }

            @Override
            public void trackCodecInformationReady(Map<String, String> metaData) {
                for (MediaTracker tracker : mTrackers) {
                    if (tracker != null) {
                        tracker.trackCodecInformationReady(metaData);
                    }
                }
            }

            @Override
            public void trackBitrateChanged(int bitrateId) {
                for (MediaTracker tracker : mTrackers) {
                    if (tracker != null) {
                        tracker.trackBitrateChanged(bitrateId);
                    }
                }
            }

            @Override
            public void trackBitrateSwitched(DataType.IdBitrate idBitrate) {
                for (MediaTracker tracker : mTrackers) {
                    if (tracker != null) {
                        tracker.trackBitrateSwitched(idBitrate);
                    }
                }
            }

            @Override
            public void trackOnBufferTime(long bufferTime) {
                for (MediaTracker tracker : mTrackers) {
                    if (tracker != null) {
                        tracker.trackOnBufferTime(bufferTime);
                    }
                }
            }

            @Override
            public void trackCompletion() {
                for (MediaTracker tracker : mTrackers) {
                    if (tracker != null) {
                        tracker.trackCompletion();
                    }
                }
            }

            @Override
            public void trackError(boolean finished) {
                for (MediaTracker tracker : mTrackers) {
                    if (tracker != null) {
                        tracker.trackError(finished);
                    }
                }
            }

            @Override
            public void trackReset(boolean openNextMedia) {
                for (MediaTracker tracker : mTrackers) {
                    if (tracker != null) {
                        tracker.trackReset(openNextMedia);
                    }
                }
            }

            @Override
            public void trackRelease(boolean openNextMedia) {
                for (MediaTracker tracker : mTrackers) {
                    if (tracker != null) {
                        tracker.trackRelease(openNextMedia);
                    }
                }
            }
        }
    }

    /**
     * Delegating tracker whose inner tracker is protected, so subclasses can set or swap it; while
     * it is null, every event is dropped.
     */
    public class WrappedMediaTracker implements MediaAnalytics.MediaTracker
    {
        protected MediaAnalytics.MediaTracker mInnerTracker;

        @Override
        public void trackOpen() {
            if (mInnerTracker != null)
                mInnerTracker.trackOpen();
        }

        @Override
        public void trackPreparing() {
            if (mInnerTracker != null)
                mInnerTracker.trackPreparing();
        }

        @Override
        public void trackPrepared(long costMilliseconds) {
            if (mInnerTracker != null)
                mInnerTracker.trackPrepared(costMilliseconds);
        }

        @Override
        public void trackResume(boolean finished) {
            if (mInnerTracker != null)
                mInnerTracker.trackResume(finished);
        }

        @Override
        public void trackPause(boolean finished) {
            if (mInnerTracker != null)
                mInnerTracker.trackPause(finished);
        }

        @Override
        public void trackSeek(long position) {
            if (mInnerTracker != null)
                mInnerTracker.trackSeek(position);
        }

        @Override
        public void trackSeekCompleted() {
            if (mInnerTracker != null)
                mInnerTracker.trackSeekCompleted();
        }

        @Override
        public void trackCodecInformationReady(Map<String, String> metaData) {
            if (mInnerTracker != null)
                mInnerTracker.trackCodecInformationReady(metaData);
        }

        @Override
        public void trackBitrateChanged(int bitrateId) {
            if (mInnerTracker != null)
                mInnerTracker.trackBitrateChanged(bitrateId);
        }

        @Override
        public void trackBitrateSwitched(DataType.IdBitrate idBitrate) {
            if (mInnerTracker != null)
                mInnerTracker.trackBitrateSwitched(idBitrate);
        }

        @Override
        public void trackOnBufferTime(long bufferTime) {
            if (mInnerTracker != null)
                mInnerTracker.trackOnBufferTime(bufferTime);
        }

        @Override
        public void trackCompletion() {
            if (mInnerTracker != null)
                mInnerTracker.trackCompletion();
        }

        @Override
        public void trackError(boolean finished) {
            if (mInnerTracker != null)
                mInnerTracker.trackError(finished);
        }

        @Override
        public void trackReset(boolean openNextMedia) {
            if (mInnerTracker != null)
                mInnerTracker.trackReset(openNextMedia);
        }

        @Override
        public void trackRelease(boolean openNextMedia) {
            if (mInnerTracker != null)
                mInnerTracker.trackRelease(openNextMedia);
        }
    }
}
