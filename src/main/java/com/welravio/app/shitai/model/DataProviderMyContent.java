/*
 * Content provider for the current user's own posts. It shares the base page store and fetch path,
 * but builds the body from the item id, the stored user id and the item's menu id.
 */
package com.welravio.app.shitai.model;

import com.welravio.app.shitai.MyApplication;
import com.welravio.app.shitai.api.FeedApi;
import com.welravio.app.shitai.bean.category.CategoryTargetView;
import com.welravio.app.shitai.bean.content.Content;
import com.welravio.app.shitai.common.PreferenceUtil;

public class DataProviderMyContent extends DataProviderContent {
	private static DataProviderMyContent instance;

	public static DataProviderMyContent getInstance() {
		if (instance == null) {
			instance = new DataProviderMyContent(Content.class);
		}

		return instance;
	}

	protected DataProviderMyContent(Class<Content> clazz) {
		super(clazz);
	}


	protected String getJsonValue(CategoryTargetView item, int page, String... args) {
		// The user id is read from preferences on every request, so a change applies to the next
		// fetch. Pages already stored for the item are still served until an update.
		String uid = PreferenceUtil.getInstance(MyApplication.getInstance()).getString(
				"preference_user_id");
		return FeedApi.getMyContentJsonValue(item.getId(), uid, item.getMenuId(), page);
	}
}
