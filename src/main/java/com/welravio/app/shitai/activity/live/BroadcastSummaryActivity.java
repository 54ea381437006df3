/*
 * Plays a live audio channel through AudioService and shows that channel's programme guide in tabs
 * for today and the four days before. A channel comes either as a serialized ChannelItem or is
 * looked up from a mode. switchChannel then sets the title and artwork, starts playback and builds
 * a LiveEpgPageAdapter. Playback commands reach AudioService as intents. A receiver registered in
 * onStart writes the reported status into mPlayStatus and mirrors it on the play button and the
 * spinning disc. onPlayBtClicked reads that status back to pick pause or resume.
 */
package com.welravio.app.shitai.activity.live;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;

import com.flyco.tablayout.SlidingTabLayout;
import com.welravio.app.shitai.R;
import com.welravio.app.shitai.adapter.LiveEpgPageAdapter;
import com.welravio.app.shitai.audio.AudioService;
import com.welravio.app.shitai.base.BaseActivity;
import com.welravio.app.shitai.bean.GetEpgParam;
import com.welravio.app.shitai.bean.channel.ChannelItem;
import com.welravio.app.shitai.bean.summary.EpisodeItem;
import com.welravio.app.shitai.common.PreferenceUtil;
import com.welravio.app.shitai.utils.BuryUtils;
import com.welravio.app.shitai.utils.ToastUtil;
import com.welravio.app.shitai.utils.UIUtils;
import com.welravio.app.shitai.widget.CircleNetworkImageView;
import com.welravio.app.shitai.widget.LoadingView;
import com.welravio.app.shitai.widget.tab.CustomTabEntity;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class BroadcastSummaryActivity extends BaseActivity {

    private ViewPager mPage;
    private LoadingView mLoadingView;
    /**
     * Started in initView before any playback status arrives, paused and resumed by the status
     * receiver, and cancelled in onDestroy.
     */
    private ObjectAnimator discAnimation;//旋转动画

    private ArrayList<CustomTabEntity> mChannelTabEntities = new ArrayList<>();
    private ArrayList<ChannelItem> mChannelList;
    private SlidingTabLayout mEpgTab;



    private String mBasePage;
    private String mTitle;
    /**
     * mMode keeps "broadcast" when a ChannelItem is passed. mPlayStatus is null until the first
     * status broadcast, which onPlayBtClicked treats as nothing selected.
     */
    private String mMode = "broadcast",mPlayUrl = "",mPlayStatus;
    private ChannelItem mItem;
    private CircleNetworkImageView mIvBroadcast;
    public ImageView mPlayButton;
    private PreferenceUtil sp;
    private AudioPlayStatusBroadcastReceiver mStatusReceiver;
    private String mVideoTitle = "";


    /**
     * Ordered Sunday first, so Calendar.DAY_OF_WEEK values 1 to 7 map to index 0 to 6 after
     * subtracting one.
     */
    private String[] week = {"周日", "周一", "周二", "周三", "周四", "周五",
            "周六"};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_broadcast_summary);
        sp = PreferenceUtil.getInstance(this);
        if (getIntent()!=null){
            mTitle = getIntent().getStringExtra("INTENT_KEY_TITLE");
            mBasePage = getIntent().getStringExtra("page");
            mItem = (ChannelItem) getIntent().getSerializableExtra("obj");
            // gotoBroadcastActivity and the notification send the mode of the channel list
            // instead of a channel; the channel is then loaded (loadChannel).
            if (mItem == null) {
                mMode = getIntent().getStringExtra("INTENT_KEY_PARAM");
            }
        }

        Log.d("flag--", "(BroadcastSummaryActivity.java:80)-->>mTitle=" + mTitle);

        // Saved even when a ChannelItem was passed, in which case the stored mode is the default
        // "broadcast".
        PreferenceUtil.getInstance(BroadcastSummaryActivity.this).setString("mode", mMode);

        initView();

        if (mItem != null) {
            switchChannel(mItem);
        } else {
            loadChannel();
        }

    }

    /**
     * Loads the channels of mMode and shows the one playing in AudioService, else the first.
     */
    private void loadChannel() {
        mAPI.getLiveChannel(mMode, new ChannelLoadListener(this, mLoadingView,
                sp.getString("play_channel_id")) {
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
        mLoadingView = (LoadingView) findViewById(R.id.loading_view);
        mPage = (ViewPager) findViewById(R.id.pager);
        mEpgTab = (SlidingTabLayout) findViewById(R.id.tab_layout);
        mPlayButton = (ImageView) findViewById(R.id.content_imageandtext_12_play);
        mIvBroadcast = (CircleNetworkImageView) findViewById(R.id.iv_broadcast);
        //disc旋转动画
        discAnimation = ObjectAnimator.ofFloat(mIvBroadcast, "rotation", 0.0f, 360);
        discAnimation.setDuration(20000);
        discAnimation.setInterpolator(new LinearInterpolator());
        discAnimation.setRepeatCount(ValueAnimator.INFINITE);//设置动画重复次数
        discAnimation.setRepeatMode(ValueAnimator.RESTART);
        discAnimation.start();

    }

    /**
     * The id is sent under INTENT_KEY_PARAM, which onCreate reads as mMode because no "obj" extra
     * is present.
     */
    public static void gotoBroadcastActivity(Context context,String id, String title,String basePage) {
        Intent intent = new Intent(context, BroadcastSummaryActivity.class);
        intent.putExtra("INTENT_KEY_PARAM", id);
        intent.putExtra("INTENT_KEY_TITLE", title);
        intent.putExtra("page", basePage);
        context.startActivity(intent);
    }

    //跳转
    public static void startBroadcastActivity(Context context, ChannelItem item,String basePage,String column){
        Intent intent = new Intent(context,BroadcastSummaryActivity.class);
        // onCreate casts getSerializableExtra("obj") back to ChannelItem.
        intent.putExtra("obj",item);
        intent.putExtra("page",basePage);
        intent.putExtra("INTENT_KEY_TITLE",column);
        context.startActivity(intent);
    }



    /**
     * Maps a day offset from today to a label. 0, -1 and -2 get fixed words. Other offsets index
     * the week array by pos plus today's day number, adding 7 when that sum is not positive. For
     * example, on a Wednesday (4) pos -3 gives 1, which is Sunday, and pos -4 gives 0, then 7,
     * which is Saturday. This class only passes offsets 0 to -4.
     */
    public String getWeek(int pos) {
        String week;
        if (pos == 0) {
            week = "今天";
        } else if (pos == -1) {
            week = "昨天";
        } else if (pos == -2) {
            week = "前天";
        } else {
            Date date = new Date();
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(date);
            calendar.setFirstDayOfWeek(Calendar.SUNDAY);

            int dayOfWeek = calendar.get(Calendar.DAY_OF_WEEK);
            week = this.week[((pos + dayOfWeek) > 0 ? (pos + dayOfWeek) : 7 + pos + dayOfWeek) - 1];
        }
        return week;
    }

    private void switchChannel(ChannelItem channelItem) {
        // The channel title is what playAudio stores as play_title unless an episode is clicked
        // later.
        mVideoTitle = channelItem.getTitle();
        mTvTitle.setText(channelItem.getTitle());
        UIUtils.loadImage(mIvBroadcast,channelItem.getImageUrl(),R.drawable.content_image_test);
        // Without a channel URL nothing plays, and the button stays unselected until a guide item
        // is clicked.
        if (channelItem.getVideoPlayUrl()!=null){
            mPlayUrl = channelItem.getVideoPlayUrl();
            playAudio(mPlayUrl,0);
        }
        ArrayList<GetEpgParam> getEpgParams = new ArrayList<>();
        // Five pages for offsets 0 to -4, each labelled by getWeek, so tab 0 is today.
        for (int i = 0; i < 5; i++) {
            GetEpgParam epgParam = new GetEpgParam(channelItem.getChannelId(),0-i,getWeek(0-i));
            getEpgParams.add(epgParam);
        }
        LiveEpgPageAdapter liveEpgPageAdapter = new LiveEpgPageAdapter(this, getEpgParams, new LiveEpgPageAdapter.onEpgItemClickListener() {
            @Override
            public void onEpgItemClick(EpisodeItem item,int day) {
                // The episode subtitle replaces the channel title as the stored play title.
                mPlayUrl = item.getVideoPlayUrl();
                mVideoTitle = item.getSubtitle();;
                playAudio(mPlayUrl,0);
                //埋点
                BuryUtils.buryPoint(BroadcastSummaryActivity.this, mBasePage,
                        mTitle,channelItem.getTitle(), "点击",getWeek(day) + item.getSubtitle());

            }
        });
        mPage.setAdapter(liveEpgPageAdapter);
        // The tab strip takes its titles from the adapter, so it is bound only after setAdapter.
        mEpgTab.setViewPager(mPage);
        mEpgTab.setCurrentTab(0);
        mEpgTab.notifyDataSetChanged();
        liveEpgPageAdapter.notifyDataSetChanged();
    }





    /**
     * status 0 plays url, 1 pauses and 2 resumes; any other value builds the intent but sends
     * nothing. Case 0 reads mItem.getChannelId, so it needs a channel set first, which
     * switchChannel guarantees.
     */
    private void playAudio(String url, int status) {
        Intent intent = new Intent(BroadcastSummaryActivity.this, AudioService.class);
        switch (status) {
            case 0:
            sp.setString("preference_key_audio_play_id", url);
            // The notification shows this title, and reopens this channel (loadChannel).
            sp.setString("play_title", mVideoTitle);
            sp.setString("play_channel_id", mItem.getChannelId());
            intent.putExtra("playStatus", "play");
            intent.putExtra("url", url);
            startService(intent);
            mPlayUrl = url;
            break;

            // Pause and resume send only playStatus, with no url extra, so the url argument is
            // ignored for them.
            case 1:

            //暂停播放
            intent.putExtra("playStatus", "pause");
            startService(intent);
            break;

            case 2:

            //继续播放
            intent.putExtra("playStatus", "playing");
            startService(intent);
            break;

        }

    }

    /**
     * Registered on the first onStart and unregistered in onDestroy, so the page follows the
     * service while it is in the background too.
     */
    @Override
    protected void onStart() {
        super.onStart();
        // The null check keeps registration to one per instance even though onStart runs on every
        // return to the foreground.
        if (mStatusReceiver == null) {
            mStatusReceiver = new AudioPlayStatusBroadcastReceiver();
            // Only broadcasts with this exact action reach the receiver.
            IntentFilter intentFilter = new IntentFilter("com.welravio.app.digitalcity.audio.play.status");
            registerReceiver(mStatusReceiver, intentFilter);
        }
    }

    public void onPlayBtClicked(View v) {
        // "play" or "playing" leads to a pause and "pause" to a resume. A null status or "stop"
        // shows the toast instead.
        if ("play".equals(mPlayStatus) || "playing".equals(mPlayStatus)) {
            //暂停
            playAudio("", 1);
        }else if ("pause".equals(mPlayStatus)){
            playAudio("", 2);
        }else {
            ToastUtil.showToast(BroadcastSummaryActivity.this, "请选择要播放的节目", R.drawable.ic_toast_happy);
        }
    }

    private class AudioPlayStatusBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The status is stored before the checks, so even unrecognised values change what
            // onPlayBtClicked does next.
            mPlayStatus = intent.getStringExtra("playStatus");
            // "play" and "playing" both select the button and spin the disc, while "pause" and
            // "stop" both clear it and halt the disc.
            if (mPlayStatus.equals("play")) {
                mPlayButton.setSelected(true);
                discAnimation.resume();
            } else if (mPlayStatus.equals("pause")) {
                mPlayButton.setSelected(false);
                discAnimation.pause();
            } else if (mPlayStatus.equals("playing")) {
                mPlayButton.setSelected(true);
                discAnimation.resume();
            } else if (mPlayStatus.equals("stop")) {
                mPlayButton.setSelected(false);
                discAnimation.pause();
            }

        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The receiver exists only if onStart ran, so this avoids unregistering one that was never
        // registered.
        if (mStatusReceiver != null) {
            unregisterReceiver(mStatusReceiver);
        }
        // The repeat count is infinite, so the animation runs until cancelled here.
        if (discAnimation != null) {
            discAnimation.cancel();
        }
    }
}
