/*
 * Stand-in for the AMap services SDK's GeocodeSearch (forward geocoding only): finds a place name
 * or address in the data set in stubs/data (see com.amap.api.stubdata.CityData), among its named
 * places, POIs and bus stops. A place whose name or address is the query comes first, then those
 * whose name or address contains the query or whose name the query contains; the city's name in
 * front of the query is ignored. Results come on the main thread through the listener, code
 * 1000; a name not in the data set gives an empty list.
 */
package com.amap.api.services.geocoder;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.stubdata.CityData;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class GeocodeSearch {

    private static final int CODE_SUCCESS = 1000;
    private static final int CODE_INVALID_PARAMS = 1901;

    public interface OnGeocodeSearchListener {

        void onRegeocodeSearched(RegeocodeResult result, int rCode);

        void onGeocodeSearched(GeocodeResult result, int rCode);
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private OnGeocodeSearchListener listener;

    /**
     * The context is neither kept nor used in this stub, unlike the AMap SDK's.
     */
    public GeocodeSearch(Context context) {
    }

    public void setOnGeocodeSearchListener(OnGeocodeSearchListener listener) {
        this.listener = listener;
    }

    /**
     * Unlike the AMap SDK, whose asynchronous search runs on a worker thread, this stub reads the
     * data set and matches the name on the calling thread and only posts the answer to the main
     * thread, so the first call, which reads the JSON file, blocks the caller.
     */
    public void getFromLocationNameAsyn(GeocodeQuery query) {
        GeocodeResult result = null;
        int code;
        if (query == null || query.getLocationName().trim().length() == 0) {
            code = CODE_INVALID_PARAMS;
        } else {
            try {
                result = new GeocodeResult(query, search(CityData.get(), query));
                code = CODE_SUCCESS;
            } catch (IOException e) {
                code = CityData.CODE_NO_DATA;
            }
        }
        final GeocodeResult answer = result;
        final int rCode = code;
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onGeocodeSearched(answer, rCode);
                }
            }
        });
    }

    private static List<GeocodeAddress> search(CityData data, GeocodeQuery query) {
        List<GeocodeAddress> exact = new ArrayList<>();
        List<GeocodeAddress> partial = new ArrayList<>();
        if (!data.isCity(query.getCity())) {
            return exact;
        }
        String name = query.getLocationName().trim();
        String bare = name;
        if (bare.startsWith(data.city) && bare.length() > data.city.length()) {
            bare = bare.substring(data.city.length());
        }
        for (CityData.Place p : data.places) {
            add(exact, partial, name, bare, p.name, p.address, p.lat, p.lng);
        }
        for (CityData.Poi p : data.pois) {
            // A stop's POI is added below under its own name; its "address" lists lines.
            if (!isStop(data, p)) {
                add(exact, partial, name, bare, p.name, p.address, p.lat, p.lng);
            }
        }
        for (CityData.Stop s : data.stops) {
            add(exact, partial, name, bare, s.name, "", s.lat, s.lng);
        }
        exact.addAll(partial);
        return exact;
    }

    private static boolean isStop(CityData data, CityData.Poi p) {
        for (CityData.Stop s : data.stops) {
            if (s.id.equals(p.id)) {
                return true;
            }
        }
        return false;
    }

    private static void add(List<GeocodeAddress> exact, List<GeocodeAddress> partial, String name,
            String bare, String placeName, String address, double lat, double lng) {
        GeocodeAddress a = new GeocodeAddress(placeName, new LatLonPoint(lat, lng));
        if (placeName.equals(name) || placeName.equals(bare) || address.equals(name)) {
            exact.add(a);
        } else if (placeName.contains(bare) || (bare.length() >= 2 && address.contains(bare))
                || (placeName.length() >= 2 && name.contains(placeName))) {
            partial.add(a);
        }
    }
}
