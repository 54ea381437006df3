package com.garlavo.media.control;

import com.garlavo.media.core.DataType;
import com.garlavo.media.core.NeuPlayer;

import java.util.List;
import java.util.Map;

public interface MediaControl {

    /**
     * Library version string; final, static and public by default as an interface field.
     */
    final String VERSION = "6.0226";

    /**
     * Only be used for switching to auto select bit-rate.
     */
    public final DataType.IdBitrate BITRATE_AUTO = new DataType.IdBitrate(MediaControl.BITRATE_ID_AUTO, MediaControl.BANDWIDTH_AUTO);

    // @formatter:off
    public final int BITRATE_ID_AUTO                 = -1;

    /**
     * Bandwidth value meaning no upper bound is applied.
     */
    public final int BANDWIDTH_NO_LIMIT              = -1;
    /**
     * Zero bandwidth marks automatic selection; paired with BITRATE_ID_AUTO in BITRATE_AUTO.
     */
    public final int BANDWIDTH_AUTO                  = 0;

    /**
     * Player states; STATE_ERROR is the last value, so any new state must not reuse 0 through 6.
     */
    public final int STATE_IDLE                      = 0;
    public final int STATE_PREPARING                 = 1;
    public final int STATE_PREPARED                  = 2;
    public final int STATE_PLAYING                   = 3;
    public final int STATE_PAUSED                    = 4;
    public final int STATE_COMPLETED                 = 5;
    public final int STATE_ERROR                     = 6;

    /**
     * Kinds of data source reported by getDataSourceType and getSuggestedDataSourceType.
     */
    public final int DATA_SOURCE_TYPE_UNKNOWN        = 0;
    public final int DATA_SOURCE_TYPE_ARCHIVE        = 1;
    public final int DATA_SOURCE_TYPE_LIVE           = 2;

    /**
     * Decoder kinds reported by getCurrentDecoder and Callback.onDecoderChanged; zero means none
     * has been chosen.
     */
    public final int DECODER_UNSPECIFIED             = 0;
    public final int DECODER_NATIVE_HARDWARE         = 1;
    public final int DECODER_GARLAVO_HARDWARE        = 2;
    public final int DECODER_GARLAVO_SOFTWARE        = 3;
    public final int DECODER_CONNECTION              = 4;

    /**
     * Channel zero turns closed captions off in switchClosedCaption and setDefaultClosedCaption.
     */
    public final int CLOSED_CAPTION_CHANNEL_OFF      = 0;

    /**
     * Default MediaError.what value when the cause is not known.
     */
    public final int MEDIA_ERROR_UNKNOWN             = 1;

    /**
     * Feature flag passed to checkExtraFeatures.
     */
    public final int EXTRA_FEATURE_INVALID_DURATION  = 1;

    /**
     * Indicate that restart player if the bitrate has been changed.
     *
     * @deprecated
     * @see #setRestartConditions(int)
     * @see #switchBitrate(DataType.IdBitrate)
     */
    @Deprecated
    public final int RESTART_CONDITION_BITRATE_CHANGED     = 1;

    /**
     * The same as {@link #RESTART_CONDITION_BITRATE_CHANGED} but only be used for switching
     * audio stream.
     *
     * @deprecated see {@link #RESTART_CONDITION_BITRATE_CHANGED}
     */
    @Deprecated
    public final int RESTART_CONDITION_AUDIO_STREAM_CHANGED = 2;

    /**
     * Indicate no ad should be played back.
     *
     * @see #setAdvertisementMode(int)
     * @see #AD_MODE_BEFORE_PREPARING
     * @see #AD_MODE_AFTER_PREPARING
     * @see #AD_MODE_BOTH
     */
    public final int AD_MODE_NONE                        = 0;

    /**
     *
     * Indicate the ad from the MediaRequest or the media control should be played
     * back before we prepared the next media request.
     *
     * @see #setAdvertisementMode(int)
     * @see #AD_MODE_NONE
     * @see #AD_MODE_AFTER_PREPARING
     * @see #AD_MODE_BOTH
     */
    public final int AD_MODE_BEFORE_PREPARING            = 0x00000001;

    /**
     * Indicate the ad from the MediaRequest or the media control should be played
     * back after we prepared the next media request.
     *
     * @see #setAdvertisementMode(int)
     * @see #AD_MODE_NONE
     * @see #AD_MODE_BEFORE_PREPARING
     * @see #AD_MODE_BOTH
     */
    public final int AD_MODE_AFTER_PREPARING             = 0x00000002;

    /**
     * Indicate the ad from the MediaRequest or the media control should be played
     * back before or after we prepared the next media request.
     *
     * @see #setAdvertisementMode(int)
     * @see #AD_MODE_NONE
     * @see #AD_MODE_BEFORE_PREPARING
     * @see #AD_MODE_AFTER_PREPARING
     */
    public final int AD_MODE_BOTH                      = 0x00000003;

    /**
     * Default interval in milliseconds for position updates, used when a listener is added without
     * an interval.
     */
    final int DEFAULT_UPDATE_POSITION_INTERVAL        = 500;

    /**
     * A negative threshold leaves the software bandwidth threshold unset.
     */
    final int DEFAULT_SOFTWARE_BANDWIDTH_THRESHOLD    = -1;

    /**
     * Lowest Android SDK level for which the hardware decoder is allowed by default.
     */
    public final int DEFAULT_MIN_HARDWARE_DECODER_SDK    = 14;

    /**
     * Upper SDK bound set high so that no current platform level is excluded by default.
     */
    public final int DEFAULT_MAX_HARDWARE_DECODER_SDK    = 999;
    // @formatter:on

    int getCurrentClosedCaption();

    /**
     * Returns the selected bitrate; BITRATE_AUTO stands for automatic selection.
     */
    DataType.IdBitrate getCurrentBitrate();

    DataType.IdLanguage getCurrentAudioStream();

    Map<String, String> getCodecInformation();

    int getDataSourceType();

    int getCurrentDecoder();

    NeuPlayer getRawPlayer();

    long getCurrentPosition();

    int getDuration();

    DataType.SeekRange getSeekRange();

    int getVideoWidth();

    int getVideoHeight();

    long getBytesLoaded();

    int getDropFrameCount();

    List<DataType.IdLanguage> getAudioStreams();

    List<DataType.IdBitrate> getBitrates();

    int getBandwidth();

    int getSuggestedDataSourceType();

    boolean isBuffering();

    void switchClosedCaption(final int CCChannel);

    void setDefaultClosedCaption(int CCChannel);

    boolean checkExtraFeatures(int features);

    boolean isLive();

    boolean isMute();

    void mute(final boolean mute);

    void switchBitrate(DataType.IdBitrate bitrate);

    void switchAudioStream(DataType.IdLanguage stream);

    boolean isMultiAudioStreams();

    void seekTo(final long position);

    void toLive();

    void pauseMedia();

    void resumeMedia();

    void releaseMedia();

    void switchDebugMode(boolean debug);

    boolean isInDebugMode();

    String getDebugInformation();

    MediaError getLastError();

    void setScreenOnWhilePlaying(boolean screenOn);

    /**
     * mode is a bit mask of AD_MODE_* flags; AD_MODE_BOTH equals BEFORE and AFTER combined (1 | 2
     * = 3).
     */
    void setAdvertisementMode(int mode);

    /**
     * Throws NullPointerException for a null listener; IllegalArgumentException is also declared
     * for invalid arguments.
     */
    void addOnPositionUpdateListener(OnPositionUpdateListener onPositionUpdateListener)
            throws NullPointerException, IllegalArgumentException;

    /**
     * Same as the single-argument form, with an explicit interval in milliseconds.
     */
    void addOnPositionUpdateListener(OnPositionUpdateListener onPositionUpdateListener, long interval)
            throws NullPointerException, IllegalArgumentException;

    void removeOnPositionUpdateListener(OnPositionUpdateListener onPositionUpdateListener);

    void setOnPreparedListener(OnPreparedListener onPreparedListener);

    void setOnCompletionListener(OnCompletionListener onCompletionListener);

    void setOnErrorListener(OnErrorListener onErrorListener);

    void setOnFullScreenChangedListener(OnFullScreenChangedListener onFullScreenChangedListener);

    void setOnID3DataStreamUpdateListener(OnID3DataStreamUpdateListener onID3DataStreamUpdateListener);

    void setOnRequestRestartListener(OnRequestRestartListener onRequestRestartListener);

    void setOnCodecInformationReadyListener(OnCodecInformationReadyListener onCodecInformationReadyListener);

    void setFullScreen(boolean fullScreen);

    boolean isFullScreen();

    void setConfigurator(MediaConfigurator configurator);

    MediaConfigurator getConfigurator();

    void setAdvertisement(MediaAdvertisement advertisement);

    MediaAdvertisement getAdvertisement();

    /**
     * The Runnable runs once the advertisement has finished; the boolean result says whether an ad
     * was opened.
     */
    boolean openAdvertisement(Runnable onAdvertisementCompleted);

    void pauseAdvertisement();

    void resumeAdvertisement();

    boolean isAdvertisementCompleted();

    boolean isPlaying();

    boolean isCompleted();

    /**
     * Two overloads take the same redirect key, either as raw bytes or as a string.
     */
    void setKeyRedirect(String deviceKey, byte[] mmsKey);

    void setKeyRedirect(String deviceKey, String mmsKey);

    void setRequestHeaders(Map<String, String> requestHeaders);

    /**
     * All three timeouts are in milliseconds.
     */
    void setRequestTimeout(int connectTimeoutMillis, int readTimeoutMillis, int writeTimeoutMillis);

    /**
     * Throws NullPointerException when mediaRequest is null.
     */
    void openMedia(MediaRequest mediaRequest) throws NullPointerException;

    MediaRequest getMediaRequest();

    void restartMedia();

    MediaStrategy getMediaStrategy();

    void setMediaStrategy(MediaStrategy mediaStrategy);

    /**
     * Language is given as an ISO 639 code; the second overload also takes keywords to match.
     */
    void setDefaultLanguage(String iso639);

    void setDefaultLanguage(String iso639, String keywords);

    MediaConnection getMediaConnection();

    void setMediaConnection(MediaConnection mediaConnection);

    boolean isMediaEnabled();

    void setMediaEnabled(boolean enabled);

    boolean isMediaConnectionEnabled();

    MultiCDNBytes[] getMultiCDNBytes();

    String getMultiCDNBytesString();

    boolean isMbr();

    boolean hasClosedCaption();

    void setMediaAnalytics(MediaAnalytics mediaAnalytics);

    /**
     * @param conditions restart conditions
     * @deprecated see {@link #RESTART_CONDITION_BITRATE_CHANGED}
     * @see #RESTART_CONDITION_BITRATE_CHANGED
     * @see #RESTART_CONDITION_AUDIO_STREAM_CHANGED
     */
    @Deprecated
    void setRestartConditions(int conditions);


    /**
     * Sets the default bitrate.
     *
     * @param bitrate bitrate id in the list of {@link #getBitrates()}, or {@link #BITRATE_ID_AUTO}
     * @see #getBitrates()
     */
    void setDefaultBitrate(int bitrate);


    /**
     * Sets default bandwidth range.
     *
     * @param minBandWidth to set min bandwidth range
     * @param maxBandWidth to set max bandwidth range
     */
    void setBandwidthRange(int minBandWidth, int maxBandWidth);

    /**
     * Sets the default bandwidth.
     *
     * @param bandwidth the default bandwidth
     * @deprecated
     */
    @Deprecated
    void setDefaultBandwidth(int bandwidth);

    /**
     * Receives timed ID3 metadata; data holds length bytes stamped with timeStamp.
     */
    interface OnID3DataStreamUpdateListener {
        void onID3DataStreamUpdate(long timeStamp, long length, byte[] data, int tag);
    }

    interface OnPreparedListener {
        void onPrepared();
    }

    interface OnCompletionListener {
        void onCompletion();
    }

    interface OnErrorListener {
        void onError(CharSequence message);
    }

    interface OnFullScreenChangedListener {
        void onFullScreenChanged(boolean fullScreen);
    }

    /**
     * Listen the position change.
     */
    interface OnPositionUpdateListener {
        /**
         * @param position current position
         */
        void onPositionUpdate(long position);
    }

    /**
     * Notifies the media player should request a new location in the given position, or notifies
     * the media control could try to reopen the current media request.
     */
    interface OnRequestRestartListener {
        /**
         * @param position The request restart position.
         */
        boolean onRequestRestart(Long position);
    }

    interface OnCodecInformationReadyListener {
        public void onCodecInformationReady(Map<String, String> codecInformation);
    }


    /**
     * Player event callbacks; every implementation must cover all of them, so adding a method
     * affects both nested classes.
     */
    interface Callback {
        void onDecoderChanged(int decoder);

        void onOpen(MediaRequest mediaRequest);

        /**
         * the new media file has been found by the strategy with the media request.
         */
        void onPreparing(MediaRequest mediaRequest);

        void onResume(boolean fromPause);

        void onPause(boolean fromResume);

        void onSeek(long seekPosition);

        void onSeekLive();

        void onSeekCompleted();

        @Deprecated
        void onSeekRangeChanged(DataType.SeekRange seekRange);

        /**
         * Notifies the new bitrate list has loaded.
         *
         * @param bitrates The loaded bitrate list
         * @param bitrateId the current bitrate id
         * @see #switchBitrate(DataType.IdBitrate)
         */
        void onBitrateLoaded(List<DataType.IdBitrate> bitrates, int bitrateId);

        /**
         * @deprecated use {@link #onBitrateSwitched(DataType.IdBitrate)} instead of it.
         */
        @Deprecated
        void onBitrateChanged(int bitrateId);

        void onBitrateSwitched(DataType.IdBitrate bitrate);

        /**
         * Notifies the new audio stream list has loaded.
         *
         * @param streams The audio streams that loaded.
         * @param current the current selected audio stream
         * @see Callback#onAudioStreamSwitched(DataType.IdLanguage)
         * @see #switchAudioStream(DataType.IdLanguage)
         */
        void onAudioStreamLoaded(List<DataType.IdLanguage> streams, int current);

        void onAudioStreamSwitched(DataType.IdLanguage stream);

        /**
         * Call when the debug mode has changed
         */
        void onDebugModeChanged(boolean debug);

        void onBufferStateChanged(boolean buffering);

        void onBufferTime(long millis);

        void onClosedCaptionDetected(int CCChannel);

        void onClosedCaptionSwitched(int CCChannel);

        void onVideoSizeChanged(int width, int height);

        void onConnectionChanged(MediaConnection mediaConnection, boolean mediaConnectionEnabled);

        void onConnectionStatusUpdated();

        /**
         * Notifies the MediaAdvertisement has started
         */
        void onAdvertisementStart(MediaAdvertisement mediaAdvertisement);

        /**
         * Notifies the MediaAdvertisement has prepared
         *
         * @param mediaAdvertisement the prepared ad
         */
        void onAdvertisementPrepared(MediaAdvertisement mediaAdvertisement);

        /**
         * Notifies the MediaAdvertisement has stopped
         */
        void onAdvertisementStop(MediaAdvertisement mediaAdvertisement);

        /**
         * @param opening True means that we will open the new media, otherwise means that we will
         *         be stopped.
         */
        void onReset(boolean opening);

        /**
         * @param opening True means that we will open the new media, otherwise means that we will
         *         be stopped.
         */
        void onRelease(boolean opening);
    }

    /**
     * Forwards every event to a replaceable delegate; while no delegate is set, events are
     * dropped.
     */
    class WrappedCallback implements Callback {
        private Callback mCallback;

        /**
         * Passing null detaches the delegate; later events are then ignored rather than throwing.
         */
        public void setCallback(Callback callback) {
            mCallback = callback;
        }

        @Override
        public void onDecoderChanged(int decoder) {
            if (mCallback != null)
                mCallback.onDecoderChanged(decoder);
        }

        @Override
        public void onOpen(MediaRequest mediaRequest) {
            if (mCallback != null)
                mCallback.onOpen(mediaRequest);
        }

        @Override
        public void onPreparing(MediaRequest mediaRequest) {
            if (mCallback != null)
                mCallback.onPreparing(mediaRequest);
        }

        @Override
        public void onResume(boolean fromPause) {
            if (mCallback != null)
                mCallback.onResume(fromPause);
        }

        @Override
        public void onPause(boolean fromResume) {
            if (mCallback != null)
                mCallback.onPause(fromResume);
        }

        @Override
        public void onSeek(long seekPosition) {
            if (mCallback != null)
                mCallback.onSeek(seekPosition);
        }

        @Override
        public void onSeekLive() {
            if (mCallback != null)
                mCallback.onSeekLive();
        }

        @Override
        public void onSeekCompleted() {
            if (mCallback != null)
                mCallback.onSeekCompleted();
        }

        @Override
        public void onSeekRangeChanged(DataType.SeekRange seekRange) {
            if (mCallback != null)
                mCallback.onSeekRangeChanged(seekRange);
        }

        @Override
        public void onBitrateLoaded(List<DataType.IdBitrate> bitrates, int bitrateId) {
            if (mCallback != null)
                mCallback.onBitrateLoaded(bitrates, bitrateId);
        }

        @Override
        public void onBitrateChanged(int bitrateId) {
            if (mCallback != null)
                mCallback.onBitrateChanged(bitrateId);
        }

        @Override
        public void onBitrateSwitched(DataType.IdBitrate bitrate) {
            if (mCallback != null)
                mCallback.onBitrateSwitched(bitrate);
        }

        @Override
        public void onAudioStreamLoaded(List<DataType.IdLanguage> streams, int current) {
            if (mCallback != null)
                mCallback.onAudioStreamLoaded(streams, current);
        }

        @Override
        public void onAudioStreamSwitched(DataType.IdLanguage stream) {
            if (mCallback != null)
                mCallback.onAudioStreamSwitched(stream);
        }

        @Override
        public void onDebugModeChanged(boolean debug) {
            if (mCallback != null)
                mCallback.onDebugModeChanged(debug);
        }

        @Override
        public void onBufferStateChanged(boolean buffering) {
            if (mCallback != null)
                mCallback.onBufferStateChanged(buffering);
        }

        @Override
        public void onBufferTime(long millis) {
            if (mCallback != null)
                mCallback.onBufferTime(millis);
        }

        @Override
        public void onClosedCaptionDetected(int CCChannel) {
            if (mCallback != null)
                mCallback.onClosedCaptionDetected(CCChannel);
        }

        @Override
        public void onClosedCaptionSwitched(int CCChannel) {
            if (mCallback != null)
                mCallback.onClosedCaptionSwitched(CCChannel);
        }

        @Override
        public void onVideoSizeChanged(int width, int height) {
            if (mCallback != null)
                mCallback.onVideoSizeChanged(width, height);
        }

        @Override
        public void onConnectionChanged(MediaConnection mediaConnection, boolean mediaConnectionEnabled) {
            if (mCallback != null)
                mCallback.onConnectionChanged(mediaConnection, mediaConnectionEnabled);
        }

        @Override
        public void onConnectionStatusUpdated() {
            if (mCallback != null)
                mCallback.onConnectionStatusUpdated();
        }

        @Override
        public void onAdvertisementStart(MediaAdvertisement mediaAdvertisement) {
            if (mCallback != null)
                mCallback.onAdvertisementStart(mediaAdvertisement);
        }

        @Override
        public void onAdvertisementPrepared(MediaAdvertisement mediaAdvertisement) {
            if (mCallback != null)
                mCallback.onAdvertisementPrepared(mediaAdvertisement);
        }

        @Override
        public void onAdvertisementStop(MediaAdvertisement mediaAdvertisement) {
            if (mCallback != null)
                mCallback.onAdvertisementStop(mediaAdvertisement);
        }

        @Override
        public void onReset(boolean opening) {
            if (mCallback != null)
                mCallback.onReset(opening);
        }

        @Override
        public void onRelease(boolean opening) {
            if (mCallback != null)
                mCallback.onRelease(opening);
        }
    }

    /**
     * No-op base class so that a subclass overrides only the events it needs.
     */
    abstract class SimpleCallback implements Callback {

        @Override
        public void onDecoderChanged(int decoder) {
            //empty
        }

        @Override
        public void onOpen(MediaRequest mediaRequest) {
            //empty
        }

        @Override
        public void onPreparing(MediaRequest mediaRequest) {
            //empty
        }

        @Override
        public void onResume(boolean fromPause) {
            //empty
        }

        @Override
        public void onPause(boolean fromResume) {
            //empty
        }

        @Override
        public void onSeek(long seekPosition) {
            //empty
        }

        @Override
        public void onSeekLive() {
            //empty
        }

        @Override
        public void onSeekCompleted() {
            //empty
        }

        @Override
        public void onSeekRangeChanged(DataType.SeekRange seekRange) {
            //empty
        }

        @Override
        public void onBitrateLoaded(List<DataType.IdBitrate> bitrates, int bitrateId) {
            //empty
        }

        @Override
        public void onBitrateChanged(int bitrateId) {
            //empty
        }

        @Override
        public void onBitrateSwitched(DataType.IdBitrate bitrate) {
            //empty
        }

        @Override
        public void onAudioStreamLoaded(List<DataType.IdLanguage> streams, int current) {
            //empty
        }

        @Override
        public void onAudioStreamSwitched(DataType.IdLanguage stream) {
            //empty
        }

        @Override
        public void onDebugModeChanged(boolean debug) {
            //empty
        }

        @Override
        public void onBufferStateChanged(boolean buffering) {
            //empty
        }

        @Override
        public void onBufferTime(long millis) {
            //empty
        }

        @Override
        public void onClosedCaptionDetected(int CCChannel) {
            //empty
        }

        @Override
        public void onClosedCaptionSwitched(int CCChannel) {
            //empty
        }

        @Override
        public void onVideoSizeChanged(int width, int height) {
            //empty
        }

        @Override
        public void onConnectionChanged(MediaConnection mediaConnection, boolean mediaConnectionEnabled) {
            //empty
        }

        @Override
        public void onConnectionStatusUpdated() {
            //empty
        }

        @Override
        public void onAdvertisementStart(MediaAdvertisement mediaAdvertisement) {
            //empty
        }

        @Override
        public void onAdvertisementPrepared(MediaAdvertisement mediaAdvertisement) {
            //empty
        }

        @Override
        public void onAdvertisementStop(MediaAdvertisement mediaAdvertisement) {
            //empty
        }

        @Override
        public void onReset(boolean opening) {
            //empty
        }

        @Override
        public void onRelease(boolean opening) {
            //empty
        }
    }
}
