/*
 * Encodes audio to AAC by configuring and driving a NeuCodec. Call setConfig before start, since
 * start reads the sample rate, channel count and bitrate from the config. write, read and
 * getOutputFormat need a started codec. stop releases it so start can run again.
 */
package com.garlavo.media.core;

import android.annotation.TargetApi;
import android.media.MediaFormat;

@TargetApi(16)
public class NeuAACEncoder{
    private NeuCodec mCodec = null;
    private DataType.AACConfig mConfig = new DataType.AACConfig();


    public void setConfig(DataType.AACConfig config){
        mConfig = config;
    }


    public boolean start() {
        // "audio/mp4a-latm" is the same MIME type as MediaFormat.MIMETYPE_AUDIO_AAC used below.
        mCodec = new NeuCodec(true, "audio/mp4a-latm");

        MediaFormat mediaFormat = MediaFormat.createAudioFormat(MediaFormat.MIMETYPE_AUDIO_AAC, mConfig.sampleRate, mConfig.channels);

        mediaFormat.setInteger(MediaFormat.KEY_BIT_RATE,mConfig.bitRate);

        mCodec.configure(mediaFormat);

        return mCodec.start();
    }

    public void stop() {
        if(mCodec != null) {
            mCodec.stop();
            mCodec = null;
        }
    }

    /**
     * Before start, or after stop, mCodec is null and this call throws NullPointerException.
     */
    public int write(long timestamp, byte[] buffer) {
        return mCodec.write(timestamp,buffer);
    }

    public DataType.MediaSample read(DataType.MediaSample mediaSample) {
        return mCodec.read(mediaSample);
    }

    public MediaFormat getOutputFormat() {
        return mCodec.getOutputFormat();
    }
}
