/*
 * Fetches paged content lists over a Volley RequestQueue and keeps each loaded page in memory,
 * grouped by CategoryTargetView. getContent answers from that store when the page is present;
 * otherwise doGetContent builds a GetJsonData request. The request's callback stores non-null
 * results and then forwards them to the caller's listener. Subclasses change only the JSON request
 * body, by overriding getJsonValue. The URL always comes from the feed base address and the item
 * id.
 */
package com.welravio.app.shitai.model;

import android.util.SparseArray;

import com.android.volley.RequestQueue;
import com.welravio.app.shitai.Constants;
import com.welravio.app.shitai.api.ConfigManager;
import com.welravio.app.shitai.api.FeedApi;
import com.welravio.app.shitai.bean.category.CategoryTargetView;
import com.welravio.app.shitai.net.GetDataListener;
import com.welravio.app.shitai.net.GetDataResult;
import com.welravio.app.shitai.net.GetJsonData;

import java.util.HashMap;
import java.util.Map;

/**
 * Base provider for content lists, cached per target view and page.
 *
 * @param <T> type of the loaded content
 */
public abstract class BaseDataProviderContent<T> {
	Class<T> mClass;
	/**
	 * HashMap keyed on the target view, so lookups depend on CategoryTargetView's equals and
	 * hashCode; each SparseArray maps a page number to that page's data.
	 */
	private Map<CategoryTargetView, SparseArray<T>> contentMap;
	protected BaseDataProviderContent(Class<T> clazz) {
		mClass = clazz;
		contentMap = new HashMap<>();
	}
	public void getContent(RequestQueue queue, final DataProviderListener<T> listener, final CategoryTargetView item,
			final int page) {
		getContent(queue, listener, item, page, false);
	}
	/**
	 * 获取帖子列表数据
	 * @param queue
	 * @param listener
	 * @param item
	 * @param page
	 * @param update
	 * @param args
	 */
	public void getContent(RequestQueue queue, final DataProviderListener<T> listener, final CategoryTargetView item,
			final int page, boolean update, final String... args) {
		if (update) {
			// An update drops the stored pages for every target view, not only this item, before
			// refetching.
			contentMap.clear();
			doGetContent(queue, listener, item, page, args);
		} else {
			SparseArray<T> contents = contentMap.get(item);

			if (contents == null) {
				doGetContent(queue, listener, item, page, args);
			} else {
				// The stored page is served only when the page number is below the count of stored
				// pages. For example, with pages 0 and 1 stored the size is 2, so page 1 is served
				// and page 2 is fetched. This path calls the listener directly and skips
				// onGetStarted, so the listener must not be null here.
				if(contents.size()>0 && contents.size() > page){
					listener.onGetCompleted(new GetDataResult(GetDataResult.SUCCESS), contents.get(page));
				}else
					doGetContent(queue, listener, item, page, args);
			}
		}
	}
	
	private void doGetContent(RequestQueue queue, final DataProviderListener<T> listener, final CategoryTargetView item,
			final int page, final String... args) {
		GetJsonData<T> gjd = new GetJsonData<>();
		gjd.setOnGetDataListener(new GetDataListener<T>() {

			@Override
			public void onGetStarted() {
				if (listener != null) {
					listener.onGetStarted();
				}
			}

			// Only results that carry data are cached, so a failed page is fetched again on the
			// next non-update call.
			@Override
			public synchronized void onGetCompleted(GetDataResult result, T data) {
				SparseArray<T> contents = contentMap.get(item);

				if (contents == null) {
					contents = new SparseArray<>();
					contentMap.put(item, contents);
				}
				if (data != null) {
					contents.put(page, data);
				}

				if (listener != null) {
					listener.onGetCompleted(result, data);
				}
			}
		});
		String baseUrl = ConfigManager.instance().getUrlById("feed.pre.api.url");
		// The page number is not part of the URL, which takes the item id and a fixed 0; the page
		// reaches the server only through the JSON body from getJsonValue.
		String url = FeedApi.getContentUrl(baseUrl, item.getId(), 0);
		String jsonValue = getJsonValue(item, page, args);

		// CUR_DEBUG_MODE picks the request form: 0 posts the body under the "json" parameter, 1
		// sends a GET without the body, and any other value sends no request at all, so neither
		// callback runs.
		switch (Constants.CUR_DEBUG_MODE) {
		case 0:
			gjd.post(queue, url, GetJsonData.getPostParam("json", jsonValue), mClass);
			break;
		case 1:
			gjd.get(queue, url, mClass);
			break;
		default:
			break;
		}
	}
	
	/**
	 * Builds the default body from the item and page only; args are ignored here, though some
	 * subclasses read them.
	 */
	protected String getJsonValue(CategoryTargetView item, int page, String... args) {
		return FeedApi.getContentJsonValue(item, page);
	}
}
