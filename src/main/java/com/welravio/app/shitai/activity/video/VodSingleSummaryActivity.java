/*
 * Shows one video summary: it reads the menu and summary ids from the launching intent, requests
 * the summary through API, fills in the title, view count and description, and plays the first
 * episode in the CommonVideoController. The controller's bury callbacks drive a VideoTracker
 * VodPlay session: onPlayLoading creates the session, the other callbacks report state changes to
 * it, onPause and onResume toggle its visibility, and onDestroy ends it. Volume keys and vertical
 * drags on the player show the volume overlay, and back leaves full screen before it closes the
 * page. onStart stops broadcast audio when the stored status says it is playing.
 */
package com.welravio.app.shitai.activity.video;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alnonia.videotracker.VideoTracker;
import com.alnonia.videotracker.entity.VideoInfo;
import com.alnonia.videotracker.entity.VodMetaInfo;
import com.alnonia.videotracker.play.VodPlay;
import com.alnonia.videotracker.provider.IVodInfoProvider;
import com.garlavo.media.control.MediaControl;
import com.garlavo.media.control.MediaRequest;
import com.garlavo.media.control.impl.CommonVideoController;
import com.welravio.app.shitai.R;
import com.welravio.app.shitai.api.DeviceManager;
import com.welravio.app.shitai.audio.AudioService;
import com.welravio.app.shitai.base.BaseActivity;
import com.welravio.app.shitai.bean.ProviderResult;
import com.welravio.app.shitai.bean.summary.Summary;
import com.welravio.app.shitai.common.MyLog;
import com.welravio.app.shitai.common.PreferenceUtil;
import com.welravio.app.shitai.common.ShareCommon;
import com.welravio.app.shitai.request.API;
import com.welravio.app.shitai.request.GetJsonListener;
import com.welravio.app.shitai.utils.BuryUtils;
import com.welravio.app.shitai.widget.LoadingView;
import com.welravio.app.shitai.widget.VolumnController;

public class VodSingleSummaryActivity extends BaseActivity implements
        CommonVideoController.onBuryClickListener {

    private LoadingView mLoadingView;

    private String mMenuId;
    private String mCoverImage;
    private String mDescription;
    private String subTitle;
    /**
     * URL of the first episode, which is passed to the share dialog; path holds the same URL and
     * is the one play() uses.
     */
    private String mCurVideoUrl;

    private String mSummaryId;

    private API mApi;
    private Summary mSummary;

    private CommonVideoController mController;
    private TextView mTvVodTitle;
    private TextView mTvClickCount;
    private TextView mTvDesc;
    private ImageView mIcRetry;
    private VolumnController mVolumnController;


    private VideoTracker mTracker;
    private VodPlay mVodPlay;
    private boolean isPrepared = false;
    /**
     * Built in onPlayLoading and passed to endPerparing on each resume once it exists.
     */
    private VodMetaInfo mMetaInfo;
    private String mVideoId;
    private String path;

    /**
     * The extra keys must match the ones onCreate reads, including the spelling "pagetTitle".
     */
    public static void goToVodSingleActivity(Context pContext, String pMenuId, String pSummaryId, String pBasePage, String pPageTitle, String pTabTitle) {


        Intent vIntent = new Intent(pContext, VodSingleSummaryActivity.class);
        vIntent.putExtra("INTENT_KEY_MENU_ID", pMenuId);
        vIntent.putExtra("INTENT_KEY_PARAM", pSummaryId);
        vIntent.putExtra("page", pBasePage);
        vIntent.putExtra("pagetTitle", pPageTitle);
        vIntent.putExtra("tabTitle", pTabTitle);

        pContext.startActivity(vIntent);
    }

    //在埋点的时候会用到页面标题、页面位置、资源名称等参数
    private String mPageTitle = "-";
    /**
     * These defaults are overwritten in onCreate by the intent extras, which are null when an
     * extra is missing.
     */
    private String mTabTitle = "-";
    private String mBasePage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DeviceManager.createInstance(this);
        DeviceManager.getInstance().setScreenOrientation(this);
        setContentView(R.layout.activity_vod_single_summary,true);

        if (getIntent() != null) {
            mMenuId = getIntent().getStringExtra("INTENT_KEY_MENU_ID");
            mSummaryId = getIntent().getStringExtra("INTENT_KEY_PARAM");
            mBasePage = getIntent().getStringExtra("page");
            mPageTitle = getIntent().getStringExtra("pagetTitle");
            mTabTitle = getIntent().getStringExtra("tabTitle");
        }
        mApi = new API();
        mVolumnController = new VolumnController(this);
        // initView must run before getVodSummary, because the request callbacks and dealSummary
        // use the loading view and text views that it looks up.
        initView();
        getVodSummary();
    }
    //初始化页面控件
    private void initView() {
        mIcRetry = (ImageView) findViewById(R.id.ic_retry);
        mIcRetry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Retry replays the stored path; until a summary with episodes has arrived, that
                // path is null.
                play();
            }
        });

        mLoadingView = (LoadingView) findViewById(R.id.loading_view);
        mController = (CommonVideoController) findViewById(R.id.d_video_controller);
        mController.setBuryClickListener(this);
        mController.setOnErrorListener(new MediaControl.OnErrorListener() {
            @Override
            public void onError(CharSequence message) {
                // Any error the controller reports shows the retry icon; the next call to
                // onStreamSelected hides it again if the open does not set the error flag.
                mIcRetry.setVisibility(View.VISIBLE);
            }
        });

        /**
         * 设置音量控制器
         */
        mController.setOnControllerTouchLinstener(new CommonVideoController.OnControllerTouchLinstener() {

            @Override
            public void onScrollVertically(float percent, int height) {
                if (mVolumnController != null) {
                    // The drag percent is scaled to 0–100 for the overlay; this listener itself
                    // makes no setVolumePercent call.
                    mVolumnController.show(percent * 100f);
                }
            }
        });

        mTvVodTitle = (TextView) findViewById(R.id.tv_title); //标题
        mTvClickCount = (TextView) findViewById(R.id.tv_click_count); //观看人数
        mTvDesc = (TextView) findViewById(R.id.tv_desc); //描述
    }

    @Override
    public void onBackPressed() {
        // The first back press in full screen only leaves full screen, and a second press finishes
        // the page.
        if (mController != null && mController.isFullScreen()) {
            mController.setFullScreen(false);
        } else {
            super.onBackPressed();
        }
    }

    /**
     * 网络请求获取视频数据接口
     */
    private void getVodSummary() {
        //获取视频摘要vodSummary
        mApi.getVodSummary(mMenuId, mSummaryId, new GetJsonListener<Summary>() {

            /**
             * 网络请求获取视频数据开始
             */
            @Override
            public void onStart() {
                mLoadingView.setStatus(LoadingView.STATUS_LOADING);
            }

            /**
             * 网络请求获取视频数据成功，获取vodSummary的所有信息
             * @param summary
             */
            @Override
            public void onSuccess(Summary summary) {
                // A result that arrives after the page is destroyed, or that has no content, is
                // dropped, and the loading view keeps its loading state.
                if (!isActivityDestroyed() && summary != null && summary.getContent() != null) {
                    //获取视频摘要vodSummary的所有信息
                    dealSummary(summary);
                    mLoadingView.setStatus(LoadingView.STATUS_NULL);
                }
            }

            @Override
            public void onFailed(ProviderResult result) {
                // Only the "no_data" and "net_error" statuses change the loading view; any other
                // status leaves it showing loading.
                if (result.getStatus().equals("no_data")) {
                    mLoadingView.setStatus(LoadingView.STATUS_NODATA);
                } else if ("net_error".equals(result.getStatus())) {
                    mLoadingView.setStatus(LoadingView.STATUS_ERROR);
                }
            }

        });
    }

    //设置视频标题，描述，观看人数，以及视频url
    private void dealSummary(Summary summary) {
        mSummary = summary;
        mCoverImage = summary.getContent().getVideoCoverImgUrl(); //封面图片
        mDescription = summary.getContent().getSummary(); //摘要
        subTitle = mSummary.getContent().getTitle(); //标题
        int mClickCount = summary.getContent().getClickCount(); //观看人数
        if (subTitle != null) {
            mTvVodTitle.setText(subTitle);
        }
        // The count is always shown, even when the text fields are null; for example, 25 gives
        // "25人观看".
        mTvClickCount.setText(mClickCount + "人观看");
        if (mDescription != null) {
            mTvDesc.setText(mDescription);
        }

        //获取视频url
        if (summary.getContent().getEpisodes() != null
                && summary.getContent().getEpisodes().length > 0) {
            mCurVideoUrl = summary.getContent().getEpisodes()[0].getVideoPlayUrl(); //获取视频播放url
            path = summary.getContent().getEpisodes()[0].getVideoPlayUrl();
            mVideoId = summary.getContent().getEpisodes()[0].getId();
            play();

            Log.d("flag--", "dealSummary(VodSingleSummaryActivity.java:171)-->>" + "页面：" + mBasePage + " \t 栏目：" + mPageTitle + "\t" + "  位置：" + mTabTitle + " 名称：" + summary.getContent().getTitle() +  " mVideoId=" + mVideoId);
            //打点
            BuryUtils.buryPoint(this, mBasePage, mPageTitle, mTabTitle, "点击",subTitle);
        }
    }

    //调用资源播放
    private void play() {
        onStreamSelected(path);
    }

    //根据url播放视频
    public void onStreamSelected(String url) {
        if (mController != null) {
            mController.setKeepControlBar(false);
            CommonVideoController.CommonTextsEditor editor = mController.editTexts();
            editor.setTitleText(subTitle);
            // The description is cleared so that only the title appears on the player's text area.
            editor.setDescriptionText(null);
            editor.commit();
            MyLog.d("play url=" + url);
            MediaRequest request = new MediaRequest(url);
            mController.openMedia(request);
            // The error flag is read right after openMedia; an error reported later shows the
            // retry icon through the controller's error listener.
            if(mController.isError) {
                mIcRetry.setVisibility(View.VISIBLE);
            } else {
                mIcRetry.setVisibility(View.GONE);
            }
        }
    }

    /**
     * 分享视频
     *
     * @param view
     */
    public void onShare(View view) {

        // mCurVideoUrl stays null until a summary with episodes has arrived.
        ShareCommon.getInstance().showVideoShare(VodSingleSummaryActivity.this, subTitle, mMenuId, mCurVideoUrl,mDescription,mCoverImage, mBasePage, mPageTitle, mTabTitle);

    }

    public void onBackClicked(View v) {
        finish();
    }

    /**
     * 设置音量
     *
     * @param keyCode
     * @param event
     * @return
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Each volume key press moves the controller's volume fraction by 0.1; for example, 0.5
        // becomes 0.4 and the overlay shows 40. Returning true consumes the key, and every other
        // key goes to the default handling.
        float volgrade = 0f;
        volgrade = mController.getVolumePercent();
        switch (keyCode) {
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                volgrade -= 0.1;
                mVolumnController.show(volgrade * 100f);
                mController.setVolumePercent(volgrade);
                return true;
            case KeyEvent.KEYCODE_VOLUME_UP:
                volgrade += 0.1;
                mVolumnController.show(volgrade * 100f);
                mController.setVolumePercent(volgrade);
                return true;
            default:
                return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * 广播音频正在播放时先停止
     */
    @Override
    protected void onStart() {
        String isPlaying = PreferenceUtil.getInstance(VodSingleSummaryActivity.this).getString("broadcast_play_status");
        // Only the stored values "playing" and "play" trigger the stop request, which is sent
        // before super.onStart.
        if ("playing".equals(isPlaying) || "play".equals(isPlaying)) {
            Intent intent = new Intent(VodSingleSummaryActivity.this, AudioService.class);
            intent.putExtra("playStatus", "stop");
            //Service已启动时，startService会直接调用其onStartCommand方法
            startService(intent);
        }
        super.onStart();

    }

    @Override
    protected void onPause() {
        super.onPause();
        // The tracking session is told when the page is hidden and shown again; before the first
        // loading callback there is no session.
        if(mVodPlay != null){
            mVodPlay.setVisibility(false);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if(mVodPlay != null){
            mVodPlay.setVisibility(true);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(mVodPlay != null){
            mVodPlay.endPlay();
        }
    }


    @Override
    public void onPlayResume() {
        // When metadata exists, the preparing phase begun in onPlayLoading is closed as successful
        // before "playing" is reported, and this happens on every resume.
        if (mVodPlay != null) {
            //打点记录
            if(mMetaInfo != null){
                mVodPlay.endPerparing(true, mMetaInfo);
            }
            mVodPlay.onStateChanged("playing");
        }
    }

    @Override
    public void onPlayPause() {
        if (mVodPlay != null) {
            //打点记录
            mVodPlay.onStateChanged("paused");
        }
    }

    @Override
    public void onPlayLoading() {
        Log.d("flag--", "onPlayLoading(VodSingleSummaryActivity.java:288)-->> 埋码======"+mBasePage+"/"+mPageTitle+"/"+mTabTitle+"/"+subTitle);
        //初始化
        mTracker = VideoTracker.getInstance("GVD-200151", "GSD-200151", this);
        // A new tracker session is built on each loading callback, keyed by the first episode's
        // id.
        VideoInfo info = new VideoInfo(mVideoId, this);
        info.VideoOriginalName = "-";
        info.VideoName = subTitle;
        info.VideoUrl = path;
        info.VideoTVChannel = "-";
        // The page, column, position and title are joined with slashes, for example
        // "home/news/top/Title"; a null part appears as "null".
        info.VideoWebChannel =""+ mBasePage+"/"+mPageTitle+"/"+mTabTitle+"/"+subTitle;

        mMetaInfo = new VodMetaInfo();
        mMetaInfo.setIsBitrateChangeable(false);
        // The frame figure given to the tracker comes from the controller's drop-frame count, both
        // here and in the provider below.
        mMetaInfo.setFramesPerSecond(mController.getDropFrameCount());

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
                // The bitrate is reported as 0, which matches setIsBitrateChangeable(false) above.
                return 0;
            }
        });
        //打点记录
        if(mVodPlay == null) {
            // When the tracker returns no session, onStart runs again and re-checks the broadcast
            // status; otherwise the preparing phase starts and is closed in onPlayResume.
            onStart();
        } else {
            mVodPlay.beginPreparing();
        }
    }

    @Override
    public void onPlaySeek() {
        if (mVodPlay != null) {
            //打点记录
            mVodPlay.onStateChanged("seeking");
        }
    }

    @Override
    public void onPlayReset() {
    }

    @Override
    public void onPlayCompletion() {
        if (mVodPlay != null) {
            //打点记录
            mVodPlay.onStateChanged("stopped");
            mVodPlay.endPlay();
        }
    }


}
