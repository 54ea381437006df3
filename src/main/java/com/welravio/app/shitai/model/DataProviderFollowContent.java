/*
 * Singleton that loads Follow lists through the base provider's paged store and fetch path. It
 * changes only the request body, built by FeedApi.getFollowJsonValue from the target view and
 * page. Its instance and page store are separate from those of the Content providers.
 */
package com.welravio.app.shitai.model;

import com.welravio.app.shitai.api.FeedApi;
import com.welravio.app.shitai.bean.category.CategoryTargetView;
import com.welravio.app.shitai.bean.follow.Follow;

public class DataProviderFollowContent extends BaseDataProviderContent<Follow> {
	private static DataProviderFollowContent instance;

	public static DataProviderFollowContent getInstance() {
		if (instance == null) {
			instance = new DataProviderFollowContent(Follow.class);
		}

		return instance;
	}

	protected DataProviderFollowContent(Class<Follow> clazz) {
		super(clazz);
	}

	protected String getJsonValue(CategoryTargetView item, int page, String... args) {
		return FeedApi.getFollowJsonValue(item, page);
	}
}
