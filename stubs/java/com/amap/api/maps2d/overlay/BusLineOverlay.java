/*
 * Stand-in for the bus line overlay that older AMap 2D map SDKs shipped in
 * com.amap.api.maps2d.overlay (the served map2d jar has none): draws one BusLineItem on the served
 * AMap, a polyline through its stops in order and a marker for each stop (the first green, the
 * last red, the others blue), each marker titled with the stop's name.
 */
package com.amap.api.maps2d.overlay;

import android.content.Context;

import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.model.BitmapDescriptor;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.services.busline.BusLineItem;
import com.amap.api.services.busline.BusStationItem;

import java.util.ArrayList;
import java.util.List;

public class BusLineOverlay extends StopsOverlay {

    private final BusLineItem line;

    public BusLineOverlay(Context context, AMap map, BusLineItem line) {
        super(context, map);
        this.line = line;
    }

    @Override
    public void addToMap() {
        if (line == null || line.getBusStations() == null) {
            return;
        }
        List<BusStationItem> stations = line.getBusStations();
        List<LatLng> through = new ArrayList<>();
        for (BusStationItem s : stations) {
            if (s.getLatLonPoint() != null) {
                through.add(latLng(s.getLatLonPoint()));
            }
        }
        line(through, COLOR_BUS, false);
        BitmapDescriptor first = dot(COLOR_START, 22, "起");
        BitmapDescriptor last = dot(COLOR_END, 22, "终");
        BitmapDescriptor middle = dot(COLOR_BUS, 12, null);
        for (int i = 0; i < stations.size(); i++) {
            BusStationItem s = stations.get(i);
            BitmapDescriptor icon = i == 0 ? first : i == stations.size() - 1 ? last : middle;
            marker(s.getLatLonPoint(), s.getBusStationName(), line.getBusLineName(), icon);
        }
    }
}
