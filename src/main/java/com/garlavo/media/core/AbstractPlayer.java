/*
 * A contract for a media player. It combines state queries, playback control and setters for one
 * listener per event: preparation, seek completion, playback completion, video size, buffering
 * progress, buffering status and errors.
 */
package com.garlavo.media.core;

import android.view.SurfaceHolder;

public interface AbstractPlayer {

    interface OnPreparedListener {
        void onPrepared(AbstractPlayer player);
    }

    interface OnSeekCompletedListener {
        void onSeekCompleted(AbstractPlayer player);
    }

    interface OnCompletionListener {
        void onCompletion(AbstractPlayer player);
    }

    interface OnVideoSizeChangedListener {
        void onVideoSizeChanged(AbstractPlayer player, int width, int height);
    }

    interface OnBufferingUpdateListener {
        /**
         * percent reports buffering progress as a percentage.
         */
        void onBufferingUpdate(AbstractPlayer player, int percent);
    }

    interface OnErrorListener {
        /**
         * what and extra are integer error codes passed with a text message.
         */
        void onError(AbstractPlayer player, int what, int extra, String message);
    }

    interface OnBufferingStatusListener {
        void onBufferingStatus(AbstractPlayer player, boolean isBuffering);
    }

    void setVolume(float leftVolume, float rightVolume);

    void setDisplay(SurfaceHolder sh);

    boolean isPlaying();

    boolean isStopped();

    boolean isPaused();

    boolean isBuffering();

    boolean isLive();

    boolean canSeek();

    boolean canPreSeek();

    long getDuration();

    long getCurrentPosition();

    int getVideoWidth();

    int getVideoHeight();

    int getExtendFlags();

    void prepareAsync();

    void start();

    /**
     * msec is the target position in milliseconds.
     */
    void seekTo(long msec);

    void pause();

    void stop();

    void release();

    void setOnPreparedListener(OnPreparedListener listener);

    void setOnSeekCompletedListener(OnSeekCompletedListener listener);

    void setOnCompletionListener(OnCompletionListener listener);

    void setOnVideoSizeChangedListener(OnVideoSizeChangedListener listener);

    void setOnBufferingUpdateListener(OnBufferingUpdateListener listener);

    void setOnErrorListener(OnErrorListener listener);

    void setOnBufferingStatusListener(OnBufferingStatusListener listener);
}
