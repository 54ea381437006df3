/*
 * Shows a multi-episode video summary: it reads the menu id, summary id and tracking labels from
 * the launching intent, fetches the summary, fills a list header with the title, episode
 * description and a styled introduction, and lists the episodes beneath it. Selecting an episode
 * records a bury point and then plays its URL after a short delay through the video controller;
 * the first episode is selected automatically once the list loads. The activity registers itself
 * as the controller's bury-click listener, so loading, pause, resume, seek and completion
 * callbacks drive a VodPlay tracking session created when loading begins. Volume keys and vertical
 * drags on the controller both show the volume overlay.
 */
package com.welravio.app.shitai.activity.video;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alnonia.videotracker.VideoTracker;
import com.alnonia.videotracker.entity.VideoInfo;
import com.alnonia.videotracker.entity.VodMetaInfo;
import com.alnonia.videotracker.play.VodPlay;
import com.alnonia.videotracker.provider.IVodInfoProvider;
import com.garlavo.media.control.MediaControl;
import com.garlavo.media.control.MediaRequest;
import com.garlavo.media.control.impl.CommonVideoController;
import com.garlavo.media.control.impl.CommonVideoView;
import com.welravio.app.shitai.R;
import com.welravio.app.shitai.adapter.MyListAdapter;
import com.welravio.app.shitai.api.DeviceManager;
import com.welravio.app.shitai.audio.AudioService;
import com.welravio.app.shitai.base.BaseActivity;
import com.welravio.app.shitai.bean.ProviderResult;
import com.welravio.app.shitai.bean.summary.EpisodeItem;
import com.welravio.app.shitai.bean.summary.Summary;
import com.welravio.app.shitai.common.MyLog;
import com.welravio.app.shitai.common.PreferenceUtil;
import com.welravio.app.shitai.common.ShareCommon;
import com.welravio.app.shitai.request.API;
import com.welravio.app.shitai.request.GetJsonListener;
import com.welravio.app.shitai.ui.ContentItemVodEpisode;
import com.welravio.app.shitai.utils.BuryUtils;
import com.welravio.app.shitai.widget.ExpandableTextView;
import com.welravio.app.shitai.widget.LoadingView;
import com.welravio.app.shitai.widget.VolumnController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 视频多集合
 */
public class VodMultiSummaryActivity extends BaseActivity implements
		AdapterView.OnItemClickListener, CommonVideoController.onBuryClickListener {

	private LoadingView mLoadingView;
	private ListView mLvContent;

	private View mHeadView;
	private TextView mTvTitle;

	private TextView mTvCollectionNum;// 字集
	private ExpandableTextView mTvDescription;

	private API mApi;
	private Summary mSummary;
	private String mMenuId;
	private String mSummaryId;
	private List<EpisodeItem> mEpisodeItems;
	private MyListAdapter<EpisodeItem> mListAdapter;

	/** 点击的视频id */
	private String mVideoId;
	/** 当前播放的视频url地址 */
	private String mCurVideoUrl;
	private VolumnController mVolumnController;
	private ImageView mIcRetry;
	private VodPlay mVodPlay;
	private VideoTracker mTracker;

	private String mCoverImage;
	private String mDescription;// 简介

	private CommonVideoController mController;
	private CommonVideoView mVideoView;

	private String mSummaryTitle;
	private String subTitle;

	private String mPageTitle = "-";
	private String mTabTitle = "-";

	private String mBasePage;
	
	private String path;

	/**
	 * Packs the extras that onCreate reads back; param becomes the summary id for the summary
	 * request, while page, pagetTitle and tabTitle label bury points, sharing and the tracker's
	 * web channel.
	 */
	public static void goToVodMultiActivity(Context context, String menuId,
			String param, String page, String pagetTitle, String tabTitle) {
		Intent intent = new Intent(context, VodMultiSummaryActivity.class);
		intent.putExtra("INTENT_KEY_MENU_ID", menuId);
		intent.putExtra("INTENT_KEY_PARAM", param);
		intent.putExtra("page", page);
		intent.putExtra("pagetTitle", pagetTitle);
		intent.putExtra("tabTitle", tabTitle);
		context.startActivity(intent);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		DeviceManager.createInstance(this);
		DeviceManager.getInstance().setScreenOrientation(this);
		setContentView(R.layout.activity_vod_multi_summary, true);
		// A missing extra reads back as null and replaces the "-" default of the two title fields.
		if (getIntent() != null) {
			mMenuId = getIntent().getStringExtra("INTENT_KEY_MENU_ID");
			mSummaryId = getIntent().getStringExtra("INTENT_KEY_PARAM");
			mBasePage = getIntent().getStringExtra("page");
			mPageTitle = getIntent().getStringExtra("pagetTitle");
			mTabTitle = getIntent().getStringExtra("tabTitle");
		}
		mApi = new API();
		mVolumnController = new VolumnController(this);

		// initView must run first, because the request callbacks use the loading view, the list,
		// the adapter and the header views it creates.
		initView();
		getVodSummary();
	}

	private void initView() {
		mIcRetry = (ImageView) findViewById(R.id.ic_retry);
		// Retry replays the last selected episode's URL held in path.
		mIcRetry.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				play();
			}
		});

		mLoadingView = (LoadingView) findViewById(R.id.loading_view);

		mVideoView = (CommonVideoView) findViewById(R.id.d_video_view);
		mController = (CommonVideoController) findViewById(R.id.d_video_controller);
		mController.setBuryClickListener(this);
		// An error the controller reports after opening media shows the retry icon; the next
		// onStreamSelected hides it again if the open raises no error flag.
		mController.setOnErrorListener(new MediaControl.OnErrorListener() {
			@Override
			public void onError(CharSequence message) {
				mIcRetry.setVisibility(View.VISIBLE);
			}
		});
		mController
				.setOnControllerTouchLinstener(new CommonVideoController.OnControllerTouchLinstener() {
					@Override
					public void onScrollVertically(float percent, int initValue) {
						if (mVolumnController == null) {
							return;
						}
						// Scaled by 100 in the same way as the volume key handler before being
						// shown in the overlay.
						mVolumnController.show(percent * 100);
					}
				});

		mLvContent = (ListView) findViewById(R.id.lv_content);
		// The adapter wraps this same list instance, so loadEpisodes adds items to it in place and
		// calls notifyDataSetChanged instead of replacing the list.
		mEpisodeItems = new ArrayList<EpisodeItem>();
		mListAdapter = new MyListAdapter<EpisodeItem>(this,
				ContentItemVodEpisode.class, mEpisodeItems);

		mLvContent.setAdapter(mListAdapter);
		mLvContent.setOnItemClickListener(this);

		// Inflated without a parent and attached to the list only in loadHeadView, once summary
		// data has arrived.
		mHeadView = LayoutInflater.from(this).inflate(
				R.layout.layout_vod_summary_head, null);
		mTvTitle = (TextView) mHeadView.findViewById(R.id.tv_title);
		mTvCollectionNum = (TextView) mHeadView
				.findViewById(R.id.iv_collection_num);
		mTvDescription = (ExpandableTextView) mHeadView
				.findViewById(R.id.expand_text_view);
	}

	private void getVodSummary() {
		mApi.getVodSummary(mMenuId, mSummaryId, new GetJsonListener<Summary>() {

			@Override
			public void onStart() {
				mLoadingView.setStatus(LoadingView.STATUS_LOADING);
			}

			@Override
			public void onSuccess(Summary t) {
				// Late results after destruction are dropped; a null summary or null content
				// leaves the loading view in its current state.
				if (isActivityDestroyed()) {
					return;
				}
				if (t != null && t.getContent() != null) {
					dealSummary(t);
					mLoadingView.setStatus(LoadingView.STATUS_NULL);
				}
			}

			@Override
			public void onFailed(ProviderResult result) {
				// Only "no_data" and "net_error" change the loading view; any other status leaves
				// it showing the loading state.
				if (result.getStatus().equals("no_data")) {
					mLoadingView.setStatus(LoadingView.STATUS_NODATA);
				} else if ("net_error".equals(result.getStatus())) {
					mLoadingView.setStatus(LoadingView.STATUS_ERROR);
				}
			}
		});
	}

	private void dealSummary(Summary t) {
		// The cover image and description are kept for sharing; subTitle starts as the summary
		// title and is replaced by the episode subtitle when an episode is selected.
		mSummary = t;

		mCoverImage = t.getContent().getVideoCoverImgUrl();
		mDescription = t.getContent().getSummary();

		subTitle = mSummary.getContent().getTitle();

		loadHeadView();
		loadEpisodes();
	}

	private void loadHeadView() {
		if (subTitle != null) {
			mTvTitle.setText(mSummary.getContent().getTitle());
		}

		if (mSummary.getContent().getEpisodesDesc() != null) {
			mTvCollectionNum.setText(mSummary.getContent().getEpisodesDesc());
		}

		// The introduction label is prefixed to the summary text, and both spans cover characters
		// 0 to 3 of the combined string, the start of that label.
		if (mDescription != null) {
			String shortIntro = getResources().getString(R.string.introduction);
			shortIntro = shortIntro + mSummary.getContent().getSummary();

			SpannableStringBuilder style = new SpannableStringBuilder(
					shortIntro);
			style.setSpan(new ForegroundColorSpan(getResources().getColor(
					R.color.color_333333)), 0, 3,
					Spannable.SPAN_EXCLUSIVE_INCLUSIVE);

			style.setSpan(new AbsoluteSizeSpan((int) getResources()
					.getDimension(R.dimen.dp_13)), 0, 3,
					Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
			mTvDescription.setVisibility(View.VISIBLE);
			mTvDescription.setText(style);
		}
		// The header must be in the list before loadEpisodes runs, because the automatic selection
		// there subtracts the header count from position 1.
		mLvContent.addHeaderView(mHeadView);
		mListAdapter.notifyDataSetChanged();
	}

	private void loadEpisodes() {
		final EpisodeItem[] episodeItems = mSummary.getContent().getEpisodes();

		if (episodeItems != null && episodeItems.length != 0) {
			mEpisodeItems.addAll(Arrays.asList(episodeItems));
			mListAdapter.notifyDataSetChanged();
			// 默认选中第一集
			onItemClick(VodMultiSummaryActivity.this.mLvContent, null, 1, 2);
		}
	}

	public void onBackClicked(View v) {
		finish();
	}

	@Override
	public void onBackPressed() {
		// In full screen, Back only leaves full screen; a second Back finishes the activity.
		if (mController != null && mController.isFullScreen()) {
			mController.setFullScreen(false);
		} else {
			super.onBackPressed();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Clicks that arrive before episodes load, and clicks on the header, whose adjusted
		// position is negative, are ignored.
		if (mEpisodeItems.size() == 0) {
			return;
		}

		int newPos = position - mLvContent.getHeaderViewsCount();
		if (newPos < 0) {
			return;
		}

		EpisodeItem episodeItem = mEpisodeItems.get(newPos);
		if (episodeItem == null) {
			return;
		}
		// mCurVideoUrl and path both hold the play URL; path feeds playback and the tracker,
		// mCurVideoUrl feeds sharing, and subTitle becomes the controller title and the bury name.
		mVideoId = episodeItem.getId();
		mCurVideoUrl = episodeItem.getVideoPlayUrl();
		path = episodeItem.getVideoPlayUrl();
		mSummaryTitle = mSummary.getContent().getTitle();
		subTitle = episodeItem.getSubtitle();

		BuryUtils
				.buryPoint(VodMultiSummaryActivity.this, mBasePage, mPageTitle,
						mTabTitle + "_" + mSummaryTitle, "点击", subTitle);
		Log.d("flag--", "onItemClick(VodMultiSummaryActivity.java:277)-->>"
				+ mBasePage + "\t 栏目：" + mPageTitle + "\t 位置：" + mTabTitle + "_"
				+ mSummaryTitle + "\t 名称：" + subTitle);

		// Playback is posted 50 ms later on the list's queue, so the fields set above are in place
		// when play reads them.
		mLvContent.postDelayed(new Runnable() {

			@Override
			public void run() {
				play();
			}
		}, 50);

		// Any click other than position 1 ends the current tracking session; this runs
		// synchronously, before the posted play opens the new media.
		if (position != 1) {
			if (mVodPlay != null) {
				mVodPlay.endPlay();
			}
		}

	}

	private void play() {
		onStreamSelected(path);
	}

	/**
	 * Sets the controller title to the current subTitle and clears the description text before
	 * opening the URL as a new media request.
	 */
	public void onStreamSelected(String url) {
		CommonVideoController controller = mController;
        if(controller != null){
            controller.setKeepControlBar(false);

            CommonVideoController.CommonTextsEditor editor = controller.editTexts();
            editor.setTitleText(subTitle);
            editor.setDescriptionText(null);
            editor.commit();
            
            MyLog.d("play url="+url);
            MediaRequest request=new MediaRequest(url);
            controller.openMedia(request);
            // Retry visibility follows the error flag as it stands right after openMedia is
            // called; an error reported later shows it through the controller's error listener.
            if(controller.isError){
            	mIcRetry.setVisibility(View.VISIBLE);
            }
            else{
            	mIcRetry.setVisibility(View.GONE);
            }
        }
    
	}

	public void onShare(View view) {
		ShareCommon.getInstance().showVideoShare(this, subTitle, mMenuId,
				mCurVideoUrl, mDescription, mCoverImage, mBasePage,
				mPageTitle, mTabTitle);
	}

	/**
	 * Each volume key press moves the controller volume by 0.1; for example, 0.5 becomes 0.6 and
	 * the overlay shows 60. Both keys return true without calling super, so the event is consumed
	 * here.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = true;
		float percent = mController.getVolumePercent();

		switch (keyCode) {
		case KeyEvent.KEYCODE_VOLUME_UP:
			percent += 0.1;
			mVolumnController.show(percent * 100);

			mController.setVolumePercent(percent);
			break;
		case KeyEvent.KEYCODE_VOLUME_DOWN:
			percent -= 0.1;
			mVolumnController.show(percent * 100);

			mController.setVolumePercent(percent);
			break;
		default:
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}

	@Override
	protected void onStart() {
		// Before the screen becomes visible, a stop request is sent to AudioService when the
		// stored broadcast status is "playing" or "play".
		String broadcast_play_status = PreferenceUtil.getInstance(this)
				.getString("broadcast_play_status");

		// 广播正在播放时先停止
		if (("playing"
				.equals(broadcast_play_status) || "play"
					.equals(broadcast_play_status))) {
			Intent i = new Intent(this, AudioService.class);
			i.putExtra("playStatus", "stop");
			startService(i);
		}
		super.onStart();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// The tracking session's visibility follows the activity through onPause and onResume.
		if (mVodPlay != null) {
			mVodPlay.setVisibility(false);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (mVodPlay != null) {
			mVodPlay.setVisibility(true);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Ends any tracking session when the activity is destroyed.
		if (mVodPlay != null) {
			mVodPlay.endPlay();
		}
	}

	/**
	 * Built in onPlayLoading and passed to endPerparing on each resume while it is non-null.
	 */
	private VodMetaInfo mMetaInfo;

	@Override
	public void onPlayPause() {
		if (mVodPlay != null) {
			mVodPlay.onStateChanged("paused");
		}
	}

	@Override
	public void onPlayResume() {
		if (mVodPlay != null) {
			if (mMetaInfo != null) {
				// Each resume passes the stored metadata to end the preparing phase before marking
				// the session as playing.
				mVodPlay.endPerparing(true, mMetaInfo);
			}
			mVodPlay.onStateChanged("playing");
		}
	}

	@Override
	public void onPlayReset() {

	}

	/**
	 * Creates a fresh tracking session for the selected episode and assigns it to mVodPlay. The
	 * web channel joins the labels, so page "home", title "tv", tab "hot", summary "news" and
	 * subtitle "ep1" give "home/tv/hot_news/ep1".
	 */
	@Override
	public void onPlayLoading() {
		mTracker = VideoTracker.getInstance("YOUR_TRACKER_UID", "YOUR_TRACKER_CID", this);
		VideoInfo info = new VideoInfo(mVideoId, this);
		info.VideoOriginalName = "-";
		info.VideoName = subTitle;
		info.VideoUrl = path;
		info.VideoTVChannel = "-";
		info.VideoWebChannel = mBasePage + "/" + mPageTitle + "/" + mTabTitle
				+ "_" + mSummaryTitle + "/" + subTitle;

		mMetaInfo = new VodMetaInfo();
		mMetaInfo.setIsBitrateChangeable(false);
		mMetaInfo.setFramesPerSecond(mController.getDropFrameCount());

		// The provider reads the position and frame figures live from the controller on each
		// request and always reports a bitrate of 0.
		mVodPlay = mTracker.newVodPlay(info, new IVodInfoProvider() {
			@Override
			public double getPosition() {
				return mController.getCurrentPosition();
			}

			@Override
			public double getFramesPerSecond() {
				return mController.getDropFrameCount();
			}

			@Override
			public double getBitrate() {
				return 0;
			}
		});
		// Preparing begins here and ends in onPlayResume, which passes mMetaInfo.
		mVodPlay.beginPreparing();
	}

	@Override
	public void onPlayCompletion() {
		// Completion marks the session stopped and ends it, but mVodPlay keeps its reference, so
		// later callbacks still reach that ended session.
		if (mVodPlay != null) {
			mVodPlay.onStateChanged("stopped");
			mVodPlay.endPlay();
		}
	}

	@Override
	public void onPlaySeek() {
		if (mVodPlay != null) {
			// Seeks are reported as a state change only.
			mVodPlay.onStateChanged("seeking");
		}
	}

}
