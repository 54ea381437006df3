/*
 * Shows one summary as a swipeable picture gallery inside SummaryImageActivity, with a title, a
 * caption and an "n/total" counter for the selected image, and a bottom bar for commenting,
 * opening the comment list, sharing and liking. onAttach reads the menu id and the tracking labels
 * from the arguments and creates a Volley queue. onCreateView inflates the layout and wires it in
 * initView. onActivityCreated then reads the summary id from the host activity, restores the
 * stored like flag, starts the summary request and attaches the gallery adapter. When data
 * arrives, showSummary fills the text and hands the image URL list to the adapter; after that,
 * child removals in the gallery refresh the caption and counter. onDetach cancels and stops the
 * queue and drops the shared references.
 */
package com.welravio.app.shitai.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.welravio.app.shitai.R;
import com.welravio.app.shitai.activity.SummaryFollowActivity;
import com.welravio.app.shitai.activity.diagram.SummaryImageActivity;
import com.welravio.app.shitai.activity.login.LoginActivity;
import com.welravio.app.shitai.api.ConfigManager;
import com.welravio.app.shitai.api.FeedApi;
import com.welravio.app.shitai.api.Provider;
import com.welravio.app.shitai.base.BaseFragment;
import com.welravio.app.shitai.base.ProviderListener;
import com.welravio.app.shitai.bean.ProviderResult;
import com.welravio.app.shitai.bean.summary.GalleryItems;
import com.welravio.app.shitai.bean.summary.Summary;
import com.welravio.app.shitai.common.PreferenceUtil;
import com.welravio.app.shitai.common.ShareCommon;
import com.welravio.app.shitai.common.UiUtil;
import com.welravio.app.shitai.request.GetJsonListener;
import com.welravio.app.shitai.ui.galleryview.GalleryAdapter;
import com.welravio.app.shitai.ui.galleryview.MyImageView;
import com.welravio.app.shitai.ui.galleryview.PicGallery;
import com.welravio.app.shitai.utils.BuryUtils;
import com.welravio.app.shitai.utils.ToastUtil;
import com.welravio.app.shitai.utils.UIUtils;
import com.welravio.app.shitai.widget.LoadingView;
import com.welravio.app.shitai.widget.dialog.CommentDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * Listens for clicks on its own bar buttons, for item clicks on the gallery that toggle the
 * overlay, and for hierarchy changes on the gallery, which are the hook for updating the selected
 * image's caption.
 */
@SuppressLint("NewApi")
public class PictureViewFragment extends BaseFragment implements View.OnClickListener, AdapterView.OnItemClickListener, ViewGroup.OnHierarchyChangeListener {

    private String mItemId;
    /**
     * Menu id from the "INTENT_KEY_MENU_ID" argument. It is sent with the summary, like, comment
     * and share calls and forwarded to the comment list.
     */
    private String mMenuId;
    /**
     * Last summary delivered by the request, or null until then. The tracking and share paths
     * check it before reading its content.
     */
    private Summary mSummary;
    /**
     * Items of the loaded summary, indexed by gallery position in onChildViewRemoved.
     */
    private GalleryItems[] mGalleryItems = null;

    private TextView mTitleText;
    //描述信息
    private TextView mSummaryText;
    private PicGallery gallery;
    private GalleryAdapter mAdapter;
    private Activity mActivity;
    private RequestQueue mQueue;
    private LoadingView mLoadingView;
    private TextView mCountText;
    private RelativeLayout mContentLayout;
    private RelativeLayout mActionBarLayout;
    private CommentDialog mCommentDialog;

    /**
     * Summary id taken from the host activity in onActivityCreated. It is part of every request
     * and of the like preference key.
     */
    private String summaryId;
    private SummaryImageActivity mainActivity;

    /**
     * Denominator of the "n/total" counter, taken from the gallery item count.
     */
    private int mImageCount;
    private ImageView mBackButton;
    private ImageView mIvFollowButton;

    private ImageView mIvFavorite;
    private TextView mTvFollowNum;
    private View mViewBottomFollow;
    private View mViewShare;
    private View mViewComment;
    private View mEditView;

    /**
     * Comment count shown in the bottom bar. A successful comment increments it locally rather
     * than reloading the summary.
     */
    private int mFollowNum;//评论数

    private View mView;
    /**
     * Image URLs in gallery order, passed to the adapter. This field is set to null in onDetach.
     */
    private List<String> mListUrl = new ArrayList<String>();
    //点赞状态
    private boolean mLikeStatus = false;
    private int mPosition;
    private String mTitle;
    /**
     * mBasePage, mPageTitle and mTabTitle come from the arguments and are passed unchanged to
     * BuryUtils and ShareCommon.
     */
    private String mBasePage;
    private String mPageTitle;
    private String mTabTitle;
    private String mFollowCountString;
    //发送进度条
    private Dialog mSendingDialog;

    @Override
	public void onAttach(Activity activity) {
        super.onAttach(activity);
        mActivity = activity;
        mQueue = Volley.newRequestQueue(activity);
        // The cast requires the host to be SummaryImageActivity; any other host throws
        // ClassCastException here.
        mainActivity = (SummaryImageActivity)activity;
        // The fragment must be created with an arguments Bundle, because getArguments() returns
        // null otherwise and these reads would throw.
        mMenuId = getArguments().getString("INTENT_KEY_MENU_ID");

        mBasePage = getArguments().getString("page");
        mPageTitle = getArguments().getString("pagetTitle");
        mTabTitle = getArguments().getString("tabTitle");
        mSendingDialog = UiUtil.getProgressDialog(getActivity());
    }

    @Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.summary_image_view, null);
        initView(mView);
        return mView;
    }

    /**
     * 设置画廊页面View
     */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Relies on mainActivity having been set in onAttach, which runs before this callback.
		summaryId = mainActivity.getSummaryId();
		String userId = PreferenceUtil.getInstance(getActivity()).getString("preference_user_id");
        // The key joins user id and summary id, so for user "u1" and summary "42" it reads
        // "u142_like". sendFavorite writes the same key on success.
        mLikeStatus = PreferenceUtil.getInstance(getActivity()).getBoolean(userId + summaryId + "_like", false);
        // The request is issued before the adapter below is created. showSummary calls
        // mAdapter.setData, so the adapter must exist by the time the data is delivered.
        getSummary(mView);
		gallery.setVerticalFadingEdgeEnabled(false);
		gallery.setHorizontalFadingEdgeEnabled(false);
		// The detector drives the double-tap zoom in MySimpleGesture.
		gallery.setDetector(new GestureDetector(getActivity(), new MySimpleGesture()));
		mAdapter = new GalleryAdapter(getActivity());
		gallery.setAdapter(mAdapter);
		gallery.setOnItemClickListener(this);
		// Hierarchy changes are how this fragment learns that the selected image may have changed.
		gallery.setOnHierarchyChangeListener(this);
	}

    @Override
    public void onDetach() {
        super.onDetach();
        gallery = null;
        mAdapter = null;
        mainActivity = null;
        mListUrl = null;
        // Each attach creates its own queue in onAttach. Here it is cancelled and stopped before
        // the reference is cleared.
        mQueue.cancelAll();
        mQueue.stop();
        mQueue = null;
    }

    private void initView(View v) {
        gallery = (PicGallery) v.findViewById(R.id.pic_summary_gallery);
        // Uses the static screen size on SummaryImageActivity, so that size must be set before
        // this view is built.
        gallery.setScreenWidthAndHeight(SummaryImageActivity.screenWidth, SummaryImageActivity.screenHeight);
        mContentLayout = (RelativeLayout) v.findViewById(R.id.pic_summary_image_content);
        mSummaryText = (TextView) v.findViewById(R.id.pic_summary_image_txt);
        mTitleText = (TextView) v.findViewById(R.id.pic_summary_image_title);
        mCountText = (TextView) v.findViewById(R.id.pic_summary_image_count);

        //评论
        mViewComment = v.findViewById(R.id.tv_comment);
        mViewComment.setOnClickListener(this);
        //关注
        mViewBottomFollow = v.findViewById(R.id.rl_bottom_follow);
        mViewBottomFollow.setOnClickListener(this);
        //分享
        mViewShare = v.findViewById(R.id.iv_share);
        mViewShare.setOnClickListener(this);
        //喜欢
        mIvFavorite = (ImageView) v.findViewById(R.id.iv_favorite);
        mIvFavorite.setOnClickListener(this);
        //评论数
        mTvFollowNum = (TextView) v.findViewById(R.id.tv_follow_num);
        mIvFollowButton = (ImageView) v.findViewById(R.id.iv_actionbar_right);
        mActionBarLayout = (RelativeLayout) v.findViewById(R.id.pic_summary_image_actionbar);
        mBackButton = (ImageView) v.findViewById(R.id.pic_summary_image_back_txt);
        mEditView = v.findViewById(R.id.pic_summary_image_edittext);

        mBackButton.setOnClickListener(this);
        mIvFollowButton.setOnClickListener(this);
        // Looked up on mView, which onCreateView assigns before calling initView. Putting it on
        // black and in front makes it cover the gallery while loading.
        mLoadingView = (LoadingView) mView.findViewById(R.id.id_summary_loading_view);
        mLoadingView.setBackgroundColor(Color.BLACK);
        mLoadingView.bringToFront();
    }

    public GalleryAdapter getAdapter() {
        return mAdapter;
    }

    /**
     * Maps the provider callbacks onto the loading view. A failure with "no_data" shows the
     * no-data state, "net_error" shows the error state, and any other failure message leaves the
     * status unchanged.
     */
    private void getSummary(View v) {
        Provider<Summary> pvd = new Provider<Summary>();
        pvd.setOnProvderListener(new ProviderListener<Summary>() {
            @Override
			public void onGetStarted() {
                mLoadingView.setStatus(LoadingView.STATUS_LOADING);
            }

            @Override
            public void onGetCompleted(ProviderResult result) {
                if (result.getStatus().equals("failure")) {
                    if (result.getMessage().equals("no_data")) {
                        mLoadingView.setStatus(LoadingView.STATUS_NODATA);
                    } else if (result.getMessage().equals("net_error")) {
                        mLoadingView.setStatus(LoadingView.STATUS_ERROR);
                    }
                }
            }

            @Override
            public void onDataChanged(Summary data) {
                // Hides the loading overlay before showing the data, including when the content
                // later turns out to be empty.
                mLoadingView.setStatus(LoadingView.STATUS_NULL);
                showSummary(data);
            }

        });
        // The base URL comes from the config entry "feed.pre.api.url". The summary id is then
        // added to it, and the JSON body carries the menu id and summary id.
        String url = ConfigManager.instance().getUrlById("feed.pre.api.url");
        url = FeedApi.getSummaryUrl(url, summaryId);
        String jsValue = FeedApi.getSummaryJsonValue(mMenuId, summaryId, null);
        pvd.get(mQueue, url, jsValue, Summary.class);
    }

    /**
     * Appends one URL per item, in item order, without clearing listUrl first.
     */
    private void getImageUrls(GalleryItems[] items, List<String> listUrl) {
        for (GalleryItems item : items) {
            listUrl.add(item.getImageUrl());
        }
    }

    private void showSummary(Summary summary) {
        // Stored before the detached check, so sharing and tracking can still read it.
        mSummary = summary;
        if (isDetached()) {
            return;
        }
        Summary.ContentData content = summary.getContent();
        if (content == null) {
            mLoadingView.setStatus(LoadingView.STATUS_NODATA);
        } else {
            // The filled like icon is shown only when the stored flag is set and the login
            // preference is true.
            if (mLikeStatus && PreferenceUtil.getInstance(mainActivity).getBoolean("preference_key_is_login")) {
                mIvFavorite.setSelected(true);
                mIvFavorite.setImageResource(R.drawable.summary_news_like_button_selector);
            }
            if (mTitleText != null) {
                mTitle = content.getTitle();
                mTitleText.setText(mTitle);
                mTvFollowNum.setText("" + content.getFollowCount());
                mFollowNum = content.getFollowCount();
                mGalleryItems = content.getGalleryItems();
                //加载画廊图片
                if (mGalleryItems != null) {
                    // With 5 items, the counter later ranges from "1/5" to "5/5".
                    mImageCount = mGalleryItems.length;
                    getImageUrls(mGalleryItems, mListUrl);
                    mAdapter.setData(mListUrl);
                } else {
                    mLoadingView.setStatus(LoadingView.STATUS_NODATA);
                }
            }
        }
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // showCommentDialog opens the input only after UIUtils.checkIsLogin succeeds.
            case R.id.tv_comment:
                showCommentDialog();
                break;
            case R.id.iv_actionbar_right:
            case R.id.rl_bottom_follow:
                // Both the action bar button and the bottom bar open the comment list; this reads
                // mSummary, so it is only recorded once the summary has loaded.
                if (mSummary != null && mSummary.getContent() != null) {
                    BuryUtils.buryPoint(getActivity(), mBasePage, mPageTitle, mTabTitle, "评论列表", mSummary.getContent().getTitle());
                }
                toFollowActivity();
                break;
            case R.id.iv_share:
                onShareClicked();
                break;
            case R.id.iv_favorite:
                // Liking is one-way here. Once liked, a tap only shows the "already" toast;
                // otherwise !mLikeStatus is true, so sendFavorite always gets true.
                if(mLikeStatus){
                    ToastUtil.showToast(mActivity, R.string.collect_already, R.drawable.ic_toast_happy);
                }else{
                    sendFavorite(!mLikeStatus);
                }
                break;
            case R.id.pic_summary_image_back_txt:
                // The back button closes the whole host activity, not just this fragment.
                mainActivity.finish();
                break;
        }
    }

    public void onShareClicked() {
        String targetUrl = null;
        // Does nothing until a summary with content has loaded.
        if (mSummary == null || mSummary.getContent() == null) {
            return;
        }
        GalleryItems[] galleryItems = mSummary.getContent().getGalleryItems();
        if (galleryItems != null && galleryItems.length > 0) {
            // The selected gallery position picks the image to share; with 3 items and position 2,
            // the third item's URL is used. With no items or an out-of-range position, targetUrl
            // stays null.
            int pos = gallery.getSelectedItemPosition();
            if (pos >= 0 && pos < galleryItems.length) {
                targetUrl = galleryItems[pos].getImageUrl();
            }
        }
        ShareCommon.getInstance().showShare(mainActivity, mTitle, mMenuId, summaryId,
                targetUrl, mSummary.getContent().getDescription(), mBasePage, mPageTitle, mTabTitle);
    }

    /**
     * 打开评论列表
     */
    private void toFollowActivity() {
        // The comment list receives the summary id under "INTENT_KEY_PARAM" and the menu id under
        // "INTENT_KEY_MENU_ID".
        Intent intent = new Intent(getActivity(), SummaryFollowActivity.class);
        intent.putExtra("INTENT_KEY_PARAM", summaryId);
        intent.putExtra("INTENT_KEY_MENU_ID", mMenuId);
        startActivity(intent);
    }

    private void showCommentDialog() {
        if (UIUtils.checkIsLogin(getActivity())) {
            // The dialog is built once and reused. Its send button forwards the typed text to
            // sendComment.
            if (mCommentDialog == null) {
                mCommentDialog = new CommentDialog(getActivity());
                mCommentDialog.setOnSendClickListener(new CommentDialog.OnSendClickListener() {
                    @Override
					public void onSendClick(String content) {
                        sendComment(content);
                    }
                });
            }
            mCommentDialog.show();
        }
    }

    /**
     * 检测是否登陆，如果没有登陆打开登陆Activity
     * @return 是否登陆
     */
    private boolean checkIsLogin() {
        // When the login preference is false, this starts LoginActivity with request code 2 and
        // returns false.
        boolean isLogin = PreferenceUtil.getInstance(mActivity).getBoolean("preference_key_is_login");
        if (!isLogin) {
            startActivityForResult(new Intent(mActivity, LoginActivity.class), 2);
        }
        return isLogin;
    }

    /**
     * 点击图片隐藏标题
     */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Only the content layout's visibility is checked, and the action bar is always set to
		// match it, so the two toggle together.
		int visableFlag = mContentLayout.getVisibility();
		if (visableFlag == View.GONE) {
			mContentLayout.setVisibility(View.VISIBLE);
			mActionBarLayout.setVisibility(View.VISIBLE);
		} else {
			mContentLayout.setVisibility(View.GONE);
			mActionBarLayout.setVisibility(View.GONE);
		}
	}

    @Override
	public void onChildViewAdded(View parent, View child) {

	}

	/**
	 * 更新当前选中图片的描述和序号
	 */
	@Override
	public void onChildViewRemoved(View parent, View child) {
        // The gallery removes child views as it scrolls, which serves as the signal to refresh.
        // For position 2 of 5, the caption becomes item 2's description and the counter reads
        // "3/5", with the two parts wrapped in differently coloured font tags.
        mPosition = gallery.getSelectedItemPosition();
        String tag = mGalleryItems[mPosition].getDescription();
        mSummaryText.setText(tag);
        String countString = "<font color='#f04c81'>" + (mPosition + 1) + "</font>" + "<font color='#ffffff'>" + "/" + mImageCount + "</font>";
        Spanned countSpanned = Html.fromHtml(countString);
        mCountText.setText(countSpanned);
	}

    /**
     * A double tap zooms the selected image out to its minimum scale if it is enlarged, otherwise
     * in to its maximum. It returns true to consume the tap.
     */
    private class MySimpleGesture extends GestureDetector.SimpleOnGestureListener {

		@Override
		public boolean onDoubleTap(MotionEvent e) {
			View view = gallery.getSelectedView();
			if (view instanceof MyImageView) {
				MyImageView imageview = (MyImageView) view;
                if (imageview.getScale() > imageview.getMiniZoom()) {
                    imageview.zoomTo(imageview.getMiniZoom());
				} else {
                    imageview.zoomTo(imageview.getMaxZoom());
				}
			}
            return true;
		}
	}
    /**
     * 添加收藏
     */
    private void sendFavorite(boolean isLike) {
        // The user id is read before the login check and captured for the preference key used in
        // onSuccess.
        final String userId = PreferenceUtil.getInstance(mainActivity).getString("preference_user_id");
        if(UIUtils.checkIsLogin(getActivity()))
        {
            mAPI.sendFavorite(mMenuId, summaryId, userId, isLike, new GetJsonListener<Summary>() {
                @Override
				public void onStart() {
                    mSendingDialog.show();
                }

                @Override
                public void onSuccess(Summary obj) {
                    mSendingDialog.dismiss();
                    // On "success", the flag is saved under the same key that onActivityCreated
                    // reads, so the filled icon is restored on the next visit. Any other status
                    // resets the icon and shows the server's message.
                    if ("success".equals(obj.getStatus())) {
                        mLikeStatus = true;
                        PreferenceUtil.getInstance(getActivity()).setBoolean(userId + summaryId + "_like", true);
                        mIvFavorite.setSelected(true);
                        mIvFavorite.setImageResource(R.drawable.summary_news_like_button_selector);
                        ToastUtil.showToast(mActivity, R.string.favorite_tip, R.drawable.ic_toast_happy);
                        if (mSummary != null && mSummary.getContent() != null) {
                            BuryUtils.buryPoint(getActivity(), mBasePage, mPageTitle, mTabTitle, "收藏", mSummary.getContent().getTitle());
                        }
                    } else {
                        mLikeStatus = false;
                        mIvFavorite.setSelected(false);
                        ToastUtil.showToast(getActivity(),  obj.getMessage(), R.drawable.ic_toast_sad);
                        mIvFavorite.setImageResource(R.drawable.summary_news_like_button_unselector);
                        // This exact server message means the login token has expired, so the
                        // login screen is opened.
                        if ("Token已过期，请重新登录！".equals(obj.getMessage())) {
                            startActivity(new Intent(getActivity(), LoginActivity.class));
                        }
                    }
                }

                @Override
                public void onFailed(ProviderResult result) {
                    // Network failures only dismiss the dialog and show a toast; the like state is
                    // left unchanged.
                    mSendingDialog.dismiss();
                    ToastUtil.showToast(getActivity(), R.string.operater_error_check_net, R.drawable.ic_toast_sad);
                }
            });
        }
    }


    /**
     * 发送评论
     */
    private void sendComment(String content) {
        final String userId = PreferenceUtil.getInstance(mainActivity).getString("preference_user_id");
        // Empty or null text shows a toast and sends nothing.
        if (TextUtils.isEmpty(content)) {
            ToastUtil.showToast(mActivity, R.string.comment_content_is_null, R.drawable.ic_toast_happy);
            return;
        }
        mAPI.sendCommend(mMenuId, summaryId, userId, content, new GetJsonListener<Summary>() {
            @Override
            public void onStart() {
                mSendingDialog.show();
            }

            @Override
            public void onSuccess(Summary obj) {
                mSendingDialog.dismiss();
                if ("success".equals(obj.getStatus())) {
                    // A count of 12 becomes 13 after a successful comment.
                    mFollowNum ++;
                    mTvFollowNum.setText(mFollowNum + "");
                    ToastUtil.showToast(getActivity(), R.string.comment_success_with_tip, R.drawable.ic_toast_happy);
                    if (mSummary != null && mSummary.getContent() != null) {
                        BuryUtils.buryPoint(getActivity(), mBasePage, mPageTitle, mTabTitle, "写评论", mSummary.getContent().getTitle());
                    }
                } else {
                    ToastUtil.showToast(getActivity(),  obj.getMessage(), R.drawable.ic_toast_sad);
                    // The same token-expired message as in sendFavorite opens the login screen.
                    if ("Token已过期，请重新登录！".equals(obj.getMessage())) {
                        startActivity(new Intent(getActivity(), LoginActivity.class));
                    }
                }
            }

            @Override
            public void onFailed(ProviderResult result) {
                mSendingDialog.dismiss();
                ToastUtil.showToast(getActivity(), R.string.operater_error_check_net, R.drawable.ic_toast_sad);
            }
        });
        // Runs right after the request is issued, whatever its outcome.
        UiUtil.hideSoftInput(getActivity());//隐藏输入法
    }

    @Override
    public void onStop() {
        super.onStop();
        // Tells the shared ShareCommon instance that this screen is no longer visible.
        ShareCommon.getInstance().statusChange2Pause();
    }
}
