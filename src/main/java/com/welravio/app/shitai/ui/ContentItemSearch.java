/*
 * Shows one search result: title, a tag label derived from the item's show type, a date shortened
 * to year-month-day, and a rounded thumbnail. The child views are looked up once on the first
 * updateView and cached in a Holder, and each call rebinds them from mParams, which must already
 * be set because it is read without a null check.
 */
package com.welravio.app.shitai.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.welravio.app.shitai.R;
import com.welravio.app.shitai.base.BaseViewGroup;
import com.welravio.app.shitai.bean.content.ContentItem;
import com.welravio.app.shitai.common.TimeUtil;
import com.welravio.app.shitai.utils.UIUtils;
import com.welravio.app.shitai.widget.RoundNetworkImageView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/*
 *  搜索界面内容展示
 */
public class ContentItemSearch extends BaseViewGroup<ContentItem> {

    private Holder mHolder;

    public ContentItemSearch(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.content_item_search, this);
    }

    public ContentItemSearch(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.content_item_search, this);
    }

    @Override
    public void updateView() {
        super.updateView();
        // Lookup happens only on the first bind, and the placeholder and error images are
        // configured once at that point.
        if (mHolder == null) {
            mHolder = new Holder();
            mHolder.tvTitle = (TextView) findViewById(R.id.tv_title);
            mHolder.ivImageShow = (RoundNetworkImageView) findViewById(R.id.iv_pic);
            mHolder.ivImageShow.setDefaultImageResId(R.drawable.content_image_test);
            mHolder.ivImageShow.setErrorImageResId(R.drawable.content_image_test);
            mHolder.tvClick = (TextView) findViewById(R.id.tv_click);
            mHolder.tvTag = (TextView) findViewById(R.id.tv_tag);
            mHolder.ivPlay = findViewById(R.id.iv_play);
        }
        
        String title = mParams.getTitle();
        // Only null hides the title; an empty string keeps it visible with no text.
        if (title != null) {
            mHolder.tvTitle.setText(title);
            mHolder.tvTitle.setVisibility(View.VISIBLE);
        } else {
            mHolder.tvTitle.setVisibility(View.GONE);
        }
        
        String tag = mParams.getShowType();
        // The raw show type is turned into display text by UIUtils.getTagName.
        if (tag != null) {
            mHolder.tvTag.setVisibility(View.VISIBLE);
            mHolder.tvTag.setText(UIUtils.getTagName(tag));
        } else {
            // INVISIBLE rather than GONE keeps the tag's space in the layout, so rows with and
            // without a tag line up the same way.
            mHolder.tvTag.setVisibility(View.INVISIBLE);
        }
        
        String date = mParams.getDate();
        if(date != null && !"".equals(date)){
            mHolder.tvClick.setVisibility(View.VISIBLE);
            Date dd = TimeUtil.strToDate(date);
            if(dd != null) {
                // A new formatter is built on each bind and prints only the date part with dashes,
                // dropping any time of day that strToDate parsed.
                SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINESE);
                mHolder.tvClick.setText(format.format(dd));
            } else {
                // An unparseable date hides the field instead of showing the raw string.
                mHolder.tvClick.setVisibility(View.GONE);
            }
        }else{
            mHolder.tvClick.setVisibility(View.GONE);
        }

        // The thumbnail URL array and index 0 are handed to UIUtils.loadImage on every bind.
        UIUtils.loadImage(mHolder.ivImageShow, mParams.getThumbUrls(), 0);
    }

    private class Holder {
        TextView tvTitle;
        RoundNetworkImageView ivImageShow;
        TextView tvClick;
        TextView tvTag;
        View ivPlay;
    }
}
