/*
 * Shows a pull-to-refresh list of live channels, fetched through API in "live" mode. onCreateView
 * binds the views, builds the API and adapter in initView, wires refresh and click handlers, and
 * then starts the first fetch. Each successful response replaces the contents of mChannelList and
 * refreshes the adapter, and a tap opens the live summary screen and logs a tracking point.
 * getInstance hands out one shared fragment object.
 */
package com.welravio.app.shitai.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.welravio.app.shitai.R;
import com.welravio.app.shitai.activity.live.LiveSummaryActivity;
import com.welravio.app.shitai.adapter.MyListAdapter;
import com.welravio.app.shitai.base.BaseFragment;
import com.welravio.app.shitai.base.BaseViewGroup;
import com.welravio.app.shitai.bean.ProviderResult;
import com.welravio.app.shitai.bean.channel.Channel;
import com.welravio.app.shitai.bean.channel.ChannelItem;
import com.welravio.app.shitai.request.API;
import com.welravio.app.shitai.request.GetJsonListener;
import com.welravio.app.shitai.ui.ContentItemChannel;
import com.welravio.app.shitai.utils.BuryUtils;
import com.welravio.app.shitai.widget.LoadingView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class LiveFragment extends BaseFragment {
    /**
     * Holds the single instance that getInstance creates and keeps for later calls.
     */
    private static LiveFragment mLiveFragment = null;

    protected API mAPI;
    private Class<? extends BaseViewGroup<ChannelItem>> mContentItemClass;
    @Bind(R.id.id_content_loading_view)
    LoadingView mLoadingView;
    @Bind(R.id.id_content_listview)
    PullToRefreshListView mPuListView;
    private List<ChannelItem> mChannelList;
    private MyListAdapter mListAdapter;
    private String mMode = "live";
    private String mColumnTitle;

    public static LiveFragment getInstance() {
        // Creation is synchronized on the class, so callers on any thread get the same object.
        synchronized (LiveFragment.class) {
            if (mLiveFragment == null) {
                mLiveFragment = new LiveFragment();
            }
        }
        return mLiveFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_live, container, false);
        ButterKnife.bind(this, rootView);
        // Must run before the fetch below, because it creates mAPI and the adapter that the
        // callbacks use.
        initView();
        initListener();
        getChannelData(true, mMode);
        return rootView;
    }

    /**
     * isFrist is true only for the first load, which shows the full-screen spinner. A pull refresh
     * relies on the list's own pull indicator.
     */
    private void getChannelData(final boolean isFrist, String mode) {
        mAPI.getLiveChannel(mode, new GetJsonListener<Channel>() {

            @Override
            public void onStart() {
                if (isFrist) {
                    mLoadingView.setStatus(LoadingView.STATUS_LOADING);
                }
            }

            @Override
            public void onSuccess(Channel channel) {
                if (isViewDestroyed()) return;
                // The pull indicator is stopped on success and on failure alike.
                mPuListView.onRefreshComplete();
                if (channel != null && channel.getContent() != null) {
                    dealChannel(channel);
                    mLoadingView.setStatus(LoadingView.STATUS_NULL);
                } else {
                    mLoadingView.setStatus(LoadingView.STATUS_ERROR);
                }
            }

            @Override
            public void onFailed(ProviderResult result) {
                // Any other failure status leaves the loading view as it is.
                if (isViewDestroyed()) return;
                mPuListView.onRefreshComplete();
                if (result.getStatus().equals("no_data")) {
                    mLoadingView.setStatus(LoadingView.STATUS_NODATA);
                } else if ("net_error".equals(result.getStatus())) {
                    mLoadingView.setStatus(LoadingView.STATUS_ERROR);
                }

            }
        });
    }

    private void dealChannel(Channel channel) {
        ChannelItem[] items = channel.getContent().getItems();
        if (items != null && items.length != 0) {
            // The list is cleared and refilled in place because the adapter holds this same list
            // object.
            mChannelList.clear();
            mChannelList.addAll(Arrays.asList(items));
            mListAdapter.notifyDataSetChanged();
        } else {
            setLoadingStatus(LoadingView.STATUS_NODATA);
        }
    }

    private void initListener() {
        mPuListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                getChannelData(false, mMode);
            }
        });
        mPuListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // The click position is treated as one past the index in mChannelList, so one is
                // subtracted before the lookup.
                mColumnTitle = "直播_" + mChannelList.get(position - 1).getTitle();
                LiveSummaryActivity.startLiveSummary(getContext(), mChannelList.get(position - 1), "底导航", mColumnTitle);
                BuryUtils.buryPoint(getActivity(), "底导航", mColumnTitle, "-", "点击", mColumnTitle);
            }
        });

        // Only pulling down from the top triggers a refresh.
        mPuListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
    }

    private void initView() {
        mAPI = new API();
        mContentItemClass = ContentItemChannel.class;
        mChannelList = new ArrayList<>();
        mListAdapter = new MyListAdapter<>(getContext(), mContentItemClass, mChannelList);
        mPuListView.setAdapter(mListAdapter);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Drops the bound view references when the view is destroyed.
        ButterKnife.unbind(this);
    }

    public void setLoadingStatus(int status) {
        mLoadingView.setStatus(status);
    }
}
