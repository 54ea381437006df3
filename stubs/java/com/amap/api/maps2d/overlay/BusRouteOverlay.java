/*
 * Stand-in for the bus route overlay that older AMap 2D map SDKs shipped in
 * com.amap.api.maps2d.overlay (the served map2d jar has none): draws one BusPath on the served
 * AMap, a start and an end marker, a dotted walking line to the first stop, between rides and
 * from the last stop, and for each ride a bus polyline through its stops with markers where the
 * rider gets on and off, titled with the stop's name and the line's name as snippet.
 */
package com.amap.api.maps2d.overlay;

import android.content.Context;

import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.model.BitmapDescriptor;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.services.busline.BusStationItem;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.route.BusPath;
import com.amap.api.services.route.BusStep;
import com.amap.api.services.route.RouteBusLineItem;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class BusRouteOverlay extends StopsOverlay {

    private final BusPath path;
    private final LatLonPoint start;
    private final LatLonPoint end;

    public BusRouteOverlay(Context context, AMap map, BusPath path, LatLonPoint start, LatLonPoint end) {
        super(context, map);
        this.path = path;
        this.start = start;
        this.end = end;
    }

    @Override
    public void addToMap() {
        LatLonPoint walkFrom = start;
        if (path != null && path.getSteps() != null) {
            BitmapDescriptor stop = dot(COLOR_BUS, 14, null);
            for (BusStep step : path.getSteps()) {
                RouteBusLineItem ride = step.getBusLine();
                if (ride == null) {
                    continue;
                }
                BusStationItem on = ride.getDepartureBusStation();
                BusStationItem off = ride.getArrivalBusStation();
                walk(walkFrom, on.getLatLonPoint());
                List<LatLng> through = new ArrayList<>();
                through.add(latLng(on.getLatLonPoint()));
                for (BusStationItem s : ride.getPassStations()) {
                    through.add(latLng(s.getLatLonPoint()));
                }
                through.add(latLng(off.getLatLonPoint()));
                line(through, COLOR_BUS, false);
                marker(on.getLatLonPoint(), on.getBusStationName(), ride.getBusLineName(), stop);
                marker(off.getLatLonPoint(), off.getBusStationName(), ride.getBusLineName(), stop);
                walkFrom = off.getLatLonPoint();
            }
        }
        walk(walkFrom, end);
        marker(start, "起点", null, dot(COLOR_START, 22, "起"));
        marker(end, "终点", null, dot(COLOR_END, 22, "终"));
    }

    private void walk(LatLonPoint from, LatLonPoint to) {
        if (from == null || to == null || from == to) {
            return;
        }
        line(Arrays.asList(latLng(from), latLng(to)), COLOR_WALK, true);
    }
}
