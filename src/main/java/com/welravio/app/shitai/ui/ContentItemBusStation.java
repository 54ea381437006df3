/*
 * Shows a bus station name from an AMap BusStationItem, using the content_item_bus_station layout.
 * On the first updateView the name TextView is looked up and cached. Each call then writes the
 * station name or collapses the view.
 */
package com.welravio.app.shitai.ui;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.amap.api.services.busline.BusStationItem;
import com.welravio.app.shitai.R;
import com.welravio.app.shitai.base.BaseViewGroup;

public class ContentItemBusStation extends BaseViewGroup<BusStationItem> {

    private Holder mHolder;
    public ContentItemBusStation(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.content_item_bus_station, this);
    }

    public ContentItemBusStation(Context context, AttributeSet attrs){
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.content_item_bus_station, this);
    }

    @Override
    public void updateView(){
        super.updateView();

        // The Holder limits the lookup to a single findViewById per view instance.
        if(mHolder == null){
            mHolder = new Holder();
            mHolder.tvStationName = (TextView)findViewById(R.id.tv_content_item_bus_station);
        }
        String title = mParams.getBusStationName();
        // TextUtils.isEmpty hides the view for both null and "". A real name restores VISIBLE
        // first, because an earlier update may have set GONE.
        if(!TextUtils.isEmpty(title)){
            mHolder.tvStationName.setVisibility(View.VISIBLE);
            mHolder.tvStationName.setText(title);
        }else{
            mHolder.tvStationName.setVisibility(View.GONE);
        }
    }

    private class Holder{
        TextView tvStationName;
    }
}
