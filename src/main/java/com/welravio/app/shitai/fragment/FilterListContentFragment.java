/*
 * Adds a filter bar and the device position to every data request of the inherited list. Both the
 * first-page request and the next-page request pass the filter bar's JSON value and
 * latitude/longitude strings to DataProviderFilterContent. When GetGPS has no fix yet, a one-shot
 * listener waits for the first location and then forces a full reload. Until that happens,
 * requests use the coordinates saved in preferences, and each request made with a fix saves them
 * again.
 */
package com.welravio.app.shitai.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.amap.api.location.AMapLocation;
import com.welravio.app.shitai.Constants;
import com.welravio.app.shitai.R;
import com.welravio.app.shitai.api.GetGPS;
import com.welravio.app.shitai.bean.category.FilterItem;
import com.welravio.app.shitai.common.PreferenceUtil;
import com.welravio.app.shitai.model.DataProviderFilterContent;
import com.welravio.app.shitai.ui.FilterView;
import com.welravio.app.shitai.utils.ToastUtil;

public class FilterListContentFragment extends ListContentFragment implements FilterView.OnFilterValueChangedListener {

	private FilterView mFiterView;
	private String mCurJsonValue;
	private GetGPS.OnLocationChangedListener mListener;
	private String mMyLat;
	private String mMyLon;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.content_fragment_filterlist, null);
		mFiterView = (FilterView) view.findViewById(R.id.id_content_fragment_filterlist_filterview);
		// When APP_TYPE is 3, the filter bar and textView1 are hidden, but filters are still
		// attached in onActivityCreated.
		if(Constants.APP_TYPE==3){
			mFiterView.setVisibility(View.GONE);
			View tv=view.findViewById(R.id.textView1);
			tv.setVisibility(View.GONE);
		}
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {

		FilterItem[] items = mParams.getFilters();
		if (items != null && items.length > 0) {
			mFiterView.addFilterViews(items);
			mFiterView.setOnFilterValueChangedListener(this);
			mCurJsonValue = mFiterView.getJsonValue();
		}
		
		final GetGPS gps=GetGPS.getInstance(getActivity());
		boolean isPositionedFlag = gps.isAlreadyPositioned();
		if (!isPositionedFlag) {
			ToastUtil.showToast(mActivity, R.string.positioning, R.drawable.ic_toast_happy);
			// Removes itself on the first callback whatever the location holds, so it causes at
			// most one forced reload.
			mListener = new GetGPS.OnLocationChangedListener() {
				
				@Override
				public void onMyLocationChanged(AMapLocation location) {
					gps.removeLocationChangedListener(mListener);
					mListener=null;
					forceUpdateAll();
				}
			};
			gps.addLocationChangedListener(mListener);
		}
		super.onActivityCreated(savedInstanceState);

	}

	@Override
	public void onDestroyView() {
		// Drops a listener that is still waiting, so a late fix cannot reload after the view is
		// gone.
		if (mListener != null) {
			GetGPS.getInstance(getActivity()).removeLocationChangedListener(mListener);
			mListener = null;
		}
		super.onDestroyView();
		mFiterView = null;
	}

	public boolean onBackKeyDown() {
		if (mFiterView != null && mFiterView.isFilterValueViewShow()) {
			mFiterView.hideListShow();
			return true;
		}
		return false;
	}

	@Override
	public void onFilterValueChanged(String filterValue) {
		mCurJsonValue = filterValue;
		// An empty value is still stored and sent with later requests, but it does not trigger a
		// reload on its own.
		if (!TextUtils.isEmpty(mCurJsonValue)) {
			forceUpdateAll();
		}
	}

	/**
	 * Without a fix, the position comes from the saved preference strings. With a fix, the doubles
	 * are turned into strings by concatenation (39.9 becomes "39.9") and saved for later use
	 * without a fix.
	 */
	private void updateLoaction() {

		PreferenceUtil util = PreferenceUtil.getInstance(getActivity());
		GetGPS gps = GetGPS.getInstance(getActivity());
		boolean isPositionedFlag = gps.isAlreadyPositioned();
		if (!isPositionedFlag) {
			mMyLat = util.getString("preference_gps_lat");
			mMyLon = util.getString("preference_gps_lon");
		} else {
			mMyLat = "" + gps.getMyLatitude();
			mMyLon = "" + gps.getMyLongitude();
			
			util.setString("preference_gps_lat", mMyLat);
			util.setString("preference_gps_lon", mMyLon);
			
			
		}
	}

	@Override
	public void getAllData(boolean isPullDown) {
		updateLoaction();
		if (mParams != null) {
			// Page 0 is requested for a full reload.
			DataProviderFilterContent.getInstance().getContent(mQueue, getAllListener(), mParams, 0,
					isPullDown, mMyLat, mMyLon, mCurJsonValue);
		}
	}

	@Override
	public void getMoreData() {
		updateLoaction();
		// Skips the request while an earlier one is still flagged as running. The position is
		// refreshed first either way.
		if (!isGetingMoreFlag) {
			isGetingMoreFlag = true;
			DataProviderFilterContent.getInstance().getContent(mQueue, getMoreListener(), mParams, mCurPage + 1,
					false, mMyLat, mMyLon, mCurJsonValue);
		}
	}
}
