/*
 * Fetches a Summary for one content item through a lazily created shared instance and passes the
 * start and completion callbacks straight to the caller's listener, keeping nothing between calls.
 * The URL combines the configured feed base URL with the item id. The request body is the JSON
 * string that getJsonValue builds from the item and the extra arguments.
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

public class DataProviderPollingSummary {

    private static DataProviderPollingSummary instance;

    public static DataProviderPollingSummary getInstance() {
        if (instance == null) {
            instance = new DataProviderPollingSummary();
        }

        return instance;
    }

    private DataProviderPollingSummary() {
    }

    public void getSummary(RequestQueue queue, final DataProviderListener<Summary> listener,
                    ContentTargetView item, String... args) {
        doGetSummary(queue, listener, item, args);
    }

    private void doGetSummary(RequestQueue queue, final DataProviderListener<Summary> listener,
                    final ContentTargetView item, String... args) {
        // A fresh GetJsonData per call gives each request its own callback, so overlapping calls
        // do not share state.
        GetJsonData<Summary> gjd = new GetJsonData<Summary>();
        gjd.setOnGetDataListener(new GetDataListener<Summary>() {

            @Override
            public void onGetStarted() {
                // A null listener is allowed: the request still runs and its result is dropped.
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
        String url = FeedApi.getSummaryUrl(baseUrl, item.getId());
        String jsonValue = getJsonValue(item, args);

        // Mode 0 posts the JSON as the form field "json" and mode 1 sends a GET with no body; any
        // other value sends nothing, and the listener is never called.
        switch (Constants.CUR_DEBUG_MODE) {
            case 0:
                gjd.post(queue, url, GetJsonData.getPostParam("json", jsonValue), Summary.class);
                break;

            case 1:
                gjd.get(queue, url, Summary.class);
                break;
        }
    }

    protected String getJsonValue(ContentTargetView item, String... args) {
        return FeedApi.getPollingSearchSummaryJsonValue(item, args);
    }
}
