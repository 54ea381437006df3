/* Stand-in for the AMap services SDK's BusRouteResult: the ways by bus that the stand-in
 * RouteSearch found, quickest first. */
package com.amap.api.services.route;

import java.util.ArrayList;
import java.util.List;

public class BusRouteResult {

    private final List<BusPath> paths;

    BusRouteResult(List<BusPath> paths) {
        this.paths = new ArrayList<>(paths);
    }

    public List<BusPath> getPaths() {
        return paths;
    }
}
