/*
 * onCreate reads the two points and the mode, makes this activity the RouteSearch listener and
 * starts one asynchronous bus search when both points are present. The answer comes back in
 * onBusRouteSearched, which hides the progress dialog and then either shows a toast or refills
 * mBusPathList and refreshes the adapter that shares that list. Tapping a row sends the same two
 * points and the chosen BusPath to BusRouteMapActivity.
 */
package com.welravio.app.shitai.route;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.route.BusPath;
import com.amap.api.services.route.BusRouteResult;
import com.amap.api.services.route.DriveRouteResult;
import com.amap.api.services.route.RouteSearch;
import com.amap.api.services.route.WalkRouteResult;
import com.welravio.app.shitai.R;
import com.welravio.app.shitai.adapter.MyListAdapter;
import com.welravio.app.shitai.api.GetGPS;
import com.welravio.app.shitai.base.BaseActivity;
import com.welravio.app.shitai.common.UiUtil;
import com.welravio.app.shitai.ui.ContentItemBusPath;
import com.welravio.app.shitai.utils.ToastUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * The bus routes between two points (extras INTENT_KEY_MAP_START and INTENT_KEY_MAP_END, LatLonPoint)
 * in the current city, searched in the bus mode of extra intent_key_param_mode (3: least walking);
 * a route opens on the map in BusRouteMapActivity.
 */
public class RouteNewActivity extends BaseActivity implements RouteSearch.OnRouteSearchListener {

	protected LatLonPoint mStartPoint;
	protected LatLonPoint mEndPoint;
	protected ProgressDialog mProgDialog;
	private int mMode;
	private RouteSearch mRouteSearch;
	/**
	 * The adapter holds this same list object, so it is changed in place with clear and addAll and
	 * never reassigned.
	 */
	private List<BusPath> mBusPathList = new ArrayList<BusPath>();
	private MyListAdapter<BusPath> mListAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_route);
		mStartPoint = getIntent().getParcelableExtra("INTENT_KEY_MAP_START");
		mEndPoint = getIntent().getParcelableExtra("INTENT_KEY_MAP_END");
		mMode = getIntent().getIntExtra("intent_key_param_mode", 0);
		mProgDialog = UiUtil.getRectProgressDialog(this);
		mRouteSearch = new RouteSearch(this);
		mRouteSearch.setRouteSearchListener(this);

		ListView listView = (ListView) findViewById(R.id.list_view_route);
		mListAdapter = new MyListAdapter<BusPath>(this, ContentItemBusPath.class, mBusPathList);
		listView.setAdapter(mListAdapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(RouteNewActivity.this, BusRouteMapActivity.class);
				intent.putExtra("INTENT_KEY_MAP_START", mStartPoint);
				intent.putExtra("INTENT_KEY_MAP_END", mEndPoint);
				// The cast selects the Parcelable overload of putExtra; position indexes the list
				// the adapter draws from, so row and path match.
				intent.putExtra("INTENT_KEY_PARAM", (Parcelable) mBusPathList.get(position));
				startActivity(intent);
			}
		});
		// With either point missing no search starts, the dialog never shows and the list stays
		// empty.
		if (mStartPoint != null && mEndPoint != null) {
			searchRoute();
		}
	}

	@Override
	public void initCustomActionBarView() {
		super.initCustomActionBarView();
		mTvTitle.setText(R.string.route_title);
		mTvTitle.setVisibility(View.VISIBLE);
	}

	protected void searchRoute() {
		mProgDialog.show();
		RouteSearch.FromAndTo fromAndTo = new RouteSearch.FromAndTo(mStartPoint, mEndPoint);
		// The city is read from GetGPS each time a search starts.
		mRouteSearch.calculateBusRouteAsyn(new RouteSearch.BusRouteQuery(fromAndTo, mMode,
				GetGPS.getInstance(this).getCityName(), 0));
	}

	@Override
	public void onBusRouteSearched(BusRouteResult result, int errorCode) {
		// hide keeps the dialog for reuse; onDestroy dismisses it.
		mProgDialog.hide();
		// Any code other than 1000 counts as a failed search, and only a 1000 answer with at least
		// one path changes the list, so a failure leaves the earlier rows on screen.
		if (errorCode != 1000) {
			ToastUtil.showToast(this, R.string.bus_search_failure, R.drawable.ic_toast_sad);
		} else if (result == null || result.getPaths() == null || result.getPaths().size() == 0) {
			ToastUtil.showToast(this, R.string.bus_not_find_way, R.drawable.ic_toast_sad);
		} else {
			mBusPathList.clear();
			mBusPathList.addAll(result.getPaths());
			mListAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Only bus searches are started here, so the drive and walk callbacks have nothing to handle.
	 */
	@Override
	public void onDriveRouteSearched(DriveRouteResult driveRouteResult, int i) {
	}

	@Override
	public void onWalkRouteSearched(WalkRouteResult walkRouteResult, int i) {
	}

	@Override
	protected void onDestroy() {
		// Dismissed here because hide() leaves the dialog attached to this activity's window.
		mProgDialog.dismiss();
		super.onDestroy();
	}
}
