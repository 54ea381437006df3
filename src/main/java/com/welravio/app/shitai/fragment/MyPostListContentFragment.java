/*
 * Lists the user's own posts through mAPI.getMyContent, using page 0 for a refresh and mCurPage +
 * 1 for the next page, with the user id read from preferences. Good replies go to the parent's
 * dealGetAllData and dealGetMoreData, and replies that arrive after the view is destroyed are
 * dropped. A tap opens a screen picked from the item's target type, passing only the id and the
 * menu id.
 */
package com.welravio.app.shitai.fragment;

import android.content.Intent;

import com.welravio.app.shitai.MyApplication;
import com.welravio.app.shitai.R;
import com.welravio.app.shitai.activity.SummaryCommodityActivity;
import com.welravio.app.shitai.activity.diagram.SummaryImageActivity;
import com.welravio.app.shitai.activity.live.LiveSummaryActivity;
import com.welravio.app.shitai.activity.login.LoginActivity;
import com.welravio.app.shitai.activity.news.SummaryNewsActivity1;
import com.welravio.app.shitai.bean.ProviderResult;
import com.welravio.app.shitai.bean.content.Content;
import com.welravio.app.shitai.bean.content.ContentItem;
import com.welravio.app.shitai.bean.content.ContentTargetView;
import com.welravio.app.shitai.common.PreferenceUtil;
import com.welravio.app.shitai.model.DataProviderContent;
import com.welravio.app.shitai.model.DataProviderMyContent;
import com.welravio.app.shitai.request.GetJsonListener;
import com.welravio.app.shitai.utils.ToastUtil;
import com.welravio.app.shitai.widget.LoadingView;

public class MyPostListContentFragment extends PostListContentFragment {

	@Override
	public DataProviderContent getDataProvider() {
		return DataProviderMyContent.getInstance();
	}

	@Override
	public void getAllData(boolean isUserPullRefresh) {
		if (mParams !=null) {
			errorFlag = false;
			String uid = PreferenceUtil.getInstance(MyApplication.getInstance()).getString("preference_user_id");
			mAPI.getMyContent(mParams.getId(),uid, mParams.getMenuId(),0, new GetJsonListener<Content>() {

				@Override
				public void onStart() {
					// The loading state appears only when the list is empty, so existing rows stay
					// visible during a refresh.
					if (mListItems == null || mListItems.size() == 0) {
						setLoadingStatus(LoadingView.STATUS_LOADING);
					}
				}

				@Override
				public void onSuccess(Content data) {
					if (!isViewDestroyed()) {
						dataLoadingOver();
						// A null reply or a status other than "success" shows the error state;
						// dataLoadingOver has already run in both cases.
						if (data != null && "success".equals(data.getStatus())) {
							setLoadingStatus(LoadingView.STATUS_NULL);
							dealGetAllData(data);
						} else {
							setLoadingStatus(LoadingView.STATUS_ERROR);
						}
					}
				}

				@Override
				public void onFailed(ProviderResult result) {
					// Skipped once the view has been destroyed.
					if (isViewDestroyed()) {
						return;
					}
					setLoadingStatus(LoadingView.STATUS_ERROR);
					ToastUtil.showToast(getActivity(), result.getMessage(), R.drawable.ic_toast_sad);
					// Only an exact match of this message opens LoginActivity.
					if ("Token已过期，请重新登录！".equals(result.getMessage())) {
						Intent i = new Intent(getActivity(), LoginActivity.class);
						startActivity(i);
					}
				}
			});
		}
	}

	@Override
	public void getMoreData() {
		String uid = PreferenceUtil.getInstance(MyApplication.getInstance()).getString("preference_user_id");
		// Blocks overlapping page requests. The flag is cleared whenever a reply arrives, even
		// after the view is destroyed.
		if (!isGetingMoreFlag) {
			isGetingMoreFlag = true;
			// With mCurPage at 2, this asks for page 3.
			mAPI.getMyContent(mParams.getId(),uid, mParams.getMenuId(),mCurPage + 1,
					new GetJsonListener<Content>() {

						@Override
						public void onStart() {

						}

						@Override
						public void onSuccess(Content data) {
							isGetingMoreFlag = false;
							if (!isViewDestroyed()) {
								if (data != null && "success"
										.equals(data.getStatus())) {
									errorFlag = false;
									dealGetMoreData(data);
								} else {
									// A bad reply sets errorFlag, shows a network toast and
									// refreshes the list.
									errorFlag = true;
									ToastUtil.showToast(mActivity,R.string.net_error, R.drawable.ic_toast_sad);
									updateDataChanged();
								}
							}
						}

						@Override
						public void onFailed(ProviderResult result) {
							// A failed request only clears the flag, so getMoreData can send
							// again; errorFlag and the list stay as they were.
							isGetingMoreFlag = false;
						}
					});
		}

	}

	@Override
	protected void toSummaryActivity(ContentItem contentItem) {
		Intent intent = new Intent();
		Class<?> showClass = null;
		ContentTargetView contentView = contentItem.getTargetView();
		String target = contentView.getId();
		String type = contentView.getType();
		// The type is matched without regard to case; a null or unlisted type starts nothing.
		if (type != null) {
			if (type.equalsIgnoreCase("news")) {
				showClass = SummaryNewsActivity1.class;
			} else if (type.equalsIgnoreCase("photo")) {
				showClass = SummaryImageActivity.class;
			} else if (type.equalsIgnoreCase("player")) {
				showClass = LiveSummaryActivity.class;
			} else if (type.equalsIgnoreCase("commodity")) {
				showClass = SummaryCommodityActivity.class;
			}
			if (showClass != null) {
				// Only the id and menu id are sent; no page or title extras are added.
				intent.putExtra("intent_key_param_id", target);
				intent.putExtra("INTENT_KEY_MENU_ID",contentView.getMenuId());
				intent.setClass(getActivity(), showClass);
				getActivity().startActivity(intent);
			}
		}
	}

}
