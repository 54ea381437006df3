/*
 * Displays a single plain string from mParams in one TextView, caching that view on the first
 * updateView and hiding it when the string is null or empty.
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

public class ContentItemText extends BaseViewGroup<String> {

    public ContentItemText(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.content_item_text,this);
    }

    public ContentItemText(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.content_item_text,this);
    }

    @Override
    public void updateView() {
        super.updateView();
        // The lookup runs once, and later binds reuse the cached TextView.
        if (mHolder == null) {
            mHolder = new Holder();
            mHolder.tvTitle = (TextView) findViewById(R.id.tv_content_item_text);
        }
        
        // An empty string hides the text; a reused view shows it again for a non-empty one.
        if (!TextUtils.isEmpty(mParams)) {
            mHolder.tvTitle.setVisibility(View.VISIBLE);
            mHolder.tvTitle.setText(mParams);
        } else {
            mHolder.tvTitle.setVisibility(View.GONE);
        }
        
    }

    private class Holder {
        TextView tvTitle;
    }
                                                                                                  
    /**
     * Null until the first updateView fills it.
     */
    private Holder mHolder;
    
}
