/*
 * Abstract base screen for one summary item, whose subclasses supply the body through
 * addContentView. onCreate reads the summary and menu ids from the intent, builds the shared
 * layout and then loads the summary through DataProviderSummary. showSummary fills the hot-follow
 * list, like button and follow count. The bottom bar opens a comment dialog, sends a like, or
 * shares, and a long press on the user's own hot follow offers deletion. Like, comment and delete
 * requests go through Provider on mQueue to the URL configured as "feed.pre.api.url", and their
 * callbacks edit mHotFollowListItems, its adapter and the inherited mTvRightFollow label.
 */
package com.welravio.app.shitai.base;

import android.app.ActionBar;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.welravio.app.shitai.Constants;
import com.welravio.app.shitai.R;
import com.welravio.app.shitai.activity.SummaryFollowActivity;
import com.welravio.app.shitai.activity.login.LoginActivity;
import com.welravio.app.shitai.adapter.MyListAdapter;
import com.welravio.app.shitai.api.ConfigManager;
import com.welravio.app.shitai.api.FeedApi;
import com.welravio.app.shitai.api.Provider;
import com.welravio.app.shitai.bean.ProviderResult;
import com.welravio.app.shitai.bean.content.ContentTargetView;
import com.welravio.app.shitai.bean.follow.FollowItem;
import com.welravio.app.shitai.bean.follow.User;
import com.welravio.app.shitai.bean.summary.Summary;
import com.welravio.app.shitai.common.MyLog;
import com.welravio.app.shitai.common.PreferenceUtil;
import com.welravio.app.shitai.common.ShareCommon;
import com.welravio.app.shitai.common.UiUtil;
import com.welravio.app.shitai.model.DataProviderListener;
import com.welravio.app.shitai.model.DataProviderSummary;
import com.welravio.app.shitai.net.GetDataResult;
import com.welravio.app.shitai.ui.FollowItemView2;
import com.welravio.app.shitai.utils.ToastUtil;
import com.welravio.app.shitai.widget.LoadingView;
import com.welravio.app.shitai.widget.MyFixedListView;
import com.welravio.app.shitai.widget.dialog.CommentDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public abstract class BaseSummaryActivity_new extends BaseConfigActivity implements
		View.OnClickListener {
	/**
	 * Created in onCreate and used by every request here; cancelled, stopped and nulled in
	 * onDestroy.
	 */
	protected RequestQueue mQueue;
	protected LoadingView mLoadingView;
	protected String summaryId;
	protected String mMenuId;
	/**
	 * Not assigned in this class, so subclasses may set it. When Constants.APP_TYPE is 3 and it is
	 * non-null, like and comment requests target it instead of summaryId.
	 */
	protected String mItemId;
	private Summary mSummary;
	private ActionBar mActionBar;
	private ViewGroup mContentView;
	private MyListAdapter<FollowItem> mHotFollowAdapter;
	private List<FollowItem> mHotFollowListItems;
	private MyFixedListView mHotFollowListView;
	private LinearLayout mHotFollowLayout;
	private TextView mMoreCommentTv;
	private LinearLayout mLikeButton;
	private LinearLayout mCommentButton;
	private LinearLayout mShareButton;
	private LinearLayout mEditLayout;
	private CommentDialog mCommentDialog;
	private String mTitle;
	/**
	 * Loaded from preferences in onCreate and set true after a successful like; while it is true,
	 * taps on the like button send nothing.
	 */
	private boolean mLikeStatus = false;
	protected Dialog mSendingDialog;
	private static final int MENU_ACTION_FOLLOW_ID = 1;
	private ScrollView mScrollView;
	/**
	 * Set first thing in onDestroy; callbacks use it in place of isDestroyed() below API 19.
	 */
	protected boolean mIsDestroy = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.summary_base_new_activity);
		// The same two intent keys are passed on by toFollowActivity.
		summaryId = getIntent().getStringExtra("INTENT_KEY_PARAM");
		mMenuId = getIntent().getStringExtra("INTENT_KEY_MENU_ID");
		PreferenceUtil.getInstance(this).setBoolean(summaryId, true);

		// 判断用户是否进行点赞之前的状态
		String uid = PreferenceUtil.getInstance(this).getString(
				"preference_user_id");
		// The key joins user id, summary id and "_like", so user "42" and summary "7" read
		// "427_like"; sendFavorite writes the same key.
		mLikeStatus = PreferenceUtil.getInstance(this).getBoolean(
				uid + summaryId + "_like", false);

		// The queue must exist, and initView must have found the views, before getSummary, because
		// its callbacks touch mLoadingView.
		mQueue = Volley.newRequestQueue(this);
		initView();
		getSummary();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	/**
	 * Called once from initView with the content container; subclasses inflate their body into it.
	 * The returned view is not used here.
	 */
	public abstract View addContentView(LayoutInflater inflater,
			ViewGroup container);

	private void initView() {
		mScrollView = (ScrollView) findViewById(R.id.id_summary_scrollView);
		mLoadingView = (LoadingView) findViewById(R.id.id_summary_loading_view);
		// Keeps the loading view drawn above the content that shares its parent.
		mLoadingView.bringToFront();
		mSendingDialog = UiUtil.getProgressDialog(this);
		mContentView = (ViewGroup) findViewById(R.id.id_summary_content_view);
		mHotFollowListView = (MyFixedListView) findViewById(R.id.id_summary_hotfollow_listview);
		mHotFollowLayout = (LinearLayout) findViewById(R.id.id_summary_hotfollow_layout);
		mMoreCommentTv = (TextView) findViewById(R.id.id_summary_more_comment_tv);
		mMoreCommentTv.setOnClickListener(this);
		mCommentButton = (LinearLayout) findViewById(R.id.summary_send_commend);
		mLikeButton = (LinearLayout) findViewById(R.id.summary_send_favorite);
		mShareButton = (LinearLayout) findViewById(R.id.summary_send_share);
		mCommentButton.setOnClickListener(this);
		mLikeButton.setOnClickListener(this);
		mShareButton.setOnClickListener(this);

		mEditLayout = (LinearLayout) findViewById(R.id.id_summary_send_follow_include);
		// Runs last so the shared views are already bound when the subclass builds its body.
		addContentView(LayoutInflater.from(this), mContentView);
	}

	/**
	 * Shows or hides the send bar and the inherited follow-count label together; the label may be
	 * null, so it is checked.
	 */
	public void setSendViewEnable(boolean flag) {
		if (flag) {
			mEditLayout.setVisibility(View.VISIBLE);
			if (mTvRightFollow != null)
				mTvRightFollow.setVisibility(View.VISIBLE);
		} else {
			mEditLayout.setVisibility(View.GONE);
			if (mTvRightFollow != null)
				mTvRightFollow.setVisibility(View.GONE);
		}
	}

	public void setHotFollowViewEnable(boolean flag) {
		if (flag) {
			mHotFollowLayout.setVisibility(View.VISIBLE);
		} else {
			mHotFollowLayout.setVisibility(View.GONE);
		}
	}

	public void setLikeEnable(boolean flag) {
		if (flag) {
			mLikeButton.setVisibility(View.VISIBLE);
		} else {
			mLikeButton.setVisibility(View.GONE);
		}
	}

	public void scrollDown() {
		mScrollView.fullScroll(ScrollView.FOCUS_DOWN);
	}

	/**
	 * Requests the summary for summaryId and mMenuId. The loading view shows loading on start; on
	 * completion, success goes to showSummary and failure sets the error status.
	 */
	protected void getSummary() {
		ContentTargetView item = new ContentTargetView();
		item.setId(summaryId);
		item.setMenuId(mMenuId);
		item.setHandleFlag("1");
		DataProviderSummary.getInstance().getSummary(mQueue,
				new DataProviderListener<Summary>() {
					@Override
					public void onGetStarted() {
						mLoadingView.setStatus(LoadingView.STATUS_LOADING);
					}

					@Override
					public void onGetCompleted(GetDataResult result,
							Summary data) {
						// API 19 and above asks the activity itself, older versions use
						// mIsDestroy; results that arrive after destruction are dropped.
						if (Build.VERSION.SDK_INT >= 19 ? !isDestroyed(): !mIsDestroy) {
							if (result.isSuccess()) {
								showSummary(data);
							} else {
								mLoadingView.setStatus(LoadingView.STATUS_ERROR);
							}
						}
					}
				}, item);
	}

	/**
	 * Expects mMenuId to be non-null. Hides the like button for menu ids "recruit", "secondhand"
	 * and "activity", or for content whose type is "activity" (case ignored).
	 */
	public void showSummary(Summary data) {
		mSummary = data;
		if (mMenuId.equals("recruit")
				|| mMenuId.equals("secondhand")||mMenuId.equals("activity")) {
			mLikeButton.setVisibility(View.GONE);
		}
		if(data.getContent()!=null&&data.getContent().getType()!=null&&data.getContent().getType().equalsIgnoreCase("activity")){
			mLikeButton.setVisibility(View.GONE);
		}
		
		// The stored like state only selects the button while the login flag is set.
		if (mLikeStatus
				&& PreferenceUtil.getInstance(this).getBoolean(
						"preference_key_is_login")) {
			mLikeButton.setSelected(true);
		}
		Summary.ContentData content = data.getContent();

		if (content != null) {
			// The title is kept for onShareClicked.
			mTitle = content.getTitle();
			if (content.getHotFollows() != null
					&& content.getHotFollows().length > 0) {
				initHotFollowData(content.getHotFollows());
			}
			if (mTvRightFollow != null) {
				mTvRightFollow.setText(content.getFollowCount() + " 跟贴");
				mTvRightFollow.setVisibility(View.VISIBLE);
			}
			// With at most 5 follows the "more" label is emptied and made unclickable, so 5 clears
			// it and 6 leaves it as laid out; sendComment turns it back on once the list would
			// exceed 5.
			if (content.getFollowCount() <= 5) {
				mMoreCommentTv.setClickable(false);
				mMoreCommentTv.setText("");
			}
		}
	}

	/**
	 * Makes the hot-follow section visible and binds a new adapter over a fresh list, replacing
	 * any earlier one.
	 */
	private void initHotFollowData(FollowItem[] items) {
		mHotFollowLayout.setVisibility(View.VISIBLE);
		mHotFollowListItems = new ArrayList<FollowItem>();
		// Copies into an ArrayList because Arrays.asList is fixed-size and sendComment later adds
		// and removes entries.
		mHotFollowListItems.addAll(Arrays.asList(items));
		mHotFollowAdapter = new MyListAdapter<FollowItem>(this,
				FollowItemView2.class, mHotFollowListItems);
		mHotFollowListView.setAdapter(mHotFollowAdapter);
		mHotFollowListView
				.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

					@Override
					public boolean onItemLongClick(AdapterView<?> parent,
							View view, int position, long id) {
						// Returns false, leaving the press unconsumed, when no user id is stored
						// or the follow has no user. Otherwise it returns true, and it only offers
						// deletion when the follow's uid equals the stored user id.
						String uid = PreferenceUtil.getInstance(
								BaseSummaryActivity_new.this).getString(
								"preference_user_id");
						if (TextUtils.isEmpty(uid)) {
							return false;
						}
						User user = mHotFollowListItems.get(position).getUser();
						if (user == null) {
							return false;
						}
						String uuid = user.getuid();
						if (TextUtils.isEmpty(uuid)) {
							return true;
						}
						if (uuid.equals(uid)) {
							deleteFollow(position);
						}
						return true;
					}
				});
	}

	@Override
	public void onClick(View v) {
		// The superclass gets the click first; the switch then handles this screen's ids.
		super.onClick(v);
		switch (v.getId()) {
		case R.id.id_summary_more_comment_tv:
			toFollowActivity();
			break;
		case R.id.summary_send_commend:
			showCommentDialog();
			break;
		case R.id.summary_send_favorite:
			// The argument is therefore true whenever a request is sent.
			if (!mLikeStatus)
				sendFavorite(!mLikeStatus);
			break;
		case R.id.summary_send_share:
			onShareClicked();
			break;
		case R.id.tv_custom_actionbar_right_follow:
			toFollowActivity();
			break;
		}
	}

	/**
	 * Returns the stored login flag. When it is not set, it starts LoginActivity with request code
	 * 2 and returns false, so the calling action is dropped.
	 */
	protected boolean checkIsLogin() {
		if (PreferenceUtil.getInstance(this).getBoolean("preference_key_is_login")) {
			return true;
		} else {
			Intent intent = new Intent(this, LoginActivity.class);
			startActivityForResult(intent, 2);
			return false;
		}
	}

	private void showCommentDialog() {
		if (checkIsLogin()) {
			// Created lazily once and reused; its send listener hands the typed text to
			// sendComment.
			if (mCommentDialog == null) {
				mCommentDialog = new CommentDialog(this);
				mCommentDialog
						.setOnSendClickListener(new CommentDialog.OnSendClickListener() {

							@Override
							public void onSendClick(String string) {
								sendComment(string);
							}
						});
			}
			mCommentDialog.show();
		}
	}

	/**
	 * Needs mSummary loaded. It shares the first image URL, or else a non-empty thumb URL, or else
	 * null, together with the title and description.
	 */
	public void onShareClicked() {
		String imageUrl = null;
		String[] imageUrls = mSummary.getContent().getImageUrls();
		if (imageUrls != null && imageUrls.length > 0) {
			imageUrl = imageUrls[0];
		} else if (mSummary.getContent().getThumbUrl() != null
				&& mSummary.getContent().getThumbUrl().length() > 0) {
			imageUrl = mSummary.getContent().getThumbUrl();
		}
		MyLog.d("mTiltle:" + mTitle + ",mMenuId:" + mMenuId + ",summaryId:"
				+ summaryId + ",imageUrl:" + imageUrl + ",content:"
				+ mSummary.getContent().getDescription());
		ShareCommon.getInstance().showShare(this, mTitle, mMenuId, summaryId,
				imageUrl, mSummary.getContent().getDescription(), "-", "-", "-");
	}

	private void toFollowActivity() {
		Intent intent = new Intent(this, SummaryFollowActivity.class);
		intent.putExtra("INTENT_KEY_PARAM", summaryId);
		intent.putExtra("INTENT_KEY_MENU_ID", mMenuId);
		startActivity(intent);
	}

	@Override
	protected void onStop() {
		super.onStop();
		ShareCommon.getInstance().statusChange2Pause();
	}

	@Override
	protected void onDestroy() {
		// Set before anything is torn down so late callbacks on older devices skip their view
		// work.
		mIsDestroy = true;
		super.onDestroy();
		mScrollView = null;
		mActionBar = null;
		// Pending requests are cancelled before the queue is stopped and dropped.
		mQueue.cancelAll();
		mQueue.stop();
		mQueue = null;
		mLoadingView = null;
		summaryId = null;
		mMenuId = null;
		mSummary = null;
		mHotFollowListItems = null;
		mHotFollowAdapter = null;
		mHotFollowListView = null;
		mHotFollowLayout = null;
		mMoreCommentTv = null;
		mLikeButton = null;
		mCommentButton = null;
		mShareButton = null;
		mSendingDialog = null;

	}

	/**
	 * Only runs when logged in. The server call marks (flag true) or clears a like for the current
	 * user.
	 */
	private void sendFavorite(final boolean flag) {
		if (checkIsLogin()) {
			// 判断用户是否进行点赞，若是更新偏好设置
			final String id = PreferenceUtil.getInstance(this).getString(
					"preference_user_id");
			String baseUrl = ConfigManager.instance().getUrlById(
					"feed.pre.api.url");
			String jsonValue = null;
			// Under APP_TYPE 3 with mItemId set, the item id is the target; otherwise summaryId
			// is.
			if (Constants.APP_TYPE == 3
					&& mItemId != null) {
				jsonValue = FeedApi.getSendFavoriteJsonValue(mMenuId, mItemId,
						id, flag);
			} else {
				jsonValue = FeedApi.getSendFavoriteJsonValue(mMenuId,
						summaryId, id, flag);
			}
			Provider<Summary> pvd = new Provider<Summary>();
			pvd.setOnProvderListener(new ProviderListener<Summary>() {
				@Override
				public void onGetStarted() {
					mSendingDialog.show();
				}

				@Override
				public void onGetCompleted(ProviderResult result) {
					if (!isActivityDestroyed()) {
						mSendingDialog.dismiss();
						// The "failure" status on the completion result means a network-level
						// error, reported with a generic toast.
						if (result.getStatus().equals("failure")) {
							ToastUtil.showToast(
									BaseSummaryActivity_new.this,
									R.string.operater_error_check_net,
									R.drawable.ic_toast_sad);
						}
					}
				}

				@Override
				public void onDataChanged(Summary data) {
					if (Build.VERSION.SDK_INT >= 19 ? !isDestroyed() : !mIsDestroy) {
						if (data != null) {
							// On a "success" reply it updates the button, mLikeStatus and the
							// preference key built from id and summaryId, even when the request
							// targeted mItemId; any other reply shows the server's message.
							if ("success".equals(data.getStatus())) {
								if (flag) {
									mLikeButton.setSelected(true);
									mLikeStatus = true;
									PreferenceUtil
											.getInstance(
													BaseSummaryActivity_new.this)
											.setBoolean(
													id + summaryId + "_like",
													true);
									ToastUtil.showToast(
											BaseSummaryActivity_new.this,
											R.string.favorite_tip,
											R.drawable.ic_toast_happy);
								} else {
									mLikeButton.setSelected(flag);
									mLikeStatus = false;
									PreferenceUtil
											.getInstance(
													BaseSummaryActivity_new.this)
											.setBoolean(
													id + summaryId + "_like",
													false);
								}
							} else {
								ToastUtil.showToast(
										BaseSummaryActivity_new.this,
										data.getMessage(),
										R.drawable.ic_toast_sad);
							}
						}
					}
				}
			});
			pvd.get(mQueue, baseUrl, jsonValue, Summary.class);
		}
	}

	/**
	 * Empty text only shows a toast and sends nothing. Otherwise it posts the comment and hides
	 * the soft keyboard right after queuing the request.
	 */
	private void sendComment(String content) {
		PreferenceUtil util = PreferenceUtil.getInstance(this);
		if (TextUtils.isEmpty(content)) {
			ToastUtil.showToast(this, R.string.comment_content_is_null,
					R.drawable.ic_toast_happy);
		} else {
			String id = util.getString("preference_user_id");
			String baseUrl = ConfigManager.instance().getUrlById(
					"feed.pre.api.url");
			String jsonValue = null;
			if (Constants.APP_TYPE == 3
					&& mItemId != null) {
				jsonValue = FeedApi.getSendFollowJsonValue(mMenuId, mItemId,
						id, content, null);
			} else {
				jsonValue = FeedApi.getSendFollowJsonValue(mMenuId, summaryId,
						id, content, null);
			}
			Provider<Summary> pvd = new Provider<Summary>();
			pvd.setOnProvderListener(new ProviderListener<Summary>() {
				@Override
				public void onGetStarted() {
					mSendingDialog.show();
				}

				@Override
				public void onGetCompleted(ProviderResult result) {
					mSendingDialog.dismiss();
					if (result.getStatus().equals("failure")) {
						ToastUtil.showToast(
								BaseSummaryActivity_new.this,
								R.string.operater_error_check_net,
								R.drawable.ic_toast_sad);
					}
				}

				@Override
				public void onDataChanged(Summary data) {
					if (data.getContent() != null) {
						String followCountString = data.getContent()
								.getFollowCount() + " 跟贴";
						// With no list yet, the whole list comes from the response. Otherwise the
						// response's first hot follow is put on top, and the list is held at 5
						// entries: 5 plus the new one makes 6, so the last is dropped and "more"
						// is enabled.
						if (mHotFollowListItems == null) {
							initHotFollowData(data.getContent().getHotFollows());
						} else {
							mHotFollowListItems.add(0, data.getContent()
									.getHotFollows()[0]);
							int size = mHotFollowListItems.size();
							if (size > 5) {
								mHotFollowListItems.remove(size - 1);
								mMoreCommentTv.setClickable(true);
								mMoreCommentTv.setText("更多评论  >>");
							}
							mHotFollowAdapter.notifyDataSetChanged();
						}
						// Posting defers the scroll to a later message, so it runs after the list
						// update has been laid out.
						Handler handler = new Handler();
						handler.post(new Runnable() {
							@Override
							public void run() {
								mScrollView.fullScroll(ScrollView.FOCUS_DOWN);
							}
						});
						// The follow count label is only updated when the reply status is
						// "success".
						if ("success".equals(data.getStatus())) {
							ToastUtil.showToast(BaseSummaryActivity_new.this,
									R.string.comment_success_with_tip,
									R.drawable.ic_toast_happy);
							// mTvRightFollow may be null, so it is checked first.
							if (mTvRightFollow != null)
								mTvRightFollow.setText(followCountString);
						} else {
							ToastUtil.showToast(BaseSummaryActivity_new.this,
									data.getMessage(), R.drawable.ic_toast_sad);
						}
					}
				}
			});
			pvd.get(mQueue, baseUrl, jsonValue, Summary.class);
			UiUtil.hideSoftInput(this);
		}
	}

	/**
	 * Asks for confirmation; the positive button sends the delete and the negative one does
	 * nothing.
	 */
	private void deleteFollow(final int pos) {
		UiUtil.getDialog(this, R.string.notice, R.string.notice_config_delete,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						sendDeleteFollow(pos);
					}

				}, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				}).show();
	}

	/**
	 * Deletes the hot follow at pos. On success it replaces the whole hot list with the server's,
	 * hides the section when it is empty, and disables "more" at 5 or fewer follows.
	 */
	private void sendDeleteFollow(int pos) {
		Provider<Summary> pd = new Provider<Summary>();
		pd.setOnProvderListener(new ProviderListener<Summary>() {
			@Override
			public void onGetStarted() {
				mSendingDialog.show();
			}

			@Override
			public void onGetCompleted(ProviderResult result) {
				if (Build.VERSION.SDK_INT >= 19 ? !isDestroyed()
						: !mIsDestroy) {
					mSendingDialog.dismiss();
				}
			}

			@Override
			public void onDataChanged(Summary data) {
				if (Build.VERSION.SDK_INT >= 19 ? !isDestroyed()
						: !mIsDestroy) {
					if (data.getStatus().equals("success")) {
						ToastUtil.showToast(BaseSummaryActivity_new.this,
								R.string.delete_success,
								R.drawable.ic_toast_happy);
						if (mTvRightFollow != null)
							mTvRightFollow.setText(data.getContent()
									.getFollowCount() + " 跟贴");
						mHotFollowListItems.clear();
						mHotFollowListItems.addAll(Arrays.asList(data
								.getContent().getHotFollows()));
						mHotFollowAdapter.notifyDataSetChanged();
						if (mHotFollowListItems.size() == 0) {
							mHotFollowLayout.setVisibility(View.GONE);
						}
						if (data.getContent().getFollowCount() <= 5) {
							mMoreCommentTv.setClickable(false);
							mMoreCommentTv.setText("");
						}
					} else {
						ToastUtil.showToast(BaseSummaryActivity_new.this,
								R.string.delete_faliure, R.drawable.ic_toast_sad);
					}
				}
			}
		});
		String url = ConfigManager.instance().getUrlById(
				"feed.pre.api.url");
		// The follow id is read from the current list at pos, which must still hold that index
		// when the request is built.
		String jsonValue = FeedApi.getdeleteFollowJsonValue(mMenuId,
				mHotFollowListItems.get(pos).getId(), summaryId, null);
		pd.get(mQueue, url, jsonValue, Summary.class);
	}
}
