/*
 * Binds a ContentItem to a row with a title and one network thumbnail, loaded with the ImageLoader
 * held by the application object. The Holder is filled with the child views on the first
 * updateView call. Every call then binds the title and the first thumbnail URL from mParams.
 */
package com.welravio.app.shitai.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.welravio.app.shitai.MyApplication;
import com.welravio.app.shitai.R;
import com.welravio.app.shitai.base.BaseViewGroup;
import com.welravio.app.shitai.bean.content.ContentItem;

public class ContentItemImageView6 extends BaseViewGroup<ContentItem> {

    /**
     * Null until the first updateView call; from then on it caches the title and image views.
     */
    private Holder mHolder;

    private class Holder {
        TextView tvTitle;
        NetworkImageView ivImage;
    }

    public ContentItemImageView6(Context context) {
        super(context);
        final LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.content_item_image_6, this);
    }

    public ContentItemImageView6(Context context, AttributeSet attrs) {
        super(context, attrs);
        final LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.content_item_image_6, this);
    }

    @Override
    public void updateView() {
        super.updateView();

        // The cast requires the application context to be MyApplication, which supplies the shared
        // ImageLoader.
        final ImageLoader imageLoader = ((MyApplication) getContext().getApplicationContext()).getImageLoader();

        if (mHolder == null) {
            mHolder = new Holder();
            mHolder.tvTitle = (TextView) findViewById(R.id.content_image_list_item_title);

            mHolder.ivImage = (NetworkImageView) findViewById(R.id.content_image_list_item_image);
            // The placeholder is set as the default image, and the null-URL call in the
            // empty-array branch relies on it.
            mHolder.ivImage.setDefaultImageResId(R.drawable.content_image_test);
        }
        String title = mParams.getTitle();
        // Null and empty titles collapse the title view with GONE rather than showing blank text.
        if (title != null && !"".equals(title)) {
            mHolder.tvTitle.setVisibility(View.VISIBLE);
            mHolder.tvTitle.setText(title);
        } else {
            mHolder.tvTitle.setVisibility(View.GONE);
        }
        // With a null or empty URL array the placeholder is shown instead of a previous picture.
        if (mParams.getThumbUrls() != null && mParams.getThumbUrls().length > 0) {
            String imageName = mParams.getThumbUrls()[0];
            // Only the first URL is used. A null or empty entry clears the URL and sets the
            // placeholder resource as well.
            if (imageName == null || imageName.equals("")) {
                mHolder.ivImage.setImageUrl(null, imageLoader);
                mHolder.ivImage.setImageResource(R.drawable.content_image_test);
            } else {
                // 设置网络图片
                mHolder.ivImage.setVisibility(View.VISIBLE);
                mHolder.ivImage.setImageUrl(imageName, imageLoader);
            }
        } else {
            mHolder.ivImage.setImageUrl(null, imageLoader);
        }
    }
}
