/* Stand-in for the AMap services SDK's DriveRouteResult: only the type that
 * RouteSearch.OnRouteSearchListener.onDriveRouteSearched takes; no caller asks for a driving
 * route, so the stand-in RouteSearch never makes one. */
package com.amap.api.services.route;

public class DriveRouteResult {

    private DriveRouteResult() {
    }
}
