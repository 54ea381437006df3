/*
 * Renders a recommended video card: a title, an episode label and a rounded thumbnail. The first
 * updateView caches the views and sets the thumbnail's placeholder and error images. Each bind
 * then fills the title, chooses the label by content type and loads the first thumbnail, reading
 * mParams without a null check.
 */
package com.welravio.app.shitai.ui;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.welravio.app.shitai.R;
import com.welravio.app.shitai.base.BaseViewGroup;
import com.welravio.app.shitai.bean.content.ContentItem;
import com.welravio.app.shitai.utils.UIUtils;
import com.welravio.app.shitai.widget.RoundNetworkImageView;

public class ContentItemVodRecommend extends BaseViewGroup<ContentItem> {


    public ContentItemVodRecommend(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.content_item_vod_recommend,this);
    }

    public ContentItemVodRecommend(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.content_item_vod_recommend,this);
    }

    @Override
    public void updateView() {
        super.updateView();
        // The views are looked up only on the first bind; every later bind reuses them.
        if (mHolder == null) {
            mHolder = new Holder();
            mHolder.tvTitle = (TextView) findViewById(R.id.tv_title);
            mHolder.tvNum = (TextView) findViewById(R.id.tv_num);
            mHolder.ivImage = (RoundNetworkImageView) findViewById(R.id.iv_pic);
            mHolder.ivImage.setDefaultImageResId(R.drawable.content_image_test);
            mHolder.ivImage.setErrorImageResId(R.drawable.content_image_test);
        }
        String title = mParams.getTitle();
        // Only null hides the title; an empty string stays visible with no text.
        if (title != null) {
            mHolder.tvTitle.setVisibility(View.VISIBLE);
            mHolder.tvTitle.setText(title);
        } else {
            mHolder.tvTitle.setVisibility(View.GONE);
        }
        
        String contentType = mParams.getContentType();
        // Only the exact value "multiVideo" takes the multi-episode branch; a null or empty type
        // falls to the else branch.
        if (!TextUtils.isEmpty(contentType) && contentType.equals("multiVideo")) {
            String num = mParams.getEpisodesDesc();
            // An empty description leaves the label's text and visibility as the previous bind set
            // them.
            if (!TextUtils.isEmpty(num)) {
                mHolder.tvNum.setText(num);
                mHolder.tvNum.setVisibility(View.VISIBLE);
            }
        }
        else {
            // Any other content type gets a fixed label, and its visibility is not changed here.
            mHolder.tvNum.setText("单集");
        }
        
        // The thumbnail URL array and index 0 are handed to UIUtils.loadImage.
        UIUtils.loadImage(mHolder.ivImage, mParams.getThumbUrls(), 0);
    }

    private class Holder {
        TextView tvTitle;
        RoundNetworkImageView ivImage;
        TextView tvNum;
    }
                                                                                                  
    /**
     * Null until the first updateView fills it.
     */
    private Holder mHolder;
    
}
