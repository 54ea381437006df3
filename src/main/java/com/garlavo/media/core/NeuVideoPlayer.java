/*
 * Drives hardware video decoding from one render thread that both pulls samples and shows frames.
 * Each renderOnce asks the listener for a sample, and the native side delivers it through
 * pushStreamSample on that same thread, which restarts the decoder on a format change and queues
 * the data. renderOnce then reads one decoded frame into mPendingIndex and renders or drops it
 * against the listener's playing position. mLock guards the decoder state against init, stop and
 * setSourceEOS from other threads; calls go setSurface, init, play, and stop ends the thread
 * before it stops the decoder.
 */
package com.garlavo.media.core;

import android.annotation.TargetApi;
import android.view.Surface;

/**
 * Java video player of the engine: samples pushed by the native demuxer are decoded with
 * MediaCodec (through NeuVideoDecoder) on a render thread, and each frame is rendered to the
 * surface when the playing position, taken from the audio clock, reaches it.
 */
@TargetApi(16)
public class NeuVideoPlayer {
    public static final String TAG = "NeuVideoPlayer";

    /**
     * A frame later than this against the playing position is dropped instead of rendered.
     */
    private static final long LATE_FRAME_MS = 100;

    /**
     * Attempts to queue one sample, 2 ms apart, before it is dropped.
     */
    private static final int WRITE_RETRY_COUNT = 50;

    /**
     * Error codes given to onNeuVideoPlayerError.
     */
    public static final int ERROR_DECODER_START = 1;
    public static final int ERROR_UNSUPPORTED_CODEC = 2;

    /**
     * Started and stopped only under mLock; mDecoderStarted tells whether it may be written, read
     * or rendered.
     */
    private final NeuVideoDecoder mDecoder = new NeuVideoDecoder();
    private final Object mLock = new Object();

    /**
     * mSurface is handed to the decoder at each start, so a new surface takes effect at the next
     * decoder restart.
     */
    private OnNeuVideoPlayerListener mListener = null;
    private Surface mSurface = null;
    private RenderThread mRenderThread = null;

    /**
     * The format the decoder was last started with; a null mime type makes the next sample count
     * as changed.
     */
    private String mMimeType = null;
    private int mWidth = 0;
    private int mHeight = 0;
    private boolean mDecoderStarted = false;

    /**
     * Read by the render thread on every pass; false makes renderOnce return at once, so pause
     * keeps both the thread and any pending frame.
     */
    private boolean mIsPlaying = false;
    private boolean mSourceEOS = false;
    /**
     * Makes onVideoPlayerEOS fire once per init; mFirstFrameDisplayed does the same for the
     * first-frame callback.
     */
    private boolean mEOSReported = false;
    private boolean mFirstFrameDisplayed = false;

    /**
     * Index of a decoded output buffer waiting for its time, or -1; while one waits, no new sample
     * is requested.
     */
    private int mPendingIndex = -1;
    /**
     * Written on the render thread and reset by init.
     */
    private int mDisplayFrameCount = 0;
    private int mDropFrameCount = 0;

    public void setListener(OnNeuVideoPlayerListener listener) {
        mListener = listener;
    }

    public void setSurface(Surface surface) {
        mSurface = surface;
    }

    public void setSourceEOS(boolean eos) {
        synchronized (mLock) {
            mSourceEOS = eos;
        }
    }

    /**
     * Resets the counters; the decoder itself starts with the first sample, whose codec and size
     * configure it. Returns false without a valid surface.
     */
    public boolean init() {
        synchronized (mLock) {
            stopDecoder();
            mSourceEOS = false;
            mEOSReported = false;
            mFirstFrameDisplayed = false;
            mDisplayFrameCount = 0;
            mDropFrameCount = 0;
        }
        // The state is reset even when the surface is missing or no longer valid.
        return mSurface != null && mSurface.isValid();
    }

    public void play() {
        mIsPlaying = true;
        // Only the first play starts a thread; a play after a pause just sets the flag again.
        if (mRenderThread == null) {
            mRenderThread = new RenderThread();
            mRenderThread.start();
        }
    }

    public void pause() {
        mIsPlaying = false;
    }

    public void stop() {
        mIsPlaying = false;
        if (mRenderThread != null) {
            mRenderThread.stopAndWait();
            mRenderThread = null;
        }
        synchronized (mLock) {
            stopDecoder();
        }
    }

    public int getDisplayFrameCount() {
        return mDisplayFrameCount;
    }

    public int getDropFrameCount() {
        return mDropFrameCount;
    }

    /**
     * Called back from the native side while onNeuVideoPlayerReadVideoSample runs. A new codec or
     * size restarts the decoder; the sample is then queued, retrying a while when no input buffer
     * is free.
     */
    public void pushStreamSample(int codec, int flags, long dts, long pts, int width, int height,
                                 boolean isKeyFrame, byte[] data, int size) {
        synchronized (mLock) {
            String mimeType = mimeTypeOf(codec);
            if (mimeType == null) {
                reportError(ERROR_UNSUPPORTED_CODEC, "Unsupported video codec " + codec + ".");
                return;
            }
            // Example: with the decoder at 1280x720, a sample reporting 0x0 changes nothing, while
            // 1920x1080 or a format-change flag forces a restart; a size of 0 or less is read as
            // unknown.
            boolean changed = !mimeType.equals(mMimeType) || (width > 0 && width != mWidth)
                    || (height > 0 && height != mHeight) || DataType.SampleType.isFormatChanged(flags);
            if (changed || !mDecoderStarted) {
                // A decoder can only start on a key frame, which carries the parameter sets.
                if (!isKeyFrame) {
                    return;
                }
                // After a failed start mMimeType and the size are already set, so only
                // !mDecoderStarted brings the next attempt, on the next key frame.
                stopDecoder();
                mMimeType = mimeType;
                mWidth = width;
                mHeight = height;
                mDecoderStarted = mDecoder.start(mimeType, width, height, mSurface);
                if (!mDecoderStarted) {
                    reportError(ERROR_DECODER_START, "Failed to start decoder for " + mimeType + ".");
                    return;
                }
            }
            // Only samples flagged as data and carrying bytes are queued; a sample without data
            // can still restart the decoder above.
            if (DataType.SampleType.isSampleData(flags) && data != null && size > 0) {
                int retry = 0;
                // A negative result means no input buffer was free; up to 50 retries 2 ms apart
                // hold the lock for about 100 ms before the sample counts as dropped.
                while (mDecoder.write(pts, data, size) < 0) {
                    // The output side is drained by this same thread, so a decoder that stays
                    // full only drops the sample.
                    if (++retry > WRITE_RETRY_COUNT) {
                        mDropFrameCount++;
                        break;
                    }
                    Util.msleep(2);
                }
            }
        }
    }

    /**
     * One pass of the render thread: pull samples while the decoder has nothing to show, then
     * render, drop or keep the next frame by its time against the playing position.
     */
    private boolean renderOnce() {
        // The listener is read once, so a setListener from another thread cannot change it partway
        // through the pass.
        OnNeuVideoPlayerListener listener = mListener;
        if (listener == null || !mIsPlaying) {
            return false;
        }
        boolean sourceEOS;
        synchronized (mLock) {
            // While the source is at its end, that is passed on to the decoder on every pass.
            sourceEOS = mSourceEOS;
            if (sourceEOS && mDecoderStarted) {
                mDecoder.writeEnd();
            }
        }
        // A sample is requested only when no frame waits and the source still has data;
        // pushStreamSample runs inside this call and takes mLock itself.
        if (!sourceEOS && mPendingIndex < 0) {
            listener.onNeuVideoPlayerReadVideoSample(0);
        }
        synchronized (mLock) {
            if (!mDecoderStarted) {
                return false;
            }
            if (mPendingIndex < 0) {
                // Comparing the size before and after read reports a size the decoder learns from
                // its output, once for each change.
                int lastWidth = mDecoder.getVideoWidth();
                int lastHeight = mDecoder.getVideoHeight();
                mPendingIndex = mDecoder.read();
                int width = mDecoder.getVideoWidth();
                int height = mDecoder.getVideoHeight();
                if ((width != lastWidth || height != lastHeight) && width > 0 && height > 0) {
                    listener.onNeuVideoPlayerVideoSizeChanged(width, height);
                }
            }
            // With no frame, the end is reported once after the decoder has finished; otherwise
            // the thread sleeps and tries again.
            if (mPendingIndex < 0) {
                if (mDecoder.isEnd() && !mEOSReported) {
                    mEOSReported = true;
                    listener.onVideoPlayerEOS();
                }
                return false;
            }
            // Example with LATE_FRAME_MS 100: a frame at 1000 ms is kept while the position is
            // 980, rendered at 1050, and at 1150 it is 150 ms late, so it is passed to render with
            // false and counted as dropped. A negative position renders every frame as soon as it
            // is read.
            long frameMs = mDecoder.getTimestamp() / 1000;
            long positionMs = listener.onNeuVideoPlayerGetPlayingPosition();
            if (positionMs >= 0 && frameMs > positionMs) {
                // Too early: keep the frame for a later pass.
                return false;
            }
            boolean late = positionMs >= 0 && positionMs - frameMs > LATE_FRAME_MS;
            mDecoder.render(mPendingIndex, !late);
            mPendingIndex = -1;
            if (late) {
                mDropFrameCount++;
            } else {
                mDisplayFrameCount++;
                if (!mFirstFrameDisplayed) {
                    mFirstFrameDisplayed = true;
                    listener.onNeuVideoPlayerFirstFrameDisplayed();
                }
            }
            // true lets the thread start the next pass without sleeping.
            return true;
        }
    }

    /**
     * Callers hold mLock. The pending index belonged to the stopped decoder, and clearing
     * mMimeType makes the next key frame start a new one.
     */
    private void stopDecoder() {
        if (mDecoderStarted) {
            mDecoder.stop();
            mDecoderStarted = false;
        }
        mPendingIndex = -1;
        mMimeType = null;
    }

    private void reportError(int errorId, String detail) {
        NLog.e(TAG, detail);
        OnNeuVideoPlayerListener listener = mListener;
        if (listener != null) {
            listener.onNeuVideoPlayerError(errorId, detail);
        }
    }

    /**
     * Any other codec is reported as unsupported on every sample that carries it.
     */
    private static String mimeTypeOf(int codec) {
        switch (codec) {
            case DataType.CODEC_H264:
                return "video/avc";
            case DataType.CODEC_VP8:
                return "video/x-vnd.on2.vp8";
            case DataType.CODEC_HEVC:
                return "video/hevc";
            default:
                return null;
        }
    }

    private class RenderThread extends ThreadEx {
        RenderThread() {
            setName("VideoRender Thread");
        }

        @Override
        public void run() {
            // Sleeps 5 ms after a pass that neither rendered nor dropped a frame.
            while (isRunning()) {
                if (!renderOnce()) {
                    Util.msleep(5);
                }
            }
            NLog.d(TAG, "RenderThread - exit.");
        }
    }

    /**
     * Called on the render thread. The playing position is in milliseconds, with a negative value
     * meaning none; the read request passes 0 and its result is not used.
     */
    public interface OnNeuVideoPlayerListener {
        int onNeuVideoPlayerReadVideoSample(int size);

        long onNeuVideoPlayerGetPlayingPosition();

        void onNeuVideoPlayerVideoSizeChanged(int width, int height);

        void onNeuVideoPlayerFirstFrameDisplayed();

        void onNeuVideoPlayerError(int errorId, String detail);

        void onVideoPlayerEOS();
    }
}
