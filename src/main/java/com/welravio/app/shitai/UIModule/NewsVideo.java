/*
 * A news video view that shows a cover image with a play button, plays the video through a
 * CommonVideoController and reports playback to a video tracker. loadVideo binds the URLs, id,
 * title and listeners, and it must run before playVideo, which relies on the views it looks up.
 * The controller's callbacks drive the tracking: onPlayLoading starts a new tracked play, and
 * resume, pause, seek and completion report state changes to it. Vertical drags on the controller
 * show a volume overlay, errors reveal a retry icon, and detaching from the window releases the
 * media.
 */
package com.welravio.app.shitai.UIModule;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.android.volley.toolbox.ImageLoader;
import com.alnonia.videotracker.VideoTracker;
import com.alnonia.videotracker.entity.VideoInfo;
import com.alnonia.videotracker.entity.VodMetaInfo;
import com.alnonia.videotracker.play.VodPlay;
import com.alnonia.videotracker.provider.IVodInfoProvider;
import com.garlavo.media.control.MediaControl;
import com.garlavo.media.control.MediaRequest;
import com.garlavo.media.control.impl.CommonVideoController;
import com.welravio.app.shitai.MyApplication;
import com.welravio.app.shitai.R;
import com.welravio.app.shitai.widget.RoundNetworkImageView;
import com.welravio.app.shitai.widget.VolumnController;

public class NewsVideo extends LinearLayout implements CommonVideoController.onBuryClickListener {

    private String mCoverImageUrl;
    private String mVideoUrl;

    private ImageView ivPlay;
    private ImageView mIcRetry;
    private CommonVideoController videoController;
    private RoundNetworkImageView ivCover;
    /**
     * Tracked play created in onPlayLoading; every state callback does nothing until one exists.
     */
    private VodPlay mVodPlay;

    private Context mContext;
    private String mVideoId;
    private String mVideoTitle;
    /**
     * Meta info created alongside mVodPlay and handed over when a resume ends the preparing phase.
     */
    private VodMetaInfo mMetaInfo;
    private VideoTracker mTracker;
    private String mBreadpath;

    private VolumnController mVolumnController;

    private boolean isPrepared = false;

    public NewsVideo(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.layout_news_video, this);
        // Created per view so that vertical scroll gestures on the controller can show volume
        // feedback.
        mVolumnController = new VolumnController(context);
    }

    public NewsVideo(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.layout_news_video, this);
        mVolumnController = new VolumnController(context);
    }

    public void loadVideo(final String coverImageUrl, String videoUrl, String videoId, String videoTitle, Context context, String breadPath) {
        setVisibility(VISIBLE);
        mBreadpath = breadPath;
        ImageLoader imageLoader = ((MyApplication) getContext().getApplicationContext()).getImageLoader();
        ivCover = (RoundNetworkImageView) findViewById(R.id.iv_news_video_cover);
        ivCover.setDefaultImageResId(R.drawable.content_image_test);
        ivCover.setErrorImageResId(R.drawable.content_image_test);
        ivPlay = (ImageView) findViewById(R.id.iv_news_video_play);
        ivPlay.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                playVideo();
            }
        });
        mVideoId = videoId;
        mVideoTitle = videoTitle;
        // Kept for onPlayLoading, which passes it to the tracker and to the video info.
        mContext = context;

        videoController = (CommonVideoController) findViewById(R.id.video_view_controller);
        videoController.setBuryClickListener(this);
        // An error reported by the controller at any time reveals the retry icon, which restarts
        // playback through playVideo.
        videoController.setOnErrorListener(new MediaControl.OnErrorListener() {
            @Override
            public void onError(CharSequence message) {
                mIcRetry.setVisibility(View.VISIBLE);
            }
        });
        videoController.setOnControllerTouchLinstener(new CommonVideoController.OnControllerTouchLinstener() {
            @Override
            public void onScrollVertically(float y, int volume) {
                if (mVolumnController != null) {
                    // Scales the drag value by 100, so a y of 0.5 shows 50.
                    mVolumnController.show(100 * y);
                }
            }
        });
        mIcRetry = (ImageView) findViewById(R.id.ic_retry);
        mIcRetry.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                playVideo();
            }
        });
        mCoverImageUrl = coverImageUrl;
        mVideoUrl = videoUrl;
        // The cover loads through the application's shared Volley ImageLoader and falls back to
        // the test drawable while loading or on error.
        ivCover.setImageUrl(mCoverImageUrl, imageLoader);
    }

    public CommonVideoController getVideoController() {
        return videoController;
    }

    public void playVideo() {
        CommonVideoController.CommonTextsEditor editor;
        // The play button and cover are hidden before the URL check, so an empty URL leaves
        // neither of them showing.
        ivPlay.setVisibility(GONE);
        ivCover.setVisibility(GONE);
        if (videoController == null || TextUtils.isEmpty(mVideoUrl)) {
            return;
        }
        // Clears the controller's description text before the new media is opened.
        editor = videoController.editTexts();
        editor.setDescriptionText(null);
        editor.commit();

        MediaRequest mediaRequest = new MediaRequest(mVideoUrl);
        videoController.openMedia(mediaRequest);
        // The retry icon's visibility depends on the controller's error flag as read right after
        // openMedia; an error reported later shows it through the controller's error listener.
        if(videoController.isError) {
            mIcRetry.setVisibility(View.VISIBLE);
        } else {
            mIcRetry.setVisibility(View.GONE);
        }
    }



    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Releasing here means the player is not kept once the view leaves the window.
        stopVideo();
    }

    public void stopVideo() {
        if (videoController != null) {
            videoController.releaseMedia();
        }
    }

    public VodPlay getVodPlay() {
        return mVodPlay;
    }

    /**
     * Once onPlayLoading has created meta info, each resume ends the tracked play's preparing
     * phase with it before reporting the playing state.
     */
    @Override
    public void onPlayResume() {
        if (mVodPlay != null) {
            if (mMetaInfo != null) {
                mVodPlay.endPerparing(true, mMetaInfo);
            }
            mVodPlay.onStateChanged("playing");
        }
    }

    @Override
    public void onPlayReset() {
    }

    @Override
    public void onPlayPause() {
        if (mVodPlay != null) {
            mVodPlay.onStateChanged("paused");
        }
    }

    @Override
    public void onPlayLoading() {
        VideoTracker tracker = VideoTracker.getInstance("YOUR_VIDEO_PROFILE_ID", "YOUR_SITE_PROFILE_ID", mContext);
        VideoInfo info = new VideoInfo(mVideoId, mContext);
        // Fixed placeholder strings fill fields that have no source here, and the breadcrumb path
        // passed to loadVideo becomes the web channel.
        info.VideoOriginalName = "-";
        info.VideoName = mVideoTitle;
        info.VideoUrl = mVideoUrl;
        info.VideoTVChannel = "-";
        info.VideoWebChannel = mBreadpath;

        mMetaInfo = new VodMetaInfo();
        // The bitrate is marked as fixed and the provider returns 0 for it; frames per second are
        // read from the controller's dropped-frame count, both here and in the provider.
        mMetaInfo.setIsBitrateChangeable(false);
        mMetaInfo.setFramesPerSecond(videoController.getDropFrameCount());

        // Each loading callback builds a new tracked play and replaces the previous one, and the
        // provider reads position and frame data live from the controller.
        mVodPlay = tracker.newVodPlay(info, new IVodInfoProvider() {
            @Override
            public double getPosition() {
                return videoController.getCurrentPosition();
            }

            @Override
            public double getFramesPerSecond() {
                return videoController.getDropFrameCount();
            }

            @Override
            public double getBitrate() {
                return 0;
            }
        });
        mVodPlay.beginPreparing();
    }

    @Override
    public void onPlaySeek() {
        if (mVodPlay != null) {
            mVodPlay.onStateChanged("seeking");
        }
    }

    @Override
    public void onPlayCompletion() {
        if (mVodPlay != null) {
            mVodPlay.onStateChanged("stopped");
            mVodPlay.endPlay();
        }
    }
}
