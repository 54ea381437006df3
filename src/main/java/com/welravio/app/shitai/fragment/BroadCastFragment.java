/*
 * Shows a pull-to-refresh list of live channels fetched through API.getLiveChannel in the
 * "broadcast" mode. onCreateView binds the views, builds the adapter over mChannelList, installs
 * the listeners and starts the first load. Each load replaces the list contents through
 * dealChannel and sets the LoadingView status. Pulling from the top reloads the same mode, and
 * tapping a row opens the broadcast summary screen and records a tracking point.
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
import com.welravio.app.shitai.activity.live.BroadcastSummaryActivity;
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

public class BroadCastFragment extends BaseFragment {
    @Bind(R.id.id_content_listview)
    PullToRefreshListView mPuListView;
    @Bind(R.id.id_content_loading_view)
    LoadingView mLoadingView;

    private List<ChannelItem> mChannelList;
    private MyListAdapter mListAdapter;
    private Class<? extends BaseViewGroup<ChannelItem>> mContentItemClass;

    private String mMode = "broadcast";
    private String mColumnTitle;
    protected API mAPI;

    /**
     * Single shared instance handed out by getInstance. It is created on first request under a
     * lock on the class, so concurrent first calls still get one object.
     */
    private static BroadCastFragment mBroadCastFragment = null;

    public static BroadCastFragment getInstance() {
        synchronized (BroadCastFragment.class) {
            if (mBroadCastFragment == null) {
                mBroadCastFragment = new BroadCastFragment();
            }
        }
        return mBroadCastFragment;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_broad_cast, container, false);
        // Binding must come before initView, which uses mPuListView. initView must come before
        // getChannelData, which needs mAPI and the adapter's list.
        ButterKnife.bind(this, view);
        initView();
        initListener();
        getChannelData(true, mMode);

        return view;
    }

    /**
     * isFrist separates the first load, which shows the loading state, from pull-to-refresh
     * reloads, which leave the loading view as it is.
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
                // Responses can arrive after onDestroyView has set the bound fields to null, so
                // nothing is touched once the view is gone.
                if (!isViewDestroyed()) {
                    mPuListView.onRefreshComplete();
                    // A missing channel or missing content counts as an error. Otherwise the items
                    // go through dealChannel before the status is set.
                    if (channel == null || (channel != null && channel.getContent() == null)) {
                        mLoadingView.setStatus(LoadingView.STATUS_ERROR);
                    } else {
                        dealChannel(channel);
                        mLoadingView.setStatus(LoadingView.STATUS_NULL);
                    }
                }
            }

            @Override
            public void onFailed(ProviderResult result) {
                // Statuses other than no_data and net_error leave the loading view unchanged.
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

    /**
     * Replaces the whole list with the channel's items. For example, 5 items give a 5-row list
     * after notifyDataSetChanged. A null or empty array keeps the previous rows and shows the
     * no-data status.
     */
    private void dealChannel(Channel channel) {
        ChannelItem[] items = channel.getContent().getItems();
        if (items == null || items.length == 0) {
            setLoadingStatus(LoadingView.STATUS_NODATA);
        } else {
            mChannelList.clear();
            mChannelList.addAll(Arrays.asList(items));
            mListAdapter.notifyDataSetChanged();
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
                // Positions are read one lower, so a click at position 1 uses mChannelList index
                // 0. The same title goes to the summary screen and to the tracking call.
                mColumnTitle = "广播_" + mChannelList.get(position - 1).getTitle();
                BroadcastSummaryActivity.startBroadcastActivity(getActivity(), mChannelList.get(position - 1), "底导航", mColumnTitle);
                BuryUtils.buryPoint(BroadCastFragment.this.getActivity(), "底导航", mColumnTitle, "-", "点击", mColumnTitle);
            }
        });
        // Only a pull from the top starts a refresh.
        mPuListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);

    }

    private void initView() {
        // mChannelList is the list object the adapter reads, so later loads must change it in
        // place rather than replace it.
        mAPI = new API();
        mContentItemClass = ContentItemChannel.class;
        mChannelList = new ArrayList<>();
        mListAdapter = new MyListAdapter<>(getContext(), mContentItemClass, mChannelList);
        mPuListView.setAdapter(mListAdapter);
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        ButterKnife.unbind(this);
    }

    public void setLoadingStatus(int status) {
        mLoadingView.setStatus(status);
    }
}
