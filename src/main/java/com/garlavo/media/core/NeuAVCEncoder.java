/*
 * Wraps a NeuCodec in AVC encoder mode. start builds a MediaFormat from the held AVCConfig, then
 * creates, configures and starts the codec. After that, write feeds raw frames and read pulls
 * encoded samples. write, read and getOutputFormat call the codec field directly, so start must
 * run first; stop clears that field again.
 */
package com.garlavo.media.core;

import android.annotation.TargetApi;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.os.Build;

@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
public class NeuAVCEncoder {
  private NeuCodec mCodec = null;
  private DataType.AVCConfig mConfig = new DataType.AVCConfig();

  public NeuAVCEncoder() {
    // The default input is planar YUV 4:2:0, but setConfig replaces the whole config object, this
    // value included.
    mConfig.colorFormat = MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Planar;
  }

  public void setConfig(DataType.AVCConfig config) {
    mConfig = config;
  }

  public boolean start() {
    mCodec = new NeuCodec(true, MediaFormat.MIMETYPE_VIDEO_AVC);
    MediaFormat format = MediaFormat
        .createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, mConfig.width, mConfig.height);

    format.setInteger(MediaFormat.KEY_BIT_RATE, mConfig.bitRate);
    format.setFloat(MediaFormat.KEY_FRAME_RATE, mConfig.frameRate);
    format.setInteger(MediaFormat.KEY_COLOR_FORMAT, mConfig.colorFormat);
    format.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, mConfig.keyInterval);

    mCodec.configure(format);
    return mCodec.start();
  }

  public void stop() {
    if (mCodec != null) {
      mCodec.stop();
      mCodec = null;
    }
  }

  public int write(long timestamp, byte[] data) {
    return mCodec.write(timestamp, data);
  }

  public DataType.MediaSample read(DataType.MediaSample reuseSample) {
    return mCodec.read(reuseSample);
  }

  public MediaFormat getOutputFormat() {
    return mCodec.getOutputFormat();
  }
}
