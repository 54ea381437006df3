/*
 * Turns the two place names into points, then runs the parent's route search. Both geocode queries
 * go out at once and may answer in either order. geoCodeResult tells them apart by comparing the
 * query with mQueryStart, stores the point in mStartPoint or mEndPoint, and calls searchRoute only
 * once both are set. A place not found, or a failed query, hides the progress dialog and shows a
 * toast instead.
 */
package com.welravio.app.shitai.activity.route;

import android.os.Bundle;

import com.amap.api.services.geocoder.GeocodeAddress;
import com.amap.api.services.geocoder.GeocodeQuery;
import com.welravio.app.shitai.R;
import com.welravio.app.shitai.api.GetGPS;
import com.welravio.app.shitai.route.RouteNewActivity;
import com.welravio.app.shitai.utils.GeocoderUtil;
import com.welravio.app.shitai.utils.ToastUtil;

/**
 * The bus routes between two places named in text (extras INTENT_KEY_MAP_START and
 * INTENT_KEY_MAP_END, as RouteContentFragment's form has them): both are found in the current
 * city first, then searched and shown as in RouteNewActivity.
 */
public class RouteActivity extends RouteNewActivity implements GeocoderUtil.GeoCoderUtilListener {

	private GeocodeQuery mQueryStart;
	private GeocodeQuery mQueryEnd;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Both names are looked up only within the city GetGPS currently reports.
		String city = GetGPS.getInstance(this).getCityName();
		mQueryStart = new GeocodeQuery(getIntent().getStringExtra("INTENT_KEY_MAP_START"), city);
		mQueryEnd = new GeocodeQuery(getIntent().getStringExtra("INTENT_KEY_MAP_END"), city);
		GeocoderUtil geocoderUtil = new GeocoderUtil(this);
		geocoderUtil.setOnGeoCodeUtilListener(this);
		// This file hides the dialog only on a failure.
		mProgDialog.show();
		geocoderUtil.getLatlon(mQueryStart);
		geocoderUtil.getLatlon(mQueryEnd);
	}

	@Override
	public void geoCodeResult(GeocodeQuery query, GeocodeAddress address) {
		// A null query counts as a failed search as a whole, with neither point named.
		if (query != null) {
			if (address == null) {
				mProgDialog.hide();
				ToastUtil.showToast(this, query.equals(mQueryStart) ? R.string.bus_not_find_start_point
						: R.string.bus_not_find_end_point, R.drawable.ic_toast_sad);
				return;
			}
			if (query.equals(mQueryStart)) {
				mStartPoint = address.getLatLonPoint();
			} else {
				mEndPoint = address.getLatLonPoint();
			}
			if (mStartPoint != null && mEndPoint != null) {
				searchRoute();
			}
		} else {
			mProgDialog.hide();
			ToastUtil.showToast(this, R.string.bus_search_failure, R.drawable.ic_toast_sad);
		}
	}
}
