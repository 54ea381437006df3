/*
 * Runs one media at a time through a state machine kept in mState and mPlayer. An open first
 * resets whatever is open and may hand control to the advertisement. It then builds a player for
 * the chosen decoder, configures it from the stored settings and prepares it. The player's
 * prepared, completion and error events move the state on, while pause, resume and seek act
 * according to the current state. Events from any player other than the current one are dropped,
 * so a replaced player cannot disturb the new media. A handler timer polls the position for
 * buffering detection and position listeners, and a media connection swaps in a remote control
 * wrapped as a player back end.
 */
package com.garlavo.media.control;

import android.content.Context;
import android.os.Build;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.SurfaceHolder;

import com.garlavo.media.control.assist.BufferStateMonitor;
import com.garlavo.media.control.assist.HandlerTimer;
import com.garlavo.media.core.AbstractPlayer;
import com.garlavo.media.core.ClosedCaptionRender;
import com.garlavo.media.core.DataType;
import com.garlavo.media.core.NeuPlayer;
import com.garlavo.media.core.NLog;
import com.garlavo.media.core.Util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The engine behind {@link VideoView} and {@link AudioService}: it owns one {@link NeuPlayer} per
 * opened media, drives the player states and the {@link MediaControl.Callback} events, plays the
 * advertisement before or after preparing, feeds the analytics tracker, and picks the decoder by
 * the {@link MediaStrategy}. Without the native engine every decoder falls back to the system
 * MediaPlayer (decoder 1). All calls and events run on the thread that created it, the main one.
 */
public final class MediaPlayerManager implements MediaControl {

    public static final String TAG = "MediaPlayerManager";

    /**
     * Buffering is inferred from the position while playing, checked this often.
     */
    private static final long BUFFER_CHECK_INTERVAL = 500;

    /**
     * Whether the native engine loaded, tried once per process.
     */
    private static Boolean sEngineAvailable;

    /**
     * Empty callback used whenever none is set, so every event can call mCallback without a null
     * check.
     */
    private static final Callback NO_CALLBACK = new SimpleCallback() {
    };

    private final Context mContext;
    /**
     * mDefaultConfigurator is what setConfigurator(null) falls back to; mConfigurator is the one
     * read for sessions, strategy and defaults.
     */
    private final MediaConfigurator mDefaultConfigurator;
    private MediaConfigurator mConfigurator;
    /**
     * Per-player strategy override; when it is null, getMediaStrategy reads the configurator's
     * strategy instead.
     */
    private MediaStrategy mMediaStrategy;

    /**
     * The current player, against which every player event is compared. Only reset clears it;
     * after completion or an error it still holds the stopped player.
     */
    private NeuPlayer mPlayer;
    /**
     * One of the STATE_ constants; together with mPlayer it decides which calls act, see
     * isInPlaybackState.
     */
    private int mState = STATE_IDLE;
    /**
     * Last decoder handed to a player. It survives reset, so onDecoderChanged fires only when a
     * new choice differs from the previous open's.
     */
    private int mDecoder = DECODER_UNSPECIFIED;
    private MediaRequest mMediaRequest;
    /**
     * Position for the next prepare, set by a restart, by seeking a completed media or by seeking
     * before any player exists; it takes priority over the request's own seek.
     */
    private Long mPendingSeek;
    /**
     * Taken just before prepareAsync so the tracker gets the time the prepare itself took.
     */
    private long mPrepareStartTime;
    /**
     * Whether onMediaReady starts playback: open sets it, pauseMedia while preparing clears it,
     * and resumeMedia sets it again.
     */
    private boolean mPlayWhenPrepared;
    /**
     * True only when playback was held back or paused because the media was disabled, so enabling
     * it again resumes; a user pause clears it.
     */
    private boolean mPausedByDisabled;
    /**
     * Last reliable position, kept after the player is gone so restarts and getCurrentPosition
     * still have a value.
     */
    private long mLastPosition;
    /**
     * Live flag as last read from the player; cleared on every open.
     */
    private boolean mLive;
    /**
     * Owned by the manager and handed out by getSeekRange itself, so callers holding it see later
     * updates.
     */
    private final DataType.SeekRange mSeekRange = new DataType.SeekRange();
    /**
     * Error of the last failed open, cleared by the next open.
     */
    private MediaError mLastError;

    /**
     * The fields from here to the caption render are settings kept across opens and pushed into
     * every new player in preparePlayer; most setters also apply them to the current player at
     * once.
     */
    private boolean mMute;
    private boolean mScreenOnWhilePlaying = true;
    private boolean mFullScreen;
    private boolean mDebugMode;
    private boolean mMediaEnabled = true;
    private boolean mSupportPlayInBackground;
    /**
     * Headers and timeouts reach only players created after they are set.
     */
    private Map<String, String> mRequestHeaders;
    /**
     * Connect, read and write timeouts in that order, passed as they are to setHttpTimeout.
     */
    private int[] mRequestTimeout;
    private String mKeyRedirectUrl;
    private byte[] mKeyRedirect;
    /**
     * These three start at sentinel values meaning no setting, and preparePlayer only calls the
     * player when a value differs from them.
     */
    private int mDefaultBitrate = BITRATE_ID_AUTO;
    private int mMinBandwidth = BANDWIDTH_AUTO;
    private int mMaxBandwidth = BANDWIDTH_NO_LIMIT;
    /**
     * Bit set of RESTART_CONDITION_ flags, checked after switching bitrate or audio stream.
     */
    private int mRestartConditions;
    private SurfaceHolder mSurfaceHolder;
    private ClosedCaptionRender mClosedCaptionRender;

    /**
     * Never null: setCallback maps null to NO_CALLBACK.
     */
    private Callback mCallback = NO_CALLBACK;
    private OnPreparedListener mOnPreparedListener;
    private OnCompletionListener mOnCompletionListener;
    private OnErrorListener mOnErrorListener;
    private OnFullScreenChangedListener mOnFullScreenChangedListener;
    private OnID3DataStreamUpdateListener mOnID3DataStreamUpdateListener;
    private OnRequestRestartListener mOnRequestRestartListener;
    private OnCodecInformationReadyListener mOnCodecInformationReadyListener;

    /**
     * Each listener with its interval and the time it was last called.
     */
    private final Map<OnPositionUpdateListener, long[]> mPositionListeners = new LinkedHashMap<>();

    /**
     * mAdvertisementPlaying follows the start and stop events, mAdvertisementNotified records that
     * the advertisement was told of a media and must be told of its release, and
     * mAfterAdvertisement is the step run once it stops.
     */
    private MediaAdvertisement mAdvertisement;
    /**
     * Bit set of AD_MODE_ values; by default the advertisement only plays before preparing.
     */
    private int mAdvertisementMode = AD_MODE_BEFORE_PREPARING;
    private boolean mAdvertisementPlaying;
    private boolean mAdvertisementNotified;
    private Runnable mAfterAdvertisement;

    private MediaAnalytics mMediaAnalytics;
    /**
     * Tracker for the current open, created in open and destroyed in reset; stays null when no
     * analytics is set.
     */
    private MediaAnalytics.MediaTracker mTracker;

    private MediaConnection mMediaConnection;
    /**
     * Last seen enabled state of the connection, so only real changes restart the media.
     */
    private boolean mMediaConnectionEnabled;

    /**
     * Drives updatePosition; the delay it returns schedules the next tick.
     */
    private final HandlerTimer mPositionTimer = new HandlerTimer() {
        @Override
        protected long onUpdate() {
            return updatePosition();
        }
    };

    /**
     * Reports buffering found from position movement; when buffering ends, its elapsed time goes
     * to the tracker.
     */
    private final BufferStateMonitor mBufferStateMonitor = new BufferStateMonitor() {
        @Override
        public void onBufferStateChanged(boolean buffering, long elapse) {
            mCallback.onBufferStateChanged(buffering);
            if (!buffering && mTracker != null) {
                mTracker.trackOnBufferTime(elapse);
            }
        }
    };

    /**
     * Bridges the advertisement's events to the manager callback and runs the pending step when it
     * stops.
     */
    private final MediaAdvertisement.Callback mAdvertisementCallback = new MediaAdvertisement.Callback() {
        @Override
        public void onAdvertisementPrepared(MediaAdvertisement advertisement) {
            mCallback.onAdvertisementPrepared(advertisement);
        }

        @Override
        public void onAdvertisementStart(MediaAdvertisement advertisement) {
            mAdvertisementPlaying = true;
            mCallback.onAdvertisementStart(advertisement);
        }

        @Override
        public void onAdvertisementStop(MediaAdvertisement advertisement) {
            mAdvertisementPlaying = false;
            // The pending step is taken and cleared before the callback runs, so it runs at most
            // once, and a step set from inside onAdvertisementStop, for example by
            // openAdvertisement, is not lost.
            Runnable next = mAfterAdvertisement;
            mAfterAdvertisement = null;
            mCallback.onAdvertisementStop(advertisement);
            if (next != null) {
                next.run();
            }
        }
    };

    /**
     * Any change of the connection is rechecked through updateMediaConnection, which ignores
     * changes that leave the enabled state as it was.
     */
    private final MediaConnection.OnConnectionChangedListener mOnConnectionChangedListener = new MediaConnection.OnConnectionChangedListener() {
        @Override
        public void onConnectionChanged(MediaConnection connection) {
            updateMediaConnection();
        }
    };

    private MediaPlayerManager(Context context, MediaConfigurator configurator) {
        // Only the application context is kept, so the manager does not hold on to the component's
        // context that created it.
        mContext = context.getApplicationContext();
        mDefaultConfigurator = configurator;
        mConfigurator = configurator;
    }

    /**
     * Each factory gives the manager its own transient configurator, which is also what
     * setConfigurator(null) returns to.
     */
    public static MediaPlayerManager newVideoInstance(Context context) {
        return new MediaPlayerManager(context, MediaConfigurator.TransientMediaConfigurator.newVideoInstance(context));
    }

    public static MediaPlayerManager newAudioInstance(Context context) {
        return new MediaPlayerManager(context, MediaConfigurator.TransientMediaConfigurator.newAudioInstance(context));
    }

    /**
     * Debugging lets the engine log everything; otherwise only warnings and errors.
     */
    public static void setDebugging(boolean debugging) {
        // Warning and error levels are OR-ed together as a bit mask of log levels.
        NLog.setLevel(debugging ? DataType.LogLevel_All : DataType.LogLevel_Error | DataType.LogLevel_Warning);
    }

    public void setCallback(Callback callback) {
        mCallback = callback != null ? callback : NO_CALLBACK;
    }

    public void setClosedCaptionRender(ClosedCaptionRender render) {
        // Stored for players created later, and applied to the current one at once.
        mClosedCaptionRender = render;
        if (mPlayer != null) {
            mPlayer.setClosedCaptionRender(render);
        }
    }

    /**
     * With background play, a disabled media (screen off, view hidden) keeps playing.
     */
    public void setSupportPlayInBackground(boolean supportPlayInBackground) {
        // Read by canPlay; changing it neither pauses nor resumes by itself.
        mSupportPlayInBackground = supportPlayInBackground;
    }

    public void bindSurface(SurfaceHolder holder) {
        // Stored so preparePlayer attaches it to every new player.
        mSurfaceHolder = holder;
        if (mPlayer != null) {
            mPlayer.setDisplay(holder);
        }
    }

    /**
     * @param rebuilding true when the surface is replaced by a new one, false when it went away
     */
    public void unbindSurface(boolean rebuilding) {
        // Clears the stored holder and detaches the current player; a new holder arrives through
        // bindSurface.
        if (mSurfaceHolder != null) {
            mSurfaceHolder = null;
            if (mPlayer != null) {
                mPlayer.setDisplay(null);
            }
        }
    }

    @Override
    public int getCurrentDecoder() {
        return mDecoder;
    }

    @Override
    public NeuPlayer getRawPlayer() {
        return mPlayer;
    }

    // Opening and the player's events.

    @Override
    public void openMedia(MediaRequest request) throws NullPointerException {
        // A null request is refused before anything is reset, so the open media keeps playing.
        if (request == null) {
            throw new NullPointerException("Request must not be null.");
        }
        open(request, null);
    }

    @Override
    public void restartMedia() {
        MediaRequest request = mMediaRequest;
        if (request != null) {
            // A stream that stopped halfway goes on where it was; live and finished ones restart.
            Long position = null;
            // Example: an archive paused at 42000 reopens with a pending seek of 42000; a live
            // stream, a completed or released media, or a position of 0 reopens with no pending
            // seek, so the request's own seek applies.
            if (!mLive && mState != STATE_COMPLETED && mState != STATE_IDLE && mLastPosition > 0) {
                position = mLastPosition;
            }
            open(request, position);
        }
    }

    private void open(MediaRequest request, Long seek) {
        // reset(true) reports the old media as released for an open and clears its tracker and
        // advertisement state before any field is reused.
        reset(true);
        mMediaRequest = request;
        // Per-open state starts over here; settings fields are kept.
        mPendingSeek = seek;
        mLastError = null;
        mLastPosition = 0;
        mLive = false;
        mPlayWhenPrepared = true;
        mPausedByDisabled = false;
        // Starts a new configurator session, whose language and caption choices are read later in
        // preparePlayer and onMediaReady.
        getConfigurator().beginSession();
        if (mMediaAnalytics != null) {
            mTracker = mMediaAnalytics.createTracker(this);
        }
        // The state is PREPARING during a before-preparing advertisement too, so pause, resume and
        // seek treat the media as preparing while no player exists yet.
        mState = STATE_PREPARING;
        if (mTracker != null) {
            mTracker.trackOpen();
        }
        mCallback.onOpen(request);
        // With a before-preparing advertisement, building the player waits until the advertisement
        // stops and runs the stored step.
        if (isAdvertisementEnabled(request, AD_MODE_BEFORE_PREPARING)) {
            mAfterAdvertisement = new Runnable() {
                @Override
                public void run() {
                    preparePlayer();
                }
            };
            mAdvertisementNotified = true;
            mAdvertisement.onMediaOpen(request);
        } else {
            preparePlayer();
        }
    }

    private void preparePlayer() {
        MediaRequest request = mMediaRequest;
        String dataSource = request.getDataSource();
        // An empty source fails here with no player. mp and mPlayer are both null, so
        // onPlayerError's current-player check passes and the error is reported.
        if (TextUtils.isEmpty(dataSource)) {
            onPlayerError(null, MEDIA_ERROR_UNKNOWN, DataType.ERROR_EXTRA_NO_STREAM, "No data source.");
            return;
        }
        int decoder = chooseDecoder();
        NeuPlayer player = createPlayer(decoder, request);
        // Only the connection decoder can give null, when the remote side offers no control; the
        // media then plays locally on DECODER_NATIVE_HARDWARE.
        if (player == null) {
            decoder = DECODER_NATIVE_HARDWARE;
            player = createPlayer(decoder, request);
        }
        // The decoder callback fires only on a real change, including a fallback from the
        // connection.
        if (mDecoder != decoder) {
            mDecoder = decoder;
            mCallback.onDecoderChanged(decoder);
        }
        // Made current before configuration, so events it raises from here on pass the
        // current-player check.
        mPlayer = player;

        MediaConfigurator configurator = getConfigurator();
        // All configuration happens before prepareAsync; values still at their defaults are not
        // sent.
        player.setDataSource(dataSource, mRequestHeaders);
        if (mRequestTimeout != null) {
            player.setHttpTimeout(mRequestTimeout[0], mRequestTimeout[1], mRequestTimeout[2]);
        }
        if (mKeyRedirectUrl != null) {
            player.setKeyRedirect(mKeyRedirectUrl, mKeyRedirect);
        }
        if (configurator.getSessionLanguage() != null) {
            player.setDefaultLanguage(configurator.getSessionLanguage(), configurator.getSessionLanguageName());
        }
        if (mDefaultBitrate != BITRATE_ID_AUTO) {
            player.setDefaultBitrate(mDefaultBitrate);
        }
        if (mMinBandwidth != BANDWIDTH_AUTO || mMaxBandwidth != BANDWIDTH_NO_LIMIT) {
            player.setBandwidthRange(mMinBandwidth, mMaxBandwidth);
        }
        player.setClosedCaptionRender(mClosedCaptionRender);
        player.setScreenOnWhilePlaying(mScreenOnWhilePlaying);
        player.mute(mMute);
        if (mSurfaceHolder != null) {
            player.setDisplay(mSurfaceHolder);
        }
        // A pending seek from a restart or an early seekTo wins over the request's seek, and is
        // set before preparing so playback begins there.
        Long seek = mPendingSeek != null ? mPendingSeek : request.getSeekWhenPrepared();
        if (seek != null) {
            player.seekTo(seek);
        }

        // Set again because the advertisement step may run long after open.
        mState = STATE_PREPARING;
        mPrepareStartTime = SystemClock.elapsedRealtime();
        mCallback.onPreparing(request);
        if (mTracker != null) {
            mTracker.trackPreparing();
        }
        // The outcome arrives through onPlayerPrepared or onPlayerError.
        player.prepareAsync();
    }

    /**
     * The media connection wins; otherwise the strategy's decoder, where the GarlaVo decoders
     * need the native engine and hardware decoding an SDK inside the strategy's range.
     */
    private int chooseDecoder() {
        // Example: a strategy preferring DECODER_GARLAVO_HARDWARE with a hardware range of 16 to
        // 19, on SDK 21 with the engine loaded, gives DECODER_GARLAVO_SOFTWARE.
        if (isMediaConnectionEnabled()) {
            return DECODER_CONNECTION;
        }
        MediaStrategy strategy = getMediaStrategy();
        int preferred = strategy.preferredDecoder;
        // A failed engine load sends every choice to DECODER_NATIVE_HARDWARE, whatever the
        // strategy prefers.
        if (preferred == DECODER_NATIVE_HARDWARE || !isEngineAvailable(mContext)) {
            return DECODER_NATIVE_HARDWARE;
        }
        int sdk = Build.VERSION.SDK_INT;
        // Both bounds of the SDK range are inclusive.
        boolean hardware = sdk >= strategy.minHardwareDecoderSDK && sdk <= strategy.maxHardwareDecoderSDK;
        if (preferred == DECODER_GARLAVO_SOFTWARE || !hardware) {
            return DECODER_GARLAVO_SOFTWARE;
        }
        return DECODER_GARLAVO_HARDWARE;
    }

    private static boolean isEngineAvailable(Context context) {
        if (sEngineAvailable == null) {
            // Tried once and cached in a static for the whole process; init is only called when
            // the library loaded.
            sEngineAvailable = NeuPlayer.loadLibrary(context) && NeuPlayer.init();
            if (!sEngineAvailable) {
                NLog.w(TAG, "The native engine is not available, the system player plays instead.");
            }
        }
        return sEngineAvailable;
    }

    /**
     * Returns null when the connection gives no remote control.
     */
    private NeuPlayer createPlayer(int decoder, MediaRequest request) {
        final NeuPlayer player;
        switch (decoder) {
            // Only this case can return null; every other decoder always yields a player.
            case DECODER_CONNECTION:
                MediaConnection.RemoteControl remote = mMediaConnection.getRemoteControl(this, request);
                if (remote == null) {
                    return null;
                }
                // RemotePlayer wraps the remote control so the rest of the manager drives it like
                // any other player.
                player = new NeuPlayer(new RemotePlayer(remote));
                break;
            case DECODER_GARLAVO_HARDWARE:
                player = new NeuPlayer(DataType.PlayerType.GarlaVoAuto);
                break;
            case DECODER_GARLAVO_SOFTWARE:
                player = new NeuPlayer(DataType.PlayerType.GarlaVoSoftware);
                break;
            default:
                player = new NeuPlayer(DataType.PlayerType.Native);
                break;
        }
        // Each listener below ignores players that are no longer current, so a stopped or replaced
        // player cannot report into the new media.
        player.setOnPreparedListener(new NeuPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(NeuPlayer mp) {
                onPlayerPrepared(mp);
            }
        });
        player.setOnCompletionListener(new NeuPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(NeuPlayer mp) {
                onPlayerCompletion(mp);
            }
        });
        player.setOnErrorListener(new NeuPlayer.OnErrorListener() {
            @Override
            public void onError(NeuPlayer mp, int what, int extra, String message) {
                onPlayerError(mp, what, extra, message);
            }

            @Override
            public boolean onDownloadError(NeuPlayer mp, DataType.DownloadError downloadError) {
                // Download errors are only logged here; failures that end playback arrive through
                // onError.
                NLog.w(TAG, "Download error: " + downloadError);
                return false;
            }
        });
        player.setOnVideoSizeChangedListener(new NeuPlayer.OnVideoSizeChangedListener() {
            @Override
            public void onVideoSizeChanged(NeuPlayer mp, int width, int height) {
                if (mp == mPlayer) {
                    mCallback.onVideoSizeChanged(width, height);
                }
            }
        });
        player.setOnSeekCompletedListener(new NeuPlayer.OnSeekCompletedListener() {
            @Override
            public void onSeekCompleted(NeuPlayer mp) {
                if (mp == mPlayer) {
                    mCallback.onSeekCompleted();
                    if (mTracker != null) {
                        mTracker.trackSeekCompleted();
                    }
                }
            }
        });
        player.setOnSeekRangeChangedListener(new NeuPlayer.OnSeekRangeChangedListener() {
            @Override
            public void onSeekRangeChanged(NeuPlayer mp, DataType.SeekRange range) {
                if (mp == mPlayer) {
                    mCallback.onSeekRangeChanged(range);
                }
            }
        });
        player.setOnBitrateChangedListener(new NeuPlayer.OnBitrateChangedListener() {
            @Override
            public void onBitrateChanged(NeuPlayer mp, int bitrateId) {
                if (mp == mPlayer) {
                    mCallback.onBitrateChanged(bitrateId);
                    if (mTracker != null) {
                        mTracker.trackBitrateChanged(bitrateId);
                    }
                }
            }
        });
        player.setOnClosedCaptionDetectedListener(new NeuPlayer.OnClosedCaptionDetectedListener() {
            @Override
            public void onClosedCaptionDetected(NeuPlayer mp, boolean hasClosedCaption) {
                if (mp == mPlayer && hasClosedCaption) {
                    // The one-argument form reads the channel from the player; a report of no
                    // caption is not forwarded.
                    mCallback.onClosedCaptionDetected(mp.closedCaptionChannel());
                }
            }

            @Override
            public void onClosedCaptionDetected(NeuPlayer mp, int channel, boolean hasClosedCaption) {
                if (mp == mPlayer && hasClosedCaption) {
                    mCallback.onClosedCaptionDetected(channel);
                }
            }
        });
        player.setOnID3DataStreamListener(new NeuPlayer.OnID3DataStreamListener() {
            @Override
            public void onID3DataStream(NeuPlayer mp, long dts, long sequence, byte[] data, int length) {
                OnID3DataStreamUpdateListener listener = mOnID3DataStreamUpdateListener;
                if (mp == mPlayer && listener != null) {
                    listener.onID3DataStreamUpdate(dts, length, data, (int) sequence);
                }
            }
        });
        player.setOnBufferTimeListener(new NeuPlayer.OnBufferTimeListener() {
            @Override
            public void onBufferTime(NeuPlayer mp, long bufferTime) {
                if (mp == mPlayer) {
                    mCallback.onBufferTime(bufferTime);
                    if (mTracker != null) {
                        mTracker.trackOnBufferTime(bufferTime);
                    }
                }
            }
        });
        player.setOnCodecInformationListener(new NeuPlayer.OnCodecInformationListener() {
            @Override
            public void onCodecInformationReady(NeuPlayer mp) {
                if (mp == mPlayer) {
                    // The information is read once and the same map goes to both the tracker and
                    // the listener.
                    Map<String, String> information = getCodecInformation();
                    if (mTracker != null) {
                        mTracker.trackCodecInformationReady(information);
                    }
                    OnCodecInformationReadyListener listener = mOnCodecInformationReadyListener;
                    if (listener != null) {
                        listener.onCodecInformationReady(information);
                    }
                }
            }
        });
        return player;
    }

    private void onPlayerPrepared(NeuPlayer mp) {
        // A late prepare from an old player, or one arriving after an error or reset, is dropped;
        // only PREPARING moves to PREPARED.
        if (mp != mPlayer || mState != STATE_PREPARING) {
            return;
        }
        mState = STATE_PREPARED;
        // Read here because the player only knows whether the stream is live once prepared.
        mLive = mp.isLive();
        if (mTracker != null) {
            // Time since preparePlayer took its start time, just before prepareAsync.
            mTracker.trackPrepared(SystemClock.elapsedRealtime() - mPrepareStartTime);
        }
        MediaRequest request = mMediaRequest;
        // With an after-preparing advertisement the state stays PREPARED while it plays;
        // resumeMedia then sees the pending step and only marks the media to play.
        if (isAdvertisementEnabled(request, AD_MODE_AFTER_PREPARING)) {
            mAfterAdvertisement = new Runnable() {
                @Override
                public void run() {
                    onMediaReady();
                }
            };
            mAdvertisementNotified = true;
            mAdvertisement.onMediaPrepared(request, getDuration());
        } else {
            onMediaReady();
        }
    }

    /**
     * The media is prepared and any advertisement is over: the streams are announced and playback
     * starts unless a pause came first.
     */
    private void onMediaReady() {
        NeuPlayer player = mPlayer;
        if (player == null || mState != STATE_PREPARED) {
            return;
        }
        // Selectors are only fed real choices, so on the system player they stay empty.
        List<DataType.IdBitrate> bitrates = player.getBitrates();
        if (!bitrates.isEmpty()) {
            mCallback.onBitrateLoaded(bitrates, player.getBitrateId());
        }
        List<DataType.IdLanguage> streams = player.getAudioStreams();
        if (!streams.isEmpty()) {
            mCallback.onAudioStreamLoaded(streams, player.getAudioStreamId());
        }
        // The session's caption channel is selected before announcing, so onClosedCaptionDetected
        // reports the channel actually in use.
        if (player.hasClosedCaption()) {
            int channel = getConfigurator().getSessionClosedCaption();
            if (channel != CLOSED_CAPTION_CHANNEL_OFF) {
                player.selectClosedCaption(channel);
            }
            mCallback.onClosedCaptionDetected(player.closedCaptionChannel());
        }
        // The prepared listener runs before playback starts and may pause, release or reopen; the
        // checks below see the result.
        OnPreparedListener listener = mOnPreparedListener;
        if (listener != null) {
            listener.onPrepared();
        }
        // Rechecked because the listener may have released, reopened or paused the media.
        if (mPlayer == player && mState == STATE_PREPARED && mPlayWhenPrepared) {
            if (canPlay()) {
                start(false);
            } else {
                // Held back only because the media is disabled; setMediaEnabled(true) later
                // resumes it.
                mPausedByDisabled = true;
            }
        }
        // Started even when playback is held back, so position listeners get updates while
        // prepared or paused.
        startPositionUpdates();
    }

    private void onPlayerCompletion(NeuPlayer mp) {
        // The system player also completes after an error, which is already reported.
        if (mp != mPlayer || mState == STATE_ERROR || mState == STATE_IDLE) {
            return;
        }
        // The range is read before the state changes, since updatePlaybackRange only reads the
        // player in a playback state. The last position then becomes the end, which
        // getCurrentPosition reports after completion.
        updatePlaybackRange();
        mLastPosition = mSeekRange.endTime;
        mState = STATE_COMPLETED;
        mBufferStateMonitor.release();
        // The player is stopped but stays in mPlayer; COMPLETED keeps it out of isInPlaybackState.
        destroyPlayer(mp);
        if (mTracker != null) {
            mTracker.trackCompletion();
        }
        OnCompletionListener listener = mOnCompletionListener;
        if (listener != null) {
            listener.onCompletion();
        }
    }

    private void onPlayerError(NeuPlayer mp, int what, int extra, String message) {
        if (mp != mPlayer || mState == STATE_ERROR || mState == STATE_IDLE) {
            return;
        }
        OnRequestRestartListener restartListener = mOnRequestRestartListener;
        // The restart listener gets null for live streams and the last position otherwise.
        // Returning true reopens instead of reporting, for example an archive failing at 42000
        // reopens at 42000.
        if (restartListener != null && restartListener.onRequestRestart(mLive ? null : mLastPosition)) {
            restartMedia();
            return;
        }
        // Kept for getLastError and getDebugInformation until the next open.
        MediaError error = new MediaError();
        error.what = what;
        error.extra = extra;
        error.message = message;
        mLastError = error;
        mState = STATE_ERROR;
        mBufferStateMonitor.release();
        // mp is null when preparePlayer failed before creating a player.
        if (mp != null) {
            destroyPlayer(mp);
        }
        if (mTracker != null) {
            mTracker.trackError(true);
        }
        OnErrorListener listener = mOnErrorListener;
        if (listener != null) {
            listener.onError(message);
        }
    }

    /**
     * Stopping also ends the player's position task; a player in an error state may refuse the
     * stop, and is then only released.
     */
    private static void destroyPlayer(NeuPlayer player) {
        try {
            player.stop();
        } catch (IllegalStateException e) {
            player.release();
        }
    }

    /**
     * Stops whatever is open. Nothing is reported when nothing was open.
     */
    private void reset(boolean opening) {
        // Nothing open means no player, IDLE state and no pending advertisement step; then no
        // events fire, so a release after a release reports nothing.
        if (mPlayer == null && mState == STATE_IDLE && mAfterAdvertisement == null) {
            return;
        }
        // The pending step is dropped, so an advertisement stopping later cannot prepare or start
        // the old media.
        mAfterAdvertisement = null;
        if (mAdvertisementNotified) {
            mAdvertisementNotified = false;
            mAdvertisement.onMediaRelease();
        }
        mCallback.onReset(opening);
        if (mTracker != null) {
            mTracker.trackReset(opening);
        }
        NeuPlayer player = mPlayer;
        // mPlayer is cleared before stopping, so any event the old player raises during stop fails
        // the current-player check.
        mPlayer = null;
        if (player != null) {
            destroyPlayer(player);
        }
        mState = STATE_IDLE;
        mBufferStateMonitor.release();
        // The timer is stopped directly; updatePosition would otherwise stop it only on its next
        // tick.
        mPositionTimer.stopUpdate();
        mCallback.onRelease(opening);
        // The tracker is cleared before trackRelease and destroyed last, so it receives no calls
        // after its release.
        MediaAnalytics.MediaTracker tracker = mTracker;
        if (tracker != null) {
            mTracker = null;
            tracker.trackRelease(opening);
            if (mMediaAnalytics != null) {
                mMediaAnalytics.destroyTracker(tracker);
            }
        }
    }

    private void start(boolean fromPause) {
        // Precondition: mPlayer is set. Callers only reach here in PREPARED or PAUSED.
        mPlayer.start();
        mState = STATE_PLAYING;
        mBufferStateMonitor.resume();
        mCallback.onResume(fromPause);
        if (mTracker != null) {
            mTracker.trackResume(true);
        }
        startPositionUpdates();
    }

    private boolean canPlay() {
        // Background play lets a disabled media keep playing.
        return mMediaEnabled || mSupportPlayInBackground;
    }

    private boolean isInPlaybackState() {
        // PREPARING is excluded: the player may not answer position or range queries until it is
        // prepared.
        return mPlayer != null
                && (mState == STATE_PREPARED || mState == STATE_PLAYING || mState == STATE_PAUSED);
    }

    private boolean isAdvertisementEnabled(MediaRequest request, int mode) {
        // Example: with mode AD_MODE_BEFORE_PREPARING and a query for AD_MODE_AFTER_PREPARING the
        // bit test fails. A null request counts as allowing the advertisement.
        return mAdvertisement != null && (mAdvertisementMode & mode) != 0
                && (request == null || request.isAdvertisementEnabled());
    }

    @Override
    public void releaseMedia() {
        reset(false);
    }

    @Override
    public void pauseMedia() {
        // A user pause always clears the disabled mark, so enabling the media later does not
        // override it.
        mPausedByDisabled = false;
        if (mState == STATE_PLAYING) {
            pause();
        } else if (mState == STATE_PREPARING || mState == STATE_PREPARED) {
            // There is no playing player to pause yet; onMediaReady then skips the start.
            mPlayWhenPrepared = false;
        }
    }

    private void pause() {
        mPlayer.pause();
        mState = STATE_PAUSED;
        mBufferStateMonitor.pause();
        mCallback.onPause(true);
        if (mTracker != null) {
            mTracker.trackPause(true);
        }
    }

    /**
     * Also retries after an error, replays a completed media and reopens a released one.
     */
    @Override
    public void resumeMedia() {
        switch (mState) {
            case STATE_PREPARED:
            case STATE_PAUSED:
                // While an advertisement plays or its step is pending, resume only marks the media
                // to play once it is ready.
                if (!mAdvertisementPlaying && mAfterAdvertisement == null) {
                    if (canPlay()) {
                        // start gets true only when resuming from PAUSED, false for the first
                        // start after PREPARED.
                        start(mState == STATE_PAUSED);
                    } else {
                        mPausedByDisabled = true;
                    }
                } else {
                    mPlayWhenPrepared = true;
                }
                break;
            case STATE_PREPARING:
                mPlayWhenPrepared = true;
                break;
            case STATE_PLAYING:
                break;
            // IDLE, ERROR and COMPLETED reopen the last request; restartMedia does nothing without
            // one.
            default:
                restartMedia();
                break;
        }
    }

    @Override
    public void seekTo(long position) {
        if (isInPlaybackState()) {
            // The position is stored at once, so a restart before the seek completes reopens at
            // the new position.
            mPlayer.seekTo(position);
            mLastPosition = position;
            mCallback.onSeek(position);
            if (mTracker != null) {
                mTracker.trackSeek(position);
            }
        } else if (mState == STATE_PREPARING) {
            // During a before-preparing advertisement no player exists, so the position waits in
            // mPendingSeek for preparePlayer.
            if (mPlayer != null) {
                mPlayer.seekTo(position);
            } else {
                mPendingSeek = position;
            }
        } else if (mState == STATE_COMPLETED && mMediaRequest != null) {
            // A completed media is reopened at the requested position.
            open(mMediaRequest, position);
        }
    }

    @Override
    public void toLive() {
        // Only acts on a live stream in a playback state; otherwise the call is ignored.
        if (isInPlaybackState() && isLive()) {
            mPlayer.goLive();
            mCallback.onSeekLive();
        }
    }

    // Position updates and buffering.

    @Override
    public void addOnPositionUpdateListener(OnPositionUpdateListener listener)
            throws NullPointerException, IllegalArgumentException {
        addOnPositionUpdateListener(listener, DEFAULT_UPDATE_POSITION_INTERVAL);
    }

    @Override
    public void addOnPositionUpdateListener(OnPositionUpdateListener listener, long interval)
            throws NullPointerException, IllegalArgumentException {
        // Checked before the map is touched, so a bad call leaves the listeners unchanged.
        if (listener == null) {
            throw new NullPointerException("Listener must not be null.");
        }
        if (interval <= 0) {
            throw new IllegalArgumentException("Interval must be greater than 0.");
        }
        // Re-adding a listener replaces its interval and resets its last call to 0, so it fires on
        // the next tick; the LinkedHashMap keeps its first insertion order.
        mPositionListeners.put(listener, new long[]{interval, 0});
        startPositionUpdates();
    }

    @Override
    public void removeOnPositionUpdateListener(OnPositionUpdateListener listener) {
        // Removal does not stop the timer; while playing it keeps ticking for the buffer check.
        mPositionListeners.remove(listener);
    }

    private void startPositionUpdates() {
        // Only starts in a playback state; onMediaReady and start call this again once the media
        // becomes prepared or plays.
        if (isInPlaybackState() && !mPositionTimer.isUpdating()) {
            mPositionTimer.startUpdate();
        }
    }

    /**
     * One tick: buffering is checked while playing, and each listener is called once its own
     * interval has passed. Returns the delay to the next tick, or -1 to stop.
     */
    private long updatePosition() {
        // Outside a playback state the timer stops; onMediaReady or start restarts it.
        if (!isInPlaybackState()) {
            return HandlerTimer.INTERVAL_NONE;
        }
        long position = getCurrentPosition();
        long next = HandlerTimer.INTERVAL_NONE;
        // Only PLAYING feeds the buffer monitor and keeps a fixed check delay; in PREPARED or
        // PAUSED only listeners keep the timer alive.
        if (mState == STATE_PLAYING) {
            mBufferStateMonitor.updatePosition(position);
            next = BUFFER_CHECK_INTERVAL;
        }
        long now = SystemClock.uptimeMillis();
        // Iterates over a copy so a listener may add or remove listeners during its call.
        for (Map.Entry<OnPositionUpdateListener, long[]> entry : new ArrayList<>(mPositionListeners.entrySet())) {
            long[] times = entry.getValue();
            // Example: interval 1000 with last call 0 at uptime 5000 gives wait -4000, so the
            // listener is called now, its last call becomes 5000 and its next wait 1000; at uptime
            // 5400 the wait would be 600.
            long wait = times[1] + times[0] - now;
            if (wait <= 0) {
                times[1] = now;
                wait = times[0];
                entry.getKey().onPositionUpdate(position);
                // A listener may release or complete the media; the timer then stops without
                // calling the rest.
                if (!isInPlaybackState()) {
                    return HandlerTimer.INTERVAL_NONE;
                }
            }
            next = HandlerTimer.chooseInterval(next, wait);
        }
        return next;
    }

    @Override
    public boolean isBuffering() {
        // Either the position-based monitor or the player itself may report buffering; both count
        // only while PLAYING.
        return mState == STATE_PLAYING
                && (mBufferStateMonitor.isBuffering() || mPlayer.isBuffering());
    }

    // State queries.

    @Override
    public boolean isPlaying() {
        return mState == STATE_PLAYING;
    }

    @Override
    public boolean isCompleted() {
        return mState == STATE_COMPLETED;
    }

    @Override
    public MediaRequest getMediaRequest() {
        return mMediaRequest;
    }

    /**
     * 0 before preparing, the player's position while prepared, the end when completed, the last
     * known one otherwise.
     */
    @Override
    public long getCurrentPosition() {
        if (isInPlaybackState()) {
            // Negative readings leave the last position unchanged.
            long position = mPlayer.getCurrentPosition();
            if (position >= 0) {
                mLastPosition = position;
            }
        } else if (mState == STATE_PREPARING && mPlayer != null) {
            // While preparing, the reading is clamped at 0 and not stored, so a failed prepare
            // does not overwrite the position a restart uses.
            return Math.max(mPlayer.getCurrentPosition(), 0);
        }
        return mLastPosition;
    }

    /**
     * Copied into one range the manager owns, which keeps its last values once the media is
     * completed. The player is only asked while prepared, when its duration is known.
     */
    private void updatePlaybackRange() {
        if (isInPlaybackState()) {
            // The player's range is copied into mSeekRange, not kept.
            DataType.SeekRange range = mPlayer.getSeekRange();
            mSeekRange.setSeekRange(range.beginTime, range.endTime);
        }
    }

    @Override
    public DataType.SeekRange getSeekRange() {
        // Before preparing and after an error or release there is no range and null is returned.
        if (isInPlaybackState()) {
            updatePlaybackRange();
            return mSeekRange;
        }
        return mState == STATE_COMPLETED ? mSeekRange : null;
    }

    @Override
    public int getDuration() {
        DataType.SeekRange range = getSeekRange();
        // Example: a range of 10000 to 70000 gives 60000; no range gives 0.
        return range != null ? (int) (range.endTime - range.beginTime) : 0;
    }

    @Override
    public boolean isLive() {
        if (isInPlaybackState()) {
            // Refreshed from the player in a playback state; after completion the last value is
            // kept, and in any other state the answer is false.
            mLive = mPlayer.isLive();
        }
        return mLive && (isInPlaybackState() || mState == STATE_COMPLETED);
    }

    @Override
    public int getDataSourceType() {
        MediaRequest request = mMediaRequest;
        int type = request != null ? request.getDataSourceType() : DATA_SOURCE_TYPE_UNKNOWN;
        // A type set on the request wins over the one inferred from the player.
        return type != DATA_SOURCE_TYPE_UNKNOWN ? type : getSuggestedDataSourceType();
    }

    @Override
    public int getSuggestedDataSourceType() {
        if (isInPlaybackState() || mState == STATE_COMPLETED) {
            return isLive() ? DATA_SOURCE_TYPE_LIVE : DATA_SOURCE_TYPE_ARCHIVE;
        }
        return DATA_SOURCE_TYPE_UNKNOWN;
    }

    @Override
    public int getVideoWidth() {
        return mPlayer != null ? mPlayer.getVideoWidth() : 0;
    }

    @Override
    public int getVideoHeight() {
        return mPlayer != null ? mPlayer.getVideoHeight() : 0;
    }

    @Override
    public long getBytesLoaded() {
        return mPlayer != null ? mPlayer.getBytesLoaded() : 0;
    }

    @Override
    public int getDropFrameCount() {
        return mPlayer != null ? mPlayer.getDropFrameCount() : 0;
    }

    @Override
    public int getBandwidth() {
        // Reads the player's info on each call; 0 without a player.
        return mPlayer != null ? mPlayer.getPlayerInfo().playingBitrate : 0;
    }

    @Override
    public String getMultiCDNBytesString() {
        return mPlayer != null ? mPlayer.getPlayerInfo().multiCDNBytes : "";
    }

    /**
     * The engine writes "cdn:bytes|cdn:bytes".
     */
    @Override
    public MultiCDNBytes[] getMultiCDNBytes() {
        // Each cdn and byte pair becomes one entry in order; a negative parsed count is raised to
        // 0.
        List<DataType.KeyValue> values = Util.splitKeyValues(getMultiCDNBytesString(), "\\|", ":");
        MultiCDNBytes[] bytes = new MultiCDNBytes[values.size()];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = new MultiCDNBytes(values.get(i).key, Math.max(Util.String2long(values.get(i).value), 0));
        }
        return bytes;
    }

    @Override
    public Map<String, String> getCodecInformation() {
        // An empty map when no player exists, never null.
        return mPlayer != null ? mPlayer.getInformations() : Collections.<String, String>emptyMap();
    }

    @Override
    public MediaError getLastError() {
        return mLastError;
    }

    @Override
    public boolean checkExtraFeatures(int features) {
        // All requested bits must be set, and asking with 0 gives false. Example: flags 6 with
        // features 2 gives true, with features 3 gives false.
        return features != 0 && mPlayer != null && (mPlayer.getExtendFlags() & features) == features;
    }

    @Override
    public String getDebugInformation() {
        // Collects version, state, position, strategy, request, player info and the last error
        // into one text for display.
        StringBuffer buffer = new StringBuffer();
        buffer.append("Version: ").append(VERSION).append(" / ").append(NeuPlayer.VERSION).append('\n');
        buffer.append("State: ").append(mState).append(", decoder: ").append(mDecoder).append('\n');
        buffer.append("Position: ").append(getCurrentPosition()).append(" / ").append(getDuration())
                .append(isLive() ? " live" : "").append('\n');
        buffer.append("Strategy: ");
        getMediaStrategy().toString(buffer);
        buffer.append('\n');
        if (mMediaRequest != null) {
            buffer.append("Request:\n");
            mMediaRequest.toString(buffer, "  ");
            buffer.append('\n');
        }
        if (mPlayer != null) {
            buffer.append(mPlayer.getPlayerInfo());
        }
        if (mLastError != null) {
            mLastError.append(buffer);
        }
        return buffer.toString();
    }

    // Streams, bitrates and captions; the system player has none of them.

    @Override
    public List<DataType.IdBitrate> getBitrates() {
        // A new empty list when no player exists, so callers may modify it.
        return mPlayer != null ? mPlayer.getBitrates() : new ArrayList<DataType.IdBitrate>();
    }

    @Override
    public boolean isMbr() {
        // A single bitrate does not count as multi-bitrate.
        return getBitrates().size() > 1;
    }

    @Override
    public DataType.IdBitrate getCurrentBitrate() {
        if (mPlayer != null) {
            int id = mPlayer.getBitrateId();
            for (DataType.IdBitrate bitrate : getBitrates()) {
                if (bitrate.id == id) {
                    return bitrate;
                }
            }
        }
        // An id not found in the list, or no player, reports BITRATE_AUTO.
        return BITRATE_AUTO;
    }

    @Override
    public void switchBitrate(DataType.IdBitrate bitrate) {
        if (bitrate == null || mPlayer == null) {
            return;
        }
        mPlayer.switchBitrate(bitrate.id);
        // The choice is also stored as the session's default bandwidth in the configurator.
        getConfigurator().setSessionDefaultBandwidth(bitrate.bitrate);
        mCallback.onBitrateSwitched(bitrate);
        if (mTracker != null) {
            mTracker.trackBitrateSwitched(bitrate);
        }
        // With this restart condition the media reopens right after the switch, at its last
        // position unless live.
        if ((mRestartConditions & RESTART_CONDITION_BITRATE_CHANGED) != 0) {
            restartMedia();
        }
    }

    @Override
    public void setDefaultBitrate(int bitrate) {
        // Takes effect for the next player only; the current one is not told.
        mDefaultBitrate = bitrate;
    }

    @Override
    public void setBandwidthRange(int minBandwidth, int maxBandwidth) {
        mMinBandwidth = minBandwidth;
        mMaxBandwidth = maxBandwidth;
        // Kept for later players and applied to the current one at once.
        if (mPlayer != null) {
            mPlayer.setBandwidthRange(minBandwidth, maxBandwidth);
        }
    }

    @Override
    @Deprecated
    public void setDefaultBandwidth(int bandwidth) {
        // Stored in the configurator; this manager does not change the current player.
        getConfigurator().setDefaultBandwidth(bandwidth);
    }

    @Override
    public List<DataType.IdLanguage> getAudioStreams() {
        return mPlayer != null ? mPlayer.getAudioStreams() : new ArrayList<DataType.IdLanguage>();
    }

    @Override
    public boolean isMultiAudioStreams() {
        return getAudioStreams().size() > 1;
    }

    @Override
    public DataType.IdLanguage getCurrentAudioStream() {
        if (mPlayer != null) {
            int id = mPlayer.getAudioStreamId();
            for (DataType.IdLanguage stream : getAudioStreams()) {
                if (stream.id == id) {
                    return stream;
                }
            }
        }
        // Null when no player exists or the player's id is not among its streams.
        return null;
    }

    @Override
    public void switchAudioStream(DataType.IdLanguage stream) {
        if (stream == null || mPlayer == null) {
            return;
        }
        mPlayer.switchAudioStream(stream.id);
        // The stream's language and name become the session default language in the configurator.
        getConfigurator().setSessionDefaultLanguage(stream.language, stream.name);
        mCallback.onAudioStreamSwitched(stream);
        if ((mRestartConditions & RESTART_CONDITION_AUDIO_STREAM_CHANGED) != 0) {
            restartMedia();
        }
    }

    @Override
    public void setDefaultLanguage(String language) {
        setDefaultLanguage(language, null);
    }

    @Override
    public void setDefaultLanguage(String language, String name) {
        getConfigurator().setDefaultLanguage(language, name);
    }

    @Override
    public boolean hasClosedCaption() {
        return mPlayer != null && mPlayer.hasClosedCaption();
    }

    @Override
    public int getCurrentClosedCaption() {
        return mPlayer != null ? mPlayer.closedCaptionChannel() : CLOSED_CAPTION_CHANNEL_OFF;
    }

    @Override
    public void switchClosedCaption(int channel) {
        if (mPlayer != null) {
            // Recorded in the configurator's session and announced even without a player.
            mPlayer.selectClosedCaption(channel);
        }
        getConfigurator().setSessionDefaultClosedCaption(channel);
        mCallback.onClosedCaptionSwitched(channel);
    }

    @Override
    public void setDefaultClosedCaption(int channel) {
        getConfigurator().setDefaultClosedCaption(channel);
    }

    @Override
    @Deprecated
    public void setRestartConditions(int conditions) {
        mRestartConditions = conditions;
    }

    // Settings.

    @Override
    public boolean isMute() {
        return mMute;
    }

    @Override
    public void mute(boolean mute) {
        // Kept for later players and applied to the current one at once.
        mMute = mute;
        if (mPlayer != null) {
            mPlayer.mute(mute);
        }
    }

    @Override
    public void setScreenOnWhilePlaying(boolean screenOn) {
        mScreenOnWhilePlaying = screenOn;
        if (mPlayer != null) {
            mPlayer.setScreenOnWhilePlaying(screenOn);
        }
    }

    @Override
    public void setFullScreen(boolean fullScreen) {
        // Listeners are only told of real changes.
        if (mFullScreen != fullScreen) {
            mFullScreen = fullScreen;
            OnFullScreenChangedListener listener = mOnFullScreenChangedListener;
            if (listener != null) {
                listener.onFullScreenChanged(fullScreen);
            }
        }
    }

    @Override
    public boolean isFullScreen() {
        return mFullScreen;
    }

    @Override
    public void switchDebugMode(boolean debug) {
        // The callback only hears real changes.
        if (mDebugMode != debug) {
            mDebugMode = debug;
            mCallback.onDebugModeChanged(debug);
        }
    }

    @Override
    public boolean isInDebugMode() {
        return mDebugMode;
    }

    @Override
    public void setKeyRedirect(String redirectUrl, byte[] key) {
        // Kept for later players and applied to the current one at once.
        mKeyRedirectUrl = redirectUrl;
        mKeyRedirect = key;
        if (mPlayer != null) {
            mPlayer.setKeyRedirect(redirectUrl, key);
        }
    }

    /**
     * The key is given as hex digits.
     */
    @Override
    public void setKeyRedirect(String redirectUrl, String key) {
        setKeyRedirect(redirectUrl, key != null ? Util.fromHexString(key) : null);
    }

    @Override
    public void setRequestHeaders(Map<String, String> headers) {
        // Kept as given, not copied, and read by the next preparePlayer.
        mRequestHeaders = headers;
    }

    @Override
    public void setRequestTimeout(int connectTimeout, int readTimeout, int writeTimeout) {
        // Read by the next preparePlayer; the current player keeps its timeouts.
        mRequestTimeout = new int[]{connectTimeout, readTimeout, writeTimeout};
    }

    @Override
    public MediaStrategy getMediaStrategy() {
        // The configurator's strategy is read on each call unless one was set on this manager.
        return mMediaStrategy != null ? mMediaStrategy : getConfigurator().getMediaStrategy();
    }

    /**
     * Applies to this player from the next open on; null goes back to the configurator's.
     */
    @Override
    public void setMediaStrategy(MediaStrategy strategy) {
        // The clone the strategy returns is kept, not the passed object.
        mMediaStrategy = strategy != null ? strategy.clone() : null;
    }

    @Override
    public void setConfigurator(MediaConfigurator configurator) {
        // Affects later reads of sessions, strategy and defaults; null restores the configurator
        // given at construction.
        mConfigurator = configurator != null ? configurator : mDefaultConfigurator;
    }

    @Override
    public MediaConfigurator getConfigurator() {
        return mConfigurator;
    }

    @Override
    public boolean isMediaEnabled() {
        return mMediaEnabled;
    }

    /**
     * A disabled media pauses, unless it may play in the background, and goes on when enabled
     * again.
     */
    @Override
    public void setMediaEnabled(boolean enabled) {
        // Repeated calls with the same value do nothing.
        if (mMediaEnabled == enabled) {
            return;
        }
        mMediaEnabled = enabled;
        // Example: playing with background play off, disabling pauses and marks the media;
        // enabling again calls resumeMedia, which starts from PAUSED. With background play on,
        // canPlay stays true and nothing pauses.
        if (!canPlay()) {
            if (mState == STATE_PLAYING) {
                pause();
                mPausedByDisabled = true;
            }
        } else if (mPausedByDisabled) {
            // Also covers a media held back in onMediaReady: resumeMedia then starts it from
            // PREPARED.
            mPausedByDisabled = false;
            resumeMedia();
        }
    }

    @Override
    public void setMediaAnalytics(MediaAnalytics mediaAnalytics) {
        // Used from the next open on, when open creates a tracker.
        mMediaAnalytics = mediaAnalytics;
    }

    // Listeners.

    @Override
    public void setOnPreparedListener(OnPreparedListener listener) {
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
    public void setOnFullScreenChangedListener(OnFullScreenChangedListener listener) {
        mOnFullScreenChangedListener = listener;
    }

    @Override
    public void setOnID3DataStreamUpdateListener(OnID3DataStreamUpdateListener listener) {
        mOnID3DataStreamUpdateListener = listener;
    }

    @Override
    public void setOnRequestRestartListener(OnRequestRestartListener listener) {
        mOnRequestRestartListener = listener;
    }

    @Override
    public void setOnCodecInformationReadyListener(OnCodecInformationReadyListener listener) {
        mOnCodecInformationReadyListener = listener;
    }

    // Advertisement.

    @Override
    public void setAdvertisementMode(int mode) {
        // Read on the next open or prepare, not by an advertisement already running.
        mAdvertisementMode = mode;
    }

    @Override
    public void setAdvertisement(MediaAdvertisement advertisement) {
        MediaAdvertisement current = mAdvertisement;
        // Swapping unregisters the old advertisement and resets both flags; a pending step is
        // kept.
        if (current != advertisement) {
            if (current != null) {
                current.unregisterCallback();
            }
            mAdvertisement = advertisement;
            mAdvertisementPlaying = false;
            mAdvertisementNotified = false;
            if (advertisement != null) {
                advertisement.registerCallback(mAdvertisementCallback);
            }
        }
    }

    @Override
    public MediaAdvertisement getAdvertisement() {
        return mAdvertisement;
    }

    /**
     * Plays the advertisement on its own; the runnable runs once it has stopped.
     */
    @Override
    public boolean openAdvertisement(Runnable onAdvertisementCompleted) {
        MediaAdvertisement advertisement = mAdvertisement;
        if (advertisement == null) {
            return false;
        }
        // mMediaRequest may be null when nothing was opened; the step runs once the advertisement
        // reports stop.
        mAfterAdvertisement = onAdvertisementCompleted;
        mAdvertisementNotified = true;
        advertisement.onMediaOpen(mMediaRequest);
        return true;
    }

    @Override
    public void pauseAdvertisement() {
        if (mAdvertisement != null) {
            mAdvertisement.pauseAdvertisement();
        }
    }

    @Override
    public void resumeAdvertisement() {
        if (mAdvertisement != null) {
            mAdvertisement.resumeAdvertisement();
        }
    }

    @Override
    public boolean isAdvertisementCompleted() {
        // Completed means nothing is playing and no step waits to run.
        return !mAdvertisementPlaying && mAfterAdvertisement == null;
    }

    // Media connection.

    @Override
    public MediaConnection getMediaConnection() {
        return mMediaConnection;
    }

    @Override
    public void setMediaConnection(MediaConnection connection) {
        MediaConnection current = mMediaConnection;
        // The listener moves from the old connection to the new one, so only the current
        // connection can trigger restarts.
        if (current != connection) {
            if (current != null) {
                current.removeOnConnectionChangedListener(mOnConnectionChangedListener);
            }
            mMediaConnection = connection;
            if (connection != null) {
                connection.addOnConnectionChangedListener(mOnConnectionChangedListener);
            }
            // Called after the swap, so a change of enabled state restarts an open media.
            updateMediaConnection();
        }
    }

    @Override
    public boolean isMediaConnectionEnabled() {
        return mMediaConnection != null && mMediaConnection.isEnabled();
    }

    /**
     * A change of the connection moves an open media between the remote and the local player.
     */
    private void updateMediaConnection() {
        boolean enabled = isMediaConnectionEnabled();
        if (mMediaConnectionEnabled != enabled) {
            mMediaConnectionEnabled = enabled;
            mCallback.onConnectionChanged(mMediaConnection, enabled);
            // The restart reopens the request, and chooseDecoder then picks the connection or a
            // local decoder; non-live media keep their last position.
            if (isInPlaybackState() || mState == STATE_PREPARING) {
                restartMedia();
            }
        }
    }

    /**
     * A remote control of the media connection, played as the player's extended back end.
     */
    private final class RemotePlayer implements AbstractPlayer {

        /**
         * Listeners set on this back end; each remote event goes only to its matching listener
         * when one is set.
         */
        private final MediaConnection.RemoteControl mRemote;
        private OnPreparedListener mOnPreparedListener;
        private OnSeekCompletedListener mOnSeekCompletedListener;
        private OnCompletionListener mOnCompletionListener;
        private OnVideoSizeChangedListener mOnVideoSizeChangedListener;
        private OnBufferingUpdateListener mOnBufferingUpdateListener;
        private OnErrorListener mOnErrorListener;
        private OnBufferingStatusListener mOnBufferingStatusListener;

        RemotePlayer(MediaConnection.RemoteControl remote) {
            mRemote = remote;
            // The remote control's events are translated into the back end's listener calls,
            // passing this back end as the source.
            remote.setCallback(new MediaConnection.RemoteControl.Callback() {
                @Override
                public void onPrepared(MediaConnection.RemoteControl remote) {
                    if (mOnPreparedListener != null) {
                        mOnPreparedListener.onPrepared(RemotePlayer.this);
                    }
                }

                @Override
                public void onVideoSizeChanged(MediaConnection.RemoteControl remote, int width, int height) {
                    if (mOnVideoSizeChangedListener != null) {
                        mOnVideoSizeChangedListener.onVideoSizeChanged(RemotePlayer.this, width, height);
                    }
                }

                @Override
                public void onCompletion(MediaConnection.RemoteControl remote) {
                    if (mOnCompletionListener != null) {
                        mOnCompletionListener.onCompletion(RemotePlayer.this);
                    }
                }

                @Override
                public void onBufferingUpdate(MediaConnection.RemoteControl remote, int percent) {
                    if (mOnBufferingUpdateListener != null) {
                        mOnBufferingUpdateListener.onBufferingUpdate(RemotePlayer.this, percent);
                    }
                }

                @Override
                public void onBufferStateChanged(MediaConnection.RemoteControl remote, boolean isBuffering) {
                    if (mOnBufferingStatusListener != null) {
                        mOnBufferingStatusListener.onBufferingStatus(RemotePlayer.this, isBuffering);
                    }
                    // Buffer changes also go straight to the manager callback, besides the
                    // back-end listener.
                    mCallback.onBufferStateChanged(isBuffering);
                }

                @Override
                public void onSeekCompleted(MediaConnection.RemoteControl remote) {
                    if (mOnSeekCompletedListener != null) {
                        mOnSeekCompletedListener.onSeekCompleted(RemotePlayer.this);
                    }
                }

                @Override
                public void onError(MediaConnection.RemoteControl remote, int what, int extra, String message) {
                    if (mOnErrorListener != null) {
                        mOnErrorListener.onError(RemotePlayer.this, what, extra, message);
                    }
                }

                @Override
                public void onStatusUpdated(MediaConnection.RemoteControl remote) {
                    // Status updates have no back-end listener and only reach the manager
                    // callback.
                    mCallback.onConnectionStatusUpdated();
                }
            });
        }

        @Override
        public void setVolume(float leftVolume, float rightVolume) {
            mRemote.setVolume(leftVolume, rightVolume);
        }

        @Override
        public void setDisplay(SurfaceHolder sh) {
            // The remote side shows the video itself.
        }

        @Override
        public boolean isPlaying() {
            return mRemote.isPlaying();
        }

        @Override
        public boolean isStopped() {
            return mRemote.isStopped();
        }

        @Override
        public boolean isPaused() {
            return mRemote.isPaused();
        }

        @Override
        public boolean isBuffering() {
            return mRemote.isBuffering();
        }

        @Override
        public boolean isLive() {
            return mRemote.isLive();
        }

        @Override
        public boolean canSeek() {
            return mRemote.canSeek();
        }

        @Override
        public boolean canPreSeek() {
            return mRemote.canPreSeek();
        }

        @Override
        public long getDuration() {
            return mRemote.getDuration();
        }

        @Override
        public long getCurrentPosition() {
            return mRemote.getCurrentPosition();
        }

        @Override
        public int getVideoWidth() {
            return mRemote.getVideoWidth();
        }

        @Override
        public int getVideoHeight() {
            return mRemote.getVideoHeight();
        }

        @Override
        public int getExtendFlags() {
            return mRemote.getExtraFeatures();
        }

        @Override
        public void prepareAsync() {
            mRemote.prepareAsync();
        }

        @Override
        public void start() {
            mRemote.start();
        }

        @Override
        public void seekTo(long msec) {
            mRemote.seekTo(msec);
        }

        @Override
        public void pause() {
            mRemote.pause();
        }

        @Override
        public void stop() {
            mRemote.stop();
        }

        @Override
        public void release() {
            // The callback is cleared first, so the remote raises no events into a released back
            // end.
            mRemote.setCallback(null);
            mRemote.release();
        }

        @Override
        public void setOnPreparedListener(OnPreparedListener listener) {
            mOnPreparedListener = listener;
        }

        @Override
        public void setOnSeekCompletedListener(OnSeekCompletedListener listener) {
            mOnSeekCompletedListener = listener;
        }

        @Override
        public void setOnCompletionListener(OnCompletionListener listener) {
            mOnCompletionListener = listener;
        }

        @Override
        public void setOnVideoSizeChangedListener(OnVideoSizeChangedListener listener) {
            mOnVideoSizeChangedListener = listener;
        }

        @Override
        public void setOnBufferingUpdateListener(OnBufferingUpdateListener listener) {
            mOnBufferingUpdateListener = listener;
        }

        @Override
        public void setOnErrorListener(OnErrorListener listener) {
            mOnErrorListener = listener;
        }

        @Override
        public void setOnBufferingStatusListener(OnBufferingStatusListener listener) {
            mOnBufferingStatusListener = listener;
        }
    }
}
