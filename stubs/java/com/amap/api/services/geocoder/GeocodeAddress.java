/* Stand-in for the AMap services SDK's GeocodeAddress: the position of a place the stand-in
 * GeocodeSearch found in the data set in stubs/data. */
package com.amap.api.services.geocoder;

import com.amap.api.services.core.LatLonPoint;

public class GeocodeAddress {

    /**
     * The SDK's class also has getFormatAddress; this one does not.
     */
    private final String name;
    private final LatLonPoint point;

    GeocodeAddress(String name, LatLonPoint point) {
        this.name = name;
        this.point = point;
    }

    public LatLonPoint getLatLonPoint() {
        return point;
    }

    @Override
    public String toString() {
        return name + " " + point;
    }
}
