/*
 * Shows a bus stop name for an AMap PoiItem search result, using the content_item_bus layout.
 * updateView caches the station TextView on its first call, then sets or hides it based on the
 * item's title.
 */
package com.welravio.app.shitai.ui;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.amap.api.services.core.PoiItem;
import com.welravio.app.shitai.R;
import com.welravio.app.shitai.base.BaseViewGroup;

public class ContentItemBus extends BaseViewGroup<PoiItem> {

    private Holder mHolder;
    public ContentItemBus(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.content_item_bus, this);
    }

    public ContentItemBus(Context context, AttributeSet attrs){
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.content_item_bus, this);
    }

    @Override
    public void updateView(){
        super.updateView();

        if(mHolder == null){
            mHolder = new Holder();
            mHolder.tvStation = (TextView)findViewById(R.id.tv_content_item_bus_station);
        }
        String title = mParams.getTitle();
        // TextUtils.isEmpty catches both null and "", and either one collapses the row with GONE.
        // Any other title makes the view visible again in case an earlier item hid it.
        if(!TextUtils.isEmpty(title)){
            mHolder.tvStation.setVisibility(View.VISIBLE);
            mHolder.tvStation.setText(title);
        }else{
            mHolder.tvStation.setVisibility(View.GONE);
        }
    }

    private class Holder{
        TextView tvStation;
    }
}
