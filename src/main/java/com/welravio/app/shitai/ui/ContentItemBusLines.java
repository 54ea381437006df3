/*
 * Lists one bus line by name from an AMap BusLineItem, using the content_item_bus_lines layout.
 * The line-name TextView is found once and cached in a Holder. Every updateView then either shows
 * the name or hides the view.
 */
package com.welravio.app.shitai.ui;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.amap.api.services.busline.BusLineItem;
import com.welravio.app.shitai.R;
import com.welravio.app.shitai.base.BaseViewGroup;

public class ContentItemBusLines extends BaseViewGroup<BusLineItem> {

    private Holder mHolder;
    public ContentItemBusLines(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.content_item_bus_lines, this);
    }

    public ContentItemBusLines(Context context, AttributeSet attrs){
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.content_item_bus_lines, this);
    }

    @Override
    public void updateView(){
        super.updateView();

        if(mHolder == null){
            mHolder = new Holder();
            mHolder.tvLineName = (TextView)findViewById(R.id.tv_content_item_bus_line_name);
        }
        String title = mParams.getBusLineName();
        // A null or empty line name sets GONE. Otherwise VISIBLE is set again before the text,
        // since an earlier update on the same view may have hidden it.
        if(!TextUtils.isEmpty(title)){
            mHolder.tvLineName.setVisibility(View.VISIBLE);
            mHolder.tvLineName.setText(title);
        }else{
            mHolder.tvLineName.setVisibility(View.GONE);
        }
    }

    private class Holder{
        TextView tvLineName;
    }
}
