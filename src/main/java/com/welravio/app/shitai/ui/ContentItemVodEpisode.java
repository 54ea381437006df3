/*
 * Shows one episode of a video on demand item: its subtitle as the title and a rounded thumbnail.
 * The first updateView looks up the views and sets the thumbnail's placeholder and error images
 * once, and later calls only rebind the data from the EpisodeItem in mParams, which must be
 * non-null.
 */
package com.welravio.app.shitai.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.welravio.app.shitai.R;
import com.welravio.app.shitai.base.BaseViewGroup;
import com.welravio.app.shitai.bean.summary.EpisodeItem;
import com.welravio.app.shitai.utils.UIUtils;
import com.welravio.app.shitai.widget.RoundNetworkImageView;

public class ContentItemVodEpisode extends BaseViewGroup<EpisodeItem> {

    public ContentItemVodEpisode(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.content_item_vod_episode_1,this);
    }

    public ContentItemVodEpisode(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.content_item_vod_episode_1,this);
    }

    @Override
    public void updateView() {
        super.updateView();
        // Runs only on the first bind; the episode TextView is looked up here, but nothing writes
        // to it in this class.
        if (mHolder == null) {
            mHolder = new Holder();
            mHolder.tvTitle = (TextView) findViewById(R.id.tv_title);
            mHolder.ivImageShow = (RoundNetworkImageView) findViewById(R.id.iv_pic);
            mHolder.ivImageShow.setDefaultImageResId(R.drawable.content_image_test);
            mHolder.ivImageShow.setErrorImageResId(R.drawable.content_image_test);
            mHolder.tvEpisode = (TextView) findViewById(R.id.tv_episode);
        }
        // The title comes from the episode's subtitle, not from a title field.
        String title = mParams.getSubtitle();
        // Only null hides the title; an empty subtitle leaves it visible with no text.
        if (title != null) {
            mHolder.tvTitle.setText(title);
            mHolder.tvTitle.setVisibility(View.VISIBLE);
        } else {
            mHolder.tvTitle.setVisibility(View.GONE);
        }

        // The thumbnail URL array and index 0 go to UIUtils.loadImage.
        UIUtils.loadImage(mHolder.ivImageShow, mParams.getThumbUrls(), 0);
    }

    private class Holder {
        TextView tvTitle;
        RoundNetworkImageView ivImageShow;
        TextView tvEpisode;
    }

    /**
     * Null until the first updateView creates it.
     */
    private Holder mHolder;
}
