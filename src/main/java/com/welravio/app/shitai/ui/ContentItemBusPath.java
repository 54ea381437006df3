/*
 * Shows one bus route option, an AMap BusPath, as a title line and a description line, using the
 * content_item_bus_path layout. updateView caches both TextViews on its first call and asks
 * AMapUtil for a title string and a description string built from the path. Each line is shown
 * only when its string is non-empty.
 */
package com.welravio.app.shitai.ui;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.amap.api.services.route.BusPath;
import com.welravio.app.shitai.R;
import com.welravio.app.shitai.base.BaseViewGroup;
import com.welravio.app.shitai.utils.AMapUtil;

public class ContentItemBusPath extends BaseViewGroup<BusPath> {

    private Holder mHolder;
    public ContentItemBusPath(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.content_item_bus_path, this);
    }

    public ContentItemBusPath(Context context, AttributeSet attrs){
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.content_item_bus_path, this);
    }

    @Override
    public void updateView(){
        super.updateView();

        if(mHolder == null){
            mHolder = new Holder();
            mHolder.tvPathName = (TextView)findViewById(R.id.tv_content_item_bus_path_title);
            mHolder.tvDescName = (TextView)findViewById(R.id.tv_content_item_bus_path_desc);
        }
        // AMapUtil builds both strings from the whole BusPath and decides their format; this view
        // only displays them.
        String title = AMapUtil.getBusPathTitle(mParams);
        if(!TextUtils.isEmpty(title)){
            mHolder.tvPathName.setVisibility(View.VISIBLE);
            mHolder.tvPathName.setText(title);
        }else{
            mHolder.tvPathName.setVisibility(View.GONE);
        }
        String desc = AMapUtil.getBusPathDes(mParams);
        // The title and the description are checked separately. A path with a title but an empty
        // description still shows its title line.
        if(!TextUtils.isEmpty(desc)){
            mHolder.tvDescName.setVisibility(View.VISIBLE);
            mHolder.tvDescName.setText(desc);
        }else{
            mHolder.tvDescName.setVisibility(View.GONE);
        }
    }

    private class Holder{
        TextView tvPathName;
        TextView tvDescName;
    }
}
