/*
 * Plays a live TV channel and shows its program guide for today and the four days before. The
 * channel either arrives as a serialized ChannelItem in the starting intent or is fetched by mode
 * through loadChannel. Both paths end in switchChannel, which starts the stream and builds the
 * guide pages and tabs. A channel switch, a guide entry click and the retry icon all lead to play,
 * which opens the shared path URL in the video controller. Controller callbacks drive a
 * VideoTracker live-play session that exists only after onPlayLoading, and tab and entry clicks
 * are recorded through BuryUtils.
 */
package com.welravio.app.shitai.activity.live;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.flyco.tablayout.SlidingTabLayout;
import com.flyco.tablayout.listener.OnTabSelectListener;
import com.alnonia.videotracker.VideoTracker;
import com.alnonia.videotracker.entity.LiveMetaInfo;
import com.alnonia.videotracker.entity.VideoInfo;
import com.alnonia.videotracker.play.LivePlay;
import com.alnonia.videotracker.provider.ILiveInfoProvider;
import com.garlavo.media.control.MediaControl;
import com.garlavo.media.control.MediaRequest;
import com.garlavo.media.control.impl.CommonVideoController;
import com.welravio.app.shitai.Constants;
import com.welravio.app.shitai.R;
import com.welravio.app.shitai.adapter.LiveEpgPageAdapter;
import com.welravio.app.shitai.api.DeviceManager;
import com.welravio.app.shitai.audio.AudioService;
import com.welravio.app.shitai.base.BaseActivity;
import com.welravio.app.shitai.bean.GetEpgParam;
import com.welravio.app.shitai.bean.channel.ChannelItem;
import com.welravio.app.shitai.bean.summary.EpisodeItem;
import com.welravio.app.shitai.common.MyLog;
import com.welravio.app.shitai.common.PreferenceUtil;
import com.welravio.app.shitai.utils.BuryUtils;
import com.welravio.app.shitai.widget.LoadingView;
import com.welravio.app.shitai.widget.VolumnController;
import com.welravio.app.shitai.widget.tab.CommonTabLayout;
import com.welravio.app.shitai.widget.tab.CustomTabEntity;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class LiveSummaryActivity extends BaseActivity implements CommonVideoController.onBuryClickListener{
    private CommonVideoController mController;
    private LoadingView mLoadingView;
    private ViewPager mPage;
    private SlidingTabLayout mEpgTab;
    private ChannelItem mItem;
    private RequestQueue mQueue;
    private View mContentView;
    private ImageView mIcRetry;
    private CommonTabLayout mChannelTab;
    private ArrayList<CustomTabEntity> mChannelTabEntities = new ArrayList<>();
    /**
     * Never assigned here; mChannelTab and mChannelTabEntities are likewise only declared.
     */
    private ArrayList<ChannelItem> mChannelList;
    private VolumnController mVolumnController;
    /**
     * URL of the current stream; the retry icon replays whatever is stored here, so it keeps the
     * last channel or guide entry chosen.
     */
    private String path = "";
    private String mVideoTitle = "";
    /**
     * One-slot holder for the day label of the last clicked guide entry, which the tab-select
     * listener adds to its record; switchChannel replaces it with an empty slot, so until an entry
     * is clicked the slot holds null.
     */
    private String[] mTime;
    private String mMode;
    private String mSubTitle;
    private String mTitle = "-";
    private String mBasePage = "-";

    private boolean isPrepared = false;

    /**
     * Tracker session created in onPlayLoading; every other player and lifecycle callback does
     * nothing with it while it is null.
     */
    private LivePlay mLivePlay;
    private LiveMetaInfo mMetaInfo;
    private VideoTracker mTracker;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The singleton must be created before getInstance is used on the next line.
        DeviceManager.createInstance(this);
        DeviceManager.getInstance().setScreenOrientation(this);
        setContentView(R.layout.activity_live_summary);

        // mItem must be read before initView, because initView chooses between switchChannel and
        // loadChannel depending on whether it is null.
        if (getIntent() != null) {
            mBasePage = getIntent().getStringExtra("page");
            mTitle = getIntent().getStringExtra("pagetTitle");
            mItem = (ChannelItem) getIntent().getSerializableExtra("obj");
            // gotoLiveSummaryActivity sends the mode of the channel list instead of a channel;
            // its first channel is then loaded (loadChannel). A push (JpushReceiver) sends the
            // list as its menu id and the channel's id, the channel then loaded.
            mMode = getIntent().getStringExtra("INTENT_KEY_PARAM");
            // Falls back to the menu-id extra when the param extra is absent, so either key can
            // carry the mode.
            if (mMode == null) {
                mMode = getIntent().getStringExtra(Constants.INTENT_KEY_MENU_ID);
            }
        }
        // Created before initView, whose scroll listener feeds it volume changes.
        mVolumnController = new VolumnController(this);
        mQueue = Volley.newRequestQueue(this);
        initView();
    }

    private void loadChannel() {
        // The listener also gets the param-id extra; when it settles on a channel, onChannel
        // stores it in mItem and switches to it exactly as if it had come in the intent.
        mAPI.getLiveChannel(mMode, new ChannelLoadListener(this, mLoadingView,
                getIntent().getStringExtra(Constants.INTENT_KEY_PARAM_ID)) {
            @Override
            void onChannel(ChannelItem item) {
                mItem = item;
                switchChannel(mItem);
            }
        });
    }

    @Override
    public void initCustomActionBarView() {
        super.initCustomActionBarView();
        mTvTitle.setVisibility(View.VISIBLE);
    }

    private void initView() {

        mIcRetry = (ImageView) findViewById(R.id.ic_retry);
        // Retry simply replays the stored path rather than reloading the channel.
        mIcRetry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                play();
            }
        });
        mContentView = findViewById(R.id.view_content);

        mLoadingView = (LoadingView) findViewById(R.id.loading_view);


        Log.d("flag--", "(LiveSummaryActivity.java:118)-->>" + (mItem != null ? mItem.getTitle() : "为空"));

        mPage = (ViewPager) findViewById(R.id.pager);
        mEpgTab = (SlidingTabLayout) findViewById(R.id.tab_layout);

        mController = (CommonVideoController) findViewById(R.id.d_video_controller);
        mController.setBuryClickListener(this);
        mController.setOnErrorListener(new MediaControl.OnErrorListener() {
            @Override
            public void onError(CharSequence message) {
                mIcRetry.setVisibility(View.VISIBLE);
            }
        });
        mController.setOnControllerTouchLinstener(new CommonVideoController.OnControllerTouchLinstener() {
            @Override
            public void onScrollVertically(float percent, int width) {
                // percent is scaled by 100 before being shown, e.g. a 0.25 drag becomes 25.
                if (mVolumnController != null)
                    mVolumnController.show(percent * 100);
            }
        });
        mController.setOnFullScreenChangedListener(new MediaControl.OnFullScreenChangedListener() {
            @Override
            public void onFullScreenChanged(boolean fullScreen) {
                MyLog.d("onFullScreenChanged:" + fullScreen);
            }
        });
        if (mItem != null) {
            switchChannel(mItem);
        } else {
            loadChannel();
        }
    }


    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        MyLog.d("play onConfigurationChanged..." + newConfig.orientation);

    }

    /**
     * @param context
     * @param videoId   videoid
     * @param pagetitle 页面标题
     * @param basePage  btposition
     */
    public static void gotoLiveSummaryActivity(Context context, String videoId, String pagetitle, String basePage) {
        Intent intent = new Intent(context, LiveSummaryActivity.class);
        // The id is the mode of the channel list ("live"); onCreate then loads its first channel.
        intent.putExtra("INTENT_KEY_PARAM", videoId);
        intent.putExtra("pagetTitle", pagetitle);
        intent.putExtra("page", basePage);
        context.startActivity(intent);
    }

    public static void startLiveSummary(Context context, ChannelItem item, String fromPage, String pageTitle) {
        Intent intent = new Intent(context, LiveSummaryActivity.class);
        intent.putExtra("obj", item);
        intent.putExtra("page", fromPage);
        intent.putExtra("pagetTitle", pageTitle);
        context.startActivity(intent);
    }

    private String[] week = {"周日", "周一", "周二", "周三", "周四", "周五", "周六"};

    /**
     * Returns a label for a day offset from today: 0, -1 and -2 get fixed labels, and other
     * offsets are mapped onto the week array.
     */
    public String getWeek(int day) {
        String result = "";
        if (day == 0) {
            return "今天";
        } else if (day == -1) {
            return "昨天";
        } else if (day == -2) {
            return "前天";
        }
        Date d = new Date();
        Calendar cal = Calendar.getInstance();
        cal.setTime(d);
        cal.setFirstDayOfWeek(1);
        // DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday), matching the order of the week array.
        int dw = cal.get(Calendar.DAY_OF_WEEK);
        Log.d("getWeek", "dayOfWeek:" + dw);
        // Example: on a Tuesday dw is 3; for day -3, selectDay is 0, wraps to 7, and week[6] is
        // Saturday. Offsets from -6 to 0 keep the index in range; switchChannel passes 0 to -4.
        int selectDay = dw + day;
        if (selectDay <= 0) {
            selectDay += 7;
        }
        result = week[selectDay - 1];

        return result;
    }


    /**
     * 切换台操作
     *
     * @param item
     */
    private void switchChannel(final ChannelItem item) {
        mVideoTitle = item.getTitle();
        mTvTitle.setText(item.getTitle());
        // A fresh slot per channel, so a day label from the previous channel's guide is not
        // reused.
        mTime = new String[1];
        // Without a play URL only the guide is rebuilt, and path keeps the previous stream.
        if (item.getVideoPlayUrl() != null) {
            path = item.getVideoPlayUrl();
            play();
        }
        final ArrayList<GetEpgParam> getEpgParams = new ArrayList<>();
        // Five guide pages, with day offsets 0 to -4, each labelled by getWeek.
        for (int i = 0; i < 5; i++) {
            GetEpgParam epgParam = new GetEpgParam(item.getChannelId(), 0 - i, getWeek(0 - i));
            getEpgParams.add(epgParam);
        }
        LiveEpgPageAdapter adapter = new LiveEpgPageAdapter(this, getEpgParams, new LiveEpgPageAdapter.onEpgItemClickListener() {

            @Override
            public void onEpgItemClick(final EpisodeItem item, final int position) {
                path = item.getVideoPlayUrl();
                // position is the page's day offset (0 today, -1 yesterday ...); the label
                // recorded is that page's day label.
                BuryUtils.buryPoint(LiveSummaryActivity.this, mBasePage, mTitle, mVideoTitle + "_" + getWeek(position), "点击", item.getSubtitle());
                mTime[0] = getWeek(position);
                // Playback starts 50 ms later through the content view's message queue instead of
                // inside the click callback.
                mContentView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        play();
                    }
                }, 50);
            }
        });
        mPage.setAdapter(adapter);
        mEpgTab.setOnTabSelectListener(new OnTabSelectListener() {

            @Override
            public void onTabSelect(int position) {

                // Each tab position indexes the same list that built the pages, so tab i is day
                // offset -i.
                GetEpgParam epgParam = getEpgParams.get(position);
                mSubTitle = getEpgParams.get(position).getTitle();
                BuryUtils.buryPoint(LiveSummaryActivity.this, mBasePage, mTitle, mVideoTitle + "_" + mTime[0], "点击", mSubTitle);
            }

            @Override
            public void onTabReselect(int position) {
            }
        });
        // The tab layout takes its page titles from the pager's adapter, so it is linked only
        // after setAdapter.
        mEpgTab.setViewPager(mPage);
        // Every channel switch starts the tabs back on today.
        mEpgTab.setCurrentTab(0);
        mEpgTab.notifyDataSetChanged();
        adapter.notifyDataSetChanged();
    }


    private void play() {
        onStreamSelected(path);
    }

    /**
     * Updates the controller's title with the current channel name, clears the description and
     * opens url; nothing happens if the controller is not bound.
     */
    public void onStreamSelected(String url) {
        CommonVideoController controller = mController;
        if (controller != null) {
            // Lets the control bar hide automatically again while the new stream plays.
            mController.setKeepControlBar(false);
            CommonVideoController.CommonTextsEditor editor = controller.editTexts();
            editor.setTitleText(mVideoTitle);
            editor.setDescriptionText(null);
            // The title and description edits take effect only once committed.
            editor.commit();
            MyLog.d("play url=" + url);
            MediaRequest mediaRequest = new MediaRequest(url);
            controller.openMedia(mediaRequest);
            // isError is read right after openMedia; a failure reported later shows the retry
            // icon through the controller's error listener.
            if (controller.isError) {
                mIcRetry.setVisibility(View.VISIBLE);
            } else {
                mIcRetry.setVisibility(View.GONE);
            }
        }
    }

    @Override
    protected void onStart() {
        // If the audio service was last recorded as playing, it is sent a stop request before this
        // screen starts, so its audio is not heard over the video.
        String playStatus = PreferenceUtil.getInstance(this).getString("broadcast_play_status");
        if ("playing".equals(playStatus) || "play".equals(playStatus)) {
            Intent intent = new Intent(this, AudioService.class);
            String action = "stop";
            intent.putExtra("playStatus", action);
            startService(intent);
        }
        super.onStart();
    }

    @Override
    public void onBackPressed() {
        // While the player is full screen, back only leaves full screen; a second press finishes
        // the activity.
        if (mController != null && mController.isFullScreen()) {
            mController.setFullScreen(false);
        } else {

            super.onBackPressed();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mLivePlay != null) {
            // Tells the tracker session whether the player is on screen.
            mLivePlay.setVisibility(false);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mLivePlay != null) {
            mLivePlay.setVisibility(true);
        }
    }

    @Override
    protected void onDestroy() {
        // The request queue is stopped before super.onDestroy, and the tracker session is ended
        // after it.
        if (mQueue != null) {
            mQueue.stop();
        }
        super.onDestroy();
        if (mLivePlay != null) {
            mLivePlay.endPlay();
        }
    }

    @Override
    public void onPlayResume() {
        if (mLivePlay != null) {
            // Preparation is reported finished only once onPlayLoading has built the meta info;
            // the state then becomes playing on every resume.
            if (mMetaInfo != null) {
                mLivePlay.endPerparing(true, mMetaInfo);
            }
            mLivePlay.onStateChanged("playing");
        }
    }

    @Override
    public void onPlayPause() {
        if (mLivePlay != null) {
            mLivePlay.onStateChanged("paused");
        }
    }

    @Override
    public void onPlayReset() {
    }

    @Override
    public void onPlayLoading() {
        // Every load builds a new tracker session from the current channel title, path and page
        // title, replacing any earlier one.
        mTracker = VideoTracker.getInstance("GVD-200151", "GSD-200151", this);
        VideoInfo vVideo = new VideoInfo(mVideoTitle, this);
        vVideo.VideoOriginalName = "-";
        vVideo.VideoName = mVideoTitle;
        vVideo.VideoUrl = path;
        vVideo.VideoTVChannel = mVideoTitle;
        vVideo.VideoWebChannel = "视频" + "/" + mTitle;
        mMetaInfo = new LiveMetaInfo();
        mMetaInfo.setIsBitrateChangeable(false);
        // The controller's drop-frame count is passed as the frame-rate figure, both here and in
        // the provider below.
        mMetaInfo.setFramesPerSecond(mController.getDropFrameCount());
        mLivePlay = mTracker.newLivePlay(vVideo, new ILiveInfoProvider() {
            @Override
            public double getFramesPerSecond() {
                return mController.getDropFrameCount();
            }

            @Override
            public double getBitrate() {
                return 0;
            }
        });
        // With a session, preparation timing starts here and ends in onPlayResume.
        if (mLivePlay == null) {
            onStart();
        } else {
            mLivePlay.beginPreparing();
        }
    }

    @Override
    public void onPlaySeek() {
        if (mLivePlay != null) {
            // Seek and completion are reported as state changes only when a session exists.
            mLivePlay.onStateChanged("seeking");
        }
    }

    @Override
    public void onPlayCompletion() {
        if (mLivePlay != null) {
            mLivePlay.onStateChanged("stopped");
        }
    }
}
