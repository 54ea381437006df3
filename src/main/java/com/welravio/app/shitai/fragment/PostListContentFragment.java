/*
 * Shows a list of posts and handles every row action the list reports through
 * OnPostActionListener: delete, report, like, share, reply, open more follows, and a
 * delete-or-copy menu for a single comment. initListViewData picks one row view class from the
 * first item's type and builds the adapter over a resizable copy of the items. Each server action
 * goes through mAPI or SendApi and shows the progress dialog in onStart. On success it patches the
 * matching ContentItem and calls updateDataChanged. onReplayClicked stores the reply context in
 * fields that onSendReplayClicked and dealAlertSelected read later. While the fragment is started,
 * a repeating task refreshes the list about once a second.
 */
package com.welravio.app.shitai.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.welravio.app.shitai.Constants;
import com.welravio.app.shitai.R;
import com.welravio.app.shitai.activity.CommentActivity;
import com.welravio.app.shitai.activity.SummaryFollowActivity;
import com.welravio.app.shitai.activity.login.LoginActivity;
import com.welravio.app.shitai.adapter.MyListAdapter;
import com.welravio.app.shitai.adapter.MyPostListAdapter;
import com.welravio.app.shitai.api.SendApi;
import com.welravio.app.shitai.base.BaseViewGroup;
import com.welravio.app.shitai.bean.BaseBean;
import com.welravio.app.shitai.bean.DownLoadItem;
import com.welravio.app.shitai.bean.ProviderResult;
import com.welravio.app.shitai.bean.category.CategoryTargetView;
import com.welravio.app.shitai.bean.content.ContentItem;
import com.welravio.app.shitai.bean.follow.User;
import com.welravio.app.shitai.bean.summary.Summary;
import com.welravio.app.shitai.common.MomentsDownloadManager;
import com.welravio.app.shitai.common.MyLog;
import com.welravio.app.shitai.common.PreferenceUtil;
import com.welravio.app.shitai.common.ShareCommon;
import com.welravio.app.shitai.common.UiUtil;
import com.welravio.app.shitai.interfaces.OnPostActionListener;
import com.welravio.app.shitai.net.GetDataListener;
import com.welravio.app.shitai.net.GetDataResult;
import com.welravio.app.shitai.request.GetJsonListener;
import com.welravio.app.shitai.ui.ContentItemPaikeView;
import com.welravio.app.shitai.ui.ContentItemPostView;
import com.welravio.app.shitai.ui.ContentItemPostView2;
import com.welravio.app.shitai.ui.ContentItemText;
import com.welravio.app.shitai.utils.BuryUtils;
import com.welravio.app.shitai.utils.ToastUtil;
import com.welravio.app.shitai.utils.UIUtils;
import com.welravio.app.shitai.widget.LoadingView;
import com.welravio.app.shitai.widget.dialog.CommentDialog;
import com.welravio.app.shitai.widget.dialog.CustomCommonDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * 投稿列表页面的Fragment，包括投稿列表页面所有的功能, 基类是ListContentFragment
 */
public class PostListContentFragment extends ListContentFragment implements OnPostActionListener{
	/**
	 * Used as the host view whose postDelayed drives the periodic refresh in updateView.
	 */
	private ImageView mSendBt;

	/**
	 * replayFlag through replayFollowIndex are written only by onReplayClicked. replayIndex picks
	 * the row and replayFollowIndex picks the entry in that row's hot follows.
	 */
	private boolean replayFlag;
	private User replayToUser;
	private String replayId;
	private int replayIndex;
	private int replayFollowIndex;
	/**
	 * Created in onCreate and released in onDetach. Only the comment deletion in dealAlertSelected
	 * sends through it.
	 */
	protected RequestQueue mQueue;
	private String mBasePage;
	private String mPageTitle;
	private String mTabTitle;
	// 最近一次回复的投稿标题
	private String mTitle;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mQueue = Volley.newRequestQueue(getActivity());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.content_fragment_postlist, null);
		// The "page", "pagetTitle" and "tabTitle" arguments are passed on to sharing,
		// CommentActivity and the analytics calls. The key "pagetTitle" must match the spelling
		// the caller uses.
		mBasePage = getArguments().getString("page");
		mPageTitle = getArguments().getString("pagetTitle");
		//获取标题
		mTabTitle = getArguments().getString("tabTitle");
		mSendBt = (ImageView) view
				.findViewById(R.id.content_fragment_post_replay_bt);
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		// mAlertContents is set by its field initializer before this runs. Option 0 ("删除") and
		// option 1 ("复制") map to the two cases in dealAlertSelected.
		builder.setItems(mAlertContents, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dealAlertSelected(which);
			}
		});
		mAlertDialog = builder.create();
		mAlertDialog.setCanceledOnTouchOutside(true);
		// Every network callback below shows and dismisses this single shared dialog, so it must
		// exist before any row action can fire.
		mSendingDialog = UiUtil.getProgressDialog(getActivity());
		return view;
	}

	@Override
	public void onStart() {
		super.onStart();
		// The flag is set before updateView so the first tick, 1.5 s later, keeps rescheduling
		// itself.
		updateFlag = true;
		updateView();
	}

	@Override
	public void onStop() {
		super.onStop();
		ShareCommon.getInstance().statusChange2Pause();
		// Clearing the flag stops the loop only at its next tick, so one more refresh can still
		// run after onStop.
		updateFlag = false;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Both dialogs are built in onCreateView, so they are dropped with the view and rebuilt
		// when the view is created again.
		mAlertDialog = null;
		mSendingDialog = null;
	}

	@Override
	public void onDetach() {
		super.onDetach();
		// Pending requests are cancelled before the queue is stopped and released. The dialogs and
		// the alert option array are dropped with it.
		mQueue.cancelAll();
		mQueue.stop();
		mQueue = null;
		mAlertDialog = null;
		mAlertContents = null;
		mSendingDialog = null;
	}

	/**
	 * Example: with onStart at t=0, updateDataChanged runs at about 1.5 s, 2.5 s, 3.5 s and so on,
	 * until updateFlag is false when a tick runs.
	 */
	private void updateView() {
		mSendBt.postDelayed(new Runnable() {
			@Override
			public void run() {
				updateDataChanged();
				if (updateFlag) {
					mSendBt.postDelayed(this, 1000);
				}
			}
		}, 1500);

	}

	@Override
	public void initListViewData(ContentItem[] items) {
		// The first item's type picks the row view for the whole list: "post", "post_2" or
		// "paiker" (the paike list's clips). Any other type, or an empty one, leaves the adapter
		// unchanged. A null or empty array sets loading status 2 instead.
		if (items != null && items.length > 0) {
			String type = items[0].getType();
			Class<? extends BaseViewGroup<ContentItem>> viewClass = null;
			if (!TextUtils.isEmpty(type)) {
				if (type.equals("post")) {
					viewClass = ContentItemPostView.class;
				} else if (type.equals("post_2")) {
					viewClass = ContentItemPostView2.class;
				} else if (type.equals("paiker")) {
					viewClass = ContentItemPaikeView.class;
				}
				if (viewClass != null) {
					// Copying into an ArrayList gives a resizable list, unlike the fixed-size
					// Arrays.asList view, so dealDeletePost can remove rows from it.
					mListItems = new ArrayList<ContentItem>();
					mListItems.addAll(Arrays.asList(items));
					
					// The fragment itself is passed as the action listener. The index values its
					// callbacks receive are positions in the list built here.
					MyPostListAdapter listAdapter = new MyPostListAdapter(
							getActivity(), viewClass, getListItems(), this);
					setListViewAdapter(listAdapter);
				}
			}
		} else {
			setLoadingStatus(LoadingView.STATUS_NODATA);
		}
	}

	@Override
	public void onDeleteClicked(final String id, final int index, final String title) {
		// Nothing happens unless UIUtils.checkIsLogin returns true. A confirmation dialog runs the
		// delete, and its negative button does nothing.
		if (UIUtils.checkIsLogin(getActivity())) {
			UiUtil.getDialog(getActivity(),
					R.string.notice, R.string.notice_config_delete,
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							sendDeletePost(id, index, title);
						}
					}, new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
						}
					}).show();
		}

	}

	/**
	 * 删除爆料.
	 */
	private void sendDeletePost(String id, final int index, final String title) {
		PreferenceUtil util = PreferenceUtil.getInstance(getActivity());
		// The user id stored under "preference_user_id" is sent with the request, together with
		// mMenuId and the post id.
		String uid = util.getString("preference_user_id");
		mAPI.deleteExpose(mMenuId,id, uid, new GetJsonListener<BaseBean>() {

			@Override
			public void onStart() {
				mSendingDialog.show();
			}

			@Override
			public void onSuccess(BaseBean data) {
				if (!isViewDestroyed()) {
					// On a "success" status the toast and analytics event come first, then the row
					// at index is removed. Any other non-null reply shows the server's message
					// instead.
					if (data != null && data.getStatus().equals("success")) {
						ToastUtil.showToast(mActivity,
								R.string.delete_success,
								R.drawable.ic_toast_happy);
                        BuryUtils.buryPoint(getActivity(),"报料","报料",mTabTitle,"删除",title);
						dealDeletePost(index);
					} else if (data != null) {
						ToastUtil.showToast(getActivity(), data.getMessage(),
								R.drawable.ic_toast_sad);
						// When the message matches the token-expired text exactly, the login
						// screen is opened after the toast.
						if ("Token已过期，请重新登录！".equals(data
								.getMessage())) {
							startActivity(new Intent(getActivity(),
									LoginActivity.class));
						}
					}
					// The dismiss sits inside the isViewDestroyed check, so after the view is gone
					// the callback does nothing.
					mSendingDialog.dismiss();
				}
			}

			@Override
			public void onFailed(ProviderResult result) {
				if (!isViewDestroyed()) {
					mSendingDialog.dismiss();
					ToastUtil.showToast(getActivity(),
							R.string.operater_error_check_net,
							R.drawable.ic_toast_sad);
				}
			}
		});
	}

	@Override
	public void onReportClick(final String id, final int index, final String title) {
		if (UIUtils.checkIsLogin(getActivity())) {
			// 每次按当前投稿重建，避免沿用上一次的投稿
			createReasonDialog(id,title);
			mReasonSelectDialog.show();
		}
	}

	@Override
	public void onItem(String id, String title) {
		// Records a click analytics event with the tab title and the post title. It does not
		// navigate.
		BuryUtils.buryPoint(getActivity(),"报料","报料",mTabTitle,"点击",title);
	}

	private void createReasonDialog(final String id, final String title) {
		CustomCommonDialog.Builder builder = new CustomCommonDialog.Builder(
				getActivity());
		ArrayList<String> list = new ArrayList<String>();
		// The dialog rows come from Constants.reportReason, so a row position is also an index
		// into that array in onReportReasonClick.
		list.addAll(Arrays.asList(Constants.reportReason));
		MyListAdapter<String> adapter = new MyListAdapter<String>(getActivity(),
				ContentItemText.class, list);
		builder.setTitle(R.string.pelease_select).setAdapter(adapter)
				.setOnClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> adapterView,
							View view, int which, long l) {
						// The dialog is closed before the request starts. onReportReasonClick's
						// onStart then shows the progress dialog.
						mReasonSelectDialog.dismiss();
						onReportReasonClick(id, which,title);
					}
				})
				.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialogInterface, int i) {
						dialogInterface.dismiss();
					}
				});
		mReasonSelectDialog = builder.create();
	}

	private void onReportReasonClick(String id, int reason, final String title) {
		PreferenceUtil util = PreferenceUtil.getInstance(getActivity());
		String uid = util.getString("preference_user_id");
		// The reason text, not its index, is sent. Example: tapping row 0 sends
		// Constants.reportReason[0].
		mAPI.report(mMenuId,id, uid, Constants.reportReason[reason],
				new GetJsonListener<BaseBean>() {

					@Override
					public void onStart() {
						mSendingDialog.show();
					}

					@Override
					public void onSuccess(BaseBean data) {
						// Like the other callbacks, this one dismisses the progress dialog
						// only while the view still exists.
						if (!isViewDestroyed()) {
							mSendingDialog.dismiss();
							if (data != null
									&& data.getStatus().equals("success")) {
								ToastUtil.showToast(mActivity,
										R.string.report_success,
										R.drawable.ic_toast_happy);
	                            BuryUtils.buryPoint(getActivity(),"报料","报料",mTabTitle,"举报",title);
							} else if (data != null) {
								ToastUtil.showToast(getActivity(),
										data.getMessage(),
										R.drawable.ic_toast_sad);
							}
						}
					}

					@Override
					public void onFailed(ProviderResult result) {
						if (!isViewDestroyed()) {
							mSendingDialog.dismiss();
							ToastUtil.showToast(getActivity(),
									R.string.operater_error_check_net,
									R.drawable.ic_toast_sad);
						}
					}
				});
	}

	@Override
	public void onShareClicked(String id, int index) {
		String imageUrl = null;
		// Only the first thumbnail is shared. Example: thumbs {a, b} share a, and a null or empty
		// array shares null.
		String[] imageUrls = getListItems().get(index).getThumbUrls();
		if (imageUrls != null && imageUrls.length > 0) {
			imageUrl = imageUrls[0];
		}
		// This assigns the field itself, so later delete, report, like and comment calls from this
		// fragment also use "expose".
		if(mMenuId==null||mMenuId.length()==0)
			mMenuId="expose";
		ShareCommon.getInstance().showShare(getActivity(),
				getActivity().getString(R.string.share_title), mMenuId, id, imageUrl, null, mBasePage, mPageTitle, mTabTitle);
	}

	@Override
	public void onLikeClicked(final String _id, final int index,final String title) {
		if (UIUtils.checkIsLogin(getActivity())) {
			PreferenceUtil util = PreferenceUtil.getInstance(getActivity());
			String uid = util.getString("preference_user_id");
			final String id = _id;
			// The like flag is stored per user and post. Example: uid "42" and id "7" read the key
			// "427_like". A set flag only shows the already-liked toast and sends nothing.
			boolean hasLiked = util.getBoolean(uid + id + "_like", false);
			if (hasLiked) {
				ToastUtil.showToast(mActivity, R.string.likeed,
						R.drawable.ic_toast_happy);
			} else {
				doLikePost(index, id, uid,title);
			}
		}
	}
	/**
	 * 爆料点赞.
	 */
	public void doLikePost(final int index, final String id,
			String uid, final String title) {
		// The response is a Summary whose content carries the new like count and like users for
		// the row.
		mAPI.sendExposeLike(mMenuId,id, uid, new GetJsonListener<Summary>() {

			@Override
			public void onStart() {
				mSendingDialog.show();
			}

			@Override
			public void onSuccess(Summary summary) {
				if (!isViewDestroyed()) {
					if (summary != null
							&& summary.getStatus().equals("success")) {
						dealLikeChanged(summary, index);
                        BuryUtils.buryPoint(getActivity(),"报料","报料",mTabTitle,"点赞",title);
						// 标识已点赞
						PreferenceUtil util = PreferenceUtil.getInstance(getActivity());
						String uid = util.getString("preference_user_id");
						// The flag is written only after a "success" reply, so a failed like can
						// be tried again.
						util.setBoolean(uid+id + "_like", true);
					} else if (summary != null) {
						ToastUtil.showToast(getActivity(),
								summary.getMessage(), R.drawable.ic_toast_sad);
						if ("Token已过期，请重新登录！".equals(summary
								.getMessage())) {
							startActivity(new Intent(getActivity(),
									LoginActivity.class));
						}
					}
					// The progress dialog is dismissed whatever the status, as long as the view is
					// still alive.
					mSendingDialog.dismiss();
				}
			}

			@Override
			public void onFailed(ProviderResult result) {
				if (!isViewDestroyed()) {
					mSendingDialog.dismiss();
					ToastUtil.showToast(getActivity(),
							R.string.operater_error_check_net,
							R.drawable.ic_toast_sad);
				}
			}
		});
	}

	@Override
	public void onReplayClicked(String id, User to, boolean flag, int index,
			int followIndex,String title) {
		if (UIUtils.checkIsLogin(getActivity())) {
			Log.d("flag--",
					"(PostListContentFragment.java:397)-->>replayIndex="
							+ replayIndex + " replayFlag=" + replayFlag+"mTitle="+mTitle);
			// These fields are the reply context read later by onSendReplayClicked and
			// dealAlertSelected. They change on every click, so later actions
			// act on the most recent post clicked.
			replayId = id;
			replayToUser = to;
			replayFlag = flag;
			replayIndex = index;
			replayFollowIndex = followIndex;
            mTitle = title;
			// The target view gets this fragment's mMenuId. The separate menu id argument comes
			// from the clicked row's own target view.
			CategoryTargetView targetView = new CategoryTargetView();
			targetView.setId(id);
			targetView.setMenuId(mMenuId);
			CommentActivity.open(getContext(), targetView, mListItems.get(index).getTargetView().getMenuId(), mBasePage, mPageTitle, mTabTitle, id,
					to, flag, index, followIndex, title);
		}
	}

	/**
	 * The dialog is built once and then reused. Its send listener passes the typed text to
	 * onSendReplayClicked.
	 */
	private void showCommentDialog(final String title) {
		if (mCommentDialog == null) {
			mCommentDialog = new CommentDialog(getActivity());
			mCommentDialog
					.setOnSendClickListener(new CommentDialog.OnSendClickListener() {
						@Override
						public void onSendClick(String string) {
							onSendReplayClicked(string,title);
						}
					});
		}
		mCommentDialog.show();
	}

	/**
	 * 发送评论.
	 * 
	 * @param string 评论内容
	 * @param title 投稿标题
	 */
	public void onSendReplayClicked(String string,final String title) {
		// Nothing is sent until onReplayClicked has stored a post id. The keyboard is hidden
		// before the text check, so empty text only closes the keyboard.
		if (!TextUtils.isEmpty(replayId)) {
			UiUtil.hideSoftInput(getActivity());
			String content = string;
			if (!TextUtils.isEmpty(content)) {
				String memeberId = PreferenceUtil.getInstance(getActivity())
						.getString("preference_user_id");
				// With replayFlag set, the comment is addressed to replayToUser's uid. Otherwise
				// null is passed as the target.
				String s = replayFlag ? replayToUser.getuid() : null;
				mAPI.sendExposeComment(mMenuId,replayId, memeberId, s,
						content, new GetJsonListener<Summary>() {

							@Override
							public void onStart() {
								mSendingDialog.show();
							}

							@Override
							public void onSuccess(Summary summary) {
								if (!isViewDestroyed()) {
									if (summary != null
											&& summary.getStatus().equals(
													"success")) {
										//评论
										BuryUtils.buryPoint(getActivity(),"报料","报料",mTabTitle,"写评论",title);
										// The row is chosen by replayIndex as it stands when the
										// reply arrives, that is, from the most recent
										// onReplayClicked.
										dealFollowChanged(summary, replayIndex);
									} else if (summary != null) {
										ToastUtil.showToast(getActivity(),
												summary.getMessage(),
												R.drawable.ic_toast_sad);
										if ("Token已过期，请重新登录！"
												.equals(summary.getMessage())) {
											startActivity(new Intent(
													getActivity(),
													LoginActivity.class));
										}
									}
									mSendingDialog.dismiss();
								}
							}

							@Override
							public void onFailed(ProviderResult result) {
								if (!isViewDestroyed()) {
									mSendingDialog.dismiss();
									ToastUtil.showToast(getActivity(),
											R.string.operater_error_check_net,
											R.drawable.ic_toast_sad);
								}
							}
						});
			}
		}
	}

	@Override
	public void onMoreClicked(String id, int index, String fromFlag) {
		// Opens the follow list for the post. It passes the id, the title of the row at index,
		// mMenuId and the caller's fromFlag as extras.
		MyLog.d("onMoreClicked id=" + id + " mMenuId=" + mMenuId+" fromFlag="+fromFlag);
		Intent intent = new Intent(getActivity(),
				SummaryFollowActivity.class);
		intent.putExtra("INTENT_KEY_PARAM", id);
		intent.putExtra("INTENT_KEY_TITLE", getListItems().get(index).getTitle());
		intent.putExtra("INTENT_KEY_MENU_ID", mMenuId);
		intent.putExtra("INTENT_KEY_FROM_FLAG", fromFlag);
		startActivity(intent);
	}

	/**
	 * Returns false unconditionally.
	 */
	public boolean onBackKeyDown() {
		return false;
	}

	private void dealLikeChanged(Summary data, int pos) {
		// A response without content leaves the row unchanged. Otherwise the numeric like count is
		// stored as a string, and the like users are replaced as well.
		if (data.getContent() != null) {
			ContentItem item = (ContentItem) getListItems().get(pos);
			item.setLikeCount(String.valueOf(data.getContent().getLikeCount()));
			item.setLikeUser(data.getContent().getLikeUser());
			updateDataChanged();
		}
	}

	/**
	 * 爆料评论.
	 */
	private void dealFollowChanged(Summary data, int pos) {
		// Replaces the row's follow count and hot follows with the server's values instead of
		// adding to them locally.
		if (data.getContent() != null) {
			ContentItem item = (ContentItem) getListItems().get(pos);
			item.setFollowCount(data.getContent().getFollowCount());
			item.setHotFollows(data.getContent().getHotFollows());
			updateDataChanged();
		}
	}

	/**
	 * 删除爆料.
	 */
	private void dealDeletePost(int index) {
		// The item is removed first, so the deleted row is gone even if the video clean-up below
		// finds no download. The download record is found by the first video's source URL, the
		// key the row registered it under.
		ContentItem item = getListItems().remove(index);
		if (item.getContentType().equalsIgnoreCase("video")) {
			MomentsDownloadManager mm = MomentsDownloadManager.instance(getActivity());
			DownLoadItem ii = mm.getItem(item.getVideos()[0].getSrcUrl());
			if (ii != null) {
				mm.deleteItem(ii);
				File file = new File(ii.getPath());
				if (file.exists()) {
					file.delete();
				}
				// Each download also has a companion file named by appending ".info". Example: a
				// download at v.mp4 also removes v.mp4.info.
				File file2 = new File(ii.getPath() + ".info");
				if (file2.exists()) {
					file2.delete();
				}
			}
		}
		updateDataChanged();
	}

	/** 评论回复弹窗 */
	private AlertDialog mAlertDialog;
	/** 评论回复弹窗的功能选项 */
	private String[] mAlertContents = new String[] { "删除", "复制" };
	/** 网络发送进度对话框 */
	private Dialog mSendingDialog;
	/** 举报选择框 */
	private CustomCommonDialog mReasonSelectDialog;
	/** 评论对话框 */
	private CommentDialog mCommentDialog;

	/**
	 * Read by the updateView loop. onStart sets it and onStop clears it.
	 */
	private boolean updateFlag = false;

	/**
	 * pos is the position tapped in mAlertContents. Positions other than 0 and 1 fall through to
	 * default and do nothing.
	 */
	private void dealAlertSelected(int pos) {
		switch (pos) {
		/** 删除评论 */
		case 0:
			// Looks up the comment with the reply context stored by onReplayClicked. The id of the
			// post that owns it is sent alongside.
			String id = getListItems().get(replayIndex).getHotFollows()[replayFollowIndex]
					.getId();
			String contentId = getListItems().get(replayIndex).getId();
			SendApi.deletePostFollow(mQueue, new GetDataListener<Summary>() {

				@Override
				public void onGetStarted() {
					mSendingDialog.show();
				}

				@Override
				public void onGetCompleted(GetDataResult result, Summary data) {
					if (!isViewDestroyed()) {
						mSendingDialog.dismiss();
						// A transport failure and a non-"success" status both show the same
						// delete-failure toast. Only a full success updates the row.
						if (result.isSuccess()) {
							if (data.getStatus().equals("success")) {
								dealDeletePostFollow(data);
							} else {
								ToastUtil.showToast(mActivity,
										R.string.delete_faliure,
										R.drawable.ic_toast_sad);
							}
						} else {
							ToastUtil.showToast(mActivity,
									R.string.delete_faliure,
									R.drawable.ic_toast_sad);
						}
					}
				}
			}, "moments", id, contentId);
			break;
		// 复制评论
		case 1:
			String text = getListItems().get(replayIndex).getHotFollows()[replayFollowIndex]
					.getContent();
			ClipboardManager clipboard = (ClipboardManager) getActivity()
					.getSystemService(Context.CLIPBOARD_SERVICE);
			// The comment text is copied as plain text with a null label.
			clipboard
					.setPrimaryClip(ClipData.newPlainText(null, text));
			break;
		default:
			break;
		}
	}

	private void dealDeletePostFollow(Summary data) {
		// The row is again picked by replayIndex. Its hot follows and follow count are replaced
		// with the values in the delete response.
		ContentItem item = getListItems().get(replayIndex);
		item.setHotFollows(data.getContent().getHotFollows());
		item.setFollowCount(data.getContent().getFollowCount());
		updateDataChanged();
	}
}
