/*
 * Wraps one of three playback backends (Android's MediaPlayer, NeuMediaPlayer, or a
 * caller-supplied AbstractPlayer) behind a single API. createPlayer picks the backend by type and
 * stores it in one of three fields. Every later call checks those fields in a fixed order (native,
 * then NeuMediaPlayer, then AbstractPlayer) and forwards to the first non-null one, returning a
 * fixed default when that backend lacks the feature or none exists. The listener setters only
 * store listeners; prepareAsync attaches adapters to the backend that re-emit each event with the
 * owning NeuPlayer as source. A shared mIsPrepared flag is set by the prepared callback and
 * cleared by stop and release, and it gates the size, duration, live, playing and buffering
 * queries, so the working order is createPlayer, setDataSource and options, prepareAsync, start or
 * seek, then release.
 */
package com.garlavo.media.core;

import android.graphics.Bitmap;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.view.Surface;
import android.view.SurfaceHolder;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * createPlayer never clears the backend fields it does not assign, so a second call with another
 * type leaves both fields set, and the fixed dispatch order then decides which backend every call
 * reaches. For example, Native followed by GarlaVoAuto leaves the native player handling
 * everything.
 */
public class UniformPlayer {
    static String TAG = "UniformPlayer";

    /**
     * Passed as the source argument in every forwarded callback, so outside listeners receive the
     * NeuPlayer that owns this wrapper rather than the backend object that raised the event.
     */
    private NeuPlayer mNeuPlayer = null;
    /**
     * Only createPlayer writes this; dispatch goes by which backend field is non-null, not by this
     * value.
     */
    private DataType.PlayerType mPlayerType = DataType.PlayerType.Auto;//default is auto
    /**
     * Set to true inside each backend's prepared adapter and cleared by stop and release. While it
     * is false, getVideoWidth/Height and getDuration return 0, and isLive, isPlaying and
     * isBuffering return false.
     */
    private boolean mIsPrepared = false;

    /**
     * Returned by getPlayerInfo for the native and extended backends. Buffering callbacks refresh
     * its bufferingPercent, and createPlayer writes a backend label into videoCodec. For
     * NeuMediaPlayer, getPlayerInfo returns that backend's own object instead.
     */
    private DataType.PlayerInfo mPlayerInfo = new DataType.PlayerInfo();

    /**
     * These three backend fields are set by createPlayer and nulled by release. Their null checks,
     * in this order, are the dispatch rule used by every method below.
     */
    private MediaPlayer mNativePlayer = null;
    private NeuMediaPlayer mNeuMediaPlayer = null;
    private AbstractPlayer mAbstractPlayer = null;

    //all listener for wrapper interface
    private NeuPlayer.OnPreparedListener mPreparedListener = null;
    /**
     * Each listener field is read when its event fires, not when prepareAsync attaches the
     * adapters, so replacing or clearing a listener after prepareAsync takes effect from the next
     * event onward.
     */
    private NeuPlayer.OnCompletionListener mCompletionListener = null;
    private NeuPlayer.OnVideoSizeChangedListener mVideoSizeChangedListener = null;
    private NeuPlayer.OnErrorListener mErrorListener = null;
    private NeuPlayer.OnBufferingUpdateListener mBufferingUpdateListener = null;
    private NeuPlayer.OnSeekCompletedListener mSeekCompletedListener = null;
    /**
     * Reused for the native and extended backends. getSeekRange overwrites and returns this same
     * instance on each call, so a range a caller holds changes on the next call.
     */
    private DataType.SeekRange mSeekRange = new DataType.SeekRange(0, 0);
    /**
     * The bitrate, seek-range, caption, ID3, subtitle, buffer-time, unknown-tag, codec and render
     * listeners are attached only on the NeuMediaPlayer path in prepareAsync, so with the other
     * backends they never fire.
     */
    private NeuPlayer.OnBitrateChangedListener mBitrateChangedListener = null;
    private NeuPlayer.OnSeekRangeChangedListener mSeekRangeChangedListener = null;
    private NeuPlayer.OnClosedCaptionDetectedListener mClosedCaptionDetectedListener = null;
    private NeuPlayer.OnClosedCaptionTextListener mClosedCaptionTextListener = null;
    private NeuPlayer.OnID3DataStreamListener mID3DataStreamListener = null;
    private NeuPlayer.OnSubtitleStreamDataListener mSubtitleStreamDataListener = null;
    private NeuPlayer.OnBufferTimeListener mBufferTimeListener = null;
    private NeuPlayer.OnUnKnownTagListener mUnKnownTagListener = null;
    private NeuPlayer.OnCodecInformationListener mCodecInformationListener = null;
    /**
     * Attached only on the AbstractPlayer path in prepareAsync; the native and NeuMediaPlayer
     * backends never raise it.
     */
    private NeuPlayer.OnBufferingStatusListener mBufferingStatusListener = null;
    private NeuPlayer.OnRenderListener mRenderListener = null;

    /**
     * No backend exists until createPlayer is called; until then every method falls through its
     * null checks and returns its default.
     */
    public UniformPlayer(NeuPlayer neuPlayer) {
        mNeuPlayer = neuPlayer;
    }

    /**
     * Passes a null AbstractPlayer, so choosing Extended through this overload stores null and
     * leaves no extended backend.
     */
    public Object createPlayer(DataType.PlayerType type) {
        return createPlayer(type, null);
    }

    /**
     * Returns the created or supplied backend as a plain Object, or null when the type matches no
     * branch. The default Auto type is such a case: it creates nothing, and every later call then
     * returns defaults.
     */
    public Object createPlayer(DataType.PlayerType playerType, AbstractPlayer abstractPlayer) {
        mPlayerType = playerType;
        Object player = null;
        if (mPlayerType == DataType.PlayerType.Native) {
            mNativePlayer = new MediaPlayer();
            // Android's MediaPlayer only honours the stream type when it is set before prepare,
            // which is why it is set right after construction.
            mNativePlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            player = mNativePlayer;
            // The label lands in mPlayerInfo, which getPlayerInfo returns for the native backend.
            mPlayerInfo.videoCodec = "Native";
        } else if (mPlayerType == DataType.PlayerType.GarlaVoAuto) {
            mNeuMediaPlayer = new NeuMediaPlayer();
            // Only the GarlaVoAuto path calls createJavaPlayer(); the software path goes straight
            // to the decode mode. Mode 0 is used here and mode 2 below.
            mNeuMediaPlayer.createJavaPlayer();
            mNeuMediaPlayer.setDecodeMode(0);
            player = mNeuMediaPlayer;
        } else if (mPlayerType == DataType.PlayerType.GarlaVoSoftware) {
            mNeuMediaPlayer = new NeuMediaPlayer();
            mNeuMediaPlayer.setDecodeMode(2);
            player = mNeuMediaPlayer;
        } else if (mPlayerType == DataType.PlayerType.Extended) {
            // The caller's instance is stored as is; release() later calls its release() and drops
            // the reference, so this wrapper ends its lifetime.
            mAbstractPlayer = abstractPlayer;
            player = mAbstractPlayer;
            mPlayerInfo.videoCodec = "Extended";
        }
        return player;
    }

    public void setOnPreparedListener(NeuPlayer.OnPreparedListener listener) {
        mPreparedListener = listener;
    }

    public void setOnBufferingUpdateListener(NeuPlayer.OnBufferingUpdateListener listener) {
        mBufferingUpdateListener = listener;
    }

    public void setOnCompletionListener(NeuPlayer.OnCompletionListener listener) {
        mCompletionListener = listener;
    }

    public void setOnVideoSizeChangedListener(NeuPlayer.OnVideoSizeChangedListener listener) {
        mVideoSizeChangedListener = listener;
    }

    public void setOnBitrateChangedListener(NeuPlayer.OnBitrateChangedListener listener) {
        mBitrateChangedListener = listener;
    }

    public void setOnSeekRangeChangedListener(NeuPlayer.OnSeekRangeChangedListener listener) {
        mSeekRangeChangedListener = listener;
    }

    public void setOnClosedCaptionDetectedListener(NeuPlayer.OnClosedCaptionDetectedListener listener) {
        mClosedCaptionDetectedListener = listener;
    }

    public void setOnClosedCaptionTextListener(NeuPlayer.OnClosedCaptionTextListener listener) {
        mClosedCaptionTextListener = listener;
    }

    public void setOnID3DataStreamListener(NeuPlayer.OnID3DataStreamListener listener) {
        mID3DataStreamListener = listener;
    }

    public void setOnSubtitleStreamDataListener(NeuPlayer.OnSubtitleStreamDataListener listener) {
        mSubtitleStreamDataListener = listener;
    }

    public void setBufferTimeListener(NeuPlayer.OnBufferTimeListener listener) {
        mBufferTimeListener = listener;
    }

    public void setOnUnKnownTagListener(NeuPlayer.OnUnKnownTagListener listener) {
        mUnKnownTagListener = listener;
    }

    public void setOnSeekCompletedListener(NeuPlayer.OnSeekCompletedListener listener) {
        mSeekCompletedListener = listener;
    }

    public void setOnCodecInformationListener(NeuPlayer.OnCodecInformationListener listener) {
        mCodecInformationListener = listener;
    }

    public void setOnBufferingStatusListener(NeuPlayer.OnBufferingStatusListener listener) {
        mBufferingStatusListener = listener;
    }

    public void setOnErrorListener(NeuPlayer.OnErrorListener listener) {
        mErrorListener = listener;
    }

    public void setOnRenderListener(NeuPlayer.OnRenderListener listener) {
        mRenderListener = listener;
    }

    /**
     * Starts from an empty LinkedHashMap and replaces it with NeuMediaPlayer's map when that
     * backend is active. The other backends therefore get an empty map, never null.
     */
    public Map<String, String> getInformations() {
        Map<String, String> dataMap = new LinkedHashMap<>();
        if (mNeuMediaPlayer != null) dataMap = mNeuMediaPlayer.getInformations();
        return dataMap;
    }

    /**
     * All three backends accept a SurfaceHolder; stop() later passes null through the same calls
     * to detach it.
     */
    public void setDisplay(SurfaceHolder surfaceHolder) {
        if (mNativePlayer != null) mNativePlayer.setDisplay(surfaceHolder);
        else if (mNeuMediaPlayer != null) mNeuMediaPlayer.setDisplay(surfaceHolder);
        else if (mAbstractPlayer != null) mAbstractPlayer.setDisplay(surfaceHolder);
    }

    /**
     * Only NeuMediaPlayer takes a bare Surface here; on the native or extended backend the call
     * has no effect.
     */
    public void setSurface(Surface sf) {
        if (mNeuMediaPlayer != null) mNeuMediaPlayer.setSurface(sf);
    }

    /**
     * Like the other NeuMediaPlayer-only options below, this does nothing on the native and
     * extended backends. Options should be set after createPlayer and before prepareAsync, since
     * with no backend they are dropped.
     */
    public void setHttpTimeout(int connectTimeout, int idleTimeout, int inactivityTimeout) {
        if (mNativePlayer != null) return;
        else if (mNeuMediaPlayer != null) mNeuMediaPlayer.setHttpTimeout(connectTimeout, idleTimeout, inactivityTimeout);
        else if (mAbstractPlayer != null) return;
    }

    public void setHttpProxy(int proxyType, String proxyLocation, String userPass) {
        if (mNativePlayer != null) return;
        else if (mNeuMediaPlayer != null) mNeuMediaPlayer.setHttpProxy(proxyType, proxyLocation, userPass);
        else if (mAbstractPlayer != null) return;
    }

    /**
     * Equivalent to passing null headers with the HLS source type.
     */
    public void setDataSource(String url) {
        setDataSource(url, null);
    }

    /**
     * Every string-only data source is treated as HLS. Callers with another source type must use
     * the three-argument form.
     */
    public void setDataSource(String url, Map<String, String> headers) {
        setDataSource(url, DataType.SourceType.HLS, headers);
    }

    /**
     * On the native backend, sourceType and headers are ignored and only the URL is passed. A
     * failure there is only logged; the error is reported when prepare then fails. The extended
     * backend is never handed a data source here; it has to be given one directly.
     */
    public void setDataSource(String url, DataType.SourceType sourceType, Map<String, String> headers) {
        if (mNativePlayer != null) {
            try {
                mNativePlayer.setDataSource(url);
            } catch (Exception ex) {
                NLog.exception(ex);
                ex.printStackTrace();
            }
        } else {
            if (mNeuMediaPlayer != null) mNeuMediaPlayer.setDataSource(url, sourceType, headers);
            else if (mAbstractPlayer != null) return;
        }
    }

    /**
     * Subtitle side streams are only supported by NeuMediaPlayer; the other backends ignore the
     * URL.
     */
    public void addSubtitleStream(String url, String name, String language) {
        if (mNativePlayer != null) return;
        else if (mNeuMediaPlayer != null) mNeuMediaPlayer.addSubtitleStream(url, name, language);
        else if (mAbstractPlayer != null) return;
    }

    /**
     * Key data reaches only NeuMediaPlayer; on the other backends it is dropped without notice.
     */
    public void setKeyData(DataType.KeyData keyData) {
        if (mNativePlayer != null) return;
        else if (mNeuMediaPlayer != null) mNeuMediaPlayer.setKeyData(keyData);
        else if (mAbstractPlayer != null) return;
    }

    /**
     * The extended backend has no equivalent here, so the flag is only applied to the native and
     * NeuMediaPlayer backends.
     */
    public void setScreenOnWhilePlaying(boolean b) {
        if (mNativePlayer != null) mNativePlayer.setScreenOnWhilePlaying(b);
        else if (mNeuMediaPlayer != null) mNeuMediaPlayer.setScreenOnWhilePlaying(b);
        else if (mAbstractPlayer != null) return;
    }

    /**
     * Only NeuMediaPlayer receives this flag; render callbacks exist only on that backend's path
     * in prepareAsync.
     */
    public void setHandleRender(boolean b) {
        if (mNativePlayer != null) return;
        else if (mNeuMediaPlayer != null) mNeuMediaPlayer.setHandleRender(b);
        else if (mAbstractPlayer != null) return;
    }

    public void setPreciseSeek(boolean b) {
        if (mNativePlayer != null) return;
        else if (mNeuMediaPlayer != null) mNeuMediaPlayer.setPreciseSeek(b);
        else if (mAbstractPlayer != null) return;
    }

    /**
     * Attaches every adapter to the active backend immediately before asynchronous preparation, so
     * the listener setters work whether called before or after this method. Completion is
     * signalled later through the backend's prepared callback, which sets mIsPrepared. With no
     * backend nothing happens and no callback fires.
     */
    public void prepareAsync() {
        if (mNativePlayer != null) {
            try {
                mNativePlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(MediaPlayer mp) {
                        // The flag is raised before the outer listener runs, so the listener can
                        // already read size, duration and isLive.
                        mIsPrepared = true;
                        if (mPreparedListener != null) {
                            mPreparedListener.onPrepared(mNeuPlayer);
                        }
                    }
                });
                mNativePlayer.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {
                    @Override
                    public void onBufferingUpdate(MediaPlayer mp, int percent) {
                        // Stored so getPlayerInfo can report the latest percentage without a query
                        // to the backend.
                        mPlayerInfo.bufferingPercent = percent;
                        if (mBufferingUpdateListener != null) {
                            mBufferingUpdateListener.onBufferingUpdate(mNeuPlayer, percent);
                        }
                    }
                });
                mNativePlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        NLog.log(1, "EOS.");
                        // stop() runs before the completion listener, so inside that callback
                        // mIsPrepared is already false: isPlaying reports false, getDuration
                        // reports 0, and the display has been detached.
                        stop();
                        if (mCompletionListener != null) {
                            mCompletionListener.onCompletion(mNeuPlayer);
                        }
                    }
                });
                mNativePlayer.setOnVideoSizeChangedListener(new MediaPlayer.OnVideoSizeChangedListener() {
                    @Override
                    public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
                        if (mVideoSizeChangedListener != null) {
                            mVideoSizeChangedListener.onVideoSizeChanged(mNeuPlayer, width, height);
                        }
                    }
                });
                mNativePlayer.setOnSeekCompleteListener(new MediaPlayer.OnSeekCompleteListener() {
                    @Override
                    public void onSeekComplete(MediaPlayer mp) {
                        if (mSeekCompletedListener != null) {
                            mSeekCompletedListener.onSeekCompleted(mNeuPlayer);
                        }
                    }
                });
                // Native errors are translated into the wrapper's (what, extra, message) form so
                // listeners see the same shape as from the other backends.
                mNativePlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                    @Override
                    public boolean onError(MediaPlayer mp, int what, int extra) {
                        if (mErrorListener != null) {
                            // The outer 'what' is always 4. 'feature' becomes the outer 'extra',
                            // chosen from MediaPlayer's extra code and falling back to 1 for codes
                            // not listed. For example, extra == MEDIA_ERROR_TIMED_OUT yields
                            // onError(player, 4, 8, "Some operation takes too long to complete.").
                            int feature = 1;
                            String str = "Unknown error.";
                            // Only the extra code is inspected; MediaPlayer's own 'what' value
                            // (such as a server-died code) does not affect the outcome.
                            if (extra == MediaPlayer.MEDIA_ERROR_IO) {
                                feature = 6;
                                str = "File or network related operation errors.";
                            } else if (extra == MediaPlayer.MEDIA_ERROR_TIMED_OUT) {
                                feature = 8;
                                str = "Some operation takes too long to complete.";
                            } else if (extra == MediaPlayer.MEDIA_ERROR_UNSUPPORTED) {
                                feature = 7;
                                str = "The media framework does not support the feature.";
                            } else if (extra == MediaPlayer.MEDIA_ERROR_MALFORMED) {
                                feature = 17;
                                str = "Bitstream is not conforming to the related coding standard or file spec.";
                            }
                            mErrorListener.onError(mNeuPlayer, 4, feature, str);
                        }
                        // Returning false tells MediaPlayer the error was not handled, and
                        // MediaPlayer then calls the completion listener. A native error is
                        // therefore followed by the completion adapter, which calls stop() and
                        // notifies mCompletionListener.
                        return false;
                    }
                });
                // Sits inside the try block, so an IllegalStateException from preparing in the
                // wrong state (a data source that failed) is logged and told to the error listener.
                mNativePlayer.prepareAsync();
            } catch (Exception e) {
                // Any exception thrown while attaching listeners or starting preparation is
                // reported with the same 'what' of 4, extra 1 and the exception's toString() as
                // the message.
                NLog.exception(e);
                e.printStackTrace();
                if (mErrorListener != null) {
                    mErrorListener.onError(mNeuPlayer, 4, 1, e.toString());
                }
            }
        } else {
            if (mNeuMediaPlayer != null) {
                // The NeuMediaPlayer path attaches the full set of adapters. Each adapter checks
                // its outer listener at event time and forwards the arguments unchanged, with only
                // the player argument swapped for mNeuPlayer.
                mNeuMediaPlayer.setOnPreparedListener(new NeuMediaPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(NeuMediaPlayer mp) {
                        mIsPrepared = true;
                        if (mPreparedListener != null) {
                            mPreparedListener.onPrepared(mNeuPlayer);
                        }
                    }
                });
                mNeuMediaPlayer.setOnBufferingUpdateListener(new NeuMediaPlayer.OnBufferingUpdateListener() {
                    @Override
                    public void onBufferingUpdate(NeuMediaPlayer mp, int percent) {
                        mPlayerInfo.bufferingPercent = percent;
                        if (mBufferingUpdateListener != null) {
                            mBufferingUpdateListener.onBufferingUpdate(mNeuPlayer, percent);
                        }
                    }
                });
                mNeuMediaPlayer.setOnCompletionListener(new NeuMediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(NeuMediaPlayer mp) {
                        NLog.log(1, "EOS.");
                        stop();
                        if (mCompletionListener != null) {
                            mCompletionListener.onCompletion(mNeuPlayer);
                        }
                    }
                });
                mNeuMediaPlayer.setOnVideoSizeChangedListener(new NeuMediaPlayer.OnVideoSizeChangedListener() {
                    @Override
                    public void onVideoSizeChanged(NeuMediaPlayer mp, int width, int height) {
                        if (mVideoSizeChangedListener != null) {
                            mVideoSizeChangedListener.onVideoSizeChanged(mNeuPlayer, width, height);
                        }
                    }
                });
                mNeuMediaPlayer.setOnSeekCompleteListener(new NeuMediaPlayer.OnSeekCompleteListener() {
                    @Override
                    public void onSeekComplete(NeuMediaPlayer mp, long positionMs) {
                        // The backend supplies the reached position, but it is not forwarded; the
                        // outer listener gets only the player, and callers wanting the position
                        // must call getCurrentPosition.
                        if (mSeekCompletedListener != null) {
                            mSeekCompletedListener.onSeekCompleted(mNeuPlayer);
                        }
                    }
                });
                mNeuMediaPlayer.setOnBitrateChangedListener(new NeuMediaPlayer.OnBitrateChangedListener() {
                    @Override
                    public void onBitrateChanged(NeuMediaPlayer mp, int bitrateId) {
                        if (mBitrateChangedListener != null) {
                            mBitrateChangedListener.onBitrateChanged(mNeuPlayer, bitrateId);
                        }
                    }
                });
                mNeuMediaPlayer.setOnSeekRangeChangedListener(new NeuMediaPlayer.OnSeekRangeChangedListener() {
                    @Override
                    public void onSeekRangeChanged(NeuMediaPlayer mp, DataType.SeekRange seekRange) {
                        if (mSeekRangeChangedListener != null) {
                            mSeekRangeChangedListener.onSeekRangeChanged(mNeuPlayer, seekRange);
                        }
                    }
                });
                mNeuMediaPlayer.setOnClosedCaptionDetectedListener(new NeuMediaPlayer.OnClosedCaptionDetectedListener() {
                    // Both detection overloads are forwarded: this one carries the caption type
                    // and an image-caption flag, the next only a has-caption flag.
                    @Override
                    public void onClosedCaptionDetected(NeuMediaPlayer mp, int type, boolean hasImageCaption) {
                        if (mClosedCaptionDetectedListener != null) {
                            mClosedCaptionDetectedListener.onClosedCaptionDetected(mNeuPlayer, type, hasImageCaption);
                        }
                    }

                    @Override
                    public void onClosedCaptionDetected(NeuMediaPlayer mp, boolean hasClosedCaption) {
                        if (mClosedCaptionDetectedListener != null) {
                            mClosedCaptionDetectedListener.onClosedCaptionDetected(mNeuPlayer, hasClosedCaption);
                        }
                    }
                });
                mNeuMediaPlayer.setOnClosedCaptionTextListener(new NeuMediaPlayer.OnClosedCaptionTextListener() {
                    @Override
                    public void onClosedCaptionText(NeuMediaPlayer mp, int type, long presentationTimeUs, String captionText) {
                        if (mClosedCaptionTextListener != null) {
                            mClosedCaptionTextListener.onClosedCaptionText(mNeuPlayer, type, presentationTimeUs, captionText);
                        }
                    }

                    @Override
                    public void onClosedCaptionReset(NeuMediaPlayer mp) {
                        if (mClosedCaptionTextListener != null) {
                            mClosedCaptionTextListener.onClosedCaptionReset(mNeuPlayer);
                        }
                    }
                });
                mNeuMediaPlayer.setOnID3DataStreamListener(new NeuMediaPlayer.OnID3DataStreamListener() {
                    @Override
                    public void onID3DataStream(NeuMediaPlayer mp, long presentationTimeUs, long sequence, byte[] data, int size) {
                        if (mID3DataStreamListener != null) {
                            mID3DataStreamListener.onID3DataStream(mNeuPlayer, presentationTimeUs, sequence, data, size);
                        }
                    }
                });
                mNeuMediaPlayer.setOnBufferTimeListener(new NeuMediaPlayer.OnBufferTimeListener() {
                    @Override
                    public void onBufferTime(NeuMediaPlayer mp, long timeInMSec) {
                        if (mBufferTimeListener != null) {
                            mBufferTimeListener.onBufferTime(mNeuPlayer, timeInMSec);
                        }
                    }
                });
                mNeuMediaPlayer.setSubtitleStreamDataListener(new NeuMediaPlayer.OnSubtitleStreamDataListener() {
                    @Override
                    public void onSubtitleStreamData(NeuMediaPlayer mp, int codec, int flags, long startPts, long endPts, int x, int y, int width, int height, byte[] dataBuffer, int dataSize) {
                        if (mSubtitleStreamDataListener != null) {
                            mSubtitleStreamDataListener.onSubtitleStreamData(mNeuPlayer, codec, flags, startPts, endPts, x, y, width, height, dataBuffer, dataSize);
                        }
                    }
                });
                // The unknown-tag listener has no player argument, so only the tag itself is
                // passed on.
                mNeuMediaPlayer.setOnUnKnownTagListener(new NeuPlayer.OnUnKnownTagListener() {
                    @Override
                    public void onUnknownTag(DataType.UnKnownTag unKnownTag) {
                        if (mUnKnownTagListener != null) mUnKnownTagListener.onUnknownTag(unKnownTag);
                    }
                });
                mNeuMediaPlayer.setOnCodecInformationListener(new NeuMediaPlayer.OnCodecInformationListener() {
                    @Override
                    public void onCodecInformationReady(NeuMediaPlayer mp) {
                        if (mCodecInformationListener != null)
                            mCodecInformationListener.onCodecInformationReady(mNeuPlayer);
                    }
                });
                // Unlike the native path, 'what', 'extra' and the message pass through as the
                // backend reports them; download errors travel separately through onDownloadError.
                mNeuMediaPlayer.setOnErrorListener(new NeuMediaPlayer.OnErrorListener() {
                    @Override
                    public boolean onError(NeuMediaPlayer mp, int what, int extra, String message) {
                        if (mErrorListener != null) mErrorListener.onError(mNeuPlayer, what, extra, message);
                        return false;
                    }

                    @Override
                    public boolean onDownloadError(NeuMediaPlayer mp, DataType.DownloadError downloadError) {
                        if (mErrorListener != null) mErrorListener.onDownloadError(mNeuPlayer, downloadError);
                        return false;
                    }
                });
                mNeuMediaPlayer.setOnRenderListener(new NeuMediaPlayer.OnRenderListener() {
                    @Override
                    public void onVideoRender(NeuMediaPlayer mp, long timestamp, int width, int height, int format, int[] data) {
                        if (mRenderListener != null)
                            mRenderListener.onVideoRender(mNeuPlayer, timestamp, width, height, format, data);
                    }

                    @Override
                    public void onAudioRender(NeuMediaPlayer mp, long timestamp, int channelCount, int sampleRate, byte[] data) {
                        if (mRenderListener != null)
                            mRenderListener.onAudioRender(mNeuPlayer, timestamp, channelCount, sampleRate, data);
                    }
                });
                mNeuMediaPlayer.prepareAsync();
            } else if (mAbstractPlayer != null) {
                // The extended path attaches only prepared, size, buffering, completion, seek,
                // error and buffering-status adapters; the remaining listener fields stay unused
                // with this backend.
                mAbstractPlayer.setOnPreparedListener(new AbstractPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(AbstractPlayer mp) {
                        mIsPrepared = true;
                        if (mPreparedListener != null) {
                            mPreparedListener.onPrepared(mNeuPlayer);
                        }
                    }
                });
                mAbstractPlayer.setOnVideoSizeChangedListener(new AbstractPlayer.OnVideoSizeChangedListener() {
                    @Override
                    public void onVideoSizeChanged(AbstractPlayer mp, int width, int height) {
                        if (mVideoSizeChangedListener != null) {
                            mVideoSizeChangedListener.onVideoSizeChanged(mNeuPlayer, width, height);
                        }
                    }
                });
                mAbstractPlayer.setOnBufferingUpdateListener(new AbstractPlayer.OnBufferingUpdateListener() {
                    @Override
                    public void onBufferingUpdate(AbstractPlayer mp, int percent) {
                        mPlayerInfo.bufferingPercent = percent;
                        if (mBufferingUpdateListener != null) {
                            mBufferingUpdateListener.onBufferingUpdate(mNeuPlayer, percent);
                        }
                    }
                });
                mAbstractPlayer.setOnCompletionListener(new AbstractPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(AbstractPlayer mp) {
                        NLog.log(1, "EOS.");
                        // As on the other paths, stop() runs first, so mIsPrepared is false while
                        // the completion listener executes.
                        stop();
                        if (mCompletionListener != null) {
                            mCompletionListener.onCompletion(mNeuPlayer);
                        }
                    }
                });
                mAbstractPlayer.setOnSeekCompletedListener(new AbstractPlayer.OnSeekCompletedListener() {
                    @Override
                    public void onSeekCompleted(AbstractPlayer mp) {
                        if (mSeekCompletedListener != null) {
                            mSeekCompletedListener.onSeekCompleted(mNeuPlayer);
                        }
                    }
                });
                mAbstractPlayer.setOnErrorListener(new AbstractPlayer.OnErrorListener() {
                    @Override
                    public void onError(AbstractPlayer mp, int what, int extra, String message) {
                        if (mErrorListener != null) {
                            mErrorListener.onError(mNeuPlayer, what, extra, message);
                        }
                    }
                });
                mAbstractPlayer.setOnBufferingStatusListener(new AbstractPlayer.OnBufferingStatusListener() {
                    @Override
                    public void onBufferingStatus(AbstractPlayer mp, boolean isBufferingWorking) {
                        if (mBufferingStatusListener != null) {
                            mBufferingStatusListener.onBufferingStatus(mNeuPlayer, isBufferingWorking);
                        }
                    }
                });
                mAbstractPlayer.prepareAsync();
            }
        }
    }

    /**
     * Not gated by mIsPrepared, so the backend is asked even before preparation. The result is -1
     * only when no backend exists.
     */
    public long getCurrentPosition() {
        long result = -1;
        if (mNativePlayer != null) result = mNativePlayer.getCurrentPosition();
        else if (mNeuMediaPlayer != null) result = mNeuMediaPlayer.getCurrentPosition();
        else if (mAbstractPlayer != null) result = mAbstractPlayer.getCurrentPosition();
        return result;
    }

    /**
     * Returns 0 until the prepared callback has fired and again after stop() or release().
     */
    public int getVideoHeight() {
        int height = 0;
        if (mIsPrepared) {
            // NeuMediaPlayer reports width and height together through getVideoSize, read only
            // once preparation has finished.
            if (mNativePlayer != null) height = mNativePlayer.getVideoHeight();
            else if (mNeuMediaPlayer != null) height = mNeuMediaPlayer.getVideoSize().height;
            else if (mAbstractPlayer != null) height = mAbstractPlayer.getVideoHeight();
        }
        return height;
    }

    public int getVideoWidth() {
        int width = 0;
        if (mIsPrepared) {
            if (mNativePlayer != null) width = mNativePlayer.getVideoWidth();
            else if (mNeuMediaPlayer != null) width = mNeuMediaPlayer.getVideoSize().width;
            else if (mAbstractPlayer != null) width = mAbstractPlayer.getVideoWidth();
        }
        return width;
    }

    public boolean isLive() {
        boolean isLive = false;
        if (mIsPrepared) {
            // Android's MediaPlayer returns -1 from getDuration when no duration is available, as
            // with live streams, so that value is what marks a native stream as live.
            if (mNativePlayer != null) isLive = mNativePlayer.getDuration() == -1;
            else if (mNeuMediaPlayer != null) isLive = mNeuMediaPlayer.isLive();
            else if (mAbstractPlayer != null) isLive = mAbstractPlayer.isLive();
        }
        return isLive;
    }

    /**
     * Only NeuMediaPlayer reports multiple bitrates; the other backends always give false.
     */
    public boolean isMbr() {
        boolean isMbr = false;
        if (mNativePlayer != null) return isMbr;
        else if (mNeuMediaPlayer != null) isMbr = mNeuMediaPlayer.isMbr();
        else if (mAbstractPlayer != null) return isMbr;
        return isMbr;
    }

    public void setKeyRedirect(String keyUrl, byte[] keyData) {
        if (mNativePlayer != null) return;
        else if (mNeuMediaPlayer != null) mNeuMediaPlayer.setKeyRedirect(keyUrl, keyData);
        else if (mAbstractPlayer != null) return;
    }

    /**
     * Does not check mIsPrepared; on the native backend, calling this before onPrepared makes
     * MediaPlayer throw IllegalStateException.
     */
    public void start() {
        if (mNativePlayer != null) mNativePlayer.start();
        else if (mNeuMediaPlayer != null) mNeuMediaPlayer.start();
        else if (mAbstractPlayer != null) mAbstractPlayer.start();
    }

    /**
     * Detaches the display after stopping, and clears mIsPrepared even when no backend exists. A
     * stopped native MediaPlayer must be prepared again before start, which prepareAsync does
     * after re-attaching its adapters.
     */
    public void stop() {
        if (mNativePlayer != null) {
            mNativePlayer.stop();
            mNativePlayer.setDisplay(null);
        } else if (mNeuMediaPlayer != null) {
            mNeuMediaPlayer.stop();
            mNeuMediaPlayer.setDisplay(null);
        } else if (mAbstractPlayer != null) {
            mAbstractPlayer.stop();
            mAbstractPlayer.setDisplay(null);
        }
        mIsPrepared = false;
    }

    public void pause() {
        if (mNativePlayer != null) mNativePlayer.pause();
        else if (mNeuMediaPlayer != null) mNeuMediaPlayer.pause();
        else if (mAbstractPlayer != null) mAbstractPlayer.pause();
    }

    /**
     * False before preparation and after stop(), even if the backend itself would answer
     * otherwise.
     */
    public boolean isPlaying() {
        boolean isPlaying = false;
        if (mIsPrepared) {
            if (mNativePlayer != null) isPlaying = mNativePlayer.isPlaying();
            else if (mNeuMediaPlayer != null) isPlaying = mNeuMediaPlayer.isPlaying();
            else if (mAbstractPlayer != null) isPlaying = mAbstractPlayer.isPlaying();
        }
        return isPlaying;
    }

    /**
     * Only the extended backend reports buffering; the native and NeuMediaPlayer backends always
     * yield false here.
     */
    public boolean isBuffering() {
        boolean isBuffering = false;
        if (mIsPrepared) {
            if (mNativePlayer != null) return isBuffering;
            else if (mNeuMediaPlayer != null) return isBuffering;
            else if (mAbstractPlayer != null) isBuffering = mAbstractPlayer.isBuffering();
        }
        return isBuffering;
    }

    /**
     * Releases and nulls only the first non-null backend in dispatch order. Listener fields are
     * kept, so a new createPlayer plus prepareAsync reuses them.
     */
    public void release() {
        if (mNativePlayer != null) {
            mNativePlayer.release();
            mNativePlayer = null;
        } else if (mNeuMediaPlayer != null) {
            mNeuMediaPlayer.release();
            mNeuMediaPlayer = null;
        } else if (mAbstractPlayer != null) {
            mAbstractPlayer.release();
            mAbstractPlayer = null;
        }
        mIsPrepared = false;
    }

    /**
     * Volumes are passed to the backend as given; no range check happens here.
     */
    public void setVolume(float leftVolume, float rightVolume) {
        if (mNativePlayer != null) mNativePlayer.setVolume(leftVolume, rightVolume);
        else if (mNeuMediaPlayer != null) mNeuMediaPlayer.setVolume(leftVolume, rightVolume);
        else if (mAbstractPlayer != null) mAbstractPlayer.setVolume(leftVolume, rightVolume);
    }

    public void seekTo(long msec) {
        // MediaPlayer.seekTo takes int milliseconds, so msec is narrowed. Values up to
        // 2,147,483,647 ms pass unchanged.
        if (mNativePlayer != null) mNativePlayer.seekTo((int) msec);
        else if (mNeuMediaPlayer != null) mNeuMediaPlayer.seekTo(msec);
        else if (mAbstractPlayer != null) mAbstractPlayer.seekTo(msec);
    }

    /**
     * NeuMediaPlayer is always reported as able to pre-seek, the extended backend is asked, and
     * native always gives false.
     */
    public boolean canPreSeek() {
        boolean canPreSeek = false;
        if (mNativePlayer != null) return canPreSeek;
        else if (mNeuMediaPlayer != null) canPreSeek = true;
        else if (mAbstractPlayer != null) canPreSeek = mAbstractPlayer.canPreSeek();
        return canPreSeek;
    }

    /**
     * Gated by mIsPrepared. When prepared, a native live stream still yields -1 from MediaPlayer,
     * so callers can see 0, -1 or a real length.
     */
    public long getDuration() {
        long duration = 0;
        if (mIsPrepared) {
            if (mNativePlayer != null) duration = mNativePlayer.getDuration();
            else if (mNeuMediaPlayer != null) duration = mNeuMediaPlayer.getDuration();
            else if (mAbstractPlayer != null) duration = mAbstractPlayer.getDuration();
        }
        return duration;
    }

    public void setPlaybackSpeed(double speed) {
        if (mNativePlayer != null) return;
        else if (mNeuMediaPlayer != null) mNeuMediaPlayer.setPlaybackSpeed(speed);
        else if (mAbstractPlayer != null) return;
    }

    /**
     * 1.0 is the answer for every backend except NeuMediaPlayer, the only one whose speed can be
     * changed through setPlaybackSpeed.
     */
    public double getPlaybackSpeed() {
        double speed = 1.0f;
        if (mNativePlayer != null) return speed;
        else if (mNeuMediaPlayer != null) speed = mNeuMediaPlayer.getPlaybackSpeed();
        else if (mAbstractPlayer != null) return speed;
        return speed;
    }

    public DataType.SeekRange getSeekRange() {
        // For native and extended the range is built as 0 to duration, without the mIsPrepared
        // gate used by getDuration. For example, a 120000 ms file gives 0..120000, while a native
        // live stream gives 0..-1. With no backend the last stored range (initially 0..0) is
        // returned.
        if (mNativePlayer != null) mSeekRange.setSeekRange(0, mNativePlayer.getDuration());
        else if (mNeuMediaPlayer != null) return mNeuMediaPlayer.getSeekRange();
        else if (mAbstractPlayer != null)
            mSeekRange.setSeekRange(0, mAbstractPlayer.getDuration());
        return mSeekRange;
    }

    public void setCookieManager(int id) {
        if (mNativePlayer != null) return;
        else if (mNeuMediaPlayer != null) mNeuMediaPlayer.setCookieManager(id);
        else if (mAbstractPlayer != null) return;
    }

    /**
     * Static, so it can be called without a wrapper instance or an active backend; it always goes
     * to NeuMediaPlayer.
     */
    public static void releaseCookieManager(int id) {
        NeuMediaPlayer.releaseCookieManager(id);
    }

    /**
     * Limits in kbps reach only NeuMediaPlayer; native and extended playback ignore them.
     */
    public void setBandwidthRange(int minKbps, int maxKbps) {
        if (mNativePlayer != null) return;
        else if (mNeuMediaPlayer != null) mNeuMediaPlayer.setBandwidthRange(minKbps, maxKbps);
        else if (mAbstractPlayer != null) return;
    }

    public void setDefaultBitrate(int kbps) {
        if (mNativePlayer != null) return;
        else if (mNeuMediaPlayer != null) mNeuMediaPlayer.setDefaultBitrate(kbps);
        else if (mAbstractPlayer != null) return;
    }

    public void setDefaultLanguage(String lang, String name) {
        if (mNativePlayer != null) return;
        else if (mNeuMediaPlayer != null)
            mNeuMediaPlayer.setDefaultLanguage(lang, name);
        else if (mAbstractPlayer != null) return;
    }

    /**
     * Only NeuMediaPlayer detects captions; every other case returns false.
     */
    public boolean hasClosedCaption() {
        if (mNativePlayer != null) return false;
        else if (mNeuMediaPlayer != null) return mNeuMediaPlayer.hasClosedCaption();
        else if (mAbstractPlayer != null) return false;
        return false;
    }

    public void selectClosedCaption(int channel) {
        if (mNativePlayer != null) return;
        else if (mNeuMediaPlayer != null) mNeuMediaPlayer.selectClosedCaption(channel);
        else if (mAbstractPlayer != null) return;
    }

    /**
     * 0 is returned whenever NeuMediaPlayer is not the active backend.
     */
    public int closedCaptionChannel() {
        if (mNativePlayer != null) return 0;
        else if (mNeuMediaPlayer != null) return mNeuMediaPlayer.closedCaptionChannel();
        else if (mAbstractPlayer != null) return 0;
        return 0;
    }

    /**
     * The non-NeuMediaPlayer cases return a fresh empty list on each call, so callers may modify
     * it without affecting later results.
     */
    public List<DataType.IdBitrate> getBitrates() {
        if (mNativePlayer != null) return new ArrayList<DataType.IdBitrate>();
        else if (mNeuMediaPlayer != null) return mNeuMediaPlayer.getBitrates();
        else if (mAbstractPlayer != null) return new ArrayList<DataType.IdBitrate>();
        return new ArrayList<DataType.IdBitrate>();
    }

    /**
     * -1 means no bitrate id, as with native, extended or no backend.
     */
    public int getBitrateId() {
        if (mNativePlayer != null) return -1;
        else if (mNeuMediaPlayer != null) return mNeuMediaPlayer.getBitrateId();
        else if (mAbstractPlayer != null) return -1;
        return -1;
    }

    public void switchBitrate(int index) {
        if (mNativePlayer != null) return;
        else if (mNeuMediaPlayer != null) mNeuMediaPlayer.switchBitrate(index);
        else if (mAbstractPlayer != null) return;
    }

    /**
     * Audio track lists come only from NeuMediaPlayer; other cases yield a new empty list.
     */
    public List<DataType.IdLanguage> getAudioStreams() {
        if (mNativePlayer != null) return new ArrayList<DataType.IdLanguage>();
        else if (mNeuMediaPlayer != null) return mNeuMediaPlayer.getAudioStreams();
        else if (mAbstractPlayer != null) return new ArrayList<DataType.IdLanguage>();
        return new ArrayList<DataType.IdLanguage>();
    }

    /**
     * -1 marks no selected audio stream outside NeuMediaPlayer.
     */
    public int getAudioStreamId() {
        if (mNativePlayer != null) return -1;
        else if (mNeuMediaPlayer != null) return mNeuMediaPlayer.getAudioStreamId();
        else if (mAbstractPlayer != null) return -1;
        return -1;
    }

    public void switchAudioStream(int index) {
        if (mNativePlayer != null) return;
        else if (mNeuMediaPlayer != null) mNeuMediaPlayer.switchAudioStream(index);
        else if (mAbstractPlayer != null) return;
    }

    /**
     * Subtitle track lists likewise come only from NeuMediaPlayer, with a new empty list
     * otherwise.
     */
    public List<DataType.IdLanguage> getSubtitleStreams() {
        if (mNativePlayer != null) return new ArrayList<DataType.IdLanguage>();
        if (mNeuMediaPlayer != null) return mNeuMediaPlayer.getSubtitleStreams();
        else if (mAbstractPlayer != null) return new ArrayList<DataType.IdLanguage>();
        return new ArrayList<DataType.IdLanguage>();
    }

    /**
     * -1 marks no selected subtitle stream outside NeuMediaPlayer.
     */
    public int getSubtitleStreamId() {
        if (mNativePlayer != null) return -1;
        else if (mNeuMediaPlayer != null) return mNeuMediaPlayer.getSubtitleStreamId();
        else if (mAbstractPlayer != null) return -1;
        return -1;
    }

    public void switchSubtitleStream(int index) {
        if (mNativePlayer != null) return;
        else if (mNeuMediaPlayer != null) mNeuMediaPlayer.switchSubtitleStream(index);
        else if (mAbstractPlayer != null) return;
    }

    public DataType.PlayerInfo getPlayerInfo() {
        // Defaults to the shared mPlayerInfo, so even with no backend a non-null object comes
        // back; only NeuMediaPlayer substitutes its own.
        DataType.PlayerInfo playerInfo = mPlayerInfo;
        if (mNativePlayer != null) playerInfo = mPlayerInfo;
        else if (mNeuMediaPlayer != null) playerInfo = mNeuMediaPlayer.getPlayerInfo();
        else if (mAbstractPlayer != null) playerInfo = mPlayerInfo;
        return playerInfo;
    }

    /**
     * Frame capture exists only on NeuMediaPlayer; null comes back for every other case.
     */
    public Bitmap getDisplayFrame() {
        Bitmap frame = null;
        if (mNativePlayer != null) return frame;
        else if (mNeuMediaPlayer != null) {
            frame = mNeuMediaPlayer.getDisplayFrame();
        } else if (mAbstractPlayer != null) return frame;
        return frame;
    }

    public boolean canSeek() {
        boolean canSeek = false;
        // Native and NeuMediaPlayer always report seekable, even for live streams or before
        // preparation; only the extended backend is asked.
        if (mNativePlayer != null) return true;
        else if (mNeuMediaPlayer != null) return true;
        else if (mAbstractPlayer != null) canSeek = mAbstractPlayer.canSeek();
        return canSeek;
    }

    /**
     * 0 whenever no extended backend is active.
     */
    public int getExtendFlags() {
        return mAbstractPlayer != null ? mAbstractPlayer.getExtendFlags() : 0;
    }
}
