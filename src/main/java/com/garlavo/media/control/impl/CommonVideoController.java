/*
 * A video player overlay that turns touches and gestures into playback actions and keeps its child
 * views in step with the player's state. Child views are sorted as they join the hierarchy:
 * control bars, selectors, seek providers and observers, and debug renders are registered, and
 * their tag strings bind click functions, texts and visible/checked/enabled rules. Most player
 * callbacks end in refreshComponents, which rebuilds the mCurrentFlags bit set, reapplies tag
 * rules for the bits that changed and recomputes the shared SeekState pushed to every observer.
 * Drag seeking, horizontal scroll seeking and fast-forward/rewind all go through
 * trackSeekGroupDragging and finishSeekGroupDragging. A Handler merges posted refreshes and runs
 * the delayed hiding of the control bars.
 */
package com.garlavo.media.control.impl;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.garlavo.media.R;
import com.garlavo.media.control.MediaConnection;
import com.garlavo.media.control.MediaLog;
import com.garlavo.media.control.VideoController;
import com.garlavo.media.control.VideoView;
import com.garlavo.media.control.assist.FlagsManager;
import com.garlavo.media.control.assist.HandlerTimer;
import com.garlavo.media.control.assist.HierarchyScanner;
import com.garlavo.media.control.assist.MediaBrightnessManager;
import com.garlavo.media.control.assist.MediaGestureDetector;
import com.garlavo.media.control.assist.MediaVolumeManager;
import com.garlavo.media.control.assist.MultiClickDetector;
import com.garlavo.media.control.assist.TagsConfiguration;
import com.garlavo.media.control.assist.TagsParser;
import com.garlavo.media.core.DataType;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

/**
 * Every constructor routes to initialize, so each instance gets the same defaults before styled
 * attributes override them.
 */
public class CommonVideoController extends VideoController {

	/**
	 * Handler message codes; removing messages by code cancels a pending hide or a posted refresh
	 * without touching the other.
	 */
	private static final int 			MSG_HIDE_CONTROL_BAR = 1;
	private static final int 			MSG_REFRESH_COMPONENTS = 2;

	/**
	 * Defaults in milliseconds for the auto-hide delay and for each rewind/forward click; styled
	 * attributes or setters can replace them.
	 */
	protected static final int DEFAULT_HIDE_CONTROL_BARS_DELAY = 3000;
	protected static final int DEFAULT_FAST_FORWARD_REWIND_OFFSET = 10000;

	public static final String TAG = "CommonVideoController";

	/**
	 * Returning true means the listener handled the retry; false, or no listener at all, makes
	 * retry() fall back to resumeMedia.
	 */
	public interface OnRetryListener {
		boolean onRetry(CommonVideoController controller);
	}

	/**
	 * Optional callbacks, each fired after the matching VideoController hook has run; loading is
	 * reported when the controller state changes to loading.
	 */
	public interface onBuryClickListener{

		//播放恢复
		void onPlayResume();

		//播放暂停
		void onPlayPause();

		//点击快进，后退
		void onPlaySeek();

		//播放重置
		void onPlayReset();

		//播放结束
		void onPlayCompletion();

		//loading
		void onPlayLoading();

	}

	/**
	 * Receives volume changes from vertical scrolling as a percent clamped to 0..1, plus that
	 * percent times the maximum volume, truncated to an int.
	 */
	public interface OnControllerTouchLinstener{
		void onScrollVertically(float percent, int value);
	}



	public interface OnControllerAdvertLinstener{
		void onClickAdvert();
	}


	/**
	 * Told after togglePauseResume has paused or resumed the media.
	 */
	public interface OnClickPlayButtonListener{
		void onClickToPause();
		void onClickToResum();
	}

	private OnRetryListener					mOnRetryListener;
	private	OnControllerTouchLinstener mControllerTouchLinstener;
	private OnControllerAdvertLinstener mControllerAdvertLinstener;
	private OnClickPlayButtonListener mOnClickPlayButtonListener;

	public onBuryClickListener mBuryClickListener;

	/**
	 * Set by onControllerStateChanged: true on entering the error state, false on entering loading
	 * or playback, and left as it is for any other state.
	 */
	public boolean isError = false;

	public boolean ismIsPlayAdvertment() {
		return mIsPlayAdvertment;
	}

	public void setmIsPlayAdvertment(boolean mIsPlayAdvertment) {
		this.mIsPlayAdvertment = mIsPlayAdvertment;
	}

	private boolean mIsPlayAdvertment = false;



	/**
	 * Gesture bit masks, combined with | for setSupportedGestures; GESTURE_ALL is 0xFF, which sets
	 * these five bits and three higher ones.
	 */
	public static final int			GESTURE_NONE					= 0x0;
	public static final int			GESTURE_DOUBLE_CLICK_PAUSE		= 0x1;
	public static final int			GESTURE_PINCH_FULL_SCREEN		= 0x1 << 1;
	public static final int			GESTURE_SCROLL_HORIZONTAL_SEEK	= 0x1 << 2;
	public static final int			GESTURE_SCROLL_VERTICAL_VOLUME	= 0x1 << 3;
	public static final int			GESTURE_SCROLL_VERTICAL_BRIGHTNESS = 0x1 << 4;
	public static final int			GESTURE_ALL						= 0xFF;

	/**
	 * CommonVideoController's own flags
	 */

	protected static final FlagsManager FLAGS 						= new FlagsManager();

	/**
	 * Every flag below comes from the one shared FLAGS manager and is used as a bit mask on
	 * mCurrentFlags. FLAG_INITIALIZED is set on every refresh, so its first appearance marks the
	 * first refresh.
	 */
	protected static final int		FLAG_INITIALIZED				= FLAGS.next();

	/**
	 * FLAG_TRUE is set and FLAG_FALSE cleared on every refresh, so tag rules can use them as
	 * constant conditions.
	 */
	protected static final int		FLAG_TRUE						= FLAGS.next("true");
	protected static final int		FLAG_FALSE						= FLAGS.next("false");
	protected static final int		FLAG_IN_DEBUG_MODE				= FLAGS.next("debug");
	protected static final int		FLAG_IN_IDLE_STATE				= FLAGS.next("idle");
	protected static final int		FLAG_IN_LOADING_STATE			= FLAGS.next("loading");
	protected static final int		FLAG_IN_ERROR_STATE				= FLAGS.next("error");
	protected static final int		FLAG_IN_PLAYBACK_STATE			= FLAGS.next("playback");
	protected static final int		FLAG_IS_PLAYING					= FLAGS.next("playing");
	protected static final int		FLAG_IS_BUFFERING				= FLAGS.next("buffering");
	protected static final int		FLAG_IS_COMPLETED				= FLAGS.next("completed");
	protected static final int		FLAG_IS_LIVE					= FLAGS.next("live");
	protected static final int		FLAG_IS_MBR						= FLAGS.next("multi_bitrate");
	protected static final int		FLAG_IS_CC_DETECTED				= FLAGS.next("has_cc");
	protected static final int		FLAG_IS_MULTI_AUDIO				= FLAGS.next("multi_audio");
	protected static final int		FLAG_IS_FULLSCREEN				= FLAGS.next("full");
	protected static final int		FLAG_IS_SUPPORT_FULLSCREEN_CONTROLS	= FLAGS.next("support_full");
	protected static final int		FLAG_IS_LANDSCAPE				= FLAGS.next("land");
	protected static final int		FLAG_IS_EXPANDED				= FLAGS.next("expanded");
	protected static final int		FLAG_IS_CONNECTION_ENABLED		= FLAGS.next("connection");

	/**
	 * Flags
	 */

	private boolean				mSupportFullscreenControls;
	/**
	 * When true, an enabled media connection counts as a reason to keep the bars shown; see
	 * setKeepControlBar.
	 */
	private boolean				mKeepControlBarsWhenMediaConnectionEnabled;
	/**
	 * Gates the debug toggle gesture and the debug render timer; off by default.
	 */
	private boolean				mDebugViewEnabled = false;

	/**
	 * Milliseconds before shown bars hide; 0 or less means setHideControlBarLater never arms the
	 * hide.
	 */
	private int					mHideControlBarsDelay;
	private int					mUpdatePositionInterval;
	/**
	 * Milliseconds moved by each rewind or forward click; the setter rejects values of 0 or less.
	 */
	private int					mFastForwardRewindOffset;
	/**
	 * GESTURE_* bit set; besides configuring the detector it is read in onScrollVertically to
	 * choose between volume and brightness.
	 */
	private int					mSupportedGestures;

	/**
	 * Null until getTimeFormat creates the default format, or until setTimeFormat is called.
	 */
	private MediaTimeFormat		mMediaTimeFormat;
	private MediaGestureDetector mMediaGestureDetector;

	/**
	 * Popups for the gesture feedback; volume and fast-seek share one gesture strategy instance.
	 */
	private CommonGesturePopupLayout mGestureVolumePopWindow;
	private CommonGesturePopupLayout mGestureBrightnessPopWindow;
	private CommonGesturePopupLayout mGestureFastSeekPopWindow;


	/**
	 * While the bars are shown, a press or move cancels the pending auto-hide and lifting the
	 * finger re-arms it, so the bars stay up for the full delay after the last touch. The
	 * detector's testDebug sees every event first. Returning true whatever super returns reports
	 * every event as handled to the parent.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		int action = ev.getAction();
		mMediaGestureDetector.testDebug(this, ev);
		if (mShowingControlBar) {
			switch (action) {
				case MotionEvent.ACTION_DOWN:
				case MotionEvent.ACTION_MOVE:
					setHideControlBarLater(false);
					break;
				case MotionEvent.ACTION_UP:
				case MotionEvent.ACTION_CANCEL:
					setHideControlBarLater(true);
					break;
			}
		}
		super.dispatchTouchEvent(ev);
		return true;
	}

	/**
	 * Installed on the bound VideoView by onBindVideoView, so touches on the video surface reach
	 * the same gesture detector as touches on the controller.
	 */
	private final View.OnTouchListener mOnTouchListener = new View.OnTouchListener() {

		@SuppressLint("ClickableViewAccessibility")
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// pass to our GestureDetector
			return mMediaGestureDetector.onContainerTouchEvent(v, event);
		}
	};

	/**
	 * Maps detected gestures to controller actions. One ScrollHelper is shared by horizontal and
	 * vertical scrolls and is reset when either kind of scroll finishes.
	 */
	private final MediaGestureDetector.OnMediaGestureListener mOnMediaGestureListener
			= new MediaGestureDetector.OnMediaGestureListener() {
		// A drag across the full width or height changes the value by its factor: the whole range
		// for volume and brightness, 10% of the seek range, or 50% when live.
		private static final float FACTOR_SCROLL_VOLUME = 1f;
		private static final float FACTOR_SCROLL_BRIGHTNESS = 1f;
		private static final float FACTOR_SCROLL_SEEK = 0.1f;
		private static final float FACTOR_SCROLL_SEEK_LIVE = 0.5f;
		private final MediaGestureDetector.ScrollHelper mScrollHelper = new MediaGestureDetector.ScrollHelper();

		// The debug toggle does nothing unless setDebugViewEnabled(true) was called.
		@Override
		public void onDebug() {
			if (mDebugViewEnabled) {
				switchDebugMode(!isInDebugMode());
			}
		}

		// A single tap toggles the bars; showing them also arms the auto-hide.
		@Override
		public boolean onClick() {
			if (mShowingControlBar) {
				hideControlBar();
			} else {
				showControlBar();
			}
			return true;
		}

		// Acts only in the playback state, then shows the bars with the auto-hide armed.
		@Override
		public boolean onDoubleClick() {
			if (isInPlaybackState()) {
				togglePauseResume();
				showControlBar();
			}
			return true;
		}

		// A pinch with inOrOut true leaves fullscreen; with false it enters fullscreen.
		@Override
		public boolean onPinch(boolean inOrOut) {
			setFullScreen(!inOrOut);
			return true;
		}

		// Starts from the current seek percent and adds factor × offset / width, e.g. width 1000
		// and offset 200 give 0.1 × 200 / 1000 = 0.02 for on-demand media and 0.5 × 200 / 1000 =
		// 0.1 when live. The popup gets the target position (scroll percent × duration) and the
		// current position; the drag is only tracked here, and the seek happens in
		// onFinishScrollHorizontally.
		@Override
		public void onScrollHorizontally(int area, int orientation, int offset) {
			if (!isInPlaybackState()) {
				return;
			}

			int width = getWidth();
			// Before layout the width is 0, and dividing by it would make the offset percent
			// infinite or NaN.
			if (width <= 0) {
				return;
			}

			DataType.SeekRange range = getSeekRange();
			final float factorPercent = (isLive() ? FACTOR_SCROLL_SEEK_LIVE : FACTOR_SCROLL_SEEK);
			float percent = mSeekState.percent;
			float offsetPercent = (factorPercent * offset / width);
			// Current position relative to the start of the seek range, or the absolute position
			// when no range is known.
			long current = getCurrentPosition() - (range != null ? range.beginTime : 0);
			mScrollHelper.scroll(orientation, percent, offsetPercent);
			long seekPosition = (long) (mScrollHelper.getScrollPercent() * getDuration());
			mGestureFastSeekPopWindow.notifyUiChanged(CommonVideoController.this, seekPosition, current, isLive());
			trackSeekGroupDragging(null, mScrollHelper.getScrollPercent());
			// Passing false cancels the auto-hide for as long as the scroll goes on.
			showControlBar(false, true);
		}

		// Seeks only if the helper recorded a scroll, but always resets the helper and dismisses
		// the popup so the next scroll starts fresh.
		@Override
		public void onFinishScrollHorizontally(int area) {
			if (mScrollHelper.isStarted()) {
				finishSeekGroupDragging(mScrollHelper.getScrollPercent());
			}
			mScrollHelper.reset();
			mGestureFastSeekPopWindow.dismissPopup();
		}

		// Area choice traced: with both bits set, area 1 drives volume, area 3 drives brightness
		// and any other area does nothing; with only the volume bit, every area drives volume;
		// with only the brightness bit, every area drives brightness.
		@Override
		public void onScrollVertically(int area, int orientation, int offset) {
			int height = getHeight();
			if (height <= 0) {
				return;
			}

			final boolean volume = ((mSupportedGestures & GESTURE_SCROLL_VERTICAL_VOLUME) != 0);
			final boolean brightness = ((mSupportedGestures & GESTURE_SCROLL_VERTICAL_BRIGHTNESS) != 0);

			// When both are supported, touch area 1 controls volume and area 3 brightness.
			if (!brightness || (volume && area == 1)) {
				MediaVolumeManager volumeManager = MediaVolumeManager.getInstance();
				float percent = volumeManager.getVolumePercent();
				// Negating the offset makes a negative offset raise the value; e.g. height 1000
				// and offset -250 add 0.25 to the current volume percent.
				float offsetPercent = (FACTOR_SCROLL_VOLUME * (-offset) / height);
				mScrollHelper.scroll(-orientation, percent, offsetPercent);
				volumeManager.setVolumePercent(mScrollHelper.getScrollPercent(), false);

				if (mControllerTouchLinstener != null){
					// The helper's percent can fall outside 0..1, so it is clamped before
					// reporting; e.g. 0.5 with a maximum volume of 15 reports 7.
					float value = Math.max(Math.min(mScrollHelper.getScrollPercent(), 1), 0);
					mControllerTouchLinstener.onScrollVertically(value, (int) (value * volumeManager.getMaxVolume()));
				}

			} else if (!volume || area == 3) {
				MediaBrightnessManager brightnessManager = MediaBrightnessManager.getInstance();
				float percent = brightnessManager.getBrightnessPercent();
				float offsetPercent = (FACTOR_SCROLL_BRIGHTNESS * (-offset) / height);
				mScrollHelper.scroll(-orientation, percent, offsetPercent);
				brightnessManager.setBrightness(getContext(), mScrollHelper.getScrollPercent());
				mGestureBrightnessPopWindow.notifyUiChanged(CommonVideoController.this, mScrollHelper.getScrollPercent());
			}
		}

		// Both popups are dismissed because the scroll that finished could have driven either one.
		@Override
		public void onFinishScrollVertically(int area) {
			mScrollHelper.reset();
			mGestureVolumePopWindow.dismissPopup();
			mGestureBrightnessPopWindow.dismissPopup();
		}
	};

	/**
	 * Bars in registration order; every show and hide walks this list.
	 */
	private final ArrayList<ControlBar> 	mControlBars				= new ArrayList<>();
	/**
	 * The caller's last request to setKeepControlBar, kept so it can be recombined when selecting
	 * or the connection changes.
	 */
	private boolean mRequestedKeepControlBar;
	/**
	 * The effective keep state; while true, hideControlBar returns without hiding.
	 */
	private boolean mComputedKeepControlBar;
	private boolean mSelecting;
	/**
	 * Mirrors whether a delayed hide message is armed; setHideControlBarLater acts only when this
	 * changes.
	 */
	private boolean mHideControlBarLater							= false;
	protected boolean mShowingControlBar;

	/**
	 * One SeekState object shared by scroll gestures, seek providers, multi-click seeking and
	 * updateSeekState; observers receive this same instance on every notification.
	 */
	private final SeekState													mSeekState					= new SeekState();
	private final ArrayList<SeekStateObserver> 					mSeekStateObservers			= new ArrayList<>();
	/**
	 * Any state other than 0, 1 or 2 is ignored.
	 */
	private final SeekStateProvider.OnSeekStateChangeListener		mOnSeekStateChangeListener	= new SeekStateProvider.OnSeekStateChangeListener() {
		@Override
		public void onSeekStateChanged(SeekStateProvider provider, int state) {
			float percent = provider.getPercent();
			switch (state) {
				case 0:
					// dragging finished
					finishSeekGroupDragging(percent);
					break;

				case 1:
				case 2:
					// dragging in progress
					trackSeekGroupDragging(provider, percent);
					break;
			}
		}
	};

	private final ArrayList<Selector> mSelectors = new ArrayList<>();
	/**
	 * While a selector reports selecting, mSelecting keeps the bars shown; recomputing with
	 * mRequestedKeepControlBar leaves the caller's own request intact.
	 */
	private final Selector.OnSelectorChangeListener
			mOnSelectorChangeListener = new Selector.OnSelectorChangeListener() {
		@Override
		public void onStartSelecting(Selector selector) {
			mSelecting = true;
			setKeepControlBar(mRequestedKeepControlBar);
		}

		@Override
		public void onFinishSelecting(Selector selector) {
			mSelecting = false;
			setKeepControlBar(mRequestedKeepControlBar);
		}
	};

	/**
	 * Selector choices are forwarded straight to the VideoController switching methods.
	 */
	private final BitrateSelector.OnBitrateChangeListener mOnBitrateChangeListener
			= new BitrateSelector.OnBitrateChangeListener() {
		@Override
		public void onBitrateSelected(DataType.IdBitrate idBitrate) {
			switchBitrate(idBitrate);
		}

		@Override
		public void onBandwidthRangeSelected(int min, int max) {
			setBandwidthRange(min, max);
		}
	};

	private final ClosedCaptionSelector.OnClosedCaptionChangeListener
			mOnClosedCaptionChangeListener = new ClosedCaptionSelector.OnClosedCaptionChangeListener() {
		@Override
		public void onClosedCaptionSelected(int channelId) {
			switchClosedCaption(channelId);
		}
	};

	private final AudioStreamSelector.OnAudioStreamChangeListener
			mOnAudioStreamChangeListener = new AudioStreamSelector.OnAudioStreamChangeListener() {
		@Override
		public void onAudioStreamSelected(DataType.IdLanguage idLanguage) {
			switchAudioStream(idLanguage);
		}
	};

	private FullScreenSystemUiControlBar mFullScreenSystemUiControlBar;

	private final ArrayList<DebugRender>	mDebugRenders				= new ArrayList<>();
	/**
	 * Each update pushes one debug string to every render; the returned value, 1000 ms while
	 * rendering is possible and -1 otherwise, is handed back to HandlerTimer.
	 */
	private final HandlerTimer mDebugTimer = new HandlerTimer() {
		private static final long INTERVAL_DEBUG = 1 * 1000L;

		@Override
		protected long onUpdate() {
			if (!canUpdateDebugRenders()) {
				return -1;
			}

			String information = getDebugInformation();
			for (DebugRender render : mDebugRenders) {
				render.setDebugInformation(information);
			}
			return INTERVAL_DEBUG;
		}
	};

	/**
	 * Turns a burst of rewind/forward clicks into one seek: clicks move a private offset and track
	 * the drag, and only the end of the burst seeks.
	 */
	private final MultiClickDetector mFRMultiClickDetector  = new MultiClickDetector() {
		private long mOffset;
		private long mDuration;
		private boolean mStarted;

		@Override
		protected void onStartMultiClick() {
			boolean started = false;
			if (isInPlaybackState()) {
				long duration;
				DataType.SeekRange range = getSeekRange();
				if (range != null && (duration = range.endTime - range.beginTime) > 0) {
					started = true;
					mOffset = getCurrentPosition() - range.beginTime;
					mDuration = duration;
				}
			}
			mStarted = started;
		}

		@Override
		protected void onSingleClick(int offset) {
			if (mStarted) {
				mOffset = Math.min(Math.max(mOffset + offset, 0), mDuration);
				float percent = (mOffset * 1f / mDuration);
				trackSeekGroupDragging(null, percent);
			}
		}

		@Override
		protected void onFinishMultiClick() {
			// Clears mStarted before seeking, so a second finish in the same burst does not seek
			// again.
			if (mStarted) {
				onCancelMultiClick();
				float percent = (mOffset * 1f / mDuration);
				finishSeekGroupDragging(percent);
			}
		}

		@Override
		protected void onCancelMultiClick() {
			mStarted = false;
		}
	};

	/**
	 * Shared listener for views passed to bindOnClickListener; subclasses react in
	 * onClickBoundView.
	 */
	private final View.OnClickListener	mOnClickListener			= new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			onClickBoundView(v);
		}
	};

	/**
	 * Handler
	 */
	@SuppressWarnings("Convert2Lambda")
	private final Handler	mHandler							= new Handler(new Handler.Callback() {
		// Unknown codes return false, so the Handler passes them on to its own handleMessage.
		@Override
		public boolean handleMessage(Message msg) {
			boolean handled = true;
			switch (msg.what) {
				case MSG_HIDE_CONTROL_BAR:
					 hideControlBar();
					break;

				case MSG_REFRESH_COMPONENTS:
					refreshComponents();
					break;

				default:
					handled = false;
					break;
			}
			return  handled;
		}
	});

	/**
	 * Tags
	 */

	private String mViewTagsLabel;
	/**
	 * Tag strings keyed by view id, filled from the tags configuration or by addBuiltInTag.
	 */
	private SparseArray<String> mBuiltInTags = new SparseArray<>();

	/**
	 * Installed on the ViewGroup itself; it feeds the scanner first and then forwards to any
	 * listener an outside caller set.
	 */
	private ViewGroup.OnHierarchyChangeListener mOnHierarchyChangeListener = new ViewGroup.OnHierarchyChangeListener() {
		@Override
		public void onChildViewAdded(View parent, View child) {
			mHierarchyScanner.onChildViewAdded(parent, child);
			if (mOnHierarchyChangeListener_Stub != null) {
				mOnHierarchyChangeListener_Stub.onChildViewAdded(parent, child);
			}
		}

		@Override
		public void onChildViewRemoved(View parent, View child) {
			mHierarchyScanner.onChildViewRemoved(parent, child);
			if (mOnHierarchyChangeListener_Stub != null) {
				mOnHierarchyChangeListener_Stub.onChildViewRemoved(parent, child);
			}
		}
	};

	/**
	 * Classifies each descendant as it is added or removed; one view can match several interfaces
	 * and is registered for each.
	 */
	private final HierarchyScanner mHierarchyScanner = new HierarchyScanner(){
		@Override
		public void onDescendantViewAdded(View view) {
			if (view instanceof ControlBar) {
				addControlBar((ControlBar) view);
			}
			if (view instanceof VideoController.Selector) {
				addSelector((VideoController.Selector) view);
			}
			if (view instanceof SeekStateObserver) {
				addSeekStateObserver((SeekStateObserver) view);
			}
			if (view instanceof SeekStateProvider) {
				addSeekStateProvider((SeekStateProvider) view);
			}
			if (view instanceof VideoController.DebugRender) {
				addDebugRender((VideoController.DebugRender) view);
			}

			// The built-in tag is parsed before the view's own tag, so for visible, checked and
			// enabled a key found in both ends with the view tag's rule, and a second onclick
			// replaces the first listener.
			String builtInTag = getBuiltInTag(view.getId());
			TagsParser.parse(view, builtInTag, mTagsCallback);
			String viewTag = TagsParser.getViewTag(view, mViewTagsLabel);
			TagsParser.parse(view, viewTag, mTagsCallback);
			// Once a refresh has run, a late view gets its rules applied at once with every bit
			// marked changed; before that, the first refresh covers it.
			if (getFlags(FLAG_INITIALIZED)) {
				TagProperties p = getTagProperties(view);
				if (p != null) {
					p.setFlags(view, mCurrentFlags, -1);
				}
			}
		}

		@Override
		public void onDescendantViewRemoved(View view) {
			if (view instanceof ControlBar) {
				removeControlBar((ControlBar) view);
			}
			if (view instanceof Selector) {
				removeSelector((Selector) view);
			}
			if (view instanceof SeekStateObserver) {
				removeSeekStateObserver((SeekStateObserver) view);
			}
			if (view instanceof SeekStateProvider) {
				removeSeekStateProvider((SeekStateProvider) view);
			}
			if (view instanceof DebugRender) {
				removeDebugRender((DebugRender) view);
			}

			// Removed views lose their text bindings and tag rules, so later commits and refreshes
			// no longer touch them.
			unbindText(view);
			removeTagProperties(view);
		};
	};

	/**
	 * Only the keys onclick, text, visible, checked and enabled are acted on; any other key is
	 * ignored.
	 */
	private final TagsParser.Callback mTagsCallback = new TagsParser.Callback() {
		@Override
		public void onDetected(View v, String key, String value) {
			if ("onclick".equals(key)) {
				bindClickFunction(v, value);
			} else if ("text".equals(key)) {
				bindText(v, value);
			}
		}

		@Override
		public void onDetected(View v, String key, TagsParser.TagsValue value) {
			if ("visible".equals(key)) {
				// getTagProperties creates the entry on first use, so only views carrying one of
				// these keys get an entry.
				getTagProperties(v).visible = new FlagsManager.FlagsPair(FLAGS, value);
			} else if ("checked".equals(key)) {
				getTagProperties(v).checked = new FlagsManager.FlagsPair(FLAGS, value);
			} else if ("enabled".equals(key)) {
				getTagProperties(v).enabled = new FlagsManager.FlagsPair(FLAGS, value);
			}
		}

		@Override
		public void onParseFailed(String type, String value, String source) {
			if (MediaLog.isLoggingEnabled()) {
				MediaLog.e(TAG, String.format("Failed to parse %s '%s' in tag '%s'", type, value, source));
			}
		}
	};

	/**
	 * The listener set through setOnHierarchyChangeListener; it is stored here because the
	 * internal listener must stay installed on the ViewGroup.
	 */
	private ViewGroup.OnHierarchyChangeListener mOnHierarchyChangeListener_Stub; // ViewGroup's

	public CommonVideoController(Context context) {
		super(context);
		initialize(context, null);
	}

	public CommonVideoController(Context context, AttributeSet attrs) {
		super(context, attrs);
		initialize(context, attrs);
	}

	public CommonVideoController(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initialize(context, attrs);
	}

	@SuppressLint("InflateParams")
	private void initialize(Context context, AttributeSet attrs) {
		// The volume and brightness singletons are created first, because the scroll gestures read
		// them through getInstance.
		MediaVolumeManager.createInstance(context);
		MediaBrightnessManager.createInstance(context, false);

		// Defaults go in before initStyleable, which only overrides the attributes present in the
		// layout.
		mSupportFullscreenControls			= true;
		mKeepControlBarsWhenMediaConnectionEnabled = true;
		mHideControlBarsDelay			= DEFAULT_HIDE_CONTROL_BARS_DELAY;
		mUpdatePositionInterval			= 500;
		mFastForwardRewindOffset		= DEFAULT_FAST_FORWARD_REWIND_OFFSET;
		mSupportedGestures				= GESTURE_ALL;

		initStyleable(context, attrs);

		// Create gesture popups

		CommonGesturePopupLayout.CommonGestureStrategy gestureStrategy = new CommonGesturePopupLayout.CommonGestureStrategy();
		mGestureVolumePopWindow = (CommonGesturePopupLayout) CommonPopupLayout.from(context, R.layout.m_gesture_popup_volume);
		mGestureVolumePopWindow.setGestureStrategy(gestureStrategy);
		mGestureBrightnessPopWindow = (CommonGesturePopupLayout) CommonPopupLayout.from(context, R.layout.m_gesture_popup_brightness);

		mGestureFastSeekPopWindow = (CommonGesturePopupLayout) CommonPopupLayout.from(context, R.layout.m_gesture_popup_fast_seek);
		mGestureFastSeekPopWindow.setGestureStrategy(gestureStrategy);


		// The detector has to exist before setSupportedGestures, which configures it through the
		// field.
		mMediaGestureDetector = new MediaGestureDetector(context);
		mMediaGestureDetector.setOnGestureListener(mOnMediaGestureListener);
		setSupportedGestures(mSupportedGestures);
		// Calls super directly because this class's override only stores the outside listener.
		super.setOnHierarchyChangeListener(mOnHierarchyChangeListener);
	}



	private void initStyleable(Context context, AttributeSet attrs) {
		// Without attributes the defaults from initialize are kept.
		if (attrs != null) {
			TypedArray array = context.obtainStyledAttributes(attrs
					, R.styleable.M_CommonVideoController, 0, 0);

			mHideControlBarsDelay = array.getInt(
					R.styleable.M_CommonVideoController_m_hideControlBarsDelay
					, mHideControlBarsDelay);

			mUpdatePositionInterval = array.getInt(
					R.styleable.M_CommonVideoController_m_updatePositionInterval
					, mUpdatePositionInterval);

			mFastForwardRewindOffset = array.getInt(
					R.styleable.M_CommonVideoController_m_fastForwardRewindOffset
					, mFastForwardRewindOffset);

			mSupportedGestures = array.getInt(
					R.styleable.M_CommonVideoController_m_supportedGestures
					, mSupportedGestures);

			// -1 marks a missing tags configuration resource, in which case no tags are loaded.
			int configId = array.getResourceId(
					R.styleable.M_CommonVideoController_m_tagsConfig, -1);
			if (configId != -1) {
				boolean cache = array.getBoolean(
						R.styleable.M_CommonVideoController_m_cacheTagsConfig
						, false);
				// cache mode: 2 with cache, 1 without
				initTags(context, configId, cache ? 2 : 1);
			}

			// A TypedArray has to be recycled once its values have been read.
			array.recycle();
		}
	}

	/**
	 * A null configuration leaves the previous label and built-in tags in place.
	 */
	private void initTags(Context ctx, int id, int mode) {
		TagsConfiguration configuration = TagsConfiguration.load(ctx, id, mode);
		if (configuration != null) {
			mViewTagsLabel = configuration.getViewTagsLabel();
			mBuiltInTags = configuration.getTags();
		}
	}

	/**
	 * The first refresh runs after inflation, once the scanner has seen the inflated children, and
	 * it sets FLAG_INITIALIZED.
	 */
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		refreshComponents();
	}

	/**
	 * Refresh components now.
	 */
	public void refreshComponents() {
		// Cancels any posted refresh, since this one makes it redundant.
		mHandler.removeMessages(MSG_REFRESH_COMPONENTS);
		onRefreshComponents();
	}

	/**
	 * Refresh components later.
	 */
	public void postRefreshComponents() {
		// Several posts made before the Handler runs result in a single refresh.
		mHandler.removeMessages(MSG_REFRESH_COMPONENTS);
		mHandler.sendEmptyMessage(MSG_REFRESH_COMPONENTS);
	}

	/**
	 * Find the first CommonVideoController from the given view hierarchy.
	 *
	 * @param root the view hierarchy parent
	 * @return the first CommonVideoController in the given hierarchy, or null
	 */
	public static CommonVideoController find(Activity root) {
		return (root != null ? find(root.getWindow().getDecorView()) : null);
	}

	/**
	 * Depth-first search in child order; the root itself is checked first and the first match
	 * found is returned.
	 */
	public static CommonVideoController find(View root) {
		if (root != null) {
			if (root instanceof CommonVideoController) {
				return (CommonVideoController) root;
			}
			if (root instanceof ViewGroup) {
				ViewGroup container = (ViewGroup) root;
				final int count = container.getChildCount();
				for (int i = 0; i < count; i++) {
					View child = container.getChildAt(i);
					CommonVideoController controller = find(child);
					if (controller != null) {
						return controller;
					}
				}
			}
		}
		return null;
	}

	/**
	 * Sets whether the {@link VideoController} supports to show and update the
	 * fullscreen controls.
	 * @param support supported or not
	 */
	public void setSupportFullScreenControls(boolean support) {
		// A refresh only happens when the value actually changes.
		if (mSupportFullscreenControls != support) {
			mSupportFullscreenControls = support;
			refreshComponents();
		}
	}

	public void setKeepControlBarsWhenMediaConnectionEnabled(boolean keep) {
		if (mKeepControlBarsWhenMediaConnectionEnabled != keep) {
			mKeepControlBarsWhenMediaConnectionEnabled = keep;
			// Recomputes the effective keep state with the caller's last request.
			setKeepControlBar(mRequestedKeepControlBar);
		}
	}

	/**
	 * Sets the offset milliseconds for fast-forward or rewind.
	 *
	 * @param offsetMs an offset time in milliseconds
	 */
	public void setFastForwardRewindOffset(int offsetMs) {
		if (offsetMs <= 0) {
			throw new IllegalArgumentException("Offset must greater than 0.");
		}
		mFastForwardRewindOffset = offsetMs;
	}

	/**
	 * Sets the supported gestures by {@link MediaGestureDetector}.
	 *
	 * @param gesture the gestures flags
	 */
	public void setSupportedGestures(int gesture) {
		// Vertical scrolling is enabled when either the volume bit or the brightness bit is set.
		mSupportedGestures = gesture;
		MediaGestureDetector detector = mMediaGestureDetector;
		detector.setDoubleClickSupported((gesture & GESTURE_DOUBLE_CLICK_PAUSE) != 0);
		detector.setPinchSupported((gesture & GESTURE_PINCH_FULL_SCREEN) != 0);
		detector.setScrollHorizontallySupported((gesture & GESTURE_SCROLL_HORIZONTAL_SEEK) != 0);
		detector.setScrollVerticallySupported((gesture & GESTURE_SCROLL_VERTICAL_VOLUME) != 0
				|| (gesture & GESTURE_SCROLL_VERTICAL_BRIGHTNESS) != 0);
	}

	public void addSupportedGestures(int gesture) {
		setSupportedGestures(mSupportedGestures | gesture);
	}

	public void removeSupportedGestures(int gesture) {
		setSupportedGestures(mSupportedGestures & ~gesture);
	}

	/**
	 * Rejecting null means getTimeFormat never has to replace an explicit null.
	 */
	public void setTimeFormat(MediaTimeFormat format) throws NullPointerException {
		if (format == null) {
			throw new NullPointerException("Format must not be null.");
		}
		mMediaTimeFormat = format;
	}

	/**
	 * Creates the default format on first use.
	 */
	public MediaTimeFormat getTimeFormat() {
		if (mMediaTimeFormat == null) {
			mMediaTimeFormat = new CommonMediaTimeFormat();
		}
		return mMediaTimeFormat;
	}

	public void showLoading() {
		// 2: loading state
		setControllerState(2);
	}

	/**
	 * The text is committed before the state changes, so the views show it when the loading state
	 * applies.
	 */
	public void showLoading(CharSequence loadingText) {
		editTexts().setLoadingText(loadingText).commit();
		showLoading();
	}

	public void showMessage() {
		// 1: message state
		setControllerState(1);
	}

	public void showMessage(CharSequence messageText) {
		editTexts().setMessageText(messageText).commit();
		showMessage();
	}

	public void setDebugViewEnabled(boolean enabled) {
		mDebugViewEnabled = enabled;
	}

	@Override
	@SuppressLint("ClickableViewAccessibility")
	public boolean onTouchEvent(MotionEvent event) {
		// Touches on the controller itself go to the same detector the video view's listener uses.
		return mMediaGestureDetector.onTouchEvent(this, event);
	}

	public void setVolumePercent(float percent){
		MediaVolumeManager volumeManager = MediaVolumeManager.getInstance();
		volumeManager.setVolumePercent(percent, false);
	}

	public float getVolumePercent(){
		MediaVolumeManager volumeManager = MediaVolumeManager.getInstance();
		return volumeManager.getVolumePercent();
	}


	@Override
	@SuppressLint("ClickableViewAccessibility")
	protected void onBindVideoView(VideoView view) {
		super.onBindVideoView(view);
		// Binding and unbinding keep the video view's touch listener paired with this controller.
		view.setOnTouchListener(mOnTouchListener);
	}

	@Override
	@SuppressLint("ClickableViewAccessibility")
	protected void onUnbindVideoView() {
		VideoView view = mVideoView;
		if (view != null) {
			view.setOnTouchListener(null);
		}
		super.onUnbindVideoView();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// mBuryClickListener is optional; screens that do not count plays leave it unset.
		if (mBuryClickListener != null) {
			mBuryClickListener.onPlayResume();
		}
		refreshComponents();
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (mBuryClickListener != null) {
			mBuryClickListener.onPlayPause();
		}
		refreshComponents();
	}

	@Override
	protected void onSeek(long position) {
		super.onSeek(position);
		if (mBuryClickListener != null) {
			mBuryClickListener.onPlaySeek();
		}
		refreshComponents();
	}

	@Override
	protected void onSeekLive() {
		super.onSeekLive();
		refreshComponents();
	}

	@Override
	protected void onSeekCompleted() {
		super.onSeekCompleted();
		refreshComponents();
	}

	@Override
	protected void onCompletion() {
		super.onCompletion();
		if (mBuryClickListener != null) {
			mBuryClickListener.onPlayCompletion();
		}
		refreshComponents();
	}

	@Override
	protected void onReset(boolean keepConnections) {
		super.onReset(keepConnections);
		if (mBuryClickListener != null) {
			mBuryClickListener.onPlayReset();
		}
		// Resets each registered selector after the reset; this hook does not refresh.
		for (Selector selector : mSelectors) {
			selector.onReset();
		}
	}

	@Override
	protected void onPositionUpdate(long position) {
		// Position ticks only recompute the seek texts, not the flags.
		updateSeekState(position);
	}

	@Override
	protected void onBitrateLoaded(List<DataType.IdBitrate> bitrates, int initialBitrate) {
		super.onBitrateLoaded(bitrates, initialBitrate);
		for (Selector selector : mSelectors) {
			if (selector instanceof BitrateSelector) {
				BitrateSelector bs = (BitrateSelector) selector;
				bs.onBitrateLoaded(bitrates, initialBitrate);
			}
		}
		// The refresh is posted, so loading several kinds of track in a row refreshes once.
		postRefreshComponents();
	}

	@Override
	protected void onAudioStreamLoaded(List<DataType.IdLanguage> audioStreams, int initialId) {
		super.onAudioStreamLoaded(audioStreams, initialId);
		for (Selector selector : mSelectors) {
			if (selector instanceof AudioStreamSelector) {
				AudioStreamSelector as = (AudioStreamSelector) selector;
				as.onAudioStreamsLoaded(audioStreams, initialId);
			}
		}
		postRefreshComponents();
	}

	@Override
	protected void onClosedCaptionDetected(int trackId) {
		super.onClosedCaptionDetected(trackId);
		for (Selector selector : mSelectors) {
			if (selector instanceof ClosedCaptionSelector) {
				ClosedCaptionSelector cs = (ClosedCaptionSelector) selector;
				cs.onClosedCaptionDetected(trackId);
			}
		}
		postRefreshComponents();
	}

	/**
	 * Only the selectors are told; no refresh is posted here.
	 */
	@Override
	protected void onClosedCaptionSwitched(int trackId) {
		super.onClosedCaptionSwitched(trackId);
		for (Selector selector : mSelectors) {
			if (selector instanceof ClosedCaptionSelector) {
				ClosedCaptionSelector cs = (ClosedCaptionSelector) selector;
				cs.onClosedCaptionSwitched(trackId);
			}
		}
	}

	@Override
	protected void onDebugModeChanged(boolean enabled) {
		super.onDebugModeChanged(enabled);
		refreshComponents();
		// Enabling starts the debug timer if renders are registered; disabling relies on the
		// timer's own check to stop updates.
		if (enabled) {
			startUpdateDebugRenders();
		}
	}

	@Override
	protected void onBufferStateChanged(boolean buffering) {
		super.onBufferStateChanged(buffering);
		refreshComponents();
	}

	@Override
	protected void onConnectionChanged(MediaConnection connection, boolean enabled) {
		super.onConnectionChanged(connection, enabled);
		// The connection state is part of the effective keep state, so it is recomputed before the
		// refresh.
		setKeepControlBar(mRequestedKeepControlBar);
		refreshComponents();
	}

	@Override
	protected void onConnectionStatusUpdated() {
		super.onConnectionStatusUpdated();
		refreshComponents();
	}

	@Override
	protected void onFullScreenChanged(boolean full) {
		super.onFullScreenChanged(full);
		refreshComponents();
	}

	/**
	 * The system UI bar is created and registered once, then only re-marked as supported;
	 * disabling leaves it registered but unsupported.
	 */
	@Override
	protected void onFullScreenSystemUiEnabled() {
		super.onFullScreenSystemUiEnabled();
		FullScreenSystemUiControlBar fullScreenSystemUiControlBar = mFullScreenSystemUiControlBar;
		if (fullScreenSystemUiControlBar == null) {
			fullScreenSystemUiControlBar = new FullScreenSystemUiControlBar(this);
			fullScreenSystemUiControlBar.setSupported(true);
			addControlBar(fullScreenSystemUiControlBar);
			mFullScreenSystemUiControlBar = fullScreenSystemUiControlBar;
		} else {
			fullScreenSystemUiControlBar.setSupported(true);
		}
	}

	@Override
	protected void onFullScreenSystemUiDisabled() {
		super.onFullScreenSystemUiDisabled();
		FullScreenSystemUiControlBar fullScreenSystemUiControlBar = mFullScreenSystemUiControlBar;
		if (fullScreenSystemUiControlBar != null) {
			fullScreenSystemUiControlBar.setSupported(false);
		}
	}

	@Override
	protected void onFullScreenSystemUiShown() {
		super.onFullScreenSystemUiShown();
		showControlBar();
	}

	@Override
	protected void onControllerStateChanged(int state) {
		super.onControllerStateChanged(state);
		// states: 2 loading, 4 error, 8 playback; isError holds until the media loads again
		if (state == 2) {
			isError = false;
			if (mBuryClickListener != null) {
				mBuryClickListener.onPlayLoading();
			}
		}else if (state == 8){
			isError = false;
		}else if (state == 4){
			isError = true;
		}
		refreshComponents();
	}

	@Override
	protected void onScreenOrientationChanged(boolean isLandscape) {
		super.onScreenOrientationChanged(isLandscape);
		refreshComponents();
	}

	/**
	 * Empty hook for views bound through bindOnClickListener.
	 */
	protected void onClickBoundView(View v) {}

	/**
	 * Callback when components should be refreshed.
	 */
	protected void onRefreshComponents() {
		// Rebuilds the flags from scratch and XORs them with the old ones, e.g. old 0b0110 and new
		// 0b0011 give changed 0b0101. FLAG_INITIALIZED shows up as changed only when the old flags
		// lacked it, which is the first refresh, and then every rule is reapplied.
		final int prevFlags = mCurrentFlags;
		mCurrentFlags = 0;
		onUpdateFlags();
		final int flags = mCurrentFlags;
		int changedFlags = (flags ^ prevFlags);
		final boolean firstTime = ((changedFlags & FLAG_INITIALIZED) != 0);

		if (firstTime) {
			// Always refresh every flag for the first time.
			changedFlags = -1;
		}
		if (changedFlags != 0) {
			// Refresh components if a change of flag is detected
			TagProperties properties;
			for (Map.Entry<View, TagProperties> entry
					: mTagProperties.entrySet()) {
				View view = entry.getKey();
				properties = entry.getValue();
				properties.setFlags(view, flags, changedFlags);
			}
		}

		// The seek state takes playback, completion and live from the fresh flags before it is
		// recomputed.
		SeekState seekState = mSeekState;
		seekState.playback = getFlags(FLAG_IN_PLAYBACK_STATE);
		seekState.completed = getFlags(FLAG_IS_COMPLETED);
		seekState.live = getFlags(FLAG_IS_LIVE);
		updateSeekState(getCurrentPosition());
	}

	/**
	 * A new bar is shown or hidden at once to match the current visibility, so it does not
	 * disagree with the bars already registered.
	 */
	public void addControlBar(ControlBar bar) {
		if (bar != null) {
			mControlBars.add(bar);
			if (!mShowingControlBar) {
				bar.hide(true);
			} else {
				bar.show(true);
			}
		}
	}

	public void removeControlBar(ControlBar bar) {
		if (bar != null) {
			mControlBars.remove(bar);
		}
	}

	/**
	 * Returns the live list, not a copy.
	 */
	public List<ControlBar> getControlBars() {
		return mControlBars;
	}

	public void setKeepControlBar(boolean keep) {
		mRequestedKeepControlBar = keep;
		// The bars are kept when the caller asks, while selecting, or when connection keeping is
		// on and a media connection is enabled.
		boolean computed = (keep
				|| mSelecting
				|| (mKeepControlBarsWhenMediaConnectionEnabled  && isMediaConnectionEnabled()));
		mComputedKeepControlBar = computed;
		if (computed) {
			showControlBar(false, true);
		} else if (mShowingControlBar) {
			// When nothing holds the bars up any more and they are shown, the normal delayed hide
			// is armed.
			setHideControlBarLater(true);
		}
	}

	public void showControlBar() {
		showControlBar(true, true);
	}

	protected void showControlBar(boolean hideLater, boolean animate) {
		// The auto-hide is updated even when the bars are already shown.
		setHideControlBarLater(hideLater);

		if (mShowingControlBar) return;

		showFromVideoView();

		// Bars are shown only if at least one reports it is showable; otherwise mShowingControlBar
		// stays false.
		boolean show = false;
		for (ControlBar bar : mControlBars) {
			if (bar.isShowable()) {
				show = true;
				break;
			}
		}
		if (show) {
			mShowingControlBar = true;
			for (ControlBar bar : mControlBars) {
				bar.show(animate);
			}
		}
	}

	public void hideControlBar() {
		hideControlBar(true);
	}

	protected void hideControlBar(boolean animate) {
		// Any pending auto-hide is cancelled first, even when the hide itself is then blocked by
		// the keep state.
		setHideControlBarLater(false);

		if (!mShowingControlBar || mComputedKeepControlBar) {
			return;
		}
		mShowingControlBar = false;
		for (ControlBar bar : mControlBars) {
			bar.hide(animate);
		}
	}

	/**
	 * True only when no direct child is VISIBLE; a controller without children counts as hideable.
	 */
	protected boolean canHideController() {
		boolean canHidden = true;
		int count = getChildCount();
		for (int i = 0; i < count; i++) {
			if (getChildAt(i).getVisibility() == View.VISIBLE) {
				canHidden = false;
				break;
			}
		}
		return canHidden;
	}

	protected void setHideControlBarLater(boolean later) {
		// Arming replaces any pending hide message, e.g. with the default 3000 ms the hide fires
		// 3000 ms after the last re-arm.
		if (mHideControlBarLater != later) {
			mHideControlBarLater = later;

			Handler handler = mHandler;
			handler.removeMessages(MSG_HIDE_CONTROL_BAR);
			if (later) {
				int delay = mHideControlBarsDelay;
				if (delay > 0) {
					handler.sendMessageDelayed(
							handler.obtainMessage(MSG_HIDE_CONTROL_BAR)
							, delay);
				}
			}
		}
	}

	/**
	 * Adds an {@link SeekStateObserver}.
	 *
	 * @param observer an observer to add
	 */
	public void addSeekStateObserver(SeekStateObserver observer) {
		if (observer != null) {
			// The current state is pushed before the observer is added, so a new observer can
			// render at once.
			observer.onStateChanged(mSeekState);
			mSeekStateObservers.add(observer);
		}
	}

	/**
	 * Removes the observer added by {@link #addSeekStateObserver} before.
	 *
	 * @param observer an observer to remove
	 */
	public void removeSeekStateObserver(SeekStateObserver observer) {
		if (observer != null) {
			mSeekStateObservers.remove(observer);
		}
	}

	public void addSeekStateProvider(SeekStateProvider provider) {
		if (provider != null) {
			// Each provider holds the one shared listener; removal sets it back to null.
			provider.setOnSeekStateChangeListener(mOnSeekStateChangeListener);
		}
	}

	public void removeSeekStateProvider(SeekStateProvider provider) {
		if (provider != null) {
			provider.setOnSeekStateChangeListener(null);
		}
	}

	public void notifySeekStateChanged() {
		SeekState state = mSeekState;
		for (SeekStateObserver observer : mSeekStateObservers) {
			observer.onStateChanged(state);
		}
	}

	/**
	 * Fills the shared SeekState from the seek range and the position, then notifies the
	 * observers. Example on demand: range 0..60000 and position 15000 give offset 15000 and
	 * percent 0.25. Live: position 45000 gives offset -15000 from the end and percent 1 + (-15000
	 * / 60000) = 0.75.
	 */
	private void updateSeekState(long position) {

		MediaTimeFormat format = getTimeFormat();

		SeekState state = mSeekState;

		// Not in playback: show empty texts.
		if (!state.playback) {
			CharSequence formattedNone = format.formatNone();

			state.durationString = formattedNone;
			state.positionString = formattedNone;
			state.mediaPositionString = formattedNone;

			notifySeekStateChanged();
			return;
		}
		// Without a range, begin and end are both 0, so the duration is 0 and the unavailable
		// branch runs.
		DataType.SeekRange range = getSeekRange();
		boolean liveTrick = state.live;
		long beginTime = (range != null ? range.beginTime : 0);
		long endTime = (range != null ? range.endTime : 0);
		long duration = endTime - beginTime;
		state.beginTime = beginTime;
		state.endTime = endTime;
		state.duration = duration;

		if (duration > 0) {
			state.available = true;
			state.durationString = format.formatDuration(duration, liveTrick);

			long mediaPosition;
			long mediaOffset;
			float mediaPercent;

			if (!state.completed) {
				mediaPosition = position;
				if (liveTrick) {
					// offset relative to the end of the stream
					mediaOffset = mediaPosition - endTime;
					mediaPercent = 1f + (float) mediaOffset / duration;
				} else {
					mediaOffset = mediaPosition - beginTime;
					mediaPercent = (float) mediaOffset / duration;
				}
			} else {
				// Completed media is pinned to the end: percent 1, and an offset of 0 when live or
				// the full duration otherwise.
				mediaPosition = endTime;
				mediaOffset = (liveTrick ? 0 : duration);
				mediaPercent = 1;
			}

			CharSequence formattedMediaPosition = format.formatPosition(mediaOffset, liveTrick);

			state.mediaPosition = mediaPosition;
			state.mediaOffset = mediaOffset;
			state.mediaPositionString = formattedMediaPosition;

			long absPosition = mediaPosition;
			long offset = mediaOffset;
			CharSequence formattedPosition = formattedMediaPosition;

			// While dragging, the percent set by the drag wins and the shown position follows it:
			// duration 60000 and percent 0.5 give an absolute offset of 30000, shown as -30000
			// when live, at position begin + 30000. The media position fields still follow
			// playback.
			if (state.dragging) {
				long absOffset = (long) (duration * state.percent);
				offset = (liveTrick ? absOffset - duration : absOffset);
				absPosition = beginTime + absOffset;
				formattedPosition = format.formatPosition(offset, liveTrick);
			} else {
				state.percent = mediaPercent;
			}

			state.position = absPosition;
			state.offset = offset;
			state.positionString = formattedPosition;

			notifySeekStateChanged();
		} else {
			// With no usable range the bar is shown full at percent 1, and the offset is measured
			// from begin, which is 0 here.
			CharSequence formattedDuration;
			CharSequence formattedPosition;
			long positionToProgressSeekBar = position - beginTime;

			state.available = false;
			state.mediaPosition = position;
			state.position = state.mediaPosition;
			state.mediaOffset = positionToProgressSeekBar;
			state.offset = state.mediaOffset;
			state.mediaPercent = 1;
			state.percent = 1;

			formattedDuration = format.formatDuration(duration, liveTrick);
			state.durationString = formattedDuration;
			// the position text is only shown when extra feature 1 is supported
			formattedPosition = checkExtraFeatures(1)
					? format.formatPosition(positionToProgressSeekBar, false)
					: format.formatNone();

			state.mediaPositionString = formattedPosition;
			state.positionString = formattedPosition;

			notifySeekStateChanged();
		}
	}

	/**
	 * Leaves the actual seek to finishSeekGroupDragging; the provider is recorded as the drag
	 * source, or null for gestures and clicks.
	 */
	public void trackSeekGroupDragging(SeekStateProvider provider, float progress) {
		SeekState state = mSeekState;
		state.percent = progress;
		state.dragging = true;
		state.draggedFrom = provider;
		updateSeekState(getCurrentPosition());
	}

	/**
	 * Seeks to begin + duration × progress, e.g. range 10000..70000 and progress 0.5 seek to
	 * 40000. Without a range nothing is seeked and the state is not recomputed; with a zero-length
	 * range only the recompute happens.
	 */
	public void finishSeekGroupDragging(float progress) {
		SeekState state = mSeekState;
		state.percent = progress;
		state.dragging = false;
		state.draggedFrom = null;

		DataType.SeekRange range = getSeekRange();
		if (range != null) {
			long beginTime = range.beginTime;
			long duration = range.endTime - beginTime;
			if (duration > 0) {
				long seekTo = (long) (duration * progress);
				seekTo(seekTo + beginTime);
			}
			updateSeekState(getCurrentPosition());
		}
	}

	public void addSelector(Selector selector) {
		if (selector != null) {
			// Every selector gets the selecting listener, and the typed listener is added for each
			// selector interface it implements.
			selector.setOnSelectorChangeListener(mOnSelectorChangeListener);
			if (selector instanceof BitrateSelector) {
				BitrateSelector bs = (BitrateSelector) selector;
				bs.setOnBitrateChangeListener(mOnBitrateChangeListener);
			}
			if (selector instanceof ClosedCaptionSelector) {
				ClosedCaptionSelector cs = (ClosedCaptionSelector) selector;
				cs.setOnClosedCaptionChangeListener(mOnClosedCaptionChangeListener);
			}
			if (selector instanceof AudioStreamSelector) {
				AudioStreamSelector as = (AudioStreamSelector) selector;
				as.setOnAudioStreamChangeListener(mOnAudioStreamChangeListener);
			}
			mSelectors.add(selector);
		}
	}

	public void removeSelector(Selector selector) {
		if (selector != null) {
			selector.setOnSelectorChangeListener(null);
			if (selector instanceof BitrateSelector) {
				BitrateSelector bs = (BitrateSelector) selector;
				bs.setOnBitrateChangeListener(null);
			}
			if (selector instanceof ClosedCaptionSelector) {
				ClosedCaptionSelector cs = (ClosedCaptionSelector) selector;
				cs.setOnClosedCaptionChangeListener(null);
			}
			if (selector instanceof AudioStreamSelector) {
				AudioStreamSelector as = (AudioStreamSelector) selector;
				as.setOnAudioStreamChangeListener(null);
			}
			mSelectors.remove(selector);
		}
	}

	public void addDebugRender(DebugRender render) {
		if (render != null) {
			mDebugRenders.add(render);
			// Adding a render starts the debug timer if debug mode and the debug view are both
			// enabled.
			startUpdateDebugRenders();
		}
	}

	public void removeDebugRender(DebugRender render) {
		if (render != null) {
			mDebugRenders.remove(render);
		}
	}

	private void startUpdateDebugRenders() {
		// The isUpdating check keeps a second start from running alongside a timer that is already
		// going.
		if (canUpdateDebugRenders() && !mDebugTimer.isUpdating()) {
			mDebugTimer.startUpdate();
		}
	}

	private boolean canUpdateDebugRenders() {
		return (mDebugViewEnabled && isInDebugMode() && !mDebugRenders.isEmpty());
	}

	/**
	 * The listener is told after the media call, based on the state before the toggle.
	 */
	public void togglePauseResume() {
		if (isPlaying()) {
			pauseMedia();
			if (mOnClickPlayButtonListener!=null){
				mOnClickPlayButtonListener.onClickToPause();
			}
		} else {
			resumeMedia();
			if (mOnClickPlayButtonListener!=null){
				mOnClickPlayButtonListener.onClickToResum();
			}
		}
	}

	public void toggleFullscreen() {
		setFullScreen(!isFullScreen());
	}

	/**
	 * Go back to previous state.
	 *
	 * @return true if back successfully.
	 */
	public boolean back() {
		// Returns true only if it left fullscreen, so a false result lets the caller fall through
		// to its own back handling.
		boolean isFullScreen = isFullScreen();
		if (isFullScreen) {
			setFullScreen(false);
		}
		return isFullScreen;
	}

	public void retry() {
		OnRetryListener listener = mOnRetryListener;
		if (listener == null || !listener.onRetry(this)) {
			resumeMedia();
		}
	}

	/**
	 * Clicks go through the multi-click detector, so quick repeats add up to one seek.
	 */
	public void rewind() {
		mFRMultiClickDetector.onClick(-mFastForwardRewindOffset);
	}

	public void forward() {
		mFRMultiClickDetector.onClick(mFastForwardRewindOffset);
	}

	protected final void bindOnClickListener(View view) {
		if (view != null) {
			view.setOnClickListener(mOnClickListener);
		}
	}

	/**
	 * Creates the array on first use, then stores the tag string by resource id.
	 */
	protected final void addBuiltInTag(int resId, String tags) {
		SparseArray<String> array = mBuiltInTags;
		if (array == null) {
			mBuiltInTags = array = new SparseArray<String>();
		}
		array.put(resId, tags);
	}

	protected final String getBuiltInTag(int resId) {
		SparseArray<String> array = mBuiltInTags;
		// -1 is View.NO_ID, so views without an id get no built-in tag.
		return (resId != -1 && array != null ? array.get(resId) : null);
	}

	@Override
	public void setOnHierarchyChangeListener(OnHierarchyChangeListener listener) {
		// Only stores the listener; the internal listener stays installed and forwards each event
		// to it.
		mOnHierarchyChangeListener_Stub = listener;
	}

	/**
	 * Creates the editor on first use and returns it already in edit mode; changes reach the views
	 * only on commit.
	 */
	public CommonTextsEditor editTexts() {
		CommonTextsEditor editor = mTextsEditor;
		if (editor == null) {
			editor = createTextsEditor();
			mTextsEditor = editor;
		}
		return editor.edit();
	}

	/**
	 * Override point for a subclass to supply its own editor.
	 */
	protected CommonTextsEditor createTextsEditor() {
		return new CommonTextsEditor();
	}

	private CommonTextsEditor mTextsEditor;
	/**
	 * Text key to the set of views bound to that key.
	 */
	private final Map<String, Set<View>> mTexts = new HashMap<>();

	protected void bindText(View view, String key) {
		// Keys are trimmed, and blank or null keys are ignored.
		if (key != null && (key = key.trim()).length() != 0) {
			Set<View> set = mTexts.get(key);
			if (set == null) {
				set = new HashSet<View>();
				mTexts.put(key, set);
			}
			set.add(view);

			// A view bound after texts were committed gets the current text straight away.
			CommonTextsEditor editor = mTextsEditor;
			if (editor != null) {
				CharSequence text = editor.getText(key);
				if (text != null) {
					setText(view, text);
				}
			}
		}
	}

	protected void unbindText(View view) {
		// Removes the view from every key's set and drops from the map the last key visited whose
		// set this removal emptied.
		if (view != null) {
			String nextRemovedKey = null;
			for (Map.Entry<String, Set<View>> entry : mTexts.entrySet()) {
				String key = entry.getKey();
				Set<View> views = entry.getValue();
				if (views.remove(view) && views.isEmpty()) {
					nextRemovedKey = key;
				}
			}
			if (nextRemovedKey != null) {
				mTexts.remove(nextRemovedKey);
			}
		}
	}

	protected void bindClickFunction(View view, String function) {
		if (view != null) {
			// The tag value names a method on this controller that is looked up when the view is
			// clicked.
			view.setOnClickListener(new OnFunctionClickListener(this, function));
		}
	}

	protected void setFlags(int tag, boolean flag) {
		int flags = mCurrentFlags;
		// Sets or clears the given bits in mCurrentFlags.
		mCurrentFlags = (flag ? (flags | tag) : (flags & ~tag));
	}

	protected boolean getFlags(int tag) {
		return ((mCurrentFlags & tag) != 0);
	}

	/**
	 * Reads the controller state into mCurrentFlags, which onRefreshComponents has just cleared,
	 * so any flag not set here ends up off.
	 */
	protected void onUpdateFlags() {

		int			state					= getControllerState();

		boolean		isDebug					= isInDebugMode();

		// controller states: 1 idle, 2 loading, 4 error, 8 playback
		boolean		inIdleState				= (state == 1);
		boolean		inLoadingState			= (state == 2);
		boolean		inErrorState			= (state == 4);
		boolean		inPlaybackState			= (state == 8);

		boolean		isPlaying				= isPlaying();
		boolean		isBuffering				= isBuffering();
		boolean		isCompleted				= isCompleted();
		boolean		isLive					= isLive();
		boolean		hasMbr					= isMbr();
		boolean		hasClosedCaption		= hasClosedCaption();
		boolean		hasMultiAudioStreams	= isMultiAudioStreams();

		boolean		isFullScreen			= isFullScreen();
		boolean		supportFullScreenControls	= mSupportFullscreenControls;
		boolean		isLandscape				= isLandscape();
		// Expanded means fullscreen and landscape at the same time.
		boolean		isExpanded				= isFullScreen && isLandscape;

		boolean		hasConnection			= isMediaConnectionEnabled();

		setFlags(FLAG_INITIALIZED, true);
		setFlags(FLAG_TRUE, true);
		setFlags(FLAG_FALSE, false);

		setFlags(FLAG_IN_DEBUG_MODE, isDebug);
		setFlags(FLAG_IN_IDLE_STATE, inIdleState);
		setFlags(FLAG_IN_LOADING_STATE, inLoadingState);
		setFlags(FLAG_IN_ERROR_STATE, inErrorState);
		setFlags(FLAG_IN_PLAYBACK_STATE, inPlaybackState);

		setFlags(FLAG_IS_PLAYING, isPlaying);
		setFlags(FLAG_IS_BUFFERING, isBuffering);
		setFlags(FLAG_IS_COMPLETED, isCompleted);
		setFlags(FLAG_IS_LIVE, isLive);
		setFlags(FLAG_IS_MBR, hasMbr);
		setFlags(FLAG_IS_CC_DETECTED, hasClosedCaption);
		setFlags(FLAG_IS_MULTI_AUDIO, hasMultiAudioStreams);

		setFlags(FLAG_IS_FULLSCREEN, isFullScreen);
		setFlags(FLAG_IS_SUPPORT_FULLSCREEN_CONTROLS, supportFullScreenControls);
		setFlags(FLAG_IS_LANDSCAPE, isLandscape);
		setFlags(FLAG_IS_EXPANDED, isExpanded);

		setFlags(FLAG_IS_CONNECTION_ENABLED, hasConnection);
	}

	/**
	 * Bit set rebuilt on each refresh and compared with its old value to find which tag rules to
	 * reapply.
	 */
	private int mCurrentFlags;

	/**
	 * Tags
	 */
	private final Map<View, TagProperties> mTagProperties = new WeakHashMap<View, TagProperties>();

	/**
	 * Creates the entry when missing; the two-argument form can only look it up.
	 */
	private TagProperties getTagProperties(View view) {
		return getTagProperties(view, true);
	}

	private TagProperties getTagProperties(View view, boolean create) {
		TagProperties properties = mTagProperties.get(view);
		if (create && properties == null) {
			properties = new TagProperties();
			mTagProperties.put(view, properties);
		}
		return properties;
	}

	private void removeTagProperties(View view) {
		mTagProperties.remove(view);
	}

	/**
	 * Per-view flag rules parsed from tags; a null pair means that property is not managed for the
	 * view.
	 */
	private static class TagProperties {

		FlagsManager.FlagsPair checked;
		FlagsManager.FlagsPair visible;
		FlagsManager.FlagsPair enabled;

		/**
		 * A property is reapplied only when its pair reports that one of its bits changed; -1 as
		 * changedFlags forces all three.
		 */
		void setFlags(View view, int flags, int changedFlags) {
			if (visible != null && visible.changed(changedFlags)) {
				VideoController.setVisible(view, visible.matches(flags));
			}
			if (checked != null && checked.changed(changedFlags)) {
				VideoController.setChecked(view, checked.matches(flags));
			}
			if (enabled != null && enabled.changed(changedFlags)) {
				VideoController.setEnabled(view, enabled.matches(flags));
			}
		}
	}

	/**
	 * Collects text changes between edit and commit, then pushes each changed key to the views
	 * bound in mTexts.
	 */
	public class CommonTextsEditor {

		public static final String KEY_TITLE_TEXT = "${titleText}";
		public static final String KEY_DESCRIPTION_TEXT = "${descriptionText}";
		public static final String KEY_ERROR_TEXT = "${errorText}";
		public static final String KEY_LOADING_TEXT = "${loadingText}";
		public static final String KEY_MESSAGE_TEXT = "${messageText}";
		public static final String KEY_CONNECTION_TEXT = "${connectionText}";

		/**
		 * Null texts are stored as this empty string, so a bound view is cleared instead of
		 * skipped.
		 */
		private static final String NONE = "";

		private final Map<String, CharSequence> mMap = new HashMap<>();
		private final Set<String> mChanges = new HashSet<>();
		private boolean mEditing = false;

		protected CommonTextsEditor() {}

		public CommonTextsEditor edit() {
			mEditing = true;
			return this;
		}

		public void commit() {
			// Only keys changed since the last commit are applied, and only where a text and bound
			// views both exist; the change set is then emptied.
			mEditing = false;
			Set<String> changes = mChanges;
			if (!changes.isEmpty()) {
				Map<String, CharSequence> map = mMap;
				Map<String, Set<View>> texts = mTexts;
				CharSequence text;
				Set<View> views;
				for (String key : changes) {
					if ((text = map.get(key)) != null
							&& (views = texts.get(key)) != null) {
						for (View view : views) {
							CommonVideoController.setText(view, text);
						}
					}
				}
				changes.clear();
			}
		}

		public CommonTextsEditor setText(String key, CharSequence text) {
			// Setting a text outside edit/commit throws, so every change goes through a commit.
			if (!mEditing) {
				throw new IllegalStateException("Please call edit() first.");
			}
			if (key != null && (key = key.trim()).length() != 0) {
				if (text == null) {
					text = NONE;
				}
				// A key is marked changed unless the same object is put again for it.
				CharSequence pre = mMap.put(key, text);
				if (pre != text) {
					mChanges.add(key);
				}
			}
			return this;
		}

		public CharSequence getText(String key) {
			return mMap.get(key);
		}

		public CommonTextsEditor setTitleText(CharSequence text) {
			return setText(KEY_TITLE_TEXT, text);
		}

		public CommonTextsEditor setDescriptionText(CharSequence text) {
			return setText(KEY_DESCRIPTION_TEXT, text);
		}

		public CommonTextsEditor setErrorText(CharSequence text) {
			return setText(KEY_ERROR_TEXT, text);
		}

		public CommonTextsEditor setLoadingText(CharSequence text) {
			return setText(KEY_LOADING_TEXT, text);
		}

		public CommonTextsEditor setMessageText(CharSequence text) {
			return setText(KEY_MESSAGE_TEXT, text);
		}

		public CommonTextsEditor setConnectionText(CharSequence text) {
			return setText(KEY_CONNECTION_TEXT, text);
		}
	}

	/**
	 * Runs a public no-argument method of the target, named by the function string, through
	 * reflection.
	 */
	public static class OnFunctionClickListener implements View.OnClickListener {

		private final Object mTarget;
		private final String mFunction;

		public OnFunctionClickListener(Object target, String function) {
			mTarget = target;
			mFunction = function;
		}

		@Override
		public void onClick(View v) {
			Object			target	= mTarget;
			// Example: " togglePauseResume() " becomes "togglePauseResume" by cutting at the last
			// '(' and trimming.
			String			name	= generateFunction(mFunction);
			try {
				Class<?>	klass	= target.getClass();
				// getMethod only finds public methods, including inherited ones, that take no
				// parameters; a lookup or invocation failure is logged, not thrown.
				Method		method	= klass.getMethod(name);
				method.invoke(target);
			} catch (Exception e) {
				if (MediaLog.isLoggingEnabled()) {
					MediaLog.e(TAG, "Failed to execute function: " + name);
				}
			}
		}

		private static String generateFunction(String function) {
			int index = function.lastIndexOf('(');
			if (index != -1) {
				function = function.substring(0, index);
			}
			function = function.trim();
			return function;
		}
	}

	public void setOnRetryListener(OnRetryListener listener) {
		mOnRetryListener = listener;
	}

	public void setOnControllerTouchLinstener(OnControllerTouchLinstener linstener){
		mControllerTouchLinstener = linstener;
	}

	public void setOnControllerAdvertLinstener(OnControllerAdvertLinstener linstener){
		mControllerAdvertLinstener = linstener;
	}

	public void setOnClickPlayButtonListener(OnClickPlayButtonListener listener){
		mOnClickPlayButtonListener = listener;
	}

	public void setBuryClickListener(onBuryClickListener buryClickListener) {
		this.mBuryClickListener = buryClickListener;
	}
}
