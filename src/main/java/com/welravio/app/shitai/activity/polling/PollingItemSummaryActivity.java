/*
 * Shows the detail screen of one polling item and lets the user vote for it. onCreate reads the
 * ContentTargetView from the intent, binds the views and asks mAPI for the summary. dealData
 * stores the result in mSummaryContent and fills the video, images, texts and the HTML summary in
 * a WebView. The vote button's polling() reads that same mSummaryContent to send a member or
 * visitor vote. The shared listener then shows a dialog and updates the vote count and rank from
 * the reply.
 */
package com.welravio.app.shitai.activity.polling;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.TextView;

import com.garlavo.media.control.impl.CommonVideoController;
import com.welravio.app.shitai.R;
import com.welravio.app.shitai.UIModule.NewsDiagram;
import com.welravio.app.shitai.UIModule.NewsVideo;
import com.welravio.app.shitai.activity.login.LoginActivity;
import com.welravio.app.shitai.base.BaseActivity;
import com.welravio.app.shitai.bean.ProviderResult;
import com.welravio.app.shitai.bean.ResultBean;
import com.welravio.app.shitai.bean.content.ContentTargetView;
import com.welravio.app.shitai.bean.summary.Summary;
import com.welravio.app.shitai.common.DeviceUtil;
import com.welravio.app.shitai.common.PreferenceUtil;
import com.welravio.app.shitai.common.UiUtil;
import com.welravio.app.shitai.common.Util;
import com.welravio.app.shitai.request.GetJsonListener;
import com.welravio.app.shitai.utils.ToastUtil;
import com.welravio.app.shitai.utils.UIUtils;
import com.welravio.app.shitai.widget.LoadingView;

public class PollingItemSummaryActivity extends BaseActivity  {

    /**
     * Read from the intent extra in onCreate; when it is null, getSummary sends no request at all.
     */
    private ContentTargetView targetView;

    private LoadingView mLoadingView;
    private TextView          mTvIntroduce; //投票简介
    private TextView mTvPollingNum; //投票信息
    private TextView mTvPollingRank; //投票信息
    private TextView mTvTitle;         //标题
    private NewsDiagram mNewsDiagram;//多图展示
    private NewsVideo mNewsVideo;//视频
    /**
     * Set only in dealData and null until the summary arrives; polling() returns early while it is
     * null.
     */
    private Summary.ContentData        mSummaryContent;

    /**
     * Kept so that onBackPressed can take the video out of full screen before leaving the screen.
     */
    private CommonVideoController      mPlayingVideoController;
    private WebView mWebView;

    /**
     * Read once in onCreate and sent with every vote, both for logged-in members and for visitors.
     */
    private String imei;


    /**
     * Starts this screen; the extra key must match the one read back in onCreate.
     */
    public static void gotoPollingItemSummaryActivity(Context context, ContentTargetView contentTargetView) {
        Intent intent = new Intent(context, PollingItemSummaryActivity.class);
        intent.putExtra("INTENT_KEY_CONTENT_TARGETVIEW", contentTargetView);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_polling_item_summary);
        targetView = (ContentTargetView) getIntent().getSerializableExtra("INTENT_KEY_CONTENT_TARGETVIEW");
        imei = DeviceUtil.getDeviceImei(this);
        // initView must run before getSummary, because the request callbacks write to mLoadingView
        // and the text views.
        initView();
        getSummary();
    }

    private ProgressDialog mSendingDialog;

    private void initView(){
        // Shown by the vote listener's onStart and dismissed when the vote reply or failure comes
        // back.
        mSendingDialog = UiUtil.getProgressDialog(this);
        mLoadingView = (LoadingView) findViewById(R.id.loading_view);
        mTvIntroduce = (TextView) findViewById(R.id.tv_introduce);
        mTvPollingNum = (TextView) findViewById(R.id.tv_poll_num);
        mTvPollingRank = (TextView) findViewById(R.id.tv_poll_rank);
        mTvTitle = (TextView) findViewById(R.id.tv_title);
        // Clicking before the summary has loaded leaves mSummaryContent null, so polling() sends
        // nothing. Nothing here disables the view until dealData runs.
        findViewById(R.id.tv_polling).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                    polling();
            }
        });

        mWebView = (WebView) findViewById(R.id.webview_polling_content);
        // A zero colour gives a transparent background, so the layout behind the HTML summary
        // shows through.
        mWebView.setBackgroundColor(0);
        mWebView.setClickable(false);
        mWebView.setDrawingCacheBackgroundColor(0);
        mWebView.setDrawingCacheEnabled(false);

        mNewsVideo = (NewsVideo) findViewById(R.id.video_polling);
        mNewsDiagram = (NewsDiagram) findViewById(R.id.diagram_polling);
    }

    private void getSummary(){
        if(targetView!=null){
            // onStart switches the loading view to its loading state; a later success or failure
            // replaces that state.
            mAPI.getPollingItemSummary(targetView, new GetJsonListener<Summary>() {
                @Override
                public void onStart() {
                    mLoadingView.setStatus(LoadingView.STATUS_LOADING);
                }

                @Override
                public void onSuccess(Summary result) {
                    if (!isActivityDestroyed()) {
                        // A reply without content skips dealData, so no view is filled and the
                        // delayed loading-view reset in loadWebView is never scheduled.
                        if(result.getContent() != null) {
                            dealData(result);
                        }
                    }
                }

                @Override
                public void onFailed(ProviderResult result) {
                    // Only "no_data" and "net_error" change the loading view; any other status
                    // leaves it showing its current state.
                    if (result.getStatus().equals("no_data")) {
                        mLoadingView.setStatus(LoadingView.STATUS_NODATA);
                    } else if ("net_error".equals(result.getStatus())) {
                        mLoadingView.setStatus(LoadingView.STATUS_ERROR);
                    }
                }
            });
        }
    }

    /**
     * Each block below checks its own field, so parts missing from the reply keep the visibility
     * the layout gives them.
     */
    private void dealData(Summary data){
        mSummaryContent = data.getContent();

        // The video shows only when getVideoUrl is non-empty, but playback uses getVideoPlayUrl
        // and the cover image URL.
        if(!TextUtils.isEmpty(mSummaryContent.getVideoUrl())){
            mNewsVideo.setVisibility(View.VISIBLE);
            mNewsVideo.loadVideo(mSummaryContent.getVideoCoverImgUrl(),
                    mSummaryContent.getVideoPlayUrl(),
                    mSummaryContent.getId(),
                    mSummaryContent.getTitle(),
                    this,
                    "分类/社区互动_投票/投票/"+mSummaryContent.getTitle());
            if(mNewsVideo!=null){
                mPlayingVideoController = mNewsVideo.getVideoController();
            }

        }

        if(mSummaryContent.getImageUrls()!=null && mSummaryContent.getImageUrls().length>0){
            mNewsDiagram.setVisibility(View.VISIBLE);
            mNewsDiagram.loadDiagram(mSummaryContent.getImageUrls());
        }

        // Runs after the image-list block, so when both are present the diagram is loaded a second
        // time with only the thumbnail.
        if(!TextUtils.isEmpty(mSummaryContent.getThumbUrl())){
            mNewsDiagram.setVisibility(View.VISIBLE);
            mNewsDiagram.loadDiagram(new String[]{mSummaryContent.getThumbUrl()});
        }

        String introductionStr = mSummaryContent.getIntroduce();
        if (introductionStr != null) {
            mTvIntroduce.setText(introductionStr);
        }
        String titleStr = mSummaryContent.getName();
        if(titleStr!=null){
            mTvTitle.setText(titleStr);
        }
        String polingNumStr = mSummaryContent.getCurVoteNumber();
        if (polingNumStr != null) {
            // Appends the suffix for votes to the raw value; for example "12" becomes "12票".
            mTvPollingNum.setText(polingNumStr + "票");
        }
        String rankText = mSummaryContent.getRank();
        if (rankText != null) {
            // Appends the suffix for place to the rank; for example "3" becomes "3名".
            mTvPollingRank.setText(rankText + "名");
        }
        // Called even when the summary is null, so the loading view is still cleared after the
        // delay.
        loadWebView(mSummaryContent.getSummary());
    }

    private void loadWebView(String summary) {
        if (summary != null) {
            String content = summary;

            // Text that does not start with a paragraph tag goes through Util.getHtmlContent; text
            // that already starts with "<p" is loaded as it is.
            if (!content.startsWith("<p")) {
                content = Util.getHtmlContent(content);
            }
            int sLength = content.length();
            ViewGroup.LayoutParams layoutParams  = mWebView.getLayoutParams();
            // Older WebViews get a fixed height estimated from the content length
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                mWebView.getSettings().getDefaultFontSize();
                // Traced example: 120 characters is not under 50 or 100 but is under 200, so the
                // height becomes 400.
                if (sLength < 50) {
                    layoutParams.height = 100;
                } else if (sLength < 100) {
                    layoutParams.height = 150;
                } else if (sLength < 200) {
                    layoutParams.height = 400;
                } else if (sLength < 300) {
                    layoutParams.height = 600;
                } else if (sLength < 400) {
                    layoutParams.height = 700;
                } else if (sLength < 500) {
                    layoutParams.height = 1000;
                } else {
                    // Content of 500 characters or more lets the WebView size itself to its
                    // content.
                    layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                }
                mWebView.setLayoutParams(layoutParams);
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // From Lollipop on, the WebView is set to load mixed content in the summary page.
                mWebView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
            }
            // Swallow move events so the WebView itself does not scroll
            mWebView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (event.getAction() == MotionEvent.ACTION_MOVE) {
                        return true;
                    }
                    return false;
                }
            });
            // A null base URL loads the summary HTML from a string, with UTF-8 as the encoding.
            mWebView.loadDataWithBaseURL(null, content, "text/html", "UTF-8", null);
        }
        // The loading view is hidden 900 ms after this call, whether or not any HTML was loaded,
        // which gives the WebView time to render first.
        mWebView.postDelayed(new Runnable() {
            @Override
            public void run() {
                if(mLoadingView!=null){
                    mLoadingView.setStatus(LoadingView.STATUS_NULL);
                }
            }
        },900);
    }


    /**
     * 投票
     */
    private void polling(){
        if (mSummaryContent == null) {
            return;
        }
        // An authority of "Y" means only logged-in members may vote; if checkIsLogin fails, no
        // request is sent. Any other value sends a visitor vote with user id "0".
        if("Y".equals(mSummaryContent.getAuthority())){
            if (UIUtils.checkIsLogin(this)) {
                PreferenceUtil sp = PreferenceUtil.getInstance(this);
                String userId = sp.getString("preference_user_id");
                mAPI.sendPolling(mSummaryContent.getId(), mSummaryContent.getPollingItemId(),userId, imei, listener);
            }
        }else{
            mAPI.sendPolling_visitor(mSummaryContent.getId(), mSummaryContent.getPollingItemId(),"0", imei, listener);
        }

    }

    /**
     * Shared by both the member and the visitor vote requests, so both paths show and dismiss the
     * same dialog.
     */
    private GetJsonListener<ResultBean> listener = new GetJsonListener<ResultBean>() {
        @Override
        public void onStart() {
            mSendingDialog.show();
        }

        @Override
        public void onSuccess(ResultBean s) {
            // Replies that arrive after the activity is destroyed are ignored, including the
            // dialog dismiss.
            if(!isActivityDestroyed()){
                //回调数据
                if (s.getStatus().equals("success")) {
                    // On success, the vote count and rank are refreshed from the reply content
                    // instead of reloading the summary.
                    dealPollingSuccess(s.getContent());
                    ToastUtil.showToast(PollingItemSummaryActivity.this, R.string.polling_success, R.drawable.ic_toast_happy);
                }else{
                    ToastUtil.showToast(PollingItemSummaryActivity.this, s.getMessage(), R.drawable.ic_toast_sad);
                    // When the message matches the expired-token text, the login screen opens
                    // after the toast; the dialog is still dismissed below.
                    if("Token已过期，请重新登录！".equals(s.getMessage())){
                        Intent intent = new Intent(PollingItemSummaryActivity.this, LoginActivity.class);
                        startActivity(intent);
                    }
                }
                mSendingDialog.dismiss();
            }
        }

        @Override
        public void onFailed(ProviderResult result) {
            // The toast is shown before the destroyed check, and only the dismiss depends on it.
            ToastUtil.showToast(PollingItemSummaryActivity.this, R.string.net_error, R.drawable.ic_toast_sad);
            if (!isActivityDestroyed()) {
                mSendingDialog.dismiss();
            }
        }
    };
    /**
     * Uses the same suffixes as dealData, and each field is updated only when the reply carries
     * it.
     */
    private void dealPollingSuccess(ResultBean.ContentData data){
        if (data != null) {
            if(data.getCurVoteNumber()!=null){
                mTvPollingNum.setText(data.getCurVoteNumber() + "票");
            }
            if (data.getRank() != null) {
                mTvPollingRank.setText(data.getRank() + "名");
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Back first leaves video full screen; only a second press closes the screen.
        if (mPlayingVideoController != null && mPlayingVideoController.isFullScreen()) {
            mPlayingVideoController.setFullScreen(false);
        } else {
            super.onBackPressed();
        }
    }

}
