/*
 * Turns a VideoView's player events into overridable hooks and a small controller state for an
 * on-screen overlay, and passes every playback command of its users back to that view. Binding
 * installs the controller's own callback, listeners, a position listener and full-screen system UI
 * callbacks on the view. Each event first updates the state or runs the matching hook, and only
 * then reaches the listener a user stored on the controller. The state moves to loading on open or
 * preparing, to playback once prepared, to error on failure, and back to message when a stop
 * resets the view. Unbinding removes everything binding installed, so the two calls must pair up
 * around the controller's time in the view. Static helpers let widgets drive plain views, and
 * nested types describe the bars, selectors and seek state such an overlay works with.
 */
package com.garlavo.media.control;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Checkable;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.garlavo.media.core.DataType;
import com.garlavo.media.core.NeuPlayer;

import java.util.List;
import java.util.Map;

/**
 * Base of the controller overlay placed inside a {@link VideoView}. Once bound it receives the
 * view's player events as protected hooks, keeps a controller state (1 idle or message, 2 loading,
 * 4 error, 8 playback), and hands every {@link MediaControl} call of its users on to the view.
 * While unbound the calls do nothing and the queries return empty values.
 */
public abstract class VideoController extends FrameLayout implements MediaControl {

    public static final String TAG = "VideoController";

    /**
     * These names are private, so a subclass that calls setControllerState or compares
     * getControllerState() must use the raw values 1, 2, 4 and 8. Each value is a distinct bit.
     */
    private static final int STATE_MESSAGE = 1;
    private static final int STATE_LOADING = 2;
    private static final int STATE_ERROR = 4;
    private static final int STATE_PLAYBACK = 8;

    /**
     * Null while unbound. Every forwarding method below reads this field once into a local and
     * checks it, so an unbound controller ignores commands instead of failing.
     */
    protected VideoView mVideoView;

    /**
     * Starts in the message state and is not reset on unbind. A controller bound again keeps its
     * last state unless the new view is already playing or completed.
     */
    private int mControllerState = STATE_MESSAGE;
    /**
     * The last orientation seen, taken from the context in the constructor and updated in
     * onConfigurationChanged. Comparing against it is what makes the orientation hook run only on
     * a real change.
     */
    private int mScreenOrientation;

    /**
     * The users' listeners; the view gets the controller's own ones, which run the hooks first.
     */
    private OnPreparedListener mOnPreparedListener;
    private OnCompletionListener mOnCompletionListener;
    private OnErrorListener mOnErrorListener;
    private OnFullScreenChangedListener mOnFullScreenChangedListener;

    /**
     * Given to the view as its callback on bind. Most methods only pass the event to the hook of
     * the same name. onOpen and onPreparing drop the request, and onResume and onPause drop their
     * boolean flags, so hooks cannot tell those cases apart.
     */
    private final Callback mCallback = new SimpleCallback() {
        @Override
        public void onOpen(MediaRequest mediaRequest) {
            // onOpen and onPreparing both set loading. Since setControllerState ignores a repeated
            // value, onControllerStateChanged runs once for the pair, not twice.
            setControllerState(STATE_LOADING);
        }

        @Override
        public void onPreparing(MediaRequest mediaRequest) {
            setControllerState(STATE_LOADING);
        }

        @Override
        public void onResume(boolean fromPause) {
            VideoController.this.onResume();
        }

        @Override
        public void onPause(boolean fromResume) {
            VideoController.this.onPause();
        }

        @Override
        public void onSeek(long seekPosition) {
            VideoController.this.onSeek(seekPosition);
        }

        @Override
        public void onSeekLive() {
            VideoController.this.onSeekLive();
        }

        @Override
        public void onSeekCompleted() {
            VideoController.this.onSeekCompleted();
        }

        @Override
        public void onBitrateLoaded(List<DataType.IdBitrate> bitrates, int bitrateId) {
            VideoController.this.onBitrateLoaded(bitrates, bitrateId);
        }

        @Override
        public void onAudioStreamLoaded(List<DataType.IdLanguage> streams, int current) {
            VideoController.this.onAudioStreamLoaded(streams, current);
        }

        @Override
        public void onDebugModeChanged(boolean debug) {
            VideoController.this.onDebugModeChanged(debug);
        }

        @Override
        public void onBufferStateChanged(boolean buffering) {
            VideoController.this.onBufferStateChanged(buffering);
        }

        @Override
        public void onClosedCaptionDetected(int CCChannel) {
            VideoController.this.onClosedCaptionDetected(CCChannel);
        }

        @Override
        public void onClosedCaptionSwitched(int CCChannel) {
            VideoController.this.onClosedCaptionSwitched(CCChannel);
        }

        @Override
        public void onConnectionChanged(MediaConnection mediaConnection, boolean mediaConnectionEnabled) {
            VideoController.this.onConnectionChanged(mediaConnection, mediaConnectionEnabled);
        }

        @Override
        public void onConnectionStatusUpdated() {
            VideoController.this.onConnectionStatusUpdated();
        }

        @Override
        public void onReset(boolean opening) {
            // The hook runs before the state changes. During onReset, getControllerState still
            // returns the earlier state, for example 8 if playback was on.
            VideoController.this.onReset(opening);
            // A stop leaves the message state; opening goes on to loading through onOpen.
            if (!opening) {
                setControllerState(STATE_MESSAGE);
            }
        }
    };

    /**
     * On prepared, the state is set to playback before the user's listener runs, so that listener
     * already sees isInPlaybackState() as true.
     */
    private final OnPreparedListener mInnerOnPreparedListener = new OnPreparedListener() {
        @Override
        public void onPrepared() {
            setControllerState(STATE_PLAYBACK);
            // The field is read once into a local, so the null check and the call use the same
            // listener. The other inner listeners follow the same pattern.
            OnPreparedListener listener = mOnPreparedListener;
            if (listener != null) {
                listener.onPrepared();
            }
        }
    };

    /**
     * Completion runs the onCompletion hook and then the user's listener. This listener leaves the
     * controller state as it is, so completed media stays in state 8.
     */
    private final OnCompletionListener mInnerOnCompletionListener = new OnCompletionListener() {
        @Override
        public void onCompletion() {
            VideoController.this.onCompletion();
            OnCompletionListener listener = mOnCompletionListener;
            if (listener != null) {
                listener.onCompletion();
            }
        }
    };

    /**
     * An error sets state 4 before the user's listener gets the message. The message is not kept
     * here; getLastError asks the view instead.
     */
    private final OnErrorListener mInnerOnErrorListener = new OnErrorListener() {
        @Override
        public void onError(CharSequence message) {
            setControllerState(STATE_ERROR);
            OnErrorListener listener = mOnErrorListener;
            if (listener != null) {
                listener.onError(message);
            }
        }
    };

    /**
     * Runs the onFullScreenChanged hook first, then passes the same flag to the user's listener,
     * so an overlay can relayout before outside code reacts.
     */
    private final OnFullScreenChangedListener mInnerOnFullScreenChangedListener = new OnFullScreenChangedListener() {
        @Override
        public void onFullScreenChanged(boolean fullScreen) {
            VideoController.this.onFullScreenChanged(fullScreen);
            OnFullScreenChangedListener listener = mOnFullScreenChangedListener;
            if (listener != null) {
                listener.onFullScreenChanged(fullScreen);
            }
        }
    };

    /**
     * Added on bind at DEFAULT_UPDATE_POSITION_INTERVAL and removed on unbind, it only feeds the
     * onPositionUpdate hook. Users who need another interval add their own listener through
     * addOnPositionUpdateListener.
     */
    private final OnPositionUpdateListener mOnPositionUpdateListener = new OnPositionUpdateListener() {
        @Override
        public void onPositionUpdate(long position) {
            VideoController.this.onPositionUpdate(position);
        }
    };

    /**
     * Passes the view's four full-screen system UI events to the hooks of the same names. On bind,
     * the enabled hook is also run directly when the view already has system UI enabled, so a
     * controller bound late still learns of it.
     */
    private final VideoView.FullScreenSystemUiCallbacks mFullScreenSystemUiCallbacks = new VideoView.FullScreenSystemUiCallbacks() {
        @Override
        public void onFullScreenSystemUiEnabled() {
            VideoController.this.onFullScreenSystemUiEnabled();
        }

        @Override
        public void onFullScreenSystemUiDisabled() {
            VideoController.this.onFullScreenSystemUiDisabled();
        }

        @Override
        public void onFullScreenSystemUiShown() {
            VideoController.this.onFullScreenSystemUiShown();
        }

        @Override
        public void onFullScreenSystemUiHidden() {
            VideoController.this.onFullScreenSystemUiHidden();
        }
    };

    public VideoController(Context context) {
        super(context);
        initialize(context);
    }

    public VideoController(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize(context);
    }

    public VideoController(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initialize(context);
    }

    /**
     * Every constructor goes through here, so onConfigurationChanged always has a starting
     * orientation to compare with.
     */
    private void initialize(Context context) {
        mScreenOrientation = context.getResources().getConfiguration().orientation;
    }

    /**
     * Called by {@link VideoView#setVideoController(VideoController)} before the controller is
     * added to the view.
     */
    protected void onBindVideoView(VideoView view) {
        // The view is stored first, so MediaControl calls made from the hooks that run later in
        // this method already reach it.
        mVideoView = view;
        // The view gets the controller's inner objects, not the user's listeners. Users set their
        // prepared, completion, error and full-screen listeners on the controller, which calls
        // them after its own handling.
        view.setCallback(mCallback);
        view.setOnPreparedListener(mInnerOnPreparedListener);
        view.setOnCompletionListener(mInnerOnCompletionListener);
        view.setOnErrorListener(mInnerOnErrorListener);
        view.setOnFullScreenChangedListener(mInnerOnFullScreenChangedListener);
        view.addOnPositionUpdateListener(mOnPositionUpdateListener, DEFAULT_UPDATE_POSITION_INTERVAL);
        view.addFullScreenSystemUiCallbacks(mFullScreenSystemUiCallbacks);
        if (view.isFullScreenSystemUiEnabled()) {
            onFullScreenSystemUiEnabled();
        }
        // A view that already plays starts the controller in playback.
        if (view.isPlaying() || view.isCompleted()) {
            // For example, a view that has already completed gives state 8 and runs
            // onControllerStateChanged(8). Any other view leaves the state as it was, which is 1
            // for a new controller.
            setControllerState(STATE_PLAYBACK);
        }
    }

    /**
     * Called by the view before the controller is removed from it.
     */
    protected void onUnbindVideoView() {
        // The position listener and system UI callbacks are final fields, so the instances removed
        // here are exactly the ones added on bind.
        VideoView view = mVideoView;
        // Calling this twice, or before any bind, does nothing.
        if (view != null) {
            view.setCallback(null);
            view.setOnPreparedListener(null);
            view.setOnCompletionListener(null);
            view.setOnErrorListener(null);
            view.setOnFullScreenChangedListener(null);
            view.removeOnPositionUpdateListener(mOnPositionUpdateListener);
            view.removeFullScreenSystemUiCallbacks(mFullScreenSystemUiCallbacks);
            // Cleared last. From here on every MediaControl call is ignored, and queries return
            // their empty values.
            mVideoView = null;
        }
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The hook runs only when the orientation value really changes. A configuration change of
        // another kind, such as a locale change, does not trigger it.
        if (mScreenOrientation != newConfig.orientation) {
            mScreenOrientation = newConfig.orientation;
            // The flag is true only for landscape: portrait to landscape passes true, landscape to
            // portrait passes false, and any other orientation value also gives false.
            onScreenOrientationChanged(newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE);
        }
    }

    // Hooks, all run on the main thread.

    protected void onResume() {
    }

    protected void onPause() {
    }

    protected void onSeek(long position) {
    }

    protected void onSeekLive() {
    }

    protected void onSeekCompleted() {
    }

    protected void onCompletion() {
    }

    /**
     * @param opening true when a new media is opened next, false when playback stops
     */
    protected void onReset(boolean opening) {
    }

    protected void onPositionUpdate(long position) {
    }

    protected void onBitrateLoaded(List<DataType.IdBitrate> bitrates, int bitrateId) {
    }

    protected void onAudioStreamLoaded(List<DataType.IdLanguage> streams, int current) {
    }

    protected void onClosedCaptionDetected(int channel) {
    }

    protected void onClosedCaptionSwitched(int channel) {
    }

    protected void onDebugModeChanged(boolean debug) {
    }

    protected void onBufferStateChanged(boolean buffering) {
    }

    protected void onConnectionChanged(MediaConnection connection, boolean enabled) {
    }

    protected void onConnectionStatusUpdated() {
    }

    protected void onFullScreenChanged(boolean fullScreen) {
    }

    /**
     * Receives only new values from setControllerState: one of 1, 2, 4 or 8 when this class sets
     * it. Any other int a subclass passes to setControllerState also arrives here.
     */
    protected void onControllerStateChanged(int state) {
    }

    protected void onScreenOrientationChanged(boolean landscape) {
    }

    protected void onFullScreenSystemUiEnabled() {
    }

    protected void onFullScreenSystemUiDisabled() {
    }

    protected void onFullScreenSystemUiShown() {
    }

    protected void onFullScreenSystemUiHidden() {
    }

    /**
     * Changes the state and runs {@link #onControllerStateChanged(int)} only on a real change.
     */
    protected void setControllerState(int state) {
        if (mControllerState != state) {
            mControllerState = state;
            onControllerStateChanged(state);
        }
    }

    protected int getControllerState() {
        return mControllerState;
    }

    /**
     * True from onPrepared on, including after completion, until an error or a reset that is not
     * an opening moves the state away.
     */
    protected boolean isInPlaybackState() {
        return mControllerState == STATE_PLAYBACK;
    }

    /**
     * Reads the current configuration on each call rather than mScreenOrientation, so the answer
     * holds even before the orientation hook has run.
     */
    protected boolean isLandscape() {
        return getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    /**
     * Makes the controller visible again if the view has hidden it.
     */
    protected void showFromVideoView() {
        // A no-op while unbound, like every call handed on to the view.
        VideoView view = mVideoView;
        if (view != null) {
            view.showVideoController();
        }
    }

    // Listeners kept by the controller.

    @Override
    public void setOnPreparedListener(OnPreparedListener listener) {
        // Stored on the controller, not the view, so this works while unbound and survives a later
        // bind. By contrast, setOnID3DataStreamUpdateListener goes to the view and is dropped
        // while unbound.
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

    // MediaControl, handed on to the bound view.

    @Override
    public int getCurrentClosedCaption() {
        // Unbound queries return neutral values: the off channel here, the unknown data source
        // type, the unspecified decoder, zero for numbers, false for flags, and null for objects
        // and lists.
        VideoView view = mVideoView;
        return view != null ? view.getCurrentClosedCaption() : CLOSED_CAPTION_CHANNEL_OFF;
    }

    @Override
    public DataType.IdBitrate getCurrentBitrate() {
        VideoView view = mVideoView;
        return view != null ? view.getCurrentBitrate() : null;
    }

    @Override
    public DataType.IdLanguage getCurrentAudioStream() {
        VideoView view = mVideoView;
        return view != null ? view.getCurrentAudioStream() : null;
    }

    @Override
    public Map<String, String> getCodecInformation() {
        VideoView view = mVideoView;
        return view != null ? view.getCodecInformation() : null;
    }

    @Override
    public int getDataSourceType() {
        VideoView view = mVideoView;
        return view != null ? view.getDataSourceType() : DATA_SOURCE_TYPE_UNKNOWN;
    }

    @Override
    public int getCurrentDecoder() {
        VideoView view = mVideoView;
        return view != null ? view.getCurrentDecoder() : DECODER_UNSPECIFIED;
    }

    @Override
    public NeuPlayer getRawPlayer() {
        VideoView view = mVideoView;
        return view != null ? view.getRawPlayer() : null;
    }

    @Override
    public long getCurrentPosition() {
        VideoView view = mVideoView;
        return view != null ? view.getCurrentPosition() : 0;
    }

    @Override
    public int getDuration() {
        VideoView view = mVideoView;
        return view != null ? view.getDuration() : 0;
    }

    @Override
    public DataType.SeekRange getSeekRange() {
        VideoView view = mVideoView;
        return view != null ? view.getSeekRange() : null;
    }

    @Override
    public int getVideoWidth() {
        VideoView view = mVideoView;
        return view != null ? view.getVideoWidth() : 0;
    }

    @Override
    public int getVideoHeight() {
        VideoView view = mVideoView;
        return view != null ? view.getVideoHeight() : 0;
    }

    @Override
    public long getBytesLoaded() {
        VideoView view = mVideoView;
        return view != null ? view.getBytesLoaded() : 0;
    }

    @Override
    public int getDropFrameCount() {
        VideoView view = mVideoView;
        return view != null ? view.getDropFrameCount() : 0;
    }

    @Override
    public List<DataType.IdLanguage> getAudioStreams() {
        VideoView view = mVideoView;
        return view != null ? view.getAudioStreams() : null;
    }

    @Override
    public List<DataType.IdBitrate> getBitrates() {
        VideoView view = mVideoView;
        return view != null ? view.getBitrates() : null;
    }

    @Override
    public int getBandwidth() {
        VideoView view = mVideoView;
        return view != null ? view.getBandwidth() : 0;
    }

    @Override
    public int getSuggestedDataSourceType() {
        VideoView view = mVideoView;
        return view != null ? view.getSuggestedDataSourceType() : DATA_SOURCE_TYPE_UNKNOWN;
    }

    @Override
    public boolean isBuffering() {
        VideoView view = mVideoView;
        return view != null && view.isBuffering();
    }

    @Override
    public void switchClosedCaption(int channel) {
        VideoView view = mVideoView;
        if (view != null) {
            view.switchClosedCaption(channel);
        }
    }

    @Override
    public void setDefaultClosedCaption(int channel) {
        VideoView view = mVideoView;
        if (view != null) {
            view.setDefaultClosedCaption(channel);
        }
    }

    @Override
    public boolean checkExtraFeatures(int features) {
        VideoView view = mVideoView;
        return view != null && view.checkExtraFeatures(features);
    }

    @Override
    public boolean isLive() {
        VideoView view = mVideoView;
        return view != null && view.isLive();
    }

    @Override
    public boolean isMute() {
        VideoView view = mVideoView;
        return view != null && view.isMute();
    }

    @Override
    public void mute(boolean mute) {
        VideoView view = mVideoView;
        if (view != null) {
            view.mute(mute);
        }
    }

    @Override
    public void switchBitrate(DataType.IdBitrate bitrate) {
        VideoView view = mVideoView;
        if (view != null) {
            view.switchBitrate(bitrate);
        }
    }

    @Override
    public void switchAudioStream(DataType.IdLanguage stream) {
        VideoView view = mVideoView;
        if (view != null) {
            view.switchAudioStream(stream);
        }
    }

    @Override
    public boolean isMultiAudioStreams() {
        VideoView view = mVideoView;
        return view != null && view.isMultiAudioStreams();
    }

    @Override
    public void seekTo(long position) {
        VideoView view = mVideoView;
        if (view != null) {
            view.seekTo(position);
        }
    }

    @Override
    public void toLive() {
        VideoView view = mVideoView;
        if (view != null) {
            view.toLive();
        }
    }

    @Override
    public void pauseMedia() {
        VideoView view = mVideoView;
        if (view != null) {
            view.pauseMedia();
        }
    }

    @Override
    public void resumeMedia() {
        VideoView view = mVideoView;
        if (view != null) {
            view.resumeMedia();
        }
    }

    @Override
    public void releaseMedia() {
        VideoView view = mVideoView;
        if (view != null) {
            view.releaseMedia();
        }
    }

    @Override
    public void switchDebugMode(boolean debug) {
        VideoView view = mVideoView;
        if (view != null) {
            view.switchDebugMode(debug);
        }
    }

    @Override
    public boolean isInDebugMode() {
        VideoView view = mVideoView;
        return view != null && view.isInDebugMode();
    }

    @Override
    public String getDebugInformation() {
        VideoView view = mVideoView;
        return view != null ? view.getDebugInformation() : null;
    }

    @Override
    public MediaError getLastError() {
        VideoView view = mVideoView;
        return view != null ? view.getLastError() : null;
    }

    @Override
    public void setScreenOnWhilePlaying(boolean screenOn) {
        VideoView view = mVideoView;
        if (view != null) {
            view.setScreenOnWhilePlaying(screenOn);
        }
    }

    @Override
    public void setAdvertisementMode(int mode) {
        VideoView view = mVideoView;
        if (view != null) {
            view.setAdvertisementMode(mode);
        }
    }

    /**
     * While unbound, the listener is neither checked nor stored. No exception is thrown, and the
     * listener is not added on a later bind, so position listeners should be added only after
     * binding.
     */
    @Override
    public void addOnPositionUpdateListener(OnPositionUpdateListener listener)
            throws NullPointerException, IllegalArgumentException {
        VideoView view = mVideoView;
        if (view != null) {
            view.addOnPositionUpdateListener(listener);
        }
    }

    /**
     * Same as above with an explicit interval. The controller's own listener uses
     * DEFAULT_UPDATE_POSITION_INTERVAL, which is independent of any interval given here.
     */
    @Override
    public void addOnPositionUpdateListener(OnPositionUpdateListener listener, long interval)
            throws NullPointerException, IllegalArgumentException {
        VideoView view = mVideoView;
        if (view != null) {
            view.addOnPositionUpdateListener(listener, interval);
        }
    }

    @Override
    public void removeOnPositionUpdateListener(OnPositionUpdateListener listener) {
        VideoView view = mVideoView;
        if (view != null) {
            view.removeOnPositionUpdateListener(listener);
        }
    }

    @Override
    public void setOnID3DataStreamUpdateListener(OnID3DataStreamUpdateListener listener) {
        VideoView view = mVideoView;
        if (view != null) {
            view.setOnID3DataStreamUpdateListener(listener);
        }
    }

    /**
     * Unlike the four listeners kept on the controller, this one goes straight to the view. It is
     * not carried over to a view bound later.
     */
    @Override
    public void setOnRequestRestartListener(OnRequestRestartListener listener) {
        VideoView view = mVideoView;
        if (view != null) {
            view.setOnRequestRestartListener(listener);
        }
    }

    @Override
    public void setOnCodecInformationReadyListener(OnCodecInformationReadyListener listener) {
        VideoView view = mVideoView;
        if (view != null) {
            view.setOnCodecInformationReadyListener(listener);
        }
    }

    @Override
    public void setFullScreen(boolean fullScreen) {
        VideoView view = mVideoView;
        if (view != null) {
            view.setFullScreen(fullScreen);
        }
    }

    @Override
    public boolean isFullScreen() {
        VideoView view = mVideoView;
        return view != null && view.isFullScreen();
    }

    @Override
    public void setConfigurator(MediaConfigurator configurator) {
        VideoView view = mVideoView;
        if (view != null) {
            view.setConfigurator(configurator);
        }
    }

    @Override
    public MediaConfigurator getConfigurator() {
        VideoView view = mVideoView;
        return view != null ? view.getConfigurator() : null;
    }

    @Override
    public void setAdvertisement(MediaAdvertisement advertisement) {
        VideoView view = mVideoView;
        if (view != null) {
            view.setAdvertisement(advertisement);
        }
    }

    @Override
    public MediaAdvertisement getAdvertisement() {
        VideoView view = mVideoView;
        return view != null ? view.getAdvertisement() : null;
    }

    /**
     * Returns false while unbound. The runnable is then neither passed on nor kept by this method.
     */
    @Override
    public boolean openAdvertisement(Runnable onAdvertisementCompleted) {
        VideoView view = mVideoView;
        return view != null && view.openAdvertisement(onAdvertisementCompleted);
    }

    @Override
    public void pauseAdvertisement() {
        VideoView view = mVideoView;
        if (view != null) {
            view.pauseAdvertisement();
        }
    }

    @Override
    public void resumeAdvertisement() {
        VideoView view = mVideoView;
        if (view != null) {
            view.resumeAdvertisement();
        }
    }

    @Override
    public boolean isAdvertisementCompleted() {
        VideoView view = mVideoView;
        // The one query whose unbound value is true: with no view, the advertisement counts as
        // completed, so callers waiting for it are not held up.
        return view == null || view.isAdvertisementCompleted();
    }

    @Override
    public boolean isPlaying() {
        VideoView view = mVideoView;
        return view != null && view.isPlaying();
    }

    @Override
    public boolean isCompleted() {
        VideoView view = mVideoView;
        return view != null && view.isCompleted();
    }

    @Override
    public void setKeyRedirect(String redirectUrl, byte[] key) {
        VideoView view = mVideoView;
        if (view != null) {
            view.setKeyRedirect(redirectUrl, key);
        }
    }

    @Override
    public void setKeyRedirect(String redirectUrl, String key) {
        VideoView view = mVideoView;
        if (view != null) {
            view.setKeyRedirect(redirectUrl, key);
        }
    }

    @Override
    public void setRequestHeaders(Map<String, String> headers) {
        VideoView view = mVideoView;
        if (view != null) {
            view.setRequestHeaders(headers);
        }
    }

    @Override
    public void setRequestTimeout(int connectTimeout, int readTimeout, int writeTimeout) {
        VideoView view = mVideoView;
        if (view != null) {
            view.setRequestTimeout(connectTimeout, readTimeout, writeTimeout);
        }
    }

    /**
     * With no view, the request is ignored without throwing, even when it is null.
     */
    @Override
    public void openMedia(MediaRequest request) throws NullPointerException {
        VideoView view = mVideoView;
        if (view != null) {
            view.openMedia(request);
        }
    }

    @Override
    public MediaRequest getMediaRequest() {
        VideoView view = mVideoView;
        return view != null ? view.getMediaRequest() : null;
    }

    @Override
    public void restartMedia() {
        VideoView view = mVideoView;
        if (view != null) {
            view.restartMedia();
        }
    }

    @Override
    public MediaStrategy getMediaStrategy() {
        VideoView view = mVideoView;
        return view != null ? view.getMediaStrategy() : null;
    }

    @Override
    public void setMediaStrategy(MediaStrategy strategy) {
        VideoView view = mVideoView;
        if (view != null) {
            view.setMediaStrategy(strategy);
        }
    }

    @Override
    public void setDefaultLanguage(String language) {
        VideoView view = mVideoView;
        if (view != null) {
            view.setDefaultLanguage(language);
        }
    }

    @Override
    public void setDefaultLanguage(String language, String name) {
        VideoView view = mVideoView;
        if (view != null) {
            view.setDefaultLanguage(language, name);
        }
    }

    @Override
    public MediaConnection getMediaConnection() {
        VideoView view = mVideoView;
        return view != null ? view.getMediaConnection() : null;
    }

    @Override
    public void setMediaConnection(MediaConnection connection) {
        VideoView view = mVideoView;
        if (view != null) {
            view.setMediaConnection(connection);
        }
    }

    @Override
    public boolean isMediaEnabled() {
        VideoView view = mVideoView;
        return view != null && view.isMediaEnabled();
    }

    @Override
    public void setMediaEnabled(boolean enabled) {
        VideoView view = mVideoView;
        if (view != null) {
            view.setMediaEnabled(enabled);
        }
    }

    @Override
    public boolean isMediaConnectionEnabled() {
        VideoView view = mVideoView;
        return view != null && view.isMediaConnectionEnabled();
    }

    @Override
    public MultiCDNBytes[] getMultiCDNBytes() {
        VideoView view = mVideoView;
        return view != null ? view.getMultiCDNBytes() : null;
    }

    @Override
    public String getMultiCDNBytesString() {
        VideoView view = mVideoView;
        return view != null ? view.getMultiCDNBytesString() : null;
    }

    @Override
    public boolean isMbr() {
        VideoView view = mVideoView;
        return view != null && view.isMbr();
    }

    @Override
    public boolean hasClosedCaption() {
        VideoView view = mVideoView;
        return view != null && view.hasClosedCaption();
    }

    @Override
    public void setMediaAnalytics(MediaAnalytics mediaAnalytics) {
        VideoView view = mVideoView;
        if (view != null) {
            view.setMediaAnalytics(mediaAnalytics);
        }
    }

    @Override
    @Deprecated
    public void setRestartConditions(int conditions) {
        VideoView view = mVideoView;
        if (view != null) {
            view.setRestartConditions(conditions);
        }
    }

    @Override
    public void setDefaultBitrate(int bitrate) {
        VideoView view = mVideoView;
        if (view != null) {
            view.setDefaultBitrate(bitrate);
        }
    }

    @Override
    public void setBandwidthRange(int minBandwidth, int maxBandwidth) {
        VideoView view = mVideoView;
        if (view != null) {
            view.setBandwidthRange(minBandwidth, maxBandwidth);
        }
    }

    @Override
    @Deprecated
    public void setDefaultBandwidth(int bandwidth) {
        VideoView view = mVideoView;
        if (view != null) {
            view.setDefaultBandwidth(bandwidth);
        }
    }

    // Helpers for the views the tags and widgets drive; a null view is ignored.

    /**
     * A control bar is only asked to show or hide itself, so its own animation is kept; other
     * views become VISIBLE or GONE.
     */
    public static void setVisible(View view, boolean visible) {
        // The ControlBar test comes first, so a view that is also a ControlBar never gets
        // setVisibility here. instanceof is false for null, which makes a null view a no-op.
        if (view instanceof ControlBar) {
            ((ControlBar) view).setRequestedVisible(visible);
        } else if (view != null) {
            // Uses GONE rather than INVISIBLE, so a hidden view also gives up its layout space.
            view.setVisibility(visible ? VISIBLE : GONE);
        }
    }

    /**
     * Views that are not Checkable show the state as selected, so drawables use state_selected.
     */
    public static void setChecked(View view, boolean checked) {
        // The Checkable test comes first, so a Checkable view gets setChecked and is not also
        // marked selected.
        if (view instanceof Checkable) {
            ((Checkable) view).setChecked(checked);
        } else if (view != null) {
            view.setSelected(checked);
        }
    }

    public static void setEnabled(View view, boolean enabled) {
        if (view != null) {
            view.setEnabled(enabled);
        }
    }

    public static void setText(View view, CharSequence text) {
        // Any view that is not a TextView, including null, is ignored without error.
        if (view instanceof TextView) {
            ((TextView) view).setText(text);
        }
    }

    /**
     * Sets the level of an ImageView's image, or of any other view's background.
     */
    public static void setDrawableLevel(View view, int level) {
        // For an ImageView, only the image's level changes, never its background. For other views,
        // a missing background leaves the call without effect. Drawables such as level lists
        // choose their look from this level.
        if (view instanceof ImageView) {
            ((ImageView) view).setImageLevel(level);
        } else if (view != null) {
            Drawable background = view.getBackground();
            if (background != null) {
                background.setLevel(level);
            }
        }
    }

    /**
     * A bar the controller shows and hides together with the others.
     */
    public interface ControlBar {
        /**
         * Whether the bar may appear at all. A bar that is not supported is never shown, whatever
         * visibility was requested.
         */
        boolean isSupported();

        /**
         * Supported and requested visible.
         */
        boolean isShowable();

        void setSupported(boolean supported);

        void setRequestedVisible(boolean visible);

        /**
         * The animate flag is a hint only; FullScreenSystemUiControlBar below ignores it.
         */
        void show(boolean animate);

        void hide(boolean animate);
    }

    /**
     * The system bars of a full screen with system UI, shown and hidden with the control bars.
     */
    public static class FullScreenSystemUiControlBar implements ControlBar {

        /**
         * The bar keeps no view of its own. show and hide read mController.mVideoView on each
         * call, so the bar follows the controller across bind and unbind.
         */
        private final VideoController mController;
        private boolean mSupported;
        /**
         * Starts requested visible but unsupported, so isShowable is false until
         * setSupported(true) is called.
         */
        private boolean mRequestedVisible = true;

        public FullScreenSystemUiControlBar(VideoController controller) {
            mController = controller;
        }

        @Override
        public boolean isSupported() {
            return mSupported;
        }

        @Override
        public boolean isShowable() {
            return mSupported && mRequestedVisible;
        }

        @Override
        public void setSupported(boolean supported) {
            mSupported = supported;
        }

        @Override
        public void setRequestedVisible(boolean visible) {
            mRequestedVisible = visible;
        }

        @Override
        public void show(boolean animate) {
            // Showing needs a bound view, support and a visible request. For example, a supported
            // bar with a hide request does nothing here.
            VideoView view = mController.mVideoView;
            if (view != null && isShowable()) {
                view.setFullScreenSystemUiShown(true);
            }
        }

        @Override
        public void hide(boolean animate) {
            VideoView view = mController.mVideoView;
            // Hiding checks support only, not the request, so system bars can still be hidden
            // while the bar is requested hidden.
            if (view != null && mSupported) {
                view.setFullScreenSystemUiShown(false);
            }
        }
    }

    /**
     * Common base of the bitrate, audio stream and closed caption selectors. Its change listener
     * reports when a user starts and finishes choosing, and onReset tells the selector to drop its
     * choices.
     */
    public interface Selector {
        void setOnSelectorChangeListener(OnSelectorChangeListener listener);

        /**
         * The media was reset; the choices are gone.
         */
        void onReset();

        interface OnSelectorChangeListener {
            void onStartSelecting(Selector selector);

            void onFinishSelecting(Selector selector);
        }
    }

    public interface BitrateSelector extends Selector {
        /**
         * The automatic choice at the head of the list.
         */
        DataType.IdBitrate BITRATE_AUTO = MediaControl.BITRATE_AUTO;

        /**
         * Takes the same arguments as the controller's onBitrateLoaded hook: the list and the id
         * of the current choice.
         */
        void onBitrateLoaded(List<DataType.IdBitrate> bitrates, int bitrateId);

        void setOnBitrateChangeListener(OnBitrateChangeListener listener);

        interface OnBitrateChangeListener {
            void onBitrateSelected(DataType.IdBitrate bitrate);

            /**
             * Lets a selector report a min and max bandwidth pair as an alternative to picking one
             * bitrate.
             */
            void onBandwidthRangeSelected(int min, int max);
        }
    }

    public interface AudioStreamSelector extends Selector {
        /**
         * Named onAudioStreamsLoaded, unlike the controller hook onAudioStreamLoaded. This class
         * never calls it itself.
         */
        void onAudioStreamsLoaded(List<DataType.IdLanguage> streams, int streamId);

        void setOnAudioStreamChangeListener(OnAudioStreamChangeListener listener);

        interface OnAudioStreamChangeListener {
            void onAudioStreamSelected(DataType.IdLanguage stream);
        }
    }

    public interface ClosedCaptionSelector extends Selector {
        /**
         * Same parameters as the controller's two closed caption hooks. This class does not call
         * these methods.
         */
        void onClosedCaptionDetected(int channel);

        void onClosedCaptionSwitched(int channel);

        void setOnClosedCaptionChangeListener(OnClosedCaptionChangeListener listener);

        interface OnClosedCaptionChangeListener {
            void onClosedCaptionSelected(int channel);
        }
    }

    /**
     * Where playback stands, for the seek bars and time texts. Times are in milliseconds; for live
     * streams the offsets count back from the end and are negative.
     */
    public static class SeekState {
        /**
         * Plain public fields with no logic, and nothing in this class fills them. Whoever builds
         * the state must keep the position, offset, percent and string fields consistent with each
         * other.
         */
        public boolean playback;
        public boolean completed;
        public boolean live;
        /**
         * The seek range is not empty, so seeking is possible.
         */
        public boolean available;
        public boolean dragging;

        public long beginTime;
        public long endTime;
        public long duration;
        public long mediaPosition;
        public long mediaOffset;
        /**
         * The position shown: the dragged one while dragging, else the media position.
         */
        public long position;
        public long offset;

        public float percent;
        public float mediaPercent;

        public CharSequence durationString;
        public CharSequence positionString;
        public CharSequence mediaPositionString;

        public SeekStateProvider draggedFrom;
    }

    /**
     * Receives the whole SeekState object on each change rather than single fields.
     */
    public interface SeekStateObserver {
        void onStateChanged(SeekState state);
    }

    public interface SeekStateProvider {
        /**
         * The dragged position as a fraction 0..1 of the seek range.
         */
        float getPercent();

        /**
         * A provider reports 1 when a drag starts, 2 on each move and 0 when it stops. getPercent
         * gives the point: for example, 0.25 over a seek range from 0 to 60000 ms is 15000 ms.
         */
        void setOnSeekStateChangeListener(OnSeekStateChangeListener listener);

        interface OnSeekStateChangeListener {
            /**
             * @param state 0 dragging stopped, 1 started, 2 moved
             */
            void onSeekStateChanged(SeekStateProvider provider, int state);
        }
    }

    /**
     * Receives text such as getDebugInformation returns, which is null while unbound.
     */
    public interface DebugRender {
        void setDebugInformation(String information);
    }

    /**
     * Implementations receive a live flag because live times in SeekState are negative offsets
     * from the end. formatNone covers the case where there is no time to show.
     */
    public interface MediaTimeFormat {
        CharSequence formatNone();

        CharSequence formatDuration(long duration, boolean live);

        CharSequence formatPosition(long position, boolean live);
    }
}
