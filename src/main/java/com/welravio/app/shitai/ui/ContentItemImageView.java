/*
 * Binds a ContentItem into an image-led cell: a title, falling back to the description; a
 * thumbnail loaded by UIUtils; and a play icon shown only for video content. The constructors
 * inflate the layout, and updateView looks up the child views once into a Holder and then rebinds
 * from mParams on each call. The follow label is always made invisible.
 */
package com.welravio.app.shitai.ui;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.welravio.app.shitai.MyApplication;
import com.welravio.app.shitai.R;
import com.welravio.app.shitai.base.BaseViewGroup;
import com.welravio.app.shitai.bean.content.ContentItem;
import com.welravio.app.shitai.utils.UIUtils;

public class ContentItemImageView extends BaseViewGroup<ContentItem> {

    private Holder mHolder;

    public ContentItemImageView(Context context) {
        super(context);

        LayoutInflater.from(context).inflate(R.layout.content_item_image, this);
    }

    public ContentItemImageView(Context context, AttributeSet attrs) {
        super(context, attrs);

        LayoutInflater.from(context).inflate(R.layout.content_item_image, this);
    }

    @Override
    public void updateView() {
        super.updateView();

        ((MyApplication) getContext().getApplicationContext()).getImageLoader();

        if (null == mHolder) {
            mHolder = new Holder();
            mHolder.tvTitle = (TextView) findViewById(R.id.content_image_list_item_title);
            mHolder.tvFollow = (TextView) findViewById(R.id.content_image_list_item_follow);
            mHolder.ivImage = (NetworkImageView) findViewById(R.id.content_image_list_item_image);
            // The same drawable serves as placeholder while loading and as the image on load
            // error.
            mHolder.ivImage.setDefaultImageResId(R.drawable.content_image_test);
            mHolder.ivImage.setErrorImageResId(R.drawable.content_image_test);
            mHolder.ivImagePlayIcon = (ImageView) findViewById(R.id.contrent_iamge_list_icon_play);
        }

        String title = mParams.getTitle();
        
        // 有新闻无标题?!
        if(TextUtils.isEmpty(title)) {
            title = mParams.getDescription();
        }
        
        if (null != title && (!"".equals(title))) {
            mHolder.tvTitle.setVisibility(View.VISIBLE);
            mHolder.tvTitle.setText(title);
        } else {
            mHolder.tvTitle.setVisibility(View.GONE);
        }
        
        // INVISIBLE rather than GONE keeps the follow label's space in the layout.
        mHolder.tvFollow.setVisibility(View.INVISIBLE);

        // UIUtils.loadImage is given the whole thumbnail array and index 0.
        UIUtils.loadImage(mHolder.ivImage, mParams.getThumbUrls(), 0);
        
        String contentType = mParams.getContentType();
        // Only a contentType exactly equal to "video" (case-sensitive) shows the play icon. Null,
        // empty or any other value hides it.
        if (TextUtils.isEmpty(contentType)){
            mHolder.ivImagePlayIcon.setVisibility(View.GONE);
        }else if (contentType.equals("video")){
            mHolder.ivImagePlayIcon.setVisibility(View.VISIBLE);
        }else{
            mHolder.ivImagePlayIcon.setVisibility(View.GONE);
        }
    }
    
    private class Holder {
        NetworkImageView ivImage;
        TextView tvTitle;
        TextView tvFollow;
        ImageView ivImagePlayIcon;
    }
}
