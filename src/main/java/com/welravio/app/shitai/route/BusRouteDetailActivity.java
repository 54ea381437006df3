package com.welravio.app.shitai.route;

import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.services.route.BusPath;
import com.amap.api.services.route.BusStep;
import com.amap.api.services.route.RouteBusLineItem;
import com.welravio.app.shitai.R;
import com.welravio.app.shitai.base.BaseActivity;
import com.welravio.app.shitai.utils.AMapUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * The steps of one bus way (the BusPath in the "INTENT_KEY_PARAM" extra): its lines, time and
 * length on top, then from the start each ride with the stops to get on and off, to the end.
 */
public class BusRouteDetailActivity extends BaseActivity {

    private BusPath mBusPath;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bus_route_detail);
        mBusPath = getIntent().getParcelableExtra("INTENT_KEY_PARAM");

        ((TextView) findViewById(R.id.tv_bus_route_detail_title)).setText(AMapUtil.getBusPathTitle(mBusPath));
        ((TextView) findViewById(R.id.tv_bus_route_detail_desc)).setText(AMapUtil.getBusPathDes(mBusPath));
        ListView listView = (ListView) findViewById(R.id.lv_bus_route_detail);
        listView.setAdapter(new ArrayAdapter<String>(this, R.layout.content_item_bus_step, getSteps()));
    }

    private List<String> getSteps() {
        List<String> steps = new ArrayList<String>();
        steps.add(getString(R.string.route_step_start));
        if (mBusPath != null && mBusPath.getSteps() != null) {
            for (BusStep step : mBusPath.getSteps()) {
                RouteBusLineItem line = step.getBusLine();
                if (line == null) {
                    continue;
                }
                // The stops ridden are those passed plus the one got off at.
                steps.add(getString(R.string.route_step_ride, line.getBusLineName(),
                        line.getDepartureBusStation().getBusStationName(),
                        line.getPassStations().size() + 1,
                        line.getArrivalBusStation().getBusStationName()));
            }
        }
        steps.add(getString(R.string.route_step_end));
        return steps;
    }
}
