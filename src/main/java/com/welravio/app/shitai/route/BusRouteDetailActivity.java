/*
 * Builds a list of plain strings once in onCreate and shows it through an ArrayAdapter in the
 * activity_route layout. The first line is a summary from AMapUtil, followed by one route_step
 * line for each step that has a bus line. Steps without a bus line, such as walking, add nothing.
 */
package com.welravio.app.shitai.route;

import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.amap.api.services.route.BusPath;
import com.amap.api.services.route.BusStep;
import com.amap.api.services.route.RouteBusLineItem;
import com.welravio.app.shitai.R;
import com.welravio.app.shitai.base.BaseActivity;
import com.welravio.app.shitai.utils.AMapUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * The steps of a bus route (extra INTENT_KEY_PARAM, a BusPath from BusRouteMapActivity): its
 * title and time, then each ride, from which stop to which and over how many stops.
 */
public class BusRouteDetailActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_route);
		BusPath path = getIntent().getParcelableExtra("INTENT_KEY_PARAM");
		List<String> lines = new ArrayList<String>();
		// Without the extra the list is shown empty.
		if (path != null) {
			lines.add(AMapUtil.getBusPathTitle(path) + "\n" + AMapUtil.getBusPathDes(path));
			for (BusStep step : path.getSteps()) {
				RouteBusLineItem line = step.getBusLine();
				if (line != null) {
					// The count shown is the pass-station count plus one: 2 gives 3, and a missing
					// list gives 1.
					int stops = line.getPassStations() == null ? 0 : line.getPassStations().size();
					lines.add(getString(R.string.route_step, line.getBusLineName(),
							line.getDepartureBusStation().getBusStationName(),
							line.getArrivalBusStation().getBusStationName(), stops + 1));
				}
			}
		}
		((ListView) findViewById(R.id.list_view_route)).setAdapter(
				new ArrayAdapter<String>(this, R.layout.content_item_route_history, lines));
	}

	@Override
	public void initCustomActionBarView() {
		super.initCustomActionBarView();
		mTvTitle.setText(R.string.route_detail_title);
		mTvTitle.setVisibility(View.VISIBLE);
	}
}
