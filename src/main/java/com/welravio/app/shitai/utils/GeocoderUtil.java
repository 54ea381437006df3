/*
 * Wraps a GeocodeSearch to turn an address query into a location asynchronously and reduces the
 * SDK's answer to a single listener callback. getLatlon starts the search, and the SDK later calls
 * onGeocodeSearched. That method forwards the query with the first matching address, the query
 * with null when nothing matched, or two nulls when the result code is not a success or the result
 * is null.
 */
package com.welravio.app.shitai.utils;

import android.content.Context;

import com.amap.api.services.geocoder.GeocodeAddress;
import com.amap.api.services.geocoder.GeocodeQuery;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeResult;

/**
 * 高德地图异步获取经纬度地址工具类
 */

public class GeocoderUtil implements GeocodeSearch.OnGeocodeSearchListener {

    private GeocodeSearch geoCoderSearch;
    /**
     * Must be set before a search finishes, because every branch of onGeocodeSearched calls it
     * without a null check.
     */
    private GeoCoderUtilListener listener;

    public GeocoderUtil(Context context) {
        geoCoderSearch = new GeocodeSearch(context);
        geoCoderSearch.setOnGeocodeSearchListener(this);
    }

    public void setOnGeoCodeUtilListener(GeoCoderUtilListener listener) {
        this.listener = listener;
    }

    /**
     * @param geocodeQuery 地址查询条件
     */
    public void getLatlon(GeocodeQuery geocodeQuery) {
        // Returns at once; the outcome arrives later through onGeocodeSearched.
        geoCoderSearch.getFromLocationNameAsyn(geocodeQuery);
    }

    @Override
    public void onRegeocodeSearched(RegeocodeResult arg0, int arg1) {
        //方法空实现，不处理相关业务
    }

    @Override
    public void onGeocodeSearched(GeocodeResult result, int rCode) {
        if (rCode == 1000) {// 返回的地址解析成功
            if (result != null) {// 搜索后的结果集合
                GeocodeQuery query = result.getGeocodeQuery();
                if (result.getGeocodeAddressList() != null
                        && result.getGeocodeAddressList().size() > 0) {
                    // When several candidates come back, only the first is passed on.
                    GeocodeAddress address = result.getGeocodeAddressList().get(0);
                    listener.geoCodeResult(query, address);
                } else {
                    listener.geoCodeResult(query, null);
                }
            } else {
                listener.geoCodeResult(null, null);
            }
        } else {
            listener.geoCodeResult(null, null);
        }
    }

    public interface GeoCoderUtilListener {
        //geocodequeue:筛选查询数据，geocodeaddress:返回数据
        public void geoCodeResult(GeocodeQuery geocodequeue, GeocodeAddress geocodeaddress);
    }

}
