/*
 * Forwards every MediaControl call to whatever target it currently wraps: either a
 * MediaPlayerManager it owns, or another AudioControl it only borrows. Each wrap detaches the old
 * target first, and wrap or destroy releases an owned manager's media. Its three fixed dispatcher
 * objects are hooked into the target, as the manager's listeners or as added listeners of a
 * wrapped control. Each one fans an event out to the added listeners and then to the single set
 * one. Listeners belong to this control, not to the target, so they carry over to the next wrap.
 */
package com.garlavo.media.control;

import com.garlavo.media.core.DataType;
import com.garlavo.media.core.NeuPlayer;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The audio player handed out by {@link AudioService}: a {@link MediaControl} over a wrapped
 * {@link MediaPlayerManager}, or over another AudioControl, whose prepared, completion and error
 * events reach any number of listeners. Calls on a control that wraps nothing throw
 * IllegalStateException.
 */
public class AudioControl implements MediaControl {

    /**
     * The object every call is forwarded to: mManager, mWrappedControl or null. detach clears both
     * before one is set, so at most one of them is non-null.
     */
    private MediaControl mTarget;
    /**
     * Owned: its media is released on a rewrap to a different player and on destroy.
     */
    private MediaPlayerManager mManager;
    /**
     * Borrowed: only this control's dispatchers are removed from it, and its player is never
     * released here.
     */
    private AudioControl mWrappedControl;

    /**
     * Single slots filled by the MediaControl setters; setting one replaces the previous listener.
     */
    private OnPreparedListener mOnPreparedListener;
    private OnCompletionListener mOnCompletionListener;
    private OnErrorListener mOnErrorListener;

    /**
     * Insertion-ordered, so listeners hear events in the order they were added.
     */
    private final Set<OnPreparedListener> mOnPreparedListeners = new LinkedHashSet<>();
    /**
     * Being sets, adding the same listener twice keeps one entry, so it hears each event once.
     */
    private final Set<OnCompletionListener> mOnCompletionListeners = new LinkedHashSet<>();
    private final Set<OnErrorListener> mOnErrorListeners = new LinkedHashSet<>();

    /**
     * One fixed instance for the control's whole life, so detach can remove exactly the listener
     * it installed.
     */
    private final OnPreparedListener mPreparedDispatcher = new OnPreparedListener() {
        @Override
        public void onPrepared() {
            // A copy, so a listener may remove itself while being called.
            for (OnPreparedListener listener : new LinkedHashSet<>(mOnPreparedListeners)) {
                listener.onPrepared();
            }
            if (mOnPreparedListener != null) {
                mOnPreparedListener.onPrepared();
            }
        }
    };

    private final OnCompletionListener mCompletionDispatcher = new OnCompletionListener() {
        @Override
        public void onCompletion() {
            // Iterates over a copy, for the same reason as the prepared dispatcher.
            for (OnCompletionListener listener : new LinkedHashSet<>(mOnCompletionListeners)) {
                listener.onCompletion();
            }
            if (mOnCompletionListener != null) {
                mOnCompletionListener.onCompletion();
            }
        }
    };

    private final OnErrorListener mErrorDispatcher = new OnErrorListener() {
        @Override
        public void onError(CharSequence message) {
            // The message is passed unchanged to every listener.
            for (OnErrorListener listener : new LinkedHashSet<>(mOnErrorListeners)) {
                listener.onError(message);
            }
            if (mOnErrorListener != null) {
                mOnErrorListener.onError(message);
            }
        }
    };

    /**
     * Starts wrapping nothing; forwarded calls fail until wrap is called with a player or control.
     */
    public AudioControl() {
    }

    /**
     * Plays through the manager, which this control then owns: destroy releases it.
     */
    public void wrap(MediaPlayerManager manager) {
        // Re-wrapping the same manager skips the release, so its media keeps going; wrapping
        // manager B while A is owned releases A first.
        if (mManager != null && mManager != manager) {
            mManager.releaseMedia();
        }
        // For the same manager, its listeners are cleared here and set again just below.
        detach();
        // wrap(null) leaves the control wrapping nothing.
        if (manager != null) {
            mManager = manager;
            mTarget = manager;
            // The manager reports events to this control's dispatchers, which fan them out to the
            // registered listeners.
            manager.setOnPreparedListener(mPreparedDispatcher);
            manager.setOnCompletionListener(mCompletionDispatcher);
            manager.setOnErrorListener(mErrorDispatcher);
        }
    }

    /**
     * Plays through another control, which keeps owning its player.
     */
    public void wrap(AudioControl control) {
        // An owned manager is released whenever a control is wrapped instead, even if it was still
        // playing.
        if (mManager != null) {
            mManager.releaseMedia();
        }
        detach();
        // Wrapping itself would forward every call back into this object, so null and this both
        // leave the control empty.
        if (control != null && control != this) {
            mWrappedControl = control;
            mTarget = control;
            // Added rather than set, so the inner control's own listeners keep working; its
            // dispatcher calls this one among its added listeners.
            control.addOnPreparedListener(mPreparedDispatcher);
            control.addOnCompletionListener(mCompletionDispatcher);
            control.addOnErrorListener(mErrorDispatcher);
        }
    }

    /**
     * Releases an owned manager's media and lets go of what is wrapped; the listeners stay.
     */
    public void destroy() {
        if (mManager != null) {
            mManager.releaseMedia();
        }
        // After this, mTarget is null and forwarded calls throw, but the listener sets and slots
        // are kept, so a later wrap resumes delivery.
        detach();
    }

    private void detach() {
        if (mManager != null) {
            // Clearing the manager's listeners stops a detached manager from calling into this
            // control.
            mManager.setOnPreparedListener(null);
            mManager.setOnCompletionListener(null);
            mManager.setOnErrorListener(null);
            mManager = null;
        }
        if (mWrappedControl != null) {
            // Only this control's dispatchers are removed; listeners that others added to the
            // inner control stay.
            mWrappedControl.removeOnPreparedListener(mPreparedDispatcher);
            mWrappedControl.removeOnCompletionListener(mCompletionDispatcher);
            mWrappedControl.removeOnErrorListener(mErrorDispatcher);
            mWrappedControl = null;
        }
        mTarget = null;
    }

    private MediaControl target() throws IllegalStateException {
        // Read once into a local so the null check and the returned value are the same reference.
        MediaControl target = mTarget;
        if (target == null) {
            throw new IllegalStateException("The player is not available.");
        }
        return target;
    }

    public void addOnPreparedListener(OnPreparedListener listener) {
        // Null is ignored, so dispatchers never meet a null listener.
        if (listener != null) {
            mOnPreparedListeners.add(listener);
        }
    }

    public void removeOnPreparedListener(OnPreparedListener listener) {
        // Removing a listener that was never added does nothing.
        mOnPreparedListeners.remove(listener);
    }

    public void addOnCompletionListener(OnCompletionListener listener) {
        if (listener != null) {
            mOnCompletionListeners.add(listener);
        }
    }

    public void removeOnCompletionListener(OnCompletionListener listener) {
        mOnCompletionListeners.remove(listener);
    }

    public void addOnErrorListener(OnErrorListener listener) {
        if (listener != null) {
            mOnErrorListeners.add(listener);
        }
    }

    public void removeOnErrorListener(OnErrorListener listener) {
        mOnErrorListeners.remove(listener);
    }

    /**
     * The one listener of the MediaControl setter, called after the added ones.
     */
    @Override
    public void setOnPreparedListener(OnPreparedListener listener) {
        // Passing null clears the slot.
        mOnPreparedListener = listener;
    }

    @Override
    public void setOnCompletionListener(OnCompletionListener listener) {
        mOnCompletionListener = listener;
    }

    @Override
    public void setOnErrorListener(OnErrorListener listener) {
        mOnErrorListener = listener;
    }

    @Override
    public int getCurrentClosedCaption() {
        return target().getCurrentClosedCaption();
    }

    @Override
    public DataType.IdBitrate getCurrentBitrate() {
        return target().getCurrentBitrate();
    }

    @Override
    public DataType.IdLanguage getCurrentAudioStream() {
        return target().getCurrentAudioStream();
    }

    @Override
    public Map<String, String> getCodecInformation() {
        return target().getCodecInformation();
    }

    @Override
    public int getDataSourceType() {
        return target().getDataSourceType();
    }

    @Override
    public int getCurrentDecoder() {
        return target().getCurrentDecoder();
    }

    @Override
    public NeuPlayer getRawPlayer() {
        // The raw player of the target; through a wrapped control this is its player, not one
        // owned here.
        return target().getRawPlayer();
    }

    @Override
    public long getCurrentPosition() {
        return target().getCurrentPosition();
    }

    @Override
    public int getDuration() {
        return target().getDuration();
    }

    @Override
    public DataType.SeekRange getSeekRange() {
        return target().getSeekRange();
    }

    @Override
    public int getVideoWidth() {
        return target().getVideoWidth();
    }

    @Override
    public int getVideoHeight() {
        return target().getVideoHeight();
    }

    @Override
    public long getBytesLoaded() {
        return target().getBytesLoaded();
    }

    @Override
    public int getDropFrameCount() {
        return target().getDropFrameCount();
    }

    @Override
    public List<DataType.IdLanguage> getAudioStreams() {
        return target().getAudioStreams();
    }

    @Override
    public List<DataType.IdBitrate> getBitrates() {
        return target().getBitrates();
    }

    @Override
    public int getBandwidth() {
        return target().getBandwidth();
    }

    @Override
    public int getSuggestedDataSourceType() {
        return target().getSuggestedDataSourceType();
    }

    @Override
    public boolean isBuffering() {
        return target().isBuffering();
    }

    @Override
    public void switchClosedCaption(int CCChannel) {
        target().switchClosedCaption(CCChannel);
    }

    @Override
    public void setDefaultClosedCaption(int CCChannel) {
        target().setDefaultClosedCaption(CCChannel);
    }

    @Override
    public boolean checkExtraFeatures(int features) {
        return target().checkExtraFeatures(features);
    }

    @Override
    public boolean isLive() {
        return target().isLive();
    }

    @Override
    public boolean isMute() {
        return target().isMute();
    }

    @Override
    public void mute(boolean mute) {
        target().mute(mute);
    }

    @Override
    public void switchBitrate(DataType.IdBitrate bitrate) {
        target().switchBitrate(bitrate);
    }

    @Override
    public void switchAudioStream(DataType.IdLanguage stream) {
        target().switchAudioStream(stream);
    }

    @Override
    public boolean isMultiAudioStreams() {
        return target().isMultiAudioStreams();
    }

    @Override
    public void seekTo(long position) {
        target().seekTo(position);
    }

    @Override
    public void toLive() {
        target().toLive();
    }

    @Override
    public void pauseMedia() {
        target().pauseMedia();
    }

    @Override
    public void resumeMedia() {
        target().resumeMedia();
    }

    @Override
    public void releaseMedia() {
        // Unlike destroy, this releases the target's media even when the target is a borrowed
        // control, and the wrap stays in place.
        target().releaseMedia();
    }

    @Override
    public void switchDebugMode(boolean debug) {
        target().switchDebugMode(debug);
    }

    @Override
    public boolean isInDebugMode() {
        return target().isInDebugMode();
    }

    @Override
    public String getDebugInformation() {
        return target().getDebugInformation();
    }

    @Override
    public MediaError getLastError() {
        return target().getLastError();
    }

    @Override
    public void setScreenOnWhilePlaying(boolean screenOn) {
        target().setScreenOnWhilePlaying(screenOn);
    }

    @Override
    public void setAdvertisementMode(int mode) {
        target().setAdvertisementMode(mode);
    }

    @Override
    public void addOnPositionUpdateListener(OnPositionUpdateListener onPositionUpdateListener) throws NullPointerException, IllegalArgumentException {
        // Position listeners are registered on the current target and not kept here, so unlike the
        // prepared, completion and error listeners they stay with that target after a rewrap.
        target().addOnPositionUpdateListener(onPositionUpdateListener);
    }

    @Override
    public void addOnPositionUpdateListener(OnPositionUpdateListener onPositionUpdateListener, long interval) throws NullPointerException, IllegalArgumentException {
        target().addOnPositionUpdateListener(onPositionUpdateListener, interval);
    }

    @Override
    public void removeOnPositionUpdateListener(OnPositionUpdateListener onPositionUpdateListener) {
        // Goes to the current target, so after a rewrap it cannot reach a listener added to the
        // earlier one.
        target().removeOnPositionUpdateListener(onPositionUpdateListener);
    }

    @Override
    public void setOnFullScreenChangedListener(OnFullScreenChangedListener onFullScreenChangedListener) {
        // Like the other set listeners below, this is stored by the target and does not carry over
        // to a later wrap.
        target().setOnFullScreenChangedListener(onFullScreenChangedListener);
    }

    @Override
    public void setOnID3DataStreamUpdateListener(OnID3DataStreamUpdateListener onID3DataStreamUpdateListener) {
        target().setOnID3DataStreamUpdateListener(onID3DataStreamUpdateListener);
    }

    @Override
    public void setOnRequestRestartListener(OnRequestRestartListener onRequestRestartListener) {
        target().setOnRequestRestartListener(onRequestRestartListener);
    }

    @Override
    public void setOnCodecInformationReadyListener(OnCodecInformationReadyListener onCodecInformationReadyListener) {
        target().setOnCodecInformationReadyListener(onCodecInformationReadyListener);
    }

    @Override
    public void setFullScreen(boolean fullScreen) {
        target().setFullScreen(fullScreen);
    }

    @Override
    public boolean isFullScreen() {
        return target().isFullScreen();
    }

    @Override
    public void setConfigurator(MediaConfigurator configurator) {
        // The configurator is held by the target, so a newly wrapped player does not have it.
        target().setConfigurator(configurator);
    }

    @Override
    public MediaConfigurator getConfigurator() {
        return target().getConfigurator();
    }

    @Override
    public void setAdvertisement(MediaAdvertisement advertisement) {
        target().setAdvertisement(advertisement);
    }

    @Override
    public MediaAdvertisement getAdvertisement() {
        return target().getAdvertisement();
    }

    @Override
    public boolean openAdvertisement(Runnable onAdvertisementCompleted) {
        return target().openAdvertisement(onAdvertisementCompleted);
    }

    @Override
    public void pauseAdvertisement() {
        target().pauseAdvertisement();
    }

    @Override
    public void resumeAdvertisement() {
        target().resumeAdvertisement();
    }

    @Override
    public boolean isAdvertisementCompleted() {
        return target().isAdvertisementCompleted();
    }

    @Override
    public boolean isPlaying() {
        return target().isPlaying();
    }

    @Override
    public boolean isCompleted() {
        return target().isCompleted();
    }

    @Override
    public void setKeyRedirect(String deviceKey, byte[] mmsKey) {
        target().setKeyRedirect(deviceKey, mmsKey);
    }

    @Override
    public void setKeyRedirect(String deviceKey, String mmsKey) {
        target().setKeyRedirect(deviceKey, mmsKey);
    }

    @Override
    public void setRequestHeaders(Map<String, String> requestHeaders) {
        target().setRequestHeaders(requestHeaders);
    }

    @Override
    public void setRequestTimeout(int connectTimeoutMillis, int readTimeoutMillis, int writeTimeoutMillis) {
        target().setRequestTimeout(connectTimeoutMillis, readTimeoutMillis, writeTimeoutMillis);
    }

    @Override
    public void openMedia(MediaRequest mediaRequest) throws NullPointerException {
        // Opens on the current target; the prepared event comes back through the dispatchers to
        // this control's listeners.
        target().openMedia(mediaRequest);
    }

    @Override
    public MediaRequest getMediaRequest() {
        return target().getMediaRequest();
    }

    @Override
    public void restartMedia() {
        target().restartMedia();
    }

    @Override
    public MediaStrategy getMediaStrategy() {
        return target().getMediaStrategy();
    }

    @Override
    public void setMediaStrategy(MediaStrategy mediaStrategy) {
        target().setMediaStrategy(mediaStrategy);
    }

    @Override
    public void setDefaultLanguage(String iso639) {
        target().setDefaultLanguage(iso639);
    }

    @Override
    public void setDefaultLanguage(String iso639, String keywords) {
        target().setDefaultLanguage(iso639, keywords);
    }

    @Override
    public MediaConnection getMediaConnection() {
        return target().getMediaConnection();
    }

    @Override
    public void setMediaConnection(MediaConnection mediaConnection) {
        target().setMediaConnection(mediaConnection);
    }

    @Override
    public boolean isMediaEnabled() {
        return target().isMediaEnabled();
    }

    @Override
    public void setMediaEnabled(boolean enabled) {
        target().setMediaEnabled(enabled);
    }

    @Override
    public boolean isMediaConnectionEnabled() {
        return target().isMediaConnectionEnabled();
    }

    @Override
    public MultiCDNBytes[] getMultiCDNBytes() {
        return target().getMultiCDNBytes();
    }

    @Override
    public String getMultiCDNBytesString() {
        return target().getMultiCDNBytesString();
    }

    @Override
    public boolean isMbr() {
        return target().isMbr();
    }

    @Override
    public boolean hasClosedCaption() {
        return target().hasClosedCaption();
    }

    @Override
    public void setMediaAnalytics(MediaAnalytics mediaAnalytics) {
        target().setMediaAnalytics(mediaAnalytics);
    }

    @Override
    @Deprecated
    public void setRestartConditions(int conditions) {
        // Deprecated calls are still forwarded unchanged.
        target().setRestartConditions(conditions);
    }

    @Override
    public void setDefaultBitrate(int bitrate) {
        target().setDefaultBitrate(bitrate);
    }

    @Override
    public void setBandwidthRange(int minBandWidth, int maxBandWidth) {
        target().setBandwidthRange(minBandWidth, maxBandWidth);
    }

    @Override
    @Deprecated
    public void setDefaultBandwidth(int bandwidth) {
        // Forwarded as given, with no check on the value.
        target().setDefaultBandwidth(bandwidth);
    }
}
