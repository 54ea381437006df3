/*
 * Lists the user's own follow entries using DataProviderMyFollowContent. After the data is set,
 * setDataOver gives every item a User built from the stored avatar URL and name, so each row shows
 * the current user. A tap opens a detail screen picked by the target type, and a long press hands
 * the position to deleteFollow.
 */
package com.welravio.app.shitai.fragment;

import android.content.Intent;

import com.welravio.app.shitai.activity.SummaryCommodityActivity;
import com.welravio.app.shitai.activity.diagram.SummaryImageActivity;
import com.welravio.app.shitai.activity.live.LiveSummaryActivity;
import com.welravio.app.shitai.activity.news.SummaryNewsActivity1;
import com.welravio.app.shitai.bean.content.ContentTargetView;
import com.welravio.app.shitai.bean.follow.Follow;
import com.welravio.app.shitai.bean.follow.FollowItem;
import com.welravio.app.shitai.bean.follow.User;
import com.welravio.app.shitai.common.PreferenceUtil;
import com.welravio.app.shitai.model.BaseDataProviderContent;
import com.welravio.app.shitai.model.DataProviderMyFollowContent;

public class MyFollowListContentFragment extends FollowListContentFragment {

	@Override
	public BaseDataProviderContent<Follow> getDataProvider() {
		return DataProviderMyFollowContent.getInstance();
	}

	@Override
	public void setDataOver() {
		PreferenceUtil preferenceUtil = PreferenceUtil.getInstance(getActivity());
		// One User object is created and then set on every item in the list.
		User user = new User();
		user.setuHead(preferenceUtil.getString("preference_users_face_url"));
		user.setuName(preferenceUtil.getString("preference_user_name"));
		for (FollowItem item : getListItems()) {
			item.setUser(user);
		}
	}

	@Override
	public void dealOnListItemClick(int pos) {
		toSummaryActivity(getListItems().get(pos));
	}

	@Override
	public boolean dealOnListItemLongClick(int position) {
		this.deleteFollow(position);
		return true;
	}

	private void toSummaryActivity(FollowItem contentItem) {
		Intent intent = new Intent();
		Class<?> showClass = null;
		ContentTargetView contentView = contentItem.getTargetView();
		String target = contentView.getId();
		String type = contentView.getType();
		// Only news, photo, player and commodity map to a screen; a null type or any other type
		// starts nothing.
		if (type != null) {
			if (type.equalsIgnoreCase("news")) {
				showClass = SummaryNewsActivity1.class;
			} else if (type.equalsIgnoreCase("photo")) {
				showClass = SummaryImageActivity.class;
			} else if (type.equalsIgnoreCase("player")) {
				showClass = LiveSummaryActivity.class;
			} else if (type
					.equalsIgnoreCase("commodity")) {
				showClass = SummaryCommodityActivity.class;
			}
			if (showClass != null) {
				intent.putExtra("intent_key_param_id", target);
				// The menu id comes from the item's target view, not from mParams.
				intent.putExtra("INTENT_KEY_MENU_ID",
						contentView.getMenuId());
				intent.putExtra("page", mBasePage);
				intent.putExtra("pagetTitle", mPageTitle);
				intent.putExtra("tabTitle", mTabTitle);
				intent.setClass(getActivity(), showClass);
				getActivity().startActivity(intent);
			}

		}

	}

	@Override
	public String getMenuId() {
		// The params id is returned as the menu id.
		return mParams.getId();
	}
}
