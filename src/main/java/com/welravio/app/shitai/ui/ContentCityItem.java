/*
 * Shows the district name of a weather city entry, using the content_city_item layout. updateView
 * caches the name TextView on its first call and sets it from the CityItem in mParams.
 */
package com.welravio.app.shitai.ui;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.TextView;

import com.welravio.app.shitai.R;
import com.welravio.app.shitai.base.BaseViewGroup;
import com.welravio.app.shitai.bean.weather.CityItem;

public class ContentCityItem extends BaseViewGroup<CityItem> {

    private Holder mHolder;
    public ContentCityItem(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.content_city_item, this);
    }

    public ContentCityItem(Context context, AttributeSet attrs){
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.content_city_item, this);
    }

    @Override
    public void updateView(){
        super.updateView();

        if(mHolder == null){
            mHolder = new Holder();
            mHolder.cityName = (TextView)findViewById(R.id.content_city_item_name);
        }
        String nameString = mParams.getDistrict();
        // Only a non-empty district is written. A null or "" district leaves whatever text the
        // view already had, which is the layout's text or the name from an earlier update.
        if(!TextUtils.isEmpty(nameString)){
            mHolder.cityName.setText(nameString);
        }
    }

    private class Holder{
        TextView cityName;
    }
}
