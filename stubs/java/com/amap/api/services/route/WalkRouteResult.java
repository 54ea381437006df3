/* Stand-in for the AMap services SDK's WalkRouteResult: only the type that
 * RouteSearch.OnRouteSearchListener.onWalkRouteSearched takes; no caller asks for a walking
 * route, so the stand-in RouteSearch never makes one. */
package com.amap.api.services.route;

public class WalkRouteResult {

    private WalkRouteResult() {
    }
}
