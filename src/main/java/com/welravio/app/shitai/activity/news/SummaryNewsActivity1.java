/*
 * Shows one news article, fetched by summary id and menu id, with its title, date, author, HTML
 * body, optional video, image set, advertisement and related-recommendation list, plus a bottom
 * bar for comments, favorites, likes and sharing. onCreate reads the launch extras and the stored
 * favorite flag, builds the views in initView, then calls getSummary, whose async callback hands
 * the result to showSummary to fill every section. Click handling is routed through onClick to the
 * comment, favorite, praise and share helpers, each of which needs a logged-in user and reports
 * through the shared progress dialog and toasts. The page path built from mBasePage, mPageTitle
 * and mTabTitle feeds every tracking call, and onDestroy sets mIsDestroy so late network callbacks
 * stop touching the UI.
 */
package com.welravio.app.shitai.activity.news;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.garlavo.media.control.impl.CommonVideoController;
import com.welravio.app.shitai.R;
import com.welravio.app.shitai.UIModule.NewsDiagram;
import com.welravio.app.shitai.UIModule.NewsVideo;
import com.welravio.app.shitai.activity.SummaryFollowActivity;
import com.welravio.app.shitai.activity.WebViewActivity;
import com.welravio.app.shitai.activity.diagram.SummaryImageActivity;
import com.welravio.app.shitai.activity.login.LoginActivity;
import com.welravio.app.shitai.activity.polling.PollingSummaryActivity;
import com.welravio.app.shitai.activity.special.SpecialSummaryActivity;
import com.welravio.app.shitai.activity.video.VodMultiSummaryActivity;
import com.welravio.app.shitai.activity.video.VodSingleSummaryActivity;
import com.welravio.app.shitai.adapter.MyListAdapter;
import com.welravio.app.shitai.base.BaseActivity;
import com.welravio.app.shitai.bean.BaseBean;
import com.welravio.app.shitai.bean.ProviderResult;
import com.welravio.app.shitai.bean.content.ContentItem;
import com.welravio.app.shitai.bean.content.ContentTargetView;
import com.welravio.app.shitai.bean.summary.Summary;
import com.welravio.app.shitai.common.MyLog;
import com.welravio.app.shitai.common.PreferenceUtil;
import com.welravio.app.shitai.common.ShareCommon;
import com.welravio.app.shitai.common.UiUtil;
import com.welravio.app.shitai.common.Util;
import com.welravio.app.shitai.model.DataProviderListener;
import com.welravio.app.shitai.model.DataProviderSummary;
import com.welravio.app.shitai.net.GetDataResult;
import com.welravio.app.shitai.request.GetJsonListener;
import com.welravio.app.shitai.ui.ContentItemNewRecommend;
import com.welravio.app.shitai.utils.BuryUtils;
import com.welravio.app.shitai.utils.ToastUtil;
import com.welravio.app.shitai.utils.UIUtils;
import com.welravio.app.shitai.widget.LoadingView;
import com.welravio.app.shitai.widget.MyFixedListView;
import com.welravio.app.shitai.widget.RoundNetworkImageView;
import com.welravio.app.shitai.widget.dialog.CommentDialog;

import java.util.ArrayList;
import java.util.Arrays;

public class SummaryNewsActivity1 extends BaseActivity {

    /**
     * Id of the article being shown; it is sent with the fetch, comment, favorite and praise
     * requests, and it is part of the stored favorite key.
     */
    protected String mSummaryId;
    /**
     * Menu id sent with the requests; getSummary rewrites "government" to "news" in place, so
     * every later request also uses the rewritten value.
     */
    protected String mMenuId;

    /**
     * Volley queue created in onCreate and handed to the summary fetch; onDestroy cancels, stops
     * and clears it.
     */
    protected RequestQueue mQueue;
    /**
     * Set at the start of onDestroy and read by the network callbacks so that they return early
     * instead of updating views of a finished activity.
     */
    protected boolean mIsDestroy = false;
    /**
     * Whether the current user has favorited this article, loaded in onCreate from preferences
     * under user id + summary id + "_like"; for user "42" and article "1001" the key is
     * "421001_like".
     */
    private boolean mLikeStatus = false;

    // 以下三个参数用以组合埋点统计数据，由启动页面传入
    private String mBasePage = "-";//page
    private String mPageTitle = "-";//pagetTitle
    private String mTabTitle = "-";//tabTitle
    /**
     * True when this page was opened from a related-recommendation list; it picks the tracking
     * path for the video and is set again when a recommendation in this page is tapped.
     */
    private boolean isRecommend = false;

    private WebView mWebView;
    private NewsVideo mNewsVideo;
    private NewsDiagram mNewsDiagram;

    private MyFixedListView lvRecommend;// 相关推荐
    private View recommendView;// 相关推荐

    private TextView mTvNewsTitle;
    private TextView mTvDate;
    private TextView mTvOrigin;
    private Summary mSummary;
    private LoadingView mLoadingView;
    private ImageView mIvFavorite;

    private RoundNetworkImageView ivAdvertisement;
    private ContentItem mAdContent;
    private TextView mTvFollowNum;
    /**
     * Count shown in mTvFollowNum, seeded from the article's follow count and raised by one after
     * each successful comment.
     */
    private int mFollowNum;
    private View mViewComment;
    private View mViewShare;
    private View mViewBottomFollow;
    private CommentDialog mCommentDialog;
    private String mTitle;
    protected Dialog mSendingDialog;

    private TextView tvPraise;
    /**
     * Like count seeded from the article and raised by one on each successful praise request.
     */
    private int mPraiseCount;

    /**
     * Controller of the article video, kept so that onBackPressed can leave full screen before it
     * closes the page.
     */
    private CommonVideoController mPlayingVideoController;

    /**
     * Starts this activity with the article id, menu id, tracking page, page title and tab title,
     * plus the recommendation flag; the extra keys must match the ones onCreate reads.
     */
    public static void gotoSummaryNewsActivity(Context context, String summaryId, String menuId, String page, String pageTitle, String tabTitle, boolean isRecommend) {
        Intent intent = new Intent(context, SummaryNewsActivity1.class);
        intent.putExtra("intent_key_param_id", summaryId);
        intent.putExtra("INTENT_KEY_MENU_ID", menuId);
        intent.putExtra("page", page);
        intent.putExtra("pagetTitle", pageTitle);
        intent.putExtra("tabTitle", tabTitle);
        intent.putExtra("isRecommend", isRecommend);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle arg0) {
        super.onCreate(arg0);
        setContentView(R.layout.summary_news_activity_1);

        // Extras missing from the intent come back as null and replace the "-" defaults; the
        // advertisement link in onClick starts this activity without the tracking extras.
        mSummaryId = getIntent().getStringExtra("intent_key_param_id");
        mMenuId = getIntent().getStringExtra("INTENT_KEY_MENU_ID");
        mBasePage = getIntent().getStringExtra("page");
        mPageTitle = getIntent().getStringExtra("pagetTitle");
        mTabTitle = getIntent().getStringExtra("tabTitle");
        isRecommend = getIntent().getBooleanExtra("isRecommend", false);
        mQueue = Volley.newRequestQueue(this);

        // Only the advertisement path in onClick sets this title extra here; when it is present
        // the action bar title is shown.
        String actionBarTitle = getIntent().getStringExtra("INTENT_KEY_TITLE");
        if (!TextUtils.isEmpty(actionBarTitle)) {
            mTvTitle.setText(actionBarTitle);
            mTvTitle.setVisibility(View.VISIBLE);
        }

        String uid = PreferenceUtil.getInstance(this).getString(
                "preference_user_id");
        // The favorite flag is read before the views exist, and showSummary uses it once the data
        // has arrived to draw the favorite icon as selected.
        mLikeStatus = PreferenceUtil.getInstance(this).getBoolean(uid + mSummaryId + "_like", false);

        // Views must be bound before getSummary, because the fetch callbacks write straight into
        // the loading view and text fields.
        initView();
        getSummary(isRecommend);
    }

    @Override
    public void initCustomActionBarView() {
        super.initCustomActionBarView();
    }

    /**
     * Binds every view of the layout and routes the clicks of the advertisement, comment, follow,
     * share, favorite, praise and four single-platform share views to this activity's onClick.
     */
    private void initView() {
        mSendingDialog = UiUtil.getProgressDialog(this);
        mLoadingView = (LoadingView) findViewById(R.id.loading_view);

        mTvNewsTitle = (TextView) findViewById(R.id.tv_news_title);
        mTvDate = (TextView) findViewById(R.id.tv_news_date);
        mTvOrigin = (TextView) findViewById(R.id.tv_news_origin);
        mWebView = (WebView) findViewById(R.id.webview_news_content);
        // A background colour of 0 is fully transparent, so the page background shows through the
        // article body.
        mWebView.setBackgroundColor(0);//背景透明
        mWebView.setClickable(false);//不可点击
        mWebView.setDrawingCacheBackgroundColor(0);
        mWebView.setDrawingCacheEnabled(false);//关闭绘图缓存
        mNewsVideo = (NewsVideo) findViewById(R.id.news_video);
        mNewsDiagram = (NewsDiagram) findViewById(R.id.news_diagram);

        recommendView = findViewById(R.id.ll_relevant_recommend);
        lvRecommend = (MyFixedListView) findViewById(R.id.lv_relevant_recommend);
        ivAdvertisement = (RoundNetworkImageView) findViewById(R.id.iv_advertisement);
        ivAdvertisement.setDefaultImageResId(R.drawable.content_image_test);
        ivAdvertisement.setErrorImageResId(R.drawable.content_image_test);
        ivAdvertisement.setOnClickListener(this);
        mViewComment = findViewById(R.id.tv_comment);
        mViewComment.setOnClickListener(this);
        mViewBottomFollow = findViewById(R.id.rl_bottom_follow);
        mViewBottomFollow.setOnClickListener(this);
        mViewShare = findViewById(R.id.iv_share);
        mViewShare.setOnClickListener(this);
        mIvFavorite = (ImageView) findViewById(R.id.iv_favorite);
        mIvFavorite.setOnClickListener(this);
        mTvFollowNum = (TextView) findViewById(R.id.tv_follow_num);

        findViewById(R.id.ll_praise).setOnClickListener(this);
        tvPraise = (TextView) findViewById(R.id.tv_praise);

        findViewById(R.id.iv_wechat).setOnClickListener(this);
        findViewById(R.id.iv_wechatmoments).setOnClickListener(this);
        findViewById(R.id.iv_qzone).setOnClickListener(this);
        findViewById(R.id.iv_qq).setOnClickListener(this);
    }

    /**
     * Builds the request target from the article id and menu id with handle flag "1", then loads
     * the summary through the shared data provider using this activity's queue.
     */
    protected void getSummary(final boolean isRecommend) {
        ContentTargetView item = new ContentTargetView();
        item.setId(mSummaryId);
        if ("government".equals(mMenuId))
            mMenuId = "news";

        item.setMenuId(mMenuId);
        item.setHandleFlag("1");

        DataProviderSummary.getInstance().getSummary(mQueue, new DataProviderListener<Summary>() {

            @Override
            public void onGetStarted() {
                mLoadingView.setStatus(LoadingView.STATUS_LOADING);

            }

            @Override
            public void onGetCompleted(GetDataResult result, Summary data) {
                // On API 19 and up the framework's isDestroyed is checked; older versions fall
                // back to the mIsDestroy flag that onDestroy sets.
                if (Build.VERSION.SDK_INT >= 19) {
                    if (isDestroyed()) {
                        return;
                    }
                } else {
                    if (mIsDestroy)
                        return;
                }

                // A failed fetch leaves the page on the error state; a successful one fills the
                // page, which can still show the error state when the content is missing.
                if (result.isSuccess()) {
                    showSummary(data, isRecommend);
                } else {
                    mLoadingView.setStatus(LoadingView.STATUS_ERROR);
                }

            }

        }, item);
    }

    /**
     * Fills the page from the fetched summary; each optional section (author, video, images,
     * advertisement, recommendations) is shown only when its data is present, and the loading view
     * is cleared later by loadWebView.
     */
    public void showSummary(Summary data, boolean isRecommend) {

        final Summary.ContentData content = data.getContent();
        // Without content the page shows the error state and mSummary stays unset, so the share
        // helpers, which check mSummary, do nothing.
        if (content == null) {
            mLoadingView.setStatus(LoadingView.STATUS_ERROR);
            return;
        }
        mSummary = data;
        mTitle = content.getTitle();
        if (content.getTitle() != null)
            mTvNewsTitle.setText(content.getTitle());

        if (content.getDate() != null) {
            mTvDate.setText(content.getDate());
        }

        if (!TextUtils.isEmpty(content.getAuthor())) {
            mTvOrigin.setText(content.getAuthor());
            mTvOrigin.setVisibility(View.VISIBLE);
        }

        mPraiseCount = content.getLikeCount();
        // The count is shown as a bare number here; after a successful praise, sendPraise shows it
        // with a text suffix.
        tvPraise.setText("" + mPraiseCount);

        loadWebView(content.getSummary());

        if (!TextUtils.isEmpty(content.getVideoPlayUrl())) {
            mNewsVideo.setVisibility(View.VISIBLE);
            Log.d("flag--", "(SummaryNewsActivity1.java:258)-->>是相关推荐吗？" + isRecommend);
            // The tracking path joins page, page title, tab title and article title with slashes;
            // for a recommendation the tab part gets the related-recommendation suffix, giving for
            // example "home/news/top_相关推荐/Title".
            if (isRecommend) {
                mNewsVideo.loadVideo(content.getVideoCoverImgUrl(), content.getVideoPlayUrl(), content.getId(), content.getTitle(), this, mBasePage + "/" + mPageTitle + "/" + mTabTitle + "_相关推荐/" + content.getTitle());
            } else {
                mNewsVideo.loadVideo(content.getVideoCoverImgUrl(), content.getVideoPlayUrl(), content.getId(), content.getTitle(), this, mBasePage + "/" + mPageTitle + "/" + mTabTitle + "/" + content.getTitle());
            }

            // The controller is kept only when a video URL is present, so onBackPressed has
            // nothing to leave full screen for articles without video.
            if (mNewsVideo != null) {
                mPlayingVideoController = mNewsVideo
                        .getVideoController();
            }
        }
        // The image set is shown only for a non-empty URL array; null and empty arrays both leave
        // it hidden.
        if (content.getImageUrls() != null
                && content.getImageUrls().length > 0) {
            mNewsDiagram.setVisibility(View.VISIBLE);
            mNewsDiagram.loadDiagram(content.getImageUrls());
        }

        if (content.getAdSpace() != null) {
            addAdvertisement(content.getAdSpace());
        }

        if (content.getRecommendItems() != null
                && content.getRecommendItems().length > 0) {
            loadRecommendItems(content.getRecommendItems());
        }
        // The follow count label and mFollowNum start from the same server value, so later comment
        // increments stay in step with what is shown.
        mTvFollowNum.setText("" + content.getFollowCount());
        mFollowNum = content.getFollowCount();
        // The selected icon is drawn only when the stored favorite flag is set and the user is
        // still logged in; otherwise the layout's default icon remains.
        if (mLikeStatus
                && PreferenceUtil.getInstance(this).getBoolean(
                "preference_key_is_login")) {
            mIvFavorite.setSelected(true);
            mIvFavorite.setImageResource(R.drawable.summary_news_like_button_selector);
        }
    }

    /**
     * The advertisement is shown, and saved for the click handler, only when it has thumbnail
     * URLs; otherwise mAdContent stays null and the image stays hidden.
     */
    private void addAdvertisement(ContentItem adSpace) {
        if (adSpace.getThumbUrls() != null) {
            this.mAdContent = adSpace;
            ivAdvertisement.setVisibility(View.VISIBLE);
            UIUtils.loadImage(ivAdvertisement, adSpace.getThumbUrls(), 0);
        }
    }

    /**
     * Copies the recommendations into a list for the adapter, which renders each row as a
     * ContentItemNewRecommend, and a tap opens the tapped item through toSummaryActivity.
     */
    private void loadRecommendItems(ContentItem[] recommendItems) {
        recommendView.setVisibility(View.VISIBLE);
        final ArrayList<ContentItem> list = new ArrayList<ContentItem>();
        list.addAll(Arrays.asList(recommendItems));
        MyListAdapter adapter = new MyListAdapter<ContentItem>(
                this, ContentItemNewRecommend.class,
                list);
        lvRecommend.setAdapter(adapter);
        lvRecommend.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                isRecommend = true;
                toSummaryActivity(list.get(position));
            }

        });
    }

    /**
     * Wraps plain text into HTML when needed, sizes the WebView on older platforms, blocks its
     * scrolling and loads the body; the loading view is cleared after a delay even when the
     * summary is null.
     */
    private void loadWebView(String summary) {
        if (summary != null) {
            String container = summary;
            // Text that does not start with a paragraph tag is taken as plain text and converted
            // by Util.getHtmlContent before loading.
            if (!container.startsWith("<p")) {
                container = Util.getHtmlContent(container);
            }
            int len = container.length();//内容长度

            ViewGroup.LayoutParams lp = mWebView.getLayoutParams();
            // Below API 19 the height is set from the text length: for example 150 characters
            // gives 400, 450 gives 1000, and 500 or more falls back to WRAP_CONTENT.
            if (Build.VERSION.SDK_INT < 19) {

                // 按内容长度估算WebView高度
                mWebView.getSettings().getDefaultFontSize();
                if (len < 50) {
                    lp.height = 100;

                } else if (len < 100) {
                    lp.height = 150;

                } else if (len < 200) {
                    lp.height = 400;

                } else if (len < 300) {
                    lp.height = 600;

                } else if (len < 400) {
                    lp.height = 700;

                } else if (len < 500) {
                    lp.height = 1000;

                } else {
                    lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;

                }
                mWebView.setLayoutParams(lp);
            }

            // On API 21 and up, mixed-content mode is set to always allow, so the article's http
            // resources also load inside an https page.
            if (Build.VERSION.SDK_INT >= 21) {
                mWebView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
            }

            mWebView.setOnTouchListener(new View.OnTouchListener() {

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // 拦截滑动事件，WebView自身不滚动
                    if (event.getAction() == MotionEvent.ACTION_MOVE) {
                        return true;
                    }
                    return false;
                }
            });

            // The UTF-8 encoding lets UTF-8 text render. The
            // base URL is unset, so relative links and resources inside the summary have nothing
            // to resolve against.
            mWebView.loadDataWithBaseURL(null, container, "text/html", "UTF-8", null);

        }

        // 延迟设定加载状态为成功，以免WebView返回较慢时布局效果不好看
        mWebView.postDelayed(new Runnable() {

            @Override
            public void run() {
                // onDestroy sets mLoadingView to null, and the delayed task can run after that, so
                // it checks before use.
                if (mLoadingView != null) {
                    mLoadingView.setStatus(LoadingView.STATUS_NULL);
                }
            }
        }, 900);
    }

    /**
     * Opens the screen that matches the recommendation's target type; the type is compared
     * ignoring case except for "web", and a null or unknown type does nothing.
     */
    protected void toSummaryActivity(ContentItem contentItem) {
        ContentTargetView targetItem = contentItem.getTargetView();
        String summaryId = targetItem.getId();
        String type = targetItem.getType();
        String menuId = targetItem.getMenuId();
        if (type == null)
            return;

        Log.d("flag--", "toSummaryActivity(SummaryNewsActivity1.java:399)-->>type:" + type + " 页面：" + mBasePage + " 栏目：" + mPageTitle + "  位置：" + mTabTitle + "_相关推荐 事件名称：" + contentItem.getTitle() + " type:" + type);

        if (type.equalsIgnoreCase("news")) {//文章

            BuryUtils.buryPoint(this, mBasePage, mPageTitle, mTabTitle + "_相关推荐", "点击", contentItem.getTitle());
            SummaryNewsActivity1.gotoSummaryNewsActivity(this,
                    summaryId, menuId, mBasePage, mPageTitle, mTabTitle, true);

        } else if (type.equalsIgnoreCase("photo")) {//图片

            BuryUtils.buryPoint(this, mBasePage, mPageTitle, mTabTitle + "_相关推荐", "点击", contentItem.getTitle());
            SummaryImageActivity.gotoSummaryImageActivity(this,
                    summaryId, menuId, mBasePage, mPageTitle, mTabTitle);

        } else if (type.equalsIgnoreCase("player")) {//点播

            // Player items choose the single or multi video screen from the show type and send no
            // tracking event here; any other show type opens nothing.
            if ("video".equals(contentItem.getShowType())) {
                VodSingleSummaryActivity.goToVodSingleActivity(this, menuId, summaryId, mBasePage, mPageTitle, "相关推荐");
            } else if ("multiVideo".equals(contentItem.getShowType())) {
                VodMultiSummaryActivity.goToVodMultiActivity(this, menuId, summaryId, mBasePage, mPageTitle, "相关推荐");
            }

        } else if (type.equals("web")) {//内链

            BuryUtils.buryPoint(this, mBasePage, mPageTitle, mTabTitle + "_相关推荐", "点击", contentItem.getTitle());
            // The first thumbnail URL, if there is one, is passed as the image.
            WebViewActivity.gotoWebActivity(this, contentItem.getFirstThumbUrl(), contentItem.getTitle(), targetItem.getLinkUrl(), targetItem.getId(), true, "新闻", mPageTitle, mTabTitle);

        } else if (type.equalsIgnoreCase("spotlight")) {//聚焦

            BuryUtils.buryPoint(this, mBasePage, mPageTitle, mTabTitle + "_相关推荐", "点击", contentItem.getTitle());
            SpecialSummaryActivity.gotoSpecialSummaryActivity(this,
                    summaryId, mBasePage, mPageTitle);

        } else if (type.equalsIgnoreCase("polling")) {//投票

            BuryUtils.buryPoint(this, mBasePage, mPageTitle, mTabTitle + "_相关推荐", "点击", contentItem.getTitle());
            PollingSummaryActivity.gotoPollingSummaryActivity(this,
                    summaryId, menuId, mBasePage, mPageTitle, mTabTitle);

        }

    }

    @Override
    public void onBackPressed() {
        // While the video is full screen, back only leaves full screen; a second press closes the
        // page.
        if (mPlayingVideoController != null && mPlayingVideoController.isFullScreen()) {
            mPlayingVideoController.setFullScreen(false);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View v) {
        // The base class handles the click first, then this switch acts on this screen's own view
        // ids; ids that match no case are left alone.
        super.onClick(v);
        switch (v.getId()) {
            case R.id.tv_comment:
                showCommentDialog();
                break;
            case R.id.rl_bottom_follow:
            // The action bar's right button and the bottom follow bar both open the comment list
            // and record the same tracking event.
            case R.id.iv_actionbar_right:
                toFollowActivity();
                BuryUtils.buryPoint(this, mBasePage, mPageTitle, mTabTitle, "评论列表", mTitle);
                break;
            case R.id.iv_share:
                onShareClicked();
                break;
            case R.id.iv_favorite:
                // An article already favorited only shows a toast, so this path calls sendFavorite
                // with true only.
                if(mLikeStatus) {
                    ToastUtil.showToast(this, R.string.collect_already, R.drawable.ic_toast_happy);
                    return;
                }
                sendFavorite(!mLikeStatus);
                break;
            case R.id.ll_praise:
                sendPraise();
                break;
            case R.id.iv_wechat:
                singleShare(Wechat.NAME);
                break;
            case R.id.iv_wechatmoments:
                singleShare(WechatMoments.NAME);
                break;
            case R.id.iv_qq:
                singleShare(QQ.NAME);
                break;
            case R.id.iv_qzone:
                singleShare(QZone.NAME);
                break;
            case R.id.iv_advertisement:
                if (mAdContent != null) {
                    // Show mode "1" opens the ad's target article in a new instance of this
                    // activity with an action bar title; mode "2" opens the ad's link in the web
                    // page screen; other modes do nothing.
                    if ("1".equals(mAdContent.getShowMode())) {
                        if (mAdContent.getTargetView() != null) {
                            Intent intent = new Intent(this,
                                    SummaryNewsActivity1.class);
                            intent.putExtra("intent_key_param_id", mAdContent
                                    .getTargetView().getId());
                            intent.putExtra("INTENT_KEY_MENU_ID", mAdContent
                                    .getTargetView().getMenuId());
                            intent.putExtra("INTENT_KEY_TITLE",
                                    "文章广告");
                            startActivity(intent);
                        }
                    } else if ("2".equals(mAdContent.getShowMode())) {
                        WebViewActivity.gotoWebActivity(this,
                                mAdContent.getLinkUrl(),
                                "文章广告",
                                "新闻", "-", "-");
                    }
                }
                break;
        }

    }

    /**
     * Opens the follow screen for this article, passing the summary id and the current menu id.
     */
    private void toFollowActivity() {
        Intent intent = new Intent(this, SummaryFollowActivity.class);
        intent.putExtra("INTENT_KEY_PARAM", mSummaryId);
        intent.putExtra("INTENT_KEY_MENU_ID", mMenuId);
        startActivity(intent);
    }

    /**
     * The dialog is created on first use and reused afterwards; it is not shown unless
     * checkIsLogin passes.
     */
    private void showCommentDialog() {
        if (UIUtils.checkIsLogin(this)) {
            if (mCommentDialog == null) {
                mCommentDialog = new CommentDialog(
                        this);
                mCommentDialog
                        .setOnSendClickListener(new CommentDialog.OnSendClickListener() {

                            @Override
                            public void onSendClick(String string) {
                                // The text is trimmed before sending, so input of only spaces
                                // counts as empty in sendComment.
                                sendComment(string.trim());
                            }
                        });
            }
            mCommentDialog.show();
        }
    }

    /**
     * Posts a comment for the stored user; an empty comment only shows a toast, and the soft
     * keyboard is hidden right after the request is queued, without waiting for the reply.
     */
    private void sendComment(String content) {
        PreferenceUtil prefUtil = PreferenceUtil.getInstance(this);

        if (TextUtils.isEmpty(content)) {
            ToastUtil.showToast(this, R.string.comment_content_is_null, R.drawable.ic_toast_happy);
        } else {
            String id = prefUtil.getString("preference_user_id");
            mAPI.sendCommend(mMenuId, mSummaryId, id, content,
                    new GetJsonListener<Summary>() {
                        @Override
                        public void onStart() {
                            mSendingDialog.show();
                        }

                        @Override
                        public void onSuccess(Summary summary) {
                            if (mIsDestroy)
                                return;
                            mSendingDialog.dismiss();
                            // Only the status "success" counts; any other status shows the server
                            // message, and the token-expired message also opens the login screen.
                            if ("success".equals(summary.getStatus())) {
                                mFollowNum++;
                                mTvFollowNum.setText("" + mFollowNum);
                                ToastUtil.showToast(SummaryNewsActivity1.this, R.string.comment_success_with_tip, R.drawable.ic_toast_happy);
                                BuryUtils.buryPoint(SummaryNewsActivity1.this, mBasePage, mPageTitle, mTabTitle, "写评论", mTitle);
                            } else {
                                ToastUtil.showToast(SummaryNewsActivity1.this, summary.getMessage(), R.drawable.ic_toast_sad);
                                if ("Token已过期，请重新登录！"
                                        .equals(summary.getMessage())) {
                                    startActivity(new Intent(
                                            SummaryNewsActivity1.this,
                                            LoginActivity.class));
                                }
                            }
                        }

                        @Override
                        public void onFailed(ProviderResult error) {
                            if (mIsDestroy)
                                return;
                            mSendingDialog.dismiss();
                            ToastUtil.showToast(SummaryNewsActivity1.this, R.string.operater_error_check_net, R.drawable.ic_toast_sad);
                        }
                    });

            UiUtil.hideSoftInput(this);
        }
    }

    /**
     * Sends the favorite state to the server and, on success, updates the icon, mLikeStatus and
     * the stored per-user flag together so the next launch reads the same state.
     */
    private void sendFavorite(boolean selected) {

        if (UIUtils.checkIsLogin(this)) {
            final String id = PreferenceUtil.getInstance(this).getString(
                    "preference_user_id");
            // The requested state is copied into a final local so the callback can tell whether it
            // was a favorite or an unfavorite.
            final boolean likeStatus = selected;
            mAPI.sendFavorite(mMenuId, mSummaryId, id, selected,
                    new GetJsonListener<Summary>() {
                        @Override
                        public void onStart() {
                            mSendingDialog.show();
                        }

                        @Override
                        public void onSuccess(Summary data) {
                            if (mIsDestroy) {
                                ToastUtil.showToast(SummaryNewsActivity1.this, R.string.collect_already, R.drawable.ic_toast_happy);
                                return;
                            }
                            mSendingDialog.dismiss();
                            if ("success"
                                    .equals(data.getStatus())) {

                                BuryUtils.buryPoint(SummaryNewsActivity1.this, mBasePage, mPageTitle, mTabTitle, "收藏", mTitle);
                                if (likeStatus) {
                                    mIvFavorite.setSelected(true);
                                    mIvFavorite.setImageResource(R.drawable.summary_news_like_button_selector);
                                    mLikeStatus = true;
                                    // The key uses the user id taken before the request, matching
                                    // the key format onCreate reads.
                                    PreferenceUtil.getInstance(SummaryNewsActivity1.this).setBoolean(id + mSummaryId + "_like", true);
                                    ToastUtil.showToast(SummaryNewsActivity1.this, R.string.favorite_tip, R.drawable.ic_toast_happy);

                                } else {
                                    mIvFavorite.setSelected(likeStatus);
                                    mLikeStatus = false;
                                    mIvFavorite.setImageResource(R.drawable.summary_news_like_button_unselector);
                                    PreferenceUtil.getInstance(SummaryNewsActivity1.this).setBoolean(id + mSummaryId + "_like", false);
                                }
                            } else {
                                ToastUtil.showToast(SummaryNewsActivity1.this, data.getMessage(), R.drawable.ic_toast_sad);
                                if ("Token已过期，请重新登录！"
                                        .equals(data.getMessage())) {
                                    startActivity(new Intent(
                                            SummaryNewsActivity1.this,
                                            LoginActivity.class));
                                }
                            }

                        }

                        @Override
                        public void onFailed(ProviderResult error) {
                            // This callback checks isActivityDestroyed, whereas the success path
                            // checks mIsDestroy.
                            if (!isActivityDestroyed()) {
                                mSendingDialog.dismiss();
                                ToastUtil.showToast(SummaryNewsActivity1.this, R.string.operater_error_check_net, R.drawable.ic_toast_sad);
                            }
                        }
                    });
        }
    }

    /**
     * Sends a like for this article; on success the local count is raised by one and shown with a
     * suffix, and a failure status follows the same token-expired rule as the other requests.
     */
    private void sendPraise() {
        if (UIUtils.checkIsLogin(this)) {
            String uid = PreferenceUtil.getInstance(this).getString(
                    "preference_user_id");
            mAPI.sendPraise(mSummaryId, uid, new GetJsonListener<BaseBean>() {
                @Override
                public void onStart() {
                    mSendingDialog.show();
                }

                @Override
                public void onSuccess(BaseBean bean) {
                    if (mIsDestroy)
                        return;
                    mSendingDialog.dismiss();
                    if ("success".equals(bean.getStatus())) {
                        // The pre-increment means a count of 5 shows 6 and the field keeps 6, so
                        // repeated likes keep adding to it.
                        tvPraise.setText(++mPraiseCount + "人点赞");
                        BuryUtils.buryPoint(SummaryNewsActivity1.this, mBasePage, mPageTitle, mTabTitle, "点赞", mTitle);
                    } else {
                        ToastUtil.showToast(SummaryNewsActivity1.this, bean.getMessage(), R.drawable.ic_toast_sad);
                        if ("Token已过期，请重新登录！".equals(bean.getMessage())) {
                            startActivity(new Intent(SummaryNewsActivity1.this, LoginActivity.class));
                        }
                    }
                }

                @Override
                public void onFailed(ProviderResult error) {
                    if (!isActivityDestroyed()) {
                        mSendingDialog.dismiss();
                        ToastUtil.showToast(SummaryNewsActivity1.this, R.string.operater_error_check_net, R.drawable.ic_toast_sad);
                    }
                }
            });
        }
    }

    /**
     * Shares to one named platform; the image is the first image URL when there is one, else the
     * thumbnail when it is non-empty, else null.
     */
    private void singleShare(String platformName) {
        if (mSummary == null)
            return;
        String imageUrl = null;
        String[] imageUrls = mSummary.getContent().getImageUrls();
        if (imageUrls != null && imageUrls.length > 0) {
            imageUrl = imageUrls[0];
        } else if (mSummary.getContent().getThumbUrl() != null && mSummary.getContent().getThumbUrl().length() > 0) {
            imageUrl = mSummary.getContent().getThumbUrl();
        }
        ShareCommon.getInstance().singleShare(platformName, this, mTitle, mMenuId, mSummaryId, imageUrl, mSummary.getContent().getDescription(), this, mBasePage, mPageTitle, mTabTitle);
    }

    /**
     * Opens the share panel using the same image choice as singleShare: first image URL, then a
     * non-empty thumbnail, then null.
     */
    public void onShareClicked() {
        if (mSummary == null)
            return;
        String imageUrl = null;
        String[] imageUrls = mSummary.getContent().getImageUrls();
        if (imageUrls != null && imageUrls.length > 0)
            imageUrl = imageUrls[0];
        else if (mSummary.getContent().getThumbUrl() != null && mSummary.getContent().getThumbUrl().length() > 0) {
            imageUrl = mSummary.getContent().getThumbUrl();
        }
        MyLog.d("mTiltle:" + mTitle + ",mMenuId:" + mMenuId + ",summaryId:" + mSummaryId + ",imageUrl:" + imageUrl + ",content:" + mSummary.getContent().getDescription());
        ShareCommon.getInstance().showShare(this, mTitle, mMenuId, mSummaryId, imageUrl, mSummary.getContent().getDescription(), mBasePage, mPageTitle, mTabTitle);
    }

    @Override
    protected void onDestroy() {
        // The flag is set before the base teardown so that any callback running after this point
        // sees the activity as destroyed.
        mIsDestroy = true;
        super.onDestroy();
        // Pending requests are cancelled and the queue stopped so that no new callbacks arrive;
        // the field is then cleared.
        mQueue.cancelAll();
        mQueue.stop();
        mQueue = null;
        mLoadingView = null;
        mSendingDialog = null;

        // Playback is ended only when a player exists.
        if (mNewsVideo.getVodPlay() != null) {
            mNewsVideo.getVodPlay().endPlay();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The player is made visible again on resume, undoing the hiding done in onPause.
        if (mNewsVideo.getVodPlay() != null) {
            mNewsVideo.getVodPlay().setVisibility(true);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The player is hidden while the activity is paused, and onResume shows it again.
        if (mNewsVideo.getVodPlay() != null) {
            mNewsVideo.getVodPlay().setVisibility(false);
        }
    }

}
