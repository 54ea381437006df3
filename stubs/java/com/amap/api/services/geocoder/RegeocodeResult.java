/* Stand-in for the AMap services SDK's RegeocodeResult: only the type that
 * GeocodeSearch.OnGeocodeSearchListener.onRegeocodeSearched takes; no caller asks for reverse
 * geocoding, so the stand-in GeocodeSearch never makes one. */
package com.amap.api.services.geocoder;

public class RegeocodeResult {

    private RegeocodeResult() {
    }
}
