/* Stand-in for the AMap services SDK's BusLineResult: one page of the bus lines that the
 * stand-in BusLineSearch found, with the query and the number of pages. */
package com.amap.api.services.busline;

import java.util.ArrayList;
import java.util.List;

public class BusLineResult {

    private final BusLineQuery query;
    private final int pageCount;
    /**
     * No suggested keywords or cities here, unlike the SDK's class.
     */
    private final List<BusLineItem> busLines;

    BusLineResult(BusLineQuery query, int pageCount, List<BusLineItem> busLines) {
        this.query = query;
        this.pageCount = pageCount;
        this.busLines = new ArrayList<>(busLines);
    }

    public BusLineQuery getQuery() {
        return query;
    }

    public int getPageCount() {
        return pageCount;
    }

    public List<BusLineItem> getBusLines() {
        return busLines;
    }
}
