/*
 * Stand-in for the AMap services SDK's RouteSearch (bus routes only): plans from the lines of the
 * data set in stubs/data (see com.amap.api.stubdata.CityData). A way starts with a walk to a stop
 * within the data set's walking radius of A, rides one line, or two with a change at a stop they
 * share, and ends with a walk from a stop within that radius of B. Lengths are great-circle
 * distances between the stops; times use the data set's bus and walking speeds and its seconds
 * per stop. Each line, or pair of lines, gives its quickest way; changes are offered only between
 * lines that cannot do the trip alone. Results come on the main thread through the listener,
 * code 1000, quickest first; no way gives an empty list.
 */
package com.amap.api.services.route;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.busline.BusStationItem;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.stubdata.CityData;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class RouteSearch {

    private static final int CODE_SUCCESS = 1000;
    private static final int CODE_INVALID_PARAMS = 1901;
    /** At most this many ways are offered. */
    private static final int MAX_PATHS = 5;

    public interface OnRouteSearchListener {

        void onBusRouteSearched(BusRouteResult result, int errorCode);

        void onDriveRouteSearched(DriveRouteResult result, int errorCode);

        void onWalkRouteSearched(WalkRouteResult result, int errorCode);
    }

    public static class FromAndTo {

        private final LatLonPoint from;
        private final LatLonPoint to;

        public FromAndTo(LatLonPoint from, LatLonPoint to) {
            this.from = from;
            this.to = to;
        }
    }

    public static class BusRouteQuery {

        private final FromAndTo fromAndTo;
        private final int mode;
        private final String city;
        private final int nightFlag;

        /**
         * The mode and the night-bus flag are kept but change nothing: the data set has no night
         * buses and the ways always come quickest first.
         */
        public BusRouteQuery(FromAndTo fromAndTo, int mode, String city, int nightFlag) {
            this.fromAndTo = fromAndTo;
            this.mode = mode;
            this.city = city;
            this.nightFlag = nightFlag;
        }
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private OnRouteSearchListener listener;

    /**
     * The context is neither kept nor used in this stub, unlike the AMap SDK's.
     */
    public RouteSearch(Context context) {
    }

    public void setRouteSearchListener(OnRouteSearchListener listener) {
        this.listener = listener;
    }

    /**
     * Unlike the AMap SDK, which plans on a worker thread, this stub plans on the calling thread
     * and only posts the answer; plan tries every pair of lines and every pair of stops on each,
     * so the caller waits for all of it.
     */
    public void calculateBusRouteAsyn(BusRouteQuery query) {
        BusRouteResult result = null;
        int code;
        if (query == null || query.fromAndTo == null || query.fromAndTo.from == null
                || query.fromAndTo.to == null) {
            code = CODE_INVALID_PARAMS;
        } else {
            try {
                CityData data = CityData.get();
                List<BusPath> paths = new ArrayList<>();
                if (data.isCity(query.city)) {
                    paths = plan(data, query.fromAndTo.from, query.fromAndTo.to);
                }
                result = new BusRouteResult(paths);
                code = CODE_SUCCESS;
            } catch (IOException e) {
                code = CityData.CODE_NO_DATA;
            }
        }
        final BusRouteResult answer = result;
        final int rCode = code;
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onBusRouteSearched(answer, rCode);
                }
            }
        });
    }

    /** One ride: a line from stop index from to stop index to. */
    private static class Ride {
        final CityData.Line line;
        final int from;
        final int to;

        Ride(CityData.Line line, int from, int to) {
            this.line = line;
            this.from = from;
            this.to = to;
        }
    }

    /** A way being planned: walks at both ends and one or two rides. */
    private static class Plan {
        final List<Ride> rides = new ArrayList<>();
        double walk;
        double ride;
        double seconds;
    }

    private static List<BusPath> plan(CityData data, LatLonPoint a, LatLonPoint b) {
        List<Plan> plans = new ArrayList<>();
        Set<String> directLines = new HashSet<>();
        for (CityData.Line line : data.lines) {
            Plan best = null;
            for (int i = 0; i < line.stops.size(); i++) {
                for (int j = i + 1; j < line.stops.size(); j++) {
                    Plan p = make(data, a, b, new Ride(line, i, j), null);
                    if (p != null && (best == null || p.seconds < best.seconds)) {
                        best = p;
                    }
                }
            }
            if (best != null) {
                plans.add(best);
                directLines.add(line.baseName);
            }
        }
        for (CityData.Line first : data.lines) {
            for (CityData.Line second : data.lines) {
                if (first.baseName.equals(second.baseName) || directLines.contains(first.baseName)
                        || directLines.contains(second.baseName)) {
                    continue;
                }
                Plan best = null;
                for (int i = 0; i < first.stops.size(); i++) {
                    for (int k = i + 1; k < first.stops.size(); k++) {
                        int m = second.stops.indexOf(first.stops.get(k));
                        if (m < 0) {
                            continue;
                        }
                        for (int j = m + 1; j < second.stops.size(); j++) {
                            Plan p = make(data, a, b, new Ride(first, i, k), new Ride(second, m, j));
                            if (p != null && (best == null || p.seconds < best.seconds)) {
                                best = p;
                            }
                        }
                    }
                }
                if (best != null) {
                    plans.add(best);
                }
            }
        }
        Collections.sort(plans, new Comparator<Plan>() {
            @Override
            public int compare(Plan x, Plan y) {
                return Double.compare(x.seconds, y.seconds);
            }
        });
        List<BusPath> paths = new ArrayList<>();
        for (int i = 0; i < plans.size() && i < MAX_PATHS; i++) {
            paths.add(toPath(plans.get(i)));
        }
        return paths;
    }

    /** The way made of these rides, or null when a walk at either end is too long. */
    private static Plan make(CityData data, LatLonPoint a, LatLonPoint b, Ride first, Ride second) {
        Ride last = second == null ? first : second;
        CityData.Stop on = first.line.stops.get(first.from);
        CityData.Stop off = last.line.stops.get(last.to);
        double walkOn = CityData.distance(a.getLatitude(), a.getLongitude(), on.lat, on.lng);
        double walkOff = CityData.distance(off.lat, off.lng, b.getLatitude(), b.getLongitude());
        if (walkOn > data.walkRadius || walkOff > data.walkRadius) {
            return null;
        }
        Plan p = new Plan();
        p.walk = walkOn + walkOff;
        p.seconds = p.walk / data.walkSpeed;
        add(data, p, first);
        if (second != null) {
            add(data, p, second);
        }
        return p;
    }

    private static void add(CityData data, Plan p, Ride r) {
        double length = 0;
        for (int i = r.from; i < r.to; i++) {
            CityData.Stop s = r.line.stops.get(i);
            CityData.Stop t = r.line.stops.get(i + 1);
            length += CityData.distance(s.lat, s.lng, t.lat, t.lng);
        }
        p.rides.add(r);
        p.ride += length;
        p.seconds += length / data.busSpeed + data.stopSeconds * (r.to - r.from);
    }

    private static BusPath toPath(Plan p) {
        List<BusStep> steps = new ArrayList<>();
        for (Ride r : p.rides) {
            List<BusStationItem> stations = new ArrayList<>();
            for (CityData.Stop s : r.line.stops) {
                stations.add(new BusStationItem(s.id, s.name, new LatLonPoint(s.lat, s.lng)));
            }
            steps.add(new BusStep(new RouteBusLineItem(r.line.id, r.line.name, stations, r.from, r.to)));
        }
        return new BusPath((float) (p.walk + p.ride), Math.round(p.seconds), (float) p.walk, steps);
    }
}
