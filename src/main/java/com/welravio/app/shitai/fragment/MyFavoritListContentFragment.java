/*
 * Lists the signed-in user's favorites and lets a long press remove one. getAllData asks
 * mAPI.getMyContent for page 0 and getMoreData for mCurPage + 1, each with the user id stored in
 * preferences. Replies go to the parent's dealGetAllData or dealGetMoreData and are ignored once
 * the view is destroyed. A tap opens a detail screen chosen by the item's target type. A long
 * press leads through a confirmation dialog to deleteFavorite; on success the row is removed and
 * its stored like flag is set to false.
 */
package com.welravio.app.shitai.fragment;

import android.content.DialogInterface;
import android.content.Intent;

import com.welravio.app.shitai.MyApplication;
import com.welravio.app.shitai.R;
import com.welravio.app.shitai.activity.WebViewActivity;
import com.welravio.app.shitai.activity.diagram.SummaryImageActivity;
import com.welravio.app.shitai.activity.login.LoginActivity;
import com.welravio.app.shitai.activity.news.SummaryNewsActivity1;
import com.welravio.app.shitai.activity.polling.PollingSummaryActivity;
import com.welravio.app.shitai.activity.special.SpecialSummaryActivity;
import com.welravio.app.shitai.activity.video.VodMultiSummaryActivity;
import com.welravio.app.shitai.activity.video.VodSingleSummaryActivity;
import com.welravio.app.shitai.base.BaseViewGroup;
import com.welravio.app.shitai.bean.BaseBean;
import com.welravio.app.shitai.bean.ProviderResult;
import com.welravio.app.shitai.bean.content.Content;
import com.welravio.app.shitai.bean.content.ContentItem;
import com.welravio.app.shitai.bean.content.ContentTargetView;
import com.welravio.app.shitai.common.PreferenceUtil;
import com.welravio.app.shitai.common.UiUtil;
import com.welravio.app.shitai.model.DataProviderContent;
import com.welravio.app.shitai.model.DataProviderMyContent;
import com.welravio.app.shitai.request.GetJsonListener;
import com.welravio.app.shitai.ui.ContentItemFavorite;
import com.welravio.app.shitai.utils.BuryUtils;
import com.welravio.app.shitai.utils.ToastUtil;
import com.welravio.app.shitai.widget.LoadingView;

public class MyFavoritListContentFragment extends ListContentFragment {

	@Override
	public DataProviderContent getDataProvider() {
		return DataProviderMyContent.getInstance();
	}

	@Override
	public void getAllData(boolean isUserPullRefresh) {
		// Without mParams nothing is requested and the loading state stays as it was.
		if (mParams != null) {
			errorFlag = false;
			String uid = PreferenceUtil.getInstance(MyApplication.getInstance())
					.getString("preference_user_id");
			mAPI.getMyContent(mParams.getId(), uid, mParams.getMenuId(), 0,
					new GetJsonListener<Content>() {

						@Override
						public void onStart() {
							// The full loading state appears only when the list is empty, so a
							// refresh over existing rows keeps them visible.
							if (mListItems == null || mListItems.size() == 0) {
								setLoadingStatus(LoadingView.STATUS_LOADING);
							}
						}

						@Override
						public void onSuccess(Content data) {
							if (!isViewDestroyed()) {
								// Loading is marked over before the status is checked, so a good
								// reply and a bad one both end the refresh.
								dataLoadingOver();
								if (data != null
										&& "success"
												.equals(data.getStatus())) {
									// STATUS_NULL clears the loading view. A null reply or any
									// status other than "success" shows the error state instead.
									setLoadingStatus(LoadingView.STATUS_NULL);
									dealGetAllData(data);
								} else {
									setLoadingStatus(LoadingView.STATUS_ERROR);
								}
							}
						}

						@Override
						public void onFailed(ProviderResult result) {
							// Like onSuccess, this is dropped once the view is gone.
							if (isViewDestroyed()) {
								return;
							}
							setLoadingStatus(LoadingView.STATUS_ERROR);
							ToastUtil.showToast(getActivity(),
									result.getMessage(),
									R.drawable.ic_toast_sad);
							// Only an exact match of this server message sends the user to
							// LoginActivity, after the toast has been shown.
							if ("Token已过期，请重新登录！".equals(result.getMessage())) {
								Intent i = new Intent(getActivity(),
										LoginActivity.class);
								startActivity(i);
							}
						}
					});
		}
	}

	@Override
	public void getMoreData() {
		String uid = PreferenceUtil.getInstance(MyApplication.getInstance())
				.getString("preference_user_id");
		// The flag blocks overlapping page requests. It is cleared whenever a reply arrives, even
		// after the view is destroyed.
		if (!isGetingMoreFlag) {
			isGetingMoreFlag = true;
			// Asks for the page after the current one: with mCurPage at 2, the request is for page
			// 3.
			mAPI.getMyContent(mParams.getId(), uid, mParams.getMenuId(),
					mCurPage + 1, new GetJsonListener<Content>() {

						@Override
						public void onStart() {

						}

						@Override
						public void onSuccess(Content data) {
							isGetingMoreFlag = false;
							if (!isViewDestroyed()) {
								if (data != null
										&& "success"
												.equals(data.getStatus())) {
									errorFlag = false;
									dealGetMoreData(data);
								} else {
									// A bad reply sets errorFlag, shows a network toast and
									// refreshes the list, just as onFailed does.
									errorFlag = true;
									ToastUtil.showToast(mActivity,
											R.string.net_error,
											R.drawable.ic_toast_sad);
									updateDataChanged();
								}
							}
						}

						@Override
						public void onFailed(ProviderResult result) {
							isGetingMoreFlag = false;
							if (!isViewDestroyed()) {
								errorFlag = true;
								ToastUtil.showToast(mActivity,
										R.string.net_error,
										R.drawable.ic_toast_sad);
								updateDataChanged();
							}
						}
					});
		}

	}

	@Override
	protected void toSummaryActivity(ContentItem contentItem) {
		Intent intent = new Intent();
		ContentTargetView contentView = contentItem.getTargetView();
		// The type picks the screen without regard to case; a null type or one not listed below
		// opens nothing.
		String target = contentView.getId();
		String type = contentView.getType();
		if (type != null) {

			if (type.equalsIgnoreCase("news")) {
				SummaryNewsActivity1.gotoSummaryNewsActivity(getActivity(),
						target, mParams.getId(), mBasePage, mPageTitle,
						mTabTitle,false);
			} else if (type.equalsIgnoreCase("photo")) {
				SummaryImageActivity.gotoSummaryImageActivity(getActivity(),
						target, mParams.getId(), mBasePage, mPageTitle,
						mTabTitle);
			} else if (type
					.equalsIgnoreCase("player")) {
				// For "player", the item's content type chooses between the single and multi video
				// screens, and any other content type opens nothing. These calls pass mMenuId
				// rather than mParams.getId().
				if ("video".equals(contentItem.getContentType())) {
					VodSingleSummaryActivity.goToVodSingleActivity(
							getActivity(), mMenuId, target, mBasePage,
							mPageTitle, "-");
				} else if ("multiVideo".equals(contentItem.getContentType())) {
					VodMultiSummaryActivity.goToVodMultiActivity(getActivity(),
							mMenuId, target, mBasePage, mPageTitle, "-");
				}
			} else if (type.equalsIgnoreCase("spotlight")) {
				SpecialSummaryActivity.gotoSpecialSummaryActivity(getActivity(), target, mBasePage, mPageTitle);
			} else if (type
					.equalsIgnoreCase("polling")) {
				PollingSummaryActivity.gotoPollingSummaryActivity(getActivity(),
						target, mMenuId, mBasePage, mPageTitle, mTabTitle);
			} else if (type
					.equalsIgnoreCase("web")) {
				// Uses the first thumbnail URL, if there is one.
				WebViewActivity.gotoWebActivity(getActivity(),
						contentItem.getFirstThumbUrl(), contentItem.getTitle(),
						contentView.getLinkUrl(), contentView.getId(), true,
						mBasePage, mPageTitle, "-");
			}

		}

	}

	// 长按删除item
	@Override
	public boolean dealOnListItemLongClick(int position) {
		// Always returns true, so the long press counts as consumed before the user has confirmed
		// anything.
		this.deleteItem(position);
		return true;
	}

	protected void deleteItem(final int pos) {

		UiUtil.getDialog(getActivity(), R.string.notice,
				R.string.notice_config_delete,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// pos is the position captured at long-press time; it is used only once
						// the confirm button is pressed.
						sendDeleteItem(pos);
					}
				},
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {

					}
				}).show();
	}

	protected void sendDeleteItem(final int pos) {
		String uid = PreferenceUtil.getInstance(getActivity()).getString(
				"preference_user_id");
		
		// The id sent to the server is read from getListItems() at pos when the request starts.
		mAPI.deleteFavorite(mParams.getId(),
				(getListItems()).get(pos).getId(), 
				uid,
				new GetJsonListener<BaseBean>() {

					@Override
					public void onStart() {

					}

					@Override
					public void onSuccess(BaseBean data) {
						if (!isViewDestroyed()) {
							if (data != null
									&& "success"
											.equals(data.getStatus())) {
								
							    // Runs before the row is removed, so mListItems.get(pos) still
							    // returns the title of the deleted item.
							    BuryUtils.buryPoint(
	                                    getActivity(),
	                                    mBasePage,
	                                    mPageTitle,
	                                    mTabTitle,
	                                    "删除收藏",
	                                    mListItems.get(pos).getTitle());
								
								ToastUtil
										.showToast(mActivity,
												R.string.delete_success,
												R.drawable.ic_toast_happy);
								//取消喜欢状态
								ContentItem removeItem = getListItems()
								        .remove(pos);
								if (removeItem != null) {
								    PreferenceUtil pu = PreferenceUtil.getInstance(getActivity());
								    String userId = pu.getString("preference_user_id");
								    // The key joins the user id, the target id and "_like": user
								    // u1 and target 42 give "u142_like", under which false is
								    // stored.
								    String key = userId + removeItem.getTargetView().getId() + "_like";
								    pu.setBoolean(key, false);
								}
								
								// Refreshes the list after the removal so the deleted row
								// disappears.
								updateDataChanged();
							} else if (data != null) {
								ToastUtil.showToast(getActivity(),
										data.getMessage(),
										R.drawable.ic_toast_sad);
								if ("Token已过期，请重新登录！".equals(data
										.getMessage())) {
									Intent i = new Intent(getActivity(),
											LoginActivity.class);
									startActivity(i);
								}
							}
						}
					}

					@Override
					public void onFailed(ProviderResult result) {
						// Unlike onSuccess, failures show a toast even after the view is
						// destroyed, and they never open the login screen.
						ToastUtil.showToast(getActivity(),
								R.string.operater_error_check_net,
								R.drawable.ic_toast_sad);
					}

				});
	}

	@Override
	public Class<? extends BaseViewGroup<ContentItem>> getViewClass(String name) {
		// Every row uses ContentItemFavorite, whatever name is passed.
		return ContentItemFavorite.class;
	}
}
