/*
 * Shows a special or topic entry as a title over a picture. The first updateView looks up and
 * caches the title, date and picture views and sets the picture's placeholder and error images
 * once; every call then rebinds the title and image from mParams, which must be non-null.
 */
package com.welravio.app.shitai.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.welravio.app.shitai.R;
import com.welravio.app.shitai.base.BaseViewGroup;
import com.welravio.app.shitai.bean.content.ContentItem;
import com.welravio.app.shitai.utils.UIUtils;

public class ContentItemSpecial extends BaseViewGroup<ContentItem> {

    public ContentItemSpecial(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.content_item_special,this);
    }

    public ContentItemSpecial(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.content_item_special,this);
    }

    @Override
    public void updateView() {
        super.updateView();
        // Runs only on the first bind; later binds reuse the cached views.
        if (mHolder == null) {
            mHolder = new Holder();
            
            mHolder.tvTitle = (TextView) findViewById(R.id.tv_title);
            mHolder.tvDate = (TextView) findViewById(R.id.tv_date);
            mHolder.ivPic = (NetworkImageView) findViewById(R.id.iv_content_item_diagram_pic);
            mHolder.ivPic.setDefaultImageResId(R.drawable.content_image_test);
            mHolder.ivPic.setErrorImageResId(R.drawable.content_image_test);
        }
        
        String title = mParams.getTitle();
        // Both null and empty titles hide the view, and a later item with a title makes it visible
        // again.
        if (title != null && !"".equals(title)) {
            mHolder.tvTitle.setVisibility(View.VISIBLE);
            mHolder.tvTitle.setText(title);
        } else {
            mHolder.tvTitle.setVisibility(View.GONE);
        }
        // The thumbnail URL array and index 0 are passed to UIUtils.loadImage.
        UIUtils.loadImage(mHolder.ivPic, mParams.getThumbUrls(), 0);
    }
    
    class Holder{
        NetworkImageView ivPic;
        TextView tvTitle;
        TextView tvDate;
    }
    
    /**
     * Null until the first updateView creates it.
     */
    protected Holder mHolder;

}
