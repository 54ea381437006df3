/* Stand-in for the AMap services SDK's PoiItem: one place found by the stand-in PoiSearch in the
 * data set in stubs/data. */
package com.amap.api.services.core;

public class PoiItem {

    /**
     * Unlike the SDK's PoiItem, no getPoiId or getSnippet reads these.
     */
    private final String poiId;
    private final LatLonPoint point;
    private final String title;
    private final String snippet;

    public PoiItem(String poiId, LatLonPoint point, String title, String snippet) {
        this.poiId = poiId;
        this.point = point;
        this.title = title;
        this.snippet = snippet;
    }

    public String getTitle() {
        return title;
    }

    public LatLonPoint getLatLonPoint() {
        return point;
    }

    @Override
    public String toString() {
        return title;
    }
}
