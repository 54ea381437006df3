/*
 * Follow-list variant for the current user. It inherits the Follow provider's paged store and
 * fetch path, but replaces the follow body with the same my-content JSON that
 * DataProviderMyContent sends, built from the item id, stored user id and menu id.
 */
package com.welravio.app.shitai.model;

import com.welravio.app.shitai.MyApplication;
import com.welravio.app.shitai.api.FeedApi;
import com.welravio.app.shitai.bean.category.CategoryTargetView;
import com.welravio.app.shitai.bean.follow.Follow;
import com.welravio.app.shitai.common.PreferenceUtil;

public class DataProviderMyFollowContent extends DataProviderFollowContent {
	private static DataProviderMyFollowContent instance;

	public static DataProviderMyFollowContent getInstance() {
		if (instance == null) {
			instance = new DataProviderMyFollowContent(Follow.class);
		}

		return instance;
	}

	protected DataProviderMyFollowContent(Class<Follow> clazz) {
		super(clazz);
	}

	/**
	 * Replaces the parent's follow body, reading the user id from preferences on each request.
	 */
	protected String getJsonValue(CategoryTargetView item, int page, String... args) {
		String uid = PreferenceUtil.getInstance(MyApplication.getInstance()).getString(
				"preference_user_id");
		return FeedApi.getMyContentJsonValue(item.getId(), uid, item.getMenuId(), page);
	}
}
