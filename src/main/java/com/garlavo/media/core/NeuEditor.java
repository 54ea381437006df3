/*
 * Re-encodes the frames and audio that a NeuPlayer renders into either an MP4 file (AVC video and
 * AAC audio written through MediaMuxer) or an animated GIF built by native calls. The setters
 * configure a session, then startAsync prepares the encoders or the GIF context and installs a
 * render listener on the player. Video callbacks run under mMutexVideo and audio callbacks under
 * mMutexAudio, and stop takes the same locks before releasing the encoders. Each stream's
 * timestamps are rebased to its first accepted sample. Completion is detected inside the callbacks
 * once both streams are marked ended, and the completion listener is posted through a Handler.
 */
package com.garlavo.media.core;

import android.annotation.TargetApi;
import android.graphics.Canvas;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.os.Handler;
import android.view.SurfaceHolder;

import java.nio.ByteBuffer;

@TargetApi(18)
public class NeuEditor {

    public interface OnCompletionListener {
        void onCompletion(NeuEditor editor);
    }

    public interface OnErrorListener {
        void onError(NeuEditor editor, int what, int extra, String message);
    }

    public interface OnFilterListener {
        void onVideoFilter(NeuEditor editor, long timestamp, int width, int height, int format, int[] data);
        void onAudioFilter(NeuEditor editor, long timestamp, int channels, int sampleRate, byte[] data);
    }

    private NeuPlayer mNeuPlayer = null;

    /**
     * Created with the constructing thread's Looper, so completion events run on that thread and
     * not on the player's render threads.
     */
    private Handler mHandler = new Handler();

    /**
     * Edit range bounds in microseconds; a negative start turns off range filtering in both render
     * handlers, so the end is only checked when the start is set.
     */
    private long mFromTimestamp = -1;
    private long mToTimestamp = -1;

    private SurfaceHolder mPreviewSurface = null;

    private DataType.FileFormat mOutputFormat = DataType.FileFormat.MP4;
    private String mOutputFile = "";

    private OnCompletionListener mCompletionListener = null;
    private OnErrorListener mErrorListener = null;

    private DataType.AVCConfig mAVCConfig = new DataType.AVCConfig();
    private DataType.GIFConfig mGIFConfig = new DataType.GIFConfig();
    private DataType.AACConfig mAACConfig = new DataType.AACConfig();

    private NeuAVCEncoder mAVCEncoder = new NeuAVCEncoder();
    private NeuAACEncoder mAACEncoder = new NeuAACEncoder();

    /**
     * Reused YUV frame buffer, reallocated only when a larger frame arrives.
     */
    private byte[] mYUVData = null;
    /**
     * Allocated on the first scaled GIF frame from the configured GIF size and reused after that.
     */
    private int[] mScaledRGBAData = null;

    private MediaMuxer mMediaMuxer = null;
    /**
     * Set only by the video path after both tracks are added; the audio path spins until it
     * becomes true.
     */
    private boolean mMuxerStarted = false;
    /**
     * Set by stop or checkCompletion; render handlers return early on it, and it breaks both muxer
     * wait loops.
     */
    private boolean mIsStop = false;

    /**
     * Muxer track indices stay -1 until each encoder's first non-config sample adds its track.
     */
    private int mVideoIndex = -1;
    private int mAudioIndex = -1;

    private DataType.MediaSample mVideoSample = null;
    private DataType.MediaSample mAudioSample = null;

    private ByteBuffer mVideoBuffer = null;
    private ByteBuffer mAudioBuffer = null;
    private MediaCodec.BufferInfo mVideoInfo = new MediaCodec.BufferInfo();
    private MediaCodec.BufferInfo mAudioInfo = new MediaCodec.BufferInfo();

    private Object mMutexVideo = new Object();
    private Object mMutexAudio = new Object();

    /**
     * Native GIF handle; 0 means there is no open GIF.
     */
    private long mGIFContext = 0;
    /**
     * Both flags are true outside a session; startAsync clears the ones for the streams it
     * produces, and the GIF path keeps audio ended because no audio is written.
     */
    private boolean mVideoEnded = true;
    private boolean mAudioEnded = true;
    /**
     * First timestamp seen on each stream, subtracted from later timestamps so output starts at
     * zero.
     */
    private long mVideoOffset = -1;
    private long mAudioOffset = -1;
    /**
     * Count of GIF frames added so far, used to work out when the next frame is due.
     */
    private long mGIFFrameIndex = 0;

    public NeuEditor(NeuPlayer player) {
        mNeuPlayer = player;
    }

    /**
     * Takes milliseconds and stores microseconds: start 1500 becomes 1500000.
     */
    public void setEditRange(long start, long end) {
        mFromTimestamp = start * 1000;
        mToTimestamp = end * 1000;
    }

    public void setPreviewDisplay(SurfaceHolder surface) {
        mPreviewSurface = surface;
    }

    public void setVideoConfig(DataType.AVCConfig config) {
        mAVCConfig = config;
    }

    public void setGIFConfig(DataType.GIFConfig config) {
        mGIFConfig = config;
    }

    public void setAudioConfig(DataType.AACConfig config) {
        mAACConfig = config;
    }

    public void setOutputFile(DataType.FileFormat format, String path) {
        mOutputFormat = format;
        mOutputFile = path;
    }

    public void setOnCompletionListener(OnCompletionListener listener) {
        mCompletionListener = listener;
    }

    public void setOnErrorListener(OnErrorListener listener) {
        mErrorListener = listener;
    }

    /**
     * Resets per-session state and prepares output for the chosen format, returning false before
     * the render listener is installed if an encoder, the muxer or the GIF context cannot be
     * created. Encoders that stop nulled are recreated. Output width and height come from the
     * player when this is called.
     */
    public boolean startAsync() {
        mMuxerStarted = false;
        mIsStop = false;
        mVideoOffset = -1;
        mAudioOffset = -1;
        mVideoIndex = -1;
        mAudioIndex = -1;
        int width = mNeuPlayer.getVideoWidth();
        int height = mNeuPlayer.getVideoHeight();
        if (mOutputFormat == DataType.FileFormat.MP4) {
            mAVCConfig.width = width;
            mAVCConfig.height = height;
            // Planar YUV, matching the frame layout onRecordVideoHandler builds before each write.
            mAVCConfig.colorFormat = MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Planar;
            if (mAVCEncoder == null)
                mAVCEncoder = new NeuAVCEncoder();
            if (mAACEncoder == null)
                mAACEncoder = new NeuAACEncoder();
            mAVCEncoder.setConfig(mAVCConfig);
            boolean state = mAVCEncoder.start();
            if (!state) return state;
            mAACEncoder.setConfig(mAACConfig);
            state = mAACEncoder.start();
            if (!state) return state;
            try {
                mMediaMuxer = new MediaMuxer(mOutputFile, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
                state = true;
            } catch (Exception e) {
                state = false;
            }
            if (!state) return state;
            mVideoEnded = false;
            mAudioEnded = false;
        } else if (mOutputFormat == DataType.FileFormat.GIF) {
            mVideoEnded = false;
            mAudioEnded = true;
            mGIFFrameIndex = 0;
            // Frame delay in hundredths of a second by integer division: 25 fps gives 4, 30 fps
            // gives 3.
            int delay = (mGIFConfig.frameRate > 0 ? (100 / mGIFConfig.frameRate) : 4);
            // The GIF size overrides the player size only when both configured dimensions are
            // positive.
            if (mGIFConfig.width > 0 && mGIFConfig.height > 0) {
                width = mGIFConfig.width;
                height = mGIFConfig.height;
            }
            // A zero context means creation failed.
            mGIFContext = LibNeuPlayer.gifCreate(mOutputFile, width, height, 256, mGIFConfig.quality, delay);
            if (mGIFContext == 0) return false;
        } else {
            return false;
        }
        // Replaces the player's render listener; each callback takes the mutex of its stream, the
        // same one stop takes.
        mNeuPlayer.setOnRenderListener(new NeuPlayer.OnRenderListener() {
            @Override
            public void onVideoRender(NeuPlayer neuPlayer, long timestamp, int width, int height, int format, int[] data) {
                synchronized (mMutexVideo) {
                    handleVideoRender(timestamp, width, height, format, data);
                }
            }

            @Override
            public void onAudioRender(NeuPlayer neuPlayer, long timestamp, int channels, int sampleRate, byte[] data) {
                synchronized (mMutexAudio) {
                    handleAudioRender(timestamp, channels, sampleRate, data);
                }
            }
        });
        return true;
    }

    /**
     * mIsStop is set before the locks are taken so that a callback spinning in a muxer wait loop,
     * which holds its mutex, exits and lets stop acquire it. Errors from stopping or releasing the
     * muxer are ignored, such as stopping one that never started. The muxer is closed outside both
     * locks.
     */
    public void stop() {
        mIsStop = true;
        synchronized (mMutexVideo) {
            if (mAVCEncoder != null) {
                mAVCEncoder.stop();
                mAVCEncoder = null;
            }
            if (mGIFContext != 0) {
                LibNeuPlayer.gifDestroy(mGIFContext);
                mGIFContext = 0;
            }
        }
        synchronized (mMutexAudio) {
            if (mAACEncoder != null) {
                mAACEncoder.stop();
                mAACEncoder = null;
            }
        }
        if (mMediaMuxer != null) {
            try {
                mMediaMuxer.stop();
            } catch (Exception e) {}
            try {
                mMediaMuxer.release();
            } catch (Exception e) {}
            mMediaMuxer = null;
        }
        // Encoders are nulled here; a later startAsync on this instance creates new ones.
        mVideoEnded = true;
        mAudioEnded = true;
    }

    public int getProgress() {
        return 0;
    }

    /**
     * Fires at most once per session: setting mIsStop blocks a second post and makes later
     * callbacks return. It runs at the top of each callback, so completion is noticed on the first
     * callback after both ended flags are true.
     */
    private void checkCompletion() {
        if (mVideoEnded && mAudioEnded && !mIsStop) {
            mIsStop = true;
            mHandler.post(new CompletionEventRunnable(this));
        }
    }

    /**
     * Samples input frames on a timeline: frame n is added at the first input at or after
     * n/frameRate seconds from the first frame. With frameRate 10 and three frames added, the next
     * is due at 300000; an input at offset 280000 is skipped and one at 310000 is added.
     */
    private void onMakeGIFHandler(long timestamp, int width, int height, int format, int[] data) {
        if (mGIFContext != 0) {
            if (mVideoOffset == -1)
                mVideoOffset = timestamp;
            long offset = timestamp - mVideoOffset;
            // A non-positive rate uses the same 4 hundredths fallback as the delay in startAsync.
            long frameTime = (mGIFConfig.frameRate > 0 ? (mGIFFrameIndex * 1000000L / mGIFConfig.frameRate) : (mGIFFrameIndex * 40000L));
            if (offset >= frameTime) {
                mGIFFrameIndex++;
                if (mGIFConfig.width > 0 && mGIFConfig.height > 0) {
                    if (mScaledRGBAData == null)
                        mScaledRGBAData = new int[mGIFConfig.width * mGIFConfig.height];
                    // Scales into the configured GIF size before adding, so every added frame has
                    // the size given to gifCreate.
                    LibNeuPlayer.jni_scaleARGB(width, height, data, mGIFConfig.width, mGIFConfig.height, mScaledRGBAData);
                    LibNeuPlayer.gifAddFrame(mGIFContext, mScaledRGBAData);
                } else {
                    LibNeuPlayer.gifAddFrame(mGIFContext, data);
                }
            }
        }
    }

    /**
     * Rebases the timestamp, writes one frame (or null, which handleVideoRender passes once the
     * range end is passed), then drains every encoded sample the encoder has ready into the muxer.
     */
    private void onRecordVideoHandler(long timestamp, int width, int height, int format, int[] data) {
        if (mAVCEncoder != null) {
            if (mVideoOffset == -1)
                mVideoOffset = timestamp;
            long offset = timestamp - mVideoOffset;
            if (data == null) {
                mAVCEncoder.write(offset, null);
            } else {
                // Planar YUV 4:2:0: full-size Y plane plus two quarter-size chroma planes
                int size = width * height + ((width + 1) / 2) * ((height + 1) / 2) * 2;
                if (mYUVData == null || mYUVData.length < size)
                    mYUVData = new byte[size];
                LibNeuPlayer.jni_convertARGB2YUV(width, height, data, 3, mYUVData);
                mAVCEncoder.write(offset, mYUVData);
            }
            // The previous sample object is passed back to read.
            mVideoSample = mAVCEncoder.read(mVideoSample);
            while (mVideoSample != null) {
                // Codec config samples are not written as data; the muxer gets that setup through
                // the output format given to addTrack.
                if (!mVideoSample.isCodecConfig) {
                    // The track is added with the encoder's output format as it stands at the
                    // first real sample.
                    if (mVideoIndex == -1) {
                        MediaFormat outputFormat = mAVCEncoder.getOutputFormat();
                        mVideoIndex = mMediaMuxer.addTrack(outputFormat);
                    }
                    // The muxer can only start once both tracks have been added
                    while (!mIsStop) {
                        if (mMuxerStarted || (mVideoIndex != -1 && mAudioIndex != -1))
                            break;
                        Util.msleep(10);
                    }
                    // When stopped while waiting, the remaining encoded output of this call is not
                    // written.
                    if (mIsStop) break;
                    // Only the video path starts the muxer, and only after both tracks exist.
                    if (!mMuxerStarted && mVideoIndex != -1 && mAudioIndex != -1) {
                        mMediaMuxer.start();
                        mMuxerStarted = true;
                    }
                    if (mVideoBuffer == null || mVideoBuffer.capacity() < mVideoSample.size) {
                        // The buffer grows to at least 10 KiB and is reused: a 4000-byte sample
                        // allocates 10240, and a later 15000-byte sample reallocates to 15000.
                        mVideoBuffer = ByteBuffer.allocate(Math.max(mVideoSample.size, 10 * 1024));
                    }
                    mVideoBuffer.clear();
                    mVideoBuffer.put(mVideoSample.buffer, 0, mVideoSample.size);
                    mVideoInfo.offset = 0;
                    mVideoInfo.size = mVideoSample.size;
                    mVideoInfo.flags = mVideoSample.flags;
                    mVideoInfo.presentationTimeUs = mVideoSample.timestamp;
                    mMediaMuxer.writeSampleData(mVideoIndex, mVideoBuffer, mVideoInfo);
                }
                mVideoSample = mAVCEncoder.read(mVideoSample);
            }
        }
    }

    /**
     * Order per frame: stop check, completion check, range filter, preview, encode. Frames before
     * the range are dropped; each frame after the end marks video ended and, for MP4, sends null
     * to the encoder instead of data.
     */
    private void handleVideoRender(long timestamp, int width, int height, int format, int[] data) {
        if (mIsStop) return;
        checkCompletion();
        if (mFromTimestamp >= 0) {
            if (timestamp < mFromTimestamp)
                return;
            if (timestamp > mToTimestamp) {
                if (mOutputFormat == DataType.FileFormat.MP4) {
                    onRecordVideoHandler(timestamp, width, height, format, null);
                }
                mVideoEnded = true;
                return;
            }
        }
        // The preview is drawn on the render callback thread before the frame is encoded.
        if (mPreviewSurface != null) {
            Canvas canvas = mPreviewSurface.lockCanvas();
            canvas.drawBitmap(data, 0, width, 0, 0, width, height, false, null);
            mPreviewSurface.unlockCanvasAndPost(canvas);
        }
        if (mOutputFormat == DataType.FileFormat.MP4) {
            onRecordVideoHandler(timestamp, width, height, format, data);
        } else if (mOutputFormat == DataType.FileFormat.GIF) {
            onMakeGIFHandler(timestamp, width, height, format, data);
        }
    }

    /**
     * Same flow as the video path, except that it never starts the muxer: it adds its track and
     * then waits for the video path to start it.
     */
    private void onRecordAudioHandler(long timestamp, int channels, int sampleRate, byte[] data) {
        if (mAACEncoder != null) {
            if (mAudioOffset == -1)
                mAudioOffset = timestamp;
            long offset = timestamp - mAudioOffset;
            mAACEncoder.write(offset, data);
            mAudioSample = mAACEncoder.read(mAudioSample);
            while (mAudioSample != null) {
                if (!mAudioSample.isCodecConfig) {
                    if (mAudioIndex == -1) {
                        MediaFormat outputFormat = mAACEncoder.getOutputFormat();
                        mAudioIndex = mMediaMuxer.addTrack(outputFormat);
                    }
                    // The video path starts the muxer; wait for it
                    while (!mIsStop) {
                        if (mMuxerStarted)
                            break;
                        Util.msleep(10);
                    }
                    if (mIsStop) break;
                    if (mAudioBuffer == null || mAudioBuffer.capacity() < mAudioSample.size) {
                        // Minimum allocation of 1 KiB, reused across samples like the video
                        // buffer.
                        mAudioBuffer = ByteBuffer.allocate(Math.max(mAudioSample.size, 1 * 1024));
                    }
                    mAudioBuffer.clear();
                    mAudioBuffer.put(mAudioSample.buffer, 0, mAudioSample.size);
                    mAudioInfo.offset = 0;
                    mAudioInfo.size = mAudioSample.size;
                    mAudioInfo.flags = mAudioSample.flags;
                    mAudioInfo.presentationTimeUs = mAudioSample.timestamp;
                    mMediaMuxer.writeSampleData(mAudioIndex, mAudioBuffer, mAudioInfo);
                }
                mAudioSample = mAACEncoder.read(mAudioSample);
            }
        }
    }

    /**
     * Audio past the range end only marks audio ended; unlike video, nothing is sent to the
     * encoder.
     */
    private void handleAudioRender(long timestamp, int channels, int sampleRate, byte[] data) {
        if (mIsStop) return;
        checkCompletion();
        if (mFromTimestamp >= 0) {
            if (timestamp < mFromTimestamp)
                return;
            if (timestamp > mToTimestamp) {
                mAudioEnded = true;
                return;
            }
        }
        if (mOutputFormat == DataType.FileFormat.MP4) {
            onRecordAudioHandler(timestamp, channels, sampleRate, data);
        } else if (mOutputFormat == DataType.FileFormat.GIF) {

        }
    }

    /**
     * Runs on the Handler's thread; stop and the listener are called only when a completion
     * listener is set, and mEditor is the outer editor.
     */
    private class CompletionEventRunnable implements Runnable {

        private NeuEditor mEditor = null;

        public CompletionEventRunnable(NeuEditor editor) {
            mEditor = editor;
        }

        @Override
        public void run() {
            if (mCompletionListener != null) {
                stop();
                mCompletionListener.onCompletion(mEditor);
            }
        }
    }
}
