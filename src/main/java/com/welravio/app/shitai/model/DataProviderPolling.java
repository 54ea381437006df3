/*
 * Singleton that submits a vote. sendPolling builds the vote JSON from the item, candidate, member
 * and device ids, posts it to the feed base address, and hands the caller's listener straight to
 * GetJsonData.
 */
package com.welravio.app.shitai.model;

import com.android.volley.RequestQueue;
import com.welravio.app.shitai.api.ConfigManager;
import com.welravio.app.shitai.api.FeedApi;
import com.welravio.app.shitai.bean.ResultBean;
import com.welravio.app.shitai.net.GetDataListener;
import com.welravio.app.shitai.net.GetJsonData;

public class DataProviderPolling {
	private static DataProviderPolling instance;

	private DataProviderPolling() {

	}

	public static DataProviderPolling getInstance() {
		if (instance == null) {

			instance = new DataProviderPolling();
		}

		return instance;
	}



	public void sendPolling(RequestQueue queue, final GetDataListener<ResultBean> listener, String id, String candidateId,
			String memberId, String deviceId) {
		GetJsonData<ResultBean> getJsonData = new GetJsonData<ResultBean>();
		// The listener is passed through unwrapped, so nothing is stored and it receives the
		// ResultBean callbacks directly. Unlike the other providers, this always posts, whatever
		// CUR_DEBUG_MODE is.
		getJsonData.setOnGetDataListener(listener);
		String url = ConfigManager.instance().getUrlById("feed.pre.api.url");
		String jsonValue = FeedApi.getSendPollingJsonValue(id, candidateId, memberId, deviceId);						//新增及修改投票
		getJsonData.post(queue, url, GetJsonData.getPostParam("json", jsonValue), ResultBean.class);
	}
}
