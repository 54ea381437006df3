/*
 * Shows the bus stops within 3000 m of the device and opens a route to the tapped stop. On the
 * first view creation the fragment registers with the shared GetGPS instance and requests a
 * location. onMyLocationChanged then starts an asynchronous AMap POI search, and onPoiSearched
 * fills mListPoiItem and a new adapter. Once a search has produced stops, later view creations
 * reattach the stored adapter instead of searching again. The location listener is removed with
 * the view, and the list and adapter are dropped with the fragment, so late callbacks find nulls
 * and return early.
 */
package com.welravio.app.shitai.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.amap.api.location.AMapLocation;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;
import com.welravio.app.shitai.R;
import com.welravio.app.shitai.adapter.MyListAdapter;
import com.welravio.app.shitai.api.GetGPS;
import com.welravio.app.shitai.base.BaseFragment;
import com.welravio.app.shitai.route.RouteNewActivity;
import com.welravio.app.shitai.ui.ContentItemBus;
import com.welravio.app.shitai.utils.ToastUtil;
import com.welravio.app.shitai.widget.LoadingView;

import java.util.ArrayList;
import java.util.List;

public class BusNearbyFragment extends BaseFragment implements GetGPS.OnLocationChangedListener, PoiSearch.OnPoiSearchListener {
	@Bind(R.id.lv_bus_nearby) ListView lvBusNearby;
	@Bind(R.id.loading_view) LoadingView loadingView;
	
	/**
	 * Holds the latest query so onPoiSearched can tell its result apart from results of older
	 * searches.
	 */
	private PoiSearch.Query query;
	private LatLonPoint lp;
	/**
	 * Stays true from onCreate until a search returns stops. While it is true, every
	 * onActivityCreated requests a new location and searches again.
	 */
	private boolean mFirstLoad = false;
	private GetGPS mGetGPS;
	protected MyListAdapter<PoiItem> mListAdapter;
	/**
	 * Backs both the adapter and the click handler, so a ListView position is also an index into
	 * this list.
	 */
	private List<PoiItem> mListPoiItem;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mFirstLoad = true;
		mGetGPS = GetGPS.getInstance(getActivity());
		mListPoiItem = new ArrayList<PoiItem>();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_bus_nearby, container, false);
		ButterKnife.bind(this, view);
		return view;
	}
	
	/**
	 * The start point is the last fix from GetGPS and the end point is the stop's coordinates.
	 * When the stop has no coordinates, a failure toast is shown instead of opening
	 * RouteNewActivity.
	 */
	private void toRoute(PoiItem poiItem) {
		LatLonPoint start = new LatLonPoint(GetGPS.getInstance(getActivity()).getMyLatitude(), GetGPS.getInstance(getActivity()).getMyLongitude());
		LatLonPoint end = poiItem.getLatLonPoint();
		if (start == null || end == null) {
			ToastUtil.showToast(mActivity, R.string.bus_search_failure, R.drawable.ic_toast_sad);
			return;
		}
		Intent route = new Intent(getActivity(), RouteNewActivity.class);
		route.putExtra("INTENT_KEY_MAP_START", start);
		route.putExtra("INTENT_KEY_MAP_END", end);
		route.putExtra("intent_key_param_mode", 3);
		startActivity(route);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		lvBusNearby.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				toRoute(mListPoiItem.get(position));
			}
		});

		if (mFirstLoad) {
			mGetGPS.addLocationChangedListener(this);
			mGetGPS.requestLocation();
			loadingView.setStatus(LoadingView.STATUS_LOADING);
		} else if (mListAdapter != null) {
			// Reattaches the adapter from the earlier successful search to the newly inflated
			// ListView.
			lvBusNearby.setAdapter(mListAdapter);
			mListAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onMyLocationChanged(AMapLocation location) {
		// An AMapLocation error code of 0 means the fix is usable. A null location or any other
		// code switches the loading view to its error state.
		if (location != null && location.getErrorCode() == 0) {
			poiSearchBus(location);
		} else {
			// 本地定位失败
			loadingView.setStatus(LoadingView.STATUS_ERROR);
			ToastUtil.showToast(mActivity, R.string.location_failure, R.drawable.ic_toast_sad);
		}
	}

	/**
	 * 搜索公交站点
	 */
	private void poiSearchBus(AMapLocation location) {
		lp = new LatLonPoint(location.getLatitude(), location.getLongitude());
		// Searches for the keyword with an empty type, limited to the fix's city, and asks for the
		// first page of 20 results.
		query = new PoiSearch.Query("公交站点", "", location.getCity());
		query.setPageSize(20);
		query.setPageNum(0);
		if (lp != null) {
			PoiSearch poiSearch = new PoiSearch(getActivity(), query);
			poiSearch.setOnPoiSearchListener(this);
			// Narrows the search to a 3000 m radius around the fix. The result arrives later
			// through onPoiSearched on this fragment.
			poiSearch.setBound(new PoiSearch.SearchBound(lp, 3000, true));
			poiSearch.searchPOIAsyn();
		}
	}

	@Override
	public void onPoiSearched(PoiResult poiResult, int rCode) {
		// A result that arrives after the view or the list is gone is dropped.
		if (lvBusNearby == null || mListPoiItem == null) {
			return;
		}
		// 1000 is the search service's success code. Any other code is reported like a missing
		// result.
		if (rCode == 1000) {
			if (poiResult == null || poiResult.getQuery() == null) {
				loadingView.setStatus(LoadingView.STATUS_ERROR);
				ToastUtil.showToast(mActivity, R.string.bus_not_find_data, R.drawable.ic_toast_sad);
			} else if (poiResult.getQuery().equals(query)) {
				List<PoiItem> poiItems = poiResult.getPois();
				if (poiItems != null && poiItems.size() > 0) {
					initListView(poiItems);
					loadingView.setStatus(LoadingView.STATUS_NULL);
				} else {
					loadingView.setStatus(LoadingView.STATUS_NODATA);
					ToastUtil.showToast(mActivity, R.string.bus_not_find_station, R.drawable.ic_toast_sad);
				}
			}
		} else {
			loadingView.setStatus(LoadingView.STATUS_ERROR);
			ToastUtil.showToast(mActivity, R.string.bus_not_find_data, R.drawable.ic_toast_sad);
		}
	}

	private void initListView(List<PoiItem> poiItems) {
		// Refills the same list object that the click handler reads, so positions stay in step
		// with the new adapter.
		mListPoiItem.clear();
		mListPoiItem.addAll(poiItems);
		mListAdapter = new MyListAdapter<PoiItem>(getActivity(), ContentItemBus.class, mListPoiItem);
		lvBusNearby.setAdapter(mListAdapter);
		mListAdapter.notifyDataSetChanged();
		// This is the only place the flag is cleared. A failed or empty search therefore leaves it
		// true, and the next view creation tries again.
		mFirstLoad = false;
	}

	@Override
	public void onPoiItemSearched(PoiItem poiItem, int rCode) {
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		ButterKnife.unbind(this);
		// Location callbacks touch loadingView, which unbind has just nulled, so the listener must
		// not outlive the view.
		mGetGPS.removeLocationChangedListener(this);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Nulling the list makes any POI result that arrives later return at the guard in
		// onPoiSearched.
		mListPoiItem = null;
		mListAdapter = null;
	}

	@Override
	public void onDetach() {
		super.onDetach();
	}
}
