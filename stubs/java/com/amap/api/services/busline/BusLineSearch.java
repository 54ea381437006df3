/*
 * Stand-in for the AMap services SDK's BusLineSearch: answers from the data set in stubs/data (see
 * com.amap.api.stubdata.CityData). Each direction of a line is one BusLineItem named like
 * "1路(火车站--杏花村)". A line matches when its name is the keyword (with or without 路) or
 * contains it; the exact ones come first. Results come on the main thread through the listener,
 * code 1000, paged by the query's page size and number (numbered from 0).
 */
package com.amap.api.services.busline;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.stubdata.CityData;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class BusLineSearch {

    private static final int CODE_SUCCESS = 1000;
    private static final int CODE_INVALID_PARAMS = 1901;

    public interface OnBusLineSearchListener {

        void onBusLineSearched(BusLineResult result, int rCode);
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final BusLineQuery query;
    private OnBusLineSearchListener listener;

    public BusLineSearch(Context context, BusLineQuery query) {
        this.query = query;
    }

    public void setOnBusLineSearchListener(OnBusLineSearchListener listener) {
        this.listener = listener;
    }

    public void searchBusLineAsyn() {
        BusLineResult result = null;
        int code;
        if (query == null || query.getCategory() == null
                || query.getQueryString().trim().length() == 0) {
            code = CODE_INVALID_PARAMS;
        } else {
            // The lookup runs on the caller's thread here, and only the callback is posted to the
            // main thread; the SDK's searchBusLineAsyn does its search on a background thread.
            try {
                result = search(CityData.get(), query);
                code = CODE_SUCCESS;
            } catch (IOException e) {
                code = CityData.CODE_NO_DATA;
            }
        }
        final BusLineResult answer = result;
        final int rCode = code;
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onBusLineSearched(answer, rCode);
                }
            }
        });
    }

    private static BusLineResult search(CityData data, BusLineQuery q) {
        List<CityData.Line> exact = new ArrayList<>();
        List<CityData.Line> partial = new ArrayList<>();
        if (data.isCity(q.getCity())) {
            String keyword = q.getQueryString().trim();
            for (CityData.Line line : data.lines) {
                if (line.baseName.equals(keyword) || line.baseName.equals(keyword + "路")) {
                    exact.add(line);
                } else if (line.name.contains(keyword)) {
                    partial.add(line);
                }
            }
        }
        List<CityData.Line> found = new ArrayList<>(exact);
        found.addAll(partial);

        int size = q.getPageSize();
        int pageCount = (found.size() + size - 1) / size;
        List<BusLineItem> page = new ArrayList<>();
        int from = q.getPageNumber() * size;
        for (int i = from; i < found.size() && i < from + size; i++) {
            page.add(toItem(found.get(i)));
        }
        return new BusLineResult(q, pageCount, page);
    }

    private static BusLineItem toItem(CityData.Line line) {
        List<BusStationItem> stations = new ArrayList<>();
        for (CityData.Stop s : line.stops) {
            stations.add(new BusStationItem(s.id, s.name, new LatLonPoint(s.lat, s.lng)));
        }
        return new BusLineItem(line.id, line.name, stations);
    }
}
