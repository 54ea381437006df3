/*
 * Picks one channel out of a channel-list answer and drives a loading view while the request runs.
 * Subclasses supply onChannel, which runs only when the list has items and the screen is still
 * alive.
 */
package com.welravio.app.shitai.activity.live;

import com.welravio.app.shitai.base.BaseActivity;
import com.welravio.app.shitai.bean.ProviderResult;
import com.welravio.app.shitai.bean.channel.Channel;
import com.welravio.app.shitai.bean.channel.ChannelItem;
import com.welravio.app.shitai.request.GetJsonListener;
import com.welravio.app.shitai.widget.LoadingView;

/**
 * The answer to a summary screen's channel list (API.getLiveChannel): the loading view shows the
 * load, and onChannel gets the channel of channelId, else the list's first.
 */
abstract class ChannelLoadListener implements GetJsonListener<Channel> {
    private final BaseActivity mActivity;
    private final LoadingView mLoadingView;
    /**
     * This id may match no item, in which case the first item is used.
     */
    private final String mChannelId;

    ChannelLoadListener(BaseActivity activity, LoadingView loadingView, String channelId) {
        mActivity = activity;
        mLoadingView = loadingView;
        mChannelId = channelId;
    }

    abstract void onChannel(ChannelItem item);

    @Override
    public void onStart() {
        mLoadingView.setStatus(LoadingView.STATUS_LOADING);
    }

    @Override
    public void onSuccess(Channel channel) {
        // A late answer for a closed screen is dropped before it touches the loading view.
        if (mActivity.isActivityDestroyed()) {
            return;
        }
        if (channel == null || channel.getContent() == null
                || channel.getContent().getItems() == null || channel.getContent().getItems().length == 0) {
            mLoadingView.setStatus(LoadingView.STATUS_NODATA);
            return;
        }
        mLoadingView.setStatus(LoadingView.STATUS_NULL);
        // The choice starts at the first item and is replaced by any item whose id matches. With
        // items A, B, C and mChannelId B, B is picked; with an unknown id, A is picked. The loop
        // has no break, so when several items match, the last one wins.
        ChannelItem picked = channel.getContent().getItems()[0];
        for (ChannelItem item : channel.getContent().getItems()) {
            if (item.getChannelId().equals(mChannelId)) {
                picked = item;
            }
        }
        onChannel(picked);
    }

    @Override
    public void onFailed(ProviderResult result) {
        mLoadingView.setStatus(LoadingView.STATUS_ERROR);
    }
}
