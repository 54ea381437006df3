/*
 * Binds a ContentItem to an index-page gallery row with a title, a tag, a click count and up to
 * three thumbnails. Child views are cached in a Holder on the first updateView call. On each call,
 * the number of thumbnail URLs decides how many of the three image slots are shown and loaded
 * through UIUtils.display. Only a null title hides the title, a null show type makes the tag
 * INVISIBLE, and only the "special" type hides the click count.
 */
package com.welravio.app.shitai.ui;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.welravio.app.shitai.MyApplication;
import com.welravio.app.shitai.R;
import com.welravio.app.shitai.base.BaseViewGroup;
import com.welravio.app.shitai.bean.content.ContentItem;
import com.welravio.app.shitai.utils.UIUtils;

public class ContentItemIndexGallery extends BaseViewGroup<ContentItem> {

    /**
     * Protected and created lazily; null until the first updateView call fills in all six views.
     */
    protected Holder mHolder;

    class Holder {
        TextView tvTitle;
        TextView tvTag;
        TextView tvClick;
        ImageView ivImage1;
        ImageView ivImage2;
        ImageView ivImage3;
    }

    /**
     * The constructor's Context, passed to each UIUtils.display call.
     */
    private Context mContext;

    public ContentItemIndexGallery(Context context) {
        super(context);
        mContext = context;
        final LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.content_item_index_gallery, this);
    }

    public ContentItemIndexGallery(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        final LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.content_item_index_gallery, this);
    }

    @Override
    public void updateView() {
        super.updateView();
        ((MyApplication) getContext().getApplicationContext()).getImageLoader();

        if (mHolder == null) {
            mHolder = new Holder();
            mHolder.tvTitle = (TextView) findViewById(R.id.tv_title);
            mHolder.tvClick = (TextView) findViewById(R.id.tv_click);
            mHolder.tvTag = (TextView) findViewById(R.id.tv_tag);

            mHolder.ivImage1 = (ImageView) findViewById(R.id.iv_pic1);
            mHolder.ivImage2 = (ImageView) findViewById(R.id.iv_pic2);
            mHolder.ivImage3 = (ImageView) findViewById(R.id.iv_pic3);
        }

        String title = mParams.getTitle();
        // Only null hides the title; an empty string stays VISIBLE with no text.
        if (title != null) {
            mHolder.tvTitle.setVisibility(View.VISIBLE);
            mHolder.tvTitle.setText(title);
        } else {
            mHolder.tvTitle.setVisibility(View.GONE);
        }

        String tag = mParams.getShowType();
        // The label text comes from UIUtils.getTagName. A null type hides the tag with INVISIBLE,
        // so its space in the row stays.
        if (tag != null) {
            mHolder.tvTag.setText(UIUtils.getTagName(tag));
            mHolder.tvTag.setVisibility(View.VISIBLE);
        } else {
            mHolder.tvTag.setVisibility(View.INVISIBLE);
        }

        int clickCount = mParams.getClickCount();
        // The click line is hidden only for "special". A null or empty type, or any other type,
        // shows the click_num string plus the count, for example "<click_num> 7" for 7 clicks.
        if (TextUtils.isEmpty(tag)) {
            mHolder.tvClick.setVisibility(View.VISIBLE);
            mHolder.tvClick.setText(getResources().getString(R.string.click_num) + " " + clickCount);
        } else {
            if (tag.equals("special")) {
                mHolder.tvClick.setVisibility(View.GONE);
            } else {
                mHolder.tvClick.setVisibility(View.VISIBLE);
                mHolder.tvClick.setText(getResources().getString(R.string.click_num) + " " + clickCount);
            }
        }

        // The slots depend on the array length: 1 shows slot one, 2 shows slots one and two, and 3
        // or more show all three. Unused slots are INVISIBLE, so the shown ones keep their
        // positions.
        if (mParams.getThumbUrls() != null && mParams.getThumbUrls().length == 1) {
            mHolder.ivImage1.setVisibility(View.VISIBLE);
            String imageName1 = mParams.getThumbUrls()[0];
            // Each URL goes to UIUtils.display as it is, with the same placeholder for both
            // drawable arguments; this code doesn't skip empty entries.
            UIUtils.display(mContext, mHolder.ivImage1,
                    imageName1, R.drawable.content_image_test, R.drawable.content_image_test);
            mHolder.ivImage2.setVisibility(View.INVISIBLE);
            mHolder.ivImage3.setVisibility(View.INVISIBLE);
        } else if (mParams.getThumbUrls() != null && mParams.getThumbUrls().length == 2) {
            mHolder.ivImage1.setVisibility(View.VISIBLE);
            mHolder.ivImage2.setVisibility(View.VISIBLE);
            mHolder.ivImage3.setVisibility(View.INVISIBLE);
            String imageName1 = mParams.getThumbUrls()[0];
            UIUtils.display(mContext, mHolder.ivImage1,
                    imageName1, R.drawable.content_image_test, R.drawable.content_image_test);
            String imageName2 = mParams.getThumbUrls()[1];
            UIUtils.display(mContext, mHolder.ivImage2,
                    imageName2, R.drawable.content_image_test, R.drawable.content_image_test);
        } else if (mParams.getThumbUrls() != null && mParams.getThumbUrls().length >= 3) {
            mHolder.ivImage1.setVisibility(View.VISIBLE);
            mHolder.ivImage2.setVisibility(View.VISIBLE);
            mHolder.ivImage3.setVisibility(View.VISIBLE);
            String imageName1 = mParams.getThumbUrls()[0];
            UIUtils.display(mContext, mHolder.ivImage1,
                    imageName1, R.drawable.content_image_test, R.drawable.content_image_test);
            String imageName2 = mParams.getThumbUrls()[1];
            UIUtils.display(mContext, mHolder.ivImage2,
                    imageName2, R.drawable.content_image_test, R.drawable.content_image_test);
            String imageName3 = mParams.getThumbUrls()[2];
            UIUtils.display(mContext, mHolder.ivImage3,
                    imageName3, R.drawable.content_image_test, R.drawable.content_image_test);
        } else {
            // A null or empty array hides all three slots with GONE, not INVISIBLE, so the image
            // area takes no space.
            mHolder.ivImage1.setVisibility(View.GONE);
            mHolder.ivImage2.setVisibility(View.GONE);
            mHolder.ivImage3.setVisibility(View.GONE);
        }
    }
}
