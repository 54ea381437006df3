package com.welravio.app.shitai.activity.route;

import com.amap.api.services.geocoder.GeocodeAddress;
import com.amap.api.services.geocoder.GeocodeQuery;
import com.welravio.app.shitai.R;
import com.welravio.app.shitai.api.GetGPS;
import com.welravio.app.shitai.route.RouteNewActivity;
import com.welravio.app.shitai.utils.GeocoderUtil;
import com.welravio.app.shitai.utils.ToastUtil;

/**
 * Bus ways between two places typed by name in the route form ("INTENT_KEY_MAP_START" and
 * "INTENT_KEY_MAP_END" as Strings): both names are geocoded in the current GPS city, then the
 * ways between the two points are listed as in RouteNewActivity.
 */
public class RouteActivity extends RouteNewActivity implements GeocoderUtil.GeoCoderUtilListener {

    private GeocodeQuery queryBegin;
    private GeocodeQuery queryEnd;

    @Override
    protected void initRoute() {
        String city = GetGPS.getInstance(getApplicationContext()).getCityName();
        queryBegin = new GeocodeQuery(getIntent().getStringExtra("INTENT_KEY_MAP_START"), city);
        queryEnd = new GeocodeQuery(getIntent().getStringExtra("INTENT_KEY_MAP_END"), city);
        GeocoderUtil geocoderUtil = new GeocoderUtil(this);
        geocoderUtil.setOnGeoCodeUtilListener(this);
        // The two lookups finish in either order; each result is told apart by its query.
        geocoderUtil.getLatlon(queryBegin);
        geocoderUtil.getLatlon(queryEnd);
    }

    @Override
    public void geoCodeResult(GeocodeQuery query, GeocodeAddress address) {
        if (isActivityDestroyed()) {
            return;
        }
        if (query == null) {
            mLoadingView.setStatus(3);
            ToastUtil.showToast(this, R.string.bus_search_failure, R.drawable.ic_toast_sad);
            return;
        }
        if (query.equals(queryBegin)) {
            if (address != null) {
                mStartPoint = address.getLatLonPoint();
            } else {
                mLoadingView.setStatus(2);
                ToastUtil.showToast(this, R.string.bus_not_find_start_point, R.drawable.ic_toast_sad);
            }
        } else if (query.equals(queryEnd)) {
            if (address != null) {
                mEndPoint = address.getLatLonPoint();
            } else {
                mLoadingView.setStatus(2);
                ToastUtil.showToast(this, R.string.bus_not_find_end_point, R.drawable.ic_toast_sad);
            }
        }
        // The ways are asked for once both places are found.
        if (mStartPoint != null && mEndPoint != null) {
            searchRoute(0);
        }
    }
}
