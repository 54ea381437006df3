/*
 * Stand-in for the AMap services SDK's PoiSearch: answers from the data set in stubs/data (see
 * com.amap.api.stubdata.CityData). A POI matches when its name contains the keyword or its type
 * is the one the keyword asks for (e.g. 公交站点 asks for 公交车站; every stop of the data set is
 * a POI of that type), when it has the query's type (if one is given), lies in the query's city
 * and, with a SearchBound, within the radius of the centre (great-circle distance). Results come
 * on the main thread through the listener, code 1000, one page at a time (pages numbered from 0).
 */
package com.amap.api.services.poisearch;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.stubdata.CityData;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class PoiSearch {

    private static final int CODE_SUCCESS = 1000;
    private static final int CODE_INVALID_PARAMS = 1901;

    public interface OnPoiSearchListener {

        void onPoiSearched(PoiResult result, int rCode);

        /**
         * This stub never calls onPoiItemSearched: it has no search by POI id, which in the AMap
         * SDK (searchPOIIdAsyn) answers through this method.
         */
        void onPoiItemSearched(PoiItem item, int rCode);
    }

    public static class Query {

        private final String keyword;
        private final String type;
        private final String city;
        private int pageSize = 20;
        private int pageNum = 0;

        public Query(String keyword, String type, String city) {
            this.keyword = keyword == null ? "" : keyword;
            this.type = type == null ? "" : type;
            this.city = city == null ? "" : city;
        }

        public void setPageSize(int pageSize) {
            this.pageSize = pageSize;
        }

        public void setPageNum(int pageNum) {
            this.pageNum = pageNum;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) {
                return true;
            }
            if (!(o instanceof Query)) {
                return false;
            }
            Query q = (Query) o;
            return keyword.equals(q.keyword) && type.equals(q.type) && city.equals(q.city)
                    && pageSize == q.pageSize && pageNum == q.pageNum;
        }

        @Override
        public int hashCode() {
            int h = keyword.hashCode();
            h = 31 * h + type.hashCode();
            h = 31 * h + city.hashCode();
            h = 31 * h + pageSize;
            return 31 * h + pageNum;
        }
    }

    public static class SearchBound {

        private final LatLonPoint center;
        private final int radius;
        private final boolean distanceSort;

        /** A circle of radius metres around center; distanceSort lists the nearest first. */
        public SearchBound(LatLonPoint center, int radius, boolean distanceSort) {
            this.center = center;
            this.radius = radius;
            this.distanceSort = distanceSort;
        }
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private Query query;
    private SearchBound bound;
    private OnPoiSearchListener listener;

    /**
     * The context is neither kept nor used in this stub, unlike the AMap SDK's.
     */
    public PoiSearch(Context context, Query query) {
        this.query = query;
    }

    public void setBound(SearchBound bound) {
        this.bound = bound;
    }

    public void setOnPoiSearchListener(OnPoiSearchListener listener) {
        this.listener = listener;
    }

    /**
     * Unlike the AMap SDK, which searches on a worker thread, this stub reads the data set,
     * filters, sorts and pages on the calling thread and only posts the answer to the main thread;
     * the first call also reads the JSON file there.
     */
    public void searchPOIAsyn() {
        Query q = query;
        SearchBound b = bound;
        int code;
        PoiResult result = null;
        if (q == null || (q.keyword.trim().length() == 0 && q.type.trim().length() == 0)
                || (b != null && (b.center == null || b.radius <= 0))) {
            code = CODE_INVALID_PARAMS;
        } else {
            try {
                result = new PoiResult(q, search(CityData.get(), q, b));
                code = CODE_SUCCESS;
            } catch (IOException e) {
                code = CityData.CODE_NO_DATA;
            }
        }
        final PoiResult answer = result;
        final int rCode = code;
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onPoiSearched(answer, rCode);
                }
            }
        });
    }

    private static class Hit {
        final CityData.Poi poi;
        final double distance;

        Hit(CityData.Poi poi, double distance) {
            this.poi = poi;
            this.distance = distance;
        }
    }

    private static List<PoiItem> search(CityData data, Query q, SearchBound b) {
        List<PoiItem> page = new ArrayList<>();
        if (!data.isCity(q.city)) {
            return page;
        }
        String keyword = q.keyword.trim();
        List<Hit> hits = new ArrayList<>();
        for (CityData.Poi p : data.pois) {
            if (keyword.length() > 0 && !p.name.contains(keyword) && !data.typeMatches(p.type, keyword)) {
                continue;
            }
            if (q.type.trim().length() > 0 && !hasType(data, p.type, q.type)) {
                continue;
            }
            double d = 0;
            if (b != null) {
                d = CityData.distance(b.center.getLatitude(), b.center.getLongitude(), p.lat, p.lng);
                if (d > b.radius) {
                    continue;
                }
            }
            hits.add(new Hit(p, d));
        }
        if (b != null && b.distanceSort) {
            Collections.sort(hits, new Comparator<Hit>() {
                @Override
                public int compare(Hit a, Hit c) {
                    return Double.compare(a.distance, c.distance);
                }
            });
        }
        int size = q.pageSize > 0 ? q.pageSize : 20;
        int from = Math.max(0, q.pageNum) * size;
        for (int i = from; i < hits.size() && i < from + size; i++) {
            CityData.Poi p = hits.get(i).poi;
            page.add(new PoiItem(p.id, new LatLonPoint(p.lat, p.lng), p.name, p.address));
        }
        return page;
    }

    /** The query's type may list several types separated by '|'. */
    private static boolean hasType(CityData data, String poiType, String types) {
        for (String t : types.split("\\|")) {
            if (t.trim().length() > 0 && data.typeMatches(poiType, t.trim())) {
                return true;
            }
        }
        return false;
    }
}
