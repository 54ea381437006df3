/*
 * Wraps a MediaCodec video decoder that draws onto a Surface. Callers set codec-specific data,
 * call start, then alternate write for compressed samples and read for output indices, passing
 * each index to render, and call writeEnd to queue end of stream. Input timestamps are rebased to
 * the first written sample and the base is added back on read, so getTimestamp reports the
 * caller's timeline. isEnd turns true on the codec's end-of-stream flag or after RETRY_COUNT
 * further reads. Output format changes update the dimensions getVideoWidth and getVideoHeight
 * report.
 */
package com.garlavo.media.core;

import android.annotation.TargetApi;
import android.media.MediaCodec;
import android.media.MediaFormat;
import android.util.Log;
import android.view.Surface;

import java.nio.ByteBuffer;

@TargetApi(16)
public class NeuVideoDecoder {

    public static final String TAG = "NeuVideoDecoder";
    /**
     * Limit on reads after writeEnd, or on failed reads, before the end of stream is assumed.
     */
    public static final int RETRY_COUNT = 100;

    private MediaCodec mCodec = null;
    private MediaFormat mMediaFormat = null;
    private MediaCodec.BufferInfo mBufferInfo = new MediaCodec.BufferInfo();

    /**
     * -1 until the first sample is written; then the timestamp subtracted from inputs and added
     * back to outputs.
     */
    private long mBaseTimestamp = -1;
    private long mTimestamp = 0;
    private long mWriteCount = 0;
    private long mReadCount = 0;
    private boolean mIsWriteEnd = false;
    private boolean mIsEnd = false;
    private int mRetryCount = 0;

    /**
     * Parameter sets are copied, so callers may reuse their arrays; they are kept across stop and
     * start.
     */
    private byte[] mVPS = null;
    private byte[] mCSD0 = null;
    private byte[] mCSD1 = null;

    public void setVPS(byte[] data, int offset, int size) {
        if (data != null) {
            mVPS = new byte[size];
            System.arraycopy(data, offset, mVPS, 0, size);
        } else {
            mVPS = null;
        }
    }

    public void setCSD0(byte[] data, int offset, int size) {
        if (data != null) {
            mCSD0 = new byte[size];
            System.arraycopy(data, offset, mCSD0, 0, size);
        } else {
            mCSD0 = null;
        }
    }

    public void setCSD1(byte[] data, int offset, int size) {
        if (data != null) {
            mCSD1 = new byte[size];
            System.arraycopy(data, offset, mCSD1, 0, size);
        } else {
            mCSD1 = null;
        }
    }

    /**
     * Returns false and releases any partly built codec if creation, configuration or start fails.
     * With a VPS set, CSD0 and CSD1 must also be set and are joined in the order VPS, csd-0, csd-1
     * into one csd-0 buffer.
     */
    public boolean start(String mineType, int width, int height, Surface surface) {
        mBaseTimestamp = -1;
        mTimestamp = 0;
        mWriteCount = 0;
        mReadCount = 0;
        mIsWriteEnd = false;
        mIsEnd = false;
        mRetryCount = 0;
        try {
            mCodec = MediaCodec.createDecoderByType(mineType);
            MediaFormat format = MediaFormat.createVideoFormat(mineType, width, height);
            if (mVPS == null) {
                if (mCSD0 != null)
                    format.setByteBuffer("csd-0", ByteBuffer.wrap(mCSD0));
                if (mCSD1 != null)
                    format.setByteBuffer("csd-1", ByteBuffer.wrap(mCSD1));
            } else {
                // With a VPS, all parameter sets are concatenated into csd-0
                int vpsSize = mVPS.length;
                int csd0Size = mCSD0.length;
                int csd1Size = mCSD1.length;
                int csdSize = vpsSize + csd0Size + csd1Size;
                byte[] csd = new byte[csdSize];
                int offset = 0;
                System.arraycopy(mVPS, 0, csd, offset, vpsSize);
                offset += vpsSize;
                System.arraycopy(mCSD0, 0, csd, offset, csd0Size);
                offset += csd0Size;
                System.arraycopy(mCSD1, 0, csd, offset, csd1Size);
                format.setByteBuffer("csd-0", ByteBuffer.wrap(csd));
            }
            mCodec.configure(format, surface, null, 0);
            mCodec.start();
        } catch (Exception e) {
            e.printStackTrace();
            if (mCodec != null)
                mCodec.release();
            mCodec = null;
        }
        return mCodec != null;
    }

    /**
     * Resets counters but keeps the parameter sets and the last output format; mRetryCount is
     * reset by start instead.
     */
    public void stop() {
        if (mCodec != null) {
            try {
                mCodec.stop();
            } catch (Exception e) {}
            try {
                mCodec.release();
            } catch (Exception e) {}
            mCodec = null;
        }
        mBaseTimestamp = -1;
        mTimestamp = 0;
        mWriteCount = 0;
        mReadCount = 0;
        mIsWriteEnd = false;
        mIsEnd = false;
        Log.d(TAG, "stop");
    }

    /**
     * Waits up to 1000 microseconds; returns -1 on timeout or on any codec error.
     */
    protected int dequeueInputBuffer() {
        int index = -1;
        try {
            index = mCodec.dequeueInputBuffer(1000);
        } catch (Exception e) {}
        return index;
    }

    /**
     * Returns the input index used, or -1. Null data or a size of 0 or less queues end of stream,
     * which does not count as a written sample. If copying or queueing fails, an empty buffer is
     * queued to hand the slot back. A first timestamp of 5000000 is queued as 0, the next at
     * 5033333 as 33333.
     */
    public int write(long timestamp, byte[] data, int size) {
        if (mCodec == null) return -1;
        int index = dequeueInputBuffer();
        if (index < 0) return -1;
        if (data != null && size > 0) {
            try {
                ByteBuffer inputBuffer = mCodec.getInputBuffers()[index];
                inputBuffer.clear();
                inputBuffer.put(data, 0, size);
                if (mBaseTimestamp == -1) {
                    mBaseTimestamp = timestamp;
                }
                mCodec.queueInputBuffer(index, 0, size, timestamp - mBaseTimestamp, 0);
            } catch (Exception e) {
                try {
                    mCodec.queueInputBuffer(index, 0, 0, 0, 0);
                } catch (Exception ignored) {}
                return -1;
            }
            mWriteCount++;
        } else {
            mCodec.queueInputBuffer(index, 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
        }
        return index;
    }

    /**
     * Queues end of stream only once and only after at least one sample; if no input slot is free
     * it returns -1 and can be called again.
     */
    public int writeEnd() {
        int index = -1;
        if (mWriteCount > 0 && !mIsWriteEnd) {
            index = write(-1, null, 0);
            if (index >= 0) {
                mIsWriteEnd = true;
                mRetryCount = 0;
            }
        }
        return index;
    }

    public boolean isEnd() {
        return mIsEnd;
    }

    /**
     * Crop bounds are inclusive: left 0, right 1919 gives 1920. Falls back to KEY_WIDTH, or 0
     * before any output format is known.
     */
    public int getVideoWidth() {
        int width = 0;
        if (mMediaFormat == null) return width;
        if (mMediaFormat.containsKey(MediaFormat.KEY_CROP_RIGHT) &&
                mMediaFormat.containsKey(MediaFormat.KEY_CROP_LEFT)) {
            width = mMediaFormat.getInteger(MediaFormat.KEY_CROP_RIGHT) -
                    mMediaFormat.getInteger(MediaFormat.KEY_CROP_LEFT) + 1;
        } else if (mMediaFormat.containsKey(MediaFormat.KEY_WIDTH)) {
            width = mMediaFormat.getInteger(MediaFormat.KEY_WIDTH);
        }
        return width;
    }

    public int getVideoHeight() {
        int height = 0;
        if (mMediaFormat == null) return height;
        if (mMediaFormat.containsKey(MediaFormat.KEY_CROP_BOTTOM) &&
                mMediaFormat.containsKey(MediaFormat.KEY_CROP_TOP)) {
            height = mMediaFormat.getInteger(MediaFormat.KEY_CROP_BOTTOM) -
                    mMediaFormat.getInteger(MediaFormat.KEY_CROP_TOP) + 1;
        } else if (mMediaFormat.containsKey(MediaFormat.KEY_HEIGHT)) {
            height = mMediaFormat.getInteger(MediaFormat.KEY_HEIGHT);
        }
        return height;
    }

    /**
     * Returns a renderable output index, or -1 when nothing is ready or the codec reports a format
     * change. Needs at least one written sample. After writeEnd every call counts toward the retry
     * limit, and exceptions count even before it.
     */
    public int read() {
        if (mCodec == null) return -1;
        if (mWriteCount <= 0) return -1;
        int index = -1;
        try {
            index = mCodec.dequeueOutputBuffer(mBufferInfo, 1000);
            if ((mBufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0)
                mIsEnd = true;
            if (mIsWriteEnd)
                mRetryCount++;
            // Some decoders never emit EOS; give up after too many empty reads
            if (mIsWriteEnd && !mIsEnd && mRetryCount > RETRY_COUNT) {
                Log.d(TAG, String.format("Retry count > %d, set EOS flag.", RETRY_COUNT));
                mIsEnd = true;
            }
        } catch (Exception e) {
            if (++mRetryCount > RETRY_COUNT)
                mIsEnd = true;
        }
        // The new format feeds getVideoWidth and getVideoHeight; a failure clears it so both
        // report 0.
        if (index == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
            try {
                mMediaFormat = mCodec.getOutputFormat();
            } catch (Exception e) {
                mMediaFormat = null;
                e.printStackTrace();
            }
        }
        if (index < 0) return -1;
        // Adds the base back: base 5000000 and presentation time 33333 give 5033333.
        mTimestamp = mBufferInfo.presentationTimeUs + mBaseTimestamp;
        if (mReadCount <= 0) {

        }
        mReadCount++;
        return index;
    }

    public long getTimestamp() {
        return mTimestamp;
    }

    /**
     * Each index read returns must come back here; true draws it to the Surface, false drops it.
     */
    public void render(int index, boolean isRender) {
        if (mCodec != null && index >= 0) {
            try {
                mCodec.releaseOutputBuffer(index, isRender);
            } catch (Exception e) { e.printStackTrace(); }
        }
    }
}
