/* Stand-in for the AMap services SDK's GeocodeQuery: a place name (or address) to find in a
 * city; queries with the same name and city are equal, as the callers compare them. */
package com.amap.api.services.geocoder;

public class GeocodeQuery {

    private final String locationName;
    private final String city;

    public GeocodeQuery(String locationName, String city) {
        this.locationName = locationName == null ? "" : locationName;
        this.city = city == null ? "" : city;
    }

    String getLocationName() {
        return locationName;
    }

    String getCity() {
        return city;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof GeocodeQuery)) {
            return false;
        }
        GeocodeQuery q = (GeocodeQuery) o;
        return locationName.equals(q.locationName) && city.equals(q.city);
    }

    @Override
    public int hashCode() {
        return 31 * locationName.hashCode() + city.hashCode();
    }
}
