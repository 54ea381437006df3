/*
 * Singleton that loads a Category for a MenuTargetView and keeps the last result for each menu
 * view in an in-memory map. getCategory returns the stored category at once unless update is set
 * or nothing is stored. In those cases doGetCategory requests the category, and the completion
 * callback stores the result before forwarding it.
 */
package com.welravio.app.shitai.model;

import com.android.volley.RequestQueue;
import com.welravio.app.shitai.Constants;
import com.welravio.app.shitai.api.ConfigManager;
import com.welravio.app.shitai.api.FeedApi;
import com.welravio.app.shitai.bean.category.Category;
import com.welravio.app.shitai.bean.menu.MenuTargetView;
import com.welravio.app.shitai.net.GetDataListener;
import com.welravio.app.shitai.net.GetDataResult;
import com.welravio.app.shitai.net.GetJsonData;

import java.util.HashMap;
import java.util.Map;

public class DataProviderCategory {
	private static DataProviderCategory instance;
	/**
	 * Keyed by MenuTargetView through its equals and hashCode. A stored value can be null after a
	 * fetch returned no data, and getCategory then treats that item as missing.
	 */
	private Map<MenuTargetView, Category> categoryMap;

	public static DataProviderCategory getInstance() {
		if (instance == null) {
			instance = new DataProviderCategory();
		}

		return instance;
	}

	private DataProviderCategory() {
		categoryMap = new HashMap<>();
	}

	public void getCategory(RequestQueue queue, final DataProviderListener<Category> listener, final MenuTargetView item) {
		getCategory(queue, listener, item, false);
	}

	public void getCategory(RequestQueue queue, final DataProviderListener<Category> listener, final MenuTargetView item,
							boolean update) {
		// An update refetches without clearing the map; the new result replaces the old entry only
		// when it arrives.
		if (update) {
			doGetCategory(queue, listener, item);
		} else {
			Category cate = categoryMap.get(item);

			if (cate != null) {
				// A stored hit skips onGetStarted and calls the listener without a null check.
				listener.onGetCompleted(new GetDataResult(GetDataResult.SUCCESS), cate);
			} else {
				doGetCategory(queue, listener, item);
			}
		}
	}

	private void doGetCategory(RequestQueue queue, final DataProviderListener<Category> listener, final MenuTargetView item) {
		GetJsonData<Category> gjd = new GetJsonData<Category>();
		gjd.setOnGetDataListener(new GetDataListener<Category>() {

			@Override
			public void onGetStarted() {
				if (listener != null) {
					listener.onGetStarted();
				}
			}

			@Override
			public void onGetCompleted(GetDataResult result, Category data) {
				// Stores the result even when data is null, replacing any earlier category for
				// this item.
				categoryMap.put(item, data);
				if (listener != null) {
					listener.onGetCompleted(result, data);
				}
			}
		});

		String baseUrl = ConfigManager.instance().getUrlById("feed.pre.api.url");
		// Both the URL and the body use the id from the item's params object, not an id on the
		// item itself.
		String url = FeedApi.getCategoryUrl(baseUrl, item.getParams().getId());
		String jsonValue = FeedApi.getCategoryJsonValue(item.getParams().getId());

		switch (Constants.CUR_DEBUG_MODE) {
		case 0:
			gjd.post(queue, url, GetJsonData.getPostParam("json", jsonValue), Category.class);
			break;
		case 1:
			gjd.get(queue, url, Category.class);
			break;
		default:
			break;
		}
	}
}
