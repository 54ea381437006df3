/*
 * Wraps a MediaCodec encoder or decoder for one MIME type, using the buffer-array API. configure
 * stores a MediaFormat, and start creates and starts the codec from it. write queues one input
 * buffer per call, while read drains at most one output buffer without waiting and copies it into
 * a MediaSample. Input timestamps are rebased to the first one written, and read adds that base
 * back.
 */
package com.garlavo.media.core;

import android.annotation.TargetApi;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.media.MediaFormat;
import android.os.Build;

import java.nio.Buffer;
import java.nio.ByteBuffer;

@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
public class NeuCodec {
  private boolean mIsEncoder = false;
  private String mType = "";
  private MediaCodec mCodec = null;
  private MediaFormat mFormat = null;
  private boolean mIsEOS = false;
  private long mBaseTimestamp = -1;

  public NeuCodec(boolean isEncoder, final String type) {
    mIsEncoder = isEncoder;
    mType = type;
  }

  /**
   * Returns the first encoder whose supported types match ignoring case, or null. Decoders are
   * always skipped.
   */
  public static MediaCodecInfo getCapabilitiesForType(final String type) {
    int nNumOfCodec = MediaCodecList.getCodecCount();
    for (int i = 0; i < nNumOfCodec; i++) {
      MediaCodecInfo codecInfo = MediaCodecList.getCodecInfoAt(i);
      if (!codecInfo.isEncoder()) {
        continue;
      }

      String[] types = codecInfo.getSupportedTypes();
      for (int j = 0; j < types.length; j++) {
        if (types[j].equalsIgnoreCase(type)) {
          return codecInfo;
        }
      }
    }

    return null;
  }

  public void configure(MediaFormat format) {
    mFormat = format;
  }

  /**
   * Resetting the base lets a restarted codec rebase its timestamps. On any failure the partly
   * built codec is released and false is returned.
   */
  public boolean start() {
    mIsEOS = false;
    mBaseTimestamp = -1;

    boolean bRet = false;
    try {
      if (mIsEncoder) {
        mCodec = MediaCodec.createEncoderByType(mType);
        mCodec.configure(mFormat, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
      } else {
        mCodec = MediaCodec.createDecoderByType(mType);
        mCodec.configure(mFormat, null, null, 0);
      }
      mCodec.start();
      bRet = true;
    } catch (Exception e) {
      e.printStackTrace();
      NLog.exception(e);
      if (mCodec != null) {
        mCodec.release();
        mCodec = null;
      }
    }

    return bRet;
  }

  public void stop() {
    if (mCodec != null) {
      mCodec.stop();
      mCodec.release();
      mCodec = null;
    }

    mBaseTimestamp = -1;
    mIsEOS = true;
  }

  public MediaFormat getOutputFormat() {
    return (mCodec == null) ? null : mCodec.getOutputFormat();
  }

  /**
   * Waits without limit for a free input buffer, and null data queues an empty end-of-stream
   * buffer. It returns 0 once queued, or -1 with no codec or no buffer index. The data must fit in
   * one input buffer.
   */
  public int write(long timestamp, byte[] data) {
    int nRet = 0;

    if (mCodec == null) {
      nRet = -1;
    } else {
      ByteBuffer[] inputBuffers = mCodec.getInputBuffers();
      int inputBufferIndex = mCodec.dequeueInputBuffer(-1);
      if (inputBufferIndex < 0) {
        nRet = -1;
      } else {
        if (data == null) {
          mCodec.queueInputBuffer(inputBufferIndex, 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
        } else {
          ByteBuffer inputBuffer = inputBuffers[inputBufferIndex];
          ((Buffer) inputBuffer).clear();
          inputBuffer.put(data);

          // If the first write is at 5000000, its presentation time is 0, and a later 5033333
          // becomes 33333.
          if (mBaseTimestamp == -1) {
            mBaseTimestamp = timestamp;
          }

          mCodec.queueInputBuffer(inputBufferIndex, 0, data.length, timestamp - mBaseTimestamp, 0);
        }
      }
    }

    return nRet;
  }

  /**
   * A zero timeout makes this return null at once when no output is ready, including negative
   * status indices. Once an end-of-stream buffer has been read, every later call returns null.
   */
  public DataType.MediaSample read(DataType.MediaSample reuseSample) {
    DataType.MediaSample output = null;
    if (mCodec != null && !mIsEOS) {
      ByteBuffer[] outputBuffers = mCodec.getOutputBuffers();
      MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();
      int outputBufferIndex = mCodec.dequeueOutputBuffer(bufferInfo, 0);
      if (outputBufferIndex >= 0) {
        // A reused sample keeps its array when it is large enough, so the array only grows.
        output = (reuseSample == null) ? new DataType.MediaSample() : reuseSample;

        ByteBuffer outputBuffer = outputBuffers[outputBufferIndex];
        ((Buffer) outputBuffer).position(bufferInfo.offset);
        ((Buffer) outputBuffer).limit(bufferInfo.offset + bufferInfo.size);

        if (output.buffer == null || output.buffer.length < bufferInfo.size) {
          output.buffer = new byte[bufferInfo.size];
        }

        output.flags = bufferInfo.flags;
        output.size = bufferInfo.size;
        outputBuffer.get(output.buffer, 0, bufferInfo.size);
        // The buffer is handed back only after the copy, since its contents may change once
        // released.
        mCodec.releaseOutputBuffer(outputBufferIndex, false);

        output.timestamp = bufferInfo.presentationTimeUs + mBaseTimestamp;
        output.isCodecConfig = (bufferInfo.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0;
        output.isKey = (bufferInfo.flags & MediaCodec.BUFFER_FLAG_KEY_FRAME) != 0;
        if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
          mIsEOS = true;
        }
      }
    }

    return output;
  }

  public boolean isEOS() {
    return mIsEOS;
  }
}
