/*
 * Binds a ContentItem to an index-page article row with a title, a tag label taken from the show
 * type, a click count, a play icon for video types and a thumbnail. Each constructor keeps the
 * Context for image loading and inflates the layout. updateView caches the child views in a Holder
 * on its first run, then sets text and visibility from mParams on every call. The thumbnail goes
 * through UIUtils.display, with the same placeholder passed for both drawable arguments.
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

public class ContentItemIndexArticle extends BaseViewGroup<ContentItem> {

    /**
     * Null until the first updateView call, which looks up all five child views.
     */
    private Holder mHolder;

    private class Holder {
        TextView tvTitle;
        TextView tvTag;
        TextView tvClick;
        ImageView ivImageShow;
        View ivPlay;
    }

    /**
     * The constructor's Context, passed to UIUtils.display when the thumbnail is loaded.
     */
    private Context mContext;

    public ContentItemIndexArticle(Context context) {
        super(context);
        mContext = context;
        final LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.content_item_indexarticle, this);
    }

    public ContentItemIndexArticle(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        final LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.content_item_indexarticle, this);
    }

    @Override
    public void updateView() {
        super.updateView();

        if (mHolder == null) {
            mHolder = new Holder();
            mHolder.tvTitle = (TextView) findViewById(R.id.tv_title);
            mHolder.ivImageShow = (ImageView) findViewById(R.id.iv_pic);
            mHolder.tvClick = (TextView) findViewById(R.id.tv_click);
            mHolder.tvTag = (TextView) findViewById(R.id.tv_tag);
            mHolder.ivPlay = findViewById(R.id.iv_play);
        }

        String title = mParams.getTitle();
        // Only null hides the title; an empty string keeps it VISIBLE with blank text.
        if (title != null) {
            mHolder.tvTitle.setText(title);
            mHolder.tvTitle.setVisibility(View.VISIBLE);
        } else {
            mHolder.tvTitle.setVisibility(View.GONE);
        }

        String tag = mParams.getShowType();
        // A non-null type sets the label through UIUtils.getTagName. A null type makes the tag
        // INVISIBLE, keeping its space, and leaves the play icon as it was.
        if (tag != null) {
            mHolder.tvTag.setVisibility(View.VISIBLE);
            mHolder.tvTag.setText(UIUtils.getTagName(tag));

            // Only the exact, case-sensitive values "video" and "multiVideo" show the play icon;
            // every other non-null type hides it.
            if (tag.equals("video") || tag.equals("multiVideo")) {
                mHolder.ivPlay.setVisibility(View.VISIBLE);
            } else {
                mHolder.ivPlay.setVisibility(View.GONE);
            }
        } else {
            mHolder.tvTag.setVisibility(View.INVISIBLE);
        }

        int clickCount = mParams.getClickCount();
        // Only the "special" type hides the click line. A null or empty type, or any other type,
        // shows the click_num string plus the count; for example, 40 clicks give "<click_num> 40".
        if (TextUtils.isEmpty(tag)) {
            mHolder.tvClick.setVisibility(View.VISIBLE);
            mHolder.tvClick.setText(MyApplication.getInstance().getResources().getString(R.string.click_num) + " " + clickCount);
        } else {
            if (tag.equals("special")) {
                mHolder.tvClick.setVisibility(View.GONE);
            } else {
                mHolder.tvClick.setVisibility(View.VISIBLE);
                mHolder.tvClick.setText(MyApplication.getInstance().getResources()
                        .getString(R.string.click_num) + " " + clickCount);
            }
        }

        // Shows the first thumbnail URL, or the placeholder when there is none.
        if (mParams.getThumbUrls() != null && mParams.getThumbUrls().length > 0) {
            // Only the first URL is passed on. A null or empty array sets the placeholder resource
            // directly, so no earlier image remains.
            UIUtils.display(mContext, mHolder.ivImageShow, mParams.getThumbUrls()[0],
                    R.drawable.content_image_test, R.drawable.content_image_test);
        } else {
            mHolder.ivImageShow.setImageResource(R.drawable.content_image_test);
        }
    }

}
