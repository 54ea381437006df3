/*
 * Fetches a Summary for a content item and keeps each result in a map keyed by the item, held by
 * one lazily created shared instance. A call either answers from that map or sends a request when
 * update is set or nothing is stored. The request's completion first refreshes the map and then
 * reaches the listener. The body is built from the item's menu id, id and handle flag.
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

import java.util.HashMap;
import java.util.Map;

public class DataProviderSummary {

    private static DataProviderSummary instance;

    public static DataProviderSummary getInstance() {
        if (instance == null) {
            instance = new DataProviderSummary();
        }

        return instance;
    }

    private DataProviderSummary() {
    }

    /**
     * Entries are never removed; lookups use ContentTargetView equality, so an equal item returns
     * the stored summary.
     */
    private Map<ContentTargetView, Summary> summaryMap = new HashMap<ContentTargetView, Summary>();

    /**
     * Force not to update data
     */
    public void getSummary(RequestQueue queue, DataProviderListener<Summary> listener, ContentTargetView item) {
        getSummary(queue, listener, item, false);
    }

    public void getSummary(RequestQueue queue, final DataProviderListener<Summary> listener,
                    ContentTargetView item, boolean update) {

        if (update) {
            doGetSummary(queue, listener, item);
        } else {
            // On a hit the listener gets onGetCompleted at once with a SUCCESS result and no
            // onGetStarted, on the caller's thread.
            Summary content = summaryMap.get(item);
            if (content != null) {
                listener.onGetCompleted(new GetDataResult(GetDataResult.SUCCESS), content);
            } else {
                doGetSummary(queue, listener, item);
            }
        }

    }

    private void doGetSummary(RequestQueue queue, final DataProviderListener<Summary> listener,
                    final ContentTargetView item) {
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
                // Written on every completion whatever the result status; a stored null reads back
                // as a miss, so the next non-update call fetches again.
                summaryMap.put(item, data);

                if (listener != null) {
                    listener.onGetCompleted(result, data);
                }
            }
        });

        String baseUrl = ConfigManager.instance().getUrlById("feed.pre.api.url");
        String url = FeedApi.getSummaryUrl(baseUrl, item.getId());
        String jsonValue = FeedApi
                .getSummaryJsonValue(item.getMenuId(), item.getId(), item.getHandleFlag());

        // As in the polling provider, values other than 0 and 1 send no request and never call the
        // listener.
        switch (Constants.CUR_DEBUG_MODE) {
            case 0:
                gjd.post(queue, url, GetJsonData.getPostParam("json", jsonValue), Summary.class);
                break;

            case 1:
                gjd.get(queue, url, Summary.class);
                break;
        }
    }

}
