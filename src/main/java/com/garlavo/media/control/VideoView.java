package com.garlavo.media.control;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.os.Build;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.garlavo.media.control.assist.FullScreenManager;
import com.garlavo.media.control.assist.ScreenRotationManager;
import com.garlavo.media.control.assist.ScreenStateManager;
import com.garlavo.media.control.compat.SurfaceCompat;
import com.garlavo.media.core.DataType;
import com.garlavo.media.core.NeuPlayer;

import java.lang.ref.WeakReference;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class VideoView extends FrameLayout implements MediaControl {

    public static final String TAG = "VideoView";

    /**
     * Sentinel meaning the holder's pixel format is left alone; createSurfaceView calls setFormat
     * only when the format differs from it.
     */
    private static final int SURFACE_FORMAT_NONE = -3;
    /**
     * Sentinel that setupSurfaceView keeps when the decoder code matches none of its cases; no new
     * surface view is created then.
     */
    private static final int SURFACE_TYPE_NONE = -1;

    /**
     * States passed to refreshAdvertisement, which picks the size, background and visibility of an
     * advertisement view from them.
     */
    private static final int AD_STATE_STARTED = 0;
    private static final int AD_STATE_PREPARED = 1;
    private static final int AD_STATE_STOPPED = 2;

    /**
     * Which orientation onScreenRotationChanged must see before it starts calling setFullScreen
     * again; NONE means rotation reports drive full screen directly.
     */
    private static final int WAITING_SCREEN_ROTATION_NONE = 0;
    private static final int WAITING_SCREEN_ROTATION_LANDSCAPE = 1;
    private static final int WAITING_SCREEN_ROTATION_PORTRAIT = 2;

    /**
     * Kept so that surface views created later get the same setting; setSupportScrolling also
     * pushes it to the current surface view.
     */
    private boolean mSupportScrolling;

    private VideoSurfaceView mVideoSurfaceView;

    /**
     * Passed to setupSurfaceView on each decoder change, so a rebuilt surface view keeps the
     * overlay setting.
     */
    private boolean mZorderMediaOverlay;
    /**
     * Read only in createSurfaceView, and applied there only on API 17 and later.
     */
    private boolean mSurfaceViewSecure = true;

    /**
     * Set while attached to a window; updateRotationObserver enables the observer only while this
     * is true.
     */
    private boolean mAttached;
    private boolean mScreenOn;
    /**
     * Guards against registering the screen receiver twice across repeated attach calls and
     * against unregistering it when it was never registered.
     */
    private boolean mScreenStateReceiverRegistered;
    /**
     * Stores the new screen state and recomputes whether the media is enabled, so switching the
     * screen off can stop playback unless a media connection keeps it enabled.
     */
    private final ScreenStateManager.ScreenStateReceiver mScreenStateReceiver = new ScreenStateManager.ScreenStateReceiver() {
        @Override
        public void onScreenStateChanged(boolean screenOn) {
            mScreenOn = screenOn;
            innerSetMediaEnabled();
        }
    };

    /**
     * The caller's request from setMediaEnabled; the state passed to the manager also depends on
     * the screen and the media connection, see innerSetMediaEnabled.
     */
    private boolean mRequestedMediaEnabled = true;

    /**
     * One instance, created in initialize and handed to both the caption drawer and every surface
     * view, so they measure from the same video size and advertisement state.
     */
    private VideoMeasure mVideoMeasure;

    /**
     * Insertion-ordered set: callbacks run in the order they were added, and adding the same
     * callback twice has no effect.
     */
    private final Set<FullScreenSystemUiCallbacks> mFullScreenSystemUiCallbacks = new LinkedHashSet<FullScreenSystemUiCallbacks>();

    /**
     * Forwards each system UI change reported by the full-screen manager to every registered
     * callback.
     */
    private final FullScreenManager mFullScreenManager = new FullScreenManager(this) {

        @Override
        protected void onFullScreenSystemUiEnabled() {
            for (FullScreenSystemUiCallbacks callbacks : mFullScreenSystemUiCallbacks) {
                callbacks.onFullScreenSystemUiEnabled();
            }
        }

        @Override
        protected void onFullScreenSystemUiDisabled() {
            for (FullScreenSystemUiCallbacks callbacks : mFullScreenSystemUiCallbacks) {
                callbacks.onFullScreenSystemUiDisabled();
            }
        }

        @Override
        protected void onFullScreenSystemUiShown() {
            for (FullScreenSystemUiCallbacks callbacks : mFullScreenSystemUiCallbacks) {
                callbacks.onFullScreenSystemUiShown();
            }
        }

        @Override
        protected void onFullScreenSystemUiHidden() {
            for (FullScreenSystemUiCallbacks callbacks : mFullScreenSystemUiCallbacks) {
                callbacks.onFullScreenSystemUiHidden();
            }
        }

    };

    /**
     * When true, the rotation observer runs while the view is attached and shown, and rotation
     * reports switch full screen.
     */
    private boolean mFullScreenOnLandscape;
    private RotationObserver mScreenRotationObserver;
    /**
     * Last reported rotation; updateRotationObserver resets it to -1 until a new report arrives.
     * onScreenRotationChanged treats 1 as portrait and any other value as landscape.
     */
    private int mScreenRotation = -1;
    private int mWaitingScreenRotation = WAITING_SCREEN_ROTATION_NONE;

    private VideoController mVideoController;
    private AdvertisementController mAdvertisementController;

    /**
     * External full-screen listener, kept here because bindListener has already given the
     * manager's own listener slot to MediaEventsListener; MediaEventsListener calls this one after
     * VideoView has handled the change.
     */
    private OnFullScreenChangedListener mOnFullScreenChangedListener;

    private VideoClosedCaptionDrawer mVideoClosedCaptionDrawer;

    /**
     * Each override does the view-side work first and then delegates to the superclass
     * implementation.
     */
    private final WrappedCallback mMediaCallback = new WrappedCallback() {

        @Override
        public void onDecoderChanged(int curr) {
            // Replaces the surface view with one whose surface type and format suit the new
            // decoder; an unknown decoder code leaves no surface view at all.
            setupSurfaceView(curr, mZorderMediaOverlay);

            super.onDecoderChanged(curr);
        }

        @Override
        public void onVideoSizeChanged(int width, int height) {
            // On API 10 and below, decoders 2 and 3 (the ones setupSurfaceView gives a normal
            // RGBA_8888 surface) also get the holder's buffer fixed to the video size.
            boolean fixSize = false;
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.GINGERBREAD_MR1) {
                int decoder = mMediaPlayerManager.getCurrentDecoder();
                fixSize = decoder == 2 || decoder == 3;
            }
            setVideoSize(width, height, fixSize);

            super.onVideoSizeChanged(width, height);
        }

        @Override
        public void onConnectionChanged(MediaConnection connection, boolean enabled) {
            // A connection change can flip the enabled state while the screen is off, so it is
            // recomputed here.
            innerSetMediaEnabled();

            super.onConnectionChanged(connection, enabled);
        }

        @Override
        public void onAdvertisementStart(MediaAdvertisement advertisement) {
            // Shrinks the video surface and caption drawer to 1x1 before the advertisement view is
            // shown.
            setAdvertisementStarted(true);
            refreshAdvertisement(advertisement, AD_STATE_STARTED);

            AdvertisementController controller = mAdvertisementController;
            if (controller != null) {
                // The advertisement controller stays hidden until the advertisement is prepared.
                controller.setVisibility(View.GONE);
            }

            super.onAdvertisementStart(advertisement);
        }

        @Override
        public void onAdvertisementPrepared(MediaAdvertisement advertisement) {
            // Prepared makes the advertisement view full size on a black background; the
            // controller is then bound to this advertisement and shown.
            refreshAdvertisement(advertisement, AD_STATE_PREPARED);

            AdvertisementController controller = mAdvertisementController;
            if (controller != null) {
                controller.onBindAdvertisement(advertisement);
                controller.setVisibility(View.VISIBLE);
            }

            super.onAdvertisementPrepared(advertisement);
        }

        @Override
        public void onAdvertisementStop(MediaAdvertisement advertisement) {
            // Stopping restores the video surface and caption drawer to full size, hides the
            // advertisement view, and unbinds and hides the controller.
            setAdvertisementStarted(false);
            refreshAdvertisement(advertisement, AD_STATE_STOPPED);

            AdvertisementController controller = mAdvertisementController;
            if (controller != null) {
                controller.onUnbindAdvertisement();
                controller.setVisibility(View.GONE);
            }

            super.onAdvertisementStop(advertisement);
        }

        @Override
        public void onRelease(boolean try2Start) {
            // A 0x0 size makes VideoMeasure fall back to the sizes from the measure specs, with no
            // aspect-ratio fitting; captions stay hidden until a new caption format is detected.
            setVideoSize(0, 0, false);

            mVideoClosedCaptionDrawer.setVisibility(GONE);

            super.onRelease(try2Start);
        }

        @Override
        public void onClosedCaptionDetected(int format) {
            // The caption drawer is hidden on release and shown again only when captions are found
            // in the stream.
            mVideoClosedCaptionDrawer.setVisibility(VISIBLE);

            super.onClosedCaptionDetected(format);
        }

        // Does nothing unless VideoMeasure reports an actual change, so repeated reports of the
        // same size cause no extra layout passes.
        private void setVideoSize(int width, int height, boolean fixSize) {
            if (mVideoMeasure.setVideoSize(width, height)) {
                if (fixSize) {
                    VideoSurfaceView surfaceView = mVideoSurfaceView;
                    if (surfaceView != null) {
                        SurfaceHolder holder = surfaceView.getHolder();
                        if (holder != null) {
                            holder.setFixedSize(width, height);
                        }
                    }
                }

                // With the first argument false the second is never read; only a new layout pass
                // is requested.
                refreshLayout(/* hack */ false, /* no use */ true);
            }
        }

        // started=true passes false, which shrinks the video layers to 1x1 at the bottom right;
        // started=false passes true, which restores them to full size and centred.
        private void setAdvertisementStarted(boolean started) {
            if (mVideoMeasure.setAdvertisementStarted(started)) {
                refreshLayout(/* hack */ true, /* hackShow */ !started);
            }
        }

        // Layout params are changed first (if asked), then requestLayout and invalidate make the
        // surface view and caption drawer measure again from the updated VideoMeasure; either view
        // may be null and is then skipped.
        private void refreshLayout(boolean hack, boolean hackShow) {
            VideoSurfaceView surfaceView = mVideoSurfaceView;
            if (surfaceView != null) {
                if (hack) {
                    hackLayoutParams(surfaceView, hackShow);
                }

                surfaceView.requestLayout();
                surfaceView.invalidate();
            }

            VideoClosedCaptionDrawer closedCaptionDrawer = mVideoClosedCaptionDrawer;
            if (closedCaptionDrawer != null) {
                if (hack) {
                    hackLayoutParams(closedCaptionDrawer, hackShow);
                }

                closedCaptionDrawer.requestLayout();
                closedCaptionDrawer.invalidate();
            }
        }

    };

    private MediaPlayerManager mMediaPlayerManager;

    /**
     * Created lazily by getStringBuffer and reused for surface log messages.
     */
    private StringBuffer mStringBuffer;

    /**
     * Binds the manager to each new surface; surface destruction unbinds with false, while
     * rebuildSurfaceView unbinds with true itself before replacing the view.
     */
    private final SurfaceHolder.Callback mSurfaceCallback = new SurfaceHolder.Callback() {

        @Override
        public void surfaceCreated(SurfaceHolder holder) {
            if (MediaLog.isLoggingEnabled()) {
                MediaLog.d(TAG, "Surface created.");
            }

            MediaPlayerManager mediaPlayerManager = mMediaPlayerManager;
            mediaPlayerManager.bindSurface(holder);
        }

        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            if (MediaLog.isLoggingEnabled()) {
                // Built only when logging is enabled, so the text is not assembled otherwise.
                StringBuffer stringBuffer = getStringBuffer();
                stringBuffer.append("Surface fixed size changed: ");
                stringBuffer.append(width);
                stringBuffer.append(" * ");
                stringBuffer.append(height);
                stringBuffer.append(".");
                MediaLog.d(TAG, stringBuffer);
            }
        }

        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
            if (MediaLog.isLoggingEnabled()) {
                MediaLog.d(TAG, "Surface destroyed.");
            }
            MediaPlayerManager mediaPlayerManager = mMediaPlayerManager;
            mediaPlayerManager.unbindSurface(false);
        }

    };

    public VideoView(Context context) {
        super(context);
        initialize(context);
    }

    public VideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize(context);
    }

    public VideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initialize(context);
    }

    /**
     * ScreenStateManager.createInstance runs before onAttachedToWindow calls getInstance;
     * VideoMeasure must exist before the callback, set just after, can report a size.
     */
    private void initialize(Context context) {
        ScreenStateManager.createInstance(context);

        mVideoMeasure = new VideoMeasure();

        mMediaPlayerManager = MediaPlayerManager.newVideoInstance(context);
        // Takes the manager's full-screen listener so full-screen changes pass through
        // onFullScreenChanged first.
        bindListener(mMediaPlayerManager, new MediaEventsListener());

        mMediaPlayerManager.setCallback(mMediaCallback);

        // A black background is set when there is none or it is not opaque.
        if (getBackground() == null || !isOpaque()) {
            setBackgroundColor(Color.BLACK);
        }

        MediaPlayerManager mediaPlayerManager = mMediaPlayerManager;
        // The caption drawer is added at index 0 now; surface views created later are also
        // inserted at index 0, so they end up beneath it.
        VideoClosedCaptionDrawer closedCaptionDrawer = createClosedCaption(context, 0);
        mVideoClosedCaptionDrawer = closedCaptionDrawer;
        mediaPlayerManager.setClosedCaptionRender(closedCaptionDrawer.getRender());
    }

    /**
     * Catches controllers and advertisements added from layout XML or code and routes them through
     * their setters, which add them through super.addView with their own params, ignoring the
     * index and params given here; a second child of the same kind throws IllegalStateException.
     */
    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) throws IllegalStateException {
        if (child instanceof VideoController) {
            VideoController videoController = mVideoController;
            if (videoController != null) {
                throw new IllegalStateException("Controller is already set.");
            }

            setVideoController((VideoController) child);

        } else if (child instanceof MediaAdvertisement) {
            MediaAdvertisement advertisement = getAdvertisement();
            if (advertisement != null) {
                throw new IllegalStateException("Advertisement is already set.");
            }

            setAdvertisement((MediaAdvertisement) child);

        } else if (child instanceof AdvertisementController) {
            AdvertisementController advertisementController = mAdvertisementController;
            if (advertisementController != null) {
                throw new IllegalStateException("AD Controller is already set.");
            }

            setAdvertisementController((AdvertisementController) child);

        } else {
            super.addView(child, index, params);
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Lets the framework handle the event but always reports it as consumed.
        super.onTouchEvent(event);

        // The consuming event to avoid click underlying events.
        return true;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        mAttached = true;

        // Assists.
        ScreenStateManager screenStateManager = ScreenStateManager.getInstance();
        // Screen is assumed on if the manager cannot tell; the enabled state is recomputed at
        // once.
        mScreenOn = screenStateManager.isScreenOn(/*default*/true);
        innerSetMediaEnabled();

        if (!mScreenStateReceiverRegistered) {
            screenStateManager.registerScreenStateReceiver(mScreenStateReceiver);
            mScreenStateReceiverRegistered = true;
        }

        // Attaching can make the rotation observer eligible to run.
        updateRotationObserver();
    }

    @Override
    protected void onDetachedFromWindow() {
        // With mAttached false, updateRotationObserver below disables the observer.
        mAttached = false;

        super.onDetachedFromWindow();

        if (mScreenStateReceiverRegistered) {
            ScreenStateManager screenStateManager = ScreenStateManager.getInstance();
            screenStateManager.unregisterScreenStateReceiver(mScreenStateReceiver);
            mScreenStateReceiverRegistered = false;
        }

        updateRotationObserver();
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);

        // Visibility of this view or an ancestor decides isShown, which gates the rotation
        // observer.
        updateRotationObserver();
    }

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);

        mFullScreenManager.onWindowFocusChanged(hasWindowFocus);
    }

    @Override
    public void setConfigurator(MediaConfigurator configurator) {
        mMediaPlayerManager.setConfigurator(configurator);
    }

    @Override
    public MediaConfigurator getConfigurator() {
        return mMediaPlayerManager.getConfigurator();
    }

    @Override
    public void setMediaStrategy(MediaStrategy mediaStrategy) {
        mMediaPlayerManager.setMediaStrategy(mediaStrategy);
    }

    @Override
    public MediaStrategy getMediaStrategy() {
        return mMediaPlayerManager.getMediaStrategy();
    }

    @Override
    public int getCurrentDecoder() {
        return mMediaPlayerManager.getCurrentDecoder();
    }

    @Override
    public NeuPlayer getRawPlayer() {
        return mMediaPlayerManager.getRawPlayer();
    }

    @Override
    public boolean isMediaEnabled() {
        return mMediaPlayerManager.isMediaEnabled();
    }

    @Override
    public void setMediaEnabled(boolean enabled) {
        // Stored so later screen or connection changes can recompute the effective state from it.
        mRequestedMediaEnabled = enabled;

        innerSetMediaEnabled();
    }

    @Override
    public void setRequestHeaders(Map<String, String> headers) {
        mMediaPlayerManager.setRequestHeaders(headers);
    }

    @Override
    public void setRequestTimeout(int connectionTimeout, int readTimeout, int readAllTimeout) {
        mMediaPlayerManager.setRequestTimeout(connectionTimeout, readTimeout, readAllTimeout);
    }

    @Override
    public void setKeyRedirect(String redirectUrl, String keyRedirect) {
        mMediaPlayerManager.setKeyRedirect(redirectUrl, keyRedirect);
    }

    @Override
    public void setKeyRedirect(String redirectUrl, byte[] keyRedirect) {
        mMediaPlayerManager.setKeyRedirect(redirectUrl, keyRedirect);
    }

    @Override
    public void openMedia(MediaRequest request) throws NullPointerException {
        mMediaPlayerManager.openMedia(request);
    }

    @Override
    public void restartMedia() {
        mMediaPlayerManager.restartMedia();
    }

    @Override
    public void resumeMedia() {
        mMediaPlayerManager.resumeMedia();
    }

    @Override
    public void pauseMedia() {
        mMediaPlayerManager.pauseMedia();
    }

    @Override
    public void releaseMedia() {
        mMediaPlayerManager.releaseMedia();
    }

    @Override
    public void seekTo(long msec) {
        mMediaPlayerManager.seekTo(msec);
    }

    @Override
    public void toLive() {
        mMediaPlayerManager.toLive();
    }

    @Override
    public void mute(boolean mute) {
        mMediaPlayerManager.mute(mute);
    }

    @Override
    public boolean isMute() {
        return mMediaPlayerManager.isMute();
    }

    @Override
    public boolean isPlaying() {
        return mMediaPlayerManager.isPlaying();
    }

    @Override
    public boolean isBuffering() {
        return mMediaPlayerManager.isBuffering();
    }

    @Override
    public boolean isCompleted() {
        return mMediaPlayerManager.isCompleted();
    }

    @Override
    public boolean isLive() {
        return mMediaPlayerManager.isLive();
    }

    @Override
    public MediaRequest getMediaRequest() {
        return mMediaPlayerManager.getMediaRequest();
    }

    @Override
    public int getDataSourceType() {
        return mMediaPlayerManager.getDataSourceType();
    }

    @Override
    public int getSuggestedDataSourceType() {
        return mMediaPlayerManager.getSuggestedDataSourceType();
    }

    @Override
    public long getCurrentPosition() {
        return mMediaPlayerManager.getCurrentPosition();
    }

    @Override
    public int getDuration() {
        return mMediaPlayerManager.getDuration();
    }

    @Override
    public DataType.SeekRange getSeekRange() {
        return mMediaPlayerManager.getSeekRange();
    }

    @Override
    public int getDropFrameCount() {
        return mMediaPlayerManager.getDropFrameCount();
    }

    @Override
    public long getBytesLoaded() {
        return mMediaPlayerManager.getBytesLoaded();
    }

    @Override
    public MultiCDNBytes[] getMultiCDNBytes() {
        return mMediaPlayerManager.getMultiCDNBytes();
    }

    @Override
    public String getMultiCDNBytesString() {
        return mMediaPlayerManager.getMultiCDNBytesString();
    }

    @Override
    public MediaError getLastError() {
        return mMediaPlayerManager.getLastError();
    }

    @Override
    public Map<String, String> getCodecInformation() {
        return mMediaPlayerManager.getCodecInformation();
    }

    @Override
    @Deprecated
    public void setRestartConditions(int conditions) {
        mMediaPlayerManager.setRestartConditions(conditions);
    }

    @Override
    public boolean isMbr() {
        return mMediaPlayerManager.isMbr();
    }

    @Override
    public List<DataType.IdBitrate> getBitrates() {
        return mMediaPlayerManager.getBitrates();
    }

    @Override
    public DataType.IdBitrate getCurrentBitrate() {
        return mMediaPlayerManager.getCurrentBitrate();
    }

    @Override
    public void setDefaultBandwidth(int bandwidth) {
        // Alias: the value is passed on as the default bitrate.
        setDefaultBitrate(bandwidth);
    }

    @Override
    public void setDefaultBitrate(int bitrate) {
        mMediaPlayerManager.setDefaultBitrate(bitrate);
    }

    @Override
    public int getBandwidth() {
        return mMediaPlayerManager.getBandwidth();
    }

    @Override
    public void setBandwidthRange(int downBitrate, int upBitrate) {
        mMediaPlayerManager.setBandwidthRange(downBitrate, upBitrate);
    }

    @Override
    public void switchBitrate(DataType.IdBitrate bitrate) {
        mMediaPlayerManager.switchBitrate(bitrate);
    }

    @Override
    public boolean isMultiAudioStreams() {
        return mMediaPlayerManager.isMultiAudioStreams();
    }

    @Override
    public List<DataType.IdLanguage> getAudioStreams() {
        return mMediaPlayerManager.getAudioStreams();
    }

    @Override
    public DataType.IdLanguage getCurrentAudioStream() {
        return mMediaPlayerManager.getCurrentAudioStream();
    }

    @Override
    public void setDefaultLanguage(String language) {
        // No name is given.
        setDefaultLanguage(language, null);
    }

    @Override
    public void setDefaultLanguage(String language, String name) {
        mMediaPlayerManager.setDefaultLanguage(language, name);
    }

    @Override
    public void switchAudioStream(DataType.IdLanguage stream) {
        mMediaPlayerManager.switchAudioStream(stream);
    }

    @Override
    public boolean isInDebugMode() {
        return mMediaPlayerManager.isInDebugMode();
    }

    @Override
    public String getDebugInformation() {
        return mMediaPlayerManager.getDebugInformation();
    }

    @Override
    public void switchDebugMode(boolean on) {
        mMediaPlayerManager.switchDebugMode(on);
    }

    @Override
    public boolean hasClosedCaption() {
        return mMediaPlayerManager.hasClosedCaption();
    }

    @Override
    public int getCurrentClosedCaption() {
        return mMediaPlayerManager.getCurrentClosedCaption();
    }

    @Override
    public void setDefaultClosedCaption(int closedCaption) {
        mMediaPlayerManager.setDefaultClosedCaption(closedCaption);
    }

    @Override
    public void switchClosedCaption(int closedCaption) {
        mMediaPlayerManager.switchClosedCaption(closedCaption);
    }

    @Override
    public boolean isFullScreen() {
        return mMediaPlayerManager.isFullScreen();
    }

    @Override
    public void setFullScreen(boolean isFullScreen) {
        mMediaPlayerManager.setFullScreen(isFullScreen);
    }

    @Override
    public void setScreenOnWhilePlaying(boolean screenOn) {
        mMediaPlayerManager.setScreenOnWhilePlaying(screenOn);
    }

    @Override
    public int getVideoWidth() {
        return mMediaPlayerManager.getVideoWidth();
    }

    @Override
    public int getVideoHeight() {
        return mMediaPlayerManager.getVideoHeight();
    }

    /**
     * Called through MediaEventsListener when the manager reports a full-screen change. With full
     * screen on landscape, entering full screen while the rotation is unknown (-1) or portrait (1)
     * waits for landscape, and leaving it while not portrait waits for portrait. Example: tapping
     * full screen while rotation is 1 sets WAITING_SCREEN_ROTATION_LANDSCAPE; further reports of 1
     * are ignored rather than calling setFullScreen(false), and the first report other than 1
     * clears the flag so later reports switch full screen again.
     */
    protected void onFullScreenChanged(boolean fullScreen) {
        if (mFullScreenOnLandscape) {
            if (fullScreen) {
                switch (mScreenRotation) {
                    case -1:
                    case 1:
                        mWaitingScreenRotation = WAITING_SCREEN_ROTATION_LANDSCAPE;
                        break;
                }

            } else {
                if (mScreenRotation != 1) {
                    mWaitingScreenRotation = WAITING_SCREEN_ROTATION_PORTRAIT;
                }
            }
        }

        mFullScreenManager.setFullScreen(fullScreen);
    }

    public void setSupportPlayInBackground(boolean supportPlayInBackground) {
        // Skipped when the manager is null.
        if (mMediaPlayerManager != null) {
            mMediaPlayerManager.setSupportPlayInBackground(supportPlayInBackground);
        }
    }

    public void openMedia(String dataSource) throws NullPointerException, IllegalStateException, IllegalArgumentException {
        openMedia(new MediaRequest(dataSource));
    }

    public void openMedia(String dataSource, int dataSourceType) throws NullPointerException, IllegalStateException, IllegalArgumentException {
        openMedia(new MediaRequest(dataSource, dataSourceType));
    }

    public VideoClosedCaptionDrawer.CCConfigurator getClosedCaptionConfigurator() {
        return mVideoClosedCaptionDrawer.getConfiguration();
    }

    /**
     * Stored for surface views created later and applied to the current one if there is one.
     */
    public void setSupportScrolling(boolean supportScrolling) {
        mSupportScrolling = supportScrolling;

        VideoSurfaceView surfaceView = mVideoSurfaceView;
        if (surfaceView != null) {
            surfaceView.setSupportScrolling(supportScrolling);
        }
    }

    /**
     * Control whether the media surface appears between the window and its
     * containing window.  This only makes sense for SurfaceView, should be
     * invoked before {@link #setupSurfaceView(int, boolean)}.
     */
    public void setZOrderMediaOverlay(boolean isMediaOverlay) {
        mZorderMediaOverlay = isMediaOverlay;
    }

    public boolean isZorderMediaOverlay() {
        return mZorderMediaOverlay;
    }

    /**
     * If the flag is true, the surface used for displaying content of protected
     * video will be considered secure. The content will never appear on a
     * non-secure display. On non-secure displays it will be blank. Non-protected
     * content will be always displayed.
     * @param isSecure true to indicate secure surfaceView
     */
    public void setSurfaceViewSecure(boolean isSecure) {
        // Read only when a surface view is created, so it affects the current view only after
        // rebuildSurfaceView or a decoder change.
        mSurfaceViewSecure = isSecure;
    }

    /**
     * Rebuild VideoSurfaceView
     */
    public void rebuildSurfaceView(boolean isMediaOverlay) {
        // The surface is unbound before setupSurfaceView removes the old view and adds a new one;
        // the new view's surfaceCreated binds the manager again.
        mMediaPlayerManager.unbindSurface(true);

        setZOrderMediaOverlay(isMediaOverlay);
        setupSurfaceView(getCurrentDecoder(), isMediaOverlay);
    }

    void setCallback(Callback callback) {
        mMediaCallback.setCallback(callback);
    }

    /**
     * The field is set before the old controller is unbound and the new one bound, so callbacks
     * during binding already see the new controller. The new controller is added through
     * super.addView, since the overridden addView would throw now that the field is set.
     */
    public void setVideoController(VideoController videoController) {
        VideoController currController = mVideoController;
        if (currController != videoController) {
            mVideoController = videoController;

            if (currController != null) {
                currController.onUnbindVideoView();
                detachVideoController(currController);
            }

            if (videoController != null) {
                videoController.onBindVideoView(this);
                attachVideoController(videoController);
            }
        }
    }

    public VideoController getVideoController() {
        return mVideoController;
    }

    /**
     * Only toggles visibility; the controller stays attached to this view.
     */
    protected void showVideoController() {
        VideoController videoController = mVideoController;
        if (videoController != null) {
            videoController.setVisibility(VISIBLE);
        }
    }

    protected void hideVideoController() {
        VideoController videoController = mVideoController;
        if (videoController != null) {
            videoController.setVisibility(GONE);
        }
    }

    /**
     * Detach and attach can be overridden by subclasses to place the controller somewhere else.
     */
    protected void detachVideoController(VideoController currController) {
        removeView(currController);
    }

    protected void attachVideoController(VideoController currController) {
        // Each controller gets new full-size centred params and is appended above the existing
        // children.
        LayoutParams params = generateLayoutParams();
        currController.setLayoutParams(params);
        super.addView(currController, -1, params);
    }

    public void setFullScreenOnLandscape(boolean fullScreenOnLandscape) {
        mFullScreenOnLandscape = fullScreenOnLandscape;

        // Starts or stops the rotation observer to match the new setting.
        updateRotationObserver();
    }

    public void setFullScreenOrientation(int orientation) {
        mFullScreenManager.setFullScreenOrientation(orientation);
    }

    public void setFullScreenSystemUiSupported(boolean fullScreenSystemUiSupported) {
        mFullScreenManager.setFullScreenSystemUiSupported(fullScreenSystemUiSupported);
    }

    public boolean isFullScreenSystemUiEnabled() {
        return mFullScreenManager.isFullScreenSystemUiEnabled();
    }

    public void setFullScreenSystemUiShown(boolean shown) {
        mFullScreenManager.setFullScreenSystemUiShown(shown);
    }

    public void addFullScreenSystemUiCallbacks(FullScreenSystemUiCallbacks callbacks) {
        // Null callbacks are ignored.
        if (callbacks != null) {
            mFullScreenSystemUiCallbacks.add(callbacks);
        }
    }

    public void removeFullScreenSystemUiCallbacks(FullScreenSystemUiCallbacks callbacks) {
        if (callbacks != null) {
            mFullScreenSystemUiCallbacks.remove(callbacks);
        }
    }

    /**
     * The old controller is unbound and removed; the new one starts hidden until an advertisement
     * is prepared, is bound, and keeps its own FrameLayout params if it has them, otherwise gets
     * full-size centred ones. It is appended above the other children.
     */
    public void setAdvertisementController(AdvertisementController advertisementController) {
        AdvertisementController currController = mAdvertisementController;
        if (currController != advertisementController) {
            mAdvertisementController = advertisementController;

            if (currController != null) {
                currController.onUnbindPlayer();
                removeView(currController);
            }

            if (advertisementController != null) {
                advertisementController.setVisibility(GONE);
                advertisementController.onBindPlayer(this);

                ViewGroup.LayoutParams params = advertisementController.getLayoutParams();
                if (!(params instanceof LayoutParams)) {
                    params = generateLayoutParams();
                    advertisementController.setLayoutParams(params);
                }
                super.addView(advertisementController, -1, params);
            }
        }
    }

    public AdvertisementController getAdvertisementController() {
        return mAdvertisementController;
    }

    /**
     * Effective state is the request AND (screen on OR connection enabled). Example: requested
     * true, screen off, connection enabled gives true; requested true, screen off, no connection
     * gives false; requested false always gives false.
     */
    private void innerSetMediaEnabled() {
        boolean mediaEnabled = mRequestedMediaEnabled && (mScreenOn || isMediaConnectionEnabled());

        mMediaPlayerManager.setMediaEnabled(mediaEnabled);
    }

    /**
     * Decoders 1 and 4 get a push-buffer surface, 2 and 3 a normal surface with RGBA_8888; any
     * other code removes the old view and creates none. The old view is removed and its holder
     * callback detached first, so the old holder no longer reaches the manager.
     */
    private void setupSurfaceView(int curr, boolean zorderMediaOverlay) {
        final Context context = getContext();
        int surfaceType = SURFACE_TYPE_NONE;
        int surfaceFormat = SURFACE_FORMAT_NONE;
        switch (curr) {
            case 1:
            case 4:
                surfaceType = SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS;
                break;

            case 2:
            case 3:
                surfaceType = SurfaceHolder.SURFACE_TYPE_NORMAL;
                surfaceFormat = generateSurfaceFormat(context);
                break;
        }

        VideoSurfaceView surfaceView = mVideoSurfaceView;
        if (surfaceView != null) {
            removeView(surfaceView);

            SurfaceHolder holder = surfaceView.getHolder();
            holder.removeCallback(mSurfaceCallback);

            mVideoSurfaceView = null;
        }

        if (surfaceType != SURFACE_TYPE_NONE) {
            surfaceView = createSurfaceView(context, surfaceType, surfaceFormat, zorderMediaOverlay);
            mVideoSurfaceView = surfaceView;
        }
    }

    /**
     * Secure mode is applied only on API 17 and later, and the surface type only where
     * SurfaceCompat says it is needed. The view is inserted at index 0 so the caption drawer,
     * controllers and advertisement views are drawn above it.
     */
    private VideoSurfaceView createSurfaceView(Context context, int type, int format, boolean zorderMediaOverlay) {
        VideoSurfaceView surfaceView = new VideoSurfaceView(context);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            surfaceView.setSecure(mSurfaceViewSecure);
        }

        LayoutParams layoutParams = generateLayoutParams();
        surfaceView.setLayoutParams(layoutParams);

        surfaceView.setVideoMeasure(mVideoMeasure);
        surfaceView.setSupportScrolling(mSupportScrolling);

        SurfaceHolder surfaceHolder = surfaceView.getHolder();
        if (SurfaceCompat.isNeedSurfaceType()) {
            SurfaceCompat.setSurfaceType(surfaceHolder, type);
        }
        if (format != SURFACE_FORMAT_NONE) {
            surfaceHolder.setFormat(format);
        }

        surfaceHolder.addCallback(mSurfaceCallback);
        if (zorderMediaOverlay) {
            surfaceView.setZOrderMediaOverlay(true);
        }

        // Insert surface to the bottom layer.
        super.addView(surfaceView, 0, layoutParams);

        return surfaceView;
    }

    /**
     * Uses the shared VideoMeasure so captions are measured from the same video size as the
     * surface.
     */
    private VideoClosedCaptionDrawer createClosedCaption(Context context, int index) {
        VideoClosedCaptionDrawer drawer = new VideoClosedCaptionDrawer(context);
        drawer.setVideoMeasure(mVideoMeasure);

        LayoutParams layoutParams = generateLayoutParams();
        drawer.setLayoutParams(layoutParams);

        super.addView(drawer, index, layoutParams);

        return drawer;
    }

    /**
     * Only advertisements that are Views are laid out here. Started keeps the view 1x1 at the
     * bottom right with a transparent background but visible; prepared makes it full size and
     * centred on black; stopped hides it.
     */
    private void refreshAdvertisement(MediaAdvertisement advertisement, int state) {
        if (advertisement instanceof View) {
            View view = (View) advertisement;

            switch (state) {
                case AD_STATE_STARTED:
                    hackLayoutParams(view, /* full */ false);
                    view.setBackgroundColor(Color.TRANSPARENT);
                    view.setVisibility(VISIBLE);
                    view.requestLayout();
                    break;

                case AD_STATE_PREPARED:
                    view.setBackgroundColor(Color.BLACK);
                    hackLayoutParams(view, /* full */ true);
                    view.requestLayout();
                    break;

                case AD_STATE_STOPPED:
                    view.setVisibility(GONE);
                    break;

                default:
                    break;
            }
        }
    }

    /**
     * The context is not used; the format is always RGBA_8888.
     */
    private static int generateSurfaceFormat(Context context) {
        return PixelFormat.RGBA_8888;
    }

    /**
     * Returns one shared buffer cleared with setLength(0), so its text must be used before the
     * next call.
     */
    private StringBuffer getStringBuffer() {
        StringBuffer stringBuffer = mStringBuffer;
        if (stringBuffer == null) {
            stringBuffer = new StringBuffer();
            mStringBuffer = stringBuffer;

        } else {
            stringBuffer.setLength(0);
        }

        return stringBuffer;
    }

    @SuppressLint("RtlHardcoded")
    private static void hackLayoutParams(View view, boolean full) {
        if (view != null) {
            final ViewGroup.LayoutParams params = view.getLayoutParams();
            if (params instanceof LayoutParams) {
                int size;
                int gravity;
                if (full) {
                    size = LayoutParams.MATCH_PARENT;
                    gravity = Gravity.CENTER;
                } else {
                    size = 1;
                    gravity = Gravity.RIGHT | Gravity.BOTTOM;
                }

                params.width = size;
                params.height = size;
                ((LayoutParams) params).gravity = gravity;
            }
        }
    }

    /**
     * A new params object per call, so children never share one instance.
     */
    private static LayoutParams generateLayoutParams() {
        return new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT,
                                Gravity.CENTER);
    }

    /**
     * Rotation is reset to unknown on every call. The observer is created lazily and enabled only
     * while full screen on landscape is set, the view is attached and it is shown; otherwise an
     * existing observer is disabled but kept for reuse.
     */
    private void updateRotationObserver() {
        mScreenRotation = -1;

        RotationObserver observer = mScreenRotationObserver;
        if (mFullScreenOnLandscape && mAttached && isShown()) {
            if (observer == null) {
                observer = new RotationObserver(this);
                mScreenRotationObserver = observer;
            }
            observer.enable();

        } else if (observer != null) {
            observer.disable();
        }
    }

    void onScreenRotationChanged(int rotation) {
        mScreenRotation = rotation;

        // Rotation 1 is treated as portrait and any other value as landscape.
        boolean landscape = rotation != 1;
        if (mWaitingScreenRotation != WAITING_SCREEN_ROTATION_NONE) {
            boolean reset;
            if (landscape) {
                reset = mWaitingScreenRotation == WAITING_SCREEN_ROTATION_LANDSCAPE;
            } else {
                reset = mWaitingScreenRotation == WAITING_SCREEN_ROTATION_PORTRAIT;
            }

            if (reset) {
                mWaitingScreenRotation = WAITING_SCREEN_ROTATION_NONE;
            }

        } else {
            // With no pending orientation, each report switches full screen to match the
            // orientation.
            setFullScreen(landscape);
        }
    }

    @Override
    public void setOnPreparedListener(OnPreparedListener listener) {
        mMediaPlayerManager.setOnPreparedListener(listener);
    }

    @Override
    public void setOnID3DataStreamUpdateListener(OnID3DataStreamUpdateListener listener) {
        mMediaPlayerManager.setOnID3DataStreamUpdateListener(listener);
    }

    @Override
    public void setOnCodecInformationReadyListener(OnCodecInformationReadyListener listener) {
        mMediaPlayerManager.setOnCodecInformationReadyListener(listener);
    }

    @Override
    public void setOnCompletionListener(OnCompletionListener listener) {
        mMediaPlayerManager.setOnCompletionListener(listener);
    }

    @Override
    public void setOnErrorListener(OnErrorListener listener) {
        mMediaPlayerManager.setOnErrorListener(listener);
    }

    @Override
    public void setOnRequestRestartListener(OnRequestRestartListener listener) {
        mMediaPlayerManager.setOnRequestRestartListener(listener);
    }

    @Override
    public void setOnFullScreenChangedListener(OnFullScreenChangedListener listener) {
        // Kept locally; the manager's listener slot is already taken by MediaEventsListener.
        mOnFullScreenChangedListener = listener;
    }

    @Override
    public void addOnPositionUpdateListener(OnPositionUpdateListener listener)
            throws NullPointerException, IllegalArgumentException {
        mMediaPlayerManager.addOnPositionUpdateListener(listener);
    }

    @Override
    public void addOnPositionUpdateListener(OnPositionUpdateListener listener, long msInterval)
            throws NullPointerException, IllegalArgumentException {
        mMediaPlayerManager.addOnPositionUpdateListener(listener, msInterval);
    }

    @Override
    public void removeOnPositionUpdateListener(OnPositionUpdateListener listener) {
        mMediaPlayerManager.removeOnPositionUpdateListener(listener);
    }

    @Override
    public void setMediaConnection(MediaConnection connection) {
        mMediaPlayerManager.setMediaConnection(connection);
    }

    @Override
    public boolean isMediaConnectionEnabled() {
        return mMediaPlayerManager.isMediaConnectionEnabled();
    }

    @Override
    public MediaConnection getMediaConnection() {
        return mMediaPlayerManager.getMediaConnection();
    }

    @Override
    public boolean checkExtraFeatures(int extraFeatures) {
        return mMediaPlayerManager.checkExtraFeatures(extraFeatures);
    }

    @Override
    public void setAdvertisementMode(int mode) {
        mMediaPlayerManager.setAdvertisementMode(mode);
    }

    @Override
    public boolean isAdvertisementCompleted() {
        return mMediaPlayerManager.isAdvertisementCompleted();
    }

    @Override
    public MediaAdvertisement getAdvertisement() {
        return mMediaPlayerManager.getAdvertisement();
    }

    @Override
    public void setAdvertisement(MediaAdvertisement advertisement) {
        // The manager gets the new advertisement first; the old one is removed if it is a View. A
        // new View advertisement gets full-size params and is hidden through the stopped state
        // before it is appended above the other children.
        MediaAdvertisement currAdvertisement = getAdvertisement();
        if (currAdvertisement != advertisement) {
            mMediaPlayerManager.setAdvertisement(advertisement);

            if (currAdvertisement instanceof View) {
                removeView((View) currAdvertisement);
            }

            if (advertisement instanceof View) {
                View view = (View) advertisement;
                LayoutParams params = generateLayoutParams();
                view.setLayoutParams(params);

                refreshAdvertisement(advertisement, AD_STATE_STOPPED);
                super.addView(view, -1, params);
            }
        }
    }

    @Override
    public boolean openAdvertisement(Runnable callback) {
        return mMediaPlayerManager.openAdvertisement(callback);
    }

    @Override
    public void resumeAdvertisement() {
        mMediaPlayerManager.resumeAdvertisement();
    }

    @Override
    public void pauseAdvertisement() {
        mMediaPlayerManager.pauseAdvertisement();
    }

    @Override
    public void setMediaAnalytics(MediaAnalytics mediaAnalytics) {
        mMediaPlayerManager.setMediaAnalytics(mediaAnalytics);
    }

    /**
     * Static so it can only reach the control through the passed reference.
     */
    private static void bindListener(MediaControl control, MediaEventsListener listener) {
        control.setOnFullScreenChangedListener(listener);
    }

    public interface FullScreenSystemUiCallbacks {
        void onFullScreenSystemUiEnabled();
        void onFullScreenSystemUiDisabled();

        void onFullScreenSystemUiShown();
        void onFullScreenSystemUiHidden();
    }

    /**
     * Runs VideoView's own full-screen handling before notifying the external listener.
     */
    private class MediaEventsListener
            implements  OnFullScreenChangedListener {

        MediaEventsListener() {
        }

        @Override
        public void onFullScreenChanged(boolean fullScreen) {
            VideoView.this.onFullScreenChanged(fullScreen);

            OnFullScreenChangedListener listener = mOnFullScreenChangedListener;
            if (listener != null) {
                listener.onFullScreenChanged(fullScreen);
            }
        }

    }

    private static class RotationObserver extends ScreenRotationManager.ScreenRotationObserver {

        /**
         * Holds the view weakly; reports that arrive after the view has been collected are
         * dropped.
         */
        private final WeakReference<VideoView> mReference;

        RotationObserver(VideoView videoView) {
            super(videoView.getContext());

            mReference = new WeakReference<VideoView>(videoView);
        }

        @Override
        public void onScreenRotationChanged(int rotation) {
            VideoView videoView = mReference.get();
            if (videoView != null) {
                videoView.onScreenRotationChanged(rotation);
            }
        }

    }

    /**
     * Caches the measured surface size, recomputing it only when the video size or advertisement
     * state changed or the measure specs differ from the last ones.
     */
    static final class VideoMeasure {

        private boolean mDirty;
        private boolean mAdvertisementStarted;

        private int mVideoWidth;
        private int mVideoHeight;

        private int mMeasuredWidth;
        private int mMeasuredHeight;

        private int mWidthMeasureSpec;
        private int mHeightMeasureSpec;

        /**
         * Returns true and marks the cache dirty only when either dimension differs from the
         * stored size.
         */
        boolean setVideoSize(int videoWidth, int videoHeight) {
            boolean changed;
            if (mVideoWidth == videoWidth && mVideoHeight == videoHeight) {
                changed = false;

            } else {
                mVideoWidth = videoWidth;
                mVideoHeight = videoHeight;
                mDirty = true;

                changed = true;
            }

            return changed;
        }

        /**
         * Returns true and marks the cache dirty only when the state actually flips.
         */
        boolean setAdvertisementStarted(boolean advertisementStarted) {
            boolean changed;
            if (mAdvertisementStarted == advertisementStarted) {
                changed = false;

            } else {
                mAdvertisementStarted = advertisementStarted;
                mDirty = true;

                changed = true;
            }

            return changed;
        }

        /**
         * Uses View.getDefaultSize for each dimension, then fits the video's aspect ratio inside
         * it by shrinking one side with integer division. Example: video 1920x1080, specs giving
         * 1080x1920: 1920*1920 is greater than 1080*1080, so height becomes 1080*1080/1920 = 607
         * and the result is 1080x607. While an advertisement is running, the result is 1x1.
         */
        void measure(int widthMeasureSpec, int heightMeasureSpec) {
            boolean dirty = mDirty;
            mDirty = false;

            // A clean cache is still recomputed if the parent passes different specs.
            if (!dirty && (widthMeasureSpec != mWidthMeasureSpec || heightMeasureSpec != mHeightMeasureSpec)) {
                dirty = true;
            }

            if (dirty) {
                mWidthMeasureSpec = widthMeasureSpec;
                mHeightMeasureSpec = heightMeasureSpec;

                if (mAdvertisementStarted) {
                    mMeasuredWidth = 1;
                    mMeasuredHeight = 1;

                } else {
                    final int videoWidth = mVideoWidth;
                    final int videoHeight = mVideoHeight;

                    int width = getDefaultSize(videoWidth, widthMeasureSpec);
                    int height = getDefaultSize(videoHeight, heightMeasureSpec);
                    // A zero or negative video dimension skips fitting and keeps the default
                    // sizes.
                    if (videoWidth > 0 && videoHeight > 0) {

                        if (videoWidth * height < width * videoHeight) {
                            width = height * videoWidth / videoHeight;

                        } else if (videoWidth * height > width * videoHeight) {
                            height = width * videoHeight / videoWidth;

                        }
                    }

                    mMeasuredWidth = width;
                    mMeasuredHeight = height;
                }
            }
        }

        int getMeasuredWidth() {
            return mMeasuredWidth;
        }

        int getMeasuredHeight() {
            return mMeasuredHeight;
        }

    }

}
