/*
 * Lazily created singleton that fetches a Summary for a ContentTargetView on every call, with
 * nothing cached. getSummary delegates to doGetSummary. doGetSummary wraps the caller's listener
 * so that start and completion are forwarded only when that listener is non-null. The request body
 * comes from FeedApi.getPollinItemSummaryJsonValue.
 */
package com.welravio.app.shitai.model;

import com.android.volley.RequestQueue;
import com.welravio.app.shitai.Constants;
import com.welravio.app.shitai.api.ConfigManager;
import com.welravio.app.shitai.api.FeedApi;
import com.welravio.app.shitai.bean.content.ContentTargetView;
import com.welravio.app.shitai.bean.summary.Summary;
import com.welravio.app.shitai.net.GetDataListener;
import com.welravio.app.shitai.net.GetDataResult;
import com.welravio.app.shitai.net.GetJsonData;

public class DataProviderCandidateSummary {
	private static DataProviderCandidateSummary instance;

	public static DataProviderCandidateSummary getInstance() {
		if (instance == null) {
			instance = new DataProviderCandidateSummary();
		}

		return instance;
	}
	
	private DataProviderCandidateSummary() {
	}
	
	public void getSummary(RequestQueue queue, final DataProviderListener<Summary> listener, final ContentTargetView item) {
		doGetSummary(queue, listener, item);
	}
	
	private void doGetSummary(RequestQueue queue, final DataProviderListener<Summary> listener, final ContentTargetView item) {
		GetJsonData<Summary> gjd = new GetJsonData<Summary>();
		gjd.setOnGetDataListener(new GetDataListener<Summary>() {

			@Override
			public void onGetStarted() {
				if (listener != null) {
					listener.onGetStarted();
				}
			}

			@Override
			public void onGetCompleted(GetDataResult result, Summary data) {
				if (listener != null) {
					listener.onGetCompleted(result, data);
				}
			}
		});
		String baseUrl = ConfigManager.instance().getUrlById("feed.pre.api.url");

		// The URL is built from the shared feed base address and the content item's id.
		String url = FeedApi.getSummaryUrl(baseUrl, item.getId());
		String jsonValue = FeedApi.getPollinItemSummaryJsonValue(item);

		// Mode 0 posts the JSON under the "json" parameter, and mode 1 sends a GET to the same URL
		// without it. Any other mode sends no request, so the listener is never called.
		switch (Constants.CUR_DEBUG_MODE) {
		case 0:
			gjd.post(queue, url, GetJsonData.getPostParam("json", jsonValue), Summary.class);
			break;
		case 1:
			gjd.get(queue, url, Summary.class);
			break;

		default:
			break;
		}
	}

}
