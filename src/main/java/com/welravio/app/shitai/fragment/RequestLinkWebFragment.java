/*
 * Fetches a follow-link URL from a feed API and loads it into the inherited web view. onAttach
 * reads a branch id from the arguments, and onCreate builds the Volley queue that onDestroy stops.
 * getWebLink posts a JSON body with terminal, mode and branch id, and its listener drives the
 * loading view. On success it hands the returned items to dealData, which loads the first item's
 * link. getWebLink posts on mQueue, so it relies on onCreate having already built the queue.
 */
package com.welravio.app.shitai.fragment;

import android.app.Activity;
import android.os.Bundle;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.google.gson.Gson;
import com.welravio.app.shitai.api.ConfigManager;
import com.welravio.app.shitai.bean.PostParamBean;
import com.welravio.app.shitai.bean.summary.FollowLinkContent;
import com.welravio.app.shitai.bean.summary.FollowLinkItem;
import com.welravio.app.shitai.net.GetDataListener;
import com.welravio.app.shitai.net.GetDataResult;
import com.welravio.app.shitai.net.GetJsonData;
import com.welravio.app.shitai.widget.LoadingView;

public class RequestLinkWebFragment extends WebViewFragment {

    private String mId;
    /**
     * Created in onCreate and stopped in onDestroy; a getWebLink call before onCreate would post
     * with a null queue.
     */
    private RequestQueue mQueue;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        Bundle bundle = getArguments();
        if (bundle != null) {
            // Stays null when no arguments are set, and the request is then sent with a null
            // branch id. With no page URL under INTENT_KEY_PARAM, WebViewFragment asks getWebLink.
            mId = bundle.getString("intent_key_param_id");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mQueue = Volley.newRequestQueue(getActivity());

    }

    @Override
    public void onDestroy() {
        if (mQueue != null) {
            // Stopping the queue halts its dispatchers, so pending requests are not processed
            // after the fragment is destroyed.
            mQueue.stop();
        }
        super.onDestroy();
    }

    @Override
    protected void getWebLink() {
        String url = ConfigManager.instance().getUrlById("feed.pre.api.url");
        GetJsonData<FollowLinkContent> connect = new GetJsonData<FollowLinkContent>();
        connect.setOnGetDataListener(new GetDataListener<FollowLinkContent>() {

            @Override
            public void onGetStarted() {
                // 1: loading
                mLoadingView.setStatus(LoadingView.STATUS_LOADING);

            }

            @Override
            public void onGetCompleted(GetDataResult result, FollowLinkContent data) {
                // A successful result with null content shows the no-data state; emptiness of the
                // items inside a non-null content is checked in dealData.
                if (result.isSuccess()) {
                    if (data.getContent() != null) {
                        dealData(data.getContent().getItems());
                    } else {
                        // 2: no data
                        mLoadingView.setStatus(LoadingView.STATUS_NODATA);
                    }
                } else {
                    // 3: failed
                    mLoadingView.setStatus(LoadingView.STATUS_ERROR);
                }
            }
        });

        Gson gson = new Gson();
        PostParamBean bean = new PostParamBean();
        bean.setTerminal("android");
        bean.setMode("followlink");
        bean.setBranchId(mId);
        // The bean is serialized with Gson and sent as the value of a single form parameter named
        // "json".
        String param = gson.toJson(bean);

        connect.post(mQueue, url, GetJsonData.getPostParam("json", param), FollowLinkContent.class);

    }

    /**
     * Only the first item's follow link is loaded; with items [A, B] the view loads A's link and B
     * is ignored, and a null or empty array shows the no-data state.
     */
    protected void dealData(FollowLinkItem[] items) {
        if (items != null && items.length > 0) {
            FollowLinkItem item = items[0];
            mWebView.loadUrl(item.getFollowLink());
        } else {
            mLoadingView.setStatus(LoadingView.STATUS_NODATA);
        }
    }
}
