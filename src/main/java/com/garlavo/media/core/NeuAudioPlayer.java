/*
 * Plays PCM audio through a streaming AudioTrack, pulling samples from a listener on one
 * background thread and reporting the playback position on another. init builds the track from the
 * channel, bit-depth and rate settings. play starts both threads and the track. stop halts the
 * track, joins both threads, then releases the track. Both threads read mAudioTrack and
 * mPlayerListener without checks, so init and setListener must come before play.
 */
package com.garlavo.media.core;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

public class NeuAudioPlayer {
  public static final String TAG = "NeuAudioPlayer";

  private AudioTrack mAudioTrack = null;
  private int mChannels = 2;
  private int mBitsPerSample = 16;
  private int mSampleRate = 44100;
  private int mFrameSize = 0;
  private int mBufferBytes = 0;

  /**
   * mPlayedFrames is the head position plus mWrapAroundFrames, which grows by 2^32 for each
   * counter wrap. The two positions are the times of the played frames and of 1024 frames beyond
   * them.
   */
  private long mPlayedFrames = 0;
  private long mWrapAroundFrames = 0;
  private long mCurrentPosition = 0;
  private long mNextPosition = 0;

  /**
   * A value of -1 means no volume has been requested yet.
   */
  private float mLeftVolume = -1.f;
  private float mRightVolume = -1.f;

  private OnNeuAudioPlayerListener mPlayerListener = null;
  /**
   * The listener fills mSampleBuffer and may use all 65536 bytes. mRemainBuffer keeps the
   * unwritten tail of a partial write until the next pass.
   */
  private byte[] mSampleBuffer = new byte[1024 * 64];
  private byte[] mRemainBuffer = new byte[1024 * 64];

  private WriteDataThread mWriteDataThread = null;
  private UpdatePositionThread mUpdatePositionThread = null;

  private boolean mIsPlaying = false;
  private boolean mIsPaused = false;
  private boolean mEOS = false;

  /**
   * A zero argument picks a default: 2 channels, 16 bits, or the device's native output rate for
   * music streams.
   */
  public NeuAudioPlayer(int channels, int bitsPerSample, int sampleRate) {
    mChannels = channels == 0 ? 2 : channels;
    mBitsPerSample = bitsPerSample == 0 ? 16 : bitsPerSample;
    mSampleRate = sampleRate == 0 ? AudioTrack.getNativeOutputSampleRate(AudioManager.STREAM_MUSIC)
        : sampleRate;

    mWriteDataThread = null;
  }

  public void setListener(OnNeuAudioPlayerListener listener) {
    mPlayerListener = listener;
  }

  public void setSourceEOS(boolean eos) {
    mEOS = eos;
  }

  public boolean init() {
    int audioEncoding;
    // Only 16 selects 16-bit PCM, and any other value plays as 8-bit. mBitsPerSample keeps the
    // given value, and mFrameSize is computed from it.
    switch (mBitsPerSample) {
      case 16:
        audioEncoding = AudioFormat.ENCODING_PCM_16BIT;
        break;
      default:
        audioEncoding = AudioFormat.ENCODING_PCM_8BIT;
        break;
    }

    int channelConfig;
    // Only 2 channels selects stereo; every other count plays as mono.
    switch (mChannels) {
      case 2:
        channelConfig = AudioFormat.CHANNEL_OUT_STEREO;
        break;
      default:
        channelConfig = AudioFormat.CHANNEL_OUT_MONO;
        break;
    }

    int miniBufferSize = AudioTrack.getMinBufferSize(mSampleRate, channelConfig, audioEncoding);


    // For stereo 16-bit audio this gives 2 * (16 / 8) = 4 bytes per frame.
    mFrameSize = mChannels * (mBitsPerSample / 8);
    mBufferBytes = miniBufferSize * 4;

    mPlayedFrames = 0;
    mWrapAroundFrames = 0;
    mCurrentPosition = 0;
    mNextPosition = 0;

    mIsPlaying = false;
    mIsPaused = false;

    try {
      mAudioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, mSampleRate, channelConfig,
          audioEncoding, mBufferBytes, AudioTrack.MODE_STREAM);
      // Both volumes start at -1, so stored values are applied only when setVolume ran before the
      // track existed.
      if (mLeftVolume >= -0.0001 || mRightVolume >= -0.0001) {
        mAudioTrack.setStereoVolume(mLeftVolume, mRightVolume);
      }
    } catch (IllegalArgumentException ex) {
      mAudioTrack = null;
    }

    // Construction can return a track that failed to initialize. That track is released, so init
    // returns false and isStopped stays true.
    if ((mAudioTrack != null) && (mAudioTrack.getState() != AudioTrack.STATE_INITIALIZED)) {
      mAudioTrack.release();
      mAudioTrack = null;
    }

    return mAudioTrack != null;
  }

  public int getChannels() {
    return mChannels;
  }

  public int getBitsPerSample() {
    return mBitsPerSample;
  }

  public int getSampleRate() {
    return mSampleRate;
  }

  public int getFrameSize() {
    return mFrameSize;
  }

  public int getBufferBytes() {
    return mBufferBytes;
  }

  /**
   * Before init the values are kept for init to apply; afterwards they go straight to the track.
   */
  public void setVolume(float leftVolume, float rightVolume) {
    if (mAudioTrack == null) {
      mLeftVolume = leftVolume;
      mRightVolume = rightVolume;
    } else {
      mAudioTrack.setStereoVolume(leftVolume, rightVolume);
    }
  }

  /**
   * The count is a byte length for AudioTrack.write, which returns the bytes written or a negative
   * error. Without a track it returns -1.
   */
  public int write(byte[] sampleBuffer, int offset, int sampleCount) {
    if (mAudioTrack == null) {
      return -1;
    }

    return mAudioTrack.write(sampleBuffer, offset, sampleCount);
  }

  /**
   * Threads are created only while their fields are null. A play after pause therefore reuses the
   * running threads, which idle whenever the track is not playing.
   */
  public void play() {
    if (mAudioTrack != null && !mIsPlaying) {
      if (mWriteDataThread == null) {
        mWriteDataThread = new WriteDataThread(NeuAudioPlayer.this);
        mWriteDataThread.start();
      }

      if (mUpdatePositionThread == null) {
        mUpdatePositionThread = new UpdatePositionThread(NeuAudioPlayer.this);
        mUpdatePositionThread.start();
      }

      mAudioTrack.play();

      mIsPlaying = true;
      mIsPaused = false;
    }
  }

  public void pause() {
    if (mAudioTrack != null) {
      mAudioTrack.pause();

      mIsPlaying = false;
      mIsPaused = true;
    }
  }

  /**
   * The track is stopped first so the loops stop pulling data. Both threads are joined before
   * release so neither touches a released track. mWrapAroundFrames and mNextPosition are reset by
   * init, not here.
   */
  public void stop() {
    if (mAudioTrack != null) {
      mAudioTrack.stop();
    }

    if (mWriteDataThread != null) {
      mWriteDataThread.stopAndWait();
      mWriteDataThread = null;
    }

    if (mUpdatePositionThread != null) {
      mUpdatePositionThread.stopAndWait();
      mUpdatePositionThread = null;
    }

    if (mAudioTrack != null) {
      mAudioTrack.flush();
      mAudioTrack.release();
      mAudioTrack = null;
    }

    mPlayedFrames = 0;
    mCurrentPosition = 0;
    mIsPlaying = false;
    mIsPaused = false;
    mEOS = false;

    NLog.d(TAG, "NeuAudioPlayer - stop.");
  }

  public boolean isPlaying() {
    return mIsPlaying;
  }

  public boolean isPaused() {
    return mIsPaused;
  }

  public boolean isStopped() {
    return mAudioTrack == null;
  }

  /**
   * Speed scales the track's output rate; for example, 44100 Hz at 1.5 gives 66150. A speed equal
   * to 1 per isDoubleEqual uses the exact rate, avoiding truncation of the product. It returns the
   * setPlaybackRate result, or -1 without a track.
   */
  public int setPlaybackSpeed(double speed) {
    if (mAudioTrack == null) {
      return -1;
    }

    int newSampleRate = (int) (mSampleRate * speed);
    if (Util.isDoubleEqual(speed, 1)) {
      newSampleRate = mSampleRate;
    }

    int ret = mAudioTrack.setPlaybackRate(newSampleRate);

    NLog.d(TAG, String.format("setPlaybackSpeed(%.3f, %dHz).", speed, newSampleRate));
    return ret;
  }

  /**
   * Runs on the write thread. Each pass writes the leftover tail if there is one; otherwise it
   * asks the listener for fresh bytes. While EOS is set and the listener returns nothing,
   * onAudioPlayerEOS fires on every pass. Only a pass that wrote its whole chunk skips the 5 ms
   * sleep.
   */
  public void onWriteData() {
    int nRemain = 0;

    while (mWriteDataThread.isRunning()) {
      boolean needSleep = true;

      if (mAudioTrack.getPlayState() == AudioTrack.PLAYSTATE_PLAYING) {
        int nLen = 0;

        // The leftover goes to the front of the sample buffer, so it plays before any new data is
        // read.
        if (nRemain > 0) {
          System.arraycopy(mRemainBuffer, 0, mSampleBuffer, 0, nRemain);
          nLen = nRemain;
        } else {
          nLen = mPlayerListener.onNeuAudioPlayerReadAudioSample(mSampleBuffer);
          if (mEOS && nLen <= 0) {
            mPlayerListener.onAudioPlayerEOS();
          }
        }

        if (nLen > 0) {
          int nWriteLen = write(mSampleBuffer, 0, nLen);

          if (nWriteLen < 0) {
            NLog.d(TAG, String.format("NeuAudioPlayer - failed, %d.", nWriteLen));

            nRemain = 0;
            needSleep = true;
          } else if (nWriteLen < nLen) {
            nRemain = 0;
            if (nWriteLen >= 0) {
              nRemain = nLen - nWriteLen;
              System.arraycopy(mSampleBuffer, nWriteLen, mRemainBuffer, 0, nRemain);
            }

            NLog.d(TAG, String.format("NeuAudioPlayer - remain : %d/%d.", nWriteLen, nLen));
          } else if (nWriteLen == nLen) {
            nRemain = 0;
            needSleep = false;
          } else {
            NLog.d(TAG, String.format("NeuAudioPlayer - exception, %d.", nWriteLen));

            nRemain = 0;
            needSleep = true;
          }
        }
      }

      if (needSleep) {
        Util.msleep(5);
      }
    }

    NLog.d(TAG, "onWriteData - exit.");
  }

  /**
   * Runs on the position thread and polls every 2 ms while the track plays. preFrames starts at
   * -1, so the first reading only seeds it. A callback fires only when the head moved forward, so
   * a stalled head gives none.
   */
  public void onUpdatePosition() {
    long preFrames = -1;

    while (mUpdatePositionThread.isRunning()) {
      if (mAudioTrack.getPlayState() == AudioTrack.PLAYSTATE_PLAYING) {
        long playedFrames = mAudioTrack.getPlaybackHeadPosition();
        // The head position is a 32-bit frame counter; each detected wrap adds 2^32 frames to the
        // running offset.
        if (Util.IsInt32WrapAround(playedFrames, preFrames)) {
          mWrapAroundFrames += (1L << 32);
          NLog.d(TAG, "getPlaybackHeadPosition wrap around!");
        }

        if (preFrames >= 0 && playedFrames > preFrames) {
          // After one wrap with the head at 1000, this gives 4294967296 + 1000 frames.
          mPlayedFrames = mWrapAroundFrames + playedFrames;

          mCurrentPosition = Util.ConvertFrame2Time(mPlayedFrames, mSampleRate);
          mNextPosition =
              Util.ConvertFrame2Time(mPlayedFrames + 1024L, mSampleRate);
          if (mPlayerListener != null) {
            mPlayerListener.onNeuAudioPlayerUpdatePosition(mCurrentPosition, mNextPosition);
          }
        }

        preFrames = playedFrames;
      }

      Util.msleep(2);
    }

    NLog.d(TAG, "onUpdatePosition - exit.");
  }

  /**
   * Each thread runs one loop of the outer player at maximum priority until stop calls
   * stopAndWait.
   */
  private class WriteDataThread extends ThreadEx {
    private NeuAudioPlayer mPlayer = null;

    public WriteDataThread(NeuAudioPlayer player) {
      mPlayer = player;
      setName("WriteData Thread");
      setPriority(MAX_PRIORITY);
    }

    @Override public void run() {
      mPlayer.onWriteData();
    }
  }

  private class UpdatePositionThread extends ThreadEx {
    private NeuAudioPlayer mPlayer = null;

    public UpdatePositionThread(NeuAudioPlayer player) {
      mPlayer = player;
      setName("UpdatePosition Thread");
      setPriority(MAX_PRIORITY);
    }

    @Override public void run() {
      mPlayer.onUpdatePosition();
    }
  }

  /**
   * The read callback runs on the write thread and returns the number of bytes it put in the
   * buffer, or zero or less for none. The position callback runs on the position thread.
   */
  public interface OnNeuAudioPlayerListener {
    public void onNeuAudioPlayerUpdatePosition(long currentTime, long nextTime);

    public int onNeuAudioPlayerReadAudioSample(byte[] sampleBuffer);

    public void onAudioPlayerEOS();
  }
}
