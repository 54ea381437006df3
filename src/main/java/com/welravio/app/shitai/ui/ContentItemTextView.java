/*
 * Shows a text-only list entry: title, a date cut down to year-month-day, and a click count
 * followed by a localized suffix. The child views are looked up once and cached in a Holder, and
 * each updateView rebinds all three from mParams, which must be non-null.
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

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class ContentItemTextView extends BaseViewGroup<ContentItem> {


    public ContentItemTextView(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.content_item_text_list,this);
    }

    public ContentItemTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.content_item_text_list,this);
    }

    @Override
    public void updateView() {
        super.updateView();
        // Runs only on the first bind; later binds reuse the cached views.
        if (mHolder == null) {
            mHolder = new Holder();
            mHolder.tvTitle = (TextView) findViewById(R.id.content_text_list_item_title);
            mHolder.tvDate = (TextView) findViewById(R.id.content_text_list_item_date);
            mHolder.tvClick = (TextView) findViewById(R.id.content_text_list_item_click);
        }
        String title = mParams.getTitle();
        String date = mParams.getDate();
        int clickCount = mParams.getClickCount();
        // The count is always written, even when the title and date are hidden; a count of 12
        // becomes "12" and a space followed by the R.string.browser text.
        mHolder.tvClick.setText(clickCount + " " + getContext().getString(R.string.browser));
        // Null or empty titles hide the view, and a later titled item shows it again.
        if (title != null && !"".equals(title)) {
            mHolder.tvTitle.setVisibility(View.VISIBLE);
            mHolder.tvTitle.setText(title);
        } else {
            mHolder.tvTitle.setVisibility(View.GONE);
        }
        if(date != null && !"".equals(date)){
            mHolder.tvDate.setVisibility(View.VISIBLE);
            Date dd = TimeUtil.strToDate(date);
            if(dd != null) {
                // A new formatter is built on each bind and keeps only the date part, joined with
                // dashes.
                SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINESE);
                mHolder.tvDate.setText(format.format(dd));
            } else {
                // A date that strToDate cannot parse hides the field rather than showing the raw
                // string.
                mHolder.tvDate.setVisibility(View.GONE);
            }
        }else{
            mHolder.tvDate.setVisibility(View.GONE);
        }

    }

    private class Holder {
        TextView tvTitle;
        TextView tvClick;
        TextView tvDate;
        
    }
                                                                                                  
    /**
     * Null until the first updateView creates it.
     */
    private Holder mHolder;
    
}
