/*
 * Shows a poll entry as a single network image: updateView looks up the status text and image
 * views once, gives the image a default and an error drawable, then loads the bound item's
 * thumbnail URLs into it on every bind.
 */
package com.welravio.app.shitai.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.welravio.app.shitai.R;
import com.welravio.app.shitai.base.BaseViewGroup;
import com.welravio.app.shitai.bean.content.ContentItem;
import com.welravio.app.shitai.utils.UIUtils;

public class ContentItemPolling extends BaseViewGroup<ContentItem>{

    protected Holder mHolder;

    public ContentItemPolling(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.content_item_polling, this);
    }

    public ContentItemPolling(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.content_item_polling, this);
    }
    
    @Override
    public void updateView() {
        super.updateView();
        if (mHolder == null) {
            mHolder = new Holder();
            mHolder.tvStatus = (TextView) findViewById(R.id.tv_status);
            mHolder.ivPic = (NetworkImageView) findViewById(R.id.iv_pic);
            // Both placeholders use the same drawable, so a load in progress and a failed load
            // look alike.
            mHolder.ivPic.setDefaultImageResId(R.drawable.content_image_test);
            mHolder.ivPic.setErrorImageResId(R.drawable.content_image_test);
        }
        // A placeholder of 0 is passed here because the view already carries its own default and
        // error images.
        UIUtils.loadImage(mHolder.ivPic, mParams.getThumbUrls(), 0);
    }

    class Holder {
        NetworkImageView ivPic;
        TextView tvStatus;
    }

}
