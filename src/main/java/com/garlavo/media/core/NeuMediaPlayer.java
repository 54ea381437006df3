/*
 * Wraps a native playback engine, reached through the inherited jni_ calls with a context handle,
 * and drives Java-side PCM audio output and, when the engine asks for it, a Java video decoder
 * that is fed samples from the engine. Public controls forward to native code using
 * mNativeContext. Native events enter through onEventHandler, which delivers closed caption text
 * at once and posts every other event to a Handler, where EventHandlerRunnable parses the
 * key/value params and calls the registered listener. The audio and video players call back here
 * to pull samples and report position and end of stream, and the EOS callbacks raise completion
 * once both EOS flags are set. The constructor creates the native context, prepareAsync must come
 * before start, and release destroys the context and zeroes the handle.
 */
package com.garlavo.media.core;

import android.graphics.Bitmap;
import android.os.Build;
import android.os.Handler;
import android.view.Surface;
import android.view.SurfaceHolder;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Implements both player listener interfaces, so the audio and video players pull samples, report
 * position and signal errors or end of stream through this object rather than talking to the
 * engine themselves.
 */
public class NeuMediaPlayer extends LibNeuPlayer implements NeuAudioPlayer.OnNeuAudioPlayerListener, NeuVideoPlayer.OnNeuVideoPlayerListener
{
	public final static String TAG = "NeuMediaPlayer";
	
	/**
	 * Handle returned by createContext and passed to every jni_ call; release sets it back to 0
	 * after destroying the native side.
	 */
	private long mNativeContext = 0;
	
	/**
	 * Stays null until a 393249 event with external_video_decoder true creates it; while it is
	 * null, video size and player info come only from the engine.
	 */
	private NeuVideoPlayer mVideoPlayer = null;
	// 2 channels, 16 bits per sample, 44100 Hz
	private NeuAudioPlayer mAudioPlayer = new NeuAudioPlayer(2, 16, 44100);
	/**
	 * Created without a Looper argument, so it binds to the Looper of the thread running the
	 * constructor, and every posted event runs on that thread.
	 */
	private Handler mHandler = new Handler();
	/**
	 * Last surface given to setDisplay or setSurface; initVideoPlayer sets up the Java video
	 * player only while this is non-null.
	 */
	private Surface mSurface = null;
	
	private OnPreparedListener mPreparedListener = null;
	private OnBufferingUpdateListener mBufferingUpdateListener = null;
	private OnErrorListener mErrorListener = null;
	private OnBitrateChangedListener mBitrateChangedListener = null;
	private OnSeekRangeChangedListener mSeekRangeChangedListener = null;
	private OnSeekCompleteListener mSeekCompleteListener = null;
	private OnClosedCaptionDetectedListener mClosedCaptionDetectedListener = null;
	private OnClosedCaptionTextListener mClosedCaptionTextListener = null;
	private OnVideoSizeChangedListener mVideoSizeChangedListener = null;
	private OnCompletionListener mCompletionListener = null;
	private OnID3DataStreamListener mID3DataStreamListener = null;
	private NeuPlayer.OnUnKnownTagListener mUnKnownTagListener = null;
	private OnSubtitleStreamDataListener mSubtitleStreamDataListener = null;
	private OnBufferTimeListener mBufferTimeListener = null;
	private OnCodecInformationListener mCodecInformationListener = null;
	private OnRenderListener mRenderListener = null;
	
	/**
	 * One instance reused for every caller: getSeekRange refills it from native code and the
	 * 393225 event overwrites it.
	 */
	private DataType.SeekRange mSeekRange = new DataType.SeekRange(0, 0);
	/**
	 * Set in prepareAsync and cleared by stop; surface changes rebuild the Java video player only
	 * while this is true.
	 */
	private boolean mIsPrepared = false;
	/**
	 * Queried from native code when there is no Java video player; otherwise only the 393224 size
	 * event updates it.
	 */
	private DataType.VideoSize mVideoSize = new DataType.VideoSize(0, 0);
	private boolean mIsPlaying = false;
	/**
	 * Reused across getPlayerInfo calls; the buffering event also writes bufferingPercent into it.
	 */
	private DataType.PlayerInfo mPlayerInfo = new DataType.PlayerInfo();
	private double mPlaybackSpeed = 1.0;
	/**
	 * Insertion-ordered map shared by getInformations (library versions) and the 393233 event
	 * (codec entries), so one map holds both kinds of values.
	 */
	private Map<String, String> mInformations = new LinkedHashMap<String, String>();
	
	/**
	 * The two EOS flags are read and written under synchronized(this) in seekTo and in the EOS
	 * callbacks; completion is raised when both are true.
	 */
	private boolean mAudioPlayerEOS = false;
	private boolean mVideoPlayerEOS = false;
	/**
	 * Set by the 393252 event; seekTo then presets the video EOS flag, so audio EOS alone
	 * completes playback.
	 */
	private boolean mMediaHasAudioOnly = false;
	
	public interface OnPreparedListener
	{
		void onPrepared(NeuMediaPlayer mp);
	}
	
	public interface OnBufferingUpdateListener
	{
		void onBufferingUpdate(NeuMediaPlayer mp, int percent);
	}
	
	public interface OnBitrateChangedListener
	{
		void onBitrateChanged(NeuMediaPlayer mp, int bitrateId);
	}
	
	public interface OnSeekRangeChangedListener
	{
		void onSeekRangeChanged(NeuMediaPlayer mp, DataType.SeekRange seekRange);
	}
	
	public interface OnSeekCompleteListener
	{
		/**
		 * actualPosition is the engine's value passed through unscaled, or -1 when the event
		 * carries no actualPosition entry.
		 */
		void onSeekComplete(NeuMediaPlayer mp, long actualPosition);
	}
	
	public interface OnClosedCaptionDetectedListener
	{
		void onClosedCaptionDetected(NeuMediaPlayer mp, boolean hasCaption);
		/**
		 * Per-channel variant, called only when the event carries hasClosedCaptionChannel.
		 */
		void onClosedCaptionDetected(NeuMediaPlayer mp, int channel, boolean hasText);
	}
	
	public interface OnClosedCaptionTextListener
	{
		void onClosedCaptionReset(NeuMediaPlayer mp);
		/**
		 * dts is the engine's timestamp divided by 1000; reset is called before each seek-complete
		 * notification.
		 */
		void onClosedCaptionText(NeuMediaPlayer mp, int channel, long dts, String text);
	}
	
	public interface OnVideoSizeChangedListener
	{
		void onVideoSizeChanged(NeuMediaPlayer mp, int width, int height);
	}
	
	public interface OnCompletionListener
	{
		void onCompletion(NeuMediaPlayer mp);
	}
	
	public interface OnID3DataStreamListener
	{
		/**
		 * dts is the engine value divided by 1000, and data is decoded from a hex string in the
		 * event, so size always equals data.length.
		 */
		void onID3DataStream(NeuMediaPlayer mp, long dts, long sequence, byte[] data, int size);
	}
	
	public interface OnSubtitleStreamDataListener
	{
		void onSubtitleStreamData(NeuMediaPlayer mp, int codec, int flags, long beginDts, long endDts, int x, int y, int width, int height, byte[] data, int size);
	}
	
	public interface OnBufferTimeListener
	{
		void onBufferTime(NeuMediaPlayer mp, long bufferTimeMs);
	}
	
	public interface OnCodecInformationListener
	{
		void onCodecInformationReady(NeuMediaPlayer mp);
	}
	
	public interface OnRenderListener
	{
		void onVideoRender(NeuMediaPlayer mp, long timestamp, int width, int height, int format, int[] data);
		void onAudioRender(NeuMediaPlayer mp, long timestamp, int channels, int sampleRate, byte[] data);
	}
	
	public interface OnErrorListener
	{
		/**
		 * Every call in this class passes 4 as what; extra is the error code (11 for audio init,
		 * 23 for video init, otherwise the engine's errorCode).
		 */
		boolean onError(NeuMediaPlayer mp, int what, int extra, String message);
		boolean onDownloadError(NeuMediaPlayer mp, DataType.DownloadError err);
	}
	
	public interface OnDoubleClickManagerListener
	{
		void onID3DataStream(byte[] data, int size);
		void onUnknownTag(DataType.UnKnownTag tags);
	}
	
	public NeuMediaPlayer()
	{
		// Creates the native context first, because every other call, including the ones the audio
		// listener triggers, passes this handle.
		mNativeContext = createContext();
		mAudioPlayer.setListener(this);
		// Turns off one native log type before any playback starts.
		LibNeuPlayer.enableLogType(393228, false);
		
		mVideoPlayer = null;
	}
	
	/**
	 * Does not build a video player; it clears the reference and, on API 16 and above with Java
	 * video enabled, hands the supported codec list to the engine, which can later request the
	 * Java decoder through the 393249 event.
	 */
	public void createJavaPlayer()
	{
		mVideoPlayer = null;
		
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN && LibNeuPlayer.isJavaVideoPlayerEnabled())
		{
			jni_setSupportedCodecs(mNativeContext, LibNeuPlayer.getSupportedCodecs());
		}
	}
	
	/**
	 * Refreshes four version entries on each call and returns the live shared map, so the caller
	 * also sees any omx_ codec entries stored by earlier 393233 events.
	 */
	public Map<String, String> getInformations()
	{
		mInformations.put("np_version", jni_getLibraryVersion("neuplayer"));
		mInformations.put("cf_version", jni_getLibraryVersion("colorformat"));
		mInformations.put("pl_version", jni_getLibraryVersion("platform"));
		mInformations.put("ff_version", jni_getLibraryVersion("ffmpeg"));
		return mInformations;
	}
	
	public void setDecodeMode(int mode)
	{
		jni_setDecodeMode(mNativeContext, mode);
	}
	
	public void setCookieManager(int cookieManagerId)
	{
		jni_setCookieManager(mNativeContext, cookieManagerId);
	}

	/**
	 * Static, so it needs no player context and can run after release.
	 */
	public static void releaseCookieManager(int cookieManagerId)
	{
		jni_releaseCookieManager(cookieManagerId);
	}
	
	public void setOnPreparedListener(OnPreparedListener listener)
	{
		mPreparedListener = listener;
	}

	public void setOnBufferingUpdateListener(OnBufferingUpdateListener listener)
	{
		mBufferingUpdateListener = listener;
	}
	
	public void setOnVideoSizeChangedListener(OnVideoSizeChangedListener listener)
	{
		mVideoSizeChangedListener = listener;
	}
	
	public void setOnBitrateChangedListener(OnBitrateChangedListener listener)
	{
		mBitrateChangedListener = listener;
	}
	
	public void setOnSeekRangeChangedListener(OnSeekRangeChangedListener listener)
	{
		mSeekRangeChangedListener = listener;
	}
	
	public void setOnSeekCompleteListener(OnSeekCompleteListener listener)
	{
		mSeekCompleteListener = listener;
	}
	
	public void setOnCompletionListener(OnCompletionListener listener)
	{
		mCompletionListener = listener;
	}
	
	public void setOnClosedCaptionDetectedListener(OnClosedCaptionDetectedListener listener)
	{
		mClosedCaptionDetectedListener = listener;
	}
	
	public void setOnClosedCaptionTextListener(OnClosedCaptionTextListener listener)
	{
		mClosedCaptionTextListener = listener;
	}
	
	public void setOnID3DataStreamListener(OnID3DataStreamListener listener)
	{
		mID3DataStreamListener = listener;
	}
	
	public void setOnUnKnownTagListener(NeuPlayer.OnUnKnownTagListener listener)
	{
		mUnKnownTagListener = listener;
	}
	
	public void setSubtitleStreamDataListener(OnSubtitleStreamDataListener listener)
	{
		mSubtitleStreamDataListener = listener;
	}
	
	public void setOnBufferTimeListener(OnBufferTimeListener listener)
	{
		mBufferTimeListener = listener;
	}
	
	public void setOnCodecInformationListener(OnCodecInformationListener listener)
	{
		mCodecInformationListener = listener;
	}
	
	public void setOnErrorListener(OnErrorListener listener)
	{
		mErrorListener = listener;
	}

	public void setOnRenderListener(OnRenderListener listener)
	{
		mRenderListener = listener;
	}
	
	public void setHttpTimeout(int openTimeoutMS, int readTimeoutMS, int readAllTimeoutMS)
	{
		jni_setHttpTimeout(mNativeContext, openTimeoutMS, readTimeoutMS, readAllTimeoutMS);
	}
	
	public void setHttpProxy(int mode, String proxy, String usernamePassword)
	{
		jni_setHttpProxy(mNativeContext, mode, proxy, usernamePassword);
	}
	
	public void setDataSource(String url)
	{
		setDataSource(url, null);
	}
	
	public void setDataSource(String url, Map<String, String> headers)
	{
		setDataSource(url, DataType.SourceType.HLS, headers);
	}
	
	public void setDataSource(String url, DataType.SourceType type, Map<String, String> headers)
	{
		// Clears the headers from any earlier source first, so a null or empty map leaves the
		// request with no custom headers.
		jni_removeHttpHeaders(mNativeContext);
		
		if (headers != null)
		{
			Set<String> set = headers.keySet();
			
			for (String key : set)
			{
				jni_setHttpHeader(mNativeContext, key, headers.get(key));
			}
		}
		int mime;
		
		// Maps the source type to the engine's mime code: OFFLINE_MP4 is 1, HLS 2, DASH 3, RTMP 4,
		// and MP4, OTHER, null or any other value 5. Comparisons use ==, so a null type reaches
		// the final branch instead of throwing.
		if (type == DataType.SourceType.OFFLINE_MP4)
		{
			mime = 1;
			if (url.startsWith("file://")) 
				url = url.substring(6);
				
		}
		else if (type == DataType.SourceType.HLS)
		{
			mime = 2;
		}
		else if (type == DataType.SourceType.DASH)
		{
			mime = 3;
		}
		else if (type == DataType.SourceType.RTMP)
		{
			mime = 4;
		}
		else if (type == DataType.SourceType.MP4)
		{
			mime = 5;
		}
		else if (type == DataType.SourceType.OTHER)
		{
			mime = 5;
		}
		else
		{
			NLog.log(4, TAG + "::setDataSource, fix MIME type here");
			mime = 5;
		}
		jni_setDataSource(mNativeContext, url, mime);
	}

	public void setKeyData(DataType.KeyData keyData)
	{
		// A null keyData is ignored and leaves any key set earlier in place.
		if (keyData != null)
		{
			jni_setKeyData(mNativeContext, keyData.privateKey, keyData.decryptKey);
		}
	}
	
	/**
	 * A null holder clears the surface. Once prepared with a Java video player, the player is
	 * stopped; it is rebuilt and resumed only when the new surface is non-null, so after a null
	 * surface it stays stopped.
	 */
	public void setDisplay(SurfaceHolder sh)
	{
		mSurface = (sh != null) ? sh.getSurface() : null;
		jni_setVideoSurface(mNativeContext, mSurface);
		
		if (mIsPrepared && mVideoPlayer != null)
		{
			mVideoPlayer.stop();
			
			if (mSurface != null)
			{
				initVideoPlayer();
				
				if (isPlaying())
					mVideoPlayer.play();
			}
		}
	}
	
	/**
	 * Same flow as setDisplay, but the caller passes the Surface directly.
	 */
	public void setSurface(Surface sf)
	{
		mSurface = sf;
		jni_setVideoSurface(mNativeContext, sf);
		
		if (mIsPrepared && mVideoPlayer != null)
		{
			mVideoPlayer.stop();
			
			if (mSurface != null)
			{
				initVideoPlayer();
				
				if (isPlaying())
					mVideoPlayer.play();
			}
		}
	}

	/**
	 * Empty body: the flag is accepted and has no effect.
	 */
	public void setScreenOnWhilePlaying(boolean screenOn)
	{
		
	}
	
	public void setHandleRender(boolean isHandleRender)
	{
		jni_setHandleRender(mNativeContext, isHandleRender);
	}
	
	public void setPreciseSeek(boolean isPreciseSeek)
	{
		jni_setPreciseSeek(mNativeContext, isPreciseSeek);
	}
	
	public void prepareAsync()
	{
		// Audio output is initialised before the engine is prepared; on failure the error (4, 11)
		// is reported and mIsPrepared stays false.
		if (!mAudioPlayer.init())
		{
			if (mErrorListener != null)
			{
				mErrorListener.onError(this, 4, 11, "Audio init failed.");
			}
			return;
		}
		
		// This format must match the 2-channel, 16-bit, 44100 Hz one mAudioPlayer is constructed
		// with, because the engine writes PCM in this format into the buffers the audio player
		// reads.
		jni_setAudioFormat(mNativeContext, 2, 16, 44100);
		
		// For models on the blacklist, decode mode 2 overrides any mode the caller set through
		// setDecodeMode.
		if (inModelBlacklist())
			jni_setDecodeMode(mNativeContext, 2);
		jni_prepare(mNativeContext);
		// Set as soon as jni_prepare returns, which can be before the 268828673 prepared event
		// reaches the listener.
		mIsPrepared = true;
	}
	
	public void setBandwidthRange(int minBps, int maxBps)
	{
		jni_setBandwidthRange(mNativeContext, minBps, maxBps);
	}
	
	public void setDefaultBitrate(int bitrateId)
	{
		jni_setDefaultBitrate(mNativeContext, bitrateId);
	}
	
	public void setDefaultLanguage(String audioLangauge, String subtitleLanguage)
	{
		jni_setDefaultLanguage(mNativeContext, audioLangauge, subtitleLanguage);
	}
	
	public boolean hasClosedCaption()
	{
		return jni_hasClosedCaption(mNativeContext);
	}
	
	public void selectClosedCaption(int channel)
	{
		jni_selectClosedCaption(mNativeContext, channel);
	}
	
	public int closedCaptionChannel()
	{
		return jni_closedCaptionChannel(mNativeContext);
	}
	
	/**
	 * With a Java video player the engine is not queried, and the size cached from 393224 events
	 * is returned instead.
	 */
	public DataType.VideoSize getVideoSize()
	{
		if (mVideoPlayer == null)
			super.getVideoSize(mNativeContext, mVideoSize);
		return mVideoSize;
	}
	
	public long getCurrentPosition()
	{
		long timeMs = jni_getCurrentPosition(mNativeContext);
		// The engine value is divided by 1000, and any negative value becomes -1; for example
		// 12,345,000 gives 12,345. seekTo applies the reverse factor.
		return (timeMs < 0) ? -1 : (timeMs/1000);
	}
	
	/**
	 * Returned as the engine reports it, without the division applied to the current position.
	 */
	public long getDuration()
	{
		return jni_getDuration(mNativeContext);
	}
	
	public DataType.SeekRange getSeekRange()
	{
		getSeekRange(mNativeContext, mSeekRange);
		return mSeekRange;
	}
	
	public List<DataType.IdBitrate> getBitrates()
	{
		return super.getBitrates(mNativeContext);
	}
	
	public int getBitrateId()
	{
		return jni_getBitrateId(mNativeContext);
	}
	
	public void switchBitrate(int bitrateId)
	{
		jni_switchBitrate(mNativeContext, bitrateId);
	}
	
	public void switchAudioStream(int streamId)
	{
		jni_switchAudioStream(mNativeContext, streamId);
	}
	
	public void switchSubtitleStream(int streamId)
	{
		jni_switchSubtitleStream(mNativeContext, streamId);
	}
	
	public void addSubtitleStream(String url, String name, String language)
	{
		jni_addSubtitleStream(mNativeContext, url, name, language);
	}
	
	public int getAudioStreamId()
	{
		return jni_getAudioStreamId(mNativeContext);
	}
	
	public int getSubtitleStreamId()
	{
		return jni_getSubtitleStreamId(mNativeContext);
	}
	
	public List<DataType.IdLanguage> getAudioStreams()
	{
		return super.getAudioStreams(mNativeContext);
	}
	
	public List<DataType.IdLanguage> getSubtitleStreams()
	{
		return super.getSubtitleStreams(mNativeContext);
	}
	
	public void setVolume(float leftVolume, float rightVolume)
	{
		mAudioPlayer.setVolume(leftVolume, rightVolume);
	}
	
	public void setKeyRedirect(String keyUrl, byte[] key16)
	{
		jni_setKeyRedirect(mNativeContext, keyUrl, key16);
	}
	
	public boolean isLive()
	{
		return jni_isLive(mNativeContext);
	}
	
	public boolean isMbr()
	{
		return jni_isMbr(mNativeContext);
	}
	
	/**
	 * Sets the flag first, then starts audio, then video, then the engine; the seek-complete
	 * handler calls this again to resume after a seek.
	 */
	public void start()
	{
		mIsPlaying = true;
		mAudioPlayer.play();
		
		if (mVideoPlayer != null)
			mVideoPlayer.play();
		
		jni_play(mNativeContext);
	}
	
	public void stop()
	{
		mIsPlaying = false;
		// Clearing this stops later surface changes from rebuilding the video player until
		// prepareAsync runs again.
		mIsPrepared = false;
		mAudioPlayer.stop();
		
		if (mVideoPlayer != null)
			mVideoPlayer.stop();
		
		jni_stop(mNativeContext);
	}
	
	/**
	 * Unlike stop, this keeps mIsPrepared, so surface changes while paused still rebuild the video
	 * player without starting it.
	 */
	public void pause()
	{
		mIsPlaying = false;
		mAudioPlayer.pause();
		
		if (mVideoPlayer != null)
			mVideoPlayer.pause();
		
		jni_pause(mNativeContext);
	}
	
	public boolean isPlaying()
	{
		return mIsPlaying;
	}
	
	/**
	 * Paused and stopped state come from the audio player alone, while isPlaying comes from the
	 * mIsPlaying flag.
	 */
	public boolean isPaused()
	{
		return mAudioPlayer.isPaused();
	}
	
	public boolean isStopped()
	{
		return mAudioPlayer.isStopped();
	}
	
	public void seekTo(long seekTimeMs)
	{
		synchronized (this) 
		{
			// Resets EOS tracking for the new position; for audio-only media the video flag is
			// preset to true, so only audio EOS is needed afterwards.
			if (mMediaHasAudioOnly)
				mVideoPlayerEOS = true;
			else
				mVideoPlayerEOS = false;
			mAudioPlayerEOS = false;
		}
		
		// Audio output is rebuilt from scratch; if init fails, the error is reported and no seek
		// is sent to the engine.
		mAudioPlayer.stop();
		if (!mAudioPlayer.init())
		{	
			if (mErrorListener != null)
			{
				mErrorListener.onError(this, 4, 11, "Audio init failed.");
			}
			return;
		}
		
		// The Java video decoder is stopped and re-initialised, so no frames from before the seek
		// are displayed.
		if (mVideoPlayer != null)
		{
			mVideoPlayer.stop();
			initVideoPlayer();
		}
		// Converted with the factor 1000, so seekTo(5000) sends 5,000,000 to the engine.
		jni_seekTo(mNativeContext, seekTimeMs * 1000);
	}
	
	/**
	 * Requires mVideoPlayer to be non-null, since it is dereferenced. With no surface it does
	 * nothing, and on a failed init it reports (4, 23).
	 */
	private void initVideoPlayer()
	{
		if (mSurface != null)
		{
			mVideoPlayer.setSurface(mSurface);
			if (!mVideoPlayer.init())
			{
				if (mErrorListener != null)
				{
					mErrorListener.onError(this, 4, 23, "Video init failed.");
				}
				return;
			}
		}
	}
	
	public void setPlaybackSpeed(double speed)
	{
		mPlaybackSpeed = speed;
		
		// The speed is always stored, and getPlaybackSpeed returns it as given, but only a
		// positive value reaches the audio player.
		if (mPlaybackSpeed > 0)
		{
			mAudioPlayer.setPlaybackSpeed(mPlaybackSpeed);
		}
	}
	
	public double getPlaybackSpeed()
	{
		return mPlaybackSpeed;
	}
	
	/**
	 * Stops the players before the native context is closed and destroyed; after this every jni_
	 * call receives handle 0.
	 */
	public void release()
	{
		stop();
		
		closeContext(mNativeContext);
		jni_destroy(mNativeContext);
		mNativeContext = 0;
	}
	
	
	public DataType.PlayerInfo getPlayerInfo()
	{
		jni_getPlayerInfo(mNativeContext, mPlayerInfo);

		// With a Java video player, the engine's video fields are overwritten with the cached
		// size, that player's frame counters and the codec name "MediaCodec".
		if (mVideoPlayer != null)
		{
			mPlayerInfo.videoWidth = mVideoSize.width;
			mPlayerInfo.videoHeight = mVideoSize.height;
			mPlayerInfo.displayFrameCount = mVideoPlayer.getDisplayFrameCount();
			mPlayerInfo.dropFrameCount = mVideoPlayer.getDropFrameCount();
			mPlayerInfo.videoCodec = "MediaCodec";
		}
		return mPlayerInfo;
	}
	
	public Bitmap getDisplayFrame()
	{
		Bitmap bitmap = null;
		
		int[] size = new int[2];
		// The engine returns ARGB pixels and writes the width into size[0] and the height into
		// size[1]; a null array yields a null bitmap.
		int[] data = jni_getDisplayFrame(mNativeContext, size);
		
		if (data != null)
		{
			int width = size[0], height = size[1];
			
			bitmap = Bitmap.createBitmap(data, width, height, Bitmap.Config.ARGB_8888);
		}
		return bitmap;
	}
	
	private void onEventExternalPlayer(boolean isExternalPlayer)
	{
		// Any existing decoder is stopped first. A false flag leaves the stopped instance in
		// place, so it stays non-null and the cached video size keeps being used.
		if (mVideoPlayer != null)
			mVideoPlayer.stop();
		
		if (isExternalPlayer)
		{
			// The decoder is created once and reused for later requests; it is registered with
			// this object before init.
			if (mVideoPlayer == null)
			{
				mVideoPlayer = new NeuVideoPlayer();
				mVideoPlayer.setListener(this);
			}
			
			initVideoPlayer();
		}
	}
	
	@Override
	protected void onEventHandler(int eventType, ArrayList<DataType.KeyValue> params)
	{
		boolean isHandled = false;
		
		// closed caption text is delivered directly, without posting to the handler
		if (eventType == 393228 && mClosedCaptionTextListener != null)
		{
			// A 393228 event carrying ClosedCaptionDTS is caption text and goes straight to the
			// listener on the calling thread. The same id without that key is a detection event
			// and is posted.
			String value = "";
			value = Util.findKeyValue(params, "ClosedCaptionDTS");
			if (!value.isEmpty())
			{
				isHandled = true;
				
				int ccChannel = Util.String2int(Util.findKeyValue(params, "ClosedCaptionChannel"));
				long ccDTS = Util.String2long(Util.findKeyValue(params, "ClosedCaptionDTS"));
				value = Util.findKeyValue(params, "ClosedCaptionText");
				String ccText = value;

				// The timestamp is divided by 1000 as elsewhere; for example 90,000,000 is passed
				// as 90,000.
				mClosedCaptionTextListener.onClosedCaptionText(this, ccChannel, ccDTS / 1000, ccText);
			}
		}
		
		// Every other event, including completion raised by the EOS callbacks with null params,
		// runs later on the Handler thread.
		if (!isHandled)
			mHandler.post(new EventHandlerRunnable(this, eventType, params));
	}
	
	/**
	 * As an inner class it reads the player's listener fields when run executes, not when the
	 * event is posted, so a listener swapped in between is the one called.
	 */
	private class EventHandlerRunnable implements Runnable 
	{
		private NeuMediaPlayer mPlayer = null;
		private int mType = 0;
		private ArrayList<DataType.KeyValue> mParams = null;

		public EventHandlerRunnable(NeuMediaPlayer player, int eventType, ArrayList<DataType.KeyValue> params)
		{
			mPlayer = player;
			mType = eventType;
			mParams = params;
		}

		@Override
		public void run() 
		{
			switch (mType)
			{
			case 268828673: // prepared
				if (mPreparedListener != null)
				{
					mPreparedListener.onPrepared(mPlayer);
				}
				break;
			// Size changes reported by the Java video decoder are also posted under this id. A
			// missing key leaves 0, and mVideoSize is updated only when a listener is registered.
			case 393224: // video size changed
				if (mVideoSizeChangedListener != null)
				{
					int width = 0, height = 0;
					String value = "";
					value = Util.findKeyValue(mParams, "width");
					if (!value.isEmpty())
					{
						width = Util.String2int(value);
					}
					value = Util.findKeyValue(mParams, "height");
					if (!value.isEmpty())
					{
						height = Util.String2int(value);
					}
					mVideoSize.setVideoSize(width, height);
					mVideoSizeChangedListener.onVideoSizeChanged(mPlayer, width, height);
				}
				break;
			case 393225: // seek range changed
				if (mSeekRangeChangedListener != null)
				{
					long beginTime = 0, endTime = 0;
					String value = "";
					// start and end are divided by 1000 before being stored in the shared
					// mSeekRange; a missing key leaves 0.
					value = Util.findKeyValue(mParams, "start");
					if (!value.isEmpty())
						beginTime = Util.String2long(value) / 1000;
					value = Util.findKeyValue(mParams, "end");
					if (!value.isEmpty())
						endTime = Util.String2long(value) / 1000;
					mSeekRange.setSeekRange(beginTime, endTime);
					mSeekRangeChangedListener.onSeekRangeChanged(mPlayer, mSeekRange);
				}
				break;
			case 393226: // bitrate changed
				if (mBitrateChangedListener != null)
				{
					// -1 is reported when the event has no bitrateId.
					int bitrateId = -1;
					String value = "";
					value = Util.findKeyValue(mParams, "bitrateId");
					if (!value.isEmpty())
						bitrateId = Util.String2int(value);
					mBitrateChangedListener.onBitrateChanged(mPlayer, bitrateId);
				}
				break;
			case 393227: // seek completed
				// Captions are reset before the seek-complete callback, so captions from before
				// the seek are cleared before playback resumes.
				if (mClosedCaptionTextListener != null)
				{
					mClosedCaptionTextListener.onClosedCaptionReset(mPlayer);
				}
				if (mSeekCompleteListener != null)
				{
					long actualPosition = -1;
					String value = "";
					value = Util.findKeyValue(mParams, "actualPosition");
					if (!value.isEmpty())
						actualPosition = Util.String2long(value);
					mSeekCompleteListener.onSeekComplete(mPlayer, actualPosition);
					
					// Restarts all players when the seek was made during playback; because this
					// sits inside the listener check, it runs only when a seek-complete listener
					// is set.
					if (mIsPlaying)
						NeuMediaPlayer.this.start();
				}
				break;
			case 393228: // closed caption detected
				if (mClosedCaptionDetectedListener != null)
				{
					String value = "";
					value = Util.findKeyValue(mParams, "hasClosedCaption");
					if (!value.isEmpty())
					{
						boolean hasCC = Util.String2bool(value);
						mClosedCaptionDetectedListener.onClosedCaptionDetected(mPlayer, hasCC);
					}
					
					// The channel form is reported only when the event carries
					// hasClosedCaptionChannel; the flag and channel are read from separate keys.
					value = Util.findKeyValue(mParams, "hasClosedCaptionChannel");
					if (!value.isEmpty())
					{
						boolean hasText = Util.String2bool(Util.findKeyValue(mParams, "hasClosedCaptionText"));
						int ccChannel = Util.String2int(Util.findKeyValue(mParams, "ClosedCaptionChannel"));
						
						mClosedCaptionDetectedListener.onClosedCaptionDetected(mPlayer, ccChannel, hasText);
					}
				}
				break;
			case 393229: // buffering update
			{
				String value = "";
				value = Util.findKeyValue(mParams, "info_bufferingPercent");
				if (!value.isEmpty())
				{
					// Stored in mPlayerInfo even when no listener is set, so getPlayerInfo can
					// report it.
					mPlayerInfo.bufferingPercent = Util.String2int(value);
					if (mBufferingUpdateListener != null)
					{
						mBufferingUpdateListener.onBufferingUpdate(mPlayer, mPlayerInfo.bufferingPercent);	
					}
				}
			}
				break;
			case 393231: // ID3 data stream
				if (mID3DataStreamListener != null)
				{
					String codecValue = Util.findKeyValue(mParams, "codec");
					
					if (!codecValue.isEmpty())
					{
						int codecType = Util.String2int(codecValue);
						// Only events whose codec value equals 30002 are forwarded; others are
						// dropped.
						if (codecType == 30002)
						{
							String dtsValue = Util.findKeyValue(mParams, "dts");
							long dts = Util.String2long(dtsValue) / 1000;
							String sequenceStr = Util.findKeyValue(mParams, "sequence");
							long sequence = Util.String2long(sequenceStr);
							String hexString = Util.findKeyValue(mParams, "data");
							byte[] data = Util.fromHexString(hexString);
							mID3DataStreamListener.onID3DataStream(mPlayer, dts, sequence, data, data.length);
						}
					}
				}
				break;
			// Raised by the engine or by the EOS callbacks once both audio and video have ended.
			case 393250: // completion
				if (mCompletionListener != null)
				{
					mCompletionListener.onCompletion(mPlayer);
				}
				break;
			case 393232: // unknown tag
			{
				DataType.UnKnownTag unKnownTags = new DataType.UnKnownTag();
				String sequenceIndex = Util.findKeyValue(mParams, "sequenceIndex");
				unKnownTags.sequenceIndex = Util.String2long(sequenceIndex);
				String tagCount = Util.findKeyValue(mParams, "tagCount");
				int iTagCount = Util.String2int(tagCount);
				// Tags are stored under the keys "0" up to tagCount-1; for example tagCount 3
				// reads "0", "1" and "2". Parsing happens even when no listener is set.
				for (int i = 0; i < iTagCount; i++)
				{
					String index = "" + i;
					String tag = Util.findKeyValue(mParams, index);
					unKnownTags.tags.add(tag);
				}
				if (mUnKnownTagListener != null)
				{
					mUnKnownTagListener.onUnknownTag(unKnownTags);
				}
			}
				break;
			// Codec details go into the shared map, so getInformations returns them alongside the
			// library versions.
			case 393233: // codec information
			{
				mInformations.put("omx_codec_name", Util.findKeyValue(mParams, "omx_codec_name"));
				mInformations.put("omx_color_format", Util.findKeyValue(mParams, "omx_color_format"));
				mInformations.put("omx_decoded_info", Util.findKeyValue(mParams, "omx_decoded_info"));
				
				if (mCodecInformationListener != null)
					mCodecInformationListener.onCodecInformationReady(mPlayer);
			}
				break;
			case 393235: // buffer time
			{
				// Reported as 0 when the event has no BufferTimeMs.
				long BufferTimeMs = 0;
				String value = "";
				value = Util.findKeyValue(mParams, "BufferTimeMs");
				if (!value.isEmpty())
				{
					BufferTimeMs = Util.String2long(value);
				}
				if (mBufferTimeListener != null)
				{
					mBufferTimeListener.onBufferTime(mPlayer, BufferTimeMs);
				}
			}
			break;

			case 393249: // external video player
			{
				// true asks for the Java video decoder; false stops any existing one.
				String videoValue = Util.findKeyValue(mParams, "external_video_decoder");
				boolean bVideoCodecExternal = Util.String2bool(videoValue);
				
				onEventExternalPlayer(bVideoCodecExternal);
			}
			break;
			// Both players are told their source has ended. Without a Java video decoder, the
			// video side counts as finished at once, so audio EOS alone completes playback.
			case 393248: // source EOS
				if (mAudioPlayer != null)
				{
					mAudioPlayer.setSourceEOS(true);
				}
				if (mVideoPlayer != null)
				{
					mVideoPlayer.setSourceEOS(true);
				}
				else
				{
					mVideoPlayerEOS = true;
				}
				break;
			case 393252: // audio only
			{
				String value = Util.findKeyValue(mParams, "IsAudioOnly");
				boolean MediaHasAudioOnly = Util.String2bool(value);
				
				if (MediaHasAudioOnly)
				{
					// Set only here and never cleared in this class, so later seeks keep treating
					// the media as audio-only.
					synchronized(this)
					{
						mMediaHasAudioOnly = true;
						mVideoPlayerEOS = true;
					}
				}
			}
				break;
			// Engine errors and Java video decoder errors both arrive here and are reported with
			// what 4 and the parsed errorCode and detail.
			case 454655: // error
				if (mErrorListener != null)
				{
					String value = "";
					value = Util.findKeyValue(mParams, "errorCode");
					int errorCode = Util.String2int(value);
					value = Util.findKeyValue(mParams, "detail");
					mErrorListener.onError(mPlayer, 4, errorCode, value);
				}
				break;
			default:
				break;
			}
		}
	}
	
	// Implement: OnNeuAudioPlayerListener
	@Override
	public void onNeuAudioPlayerUpdatePosition(long currentMs, long remainingMs)
	{
		// Forwards the audio player's clock to the engine, which uses it as the playback position.
		jni_updatePlayerPosition(mNativeContext, currentMs, remainingMs);	
	}

	/**
	 * The audio player pulls PCM from the engine into its buffer and uses the returned count as
	 * the amount read.
	 */
	@Override
	public int onNeuAudioPlayerReadAudioSample(byte[] samples) 
	{
		return jni_readPCMAudioSample(mNativeContext, samples);
	}

	@Override
	public void onAudioPlayerEOS() 
	{
		boolean MediaPlayComplete = false;
		
		// The decision is made under the lock, and completion is raised outside it; for audio-only
		// media the video flag is already true, so this callback alone completes playback.
		synchronized (this) 
		{
			mAudioPlayerEOS = true;
			if (mVideoPlayerEOS && mAudioPlayerEOS)
				MediaPlayComplete = true;
		}
		
		// Goes through onEventHandler, which posts it, so onCompletion runs on the Handler thread.
		if (MediaPlayComplete)
			onEventHandler(393250, null);
	}
	
	/**
	 * Mirrors onAudioPlayerEOS: whichever player ends last raises completion.
	 */
	@Override
	public void onVideoPlayerEOS() 
	{
		boolean MediaPlayComplete = false;

		synchronized (this) 
		{
			mVideoPlayerEOS = true;
			if (mVideoPlayerEOS && mAudioPlayerEOS)
				MediaPlayComplete = true;
		}
		
		if (MediaPlayComplete)
			onEventHandler(393250, null);
	}
	
	/**
	 * Called directly on the engine's calling thread, not posted to the Handler.
	 */
	@Override
	protected void onVideoRenderHandler(long pts, int width, int height, int format, int[] data)
	{
		if (mRenderListener != null)
			mRenderListener.onVideoRender(this, pts, width, height, format, data);
	}
	
	/**
	 * Same as the video render path: the listener runs on the calling thread.
	 */
	@Override
	protected void onAudioRenderHandler(long pts, int channels, int sampleRate, byte[] data)
	{
		if (mRenderListener != null)
			mRenderListener.onAudioRender(this, pts, channels, sampleRate, data);
	}
	
	// Implement: OnNeuVideoPlayerListener
	@Override
	public int onNeuVideoPlayerReadVideoSample(int size)
	{
		// The video decoder requests samples of the given size, and the engine returns the count
		// as an int.
		return jni_readVideoSample(mNativeContext, size);
	}
	
	/**
	 * Supplies the engine's current position to the decoder so it can time the frames it presents.
	 */
	@Override
	public long onNeuVideoPlayerGetPlayingPosition() 
	{
		return jni_getPlayingPosition(mNativeContext);
	}
	
	@Override
	public void onNeuVideoPlayerVideoSizeChanged(int videoWidth, int videoHeight)
	{
		ArrayList<DataType.KeyValue> params = new ArrayList<DataType.KeyValue>();
		params.add(new DataType.KeyValue("width", String.valueOf(videoWidth)));
		params.add(new DataType.KeyValue("height", String.valueOf(videoHeight)));
		
		// Posted under the same id as native size events, so mVideoSize and the listener are
		// updated on the Handler thread.
		mHandler.post(new EventHandlerRunnable(this, 393224, params));
	} 
	
	/**
	 * Compressed video goes to the Java decoder only when one exists; the info bytes are not used.
	 */
	@Override
	protected void onVideoSampleHandler(int codec, int flags, long dts, long pts, int width, int height, boolean isKeyFrame, byte[] data, int size, byte[] info, int infoSize) 
	{	
		if (mVideoPlayer != null)
		{
			mVideoPlayer.pushStreamSample(codec, flags, dts, pts, width, height, isKeyFrame, data, size);
		}
	}
	
	/**
	 * Audio reaches the audio player as PCM through onNeuAudioPlayerReadAudioSample; compressed
	 * audio samples delivered here are dropped.
	 */
	@Override
	protected void onAudioSampleHandler(int codec, int flags, long dts, byte[] data, int size, byte[] info, int infoSize) 
	{
	}
	
	@Override
	protected void onSubtitleRenderHandler(int codec, int flags, long beginDts, long endDts, int x, int y, int width, int height, byte[] data, int size)
	{
		if (mSubtitleStreamDataListener != null)
		{
			// Begin and end timestamps are divided by 1000, the same scaling used for caption and
			// ID3 timestamps.
			mSubtitleStreamDataListener.onSubtitleStreamData(this, codec, flags, beginDts / 1000, endDts / 1000, x, y, width, height, data, size);
		}
	}

	@Override
	public void onNeuVideoPlayerFirstFrameDisplayed() 
	{
		// Tells the engine the first decoded frame is on screen.
		jni_setVideoFirstFrameDisplayed(mNativeContext);
	}
	
	/**
	 * Decoder errors are repackaged as errorCode and detail and posted as event 454655, so they
	 * reach onError the same way engine errors do.
	 */
	@Override
	public void onNeuVideoPlayerError(int errorID, String detail) 
	{
		ArrayList<DataType.KeyValue> params = new ArrayList<DataType.KeyValue>();
		params.add(new DataType.KeyValue("errorCode", String.valueOf(errorID)));
		params.add(new DataType.KeyValue("detail", detail));
		
		mHandler.post(new EventHandlerRunnable(this, 454655, params));
	}
		
}
