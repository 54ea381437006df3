/*
 * Shows a second-level follow list for one follow id and mode. It posts requests straight to a
 * configured feed URL instead of going through the data provider. getAllData and getMoreData each
 * post a JSON body built by FeedApi for page 0 or mCurPage + 1 on the parent's queue. Responses go
 * through the parent's dealGetAllData and getMoreListener, so paging, the busy flag and list
 * building are shared. setDataOver switches the rows to FollowItemView4, and item clicks do
 * nothing.
 */
package com.welravio.app.shitai.fragment;

import android.app.Activity;
import android.os.Bundle;

import com.welravio.app.shitai.R;
import com.welravio.app.shitai.api.ConfigManager;
import com.welravio.app.shitai.api.FeedApi;
import com.welravio.app.shitai.bean.follow.Follow;
import com.welravio.app.shitai.net.GetDataListener;
import com.welravio.app.shitai.net.GetDataResult;
import com.welravio.app.shitai.net.GetJsonData;
import com.welravio.app.shitai.ui.FollowItemView4;
import com.welravio.app.shitai.widget.LoadingView;

/**
 * 关注二级页面
 */
public class FollowListContentFragment1 extends FollowListContentFragment {
    /**
     * Both come from the arguments and are sent in every page request.
     */
    private String mFollowId;
    private String mMode;

    @Override
    public void onAttach(Activity activity) {
        // The parent reads its own arguments first, and its mParams is not needed here because
        // getAllData does not check it.
        super.onAttach(activity);
        Bundle bundle = getArguments();
        if (null != bundle) {
            mFollowId = bundle.getString("intent_key_param_id");
            mMode = bundle.getString("intent_key_param_mode");
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        mActureListView.setDivider(getResources().getDrawable(R.color.white));
    }

    @Override
    public void getAllData(boolean isPull) {
        // A new GetJsonData is made for each request; the body goes in a post parameter named
        // "json".
        GetJsonData<Follow> gService = new GetJsonData<Follow>();
        gService.setOnGetDataListener(getDataListener());
        String url = ConfigManager.instance().getUrlById("feed.pre.api.url");
        String content = FeedApi.getHfFollowContent(mFollowId, mMode, 0);
        gService.post(mQueue, url, GetJsonData.getPostParam("json", content), Follow.class);
    }

    private GetDataListener<Follow> getDataListener() {
        return new GetDataListener<Follow>() {
            @Override
            public void onGetStarted() {
                // Full-screen loading only while nothing is listed, as in the parent.
                if (mListItems == null || mListItems.size() == 0) {
                    // full screen loading
                    setLoadingStatus(LoadingView.STATUS_LOADING);
                }
            }

            @Override
            public void onGetCompleted(GetDataResult result, Follow data) {
                if (!isViewDestroyed()) {
                    dataLoadingOver();
                    if (result.isSuccess()) {
                        // hide the status view
                        setLoadingStatus(LoadingView.STATUS_NULL);
                        dealGetAllData(data);
                    } else {
                        // full screen network error
                        setLoadingStatus(LoadingView.STATUS_ERROR);
                    }
                }
            }
        };
    }

    @Override
    public void setDataOver() {
        // Runs after the parent set FollowItemView2 and before it builds the adapter, so the
        // replies show as FollowItemView4 rows.
        mContentItemClass = FollowItemView4.class;
    }

    @Override
    public void getMoreData() {
        // Shares the parent's busy flag, which the parent's getMoreListener clears when the
        // response arrives.
        if (!isGetingMoreFlag) {
            isGetingMoreFlag = true;
            GetJsonData<Follow> gService = new GetJsonData<Follow>();
            gService.setOnGetDataListener(getMoreListener());
            String url = ConfigManager.instance().getUrlById("feed.pre.api.url");
            String content = FeedApi.getHfFollowContent(mFollowId, mMode, mCurPage + 1);
            gService.post(mQueue, url, GetJsonData.getPostParam("json", content), Follow.class);
        }
    }

    /**
     * Overridden so that tapping a row does nothing.
     */
    @Override
    public void dealOnListItemClick(int position) {
        //do nothing
    }

}
