/*
 * Wraps a UniformPlayer behind a MediaPlayer-like API, and adds static helpers that call
 * LibNeuPlayer for media info, key data and frame snapshots. setDataSource resolves the player
 * type and creates the underlying player. prepareAsync then pushes the stored source, headers, key
 * data, display and surface into it, and installs internal listeners that pass events on to caller
 * listeners, the caption and subtitle renderers and the DoubleClickManager. A seek requested
 * before the first prepare is held in mSeekPosition and applied once prepared. start posts a task
 * on mHandler that feeds the caption renderer the current position until stop or release removes
 * it.
 */
package com.garlavo.media.core;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.graphics.YuvImage;
import android.os.Build;
import android.os.Handler;
import android.util.Log;
import android.view.Surface;
import android.view.SurfaceHolder;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimerTask;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class NeuPlayer {
	public final static String VERSION = "6.0629";
	public final static String TAG = "NeuPlayer";

	/**
	 * Auto is a placeholder that setDataSource replaces with Native or GarlaVoAuto; Extended and
	 * explicit types set by a constructor are kept as they are.
	 */
	private DataType.PlayerType mPlayerType = DataType.PlayerType.Auto;
	private DataType.SourceType mSourceType = DataType.SourceType.HLS;

	/**
	 * Self reference used inside the anonymous listeners in prepareAsync, where this would mean
	 * the listener rather than the player.
	 */
	private NeuPlayer mNeuPlayer = null;
	private AbstractPlayer mAbstractPlayer = null;

	private SurfaceHolder mSurfaceHolder = null;
	private Surface mSurface = null;
	private UniformPlayer mMediaPlayer = null;
	/**
	 * Created with the no-argument Handler constructor, so it is bound to the Looper of the thread
	 * that builds this object, and mUpdatePosition runs on that thread.
	 */
	private Handler mHandler = new Handler();
	private OnPreparedListener mPreparedListener = null;
	private OnID3DataStreamListener	mID3DataStreamListener = null;
	private OnVideoSizeChangedListener mVideoSizeChangedListener = null;
	private OnBufferTimeListener mBufferTimeListener = null;
	private DoubleClickManager mDoubleClickManager = new DoubleClickManager();
	private Map<String, String> mHeaders = null;
	private ClosedCaptionRender mCCRender = null;
	private SubtitleRender mSubtitleRender = null;
    /**
     * Changed only by start, pause and stop, so isPaused and isStopped report the last of those
     * calls, not state changes the underlying player reaches on its own.
     */
    private DataType.PlayerState mPlayerState = DataType.PlayerState.Stopped;
    /**
     * Set false by prepareAsync and true on the first onPrepared; seekTo uses it to choose between
     * holding the seek and forwarding it.
     */
    private boolean mIsFirstPrepared = false;
    private boolean mStayAwake = false;
    private boolean mScreenOnWhilePlaying = false;
	/**
	 * -1 means no pending seek; any other value is a position seekTo stored before the first
	 * prepare, applied either as a pre-seek in prepareAsync or in the first onPrepared.
	 */
	private long mSeekPosition = -1;
	private DataType.KeyData mKeyData = null;
	private boolean mIsMute = false;
	/**
	 * -1 marks a volume that was never set; mute(false) then falls back to 1.0f for that channel.
	 */
	private float mLeftVolume = -1;
	private float mRightVolume = -1;
    /**
     * Cleared by switchSubtitleStream with a negative id, which stops subtitle samples from
     * reaching mSubtitleRender while the stream keeps delivering.
     */
    private boolean mSubtitleDisplay = true;
	private boolean mIsAutoSwitch = true;
	private boolean mIsEnableADStitcher = true;
	/**
	 * Self-rescheduling task run on mHandler, not on a Timer: it feeds the closed caption renderer
	 * the current position every 50 ms until stop() or release() removes it. start() replaces a
	 * pending copy, so only one ever runs.
	 */
	private TimerTask mUpdatePosition = new TimerTask() {
		@Override
		public void run() {
			long position = getCurrentPosition();
			// Zero and negative positions are skipped, so the renderer gets no update before
			// playback reports a real position; the task still reschedules itself in every case.
			if (position > 0) {
				if (mCCRender != null) {
					mCCRender.updatePosition(position);
				}
			}
			mHandler.postDelayed(mUpdatePosition, 50);
		}
	};

	/**
	 * With no type given the player stays Auto until setDataSource picks one from the source type.
	 */
	public NeuPlayer() {
		mAbstractPlayer = null;
		mNeuPlayer = this;
		mMediaPlayer = new UniformPlayer(mNeuPlayer);
		mPlayerType = DataType.PlayerType.Auto;
	}

	/**
	 * Passing an AbstractPlayer forces the Extended type, and setDataSource hands that player to
	 * createPlayer.
	 */
	public NeuPlayer(AbstractPlayer player) {
		mAbstractPlayer = null;
		mNeuPlayer = this;
		mMediaPlayer = new UniformPlayer(mNeuPlayer);
		mPlayerType = DataType.PlayerType.Extended;
		mAbstractPlayer = player;
	}

	public NeuPlayer(DataType.PlayerType type) {
		mAbstractPlayer = null;
		mNeuPlayer = this;
		mMediaPlayer = new UniformPlayer(mNeuPlayer);
		mPlayerType = type;
	}

	/**
	 * Both arguments are ignored; the native test entry point is always called with the fixed
	 * values shown.
	 */
	public static void test(Context context, int[] files) {
        LibNeuPlayer.jni_test(3, "");
	}

	public static void addOMXBlacklist(final String codecName) {
		LibNeuPlayer.addOMXBlacklist(codecName);
	}

	public static void addModelBlacklist(final String manufacturer, final String model) {
		LibNeuPlayer.addModelBlacklist(manufacturer, model);
	}

	/**
	 * Fills metaData with the root element's format, duration and bit_rate, and adds one map per
	 * Track element to trackData. Returns false when the library fails to load or init, when
	 * either map is null, when the native call returns null, or when parsing throws.
	 */
	public static boolean getMediaInfo(Context context, final String fileName, final Map metaData, final List<Map> trackData) {
		boolean bOK = false;
		if (!NeuPlayer.loadLibrary(context)){
			return bOK;
		}
		if (!NeuPlayer.init()){
			return bOK;
		}

		if (metaData != null && trackData != null) {
			byte[] data = LibNeuPlayer.jni_getMediaInfo(fileName);
			if (data != null) {
				InputStream XMLStream = new ByteArrayInputStream(data);
				DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
				try {
					DocumentBuilder builder = factory.newDocumentBuilder();
					Document dom = builder.parse(XMLStream);

					Element GarlaVoMediaInfo = dom.getDocumentElement();
					GarlaVoMediaInfo.getSchemaTypeInfo();
					String name_mediafmt = "format";
					String name_mediaduration = "duration";
					String name_mediabitrate = "bit_rate";

					String mediafmt = GarlaVoMediaInfo.getAttribute(name_mediafmt);
					// A missing attribute comes back as an empty string, Integer.valueOf then
					// throws NumberFormatException, and the catch below returns false; the format
					// entry put earlier is not put yet at that point, but track maps added before
					// a later failure stay in trackData.
					long mediaduration = Integer.valueOf(GarlaVoMediaInfo.getAttribute(name_mediaduration)).longValue();
					int mediabitrate = Integer.valueOf(GarlaVoMediaInfo.getAttribute(name_mediabitrate));

					metaData.put(name_mediafmt, mediafmt);
					metaData.put(name_mediaduration, mediaduration);
					metaData.put(name_mediabitrate, mediabitrate);

					String name_codec = "codec";
					String name_type = "type";
					String name_codecint = "codec_int";
					NodeList TrackNodeList = GarlaVoMediaInfo.getElementsByTagName("Track");
					for (int i = 0; i < TrackNodeList.getLength(); i++) {
						Element Node1 = (Element) TrackNodeList.item(i);
						Map<String, Object> track = new HashMap<>();

						String trackCodec = Node1.getAttribute(name_codec);
						String trackType = Node1.getAttribute(name_type);
						String trackCodecInt = Node1.getAttribute(name_codecint);
						track.put(name_codec, trackCodec);
						track.put(name_type, trackType);
						track.put(name_codecint, trackCodecInt);

						// Each element child of a Track becomes one entry keyed by its tag name
						// with its value attribute, so a Track with a child such as width
						// value=640 adds width -> "640"; text and comment nodes are skipped.
						NodeList childsNodes = Node1.getChildNodes();
						for (int n = 0; n < childsNodes.getLength(); n++) {
							Node childNode = childsNodes.item(n);

							if (childNode.getNodeType() == Node.ELEMENT_NODE) {
								Element childEle = (Element) childNode;
								String name = childEle.getTagName();
								String value = childEle.getAttribute("value");
								track.put(name, value);
							}
						}
						trackData.add(track);
					}
					XMLStream.close();
					bOK = true;
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		return bOK;
	}
	
	/**
	 * Parses the native result as a status digit, one separator character, then three fields split
	 * on semicolons. For example "1:a;b;c" (7 characters) gives status 1, and substring(2) yields
	 * publicKey a, deviceKey b, privateKey c. Any other status, a result shorter than 7
	 * characters, or a field count other than three returns null.
	 */
	public static DataType.KeyData generateKeyData(final String certificate) {
		DataType.KeyData keyData = null;
		final String license = LibNeuPlayer.jni_generateKeyData(certificate);
		if (license.length() >= 7) {
			int status = Util.String2int(license.substring(0, 1));
			if (status == 1) {
				String[] arrData = license.substring(2).split(";");
				if (arrData.length == 3) {
					keyData = new DataType.KeyData();
					keyData.publicKey = arrData[0];
					keyData.deviceKey = arrData[1];
					keyData.privateKey = arrData[2];
				}
			}
		}
		return keyData;
	}

	public static boolean loadLibrary(Context context) {
		boolean ret = LibNeuPlayer.loadLibrary(context);
		return ret;
	}

	public static boolean init() {
        NLog.d(TAG, "NeuPlayer Version : " + NeuPlayer.VERSION);
		boolean ret = LibNeuPlayer.init();
		return ret;
	}

	/**
	 * Returns JPEG bytes of the frame nearest timePoint, or null when the library cannot load or
	 * init, snapProcess fails, or compression throws. The native handle is destroyed after both a
	 * failed snapProcess and a finished JPEG step.
	 */
	public static byte[] extractFrameFromFile(Context context,
						final String fileName, final long timePoint,
                          final int bitmapWidth, final int bitmapHeight) {
		if (!NeuPlayer.loadLibrary(context)){
			return null;
		}
		if (!NeuPlayer.init()){
			return null;
		}

		byte[] jpgData = null;
		final long handle = LibNeuPlayer.snapCreate(fileName, timePoint, bitmapWidth, bitmapHeight);
		final boolean result = LibNeuPlayer.snapProcess(handle);
		if (result) {
			final byte[] nv21Data = LibNeuPlayer.snapGetData(handle);
			// The native side reports the frame's real size, which may differ from the requested
			// bitmap size, so the YuvImage and crop rectangle use these values instead of
			// bitmapWidth and bitmapHeight.
			final int[] param = LibNeuPlayer.snapGetRealWidthAndHeight(handle);
			final int realWidth = param[0];
			final int realHeight = param[1];
			try {
				final YuvImage image = new YuvImage(nv21Data, ImageFormat.NV21, realWidth, realHeight, null);
				if (image != null) {
					final ByteArrayOutputStream stream = new ByteArrayOutputStream();
					// Compresses the whole frame at JPEG quality 80.
					image.compressToJpeg(new Rect(0, 0, realWidth, realHeight), 80, stream);
					jpgData = stream.toByteArray();
					stream.close();
				}
			} catch (final Exception ex) {
				Log.e(TAG, "Snap-Error:" + ex.getMessage());
			}
		}
		LibNeuPlayer.snapDestroy(handle);
		return jpgData;
	}

	public static void term() {
		LibNeuPlayer.jni_term();
	}

	/**
	 * Applies the level to both the native library and the Java-side NLog so the two log streams
	 * stay in step.
	 */
	public static void setLogLevel(int logLevel) {
		LibNeuPlayer.jniSetLogLevel(logLevel);
		NLog.setLevel(logLevel);
	}

	public static void clearGlobalCookies() {
		LibNeuPlayer.jni_clearGlobalCookies();
	}

	public static void setLicense(String key) {
		LibNeuPlayer.jni_setLicense(key);
	}
	
	public static void enableJavaVideoPlayer(boolean isEnable) {
		LibNeuPlayer.enableJavaVideoPlayer(isEnable);
	}

	public static void initHttps(final int rawID) { 
		LibNeuPlayer.initHttps(rawID);
	}
	
	/**
	 * Reads the JVM's http.proxyHost and http.proxyPort properties and, when both exist, passes
	 * "host:port" in mode 0 with an empty password. setDataSource calls it right after
	 * createPlayer, so the proxy lands on the newly created player.
	 */
	public void InitHTTPProxySetting() {
		String HTTPProxyHost = System.getProperty("http.proxyHost");
		String HTTPProxyPort = System.getProperty("http.proxyPort");
		if(HTTPProxyHost != null && HTTPProxyPort != null) {
			String HTTPProxySetting = HTTPProxyHost + ":" + HTTPProxyPort;
			NLog.w(TAG, HTTPProxySetting);
			if (mMediaPlayer != null)
				mMediaPlayer.setHttpProxy(0, HTTPProxySetting, "");
		}
	}

	public Map<String, String> getInformations() {
		Map<String, String> informations = mMediaPlayer.getInformations();
		// Adds this wrapper's own version under mp_version to the map the underlying player
		// returns.
		informations.put("mp_version", VERSION);
		return informations;
	}

    public void setCookieManager(int mIdCookieManagerId) {
        mMediaPlayer.setCookieManager(mIdCookieManagerId);
    }

    public static void releaseCookieManager(int mIdCookieManagerId) {
        UniformPlayer.releaseCookieManager(mIdCookieManagerId);
    }

    /**
     * Starts from MP4, but every branch overwrites it, so the result is one of HLS, DASH, RTMP or
     * OTHER. Through the one- and two-argument setDataSource an Auto player therefore resolves to
     * GarlaVoAuto; Native is chosen only when a caller passes MP4 to the three-argument form.
     */
    public static DataType.SourceType checkSourceType(String dataSource) {
        DataType.SourceType sourceType = DataType.SourceType.MP4;
        if (Util.isHLSDataSource(dataSource)) {
            sourceType = DataType.SourceType.HLS;
        } else if (Util.isDASHDataSource(dataSource)) {
            sourceType = DataType.SourceType.DASH;
        } else if (Util.isRTMPDataSource(dataSource)) {
            sourceType = DataType.SourceType.RTMP;
        } else {
            sourceType = DataType.SourceType.OTHER;
	        }
        return sourceType;
    }

    /**
     * Records the source and creates the underlying player, but does not hand the URL to it;
     * prepareAsync passes mDataSource, mSourceType and mHeaders, so it must follow this call.
     */
    public void setDataSource(String url, DataType.SourceType sourceType, Map<String, String> headers) {
		mDataSource = url;
		mHeaders = headers;
        mSourceType = sourceType;

		String log = "NeuPlayer Infomation -";
        // Auto is resolved only once: after the first call mPlayerType is Native or GarlaVoAuto,
        // so a later setDataSource with a different source type keeps the earlier choice.
        if (mPlayerType == DataType.PlayerType.Auto) {
            if (mSourceType == DataType.SourceType.MP4) {
                mPlayerType = DataType.PlayerType.Native;
            } else {
				mPlayerType = DataType.PlayerType.GarlaVoAuto;
			}
		}
		log += " OS Version : " + Build.VERSION.SDK_INT;
		log += ", CPU : " + Build.CPU_ABI;
		log += ", SourceType : " + mSourceType.toString();
		log += ", PlayerType : " + mPlayerType.toString();
        mMediaPlayer.createPlayer(mPlayerType, mAbstractPlayer);
		InitHTTPProxySetting();
	    NLog.w(TAG, log);
	}

    public void setHttpTimeout(int openTimeout, int readTimeout, int readallTimeout) {
		mMediaPlayer.setHttpTimeout(openTimeout, readTimeout, readallTimeout);
	}

	public void setHttpProxy(int httpProxyMode, String httpProxy, String httpProxyEncrptyPassword) {
		mMediaPlayer.setHttpProxy(httpProxyMode, httpProxy, httpProxyEncrptyPassword);
	}

	public void setDataSource(String url, Map<String, String> headers) {
        DataType.SourceType sourceType = NeuPlayer.checkSourceType(url);
		setDataSource(url, sourceType, headers);
	}

	public void setDataSource(String url) {
		setDataSource(url, null );
	}

	public void addSubtitleStream(String uri, String name, String language) {
		mMediaPlayer.addSubtitleStream(uri, name, language);
	}

	public void setKeyData(DataType.KeyData keyData) {
		mKeyData = keyData;
	}

	/**
	 * On null, stayAwake(false) runs while the old holder is still stored, so keep-screen-on is
	 * cleared on that holder before it is dropped.
	 */
	public void setDisplay(SurfaceHolder surfaceHolder) {
		if (surfaceHolder == null) {
			stayAwake(false);
			mSurfaceHolder = surfaceHolder;
		} else {
			mSurfaceHolder = surfaceHolder;
			updateSurfaceScreenOn();
		}
		mMediaPlayer.setDisplay(mSurfaceHolder);
	}

	public void setSurface(Surface sf) {
		mSurface = sf;
		mMediaPlayer.setSurface(sf);
	}

	public void setClosedCaptionRender(ClosedCaptionRender ccRender) {
		mCCRender = ccRender;
	}

	public void setSubtitleRender(SubtitleRender subtitleRender) {
		mSubtitleRender = subtitleRender;
	}

	/**
	 * Only a real change triggers an update, so repeated calls with the same value do nothing.
	 */
	public void setScreenOnWhilePlaying(boolean screenOn) {
		if (mScreenOnWhilePlaying != screenOn) {
			mScreenOnWhilePlaying = screenOn;
			updateSurfaceScreenOn();
		}
	}

	private void stayAwake(boolean awake) {
		mStayAwake = awake;
		updateSurfaceScreenOn();
	}

	/**
	 * The screen stays on only when both flags are true: a caller enabling screen-on while paused
	 * gets false until start sets mStayAwake.
	 */
	private void updateSurfaceScreenOn() {
		boolean screenOn = mScreenOnWhilePlaying && mStayAwake;
		if (mSurfaceHolder != null) {
			mSurfaceHolder.setKeepScreenOn(screenOn);
		}
		mMediaPlayer.setScreenOnWhilePlaying(screenOn);
	}

	public void setOnPreparedListener(OnPreparedListener listener) {
		mPreparedListener = listener;
	}

	public void setOnCompletionListener(OnCompletionListener listener) {
		mMediaPlayer.setOnCompletionListener(listener);
	}

	public void setOnVideoSizeChangedListener(OnVideoSizeChangedListener listener) {
		mVideoSizeChangedListener = listener;
	}

	public void setOnErrorListener(OnErrorListener listener) {
		mMediaPlayer.setOnErrorListener(listener);
	}

	public void setOnBitrateChangedListener(OnBitrateChangedListener listener) {
		mMediaPlayer.setOnBitrateChangedListener(listener);
	}

	public void setOnSeekRangeChangedListener(OnSeekRangeChangedListener listener) {
		mMediaPlayer.setOnSeekRangeChangedListener(listener);
	}

	public void setOnSeekCompletedListener(OnSeekCompletedListener listener) {
		mMediaPlayer.setOnSeekCompletedListener(listener);
	}

	public void setOnClosedCaptionDetectedListener(OnClosedCaptionDetectedListener listener) {
		mMediaPlayer.setOnClosedCaptionDetectedListener(listener);
	}

	public void setOnID3DataStreamListener(OnID3DataStreamListener listener) {
		mID3DataStreamListener	= listener;
	}

	public void setOnBufferTimeListener(OnBufferTimeListener listener) {
		mBufferTimeListener	= listener;
	}


	public void setOnCodecInformationListener(OnCodecInformationListener listener) {
		mMediaPlayer.setOnCodecInformationListener(listener);
	}

	public void setOnBufferingStatusListener(OnBufferingStatusListener listener) {
		mMediaPlayer.setOnBufferingStatusListener(listener);
	}

	public void setOnRenderListener(OnRenderListener listener) {
		mMediaPlayer.setOnRenderListener(listener);
	}

	public void setEnableOrDisableADStitcher(boolean flag) {
		this.mIsEnableADStitcher = flag;
	}

	public void setHandleRender(boolean isHandleRender) {
		mMediaPlayer.setHandleRender(isHandleRender);
	}

    public void setPreciseSeek(boolean isPreciseSeek) {
        mMediaPlayer.setPreciseSeek(isPreciseSeek);
    }

	/**
	 * Order matters: the DoubleClickManager starts, mIsFirstPrepared is reset, and the source, key
	 * data, display and surface are pushed before the underlying prepareAsync. The internal
	 * listeners read the caller's listener fields at event time, so caller listeners set after
	 * this call still receive events.
	 */
	public void prepareAsync() {
        if (mDoubleClickManager != null)
            mDoubleClickManager.start();
		mIsFirstPrepared = false;
        mMediaPlayer.setDataSource(mDataSource, mSourceType, mHeaders);
		mMediaPlayer.setKeyData(mKeyData);
		mMediaPlayer.setDisplay(mSurfaceHolder);
		if (mSurface != null)
			mMediaPlayer.setSurface(mSurface);
		// When the underlying player supports pre-seek, the pending position is applied before
		// preparing and cleared, so onPrepared finds -1 and does not seek again.
		if (mSeekPosition != -1 && canPreSeek()) {
			mMediaPlayer.seekTo(mSeekPosition);
			mSeekPosition = -1;
		}

		mMediaPlayer.setOnPreparedListener(new OnPreparedListener() {
			@Override
			public void onPrepared(NeuPlayer mp) {
				// Only the first onPrepared after prepareAsync applies a pending seek; later
				// prepared events just reach the caller's listener.
				if (!mIsFirstPrepared) {
					if (mSeekPosition != -1) {
						mMediaPlayer.seekTo(mSeekPosition);
						mSeekPosition = -1;
					}
					mIsFirstPrepared = true;
				}

				if (mPreparedListener != null) {
					mPreparedListener.onPrepared(mNeuPlayer);
				}
			}
		});
		mMediaPlayer.setOnVideoSizeChangedListener(new OnVideoSizeChangedListener() {
			@Override
			public void onVideoSizeChanged(NeuPlayer np, int width, int height) {
				// The subtitle renderer is told about the new size before the caller's listener
				// runs.
				if (mSubtitleRender != null) {
					mSubtitleRender.videoSizeChanged(width, height);
				}
				if (mVideoSizeChangedListener != null) {
					mVideoSizeChangedListener.onVideoSizeChanged(np, width, height);
				}
			}
		});
		mMediaPlayer.setOnID3DataStreamListener(new OnID3DataStreamListener() {
			@Override
			public void onID3DataStream(NeuPlayer np, long dts, long sequence, byte[] data, int length) {

				if (mID3DataStreamListener != null) {
					mID3DataStreamListener.onID3DataStream(np, dts, sequence, data, length);
				}

				// ID3 data reaches the caller's listener first, then the DoubleClickManager, and
				// the manager only while mIsEnableADStitcher is true.
				if (mDoubleClickManager != null && mIsEnableADStitcher) {
					mDoubleClickManager.onID3DataStream(data, length, sequence);
				}
			}
		});
		mMediaPlayer.setBufferTimeListener(new OnBufferTimeListener() {
			@Override
			public void onBufferTime(NeuPlayer mp, long bufferTime) {
				if (mBufferTimeListener	 != null) {
					mBufferTimeListener.onBufferTime(mp, bufferTime);
				}
			}
		});
        mMediaPlayer.setOnSubtitleStreamDataListener(new OnSubtitleStreamDataListener() {
            @Override
            public void onSubtitleStreamData(NeuPlayer player, int subCodecType, int flags, long timeBegin, long timeEnd, int x, int y, int width, int height, byte[] data, int length) {
                if (mSubtitleRender != null && mSubtitleDisplay) {
                    // Flags and the begin and end times are not passed on; the renderer gets codec
                    // type, placement, size and payload.
                    mSubtitleRender.postSample(subCodecType, x, y,
                                               width, height, data, length);
                }
            }
        });
		mMediaPlayer.setOnUnKnownTagListener(new OnUnKnownTagListener() {
            @Override
            public void onUnknownTag(DataType.UnKnownTag tags) {
                if (mDoubleClickManager != null && mIsEnableADStitcher) {
                    mDoubleClickManager.onUnknownTag(tags);
                }
            }
        });
		mMediaPlayer.setOnClosedCaptionTextListener(new OnClosedCaptionTextListener() {
            @Override
            public void onClosedCaptionText(NeuPlayer player, int channel, long timeDts, String text) {
                if (mCCRender != null) {
                    mCCRender.postSample(timeDts, text);
                }
            }

            @Override
            public void onClosedCaptionReset(NeuPlayer player) {
                if (mCCRender != null) {
                    mCCRender.reset();
                }
            }
        });
		// Reapplies the stored mute state, and with it the saved volumes, to the player that is
		// about to prepare.
		mute(mIsMute);
		mMediaPlayer.prepareAsync();
		updateSurfaceScreenOn();

	}

	/**
	 * While the underlying player reports a negative position, a pending seek target is returned
	 * instead, so a UI shows the requested position before prepare; with no pending seek the
	 * result is -1.
	 */
	public long getCurrentPosition() {
		long position = mMediaPlayer.getCurrentPosition();
		if (position < 0) {
			if (mSeekPosition != -1)
				position = mSeekPosition;
			else
				position = -1;
		}
		return position;
	}

	/**
	 * Computed as the width of the seek range rather than read from the stream, so for a live
	 * window it is the window length.
	 */
	public int getDuration() {
		DataType.SeekRange range = getSeekRange();
		return (int)(range.endTime - range.beginTime);
	}

	public DataType.SeekRange getSeekRange() {
		return mMediaPlayer.getSeekRange();
	}

	public int getVideoHeight() {
		return mMediaPlayer.getVideoHeight();
	}

	public int getVideoWidth() {
		return mMediaPlayer.getVideoWidth();
	}

	public boolean isLive() {
		return mMediaPlayer.isLive();
	}

	public boolean isMbr() {
		return mMediaPlayer.isMbr();
	}
	
	public boolean canSeek() {
		return mMediaPlayer.canSeek();
	}
	
	public boolean canPreSeek() {
		return mMediaPlayer.canPreSeek();
	}

    public int getExtendFlags() {
        return mMediaPlayer.getExtendFlags();
    }

	public boolean isAutoSwitch() {
		return mIsAutoSwitch;
	}

	public void setBandwidthRange(int minBitrate, int maxBitrate) {
		mMediaPlayer.setBandwidthRange(minBitrate, maxBitrate);
	}
	
	public void setDefaultBitrate(final int bitrate) {
		mMediaPlayer.setDefaultBitrate(bitrate);
	}

	public void setDefaultLanguage(final String audio, final String subtitle) {
		mMediaPlayer.setDefaultLanguage(audio, subtitle);
	}

	public boolean hasClosedCaption() {
		return mMediaPlayer.hasClosedCaption();
	}

	/**
	 * The caption renderer is reset so text from the previous channel is not shown with the new
	 * one.
	 */
	public void selectClosedCaption(int channel) {
		mMediaPlayer.selectClosedCaption(channel);
		if (mCCRender != null) {
			mCCRender.reset();
		}
	}

	public int closedCaptionChannel() {
		return mMediaPlayer.closedCaptionChannel();
	}

	public List<DataType.IdBitrate> getBitrates() {
		return mMediaPlayer.getBitrates();
	}

	public int getBitrateId() {
		return mMediaPlayer.getBitrateId();
	}

	public void switchBitrate(final int id) {
		mMediaPlayer.switchBitrate(id);
	}

	public List<DataType.IdLanguage> getAudioStreams() {
		return mMediaPlayer.getAudioStreams();
	}

	public int getAudioStreamId() {
		return mMediaPlayer.getAudioStreamId();
	}

	public void switchAudioStream(final int id) {
		mMediaPlayer.switchAudioStream(id);
	}

	public List<DataType.IdLanguage> getSubtitleStreams() {
		return mMediaPlayer.getSubtitleStreams();
	}

	public int getSubtitleStreamId() {
		return mMediaPlayer.getSubtitleStreamId();
	}

	/**
	 * A negative id turns subtitles off: display is disabled and the renderer cleared, yet the id
	 * is still passed to the underlying player. Any id of zero or more turns display back on.
	 */
	public void switchSubtitleStream(final int id) {
        if (id < 0) {
            mSubtitleDisplay = false;
            if (mSubtitleRender != null) {
                mSubtitleRender.reset();
            }
        } else {
            mSubtitleDisplay = true;
        }
		mMediaPlayer.switchSubtitleStream(id);
	}

	/**
	 * Stored so mute(false) can restore these values later.
	 */
	public void setVolume(float leftVolume, float rightVolume) {
		mLeftVolume = leftVolume;
		mRightVolume = rightVolume;
		mMediaPlayer.setVolume(leftVolume, rightVolume);
	}

	/**
	 * Muting sets the underlying volume to 0 but keeps mLeftVolume and mRightVolume, so unmuting
	 * restores the last volumes set. The -0.001f threshold catches the -1 marker; a caller volume
	 * of 0 is kept.
	 */
	public void mute(boolean isMute) {
		mIsMute = isMute;
		if (mIsMute) {
			mMediaPlayer.setVolume(0, 0);
		} else {
			// A negative volume means none was set yet; fall back to full volume.
			if (mLeftVolume < -0.001f)
				mLeftVolume = 1.0f;
			if (mRightVolume < -0.001f)
				mRightVolume = 1.0f;
			mMediaPlayer.setVolume(mLeftVolume, mRightVolume);
		}
	}

	public boolean isMute() {
		return mIsMute;
	}

	public void setKeyRedirect(String keyUrl, byte[] keyFilter) {
		mMediaPlayer.setKeyRedirect(keyUrl, keyFilter);
	}

	/**
	 * The position task is removed before posting, so calling start twice leaves a single running
	 * copy.
	 */
	public boolean start() {
		mPlayerState = DataType.PlayerState.Playing;
		stayAwake(true);
		mMediaPlayer.start();
		mHandler.removeCallbacks(mUpdatePosition);
		mHandler.post(mUpdatePosition);
		return true;
	}

	public void goLive() {
		// Uses seekTo, so before the first prepare this value is only stored as the pending seek.
		seekTo(Long.MAX_VALUE / 1000);
	}

	/**
	 * Stops and then releases the underlying player, then clears both renderers and stops the
	 * DoubleClickManager so nothing from this session carries over.
	 */
	private void stopPlayer() {
		stayAwake(false);
		mMediaPlayer.stop();
		mMediaPlayer.release();
		if (mCCRender != null) {
			mCCRender.reset();
		}
		if (mSubtitleRender != null) {
			mSubtitleRender.reset();
		}
        if (mDoubleClickManager != null) {
            mDoubleClickManager.stop();
        }
	}

	/**
	 * Removes the position task after stopping so captions stop updating.
	 */
	public void stop() {
		stopPlayer();
		mHandler.removeCallbacks(mUpdatePosition);
		mPlayerState = DataType.PlayerState.Stopped;
	}

	/**
	 * The position task keeps running while paused, so the caption renderer still gets position
	 * updates.
	 */
	public void pause() {
		stayAwake(false);
		mMediaPlayer.pause();
		mPlayerState = DataType.PlayerState.Paused;
	}

	/**
	 * Before the first prepare the target is only stored and the last call wins; afterwards it is
	 * forwarded at once and any stored target is cleared.
	 */
	public void seekTo(long msec) {
		if (!mIsFirstPrepared) {
			mSeekPosition = msec;
		} else {
			mSeekPosition = -1;
			mMediaPlayer.seekTo(msec);
		}
	}

	public void setPlaybackSpeed(double speedSetting) {
		mMediaPlayer.setPlaybackSpeed(speedSetting);
	}


	public double getPlaybackSpeed() {
		return mMediaPlayer.getPlaybackSpeed();
	}


	public boolean isPlaying() {
		return mMediaPlayer.isPlaying();
	}

	public boolean isPaused() {
		return mPlayerState == DataType.PlayerState.Paused ;
	}

	public boolean isStopped() {
		return mPlayerState == DataType.PlayerState.Stopped ;
	}

	public boolean isBuffering() {
		return mMediaPlayer.isBuffering();
	}

	public DataType.PlayerInfo getPlayerInfo() {
		return mMediaPlayer.getPlayerInfo();
	}

	public int getDownloadSpeed() {
		DataType.PlayerInfo info = mMediaPlayer.getPlayerInfo();
		return info.downloadSpeed;
	}

	public int getDropFrameCount() {
		DataType.PlayerInfo info = mMediaPlayer.getPlayerInfo();
		return info.dropFrameCount;
	}

	public long getBytesLoaded() {
		DataType.PlayerInfo info = mMediaPlayer.getPlayerInfo();
		return info.bytesLoaded;
	}

	/**
	 * Live streams always report -1 rather than a percentage.
	 */
	public int getBufferingPercent() {
		if (isLive()) {
			return -1;
		} else {
			DataType.PlayerInfo info = mMediaPlayer.getPlayerInfo();
			return info.bufferingPercent;
		}
	}

	public Bitmap getDisplayFrame() {
		return mMediaPlayer.getDisplayFrame();
	}

	/**
	 * Clears any pending seek so it is not applied to the next source, and ends the position task.
	 */
	public void release() {
		mMediaPlayer.release();
		mHandler.removeCallbacks(mUpdatePosition);
		mSeekPosition = -1;
	}

	/**
	 * Empty until setDataSource stores a URL; getStreamUrl and prepareAsync read it.
	 */
	private String mDataSource = "";

	public String getStreamUrl() {
		return mDataSource;
	}

	public DataType.PlayerType getPlayerType() {
		return mPlayerType;
	}

	public DataType.SourceType getSourceType() {
		return mSourceType;
	}

	public interface OnReadyToPlayListener {
		boolean onReadyToPlay(NeuPlayer mp);
	}

	public interface OnPreparedListener {
		void onPrepared(NeuPlayer mp);
	}

	public interface OnCreateSurfaceViewListener {
		void onCreateSurfaceView(NeuPlayer mp);
	}

	public interface OnVideoSizeChangedListener {
		void onVideoSizeChanged(NeuPlayer mp, int width, int height);
	}

	public interface OnCompletionListener {
		void onCompletion(NeuPlayer mp);
	}

	public interface OnErrorListener {
		void onError(NeuPlayer mp, int what, int extra, String message);
		boolean onDownloadError(NeuPlayer mp, DataType.DownloadError downloadError);
	}

	public interface OnBufferingUpdateListener {
		void onBufferingUpdate(NeuPlayer mp, int percentage);
	}

	public interface OnBitrateChangedListener {
		void onBitrateChanged(NeuPlayer mp, int bitrate);
	}

	public interface OnSeekRangeChangedListener {
		void onSeekRangeChanged(NeuPlayer mp, DataType.SeekRange range);
	}

	public interface OnSeekCompletedListener {
		void onSeekCompleted(NeuPlayer mp);
	}

	public interface OnClosedCaptionDetectedListener {
		/**
		 * Two overloads: one without and one with a caption channel number.
		 */
		void onClosedCaptionDetected(NeuPlayer mp, boolean hasClosedCaption);
		void onClosedCaptionDetected(NeuPlayer mp, int channel, boolean hasClosedCaption);
	}

    /**
     * prepareAsync implements this to post caption text with its timestamp to the caption renderer
     * and to reset that renderer on request.
     */
    public interface OnClosedCaptionTextListener {
        void onClosedCaptionText(NeuPlayer mp, int channel, long timeDts, String text);
        void onClosedCaptionReset(NeuPlayer mp);
    }

    public interface OnUnKnownTagListener {
        void onUnknownTag(DataType.UnKnownTag tags);
    }

    public interface OnSubtitleStreamDataListener {
        void onSubtitleStreamData(NeuPlayer mp, int subCodecType, int flags, long timeBegin,
                                  long timeEnd, int x, int y, int width, int height, byte[] data, int length);
    }

    /**
     * prepareAsync installs an implementation that forwards each call to the caller's listener
     * and, when enabled, to the DoubleClickManager.
     */
    public interface OnID3DataStreamListener {
		void onID3DataStream(NeuPlayer mp, long dts, long sequence, byte[] data, int length );
	}

	public interface OnBufferTimeListener {
		void onBufferTime(NeuPlayer mp, long bufferTime);
	}

	public interface OnCodecInformationListener {
		void onCodecInformationReady(NeuPlayer mp);
	}

	public interface OnBufferingStatusListener {
		void onBufferingStatus(NeuPlayer mp, boolean isPause);
	}

	public interface OnRenderListener {
		void onVideoRender(NeuPlayer mp, final long dts, final int width, final int height, final int swapRd, final int[] argbData);
		void onAudioRender(NeuPlayer mp, final long dts, final int frameSize, final int channelCount, final byte[] pcmData);
	}

	/**
	 * The same two inputs that prepareAsync forwards to DoubleClickManager: unknown tags and ID3
	 * payloads with their sequence number.
	 */
	public interface OnDoubleClickManagerListener {
		abstract void onUnknownTag(DataType.UnKnownTag tags);
		abstract void onID3DataStream(byte[] data, int length, long sequence);
	}
}
