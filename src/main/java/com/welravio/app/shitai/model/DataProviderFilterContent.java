/*
 * Content provider for the filter page. It keeps the inherited page store and fetch path, but
 * builds the body from the item's menu id, three filter values and the page.
 */
package com.welravio.app.shitai.model;

import com.welravio.app.shitai.api.FeedApi;
import com.welravio.app.shitai.bean.category.CategoryTargetView;
import com.welravio.app.shitai.bean.content.Content;

/**
 * 活动筛选页面数据处理
 */
public class DataProviderFilterContent extends DataProviderContent {
	private static DataProviderFilterContent instance;

	public static DataProviderFilterContent getInstance() {
		if (instance == null) {
			instance = new DataProviderFilterContent(Content.class);
		}

		return instance;
	}

	protected DataProviderFilterContent(Class<Content> clazz) {
		super(clazz);
	}

	/**
	 * Needs at least three args on each getContent call; fewer makes args[2] throw
	 * ArrayIndexOutOfBoundsException.
	 */
	@Override
	protected String getJsonValue(CategoryTargetView item, int page, String... args) {
		return FeedApi.getContentFilterJsonValue(item.getMenuId(), args[0], args[1], args[2], page);
	}
}
